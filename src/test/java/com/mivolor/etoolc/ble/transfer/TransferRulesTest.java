/*
 * Drives DataAssembler (device to app) and DataSender (app to device) directly, with
 * BleConfig.configure(flushThreshold, packetSize) setting static sizes that the @After puts back.
 * packets() rebuilds the device's packet layout from BleConfig, which gives the expected bytes in
 * both directions. Rounds records the confirms and complete windows the assembler reports.
 */
package com.mivolor.etoolc.ble.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivolor.etoolc.ble.config.BleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The windowed audio transfer both ways: packets carry a sequence byte, a window of 360 bytes is
 * complete when all its packets are in, acks and confirms carry the window head and a bitmap, and
 * what is missing is asked for or sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferRulesTest {

    @After
    public void defaults() {
        BleConfig.configure(360, 20);
    }

    /**
     * Each byte is i * 7 + 3 cut to a byte, so data that is shifted or put in the wrong place
     * fails the array comparisons.
     */
    private static byte[] audio(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    /** Packets as the device sends them: per 360-byte window, sequence byte + packetSize - 1 bytes. */
    private static List<byte[]> packets(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        for (int w = 0; w < data.length; w += BleConfig.flushThreshold) {
            int end = Math.min(data.length, w + BleConfig.flushThreshold);
            for (int at = w; at < end; at += BleConfig.packetSize - 1) {
                byte[] p = new byte[Math.min(BleConfig.packetSize - 1, end - at) + 1];
                // The sequence byte is the running packet count, not reset per window, and wraps
                // after 255. With packetSize 20, each packet carries 19 bytes, so a 360-byte
                // window takes 19 packets and 800 bytes take 19 + 19 + 5 = 43.
                p[0] = (byte) out.size();
                System.arraycopy(data, at, p, 1, p.length - 1);
                out.add(p);
            }
        }
        return out;
    }

    private static class Rounds implements TransferController.TransferCallback {
        final List<byte[]> acks = new ArrayList<>();
        final List<byte[]> data = new ArrayList<>();
        /**
         * Data from the latest onPacketReady, which is how a flushed short window comes out.
         */
        byte[] last;

        @Override
        public void onPacketReady(byte[] d, int num) {
            last = d;
        }

        @Override
        public void onRoundComplete(byte[] confirm, byte[] additionalData, boolean complete, int pktNum) {
            acks.add(confirm);
            if (complete) {
                data.add(additionalData);
            }
        }
    }

    @Test
    public void deviceAudioIsAssembledWindowByWindowAndMissingPacketsAreAsked() {
        BleConfig.configure(360, 40); // device asks for 40-byte packets: 10 per window, the last one 9 bytes
        assertEquals(10, BleConfig.windowSize);
        byte[] sent = audio(360 + 100);
        List<byte[]> packets = packets(sent);
        DataAssembler assembler = new DataAssembler();
        Rounds rounds = new Rounds();

        for (int i = 9; i >= 0; i--) { // out of order, packet 4 lost
            if (i != 4) {
                assembler.receivePacket(packets.get(i), true);
                assertFalse(assembler.dispatch(rounds, false, false));
            }
        }
        assembler.dispatch(rounds, true, false); // timer: ask for what is missing
        // Bitmaps are read from the high bit down: 0xF7 is 11110111, with packet 4 as the zero
        // bit, and 0xC0 marks packets 8 and 9.
        assertArrayEquals(new byte[]{8, 0, (byte) 0xF7, (byte) 0xC0, 0}, rounds.acks.get(0));

        assembler.receivePacket(packets.get(4), true);
        // Packet 4 fills the window, so dispatch returns true, the bitmap becomes 0xFF and the
        // first 360 bytes come out.
        assertTrue(assembler.dispatch(rounds, false, false));
        assertArrayEquals(new byte[]{8, 0, (byte) 0xFF, (byte) 0xC0, 0}, rounds.acks.get(1));
        assertArrayEquals(Arrays.copyOf(sent, 360), rounds.data.get(0));

        // The last 100 bytes come as 39, 39 and 22 in three packets, which is too few for a full
        // window.
        for (int i = 10; i < packets.size(); i++) { // the short last window
            assembler.receivePacket(packets.get(i), true);
            assembler.dispatch(rounds, false, false);
        }
        assertEquals(sent.length, assembler.getPendingLength());
        // The flush flag sends out the partial window through onPacketReady.
        assembler.dispatch(rounds, false, true);
        assertArrayEquals(Arrays.copyOfRange(sent, 360, sent.length), rounds.last);
    }

    @Test
    public void playedAudioIsSentTwoWindowsAheadAndResentUntilConfirmed() throws Exception {
        List<byte[]> resent = new ArrayList<>();
        DataSender sender = new DataSender(new DataSender.DataSenderCallback() {
            @Override
            public void onPacket(byte[] data) {
                resent.add(data);
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onWindowFree() {
            }
        });
        byte[] audio = audio(800);
        List<byte[]> expected = packets(audio);
        sender.start();
        sender.write(audio, true);

        // Two windows, 19 + 19 = 38 packets, go out before any confirm, and a third buildPackets
        // returns nothing until one is confirmed.
        List<byte[]> sent = new ArrayList<>(sender.buildPackets());
        sent.addAll(sender.buildPackets());
        assertEquals(38, sent.size());
        assertFalse(sender.hasSpace());
        assertTrue(sender.buildPackets().isEmpty());
        for (int i = 0; i < sent.size(); i++) {
            assertArrayEquals(expected.get(i), sent.get(i));
        }

        // device confirms window 0 without packet 5 (capacity 1024)
        sender.handleCommand(new byte[]{4, 0, 4, 0, (byte) 0xFB, (byte) 0xFF, (byte) 0xE0});
        assertEquals(1, resent.size());
        assertArrayEquals(expected.get(5), resent.get(0));
        assertFalse(sender.hasSpace());

        sender.handleCommand(new byte[]{4, 0, 4, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xE0});
        assertTrue(sender.hasSpace());
        List<byte[]> rest = sender.buildPackets();
        assertEquals(expected.subList(38, expected.size()).size(), rest.size());
        // The freed slot takes the last window, starting at packet 38.
        assertArrayEquals(expected.get(38), rest.get(0));

        // Head 19 confirms the second window, but the one from 38 is still open; 0xF8 then marks
        // its five packets, and the transfer finishes.
        sender.handleCommand(new byte[]{4, 0, 4, 19, (byte) 0xFF, (byte) 0xFF, (byte) 0xE0});
        assertFalse(sender.isFinished());
        sender.handleCommand(new byte[]{4, 0, 4, 38, (byte) 0xF8, 0, 0});
        assertTrue(sender.isFinished());
        sender.stop();
    }
}
