// Stand-in for the maker's BLE library (not served): entry point over android.bluetooth. It runs
// LE scans, connects devices (at most the configured number at once) and keeps their
// DeviceMirror, the GATT client of each.
package com.starot.lib_ble.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.starot.lib_ble.baseble.callback.ConnectCallback;
import com.starot.lib_ble.baseble.callback.scan.IScanCallback;
import com.starot.lib_ble.baseble.callback.scan.ScanCallback;
import com.starot.lib_ble.baseble.common.BleExceptionCode;
import com.starot.lib_ble.baseble.core.DeviceMirror;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.model.DeviceStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final BleManager instance = new BleManager();
    private static final Config config = new Config();

    private final Map<String, DeviceMirror> mirrors = new LinkedHashMap<>();
    private Context context;
    private String sn;
    private int connectionPriority;

    public static BleManager getInstance() {
        return instance;
    }

    public static Config config() {
        return config;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The serial of the device this phone is bound to; it tags the log lines. */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /** The BluetoothGatt connection priority asked for on every link, now and later. */
    public void setConnectionPriority(int priority) {
        connectionPriority = priority;
        for (DeviceMirror mirror : mirrors.values()) {
            if (mirror.isConnected()) {
                mirror.getBluetoothGatt().requestConnectionPriority(priority);
            }
        }
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBleAvailable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void startScan(ScanCallback callback) {
        if (!isBleAvailable() || adapter().getBluetoothLeScanner() == null) {
            Log.w(TAG, "[" + sn + "] scan without Bluetooth");
            return;
        }
        callback.start(adapter().getBluetoothLeScanner());
    }

    public void stopScan(ScanCallback callback) {
        callback.stop();
    }

    /** Connects the device, replacing the oldest link when the connect count is used up. */
    public void connect(BluetoothLeDevice device, ConnectCallback callback, boolean autoConnect) {
        Log.i(TAG, "[" + sn + "] connect " + device);
        DeviceMirror mirror = mirrors.remove(device.getAddress());
        if (mirror != null) {
            mirror.close();
        }
        while (!mirrors.isEmpty() && mirrors.size() >= config.getMaxConnectCount()) {
            String oldest = mirrors.keySet().iterator().next();
            mirrors.remove(oldest).close();
        }
        mirror = new DeviceMirror(context, device);
        mirrors.put(device.getAddress(), mirror);
        mirror.connect(callback, autoConnect, true);
    }

    /**
     * Scans for the address (for the configured scan time, 0 = no limit) and connects it when
     * seen; a scan that runs out fails with TIMEOUT.
     */
    public void connectByMac(String mac, ConnectCallback callback) {
        ScanCallback[] scan = new ScanCallback[1];
        scan[0] = new ScanCallback(new IScanCallback() {
            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                if (mac.equalsIgnoreCase(device.getAddress())) {
                    scan[0].stop();
                    connect(device, callback, false);
                }
            }

            @Override
            public void onScanFinish(DeviceStore scanResult) {
                onScanTimeout();
            }

            @Override
            public void onScanTimeout() {
                callback.onConnectFailure(new BleException(BleExceptionCode.TIMEOUT, "device " + mac + " not found"));
            }

            @Override
            public void onScanError(int errorCode) {
                callback.onConnectFailure(new BleException(BleExceptionCode.OTHER_ERR, "scan error " + errorCode));
            }
        });
        startScan(scan[0]);
    }

    public boolean isConnected(BluetoothLeDevice device) {
        DeviceMirror mirror = device == null ? null : mirrors.get(device.getAddress());
        return mirror != null && mirror.isConnected();
    }

    public void disconnect(BluetoothLeDevice device) {
        DeviceMirror mirror = device == null ? null : mirrors.get(device.getAddress());
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    public void disconnect() {
        for (DeviceMirror mirror : new ArrayList<>(mirrors.values())) {
            mirror.disconnect();
        }
    }

    /** Closes every link and forgets them. */
    public void clear() {
        for (DeviceMirror mirror : mirrors.values()) {
            mirror.close();
        }
        mirrors.clear();
    }

    /** Scan, connect and operation settings, in milliseconds. */
    public static class Config {
        private int scanTimeout = 10000;
        private int connectTimeout = 10000;
        private int operateTimeout = 5000;
        private int connectRetryCount = 0;
        private int connectRetryInterval = 1000;
        private int operateRetryCount = 0;
        private int operateRetryInterval = 500;
        private int maxConnectCount = 1;

        public int getScanTimeout() {
            return scanTimeout;
        }

        public Config setScanTimeout(int scanTimeout) {
            this.scanTimeout = scanTimeout;
            return this;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public Config setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public int getOperateTimeout() {
            return operateTimeout;
        }

        public Config setOperateTimeout(int operateTimeout) {
            this.operateTimeout = operateTimeout;
            return this;
        }

        public int getConnectRetryCount() {
            return connectRetryCount;
        }

        public Config setConnectRetryCount(int connectRetryCount) {
            this.connectRetryCount = connectRetryCount;
            return this;
        }

        public int getConnectRetryInterval() {
            return connectRetryInterval;
        }

        public Config setConnectRetryInterval(int connectRetryInterval) {
            this.connectRetryInterval = connectRetryInterval;
            return this;
        }

        public int getOperateRetryCount() {
            return operateRetryCount;
        }

        public Config setOperateRetryCount(int operateRetryCount) {
            this.operateRetryCount = operateRetryCount;
            return this;
        }

        public int getOperateRetryInterval() {
            return operateRetryInterval;
        }

        public Config setOperateRetryInterval(int operateRetryInterval) {
            this.operateRetryInterval = operateRetryInterval;
            return this;
        }

        public int getMaxConnectCount() {
            return maxConnectCount;
        }

        public Config setMaxConnectCount(int maxConnectCount) {
            this.maxConnectCount = maxConnectCount;
            return this;
        }
    }
}
