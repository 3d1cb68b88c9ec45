/*
 * Declares what the book page presenter fills in; setProgress takes the total and studied word
 * counts with a permission text.
 */
package com.mivolor.etoolc.contract.bookinfo;

/**
 * The chosen book's page: study days and words, the book's name, cover and progress.
 */
public interface BookInfoView {
    void setDayLeft(int day);

    void setDayRight(int day);

    void setTitle(String title);

    void setSizeText(String text);

    void setProgress(int total, int study, String permission);

    void loadCover(String coverUrl);

    void onTipChanged(String tip);
}
