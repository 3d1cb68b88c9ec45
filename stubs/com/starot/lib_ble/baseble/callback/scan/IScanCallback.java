// Stand-in for the maker's BLE library (not served): what a scan reports.
package com.starot.lib_ble.baseble.callback.scan;

import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.model.DeviceStore;

public interface IScanCallback {
    void onDeviceFound(BluetoothLeDevice device);

    /** The scan time ran out after devices were found. */
    void onScanFinish(DeviceStore scanResult);

    /** The scan time ran out with nothing found. */
    void onScanTimeout();

    void onScanError(int errorCode);
}
