/*
 * Owns the single BLE link. connectDevice and connectByAddress record the target address and start
 * a library connect after a 100 ms delay. A shared ConnectCallback routes every result into
 * onConnected, onConnectFailed, onDisconnected or onConnectError. On success the manager stores
 * the mirror, attaches the command, data and power listeners, writes the handshake, bind code and
 * speech speed frames, and then builds a new session and firmware upgrader. Failures and
 * unrequested drops report CONNECT_DISMISS or CONNECT_FAILED to BluetoothLeService and keep the
 * lost mirror in lastConnection, which reconnect falls back to after a time-limited MAC scan.
 */
package com.mivolor.etoolc.ble.command;

import android.os.Build;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.ble.command.protocol.session.BleCommandSession;
import com.mivolor.etoolc.ble.config.BleGattIds;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.starot.lib_ble.baseble.BleManager;
import com.starot.lib_ble.baseble.callback.BleCallback;
import com.starot.lib_ble.baseble.callback.ConnectCallback;
import com.starot.lib_ble.baseble.common.BleExceptionCode;
import com.starot.lib_ble.baseble.core.DeviceMirror;
import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.exception.ConnectException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;
import com.starot.lib_ble.baseble.utils.HexUtil;

/**
 * 蓝牙连接管理
 */
public class BleConnectManager {
    private static BleConnectManager instance = null;

    /**
     * 蓝牙连接
     */
    private DeviceMirror deviceMirror;

    /**
     * This is the mirror saved after an unrequested disconnect or a failed connect, and
     * onConnected clears it. reconnect restores it as deviceMirror once a timed scan has run out.
     */
    private DeviceMirror lastConnection;

    /**
     * This is the address of the current or pending link. Both connect methods return true without
     * a new attempt when asked for this same address, so it must be cleared first, as reconnect
     * and disconnect do.
     */
    private String deviceAddress;

    /**
     * The session is replaced on every successful connect and set to null by disconnect.
     */
    private BleCommandSession session;

    /** 本次连接的固件升级 */
    private FirmwareUpgrader upgrader;

    /**
     * Holds the wall-clock time of the first failed connect since the last success. -1 means there
     * has been none since then.
     */
    private long firstFailTime = -1;

    /**
     * True while a MAC scan with a finite timeout is pending. The next reconnect call with no
     * mirror treats that scan as having ended without success.
     */
    private boolean waitingReconnect = false;

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceMirror(DeviceMirror deviceMirror) {
        this.deviceMirror = deviceMirror;
    }

    public DeviceMirror getDeviceMirror() {
        return deviceMirror;
    }

    public BleCommandSession getSession() {
        return session;
    }

    /** 当前连接的固件升级; 连接前与主动断开后为 null */
    public FirmwareUpgrader getUpgrader() {
        return upgrader;
    }

    public static BleConnectManager getInstance() {
        // The same lazy, double-checked creation as BleCommands.getInstance.
        if (instance == null) {
            synchronized (BleConnectManager.class){
                if (instance == null) {
                    instance = new BleConnectManager();
                }
            }
        }
        return instance;
    }

    /**
     * 蓝牙连接回调
     */
    private ConnectCallback connectCallback = new ConnectCallback() {
        // This one callback is passed to every connect path in this class, so all results reach
        // the same handlers.
        @Override
        public void onConnectSuccess(DeviceMirror connection) {
            // 连接成功
            onConnected(connection);
        }

        @Override
        public void onConnectFailure(BleException exception) {
            // 连接失败
            onConnectFailed(exception);
        }

        @Override
        public void onDisconnect(boolean isDisconnectedByUser) {
            // 连接断开
            onDisconnected(isDisconnectedByUser);
        }

        @Override
        public void onConnectError(int error) {
            // 连接错误
            BleConnectManager.this.onConnectError(error);
        }
    };

