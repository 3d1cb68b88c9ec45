/*
 * Declares what AddWordsPresenter asks of the new-word list screen.
 */
package com.mivolor.etoolc.contract;

/**
 * The looked-up new words (AddNewListAct) as AddWordsPresenter drives it.
 */
public interface WordListContract {
    interface AddWordsView {
        /** Shows the list and its submit button. */
        void onRecordBegin();

        /** Shows that none of the typed words can be added. */
        void showEmptyState();

        /**
         * AddWordsPresenter passes short status texts here: network failure, server toasts, and
         * the results of a submit.
         */
        void readAsset(String text);
    }
}
