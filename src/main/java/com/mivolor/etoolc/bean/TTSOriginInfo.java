/*
 * Holds eight settings: url, clientId, secret, tokenUrl, and four ovsTTS values, two Strings and
 * two ints. Plain accessors fill and read them with no validation. toString lists all eight fields
 * by name.
 */
package com.mivolor.etoolc.bean;

public class TTSOriginInfo {
    private String url;
    private String clientId;
    private String secret;
    private String tokenUrl;
    private String ovsTTSAue;
    /**
     * ovsTTSEper and ovsTTSPer are ints and read 0 when unset, while the String fields read null.
     */
    private int ovsTTSEper;
    private String ovsTTSPdt;
    private int ovsTTSPer;

    @Override
    public String toString() {
        // Fields appear in alphabetical order of name rather than declaration order, so a new
        // field has to be placed by hand to keep that order.
        return "TTSOriginInfo(clientId=" + getClientId() + ", ovsTTSAue=" + getOvsTTSAue() + ", ovsTTSEper=" + getOvsTTSEper() + ", ovsTTSPdt=" + getOvsTTSPdt() + ", ovsTTSPer=" + getOvsTTSPer() + ", secret=" + getSecret() + ", tokenUrl=" + getTokenUrl() + ", url=" + getUrl() + ")";
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getOvsTTSAue() {
        return ovsTTSAue;
    }

    public void setOvsTTSAue(String ovsTTSAue) {
        this.ovsTTSAue = ovsTTSAue;
    }

    public int getOvsTTSEper() {
        return ovsTTSEper;
    }

    public void setOvsTTSEper(int ovsTTSEper) {
        this.ovsTTSEper = ovsTTSEper;
    }

    public String getOvsTTSPdt() {
        return ovsTTSPdt;
    }

    public void setOvsTTSPdt(String ovsTTSPdt) {
        this.ovsTTSPdt = ovsTTSPdt;
    }

    public int getOvsTTSPer() {
        return ovsTTSPer;
    }

    public void setOvsTTSPer(int ovsTTSPer) {
        this.ovsTTSPer = ovsTTSPer;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
