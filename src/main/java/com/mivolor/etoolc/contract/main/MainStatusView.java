/*
 * Declares the banner and message calls the translate screen exposes.
 */
package com.mivolor.etoolc.contract.main;

/**
 * The translate screen as MainPresenter drives it: the banner for the device link and the network
 * (0 hidden, 1 device not connected, 2 no network), and short messages.
 */
public interface MainStatusView {
    void onBleStatusChanged(int connectStatus);

    void showToast(String text);
}
