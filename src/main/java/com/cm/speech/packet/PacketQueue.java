/*
 * A process-wide FIFO of packets shared between producer and consumer threads: add appends at the
 * tail, and take blocks until a packet is at the head.
 */
package com.cm.speech.packet;

import com.cm.speech.ashmem.log.CLog;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public final class PacketQueue {

    private final BlockingDeque<Packet> queue = new LinkedBlockingDeque<Packet>();

    /**
     * The holder class is loaded on the first getInstance call, giving lazy, thread-safe creation
     * of the single instance.
     */
    private static final class Holder {
        private static final PacketQueue INSTANCE = new PacketQueue();
    }

    private PacketQueue() {
    }

    public static PacketQueue getInstance() {
        return Holder.INSTANCE;
    }

    public final Packet take() {
        try {
            // Returns null if the waiting thread is interrupted, so consumers must check for null;
            // catching the exception leaves the interrupt status cleared.
            return queue.take();
        } catch (InterruptedException e) {
            CLog.u("exception", e.getMessage());
        }
        return null;
    }

    public final void add(Packet p) {
        try {
            // The deque is unbounded, so put does not wait for space.
            queue.put(p);
        } catch (InterruptedException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * Discards all queued packets, including any not yet taken.
     */
    public final void clear() {
        queue.clear();
    }

}
