// Stand-in for the maker's BLE library (not served): kinds of BleException.
package com.starot.lib_ble.baseble.common;

public enum BleExceptionCode {
    CONNECT_ERR, GATT_ERR, TIMEOUT, OTHER_ERR
}
