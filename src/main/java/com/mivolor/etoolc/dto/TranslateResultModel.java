/*
 * Carries one translation result: an error code, the sid, text fields such as word and user_word,
 * TTS info, a word-list entry from RefNewBean and a TranslatorDb record. Callers fill it through
 * setters and read it through getters. semantics and audio have getters but no setters, so nothing
 * in this class assigns them. toString nests the output of the TranslatorDb's and the word-list
 * entry's own toString.
 */
package com.mivolor.etoolc.dto;

import com.mivolor.etoolc.bean.RefNewBean;
import com.mivolor.etoolc.db.TranslatorDb;

public class TranslateResultModel {
    private Integer error;
    private String sid;
    private String remark;
    private String word;
    /**
     * The field name is snake case; its accessors are setUserWord and getUserWord, and toString
     * labels it user_word.
     */
    private String user_word;
    private String semantics;
    private String audio;
    private String ttsInfo;
    private RefNewBean.ResultBean.WordListBean wordListBean;
    private TranslatorDb translatorDb;
    /**
     * Starts at 0, unlike the other boxed fields, which start null.
     */
    private Integer feedback = 0;

    public void setWordListBean(RefNewBean.ResultBean.WordListBean wordListBean) {
        this.wordListBean = wordListBean;
    }

    public void setTranslatorDb(TranslatorDb translatorDb) {
        this.translatorDb = translatorDb;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setFeedback(Integer feedback) {
        this.feedback = feedback;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setUserWord(String userWord) {
        this.user_word = userWord;
    }

    public void setTtsInfo(String ttsInfo) {
        this.ttsInfo = ttsInfo;
    }

    @Override
    public String toString() {
        return "TranslateResultModel(error=" + getError() + ", sid=" + getSid() + ", feedback=" + getFeedback() + ", remark=" + getRemark() + ", word=" + getWord() + ", user_word=" + getUserWord() + ", semantics=" + getSemantics() + ", audio=" + getAudio() + ", ttsInfo=" + getTtsInfo() + ", wordListBean=" + getWordListBean() + ", translatorDb=" + getTranslatorDb() + ")";
    }

    public Integer getError() {
        return error;
    }

    public String getSid() {
        return sid;
    }

    public Integer getFeedback() {
        return feedback;
    }

    public String getRemark() {
        return remark;
    }

    public String getWord() {
        return word;
    }

    public String getUserWord() {
        return user_word;
    }

    public String getSemantics() {
        return semantics;
    }

    public String getAudio() {
        return audio;
    }

    public String getTtsInfo() {
        return ttsInfo;
    }

    public RefNewBean.ResultBean.WordListBean getWordListBean() {
        return wordListBean;
    }

    public TranslatorDb getTranslatorDb() {
        return translatorDb;
    }
}
