/*
 * Runs the phone side of a device-to-phone data transfer and links the phone-to-device send side
 * to BleAudioSender. A start command opens a session by setting sessionId to the current time and
 * starting the TransferController, and receiveData then feeds raw bytes to it. Its callback
 * buffers sequences 0 and 1, announces the session at sequence 2 while replaying the buffer,
 * forwards later packets and closes on onPacketReady. Each packet goes to the record listener in
 * TTS work mode 1 and to the status listener otherwise. Length commands finish or abort a round;
 * reset and stopReceive end the session by clearing sessionId.
 */
package com.mivolor.etoolc.ble.transfer;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.network.NetworkUtils;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.bean.RecordTime;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.starot.lib_ble.baseble.utils.BleUtils;
import com.starot.spark.SparkManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleReceiveManager {

    private SparkManager sparkManager = new SparkManager();
    /**
     * Replaced with a new model when sequence 2 arrives; callers can also swap it through
     * setReceiveRecord.
     */
    private TranslateResultModel receiveRecord;
    /**
     * Set by a valid start command and cleared when a length command ends the round. While it is
     * false, onPacketLength discards length frames and drops the session.
     */
    private AtomicBoolean receiving = new AtomicBoolean(false);
    /**
     * receiveData drops incoming bytes while this is null. Its value, the time given to
     * startReceive or whatever setSessionId stored, is passed to writeTimedPacket.
     */
    private Long sessionId; // 当前数据交互对话的id，只要是获取到了这个id，那料定是在数据交互中
    private OnBleDataStatusListener statusListener;
    private OnRecordListener recordListener;

    public DataSender getDataSession() {
        return dataSession;
    }

    public TransferController getPacketTransmitter() {
        return packetTransmitter;
    }

    private BleReceiveManager() {}

    public SparkManager getSparkManager() {
        return sparkManager;
    }

    public void setSessionId(Long id) {
        sessionId = id;
    }

    /**
     * Receives per-round results from the TransferController. Sequences 0 and 1 are only buffered,
     * because listeners are first told at sequence 2. At that point the buffered packets are
     * replayed with their list index as the sequence, followed by packet 2 itself, so a listener
     * sees 0, 1, 2 in order.
     */
    private TransferController.TransferCallback receiveCallback = new TransferController.TransferCallback() {
        private void handleNewRecord(byte[] data, int sequence) {
            receiveRecord = new TranslateResultModel();
            // Work mode 1 routes to the record listener; every other mode, not only 0, routes to
            // the status listener.
            if (TtsComponent.getInstance().getTtsConfig().getWorkMode() == 1) {
                if (recordListener != null) {
                    recordListener.onRecordBegin();
                    for (int i = 0; i < packetBuffer.getPackets().size(); i++) {
                        recordListener.onRecordPacket(i, packetBuffer.getPackets().get(i), false);
                    }
                    recordListener.onRecordPacket(sequence, data, false);
                }
            } else {
                if (statusListener != null) {
                    statusListener.onSessionStart();
                    for (int i = 0; i < packetBuffer.getPackets().size(); i++) {
                        statusListener.writePacket(i, packetBuffer.getPackets().get(i), false);
                        statusListener.writeTimedPacket(i, packetBuffer.getPackets().get(i), sessionId);
                    }

                    // 写入当前接收到的包
                    statusListener.writePacket(sequence, data, false);
                    statusListener.writeTimedPacket(sequence, data, sessionId);

                }
            }
        }

        // Stamps the first-packet time but reports it at once only in mode 0. In modes other than
        // 0 and 1, the status listener first sees the time with the last packet.
        private void handleFirstPacket(byte[] data) {
            Logger2.logError("[ble data] timeBean %s,listener %s", recordTime, statusListener);
            recordTime.setFirst_package(System.currentTimeMillis());
            if (TtsComponent.getInstance().getTtsConfig().getWorkMode() == 0 && statusListener != null) {
                statusListener.onTimeRecorded(recordTime);
            }
            packetBuffer.addPacket(data);
        }

        // Mode 1 stamps no last-package time. On the status path the time is set and reported
        // before the final writes, and onSessionDataEnd comes last, after every packet has been
        // written.
        private void handleLastPacket(byte[] data, int sequence) {
            if (TtsComponent.getInstance().getTtsConfig().getWorkMode() == 1) {
                if (recordListener != null) {
                    recordListener.onRecordPacket(sequence, data, true);
                    recordListener.onRecordEnd();
                }
            } else {
                if (statusListener != null) {
                    recordTime.setLast_package(System.currentTimeMillis());
                    statusListener.onTimeRecorded(recordTime);
                    statusListener.writePacket(sequence, data, true);
                    statusListener.writeTimedPacket(sequence, data, sessionId);
                    statusListener.onSessionDataEnd();
                }
            }
        }

        private void handleMiddlePacket(byte[] data, int sequence) {
            if (TtsComponent.getInstance().getTtsConfig().getWorkMode() == 1) {
                if (recordListener != null) {
                    recordListener.onRecordPacket(sequence, data, false);
                }
            } else {
                if (statusListener != null) {
                    statusListener.writePacket(sequence, data, false);
                    statusListener.writeTimedPacket(sequence, data, sessionId);
                }
            }
        }

        // The ack is sent back for every round, finished or not; the payload is dispatched by
        // sequence only once isFinished is true.
        @Override
        public void onRoundComplete(byte[] ack, byte[] data, boolean isFinished, int sequence) {
            Logger2.logError("[ble data]【确认包】onConfirm: " + BleUtils.toHexString(ack));
            BleAudioSender.getInstance().sendCommand(ack);
            if (isFinished) {
                Logger2.logError("[ble data]【第" + sequence + "个完成的包】");
                switch (sequence) {
                    case 0:
                        handleFirstPacket(data);
                        break;
                    case 1:
                        // The second packet is buffered with no timing stamp and no listener call.
                        packetBuffer.addPacket(data);
                        break;
                    case 2:
                        handleNewRecord(data, sequence);
                        break;
                    default:
                        handleMiddlePacket(data, sequence);
                        break;
                }
            }
        }

        // Treated as the final packet whatever its sequence number.
        @Override
        public void onPacketReady(byte[] data, int sequence) {
            Logger2.logError("[ble data]【数据传输】call onFinish index is %s data.length is %s", sequence, data.length);
            handleLastPacket(data, sequence);
        }
    };

    public AtomicBoolean getReceiving() {
        return receiving;
    }

    public RecordTime getRecordTime() {
        return recordTime;
    }

    public void setReceiveRecord(TranslateResultModel translateResultModel) {
        receiveRecord = translateResultModel;
    }
    public TranslateResultModel getReceiveRecord() {
        return receiveRecord;
    }

    /**
     * Reacts to DataSender progress. In mode 1 a freed window matters only once sending is
     * finished, when playback stops. In other modes every freed window reports onSendStart, and
     * the finished case also stops playback and reports onSendDone.
     */
    private DataSender.DataSenderCallback sendCallback = new DataSender.DataSenderCallback() {
        @Override
        public void onWindowFree() {
            Logger2.logError("[ble data]【设备数据】是否发送完成了 isSendOver： " + dataSession.isFinished());
            if (TtsComponent.getInstance().getTtsConfig().getWorkMode() == 1) {
                if (dataSession.isFinished()) {
                    BleAudioSender.getInstance().stopPlayback();
                }
            } else {
                if (statusListener != null) {
                    statusListener.onSendStart();
                }
                if (dataSession.isFinished()) {
                    BleAudioSender.getInstance().stopPlayback();
                    if (statusListener != null) {
                        statusListener.onSendDone();
                    }
                }
            }
        }

        // A send timeout stops playback and does not reset the DataSender.
        @Override
        public void onTimeout() {
            BleAudioSender.getInstance().stopPlayback();
        }

        @Override
        public void onPacket(byte[] data) {
            BleAudioSender.getInstance().sendData(data);
        }
    };

    /**
     * Declared after the callback fields: Java runs field initializers top to bottom, so the
     * callbacks passed in here are already non-null.
     */
    private TransferController packetTransmitter = new TransferController(receiveCallback);
    private DataSender dataSession = new DataSender(sendCallback);

    /**
     * Holds sequences 0 and 1 until sequence 2 arrives; only startReceive clears it.
     */
    private final PacketBuffer packetBuffer = new PacketBuffer();

    /**
     * One timing object reused across sessions and cleared in startReceive; listeners receive this
     * same instance each time.
     */
    private final RecordTime recordTime = new RecordTime();
    private static BleReceiveManager instance;

    public static BleReceiveManager getInstance() {
        if (instance == null) {
            synchronized (BleReceiveManager.class) {
                if (instance == null) {
                    instance = new BleReceiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Abandons the current transfer: the send side is reset, the receiver stopped and the session
     * dropped, so receiveData ignores further bytes. The receiving flag, packet buffer and timing
     * are left as they are.
     */
    public void reset() {
        dataSession.reset();
        packetTransmitter.stop();
        sessionId = null;

    }
    /**
     * APP 接收BLE 第一次接收数据，组包
     */
    public void startReceive(long time) {
        // Clears the audio queue, timing, buffer and send state before storing the session id and
        // starting the transmitter. Nothing from an earlier session is then replayed at sequence
        // 2.
        Logger2.logError("[ble data] call appStartReceiveData");
        BleAudioSender.getInstance().clearQueue();
        recordTime.clear();
        packetBuffer.clear();
        dataSession.reset();
        sessionId = time; // 此处仅仅初始化数据，不在此处进行拼接
        packetTransmitter.start();
    }

    public void receiveData(byte[] data) {
        // Bytes that arrive before a start command has set sessionId are logged and dropped.
        if (sessionId == null) {
            Logger2.logError("[ble data] 未收到0901开始命令，就来了数据");
            return;
        }
        packetTransmitter.onDataReceived(data);
    }

    /**
     * 从第1到第4个字节解析小端序的数据长度
     */
    public int parseLength(byte[] body) {
        // Bytes 1 to 4 are read little-endian: 0xD0 0x02 0x00 0x00 gives 0x02D0 = 720. A byte 4 of
        // 0x80 or more sets the sign bit and yields a negative length. The body needs at least
        // five bytes.
        int length = 0;
        length |= (body[0x01] & 0xFF);
        length |= (body[2] & 0xFF) << 8;
        length |= (body[3] & 0xFF) << 16;
        length |= (body[4] & 0xFF) << 24;
        return length;
    }


    /**
     * If the announced length exceeds 720, or 720 or more bytes have been received, the
     * transmitter is asked whether it holds enough data. If it does, reception ends through
     * stopReceive; if not, nothing changes. Otherwise the round is aborted: the session is
     * dropped, the transmitter stopped and, in mode 0, the status listener told of an error. For
     * example, length 500 with nothing received aborts, while 1000 is checked with
     * hasEnoughData(1000).
     */
    public void onPacketLength(byte[] body) {
        if (!receiving.get()) {
            Logger2.logError("[ble cmd] 数据交互】现在过来的数据 不管用了");
            sessionId = null;
            return;
        }
        int length = parseLength(body);
        Logger2.logError("[ble cmd] 【数据长度】  " + length);

        if (length > 720 || packetTransmitter.getReceivedLength() >= 720) {
            boolean isFull = packetTransmitter.hasEnoughData(length);
            Logger2.logError("[ble cmd]【数据长度】  isFull " + isFull);
            if (isFull) {
                getInstance().getReceiving().set(false);
                stopReceive();
            }
        } else { // 长度不超过720的短包，结束本次接收
            sessionId = null;
            receiving.set(false);
            packetTransmitter.stop();
            if (statusListener != null && TtsComponent.getInstance().getTtsConfig().getWorkMode() == 0) {
                statusListener.onSessionError();
            }
        }
    }

    /**
     * Takes a snapshot of sessionId, locks on that Long and rechecks the field, so two calls made
     * together on one session run finish once. The finally block clears the session even when
     * finish throws. A call with no session only logs.
     */
    public void stopReceive() {
        Logger2.logError("[ble cmd]结束当前传输】call app stop receive data   ");
        Long currentSession = sessionId;
        if (currentSession != null) {
            synchronized (currentSession) {
                if (sessionId != null) {
                    Logger2.logError("[ble cmd]【结束当前传输】call appStopReceiveData");
                    try {
                        packetTransmitter.finish();
                    } finally {
                        sessionId = null;
                    }
                }
            }

        } else {
            Logger2.logError("[ble cmd]null == mBleReceiveSession");
        }
    }

    /**
     * Acts only on argument 0x01 and only when the current page is not -1. A first start opens a
     * session stamped with the current time. When offline, it then cancels the transmitter timer
     * and sends an ack at once, leaving the session open. A start that arrives while a session is
     * open keeps that session and resets the assembler window, so the data that follows joins it.
     */
    public void onStartCommand(byte[] body) {
        if (body[1] == 0x01) { // 开始命令
            if (TtsComponent.getInstance().getTtsConfig().getCurrentPage() == -1) {
                Logger2.logError("[ble cmd] 0901 还没进入到主界面");
                return;
            }
            // Set before the session check, so a later length frame is accepted in either branch.
            receiving.set(true);
            BleConnectManager.getInstance().getSession().getHandler().reset();
            // 此处有个判断，就是有时候可能出现 两个0901 接踵而来
            if (sessionId == null) { // 刚开始的接收
                startReceive(System.currentTimeMillis());
                if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
                    packetTransmitter.cancelTimer();
                    BleCommands.getInstance().sendAckCommand();
                    return;
                }
            } else {
                Logger2.logError("[ble cmd] 0901 连续收到0901，认为可以将多个数据拼接");
                getInstance().getPacketTransmitter().getAssembler().resetWindow();
            }
        }
    }

    /**
     * The status path makes its calls in this order: onTimeRecorded at the first packet in mode 0,
     * then onSessionStart at sequence 2. Next come writePacket and writeTimedPacket for each
     * packet, then onTimeRecorded again with the final packet, just before onSessionDataEnd.
     * onSessionError comes from a short length frame; onSendStart and onSendDone come from the
     * send side.
     */
    public interface OnBleDataStatusListener {
        void onTimeRecorded(RecordTime recordTime);

        void writePacket(int sequence, byte[] data, boolean finish);

        void writeTimedPacket(int sequence, byte[] data, long time);

        void onSessionError();

        void onSessionStart();

        void onSessionDataEnd();

        void onSendStart();

        void onSendDone();
    }

    public void setOnBleDataStatusListener(OnBleDataStatusListener listener) {
        statusListener = listener;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    /**
     * Mode 1 counterpart: onRecordBegin at sequence 2 with the buffered packets replayed, then
     * onRecordPacket per packet with finish true only for the last, then onRecordEnd.
     */
    public interface OnRecordListener {
        void onRecordBegin();
        void onRecordPacket(int sequence, byte[] data, boolean finish);
        void onRecordEnd();
    }
}
