// Stand-in for the maker's BLE library (not served): hex text of bytes and back.
package com.starot.lib_ble.baseble.utils;

import java.nio.charset.StandardCharsets;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /** Hex of the text's UTF-8 bytes. */
    public static String encodeHexStr(String text) {
        return encodeHexStr(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHexString(byte[] data) {
        return encodeHexStr(data);
    }

    /** Hex with a space between bytes, for logs. */
    public static String formatHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        String hex = encodeHexStr(data);
        for (int i = 0; i < hex.length(); i += 2) {
            sb.append(i == 0 ? "" : " ").append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** Bytes of a hex text of even length; throws on other characters. */
    public static byte[] decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
