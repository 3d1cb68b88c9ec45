/*
 * Computes MD5 digests of strings or buffers and returns them as lowercase hex, or null when
 * hashing fails.
 */
package com.cm.speech.util;

import com.cm.speech.ashmem.log.CLog;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class Md5Util {

    public static String md5(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes in that
            // encoding.
            digest.update(data.getBytes());
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(ByteBuffer data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Consumes the buffer's remaining bytes, advancing its position to the limit.
            digest.update(data);
            return toHex(digest.digest());
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
            return null;
        }
    }

    private static String toHex(byte buf[]) {
        if (buf == null)
            return null;
        int len = buf.length;
        StringBuilder builder = new StringBuilder(len * 2);
        for (byte b : buf) {
            // High nibble first: byte 0xA5 becomes "a5", so an MD5 digest yields 32 characters.
            builder.append("0123456789abcdef".charAt((b & 0xf0) >>> 4));
            builder.append("0123456789abcdef".charAt(b & 0x0f));
        }
        return builder.toString();
    }
}
