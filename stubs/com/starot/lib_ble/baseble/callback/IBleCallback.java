// Stand-in for the maker's BLE library (not served): result of one GATT operation or notification.
package com.starot.lib_ble.baseble.callback;

import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;

public interface IBleCallback {
    void onSuccess(byte[] data, GattChannel channel, BluetoothLeDevice device);

    void onFailure(BleException exception);
}
