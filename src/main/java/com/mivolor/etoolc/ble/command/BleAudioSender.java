/*
 * Sends audio and control bytes to a connected BLE device over two GATT channels that setup must
 * build first: one with write response for commands and one without response for audio packets.
 * The play methods read PCM from an asset, a raw resource, a file or streamed segments. When the
 * configured quality is K08 they run the PCM through SparkCodec encode, decode and toPcm. They
 * then start playback with a command and hand the audio to the BleReceiveManager data session,
 * whose packets flushQueue drains onto the data channel. The play, append and flush methods each
 * hold one shared lock, and the calls nested inside them re-enter it.
 */
package com.mivolor.etoolc.ble.command;

import android.util.Log;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.ble.config.BleGattIds;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.dto.UserConfigInfo;
import com.mivolor.etoolc.enums.EAIError;
import com.starot.lib_ble.baseble.callback.IBleCallback;
import com.starot.lib_ble.baseble.common.PropertyType;
import com.starot.lib_ble.baseble.core.DeviceMirror;
import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.utils.ByteUtils;
import com.starot.spark.SparkCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于声音数据的分发
 */
public class BleAudioSender {

    /**
     * Write-without-response channel to the data service; it stays null until setup runs.
     */
    private GattChannel noResponseConfig;
    /**
     * Write-with-response channel to the command service, used by sendCommand.
     */
    private GattChannel writeConfig;
    private static BleAudioSender instance;
    /**
     * An empty array works here as a monitor object. Intrinsic locks are reentrant, so sendAudio
     * and flushQueue can lock it again while a play method already holds it.
     */
    private final Object lock = new Object[0];

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static BleAudioSender getInstance() {
        if (instance == null) {
            synchronized (BleAudioSender.class) {
                if (instance == null)
                    instance = new BleAudioSender();
            }
        }
        return instance;
    }

    /**
     * Both channels take their gatt from this mirror, so a new connection needs setup called again
     * before sending.
     */
    public void setup(DeviceMirror deviceMirror) {

        noResponseConfig = new GattChannel.Builder().setGatt(deviceMirror.getGatt())
                .setPropertyType(PropertyType.PROPERTY_WRITE_NO_RESPONSE)
                .setServiceUuid(BleGattIds.DATA_SERVICE_UUID)
                .setCharacteristicUuid(BleGattIds.DATA_CHARACTERISTIC_UUID).build();

        writeConfig = new GattChannel.Builder().setGatt(deviceMirror.getGatt())
                .setPropertyType(PropertyType.PROPERTY_WRITE)
                .setServiceUuid(BleGattIds.COMMAND_SERVICE_UUID)
                .setCharacteristicUuid(BleGattIds.COMMAND_CHARACTERISTIC_UUID).build();
    }

    /**
     * Shared by both channels: success prints the returned bytes to standard output, failure logs
     * the exception text and code, and neither retries.
     */
    private IBleCallback callback = new IBleCallback() {
        @Override
        public void onSuccess(byte[] bytes, GattChannel bleConfig, BluetoothLeDevice device) {
            System.out.println("" + ByteUtils.bytesToString(bytes));
        }

        @Override
        public void onFailure(BleException exception) {
            Logger2.logError("" + exception.toString() + ",code :" + exception.getCode());
        }
    };

    // 可靠的命令数据 发送者
    public void sendCommand(byte[] data) {
        // A null command is dropped with a log, but an empty array is still written; startPlayback
        // and stopPlayback send exactly that.
        if (data == null) {
            Log.i("BleToDeviceModel", "onFinish command null");
            return;
        }
        // The mirror is looked up on every call, so if no device is connected the write becomes a
        // logged no-op.
        DeviceMirror deviceMirror = BleConnectManager.getInstance().getDeviceMirror();
        if (deviceMirror != null) {
            deviceMirror.getWriter().write(writeConfig, callback, data);
        } else {
            Logger2.logError("[ble data] sendCommand : mDeviceMirror == null");
        }
    }

    // 不可靠 数据发送者
    public void sendData(byte[] data) {
        // Called once per packet by flushQueue; the payload goes to the writer as given.
        DeviceMirror deviceMirror = BleConnectManager.getInstance().getDeviceMirror();
        if (deviceMirror != null) {
            deviceMirror.getWriter().write(noResponseConfig, callback, data);
        } else {
            Logger2.logError("sendData : mDeviceMirror == null");
        }
    }

    // 用于声音分块传送
    public static class DataNode {

        /**
         * Pairs a segment number with its bytes; appendChunk records each incoming segment as one.
         */
        public int getIndex() {
            return index;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * equals asks the other object's canEqual, so a subclass overriding it can refuse equality
         * with a plain node, keeping equals symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof DataNode;
        }

