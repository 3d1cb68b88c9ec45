/*
 * Holds four settings, ovsTTSPdt, ovsTTSAue, ovsTTSVol and url. Three of these share names with
 * fields in TTSOriginInfo, but the two classes share no type, so values must be copied between
 * them one by one.
 */
package com.mivolor.etoolc.bean;

public class TTSSDKInfo {
    private String ovsTTSPdt;

    public String getOvsTTSPdt() {
        return ovsTTSPdt;
    }

    public void setOvsTTSPdt(String ovsTTSPdt) {
        this.ovsTTSPdt = ovsTTSPdt;
    }

    public String getOvsTTSAue() {
        return ovsTTSAue;
    }

    public void setOvsTTSAue(String ovsTTSAue) {
        this.ovsTTSAue = ovsTTSAue;
    }

    public int getOvsTTSVol() {
        return ovsTTSVol;
    }

    public void setOvsTTSVol(int ovsTTSVol) {
        this.ovsTTSVol = ovsTTSVol;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared after the accessors that use them, which Java allows. ovsTTSVol is an int and reads
     * 0 until set.
     */
    private String ovsTTSAue;
    private int ovsTTSVol;
    private String url;
}
