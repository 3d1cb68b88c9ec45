/*
 * Runs the device scan screen: it starts the Bluetooth and JSON services, hands a frame to
 * BluetoothScanPresenter for its fragments, and reacts to bus events. It registers on EventBus in
 * loadData and unregisters in onDestroy, and the presenter built in loadData is then driven by
 * initListeners through attach, startScan, checkState and bindClick. Connection-status events are
 * turned into ErrorCode events that this same class receives and forwards to
 * presenter.switchFragment, so those fragment changes go through one handler. The presenter calls
 * back through the BluetoothScanView methods to show the GPS dialog, toggle the skip link and
 * leave for MainStudyAct.
 */
package com.mivolor.etoolc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.BluetoothScanHelper;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.ScanContract;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.presenter.BluetoothScanPresenter;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.mivolor.etoolc.server.JsonService;
import com.mivolor.etoolc.ui.CommandDialog;
import com.starot.lib_ble.baseble.BleManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothScanActivity extends MyBaseAct implements ScanContract.BluetoothScanView {

    @BindView(R.id.act_scan_frame)
    FrameLayout actScanFrame;
    @BindView(R.id.act_scan_tv_skip)
    TextView actScanTvSkip;
    /**
     * Kept so showGpsDialog can tell whether a dialog is already on screen.
     */
    private CommandDialog gpsTipDialog;

    private BluetoothScanPresenter presenter;

    public TextView getSkipTextView() {
        return actScanTvSkip;
    }

    @Override
    protected void loadData() {
        Logger2.logError("[扫描界面] onCreate ");
        EventBus.getDefault().register(this);
        presenter = new BluetoothScanPresenter(new BluetoothScanHelper(), this);
        Logger2.logError("[扫描界面] 蓝牙相关配置修改 ");
        BleManager.getInstance().setConnectionPriority(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListeners() {
        // Android O and later require startForegroundService to start this service; older versions
        // use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BluetoothLeService.class));
        } else {
            startService(new Intent(this, BluetoothLeService.class));
        }
        JsonService.start(this);
        presenter.attach(this, R.id.act_scan_frame);
        presenter.startScan();
        presenter.checkState();
        presenter.bindClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.SignalLevel signalLevel) {
        // Levels 0 and 1 both restart the scan; any other level is ignored.
        if (signalLevel.getLevel() == 0) {
            presenter.startScan();
        } else if (signalLevel.getLevel() == 1) {
            presenter.startScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvents.ErrorCode errorCode) {
        Logger2.logError("[扫描界面] 需要显示碎片的状态 status: " + errorCode.getCode());
        presenter.switchFragment(errorCode.getCode());
    }

    /**
     * 蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.ConnectionStatus connectionStatus) {
        EBleConnectionStatus status = connectionStatus.getStatus();
        Logger2.logError("[扫描界面] ble 连接状态 status: " + connectionStatus.getStatus());
        switch (status) {
            case CONNECT_SUCCESS:
                // Posting on the main thread reaches this class's own ErrorCode handler, which
                // calls presenter.switchFragment(3).
                EventBus.getDefault().post(new TransferEvents.ErrorCode(3));
                break;
            case CONNECT_FAILED:
                // Failure goes through the same route with code 1 before the priority and the
                // service are reset.
                EventBus.getDefault().post(new TransferEvents.ErrorCode(1));
                BleManager.getInstance().setConnectionPriority(0);
                BluetoothLeService.reset();
                break;
            case CONNECT_REFUSED:
                BleManager.getInstance().setConnectionPriority(0);
                Logger2.logError("[扫描蓝牙设备] fragment 清除之前的mac 地址");
                // A refused connection overwrites BindDeviceInfo with an empty string and posts no
                // ErrorCode, unlike a failure; statuses without a case here do nothing.
                UserConfigComponent.getInstance().put(UserConfigComponent.Key.BindDeviceInfo,"");
                BluetoothLeService.reset();
                break;
        }
    }

    /**
     * 跳转到首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvents.Idle idle){
        goToMain();
    }

    @Override
    public void showGpsDialog() {
        // Returning early while a dialog is showing keeps repeated presenter calls from stacking
        // several dialogs.
        if(gpsTipDialog!=null&&gpsTipDialog.isShowing()){
            return;
        }
        gpsTipDialog = new CommandDialog(this);
        gpsTipDialog.builder()
                .disableCancel();
        gpsTipDialog.setMessage(getResString(R.string.ble_need_gps))
                .setSureButton(getResString(R.string.sure), (v) -> {
                    openLocationSettings((View) v);
                })
                .show();
    }

    /**
     * 打开定位设置界面
     */
    private void openLocationSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_blue_scan;
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void goToMain() {
        // Calling finish after navigating removes the scan screen, so back from MainStudyAct does
        // not return here.
        navigateTo(MainStudyAct.class);
        finish();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void updateSkipVisibility() {
        // The skip link shows only when a device serial number is stored; INVISIBLE rather than
        // GONE keeps its layout space.
        if (DeviceComponent.getInstance().getSn().isEmpty()) {
            actScanTvSkip.setVisibility(View.INVISIBLE);
        } else {
            actScanTvSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSkip() {
        // Hides the skip link whatever serial number is stored.
        actScanTvSkip.setVisibility(View.INVISIBLE);
    }
}
