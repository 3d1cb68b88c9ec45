/*
 * Static byte and string helpers: native-order conversion of byte arrays to short or int arrays, a
 * stream read loop, derivation of an 8-byte printable key, gzip compression, Knuth-Morris-Pratt
 * byte search, MD5 hex hashing and bounded range copy. It also has accessors that return package,
 * platform, device and version strings. Only byteToShortArray uses instance state: a short array
 * and a byte buffer sized once in the constructor and reused on every call, so one instance should
 * serve one caller at a time.
 */
package com.cm.speech.android;

import android.content.Context;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.asr.SpeechRecognitionService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

public class CFun {

    /**
     * Reused output of byteToShortArray; every call overwrites it and returns this same array, so
     * a caller that keeps the values must copy them before the next call.
     */
    private short[] shortArray = null;
    /**
     * Staging buffer of signatrueFrameSize * 2 bytes, exactly the bytes needed to fill shortArray.
     */
    private ByteBuffer byteBuffer = null;

    public CFun(int signatrueFrameSize) {
        shortArray = new short[signatrueFrameSize];
        byteBuffer = ByteBuffer.allocate(signatrueFrameSize * 2);
    }

    /**
     * The input should be exactly signatrueFrameSize * 2 bytes; a longer array throws
     * BufferOverflowException. Example: a size of 160 takes 320 bytes and yields 160 shorts.
     */
    public short[] byteToShortArray(byte[] byteArray) {
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.put(byteArray);
        // clear rewinds the position to 0 without erasing, so the short view starts at the first
        // byte just written.
        byteBuffer.clear();
        byteBuffer.asShortBuffer().get(shortArray);
        return shortArray;
    }

    /*
     * convert byte array to int array.
     */
    public static int[] byteToIntArray(byte[] srcByteArray) {
        ByteBuffer byteBuffer;

        byteBuffer = ByteBuffer.allocate(srcByteArray.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.put(srcByteArray);
        byteBuffer.clear();
        // Bytes beyond a multiple of four are dropped: 10 bytes yield 2 ints and the last 2 bytes
        // are ignored.
        int[] toIntArray = new int[srcByteArray.length / 4];
        byteBuffer.asIntBuffer().get(toIntArray);

        return toIntArray;
    }

    /**
     * Writes the int in the given order; 1 gives {0,0,0,1} big-endian and {1,0,0,0} little-endian.
     */
    public static byte[] intToByteArray(int data, ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(data);
        return byteBuffer.array();
    }

    /**
     * Reads until the {@code byteCount} bytes have been read.
     * 
     * @return the number of bytes actually read, fewer than {@code byteCount} if the end of the
     *         stream has been reached.
     * @throws IOException if a problem occurs reading from the stream.
     */
    public static final int readFully(InputStream in, byte[] buffer, int offset, int byteCount)
            throws IOException {
        // A negative count is rejected up front; offset is not checked here, so a bad offset
        // surfaces as an exception from in.read.
        if (byteCount < 0) {
            throw new IndexOutOfBoundsException();
        }
        int totalCount = 0;
        while (totalCount < byteCount) {
            // Asks only for the bytes still missing and places them after those already read, so
            // short reads accumulate into one contiguous region.
            int count = in.read(buffer, offset + totalCount, byteCount - totalCount);
            // End of stream returns what was gathered so far, which may be fewer than byteCount or
            // zero.
            if (count < 0) {
                return totalCount;
            } else if (count == 0) {
                // 休眠下，等待数据
                try {
                    // An interrupt is ignored and the loop retries; adding a count of zero below
                    // leaves the total unchanged.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            totalCount += count;
        }
        return totalCount;
    }

    /**
     * DES加密的密钥
     * 
     * @return des秘钥
     */
    public static byte[] getDESKey() {
        // placeholder seed bytes
        byte[] seed = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] key = new byte[8];
        // map each seed byte into the printable ASCII range
        for (int i = 0; i < 8; i++) {
            // Math.abs of the product modulo 95 lands in 0..94, and adding 32 gives a printable
            // character in 32..126; a seed byte of 3 gives 381 % 95 = 1, so key byte 33.
            key[i] = (byte) (Math.abs(seed[i] * 127) % 95 + 32);
        }
        return key;
    }

    public static byte[] zip(byte srcData[]) {
        byte[] zipData = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(srcData);
            // finish and close must run before toByteArray, since the gzip trailer is written only
            // then.
            gzipOutputStream.finish();
            gzipOutputStream.close();
            zipData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            CLog.u("exception", e.getMessage());
        }

        // Null is returned when compression failed.
        return zipData;
    }

    /**
     * Returns the start of the first match at or after from, or -1. Example: data "xabab", pattern
     * "bab", from 0 completes the match at i=4 and returns 4 - 3 + 1 = 2.
     */
    public static int indexOf(byte[] data, byte[] pattern, int from) {
        int[] failure = computeFailure(pattern);

        int j = 0;
        if (data.length == 0) {
            return -1;
        }
        // A start at or past the end cannot match.
        if (from >= data.length) {
            return -1;
        }
        for (int i = from; i < data.length; i++) {
            // On a mismatch j falls back to the longest border of the matched prefix, so data
            // indices are never revisited and the search runs in time linear in data plus pattern.
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * Computes the failure function using a boot-strapping process, where the pattern is matched
     * against itself.
     */
    private static int[] computeFailure(byte[] pattern) {
        // failure[i] is the length of the longest proper prefix of pattern that is also a suffix
        // of pattern[0..i]; "abab" gives [0,0,1,2].
        int[] failure = new int[pattern.length];

        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }

    public static String md5(String string) {
        byte[] hash;
        // The input string is returned unchanged if hashing fails.
        String md5String = string;
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            BigInteger bi = new BigInteger(1, hash);
            // Reading the digest as a positive BigInteger and formatting with %032x keeps leading
            // zero bytes, giving 32 lowercase hex characters.
            md5String = String.format("%032x", bi);
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
        }

        return md5String;
    }
    
    /**
     * Copies original[from..to) with to exclusive; from == to gives an empty array, and reversed
     * or out-of-range bounds give null instead of an exception.
     */
    public static byte[] copyBytesOfRange(byte[] original, int from, int to) {
        if(from > to) {
            return null;
        }
        if(from < 0 || to < 0 || to > original.length) {
            return null;
        }
        byte[] copyBytes = new byte[to - from];
        for(int i = from; i < to; i++) {
            copyBytes[i - from] = original[i];
        }
        return copyBytes;
    }
    
    public static String app(Context context) {
        return context.getPackageName();
    }
    
    public static String pfm(Context context) {
        return Util.pfm(context);
    }
    public static String devid(Context context) {
        return DeviceID.getUid(context);
    }
    /**
     * The context is ignored; the version comes from SpeechRecognitionService.
     */
    public static String ver(Context context) {
        return SpeechRecognitionService.getVersion();
    }
}
