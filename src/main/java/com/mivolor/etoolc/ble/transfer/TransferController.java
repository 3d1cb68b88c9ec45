/*
 * Receives numbered packets from a device and turns them into data blocks through one
 * DataAssembler, reporting acks and blocks to a TransferCallback. Each incoming packet is stored
 * as received and restarts a 500 ms retry timer. When the timer runs out, the current ack frame is
 * reported again, and after repeated silence receiving is stopped through BleReceiveManager. start
 * must be called before finish does anything, and finish then delivers the remaining contiguous
 * data once.
 */
package com.mivolor.etoolc.ble.transfer;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.TickTimer;

import java.util.logging.Logger;

public class TransferController {
    public interface TransferCallback {
        void onPacketReady(byte[] data, int num);

        void onRoundComplete(byte[] confirm, byte[] additionalData, boolean complete, int pktNum);
    }

    private static final Logger LOGGER = Logger.getLogger(TransferController.class.getName());
    private final Object lock = new Object[0];

    private boolean working;

    /**
     * Timeouts allowed since the last packet; restart and stop set it back to 5.
     */
    private int retryCount = 5;

    private TickTimer timer;

    private DataAssembler assembler = new DataAssembler();
    private TransferCallback callback ;

    public DataAssembler getAssembler() {
        return assembler;
    }

    public TransferController(TransferCallback callback){
        this.callback = callback ;
    }

    public void start() {
        this.working = true;
        assembler.reset();
    }


    /**
     * Called on every packet, so a steady stream never uses up the retries.
     */
    private void restart() {
        scheduleTimer();
        retryCount = 5 ;
    }

    /**
     * 判断中转部分是否已经收到了足够的数据.
     *
     * @param all 所有数据长度
     * @return 是否已经收到了足够的数据
     */
    public boolean hasEnoughData(int all) {
        int length = assembler.getPendingLength();
        // While short of all bytes, an ack of the current window is reported and the retry timer
        // keeps running; once enough has arrived the timer stops.
        if (length < all) {
            assembler.dispatch(callback, true, false);
        }
        Logger2.logError("[ble data]【数据长度】已收到的数据长度 "+length);
        if (length < all) {
            Logger2.logError("[ble data]【数据长度】length < all ");
            scheduleTimer();
            return false;
        }

        Logger2.logError("[ble data]【数据长度】length >= all ");
        cancelTimer();

        return true;

    }

    public int getReceivedLength() {
        return assembler.getPendingLength();
    }

    /**
     * Only the first call after start acts; it delivers the contiguous run through onPacketReady,
     * with no ack.
     */
    public synchronized boolean finish() {
        if (!working) { //语音已经完成
            Logger2.logError("[ble data]【结束当前传输】isWorking == false");
            return false;
        }
        this.working = false;
        /*语音接收结束*/
        Logger2.logError("[ble data]【结束当前传输】finish receive voice from machine");
        cancelTimer();
        /*告诉设备结束了*/
        assembler.dispatch(callback,false, true);
        return true;
    }

    /**
     * 收到数据时重置计时器并处理数据
     */
    public void onDataReceived(byte[] data) {
        if (null == data) {
            Logger2.logError("[ble data]data empty");
            return;
        }
        restart();
        // Marked received on arrival; dispatch without needReply reports only when the whole
        // window is in.
        assembler.receivePacket(data,true);
        boolean done = assembler.dispatch(callback,false, false);
        if (done) {
            Logger2.logError( "[ble data][parseCurrentData] resetTimer ");
        }
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Always replaces the running timer, so only the latest delay can fire.
     */
    private void scheduleTimer() {
        synchronized (lock) {
            cancelTimer();
            if (null == timer) {
                timer = new TickTimer();
            }
            timer.startDelayed(500L, this::onTimeout);
        }
    }

    private void onTimeout(long ms) {
        retryCount --;
        // Starting from 5, the first five timeouts report the ack again, and the sixth, about 3 s
        // after the last packet, stops receiving.
        if(retryCount < 0){
            Logger2.logError("[ble data]time out is 0, call finish");
            BleReceiveManager.getInstance().getReceiving().set(false);
            BleReceiveManager.getInstance().stopReceive();
            return ;
        }

        Logger2.logError("[ble data]【定时器】parseCurrentData timerOut = "+retryCount);


        assembler.dispatch(callback,true, false);
        scheduleTimer();
    }

    /**
     * Discards assembled and pending data; unlike finish, nothing is delivered.
     */
    public void stop() {
        cancelTimer();
        this.working = false;
        assembler.reset();
        retryCount = 5 ;
    }
}
