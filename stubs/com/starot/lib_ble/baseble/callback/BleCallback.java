// Stand-in for the maker's BLE library (not served): the callback type its GATT operator takes.
package com.starot.lib_ble.baseble.callback;

public interface BleCallback extends IBleCallback {
}
