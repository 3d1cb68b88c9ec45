/*
 * A named picker entry with an id; the picker shows the name through getPickerViewText, and
 * equality covers both name and id.
 */
package com.mivolor.etoolc.bean;

import com.contrarywind.interfaces.IPickerViewData;

import lombok.Data;

@Data
public class GradBean implements IPickerViewData {
    /**
     * Leaves id at 0, so new GradBean("a") equals new GradBean("a", 0); declaring constructors
     * removes the implicit no-argument one.
     */
    public GradBean(String name) {
        this.name = name;
    }
    public GradBean(String name, int id) {
        this.name = name;
        this.id = id;
    }
    @Override
    public String getPickerViewText() {
        // Returns the name field directly, null included.
        return name;
    }
    private String name;
    private int id;

    protected boolean canEqual(Object obj) {
        return obj instanceof GradBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GradBean)) return false;
        final GradBean other = (GradBean) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !((Object) this$name).equals(other$name)) return false;
        if (this.getId() != other.getId()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For name "a" (hash 97) and id 0 the result is 1 * 59 + 97 = 156, then 156 * 59 = 9204.
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        result = result * PRIME + this.getId();
        return result;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GradBean(name=" + this.getName() + ", id=" + this.getId() + ")";
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }
}
