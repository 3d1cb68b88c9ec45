/*
 * Declares what the main screen's update checks drive.
 */
package com.mivolor.etoolc.contract.device;

import com.mivolor.etoolc.bean.DevUpdateBean;
import com.mivolor.etoolc.bean.UpdateAppVersionBean;

import java.io.File;

/**
 * The main screen's side of the update checks: the firmware and app update dialogs, the loading
 * dialog while firmware downloads, the update screen once it is downloaded, and a failure message.
 */
public interface DeviceView {
    /**
     * forceUpdate tells the dialog whether the firmware update may be skipped.
     */
    void showDevUpdateDialog(boolean forceUpdate, DevUpdateBean result);

    void showAppUpdateDialog(UpdateAppVersionBean result);

    /**
     * Named like the word-list callback; what it shows is up to the main screen.
     */
    void onRecordBegin();

    void dismissDownloadDialog();

    void gotoDevUpdateAct(File firmF, File resF);

    void readAsset(String text);
}
