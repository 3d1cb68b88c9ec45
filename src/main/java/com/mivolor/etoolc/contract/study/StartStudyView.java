/*
 * Declares the title, message and connection-state calls of the unit choice screen.
 */
package com.mivolor.etoolc.contract.study;

/**
 * The unit choice screen (StartStudyAct) as StartStudyPresenter sees it.
 */
public interface StartStudyView {
    void setTitleText(String title);

    void showToast(String text);

    /** 0 device connected and online, 1 device not connected, 2 connected but offline. */
    void setConnectState(int state);
}
