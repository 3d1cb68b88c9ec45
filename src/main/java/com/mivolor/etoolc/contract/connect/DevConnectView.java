/*
 * Declares what the device page presenter drives: the battery text, icon, message and colour, the
 * rename dialog, and the firmware offer.
 */
package com.mivolor.etoolc.contract.connect;

import com.mivolor.etoolc.bean.DevUpdateBean;

import java.io.File;

/**
 * The device page: battery state, rename, firmware update dialog and the update screen.
 */
public interface DevConnectView {
    void setPowerText(String power);

    void hidePowerImage();

    void showPowerImage();

    void setPowerMsg(String msg);

    void setPowerBackground(int color);

    void showChangeNameDialog();

    void showUpdateDialog(DevUpdateBean result);

    void showMessage(String message);

    void showToast(String message);

    /**
     * Takes the firmware and resource files that the update screen receives.
     */
    void openUpdateActivity(File firmFile, File resFile);
}