        private int index = 0;
        private byte[] data = null;

        public DataNode(int index, byte[] data) {
            this.index = index;
            this.data = data;
        }

        @Override
        public String toString() {
            return "BleToDeviceModel.DataNode(index=" + this.getIndex() + ", data=" + Arrays.toString(this.getData()) + ")";
        }

        /**
         * Nodes are equal when indexes match and the arrays hold the same bytes in the same order,
         * even if they are different arrays.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof DataNode)) return false;
            DataNode other = (DataNode) o;
            if (!other.canEqual(this)) return false;
            if (this.getIndex() != other.getIndex()) return false;
            if (!Arrays.equals(this.getData(), other.getData())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Nodes that are equal also hash alike; for index 2 and a null array (hash 0) the
            // result is (1 * 59 + 2) * 59 = 3599.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getIndex();
            result = result * PRIME + Arrays.hashCode(this.getData());
            return result;
        }

    }

    List<DataNode> sendQueue = new LinkedList<>();
    List<DataNode> dataNodes = new LinkedList<>();

    /**
     * Also drops the bytes still in buffer, which number fewer than 40 after each appendChunk;
     * playSegment calls it after the last segment.
     */
    public void clearQueue() {
        sendQueue.clear();
        dataNodes.clear();
        buffer.clear();
    }

    /**
     * Kept in write mode, so position counts the pending bytes; it starts at 102400 bytes and
     * appendChunk may replace it with a larger buffer.
     */
    ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);

    // 只返回 40 字节整数倍的数据，剩余部分留在缓冲区
    public byte[] appendChunk(int segNo, byte[] data) {
        synchronized (lock) {
            dataNodes.add(new DataNode(segNo, data));
            // flip then compact leaves the pending bytes at the front, with position after them
            // and limit at capacity, so the space test below sees the true free room.
            buffer.flip();
            buffer.compact();

            // Grows when the new data would fill the buffer or overflow it. With capacity 102400,
            // 102390 bytes pending and 20 new bytes, the new capacity is (102400 + 20) * 2 =
            // 204840, and only the pending bytes are copied.
            if (buffer.remaining() <= data.length) {
                ByteBuffer buffer2 = ByteBuffer.allocate((buffer.limit() + data.length) * 2);
                buffer2.put(buffer.array(), 0, buffer.position());
                buffer = buffer2;
            }

            buffer.put(data);
            // Rounds pending bytes down to a multiple of 40: with 100 pending, 80 are returned and
            // 20 kept; with fewer than 40, null is returned and every byte waits for the next
            // call.
            int chunkSize = buffer.position() / (20 * 2) * (20 * 2);

            if (chunkSize <= 0)
                return null;

            byte[] chunk = new byte[chunkSize];
            // 有就給 沒有就算了,等不到的
            buffer.flip();
            buffer.get(chunk);
            // Moves the unreturned tail to the front for the next segment.
            buffer.compact();

            return chunk;
        }
    }

    /**
     * Set by startPlayback, cleared by stopPlayback and whenever a play method throws.
     */
    boolean playing = false;

