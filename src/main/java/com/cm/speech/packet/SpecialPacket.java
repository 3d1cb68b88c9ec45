/*
 * A packet identical to DefaultPacket except that its kind is 2, letting consumers tell the two
 * apart.
 */
package com.cm.speech.packet;

public final class SpecialPacket extends DefaultPacket {

    public SpecialPacket(int index, byte[] data, int length) {
        super(index, data, length);
    }

    @Override
    public final int getKind() {
        return 2;
    }
}
