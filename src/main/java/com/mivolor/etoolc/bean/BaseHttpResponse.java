/*
 * Generic envelope with a return code, toast and message text, and a payload of type T; setters
 * come from Lombok's @Setter and the getters are written out.
 */
package com.mivolor.etoolc.bean;

import lombok.Setter;

@Setter
public class BaseHttpResponse<T> {
    private Integer ret;
    private String toast;
    private String msg;
    private T t;

    @Override
    public String toString() {
        return "BaseHttpResponse(ret=" + this.getRet() + ", toast=" + this.getToast() + ", msg=" + this.getMsg() + ", t=" + this.getT() + ")";
    }
    public Integer getRet() {
        return this.ret;
    }

    public String getToast() {
        return this.toast;
    }

    public String getMsg() {
        return this.msg;
    }

    public T getT() {
        return this.t;
    }
}
