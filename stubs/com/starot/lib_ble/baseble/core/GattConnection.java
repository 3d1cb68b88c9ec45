// Stand-in for the maker's BLE library (not served): the notify side of a connected device.
package com.starot.lib_ble.baseble.core;

import android.bluetooth.BluetoothGatt;

import com.starot.lib_ble.baseble.callback.IBleCallback;

public interface GattConnection {
    BluetoothGatt getBluetoothGatt();

    /** Turns notifications of the channel on; callback hears whether that worked. */
    void registerNotify(GattChannel channel, IBleCallback callback, Boolean isIndication);

    /** Sends each later notification of the channel to callback. */
    void bindChannel(GattChannel channel, IBleCallback callback);
}