    /**
     * 连接错误
     */
    private void onConnectError(int error) {
        Logger2.logError("[蓝牙连接]连接错误 code:" + error);
        // The failure is reported, and then a new connection is started immediately. Each error
        // leads to another start.
        BluetoothLeService.getOnBleStatusListener()
                .onBleConnectStatus(EBleConnectionStatus.CONNECT_FAILED);
        // 重新尝试连接
        BluetoothLeService.startBleConnection();
    }

    /**
     * 连接断开
     */
    private void onDisconnected(boolean isDisconnectedByUser) {
        Logger2.logError("[蓝牙连接]连接丢失 是否主动断开:" + isDisconnectedByUser);
        DeviceComponent.getInstance().setConnected(false);
        // The mirror is kept for later reuse only when the drop was not requested by the user.
        if (null != deviceMirror && !isDisconnectedByUser) {
            lastConnection = deviceMirror;
        }
        // After an unrequested drop, deviceMirror stays set, so a later reconnect takes the mirror
        // path. A drop by the user, or one with no mirror, clears it and reports failure.
        if (!isDisconnectedByUser  && null != deviceMirror) {
            // 通知UI : 已断开但可重新连接
            BluetoothLeService.getOnBleStatusListener()
                    .onBleConnectStatus(EBleConnectionStatus.CONNECT_DISMISS);
        } else {
            // 通知UI: 连接失败
            deviceMirror = null;
            BluetoothLeService.getOnBleStatusListener()
                    .onBleConnectStatus(EBleConnectionStatus.CONNECT_FAILED);
        }
    }

    /**
     * 连接失败
     */
    private void onConnectFailed(BleException exception) {
        Logger2.logError("[蓝牙连接]连接失败 code:" + exception.getCode() + " Description:" + exception.getDescription());
        DeviceComponent.getInstance().setConnected(false);
        if (null != deviceMirror) {
            lastConnection = deviceMirror;
        }
        // This value is read after the connected flag was set to false just above.
        boolean isReConnect = DeviceComponent.getInstance().isConnected();
        // An early CONNECT_DISMISS needs all of these: a ConnectException with GATT status 19, a
        // held mirror, and isReConnect true.
        if (exception instanceof ConnectException && null != deviceMirror
                && 19 == ((ConnectException)exception).getGattStatus() && isReConnect) {
            // 通知UI : 已断开但可重新连接
            BluetoothLeService.getOnBleStatusListener()
                    .onBleConnectStatus(EBleConnectionStatus.CONNECT_DISMISS);
            return;
        }
        // The time is stored only once per run of failures. onConnected sets it back to -1.
        if (firstFailTime < 0) {
            firstFailTime = System.currentTimeMillis();
        }
        // With a mirror held, a TIMEOUT is reported as CONNECT_DISMISS and every other code as
        // CONNECT_FAILED. Neither branch clears deviceMirror.
        if (null != deviceMirror && BleExceptionCode.TIMEOUT == exception.getCode()) {
            // 通知UI : 已断开但可重新连接
            BluetoothLeService.getOnBleStatusListener()
                    .onBleConnectStatus(EBleConnectionStatus.CONNECT_DISMISS);
        } else {
            // 连接失败
            BluetoothLeService.getOnBleStatusListener()
                    .onBleConnectStatus(EBleConnectionStatus.CONNECT_FAILED);
        }
    }

