// Stand-in for the maker's BLE library (not served): bytes as readable text for logs.
package com.starot.lib_ble.baseble.utils;

import java.util.Arrays;

public class ByteUtils {
    public static String bytesToString(byte[] data) {
        return data == null ? "" : Arrays.toString(data);
    }
}
