/*
 * Declares the three views the textbook check can end in; the chosen-book view takes the book id
 * and textbook type.
 */
package com.mivolor.etoolc.contract.textbook;

/**
 * The study tab's choice after the textbook check: the book list, the chosen book or the error view.
 */
public interface TextbookView {
    void showListFragment();

    void showStudyFragment(int bookId, int textbookType);

    void showErrorFragment();
}
