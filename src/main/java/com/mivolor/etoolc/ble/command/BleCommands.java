/*
 * Builds short command frames, each starting with a one-byte opcode, and writes them to the
 * device's write characteristic through the GATT operator of the mirror held by BleConnectManager.
 * The frames cover acknowledgement, pairing, record state, volume, name and device information.
 * Every write shares one callback that only logs the outcome, so no sender reports back whether
 * its frame reached the device. Battery is read from its own service instead of through a command
 * frame. startListening turns on notifications for the command notify characteristic and hands
 * each notified frame to a caller-supplied CommandCallback as a copy.
 */
package com.mivolor.etoolc.ble.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattService;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.RxThreads;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.mivolor.etoolc.ble.config.BleGattIds;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.starot.lib_ble.baseble.callback.BleCallback;
import com.starot.lib_ble.baseble.common.PropertyType;
import com.starot.lib_ble.baseble.core.DeviceMirror;
import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.utils.HexUtil;

/**
 * 蓝牙命令逻辑实现
 */
public class BleCommands {

    private static BleCommands instance;

    /**
     * 获得单例对象
     */
    public static BleCommands getInstance() {
        // The instance is created on the first call. Checking again under the class lock stops two
        // threads making their first call together from building two instances.
        if (instance == null) {
            synchronized (BleCommands.class){
                if (instance == null) {
                    instance = new BleCommands();
                }
            }
        }
        return instance;
    }

    /**
     * 写命令回调
     */
    private BleCallback commandCallback = new BleCallback() {
        @Override
        public void onSuccess(byte[] data, GattChannel request, BluetoothLeDevice device) {
            // Success and failure are only logged here. Callers of the send methods get no result
            // and no retry.
            Logger2.logError("[ble cmd]success \u2934 \ufe0f" + HexUtil.formatHexStr(data));
        }

        @Override
        public void onFailure(BleException exception) {
            Logger2.logError("[ble cmd]failed \u2934 \ufe0f" + exception.toString() + ",code :"
                    + exception.getCode());
        }
    };

    /**
     * 发送 0x26 命令
     */
    public void sendAckCommand() {
        byte[] ackCmd = {(byte)0x26};
        // Unlike most senders in this class, this one and sendPairCommand write without checking
        // the connected flag first.
        writeCommand(ackCmd);
    }

    /**
     * 发送 0x02 0x01 命令
     */
    public void sendPairCommand() {
        byte[] pairCmd = {(byte)0x02, (byte)0x01};
        writeCommand(pairCmd);
    }

    /**
     * 发送录音控制的命令
     */
    public void sendRecordState(RecordEnum controlState, RecordLiteEnum liteState) {
        // When not connected the method returns silently: nothing is logged and no frame is
        // written.
        if (!DeviceComponent.getInstance().isConnected()) {
            return;
        }
        // The frame is [0x14, record status, light status]. A status the switches do not list
        // leaves its byte at the 0x00 the array starts with. For example, record status 6 gives
        // 0x00 in byte 1.
        byte[] cmd = new byte[3];
        cmd[0] = (byte)0x14;

        // 设备录音状状态
        switch (controlState.getStatus()) {
            case 0: {
                cmd[1] = 0x00;
            }
            break;
            case 1: {
                cmd[1] = 0x01;
            }
            break;
            case 2: {
                cmd[1] = 0x02;
            }
            break;
            case 3: {
                cmd[1] = 0x03;
            }
            break;
            case 4: {
                cmd[1] = 0x04;
            }
            break;
            case 5: {
                cmd[1] = 0x05;
            }
            break;
            case 7: {
                cmd[1] = 0x07;
            }
            break;
        }

        // 设备Lite状态
        switch (liteState.getStatus()) {
            // The light byte maps as follows: status 1 gives 0x08, status 0 gives 0x09, status 2
            // gives 0x05. For record status 3 with light status 0, the frame written is {0x14,
            // 0x03, 0x09}.
            case 1:
                cmd[2] = (byte)0x08;
                break;
            case 0:
                cmd[2] = (byte)0x09;
                break;
            case 2:
                cmd[2] = (byte)0x05;
                break;
        }
        writeCommand(cmd);
    }

    /**
     * Takes the device out of record mode with its light off, as the study screens leave it.
     */
    public void resetState() {
        // This goes through sendRecordState, so it also does nothing while the device is not
        // connected.
        sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
    }

    /**
     * 查询设备电池电量
     */
    public void queryBattery() {
        if (!DeviceComponent.getInstance().isConnected()) {
            Logger2.logError("[ble cmd]读取电池电量 设备为未连接");
            return;
        }
        // The read targets the battery service and battery characteristic, not the command
        // channel. The level arrives later in the callback and is stored there.
        BleConnectManager.getInstance().getDeviceMirror().getGattOperator().read(
                BleConfig.batteryServiceUuid, BleConfig.batteryCharUuid, new BleCallback() {
                    @Override
                    public void onSuccess(byte[] data, GattChannel request, BluetoothLeDevice device) {
                        // Only the first byte of the read value is used. The (int) cast
                        // sign-extends it, so it is logged as a Java signed byte.
                        Logger2.logError("[ble cmd]电池电量信息是：" + ((int)data[0]));
                        DeviceComponent.getInstance().setLevel(data[0]);
                    }
                    @Override
                    public void onFailure(BleException exception) {
                        Logger2.logError("[ble cmd]获取电池电量失败");
                    }
                }
        );
    }

