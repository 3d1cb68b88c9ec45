/*
 * Maps one translation record to a LitePal table: source and translated text, integer language
 * codes for both sides, source and output audio paths, the recording sid, the owning user and a
 * timestamp. Each column has a plain setter and getter, and toString prints all eleven. version
 * and system carry defaults, so a record filled only through the other setters still saves values
 * for them.
 */
package com.mivolor.etoolc.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class TranslatorDb extends LitePalSupport {
    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setToLanguage(Integer toLanguage) {
        this.toLanguage = toLanguage;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setSrcString(String srcString) {
        this.srcString = srcString;
    }

    public void setFromLanguage(Integer fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setDestString(String destString) {
        this.destString = destString;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "TranslatorDb(timestamp=" + getTimestamp() + ", user=" + getUser() + ", toLanguage=" + getToLanguage() + ", fromLanguage=" + getFromLanguage() + ", srcString=" + getSrcString() + ", destString=" + getDestString() + ", srcPath=" + getSrcPath() + ", destPath=" + getDestPath() + ", sid=" + getSid() + ", version=" + getVersion() + ", system=" + getSystem() + ")";
    }

    /**
     * This is a unique column, so a second record saved with the same timestamp value breaks the
     * table's unique constraint; each saved record needs a distinct timestamp.
     */
    @Column(unique = true)
    private Long timestamp;
    private String user;
    /**
     * Language codes are boxed and stay null until set; in that case toString prints null for
     * them.
     */
    private Integer toLanguage;
    private Integer fromLanguage;
    private String srcString;//翻译前的原文
    private String destString;//翻译后的目标语言
    private String srcPath;//原语音文件地址
    private String destPath;//目标输出语音文件地址
    private String sid;//录音文件的sid
    /**
     * New records start at version 1 and system "android" unless the setters replace them.
     */
    private Integer version = 1;
    private String system ="android";

    public Long getTimestamp() {
        return this.timestamp;
    }

    public String getUser() {
        return this.user;
    }

    public Integer getToLanguage() {
        return this.toLanguage;
    }

    public Integer getFromLanguage() {
        return this.fromLanguage;
    }

    public String getSrcString() {
        return this.srcString;
    }

    public String getDestString() {
        return this.destString;
    }

    public String getSrcPath() {
        return this.srcPath;
    }

    public String getDestPath() {
        return this.destPath;
    }

    public String getSid() {
        return this.sid;
    }

    public Integer getVersion() {
        return this.version;
    }

    public String getSystem() {
        return this.system;
    }
}
