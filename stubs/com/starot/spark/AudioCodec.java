package com.starot.spark;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Plain stand-in for the native codec that turns downloaded speech into the device's audio (a
 * native library, not served). decode reads a RIFF/WAVE file and returns its sample data, or null
 * for any other file (it decodes no mp3); encode hands 16 kHz 16-bit pcm on unchanged, the
 * device here taking pcm.
 */
public class AudioCodec {

    public byte[] decode(String path) {
        try {
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.remaining() < 12 || !"RIFF".equals(tag(wav, 0)) || !"WAVE".equals(tag(wav, 8))) {
                return null;
            }
            int pos = 12;
            while (pos + 8 <= wav.limit()) {
                int size = wav.getInt(pos + 4);
                if ("data".equals(tag(wav, pos))) {
                    return Arrays.copyOfRange(wav.array(), pos + 8, Math.min(wav.limit(), pos + 8 + size));
                }
                pos += 8 + size + (size & 1);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String tag(ByteBuffer buffer, int at) {
        return new String(buffer.array(), at, 4, StandardCharsets.US_ASCII);
    }

    public void initEncoder() {
    }

    public byte[] encode(byte[] pcm) {
        return Arrays.copyOf(pcm, pcm.length);
    }
}