    /**
     * 查询设备信息
     */
    public void queryDeviceInfo() {
        if (!DeviceComponent.getInstance().isConnected()) {
            Logger2.logError("[ble cmd]读取设备信息 设备为未连接");
            return;
        }
        // Three separate single-byte frames are written back to back, in the order 0x0f, 0x11,
        // 0x12. Any replies come through the command notify listener, not through this method.
        byte[] hardwareVersionCmd = {(byte)0x0f};
        writeCommand(hardwareVersionCmd);
        byte[] firmwareCmd = {(byte)0x11};
        writeCommand(firmwareCmd);
        byte[] miscInfoCmd = {(byte)0x12};
        writeCommand(miscInfoCmd);
    }

    /**
     * 开启命令通道的通知监听
     */
    public void startListening(final DeviceMirror connection, final CommandCallback callback) {
        final GattChannel request = new GattChannel.Builder().setBluetoothGatt(connection.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(BleGattIds.serviceUuid)
                .setCharacteristicUUID(BleGattIds.notifyCharUuid)
                .build();
        // If the command service or its notify characteristic is missing, this returns without
        // logging. No listener is set and the callback is never called.
        BluetoothGattService bluetoothGattService = connection.getBluetoothGatt().getService(BleGattIds.serviceUuid);
        if (null == bluetoothGattService ||
                null == bluetoothGattService.getCharacteristic(BleGattIds.notifyCharUuid)) {
            return;
        }
        BleCallback dataCallback = new BleCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(byte[] data, GattChannel request, BluetoothLeDevice device) {
                // Each notified frame is passed through RxThreads.subscribeBytesIo to
                // deliverCommand. The returned subscription is not kept, which is why CheckResult
                // is suppressed.
                RxThreads.subscribeBytesIo(data, bytes -> deliverCommand(callback, bytes));
            }

            private void deliverCommand(CommandCallback callback, byte[] bytes) {
                // The callback receives a fresh copy, so keeping or changing that array does not
                // touch the array the library passed in.
                byte[] cmd = new byte[bytes.length];
                System.arraycopy(bytes, 0, cmd, 0, bytes.length);
                // A null callback is allowed, and incoming frames are then dropped after the copy.
                if (null != callback) {
                    callback.OnCmd(cmd);
                }
            }

            @Override
            public void onFailure(BleException exception) {
                Logger2.logError("[ble cmd]接受命令 onFailure " + exception.getDescription());
            }
        };
        // Setup has two stages. enableNotify runs first, and only its success callback attaches
        // dataCallback to the connection, so a failed enable leaves no data listener in place.
        BleCallback callback1 = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel request, BluetoothLeDevice device) {
                connection.setNotifyListener(request, dataCallback);
                Logger2.logError("[ble cmd]设置cmd的notify success");
            }

            @Override
            public void onFailure(BleException exception) {
                Logger2.logError("[ble cmd]设置cmd的notify失败");
            }
        };
        // Notify is enabled through the manager's current mirror while the listener goes on the
        // passed connection. onConnected stores the connection as that mirror before calling this,
        // so both refer to one object.
        BleConnectManager.getInstance().getDeviceMirror().getGattOperator().enableNotify(request, callback1, null);
    }

    /**
     * 查询设备音量大小
     */
    public void queryVolume() {
        if (!DeviceComponent.getInstance().isConnected()) {
            Logger2.logError("[ble cmd]读取设备音量大小 设备为未连接");
            return;
        }
        byte[] voiceCmd = {(byte)0x03};
        writeCommand(voiceCmd);
    }

    /**
     * 设置当前音量大小
     */
    public void setVolume(int level) {
        if (!DeviceComponent.getInstance().isConnected()) {
            Logger2.logError("[ble cmd]设置设备音量大小 设备为未连接");
            return;
        }
        byte[] cmdSetVolume = new byte[2];
        cmdSetVolume[0] = (byte)0x03;
        // Only the low 8 bits of level are kept. For example, 300 becomes 0x2C. The two-byte frame
        // sets the volume, while the one-byte 0x03 frame in queryVolume asks for it.
        cmdSetVolume[1] = (byte)(0xff & level);
        writeCommand(cmdSetVolume);
    }

    /**
     * 设置设备名称
     * @param nameEventType 为 true 时命令长度为 28 字节, 否则为 20 字节
     */
    public void setDeviceName(String name, boolean nameEventType) {
        if (!DeviceComponent.getInstance().isConnected()) {
            Logger2.logError("[ble cmd]设置设备名称 设备为未连接");
            return;
        }
        // Uses the platform default charset. The name is copied after the 0x15 opcode and the rest
        // is zero-padded. A name longer than 27 bytes (28-byte frame) or 19 bytes (20-byte frame)
        // is cut to fit the frame.
        byte[] nameBytes = name.getBytes();
        byte[] cmdSetName = nameEventType ? new byte[28] : new byte[20];
        cmdSetName[0] = (byte)0x15;
        // For the name "Hello" and a 20-byte frame, Math.min(5, 19) copies 5 bytes into positions
        // 1 to 5, and positions 6 to 19 stay zero.
        System.arraycopy(nameBytes, 0, cmdSetName, 1, Math.min(nameBytes.length, cmdSetName.length - 1));
        writeCommand(cmdSetName);
    }

    /**
     * 写入命令
     */
    private void writeCommand(byte[] sendMsg) {
        // Every frame in this class, except the battery read, goes to the same write
        // characteristic with the shared logging callback. The target mirror is whatever
        // BleConnectManager holds at call time.
        BleConnectManager.getInstance().getDeviceMirror().getGattOperator().write(BleGattIds.serviceUuid,
                BleGattIds.writeCharUuid,
                commandCallback,
                sendMsg,
                true);
    }

    /**
     * Receives one copied command frame per notification registered by startListening.
     */
    public interface CommandCallback {

        void OnCmd(byte[] data);
    }
}
