/*
 * Carries speech-synthesis settings as fourteen string fields in two groups, named with the
 * prefixes ovs and ms. Each group has its own service URL and token URL, and the ovs group adds a
 * token host, port, type and origin. Every setter stores its argument unchanged and every getter
 * returns it, so unset fields read as null. The class implements Serializable and has only String
 * fields, so it can be written whole with Java serialization.
 */
package com.cm.speech.sdk.beans;

import java.io.Serializable;

public class TtsEntity implements Serializable {

    //tts相关信息
    private String ovsTTSEper;
    private String ovsTTSSn;
    private String ovsTTSPer;
    private String ovsTTSPdt;
    /**
     * The ms group has only a URL, a key and a token URL; it has no host, port, type or origin
     * fields.
     */
    private String msTTSUrl;
    private String msTTSKey;
    private String ovsTTSUrl;
    private String msTTSTokenUrl;
    private String ovsTTSAue;
    private String ovsTTSTokenUrl;
    /**
     * Host and port are held apart from ovsTTSTokenUrl; nothing in this class joins them or checks
     * one against the other.
     */
    private String ovsTTSTokenHost;
    /**
     * Stored as a String, so no numeric range is enforced here.
     */
    private String ovsTTSTokenPort;
    private String ovsTTSTokenType;
    private String ovsTTSTokenOrigin;
    public void setOvsTTSEper(String ovsTTSEper) {
        this.ovsTTSEper = ovsTTSEper;
    }
    public void setOvsTTSSn(String ovsTTSSn) {
        this.ovsTTSSn = ovsTTSSn;
    }
    public void setOvsTTSPer(String ovsTTSPer) {
        this.ovsTTSPer = ovsTTSPer;
    }
    public void setOvsTTSPdt(String ovsTTSPdt) {
        this.ovsTTSPdt = ovsTTSPdt;
    }
    public void setMsTTSUrl(String msTTSUrl) {
        this.msTTSUrl = msTTSUrl;
    }
    public void setMsTTSKey(String msTTSKey) {
        this.msTTSKey = msTTSKey;
    }
    public void setOvsTTSUrl(String ovsTTSUrl) {
        this.ovsTTSUrl = ovsTTSUrl;
    }
    public void setMsTTSTokenUrl(String msTTSTokenUrl) {
        this.msTTSTokenUrl = msTTSTokenUrl;
    }
    public void setOvsTTSAue(String ovsTTSAue) {
        this.ovsTTSAue = ovsTTSAue;
    }
    public void setOvsTTSTokenUrl(String ovsTTSTokenUrl) {
        this.ovsTTSTokenUrl = ovsTTSTokenUrl;
    }
    public String getOvsTTSEper() {
        return ovsTTSEper;
    }
    public String getOvsTTSSn() {
        return ovsTTSSn;
    }
    public String getOvsTTSPer() {
        return ovsTTSPer;
    }
    public String getOvsTTSPdt() {
        return ovsTTSPdt;
    }
    public String getMsTTSUrl() {
        return msTTSUrl;
    }
    public String getMsTTSKey() {
        return msTTSKey;
    }
    public String getOvsTTSUrl() {
        return ovsTTSUrl;
    }
    public String getMsTTSTokenUrl() {
        return msTTSTokenUrl;
    }
    public String getOvsTTSAue() {
        return ovsTTSAue;
    }
    public String getOvsTTSTokenUrl() {
        return ovsTTSTokenUrl;
    }

    /**
     * Accessors for the last four fields come in getter-then-setter pairs, and they behave the
     * same as the accessors above.
     */
    public String getOvsTTSTokenHost() {
        return ovsTTSTokenHost;
    }

    public void setOvsTTSTokenHost(String ovsTTSTokenHost) {
        this.ovsTTSTokenHost = ovsTTSTokenHost;
    }

    public String getOvsTTSTokenPort() {
        return ovsTTSTokenPort;
    }

    public void setOvsTTSTokenPort(String ovsTTSTokenPort) {
        this.ovsTTSTokenPort = ovsTTSTokenPort;
    }

    public String getOvsTTSTokenType() {
        return ovsTTSTokenType;
    }

    public void setOvsTTSTokenType(String ovsTTSTokenType) {
        this.ovsTTSTokenType = ovsTTSTokenType;
    }

    public String getOvsTTSTokenOrigin() {
        return ovsTTSTokenOrigin;
    }

    public void setOvsTTSTokenOrigin(String ovsTTSTokenOrigin) {
        this.ovsTTSTokenOrigin = ovsTTSTokenOrigin;
    }

    /**
     * Each field is printed inside quotes, so an unset field shows as 'null' instead of being left
     * out.
     */
    @Override
    public String toString() {
        return "TtsEntity{" +
                "ovsTTSEper='" + ovsTTSEper + '\'' +
                ", ovsTTSSn='" + ovsTTSSn + '\'' +
                ", ovsTTSPer='" + ovsTTSPer + '\'' +
                ", ovsTTSPdt='" + ovsTTSPdt + '\'' +
                ", msTTSUrl='" + msTTSUrl + '\'' +
                ", msTTSKey='" + msTTSKey + '\'' +
                ", ovsTTSUrl='" + ovsTTSUrl + '\'' +
                ", msTTSTokenUrl='" + msTTSTokenUrl + '\'' +
                ", ovsTTSAue='" + ovsTTSAue + '\'' +
                ", ovsTTSTokenUrl='" + ovsTTSTokenUrl + '\'' +
                ", ovsTTSTokenHost='" + ovsTTSTokenHost + '\'' +
                ", ovsTTSTokenPort='" + ovsTTSTokenPort + '\'' +
                ", ovsTTSTokenType='" + ovsTTSTokenType + '\'' +
                ", ovsTTSTokenOrigin='" + ovsTTSTokenOrigin + '\'' +
                '}';
    }
}