    /**
     * 连接蓝牙成功
     */
    private void onConnected(DeviceMirror connection) {
        firstFailTime = -1;
        waitingReconnect = false;
        lastConnection = null;
        // This must be set before the listeners and writes below, because
        // BleCommands.startListening and writeCommand reach the link through getDeviceMirror.
        deviceMirror = connection;
        DeviceComponent.getInstance().setModel(connection.getBluetoothLeDevice().getModel());
        Logger2.logError("[蓝牙连接]连接成功 建立连接 准备验证");

        // prepare runs before any listener is set up or any frame is written on the new link.
        connection.prepare();
        // 开启命令通道的监听
        BleCommands.getInstance().startListening(connection, data -> onCommandReceived(data));
        // 开启数据通道的监听
        DataNotifier.getInstance().enableNotify(connection, data -> onDataReceived(data));
        // 开启电量通道的监听
        PowerNotifier.getInstance().enablePowerNotify(connection, power -> onPowerChanged(power));
        BleAudioSender.getInstance().setup(connection);
        // The handshake, bind code and speed writes are issued back to back without waiting for
        // each other's callbacks. They are issued in that order.
        sendHandshake();
        sendBindCode();
        // 修改服务播放语速
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            sendSpeedCode(TtsComponent.getInstance().getTtsConfig().getSpeed());
        }
        // A new session and upgrader are built for each link, so neither carries state over from
        // an earlier connection. BleReceiveManager is also reset for the new link.
        session = new BleCommandSession(connection);
        upgrader = new FirmwareUpgrader(connection);
        BleReceiveManager.getInstance().reset();
    }

    /**
     * 监听到命令区有数据响应时, 处理逻辑
     */
    private static void onCommandReceived(byte[] data) {
        Logger2.logError("[ble cmd]接受命令 " + HexUtil.encodeHexStr(data) + "  -------");
        // Each command frame is logged, then dispatched, and then the service's command listener
        // is told without the frame itself.
        BleCommandDispatcher.getInstance().dispatch(data);
        BluetoothLeService.getOnBleCmdListener().onCmd();
    }

    /**
     * 监听到数据区有数据响应时, 处理逻辑
     */
    private static void onDataReceived(byte[] data) {
        // Data frames are printed to standard output instead of Logger2 before being passed to the
        // receive manager.
        System.out.println("[ble data]接受数据 \u2b07\ufe0f " + HexUtil.encodeHexStr(data));
        BleReceiveManager.getInstance().receiveData(data);
    }

    /**
     * 监听到电池电量有数据响应时, 处理逻辑
     */
    private static void onPowerChanged(int power) {
        Logger2.logError("[ble power]电池电量信息是：" + power);
        DeviceComponent.getInstance().setLevel(power);
    }

    /**
     * 发送语速命令
     */
    private void sendSpeedCode(int speedCode) {
        BleCallback speedCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel request, BluetoothLeDevice device) {
                Logger2.logError("[蓝牙连接]send ble device speed code success");
            }

            @Override
            public void onFailure(BleException exception) {
                Logger2.logError("[蓝牙连接]send ble device speed code failed");
            }
        };
        // The frame is {0x20, speed}. A speed code other than 0, 1 or 2 leaves byte 1 at 0x00, so
        // code 5 is written as {0x20, 0x00}, the same as code 0.
        byte[] sendContent = new byte[2];
        sendContent[0] = (byte)0x20;
        if (speedCode == 0) {
            sendContent[1] = 0x00;
        } else if (speedCode == 1) {
            sendContent[1] = 0x01;
        } else if (speedCode == 2) {
            sendContent[1] = 0x02;
        }
        Logger2.logError("[蓝牙连接]send ble device speed code " + HexUtil.encodeHexStr(sendContent));
        // This writes straight to deviceMirror with its own logging callback, not through
        // BleCommands.
        deviceMirror.getGattOperator().write(BleGattIds.serviceUuid,
                BleGattIds.writeCharUuid,
                speedCallback,
                sendContent,
                true);
    }

    /**
     * 发送绑定码
     */
    private void sendBindCode() {
        BleCallback bindCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel channel, BluetoothLeDevice bluetoothLeDevice) {
                Logger2.logError("[蓝牙连接]发送绑定码 success");
            }

            @Override
            public void onFailure(BleException e) {
                Logger2.logError("[蓝牙连接]发送绑定码 failed");
            }
        };
        // The bind code is a hex string from the login result. That chain must be non-null, and
        // the decoded code must hold at least 16 bytes, or the copy loop throws.
        byte[] tmp = HexUtil.decodeHex(UserConfigComponent.getInstance()
                .getLoginResult()
                .getResult()
                .getDeviceBindCode());
        // The frame is 18 bytes: opcode 0x0d, bind code bytes 0 to 15 at positions 1 to 16, and a
        // trailing 0x00. Any decoded bytes past 16 are ignored.
        byte[] sendContent = new byte[18];
        sendContent[0] = (byte)0x0d;
        for(int i = 1; i <= 16; i++) {
            sendContent[i] = tmp[i - 1];
        }
        sendContent[17] = (byte)0x00;
        deviceMirror.getGattOperator().write(BleGattIds.serviceUuid,
                BleGattIds.writeCharUuid,
                bindCallback,
                sendContent,
                true);
    }

    /**
     * 蓝牙验证
     */
    private void sendHandshake() {
        BleCallback handshakeCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel channel, BluetoothLeDevice bluetoothLeDevice) {
                Logger2.logError("[蓝牙连接]发送0x18 成功");
            }

            @Override
            public void onFailure(BleException e) {
                Logger2.logError("[蓝牙连接]发送0x18 失败");
            }
        };

        byte[] cmdContent = {(byte)0x18, (byte)0x01, (byte)0x00, (byte)0x01};
        Logger2.logError("[蓝牙连接]发送0x18 命令是= " + HexUtil.encodeHexStr(cmdContent));
        // This fixed 4-byte frame is the first write issued on every new link.
        deviceMirror.getGattOperator().write(BleGattIds.serviceUuid,
                BleGattIds.writeCharUuid,
                handshakeCallback,
                cmdContent,
                true);
    }

    /**
     * 蓝牙连接逻辑
     */
    public boolean connectDevice(BluetoothLeDevice device) {
        // A null device is logged and rejected without changing any state.
        if (null == device) {
            Logger2.logError("[蓝牙连接] device:" + device);
            return false;
        }
        Logger2.logError("[蓝牙连接] device:" + device.toString());
        if (!BleManager.getInstance().isBleAvailable()) {
            Logger2.logError("[蓝牙连接]ble 不可用");
            // When BLE is unavailable, a full disconnect clears all link state before returning
            // false.
            disconnect();
            return false;
        }
        // The same address returns true without a new attempt, which also covers an attempt that
        // is already scheduled.
        if (null != deviceAddress && deviceAddress.equals(device.getAddress())) {
            return true;
        }
        deviceAddress = device.getAddress();
        // A true return only means the connect is scheduled 100 ms later. The outcome arrives
        // through connectCallback.
        new TickTimer().startDelayed(100L, delay -> doConnect(device, delay));
        return true;
    }

    /**
     * 实际蓝牙连接处理
     */
    private void doConnect(BluetoothLeDevice device, long delay) {
        BleManager.getInstance().connect(device, connectCallback, false);
    }

    /**
     * 断开蓝牙连接处理
     */
    public void disconnect() {
        Logger2.logError("[蓝牙连接]  start disconnect");
        if (null != deviceMirror) {
            // A mirror the library no longer reports as connected is closed directly. Otherwise
            // the library is asked to disconnect that device.
            if (!BleManager.getInstance().isConnected(deviceMirror.getBluetoothLeDevice())) {
                deviceMirror.close();
            } else {
                BleManager.getInstance().disconnect(deviceMirror.getBluetoothLeDevice());
            }
            deviceMirror = null;
        }
        // These fields are cleared even when no mirror was held, and DeviceComponent and the
        // library's state are reset as well.
        session = null;
        upgrader = null;
        deviceAddress = null;
        DeviceComponent.getInstance().reset();
        BleManager.getInstance().clear();
    }

    /**
     * 重连设备
     */
    public boolean reconnect() {
        if (!BleManager.getInstance().isBleAvailable()) {
            Logger2.logError("[蓝牙连接] reconnect  ble 不可用");
            return false;
        }
        if (null != deviceMirror) {
            //reconnect by deviceMirror
            Logger2.logError("[蓝牙连接] reconnect by mDeviceMirror ");
            // Mirror path: the kept mirror is reconnected after 100 ms, and the method returns
            // true.
            new TickTimer().startDelayed(100L, delay -> doReconnect(delay));
        } else {
            //reconnect by mac
            int timeout = TtsComponent.getInstance().getConnectConfig().getScanTimeout();
            // Reaching here means the previous timed scan ran out. The scan timeout is set to 0,
            // lastConnection becomes deviceMirror, and it is connected after 500 ms. This branch
            // always returns false.
            if (waitingReconnect) {
                waitingReconnect = false;
                BleManager.config().setScanTimeout(0);
                Logger2.logError("[蓝牙连接] 在指定的时间内[%d]没有重连上，不再重连", timeout);
                // 按照最近一次连接进行重连
                if (null == lastConnection && null == deviceMirror) {
                    return false;
                }
                if (null != deviceMirror) {
                    deviceMirror.close();
                }
                deviceMirror = lastConnection;
                new TickTimer().startDelayed(500L, delay15 -> switchToBackMode(delay15));
                return false;
            } else {
                Boolean isNeedContinueScan = TtsComponent.getInstance().getTtsConfig().isForeground();
                Boolean isFbBackground = UserConfigComponent.getInstance().getUserConfig().isContinuousScan();
                Logger2.logError("[蓝牙连接] 蓝牙持续扫描 " + isFbBackground + " 是否在前台 " + isNeedContinueScan);
                // Continuous scanning is used when the user config enables it or the TTS config
                // reports foreground. Otherwise the scan is limited to the configured timeout, and
                // waitingReconnect marks it for the next call.
                if (isFbBackground || isNeedContinueScan) {
                    // 无限扫描
                    Logger2.logError("[蓝牙连接]无限扫描 ");
                    BleManager.config().setScanTimeout(0);
                    waitingReconnect = false;
                } else {
                    // 指定扫描时间
                    Logger2.logError("[蓝牙连接]扫描指定时间 " + timeout);
                    waitingReconnect = true;
                    BleManager.config().setScanTimeout(timeout);
                }
            }
            // 按地址重新连接
            deviceAddress = null;
            // deviceAddress was cleared just before this call, so connectByAddress does not
            // short-circuit on the saved MAC, which is usually the same one.
            connectByAddress(UserConfigComponent.getInstance().getUserConfig().getDeviceMac());
        }
        return true;
    }

    /**
     * 重连真正的逻辑
     */
    private void doReconnect(long delay) {
        // The mirror may have been cleared during the 100 ms delay, hence the null check.
        if (deviceMirror != null) {
            deviceMirror.reconnect();
        }
    }

    /**
     * 切换到后台模式
     */
    private void switchToBackMode(long delay) {
        Logger2.logError("[蓝牙连接]mDeviceMirror from scan to back mode: " + deviceMirror);
        if (null != deviceMirror) {
            // The restored mirror connects with the shared connectCallback, so its result goes
            // through the usual handlers.
            deviceMirror.connect(connectCallback,true, false);
        }
    }

    /**
     *连接指定蓝牙逻辑
     */
    public boolean connectByAddress(final String address) {
        Logger2.logError("[蓝牙连接]开始连接设备：" + address);
        // A null or empty address returns false without changing any state.
        if (null == address || 0 == address.length()) {
            Logger2.logError("[蓝牙连接]BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (!BleManager.getInstance().isBleAvailable()) {
            Logger2.logError("[蓝牙连接]ble 不可用");
            disconnect();
            return false;
        }
        // When reconnect calls this, the address was cleared just before, so this check passes and
        // a new scan by MAC starts.
        if (null != deviceAddress && deviceAddress.equals(address)) {
            return true;
        }
        deviceAddress = address;
        new TickTimer().startDelayed(100L, delay -> doConnectByAddress(address, delay));
        return true;
    }

    /**
     * 按照地址连接真正的逻辑
     */
    private void doConnectByAddress(String address, long delay) {
        // The connect by MAC uses the shared callback, so success ends in onConnected like any
        // other path.
        BleManager.getInstance().connectByMac(address, connectCallback);
    }
}
