/*
 * Scans for BLE devices without end until one is picked, conflicting, or the scan fails. Each scan
 * result is added once per address to the devices list, and the first one whose hex-encoded name
 * ends in "06" becomes the target. A 100 ms timer then calls connectIfReady, which stops scanning
 * and hands that device to the listener, but only if connectable is still true. If a second
 * matching device with another address shows up before then, connectable is cleared, scanning
 * stops and the listener gets onConflict. The scan callback and the timer share the flag fields,
 * and reset clears them.
 */
package com.mivolor.etoolc.ble.command;

import android.annotation.SuppressLint;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.TickTimer;
import com.starot.lib_ble.baseble.BleManager;
import com.starot.lib_ble.baseble.callback.scan.IScanCallback;
import com.starot.lib_ble.baseble.callback.scan.ScanCallback;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.utils.HexUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleScanner {

    /**
     * foundAddress, found, connectable and stopped are reset on every start and stop;
     * targetAddress is not, but it is read only while found is true, and reset clears found.
     */
    private String foundAddress = null;
    private String targetAddress = null;
    private boolean found = false;
    private boolean connectable = false;
    private boolean stopped = false;
    private BluetoothLeDevice pendingDevice;
    private ScanListener listener;
    private TickTimer scanTimer;

    private static BleScanner instance;
    /**
     * Created on first use; the second null check inside the lock stops two racing callers from
     * each building an instance.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            synchronized (BleScanner.class) {
                if (instance == null) {
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    private void reset() {
        connectable = false;
        found = false;
        foundAddress = null;
        pendingDevice = null;
        stopped = false;
    }

    public void startScan(){
        Logger2.logError("[扫描蓝牙设备] 开始扫描");
        // Clearing here means that each restart, including the automatic ones after finish or
        // timeout, logs and re-adds devices already seen.
        devices.clear();
        reset();
        BleManager.getInstance().startScan(scanner);
    }

    public void stopScan() {
        Logger2.logError("[扫描蓝牙设备] 停止扫描");
        BleManager.getInstance().stopScan(scanner);
        reset();
    }

    /**
     * Built in a field initializer, but it reads devices only when a callback fires, after
     * construction has finished.
     */
    private ScanCallback scanner = new ScanCallback(new IScanCallback() {
        @SuppressLint("CheckResult")
        @Override
        public void onDeviceFound(BluetoothLeDevice device) {
            if (stopped) {
                return;
            }

            boolean findthisdev = true;
            // Addresses are compared one by one, so a device that reports again, for example with
            // a new RSSI, keeps its first entry in the list.
            for (int i = 0; i < devices.size(); i++) {
                BluetoothLeDevice dev = devices.get(i);
                if (device.getAddress().equals(dev.getAddress())) {
                    findthisdev = false;
                    break;
                }
            }
            if (findthisdev) {
                Logger2.logError("[扫描蓝牙设备] 添加设备  name:" + device.getName());

                devices.add(device);
            }

            // Only devices whose hex-encoded name ends in "06" are connection candidates.
            final String hexName = device.getName() == null || device.getName().isEmpty() ? "" : HexUtil.encodeHexStr(device.getName());
            // The name is compared by its last hex byte; names that encode to fewer than two
            // characters are not candidates.
            if (hexName.length() >= 2 && "06".equals(hexName.substring(hexName.length() - 2))) {
                final String deviceName = device.getName();
                final int rssi = device.getRssi();
                Logger2.logError("[扫描蓝牙设备]发现设备 (have 06):" + deviceName + " Rssi:" + rssi);
                foundAddress = device.getAddress();
                // Example: target AA is found and its timer is pending when BB also matches; BB
                // differs from AA, so stopScan runs and its reset sets connectable false, and the
                // pending timer then does nothing.
                if (found) {
                    if (!foundAddress.equals(targetAddress)) {
                        Logger2.logError("[扫描蓝牙设备]发现设备 当前已有其他设备");
                        connectable = false;
                        stopScan();
                        if (listener != null) {
                            listener.onConflict();
                        }
                    } else {
                        Logger2.logError("[扫描蓝牙设备]发现设备 和上一个相同");
                    }
                } else {
                    found = true;
                    connectable = true;
                    targetAddress = device.getAddress();

                    pendingDevice = device;
                    Logger2.logError("[扫描蓝牙设备]启动定时器 100 毫秒以后开始尝试连接设备");
                    scanTimer = new TickTimer();
                    // The delay leaves a window in which a second matching device can still cancel
                    // the connect through the conflict branch.
                    scanTimer.startDelayed(100L, time -> connectIfReady(time));
                }
            } else {
                Logger2.logError("[扫描蓝牙设备]发现设备 (don't have 06): name %s , rssi : %s, address : %s", device.getName(), device.getRssi(), device.getAddress());
            }
        }

        private void connectIfReady(long time) {
            Logger2.logError("[扫描蓝牙设备]是否能进行连接:" + connectable);
            if (connectable) {
                stopped = true;
                // Captured before stopScan, because reset inside it sets pendingDevice to null.
                final BluetoothLeDevice stopcopy = pendingDevice;
                stopScan();
                if (listener != null) {
                    listener.onDeviceReady(stopcopy);
                }
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void onScanFinish(com.starot.lib_ble.baseble.model.DeviceStore scanResult) {
            Logger2.logError("[扫描蓝牙设备] 扫描结束 一共发现设备 "+scanResult.getDeviceList().size()+" 个");
            // A finished or timed-out scan starts again at once, so scanning continues until a
            // device is ready, a conflict occurs, or an error arrives.
            reset();
            startScan();
        }

        @Override
        public void onScanTimeout() {
            Logger2.logError("[扫描蓝牙设备] 扫描超时");
            reset();
            startScan();
        }

        @Override
        public void onScanError(int errorCode) {
            Logger2.logError("[扫描蓝牙设备] 扫描发生错误");
            // Unlike finish and timeout, an error ends the loop; startScan must be called again to
            // resume.
            stopScan();
            if (listener != null) {
                listener.onScanError();
            }
        }

    }).setScanTimeout(65296).setRssiThreshold(-70);

    /**
     * CopyOnWriteArrayList lets callers of getDevices iterate a snapshot while the scan callback
     * appends.
     */
    private List<BluetoothLeDevice> devices = new CopyOnWriteArrayList<>();
    public List<BluetoothLeDevice> getDevices() {
        return devices;
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }

    public interface ScanListener {
        void onDeviceReady(BluetoothLeDevice device);
        void onConflict();
        void onScanError();
    }
}
