/*
 * Declares what LoginPresenter asks of the log-in screen: the login button, the get-code button
 * and its countdown, network and permission prompts, agreement pages, the loading state and the
 * move to scanning.
 */
package com.mivolor.etoolc.contract;

/**
 * 登录页
 */
public interface LoginContract {

    interface LogInView {
        /**
         * 0 idle, 1 idle and highlighted (phone and code entered), 2 logging in
         */
        void setButtonState(int state);

        void hideErrorNetwork();

        void showErrorNetwork();

        /**
         * 0 not clickable, 1 clickable
         */
        void setGetCodeState(int state);

        void showPermissionDialog();

        /**
         * 0 storage, 1 location, 2 microphone
         */
        void showPermissionTip(int type);

        /**
         * LoginPresenter passes the seconds left, which count 60 down to 0, and sets finished only
         * at 0 or when it stops early. It always passes 0 as state.
         */
        void updateCountdown(long seconds, boolean finished, int state);

        /**
         * Receives short messages, such as server toasts and the texts asking for a phone number
         * or code.
         */
        void readAsset(String word);

        /**
         * 0 user agreement, 1 privacy policy
         */
        void openWebPage(int type, String url);

        void showLoading();

        void hideLoading();

        void goToBluetoothScan();
    }
}
