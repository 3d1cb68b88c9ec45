/*
 * Sends a byte stream to a device as numbered packets and keeps them until the device confirms
 * them. write appends data to a growing buffer, and buildPackets cuts buffered bytes into packets,
 * registers each as unacknowledged in a DataAssembler and returns them for sending. handleCommand
 * reads device commands, tracks the reported capacity and passes confirms to the assembler, which
 * may ask for resends through the callback. A 500 ms timer restarts on every command and ends the
 * transfer after five silent periods; it only runs between start and stop.
 */
package com.mivolor.etoolc.ble.transfer;

import android.util.Log;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.starot.lib_ble.baseble.utils.HexUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSender {
    private static final Logger LOGGER = Logger.getLogger( DataSender.class.getName());

    private final Object lock = new Object[0];
    /**
     * Kept in write mode: position is the count of buffered bytes not yet cut into packets.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(60*4096);

    private boolean endOfData ;

    private Timer timer;
    private DataAssembler window = new DataAssembler();

    /**
     * Remaining timer expiries before giving up; start and every command set it back to 5.
     */
    private int timeoutCount = 5 ;

    /**
     * Grows without bound, but only its low byte goes into a packet, so sequence numbers wrap
     * after 255 to match the window's 256 slots.
     */
    private int serialNumber ;
    private boolean running ;
    private boolean smallCapacity;


    /**
     * Counting down from 5, the first four expiries schedule another 500 ms wait and the fifth
     * stops the sender and reports onTimeout, about 2.5 s after the last command.
     */
    class TimeoutTask extends TimerTask{
        @Override
        public void run() {
            LOGGER.log(Level.WARNING,"onFinish data Timer up!");
            timeoutCount -- ;
            if(timeoutCount <= 0){
                stop();
                callback.onTimeout();
            }else{
                rescheduleTimer();
            }
        }
    };



    public interface DataSenderCallback{
        void onPacket(byte[] data);
        void onTimeout();
        void onWindowFree();
    }

    private DataSenderCallback callback;

    public DataSender(DataSenderCallback cb){
        callback = cb ;
    }

    public void write(byte[] data, boolean isEnd){
        synchronized (lock){

                Logger2.logError("[ble data]【设备数据】 to dev---------> write data end is : "+isEnd+",length is : "+data.length);
                // Grows when the new data would fill or overflow the buffer: with the initial
                // 245760-byte buffer nearly full, 1000 new bytes give (245760 + 1000) * 2 = 493520
                // bytes.
                if (buffer.remaining() <= data.length) {
                    ByteBuffer newBuffer = ByteBuffer.allocate((buffer.limit() + data.length) * 2);
                    // copy only the bytes written so far
                    buffer.flip();
                    newBuffer.put(buffer);
                    buffer = newBuffer;
                }
                buffer.put(data);
                // The last call decides; an end mark lets buildPackets flush a tail shorter than
                // flushThreshold.
                endOfData = isEnd;

        }
    }

    public void handleCommand(byte[] data) throws Exception {
        synchronized ( lock ) {
            if(data == null)return ;

            // Any command, even a malformed one, counts as a sign of life and restarts the
            // countdown.
            timeoutCount = 5 ;
            rescheduleTimer();
            int length = data.length ;
            if (length < 3) {
                Logger2.logError("[ble data]【设备数据】error command");
                return ;
            }
            byte type = data[0] ;

            // Type 0x04 needs 7 bytes because the confirm reads bytes 3 to 6; the 0x0A check is
            // already covered by the general length check.
            if(   ((0x0A == type)&&(length < 3))
                    ||
                  ((0x04 == type)&&(length < 7))
                ){
                Logger2.logError("[ble data]【设备数据】error command");
                return ;
            }
            // Capacity is little-endian in bytes 1 and 2, so bytes 0x2C 0x01 give 300.
            int machineCapacity = ( data[1]&0xFF | (data[2]&0xFF)<<8 );
            Logger2.logError("[ble data]【设备数据】机器容量: "+machineCapacity);

            // A capacity of 40 or less makes hasSpace report false until a later command reports
            // more.
            if(machineCapacity <= 40){
                Logger2.logError("[ble data]【设备数据】机器容量低于40,应该 等待下次机器发送容量。");
                smallCapacity = true ;
            }else{
                smallCapacity = false ;
            }

            // Only confirms touch the window; other types update just the capacity flag and the
            // timer.
            if(0x04 == type){
                window.handleConfirm(callback, data, false);
            }

        }
    }

    /**
     * False while capacity is small or while twice windowSize packets await confirmation.
     */
    public boolean hasSpace() {
        synchronized (lock) {
            if(smallCapacity)
                return false ;

            return this.window.getValidCount() < (BleConfig.windowSize*2);
        }
    }

    public boolean isFinished() {
        synchronized (lock) {
            // flip followed by compact leaves the content and write position as they were; the
            // pair only answers whether unsent bytes remain.
            buffer.flip();
            boolean hasRemain = buffer.hasRemaining();
            buffer.compact();


            LOGGER.log(Level.INFO, "is End is : " + endOfData + ", valid data is : " + window.getValidCount() + ", send buffer pos is : " + buffer.position()+", hasReamining is : "+hasRemain);
            // True only when the end was written, no packet awaits confirmation and nothing is
            // left to cut into packets.
            return this.endOfData == true
                    && window.getValidCount() == 0
                    &&!hasRemain;


        }
    }

    public ArrayList<byte[]> buildPackets() {
        synchronized (lock) {
            byte[] data = null;

            ArrayList<byte[]> arrayList = new ArrayList<>();
            // Same limit as hasSpace, without the capacity check; an empty list means nothing to
            // send now.
            if (window.getValidCount() >= (BleConfig.windowSize*2))
                return arrayList;

            int bufferSize = buffer.position();
            // Bytes are sent only once flushThreshold bytes are buffered or the end is marked, and
            // at most flushThreshold bytes at a time; the rest waits for a later call.
            if (bufferSize >= BleConfig.flushThreshold || endOfData == true) {
                if (bufferSize >= BleConfig.flushThreshold) {
                    bufferSize = BleConfig.flushThreshold;
                }
                if (bufferSize <= 0) return arrayList;
                data = new byte[bufferSize];

                // flip, get and compact take the first bufferSize bytes and move any remainder to
                // the buffer start.
                buffer.flip();
                buffer.get(data);
                buffer.compact();
                Log.i("tag","need onFinish data is : "+HexUtil.toHexString(data));


                int len = 0;
                // The first byte of each packet holds the sequence number; with packetSize 20, 50
                // bytes become payloads of 19, 19 and 12 bytes numbered n, n+1 and n+2.
                int payloadLength = BleConfig.packetSize - 1;
                while (len < data.length) {
                    int payloadLen = data.length - len;
                    if (payloadLen > payloadLength) {
                        payloadLen = payloadLength;
                    }

                    byte[] pktData = new byte[payloadLen + 1];
                    pktData[0] = (byte) (serialNumber & 0xFF);
                    Log.i("BleSendData","startSN is :"+serialNumber);


                    System.arraycopy(data, len, pktData, 1, payloadLen);
                    // Registered as not received, so the packet stays in the window, available for
                    // resending, until a confirm marks it.
                    window.receivePacket(pktData,false);
                    serialNumber++;
                    arrayList.add(pktData);

                    len += payloadLen;
                }


            }

            return arrayList;

        }
    }

    /**
     * Must come before any timer use, because rescheduleTimer creates no timer while not running.
     */
    public DataSender start() {
        running = true ;
        smallCapacity = false;
        endOfData = false ;
        timeoutCount = 5 ;
        rescheduleTimer();
        return this;
    }

    /**
     * Keeps buffered data and window contents; only reset clears them.
     */
    public void stop() {
        cancelTimer();
        running = false ;
        endOfData = true ;
        serialNumber = 0 ;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call replaces the timer with a fresh one that fires once after 500 ms; when not
     * running, the old timer is only cancelled.
     */
    private void rescheduleTimer() {
        if (null != timer) {
            try {
                timer.cancel();
                timer.purge();
                timer = null ;
            }catch (Exception e){
                Logger2.logError("[ble data]【定时器】判断为null 了 还出现null ");
                timer =null ;
            }
        }
        if(!running)return ;
        timer = new Timer();
        try{
            timer.schedule(new TimeoutTask(), 500);
        }catch(  IllegalStateException e) {
            Logger2.logError("[ble data]java.lang.IllegalStateException: Timer already cancelled.");
        }
    }


    /**
     * Returns everything but timeoutCount to its initial state and leaves the sender not running
     * until start.
     */
    public void reset() {
        cancelTimer();
        this.serialNumber = 0 ;
        this.endOfData = false ;
        this.window.reset();
        this.buffer.clear();
        this.smallCapacity = false ;
        running = false ;
    }

}
