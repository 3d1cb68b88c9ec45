// Stand-in for the maker's BLE library (not served): lower-case hex of bytes.
package com.starot.lib_ble.baseble.utils;

public class BleUtils {
    public static String toHexString(byte[] data) {
        return HexUtil.encodeHexStr(data);
    }
}
