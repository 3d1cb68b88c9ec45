/*
 * Plain mutable holder of the strings TTSBingImpl reads: credentials and URLs for its token and
 * synthesis requests, the voice settings, and the directory for temporary audio files. Nothing is
 * validated, so any field may be null until set.
 */
package com;

/**
 * 微软TTS实体类
 */

public class TTSBean {
    private String userToken;
    private String baseUrl;
    /**
     * TTSBingImpl reads this twice: to build the Synthesizer in configure, and as the first
     * argument of each token request.
     */
    private String msTTSKEY;
    private String msTTSAuthkey;
    private String msTTSURL;
    /**
     * Given to each token request as its second argument, next to msTTSKEY.
     */
    private String msTTSToken;
    private String msVoice;
    private String msKey;
    /**
     * Passed with msKey and msVoice into the Voice built for every synthesis.
     */
    private String gender;
    //存储缓存的地址
    private String tempDir;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public String getMsTTSToken() {
        return msTTSToken;
    }

    public void setMsTTSToken(String msTTSToken) {
        this.msTTSToken = msTTSToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getMsTTSKEY() {
        return msTTSKEY;
    }

    public void setMsTTSKEY(String msTTSKEY) {
        this.msTTSKEY = msTTSKEY;
    }

    public String getMsTTSAuthkey() {
        return msTTSAuthkey;
    }

    public String getMsTTSURL() {
        return msTTSURL;
    }

    public void setMsTTSURL(String msTTSURL) {
        this.msTTSURL = msTTSURL;
    }

    public String getMsVoice() {
        return msVoice;
    }

    public void setMsVoice(String msVoice) {
        this.msVoice = msVoice;
    }

    public String getMsKey() {
        return msKey;
    }

    public void setMsKey(String msKey) {
        this.msKey = msKey;
    }

    /**
     * Prints every field except tempDir, including the key and token strings.
     */
    @Override
    public String toString() {
        return "TTSBean{" +
                "userToken='" + userToken + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", msTTSKEY='" + msTTSKEY + '\'' +
                ", msTTSAuthkey='" + msTTSAuthkey + '\'' +
                ", msTTSURL='" + msTTSURL + '\'' +
                ", msTTSToken='" + msTTSToken + '\'' +
                ", msVoice='" + msVoice + '\'' +
                ", msKey='" + msKey + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