    public void playAsset(String path) {
        synchronized (lock) {
            InputStream input = null;
            try {
                input = MyApplication.appContext.getAssets().open(path);
                // The array is sized from available() and filled by one read call.
                byte[] pcm = new byte[input.available()];
                input.read(pcm);

                byte[] dest = null;
                SparkCodec codec = new SparkCodec();

                // Quality is matched by enum ordinal: K16 sends the PCM as it is, K08 sends the
                // codec round trip, and any other value leaves dest null.
                if (UserConfigInfo.AudioQualityType.K16.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    dest = pcm;
                } else if (UserConfigInfo.AudioQualityType.K08.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    byte[] adpcm = codec.encode(pcm);
                    byte[] adpcm2 = codec.decode(adpcm);
                    dest = codec.toPcm(adpcm2);
                }

                // A running playback is stopped and given 200 ms before restarting; the sleep
                // happens with the lock held, so other locked calls wait for it.
                if (isPlaying()) {
                    stopPlayback();
                    Thread.sleep(200);
                }

                startPlayback();
                sendAudio(dest, true);

            } catch (Exception e) {
                // Any failure, such as a missing asset, clears the playing flag without logging
                // the exception.
                playing = false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as playAsset, reading from the raw resource id carried by the given EAIError
     * constant.
     */
    public void playRawResource(EAIError level) {
        synchronized (lock) {
            InputStream input = null;
            try {
                input = MyApplication.appContext.getResources().openRawResource(level.resource);
                byte[] pcm = new byte[input.available()];
                input.read(pcm);

                byte[] dest = null;
                SparkCodec codec = new SparkCodec();

                if (UserConfigInfo.AudioQualityType.K16.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    dest = pcm;
                } else if (UserConfigInfo.AudioQualityType.K08.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    byte[] adpcm = codec.encode(pcm);
                    byte[] adpcm2 = codec.decode(adpcm);
                    dest = codec.toPcm(adpcm2);
                }

                if (isPlaying()) {
                    stopPlayback();
                    Thread.sleep(200);
                }

                startPlayback();
                sendAudio(dest, true);

            } catch (Exception e) {
                playing = false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * abs(segNo) is the segment's order number: 1 starts playback, and a negative value marks the
     * last segment, which sends with flush set and then clears leftovers.
     */
    public void playSegment(byte[] segment, int segNo) {
        synchronized (lock) {
            byte[] demo = appendChunk(Math.abs(segNo), segment);

            if (demo != null) {
                Logger2.logError("[ble data] tts start play");

                // Playback starts only if segment 1 itself yields a chunk. If it holds under 40
                // bytes, this branch is skipped, and later segments never call startPlayback.
                if (1 == Math.abs(segNo)) {
                    startPlayback();
                }

                byte[] dest = demo;
                Integer audioQuality = UserConfigComponent.getInstance().getUserConfig().getAudioQuality();

                // K08 uses the codec kept by BleReceiveManager instead of a new one; any other
                // quality sends the chunk unchanged.
                if (UserConfigInfo.AudioQualityType.K08.ordinal() == audioQuality) {
                    SparkCodec codec = BleReceiveManager.getInstance().getSparkManager();
                    byte[] adpcm = codec.encode(dest);
                    byte[] adpcm2 = codec.decode(adpcm);
                    dest = codec.toPcm(adpcm2);
                }

                sendAudio(dest, segNo < 0);
            }

            // Runs even when appendChunk returned null, so the final segment's bytes below the
            // 40-byte boundary are discarded.
            if (segNo < 0) {
                clearQueue();
            }
        }
    }

    /**
     * Same flow as playAsset; a missing file returns without touching the playing flag.
     */
    public void playFile(String filePath) {
        synchronized (lock) {
            File file = new File(filePath);

            if (!file.exists())
                return;

            InputStream input = null;
            try {
                input = new FileInputStream(file);
                byte[] pcm = new byte[input.available()];
                input.read(pcm);

                byte[] dest = null;
                SparkCodec codec = new SparkCodec();

                if (UserConfigInfo.AudioQualityType.K16.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    dest = pcm;
                } else if (UserConfigInfo.AudioQualityType.K08.ordinal() == UserConfigComponent.getInstance().getUserConfig().getAudioQuality()) {
                    byte[] adpcm = codec.encode(pcm);
                    byte[] adpcm2 = codec.decode(adpcm);
                    dest = codec.toPcm(adpcm2);
                }

                if (isPlaying()) {
                    stopPlayback();
                    Thread.sleep(200);
                }

                startPlayback();
                sendAudio(dest, true);

            } catch (Exception e) {
                playing = false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues dest in the data session with the given flush flag, then sends at once whatever
     * packets the session can build.
     */
    private void sendAudio(byte[] dest, boolean flush) {
        synchronized (lock) {
            BleReceiveManager.getInstance().getDataSession().write(dest, flush);
            // 用于交换数据
            flushQueue();
        }
    }

    // 用于声音数据的交换 从队列中取出声音数据
    public void flushQueue() {
        synchronized (lock) {
            // A null or empty batch ends the loop even while the session still reports space.
            while (BleReceiveManager.getInstance().getDataSession().hasSpace()) {
                ArrayList<byte[]> data = BleReceiveManager.getInstance().getDataSession().buildPackets();
                if (data != null && data.size() > 0) {
                    for (byte[] item : data) {
                        sendData(item);
                    }
                } else {
                    break;
                }
            }
        }
    }

    // 是否正在 播放
    public boolean isPlaying() {
        return playing;
    }

    // 发送开始播放的指令
    private void startPlayback() {
        Logger2.logError("");
        // The flag is set before the session starts and the empty command is written.
        playing = true;
        BleReceiveManager.getInstance().getDataSession().start();
        sendCommand(new byte[]{});
        BleReceiveManager.getInstance().getDataSession().isFinished();
    }

    // 发送停止播放的命令
    public void stopPlayback() {
        Logger2.logError("");
        // After dropping the session id, the session is reset and started again before the same
        // empty command that startPlayback sends.
        playing = false;
        // 停止设置 SessionId 为空
        BleReceiveManager.getInstance().setSessionId(null);
        BleReceiveManager.getInstance().getDataSession().reset();
        BleReceiveManager.getInstance().getDataSession().start();
        sendCommand(new byte[]{});
    }

}
