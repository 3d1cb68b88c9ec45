/*
 * Declares only the view side of the shelf: a short message and the add-book dialog.
 */
package com.mivolor.etoolc.contract;

/**
 * The word-book shelf (MeBookAct) as MyBookPresenter drives it.
 */
public interface BookContract {
    interface BookView {
        void showToast(String text);

        void showAddBookDialog();
    }
}
