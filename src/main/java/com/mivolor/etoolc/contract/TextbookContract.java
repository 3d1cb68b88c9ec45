/*
 * Names the study tab's choice view under this contract without adding methods to it.
 */
package com.mivolor.etoolc.contract;

public interface TextbookContract {
    interface TextbookView extends com.mivolor.etoolc.contract.textbook.TextbookView {
    }
}
