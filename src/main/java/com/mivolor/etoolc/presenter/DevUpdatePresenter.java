/*
 * Drives the firmware update screen. attach reads the files from the intent, checks there is an
 * upgrader and a firmware file, then resets the progress and starts the upgrader. onProgress turns
 * sent bytes into a percent through the params model, and onDownloadFinished shows the outcome.
 * Calling attach again after a failure reloads the intent and starts over.
 */
package com.mivolor.etoolc.presenter;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.activity.DevUpdateAct;
import com.mivolor.etoolc.api.DevUpdateParams;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.ble.command.FirmwareUpgrader;
import com.mivolor.etoolc.contract.UpgradeContract;

/**
 * Firmware update screen: hands the downloaded files to the connection's upgrader, turns the bytes
 * it has sent into the shown progress, and shows the result.
 */
public class DevUpdatePresenter {
    private final UpgradeContract.DevUpdateView view;
    private final DevUpdateParams model;
    private DevUpdateAct act;

    public DevUpdatePresenter(UpgradeContract.DevUpdateView view, DevUpdateParams model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Starts the update, or starts it again after a failure. Without a connection or a firmware
     * file it fails at once.
     */
    public void attach(DevUpdateAct act) {
        this.act = act;
        model.load(act.getIntent());
        FirmwareUpgrader upgrader = BleConnectManager.getInstance().getUpgrader();
        // A missing upgrader or missing firmware fails at once without starting anything.
        if (upgrader == null || model.getFirmware() == null) {
            Logger2.logError("[固件升级] 无连接或无固件文件");
            view.showUpdateFailed();
            return;
        }
        // The progress is reset before the updating view shows, so a retry does not show the old
        // percent.
        act.setUpdateProgress(0);
        view.showUpdating();
        upgrader.start(model.getFirmware(), model.getResource());
    }

    public void onProgress(int sentBytes) {
        // Requires attach to have run, since act is used here; the percent comes from the byte
        // count through the model.
        int percent = model.percentOf(sentBytes);
        // The same percent goes both to the screen's text and to its progress bar.
        act.setUpdateProgress(percent);
        act.getProgressBar().setProgress(percent);
    }

    public void onDownloadFinished(boolean success, String message) {
        if (success) {
            view.showSuccess();
        } else {
            // The message is only logged; the view shows the generic failure.
            Logger2.logError("[固件升级] 失败 %s", message);
            view.showUpdateFailed();
        }
    }
}
