/*
 * Declares only the view side of one book's list: a short message.
 */
package com.mivolor.etoolc.contract;

/**
 * One word book's list (MyBookListAct) as UnitListPresenter drives it.
 */
public interface BookListContract {
    interface BookListView {
        void showToast(String text);
    }
}
