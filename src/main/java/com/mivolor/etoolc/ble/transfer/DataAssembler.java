/*
 * Reassembles a stream of sequence-numbered packets into data blocks and drives acknowledgement in
 * both directions of a transfer. Packets go into a PacketWindow, and dispatch and handleConfirm
 * take the contiguous run of received packets at the window head out as one block. They then
 * advance the window and append the block to chunks, which assemble later concatenates. On the
 * receiving side, dispatch decides whether the callback gets an ack frame, a data block or both.
 * On the sending side, handleConfirm applies the peer's received bitmap and asks for resends, and
 * both hold the same lock.
 */
package com.mivolor.etoolc.ble.transfer;

import android.util.Pair;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.starot.lib_ble.baseble.utils.HexUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataAssembler {
    private static final Logger LOGGER = Logger.getLogger( DataAssembler.class.getName() );
    private final Object lock = new Object[0];

    /**
     * Blocks already taken out of the window, in arrival order; only reset clears them.
     */
    private List<byte[]> chunks = new LinkedList<>();
    private PacketWindow window = new PacketWindow();

    /**
     * Null or empty packets are dropped before the window reads their first byte as the sequence
     * number; sign becomes the slot's received flag.
     */
    public void receivePacket(byte[] pkt,boolean sign){
        if(pkt == null || pkt.length == 0){
            return ;
        }

        window.addPacket(pkt,sign);
    }

    /**
     * Sums the chunk lengths first so the result is sized exactly, then copies each chunk in
     * order; with no chunks it returns an empty array.
     */
    public byte[] assemble(){
        int totalLen = 0 ;
        for(byte[] d : chunks){

            LOGGER.log(Level.INFO,"d's len is "+d.length);
            totalLen += d.length ;
        }

        byte[] buffer = new byte[totalLen];
        int startPos = 0 ;
        for(byte[] d : chunks){
            if(0 == d.length)continue;
            System.arraycopy(d, 0, buffer, startPos, d.length);
            startPos += d.length ;
        }


        return buffer ;
    }

    /**
     * Counts bytes already moved into chunks plus the bytes of the received run at the window
     * head, without consuming anything; both parts are rebuilt as fresh arrays on every call.
     */
    public int getPendingLength(){
        int currDataLen = 0 ;
        byte[] data = assemble();
        byte[] currentMsgData = window.collectData();
        currDataLen = currentMsgData.length ;


        Logger2.logError("[ble data]【数据长度】data " +data.length);
        Logger2.logError("[ble data]【数据长度】currentMsgData " +currDataLen);
        return (data.length + currDataLen);
    }

    /**
     * Returns whether the whole window is received, plus the ack frame only when asked for or when
     * complete; otherwise the second element is null.
     */
    private Pair<Boolean, byte[]> prepareAck(boolean flag){
        byte[] ackArray = null ;

        boolean complete = window.isComplete();
        if(flag || complete){
            ackArray = window.buildAckFrame();
        }
        return new Pair(complete,ackArray);
    }

    /**
     * With needReply and an incomplete window, only the ack frame is reported. A complete window,
     * or isFinish, collects and consumes the contiguous data: on finish it goes to onPacketReady,
     * otherwise to onRoundComplete together with the ack. The count passed is chunks.size() before
     * the block is appended, so the first block reports 0. With neither flag and an incomplete
     * window nothing happens.
     */
    public boolean dispatch(TransferController.TransferCallback callback, boolean needReply, boolean isFinish){
        synchronized (lock){
            Pair<Boolean, byte[]> booleanPair = prepareAck(needReply);
            if (needReply && (!booleanPair.first)) {
                callback.onRoundComplete(booleanPair.second, null,false , chunks.size());
            } else if (isFinish || (booleanPair.first)) {
                byte[] dataArray = window.collectData();
                window.consume();

                if (isFinish) {
                    callback.onPacketReady(dataArray,chunks.size());
                } else  {
                    callback.onRoundComplete(booleanPair.second, dataArray,true, chunks.size());
                }
                chunks.add(dataArray);
            }

            return booleanPair.first ;
        }
    }

    /**
     * Applies one peer confirm, or one timeout, to the window of packets already sent; a timeout
     * must come with a null confirm or an exception is thrown.
     */
    public boolean handleConfirm(DataSender.DataSenderCallback dataSenderCallback, byte[] confirm, boolean isTimeout)throws Exception{

        synchronized (lock){
            DataAssembler queue = this;
            Logger2.logError("[ble data]【设备数据】parse confirm info  = [%s]  isTimeout = [%s]", HexUtil.toHexString( confirm ), isTimeout);
            if (confirm != null && true == isTimeout ){
                throw new Exception( "参数非法" );
            }
            // Moves the acknowledged run at the head into chunks, which frees window slots for the
            // sender.
            Runnable collectCurrent =
                    () -> {
                        Logger2.logError("[ble data]【设备数据】run");
                        byte[] data = queue.window.collectData();
                        queue.window.consume();
                        Logger2.logError("[ble data]【设备数据】 data.length "+data.length);
                        queue.chunks.add(data);

                    };

            // On timeout with an incomplete window, every packet from the head not yet marked
            // received is handed back for resending.
            if(isTimeout){
                {
                    boolean result = false;
                    Pair<Boolean, byte[]> pair = prepareAck(result);
                    if (!pair.first)
                    {
                        List<byte[]> missingPacketList = window.getMissingPackets(isTimeout,0);


                        for (byte[] bytes : missingPacketList) {
                            dataSenderCallback.onPacket(bytes);
                        }
                    }
                }
            }

            if (confirm != null){


                int windowSize = BleConfig.windowSize;
                // Confirm layout read here: byte 3 is the first sequence number, and bytes 4 to 6
                // are received bitmaps, most significant bit first, one bit per packet.
                int startSn = confirm[3] & 0xFF ;

                int num = windowSize ;

                // At most 8 bits per byte: with windowSize 10 this loop covers startSn..startSn+7,
                // the next loop the two top bits of byte 5, and the third loop gets num -6 and
                // does not run.
                if(num > 8)num = 8 ;
                else
                    num = windowSize ;

                for(int i=0;i<num;i++){
                    int bHasReceived = ( (confirm[4] & 0xFF ) &  (1<<(7-i)) );
                    window.markSlot(startSn + i,(bHasReceived>0)?true:false);
                }

                if(windowSize > 16)num = 8 ;
                else
                    num = windowSize -8;

                for(int i=0;(i<num)&&(windowSize > 8);i++){
                    int bHasReceived = ((confirm[5] & 0xFF) & (1<<(7-i)));
                    window.markSlot(startSn + 8 + i,(bHasReceived>0)?true:false);
                }

                if(windowSize > 24)num = 8 ;
                else
                    num = windowSize -16;

                for(int i=0;(i<num)&&(windowSize > 16);i++){
                    int bHasReceived = ((confirm[6] & 0xFF) & (1<<(7-i)));
                    window.markSlot(startSn + 16 + i,(bHasReceived>0)?true:false);
                }
                {
                    Pair<Boolean, byte[]> pair = prepareAck(false);

                    // While the window is still incomplete, unreceived packets from startSn are
                    // resent; only when none remain is the acknowledged run collected.
                    if(!pair.first){
                        List<byte[]> missingPacketList = window.getMissingPackets(false,startSn);
                        if(missingPacketList.size()>0){
                            for(int i=0;i<missingPacketList.size();i++){
                                dataSenderCallback.onPacket( missingPacketList.get(i));
                            }
                        }else{
                            collectCurrent.run();
                        }
                    }else{
                        collectCurrent.run();
                    }
                }

            }

            Logger2.logError("[ble data]【设备数据】每个confirm做一次结束检查 onMediaStart");
            // Called after every confirm or timeout, whether or not anything was resent.
            dataSenderCallback.onWindowFree();

            return true;
        }


    }

    public int getValidCount(){
        return window.getValidCount();
    }

    public  void reset(){
        chunks.clear();
        window.reset();
    }

    /**
     * Clears the window but keeps chunks.
     */
    public void resetWindow(){
        window.reset();
    }

}
