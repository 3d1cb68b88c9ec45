// Stand-in for the maker's BLE library (not served): connection results of a DeviceMirror.
package com.starot.lib_ble.baseble.callback;

import com.starot.lib_ble.baseble.core.DeviceMirror;
import com.starot.lib_ble.baseble.exception.BleException;

public interface ConnectCallback {
    /** Connected and services discovered. */
    void onConnectSuccess(DeviceMirror connection);

    /** The link could not be made (GATT status or timeout), after the configured retries. */
    void onConnectFailure(BleException exception);

    /** A made link was lost; true when disconnect() asked for it. */
    void onDisconnect(boolean isDisconnectedByUser);

    /** Connected, but service discovery failed with this GATT status. */
    void onConnectError(int error);
}
