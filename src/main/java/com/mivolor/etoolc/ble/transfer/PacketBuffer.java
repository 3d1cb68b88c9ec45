/*
 * Keeps received packets in arrival order; BleReceiveManager fills it with the first two and
 * replays them when the third arrives.
 */
package com.mivolor.etoolc.ble.transfer;

import java.util.ArrayList;

public class PacketBuffer {
    private final ArrayList<byte[]> packets = new ArrayList<>();

    public ArrayList<byte[]> getPackets() {
        return packets;
    }

    public void addPacket(byte[] packet) {
        packets.add(packet);
    }

    public void clear() {
        packets.clear();
    }
}
