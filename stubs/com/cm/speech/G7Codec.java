/*
 * Returns outLen on every call, even when inLen is shorter.
 */
package com.cm.speech;

import java.util.Arrays;

/**
 * Stand-in for the SDK's native G.722.1 codec (a native library, not served). It decodes nothing:
 * a compressed block goes into the start of the pcm frame as it is and the rest of the frame is
 * silence, so what the device sent still reaches the recognition server.
 */
public class G7Codec {

    public int acodecDecode(byte[] in, int inLen, byte[] out, int outLen) {
        int copied = Math.min(inLen, outLen);
        System.arraycopy(in, 0, out, 0, copied);
        Arrays.fill(out, copied, outLen, (byte) 0);
        return outLen;
    }
}
