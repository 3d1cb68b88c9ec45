/*
 * An immutable packet of kind 1 holding an index, a data array and a length.
 */
package com.cm.speech.packet;

public class DefaultPacket implements Packet {
    private int index;
    private byte[] data;
    private int length;

    public DefaultPacket(int index, byte[] data, int length) {
        this.index = index;
        // The array is kept by reference, not copied, and length is not checked against
        // data.length, so callers must not reuse the array after handing it over.
        this.data = data;
        this.length = length;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final byte[] getData() {
        return data;
    }

    @Override
    public final int getLength() {
        return length;
    }

    @Override
    public int getKind() {
        return 1;
    }

}
