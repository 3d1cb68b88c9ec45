/*
 * Tracks packets by 8-bit sequence number in a ring of 256 slots, with head as the oldest
 * unconsumed number. addPacket fills slots within reach of head, and markSlot changes their
 * received flags. isComplete, buildAckFrame, countContiguous, contiguousDataLength and collectData
 * all look at the windowSize slots starting at head. consume then clears the received run at head
 * and advances head, so collectData must be called before consume to get that run's bytes.
 * validCount counts filled slots and bounds getMissingPackets.
 */
package com.mivolor.etoolc.ble.transfer;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.ble.config.BleConfig;

import java.util.LinkedList;
import java.util.List;

class PacketWindow {


    /**
     * One ring position; payload keeps the whole packet, including its leading sequence byte.
     */
    private class PacketSlot{
       int sequence =0;
       byte[] payload= null;
       boolean received = false;

        void clear(){
            this.sequence =0;
            this.payload = null;
            this.received = false;
        }
    }

    private final Object slotLock = new Object[0];

    private List<PacketSlot> slots = new LinkedList<>();

    /**
     * Sequence number of the first unconsumed packet, kept in 0..255.
     */
    private int head = 0 ;

    /**
     * Filled slots; grows only when a packet lands in an empty slot and shrinks by the run consume
     * removes.
     */
    private int validCount = 0 ;



    public int getValidCount(){
        return validCount ;
    }


    public PacketWindow(){
        initSlots();
    }

    private void initSlots(){
        for(int i=0;i<256;i++)
            slots.add(new PacketSlot());

        head = 0 ;
    }

    public void reset(){
        for(PacketSlot s : slots){
            s.clear();
        }
        head = 0 ;
        validCount = 0 ;
    }

    /**
     * Removes only the received run starting at head, up to windowSize slots; for example, head
     * 254 with three received slots moves head to 1 and clears slots 254, 255 and 0.
     */
    public void consume(){

        synchronized (slotLock){

            int oldHead = head ;
            int num = countContiguous();
            Logger2.logError("[ble data] curr valied data is "+validCount+",num is "+num);
            head += num ;
            head = (head % 256) ;

            for(int i=0;i<num;i++){
                slots.get((oldHead+i) % 256).sequence = 0 ;
                slots.get((oldHead+i) % 256).payload = null ;
                slots.get((oldHead+i) % 256).received = false ;
            }

            validCount -= num ;
            // Clamped so the count never goes negative.
            validCount = (validCount >= 0)?validCount : 0 ;
        }

    }

    /**
     * Accepts sequence numbers from head up to three windowSize ahead, wrapping past 255; with
     * head 250 and windowSize 4, numbers 250..255 and 0..5 pass.
     */
    public  static  boolean isSlotInWindow(int head, int seq) {
        int add = head + (BleConfig.windowSize*3);
        if(add > 255){
            int d = add % 256;
            if((head <= seq && seq <= 255) ||
                    ((seq >= 0) && (seq < d))){
                System.out.println("can do");
                return true;
            }
        }else{
            if(head <= seq && seq < add){
                System.out.println("can do");
                return true;
            }
        }
        return false;
    }

    public void addPacket(byte[] pkt,boolean sign){
        int sn = 0 ;
        sn = pkt[0] & 0xFF ;

        // Packets outside that range are dropped silently.
        if(true == isSlotInWindow(head,sn)){
            // Only a previously empty slot raises validCount, so a repeated packet overwrites its
            // slot without being counted twice.
            if(slots.get(sn).payload == null){
                validCount += 1 ;
            }
            slots.get(sn).sequence = pkt[0];
            slots.get(sn).payload = pkt;
            slots.get(sn).received = sign;
        }
    }

    public boolean isComplete(){
        int num = BleConfig.windowSize ;
        // Quick exit: with fewer filled slots than windowSize, the per-slot loop is skipped.
        if(validCount < num)return false ;

        for(int i=0;i<num;i++){
            if(true != slots.get((head+i)%256).received){
                return false;
            }
        }

        return true ;
    }

