// Stand-in for the maker's BLE library (not served): one LE scan over BluetoothLeScanner, with an
// RSSI floor and a time limit (0 = no limit), reporting to an IScanCallback on the main thread.
package com.starot.lib_ble.baseble.callback.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.starot.lib_ble.baseble.BleManager;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.model.DeviceStore;

public class ScanCallback {
    private IScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceStore store = new DeviceStore();
    private int scanTimeout = BleManager.config().getScanTimeout();
    private int rssiThreshold = Integer.MIN_VALUE;
    private BluetoothLeScanner scanner;

    private final android.bluetooth.le.ScanCallback platformCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice(),
                    name != null ? name : result.getDevice().getName(), result.getRssi());
            handler.post(() -> onFound(device));
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> {
                stop();
                callback.onScanError(errorCode);
            });
        }
    };

    private final Runnable timeoutTask = () -> {
        stop();
        if (store.isEmpty()) {
            callback.onScanTimeout();
        } else {
            callback.onScanFinish(store);
        }
    };

    public ScanCallback(IScanCallback callback) {
        this.callback = callback;
    }

    public ScanCallback setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public ScanCallback setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
        return this;
    }

    public boolean isScanning() {
        return scanner != null;
    }

    /** Starts (or restarts) the scan on the given scanner. */
    public void start(BluetoothLeScanner leScanner) {
        stop();
        store.clear();
        scanner = leScanner;
        scanner.startScan(platformCallback);
        if (scanTimeout > 0) {
            handler.postDelayed(timeoutTask, scanTimeout);
        }
    }

    public void stop() {
        handler.removeCallbacks(timeoutTask);
        if (scanner != null) {
            BluetoothLeScanner old = scanner;
            scanner = null;
            try {
                old.stopScan(platformCallback);
            } catch (IllegalStateException e) {
                // Bluetooth already off: the scan ended with it.
            }
        }
    }

    private void onFound(BluetoothLeDevice device) {
        if (scanner == null || device.getRssi() < rssiThreshold) {
            return;
        }
        store.add(device);
        callback.onDeviceFound(device);
    }
}
