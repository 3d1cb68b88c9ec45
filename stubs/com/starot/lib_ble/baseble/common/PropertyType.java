// Stand-in for the maker's BLE library (not served): how a GattChannel is used.
package com.starot.lib_ble.baseble.common;

public enum PropertyType {
    PROPERTY_READ, PROPERTY_WRITE, PROPERTY_WRITE_NO_RESPONSE, PROPERTY_NOTIFY
}
