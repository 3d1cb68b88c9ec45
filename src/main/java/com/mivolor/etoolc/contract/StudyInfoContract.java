/*
 * Names the book page view under this contract without adding methods to it.
 */
package com.mivolor.etoolc.contract;

public interface StudyInfoContract {
    interface BookInfoView extends com.mivolor.etoolc.contract.bookinfo.BookInfoView {
    }
}
