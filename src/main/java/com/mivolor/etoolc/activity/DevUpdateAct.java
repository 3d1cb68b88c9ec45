/*
 * Drives a firmware upgrade screen: DevUpdatePresenter, attached in initListeners, does the work
 * and calls back through the DevUpdateView methods to show the updating, failed and success
 * states. Bus events feed it: Step events go to the BleConnectManager upgrader, NamedCount
 * progress and the final StatusMessage go to the presenter, and connection-loss events switch the
 * screen to the failed state. The updateFinished flag, set only in showSuccess, is read by both
 * the button handler and the connection handler to decide whether the button closes the screen and
 * whether later disconnects are ignored. EventBus registration in loadData is paired with
 * unregister in onDestroy.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.DevUpdateParams;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.contract.UpgradeContract;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.event.UpgradeEvent;
import com.mivolor.etoolc.presenter.DevUpdatePresenter;
import com.mivolor.etoolc.ui.view.RoundProgressBar;
import com.mivolor.etoolc.ui.view.UpdateView;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevUpdateAct extends MyBaseAct implements UpgradeContract.DevUpdateView {

    @BindView(R.id.dev_update_tv_title)
    TextView devUpdateTvTitle;
    @BindView(R.id.dev_update_tv_msg)
    TextView devUpdateTvMsg;
    @BindView(R.id.dev_update_progressbar)
    UpdateView devUpdateProgressbar;
    @BindView(R.id.dev_update_btn)
    Button devUpdateBtn;
    @BindView(R.id.dev_update_tv_cancel)
    TextView devUpdateTvCancel;
    private DevUpdatePresenter presenter;
    /**
     * Once true it stays true for this instance; nothing in the class resets it.
     */
    private boolean updateFinished;
    /**
     * Written by setUpdateProgress and read back only through getProgress.
     */
    private int progress;

    public UpdateView getProgressBar() {
        return devUpdateProgressbar;
    }

    public int getProgress() {
        return progress;
    }

    public void setUpdateProgress(int progress) {
        // Only records the value; the progress bar is not redrawn here.
        this.progress = progress;
    }


    @Override
    protected void loadData() {
        EventBus.getDefault().register(this);
        presenter = new DevUpdatePresenter(this, new DevUpdateParams());
    }

    @Override
    protected void initListeners() {
        presenter.attach(this);
        ViewClicks.throttleClicks(devUpdateTvCancel, 1000L, (v) -> {
            onCancelClick(v);
        });
        ViewClicks.throttleClicks(devUpdateBtn, 1000L, (v) -> {
            onUpdateClick((View) v);
        });
    }

    private void onCancelClick(View view) {
        finish();

    }

    private void onUpdateClick(View view) {
        // After success the button just closes the screen; with no device connected it only shows
        // a dialog; otherwise it attaches the presenter again, the same call initListeners makes.
        if (updateFinished) {
            finish();
        } else if (!DeviceComponent.getInstance().isConnected()) {
            DialogHelper.show(this, getResString(R.string.dev_not_connect));
        } else {
            presenter.attach(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showUpdateFailed() {
        devUpdateBtn.setText(getResString(R.string.try_again));
        devUpdateTvCancel.setVisibility(View.VISIBLE);
        devUpdateTvTitle.setText(getResString(R.string.dev_update_error));
        devUpdateTvMsg.setText(getResString(R.string.dev_please_try_agein));
        devUpdateBtn.setVisibility(View.VISIBLE);
        // The failed state brings back the try-again button and cancel link that showUpdating hid.
        devUpdateProgressbar.setTextIsDisplayable(RoundProgressBar.STATE_IDLE);
    }

    @Override
    public void showUpdating() {
        devUpdateTvCancel.setVisibility(View.INVISIBLE);
        devUpdateTvTitle.setText(getResString(R.string.dev_update_update_ing));
        devUpdateTvMsg.setText(getResString(R.string.dev_please_dont_leave_phone));
        devUpdateBtn.setVisibility(View.INVISIBLE);
        // Hiding both buttons here, with back ignored, leaves no on-screen exit until showSuccess
        // or showUpdateFailed runs.
        devUpdateProgressbar.setProgress(0);
    }

    @Override
    public void showSuccess() {
        // Set first so a connection drop arriving after this point no longer flips the screen to
        // failure.
        updateFinished = true;
        devUpdateBtn.setText(getResString(R.string.sure));
        devUpdateTvCancel.setVisibility(View.INVISIBLE);
        devUpdateTvTitle.setText(getResString(R.string.dev_update_success));
        devUpdateTvMsg.setText(getResString(R.string.dev_please_back_app));
        devUpdateBtn.setVisibility(View.VISIBLE);
        BleConnectManager.getInstance().getUpgrader().finishUpgrade();
        devUpdateProgressbar.setTextIsDisplayable(RoundProgressBar.STATE_ACTIVE);
    }

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_update;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpgradeEvent.Step step) throws IOException {
        // Steps arriving while BleConnectManager has no upgrader are dropped.
        if (BleConnectManager.getInstance().getUpgrader() != null) {
            BleConnectManager.getInstance().getUpgrader().handleStep(step);
        }
    }


    /**
     * 蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.ConnectionStatus connectionStatus) {
        EBleConnectionStatus status = connectionStatus.getStatus();
        Logger2.logError("[固件升级] ble 连接状态 status: " + connectionStatus.getStatus());
        switch (status) {
            case CONNECT_FAILED:
            case CONNECT_REFUSED:
            case CONNECT_DISMISS:
                // Failed, refused and dismissed connections count as a failed upgrade unless
                // success was already shown; other statuses fall through without effect.
                if (!updateFinished) {
                    showUpdateFailed();
                }
                break;
        }
    }


    /**
     * 更新进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpgradeEvent.NamedCount count) {
        Logger2.logError("[固件升级] file %s   进度   %s", count.getName(), count.getCount());
        // Only the count reaches the presenter; the file name is logged and goes no further.
        presenter.onProgress(count.getCount());
    }

    /**
     * 升级结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpgradeEvent.StatusMessage result) {
        Logger2.logWarn("[固件升级]升级结束事件 %s  error %s", result.getSuccess(), result.getMessage());
        // Both the success flag and the message go to the presenter; this handler sets no view
        // state itself.
        presenter.onDownloadFinished(result.getSuccess(), result.getMessage());
    }

    @Override
    public void onBackPressed() {
    }
}
