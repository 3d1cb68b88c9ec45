// Stand-in for the maker's BLE library (not served): a link that closed with a GATT status.
package com.starot.lib_ble.baseble.exception;

import com.starot.lib_ble.baseble.common.BleExceptionCode;

public class ConnectException extends BleException {
    private final int gattStatus;

    public ConnectException(int gattStatus) {
        super(BleExceptionCode.CONNECT_ERR, "gatt status " + gattStatus);
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
