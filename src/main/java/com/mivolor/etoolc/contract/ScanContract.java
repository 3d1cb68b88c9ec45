/*
 * Declares what BluetoothScanPresenter asks of the scan screen: the location prompt, the move
 * home, and the skip link.
 */
package com.mivolor.etoolc.contract;

/**
 * 扫描连接设备界面
 */
public interface ScanContract {
    interface BluetoothScanView {
        /** 定位关闭时提示打开 */
        void showGpsDialog();

        void goToMain();

        /** 已知设备序列号时才可跳过 */
        void updateSkipVisibility();

        void hideSkip();
    }
}
