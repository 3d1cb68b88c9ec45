/*
 * Declares the three states DevUpdatePresenter moves the update screen through.
 */
package com.mivolor.etoolc.contract;

/**
 * The firmware update screen as its presenter drives it: updating, failed (with a retry), done.
 */
public interface UpgradeContract {
    interface DevUpdateView {
        void showUpdating();

        void showUpdateFailed();

        void showSuccess();
    }
}
