/*
 * Runs the scan screen. attach shows the searching state, and the scanner's callbacks either
 * connect a found device or post a failure as a TransferEvents.ErrorCode. switchFragment then
 * shows each new state and acts on it: searching rescans, connected saves the device and posts
 * Idle after a pause, and failed refreshes the skip link. All view changes go through one
 * main-thread Handler and fragment replacement.
 */
package com.mivolor.etoolc.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.activity.BluetoothScanActivity;
import com.mivolor.etoolc.api.BluetoothScanHelper;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.ble.command.BleScanner;
import com.mivolor.etoolc.contract.ScanContract;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.fragment.scan.ScanStateFragment;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描界面: 扫描到设备即连接, 按连接结果(ErrorCode)切换碎片, 连接成功后记住设备并进入首页.
 */
public class BluetoothScanPresenter implements BleScanner.ScanListener {
    /** 连接成功的提示停留时间 */
    private static final long CONNECTED_SHOW_MS = 1000L;

    private final BluetoothScanHelper model;
    private final ScanContract.BluetoothScanView view;
    /**
     * Bound to the main looper so the delayed Idle post runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothScanActivity act;
    private int containerId;

    public BluetoothScanPresenter(BluetoothScanHelper model, ScanContract.BluetoothScanView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * Must run before any other call, as act and containerId are used throughout.
     */
    public void attach(BluetoothScanActivity act, int containerId) {
        this.act = act;
        this.containerId = containerId;
        showState(ScanStateFragment.SEARCHING);
    }

    public void startScan() {
        // The listener is set before starting, so no result arrives without a receiver.
        BleScanner.getInstance().setListener(this);
        BleScanner.getInstance().startScan();
    }

    /** 蓝牙未开时请求打开, 定位未开时提示 */
    public void checkState() {
        view.updateSkipVisibility();
        // Both checks run, so a user with both off gets the Bluetooth request and the location
        // dialog together.
        if (!model.isBluetoothEnabled()) {
            act.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        if (!model.isLocationEnabled(act)) {
            view.showGpsDialog();
        }
    }

    /** 跳过: 不连接设备直接进入首页 */
    public void bindClick() {
        // Taps within 1000 ms of the last one are dropped.
        ViewClicks.throttleClicks(act.getSkipTextView(), 1000L, v -> view.goToMain());
    }

    public void switchFragment(int code) {
        Logger2.logError("[扫描界面] 切换碎片 " + code);
        // Drops any Idle still waiting from an earlier connected state, so a later failure or
        // rescan is not followed by a move home.
        handler.removeCallbacksAndMessages(null);
        showState(code);
        if (code == ScanStateFragment.SEARCHING) {
            startScan();
        } else if (code == ScanStateFragment.CONNECTED) {
            // Records the address of the device that just connected, so later launches know it.
            model.saveBoundDevice(BleConnectManager.getInstance().getDeviceAddress());
            view.hideSkip();
            // The connected state stays on screen for one second, then the Idle event is posted.
            handler.postDelayed(() -> EventBus.getDefault().post(new TransferEvents.Idle()), CONNECTED_SHOW_MS);
        } else {
            view.updateSkipVisibility();
        }
    }

    private void showState(int state) {
        // The guard keeps a finished or unattached screen from taking a transaction.
        if (act != null && !act.isFinishing()) {
            act.getSupportFragmentManager().beginTransaction()
                    .replace(containerId, ScanStateFragment.newInstance(state))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDeviceReady(BluetoothLeDevice device) {
        // Connection results come back through events, not through this listener.
        BleConnectManager.getInstance().connectDevice(device);
    }

    @Override
    public void onConflict() {
        // Goes through EventBus rather than calling switchFragment, so every state change takes
        // the same path.
        EventBus.getDefault().post(new TransferEvents.ErrorCode(ScanStateFragment.FAILED));
    }

    @Override
    public void onScanError() {
        EventBus.getDefault().post(new TransferEvents.ErrorCode(ScanStateFragment.FAILED));
    }
}
