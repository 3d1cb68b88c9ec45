package com.starot.spark;

import java.util.Arrays;

/**
 * Plain stand-in for the device's native audio codec (a native library, not served): the device
 * here takes 16 kHz 16-bit pcm, so encode, decode and toPcm hand the samples on unchanged.
 */
public class SparkCodec {

    public byte[] encode(byte[] pcm) {
        return Arrays.copyOf(pcm, pcm.length);
    }

    public byte[] decode(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    public byte[] toPcm(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }
}
