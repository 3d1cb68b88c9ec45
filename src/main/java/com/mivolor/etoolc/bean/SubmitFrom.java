/*
 * A flat form of seven scalar fields plus an ext list of UrlFrom. The accessors are written by
 * hand, so Lombok's @Data only adds equals, hashCode, toString and a no-argument constructor.
 */
package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

@Data
public class SubmitFrom {

    private String appId;
    private String at;
    private String sn;
    private String id;
    /**
     * A primitive int, so it reads 0 when never set. Every String field here reads null instead.
     */
    private int tag;
    private String version;
    private String content;
    /**
     * The setter keeps the caller's list reference, so later changes to that list are visible
     * through getExt.
     */
    private List<UrlFrom> ext;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExt(List<UrlFrom> ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getAt() {
        return at;
    }

    public String getSn() {
        return sn;
    }

    public String getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public List<UrlFrom> getExt() {
        return ext;
    }
}