    /**
     * Frame layout: byte 0 is 8, byte 1 is head, and bytes 2 to 4 carry one bit per window slot,
     * most significant bit first. With windowSize 10 and all ten slots received, bytes 2 to 4 are
     * 0xFF, 0xC0 and 0x00.
     */
    public byte[] buildAckFrame(){

        byte[] data = new byte[5] ;
        data[0] = 8 ;
        data[1] = (byte)(head & 0xFF) ;
        data[2] = (byte)(0) ;
        data[3] = (byte)(0) ;
        data[4] = (byte)(0) ;

        int num = BleConfig.windowSize ;
        /*验证前8个包*/

        if(num >8)num = 8 ;
        else
            num = BleConfig.windowSize ;

        for(int i=0;i<num;i++){
            if(true == slots.get((head+i)%256).received){
                data[2] |= (1<<(7-i)) ;
            }
        }

        /*验证8 到 15 各包*/
        if(BleConfig.windowSize > 16)num = 8 ;
        else
            num = BleConfig.windowSize -8;

        // The windowSize guard stops this loop for windows of 8 or fewer slots.
        for(int i=0;(i<num)&&(BleConfig.windowSize > 8);i++){
            if(true == slots.get((head+i+8)%256).received){
                data[3] |= (1<<(7-i)) ;
            }
        }

        /*验证16 到 23 各包*/
        if(BleConfig.windowSize > 24)num = 8 ;
        else
            num =BleConfig.windowSize -16;

        for(int i=0;(i<num)&&(BleConfig.windowSize > 16);i++){
            if(true == slots.get((head+i+16)%256).received){
                data[4] |= (1<<(7-i)) ;
            }
        }

        return data ;
    }



    /**
     * Stops at the first slot not received, so a gap hides any received packets after it.
     */
    public int countContiguous(){
        int num = 0 ;
        final int windowSize = BleConfig.windowSize ;

        for(int i=0;i<windowSize;i++){
            if(true == slots.get((head+i)%256).received){
                num++;
            }else{
                break;
            }
        }

        return num ;
    }

    /**
     * Sums payloads minus their sequence byte along the received run, but the last slot of a full
     * window contributes whatever is left of 360 bytes. With windowSize 4 and earlier payloads of
     * 100 bytes each, the fourth slot counts as 60 and a full window totals 360.
     */
    public int contiguousDataLength(){
        int length = 0 ;
        final int windowSize = BleConfig.windowSize ;
        final int packetSize = BleConfig.packetSize ;

        /*360为数据区长度*/
        int lastDataLen = 360 ;

        for(int i=0;i<windowSize;i++){
            if(true == slots.get((head+i)%256).received){
                if(i == (windowSize-1)){
                    length += lastDataLen ;
                }else{
                    length +=(slots.get((head+i)%256).payload.length-1);
                    lastDataLen -=(slots.get((head+i)%256).payload.length-1);
                }

            }else{
                break;
            }
        }

        return length ;
    }

    /**
     * Copies the same run that contiguousDataLength measures, skipping each sequence byte, so the
     * array is filled exactly; for the last slot of a full window only the leftover of 360 bytes
     * is copied, and the loop ends there.
     */
    public byte[] collectData(){
        int totalLen = contiguousDataLength() ;
        byte[] data = new byte[totalLen];

        int ln = 0 ;
        final int windowSize = BleConfig.windowSize ;
        final int payloadLenMax = BleConfig.packetSize ;
        /*360为数据区长度*/
        int lastDataLen = 360 ;

        for(int i=0;(i<windowSize)&&(ln<totalLen);i++){
            if(true == slots.get((head+i)%256).received){

                byte[] cur = slots.get((head+i)%256).payload;
                if(i == (windowSize-1)){
                    System.arraycopy(cur,1, data,ln, lastDataLen);
                    ln += (payloadLenMax-1);
                }else{
                    System.arraycopy(cur,1, data,ln, cur.length-1);
                    ln +=(cur.length-1);
                    lastDataLen -=(cur.length-1);
                }

            }else{
                break;
            }
        }

        return data ;
    }

    /**
     * With expected true it scans validCount slots from head; with false it scans windowSize slots
     * from sn, capped at validCount. It returns the payloads of slots not marked received, in ring
     * order.
     */
    public List<byte[]> getMissingPackets(boolean expected,int sn){
        int num = 0 ;
        int startIdx = 0 ;
        num = validCount ;
        startIdx = head ;

        LinkedList<byte[]> list = new LinkedList<>();

        if(expected == false){
            num = BleConfig.windowSize ;
            startIdx = sn ;
        }

        for(int i=0;(i<num)&&(i<validCount);i++){
            int idx = (startIdx+i) % 256 ;
            PacketSlot packetSlot = slots.get(idx);

            if(false == packetSlot.received){
                list.add(packetSlot.payload);
            }
        }

        return list ;
    }

    /**
     * sn is wrapped modulo 256, so confirm offsets past 255 land at the start of the ring.
     */
    public void markSlot(int sn,boolean bHasReceived){
        if(slots.get(sn % 256) != null){
            slots.get(sn % 256).received = bHasReceived;
        }
    }
}
