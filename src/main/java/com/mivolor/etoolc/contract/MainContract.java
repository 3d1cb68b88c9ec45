/*
 * Names the translate screen's view under this contract without adding methods to it.
 */
package com.mivolor.etoolc.contract;

public interface MainContract {
    interface MainStatusView extends com.mivolor.etoolc.contract.main.MainStatusView {
    }
}
