/*
 * Routes each notification frame from the device by its first byte (the opcode) to a handler. A
 * handler either updates device state in DeviceComponent or BleConfig, drives BleReceiveManager
 * and BleAudioSender, or passes a decoded value to a listener registered through one of the
 * setOn0x..Listener methods. Most handlers read the argument byte at index 1, so frames are
 * expected to carry at least two bytes. Listener calls are deferred through RxThreads.main. Most
 * state updates, the transfer steps and the connection-status callback run on the caller's thread.
 * Each opcode has one listener slot: setting it again replaces the old listener, and null clears
 * it.
 */
package com.mivolor.etoolc.ble.command;

import android.util.Log;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.network.NetworkUtils;
import com.welnonix.lib_base.rx.RxThreads;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.dto.UserConfigInfo;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.starot.lib_ble.baseble.utils.BleUtils;

public class BleCommandDispatcher {

    private static BleCommandDispatcher instance;

    /**
     * Lazily creates the single dispatcher on the first call. It rechecks under the class lock so
     * that two racing first calls do not each build one.
     */
    public static BleCommandDispatcher getInstance() {
        if (instance == null) {
            synchronized (BleCommandDispatcher.class) {
                if (instance == null) {
                    instance = new BleCommandDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * The opcode is masked with 0xFF so bytes above 0x7F compare as unsigned: a frame starting
     * with 0xF5 is byte -11 in Java but matches case 0xf5 as 245. Opcodes 0x04 and 0x0A share one
     * handler, and unknown opcodes are ignored. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void dispatch(byte[] data) {
        switch (data[0] & 0xFF) {
            case 0x01:
                handleCmd01(data);
                break;
            case 0x04:
            case 0x0A:
                handleCmd04(data);
                break;
            case 0x07:
                handleCmd07(data);
                break;
            case 0x09:
                handleCmd09(data);
                break;
            case 0x0B:
                handleCmd11(data);
                break;
            case 0x0C:
                handleCmd12(data);
                break;
            case 0x11:
                handleCmd17(data);
                break;
            case 0x0f:
                handleCmd15(data);
                break;
            case 0x20:
                handleCmd32(data);
                break;
            case 0x15:
                handleCmd21(data);
                break;
            case 0x26:
                handleCmd38(data);
                break;
            case 0x16:
                handleCmd22(data);
                break;
            case 0x25:
                handleCmd37(data);
                break;
            case 0xf5:
                handleCmd245(data);
                break;
            case 0x24:
                handleCmd36(data);
                break;
            case 0x14:
                handleCmd14(data);
                break;
            case 0x27:
                handleCmd39(data);
                break;
            case 0x12:
                handleCmd18(data);
                break;
            case 0x02:
                handleSleepTimeCmd(data);
                break;
            default:
                break;
        }
    }

    private void handleCmd07(byte[] data) {
        RxThreads.main(() -> notifyCmd07(data));
    }

    /**
     * Fires only for argument byte 0x03; any other value of data[1] is dropped without a callback.
     */
    private void notifyCmd07(byte[] data) {
        if (listener07 != null) {
            if (data[1] == 0x03) {
                listener07.onCmd07();
            }
        }
    }

    private OnCmd07Listener listener07;

    public void setOn0x07Listener(OnCmd07Listener listener) {
        listener07 = listener;
    }

    public interface OnCmd07Listener {
        void onCmd07();
    }

    private void handleCmd14(byte[] data) {
        RxThreads.main(() -> notifyCmd14(data));
    }

    /**
     * Maps argument bytes 0x01 to 0x07 onto RecordEnum values in order, so 0x06 yields
     * RECORD_ERROR; any other value produces no callback.
     */
    private void notifyCmd14(byte[] data) {
        if (listener14 == null) {
            return;
        }
        if (data[1] == 0x01) {
            listener14.onCmd14(RecordEnum.RECORD_START);
        } else if (data[1] == 0x02) {
            listener14.onCmd14(RecordEnum.RECORD_STOP);
        } else if (data[1] == 0x03) {
            listener14.onCmd14(RecordEnum.RECORD_IN);
        } else if (data[1] == 0x04) {
            listener14.onCmd14(RecordEnum.RECORD_OUT);
        } else if (data[1] == 0x05) {
            listener14.onCmd14(RecordEnum.RECORD_05);
        } else if (data[1] == 0x06) {
            listener14.onCmd14(RecordEnum.RECORD_ERROR);
        } else if (data[1] == 0x07) {
            listener14.onCmd14(RecordEnum.RECORD_LITE);
        }
    }

    private OnCmd14Listener listener14;

    public void setOn0x14Listener(OnCmd14Listener listener) {
        listener14 = listener;
    }

    public interface OnCmd14Listener {
        void onCmd14(RecordEnum msg);
    }

    /**
     * data[1] is a signed byte, so only 0x01 to 0x7F pass the test; the posted task is noop, which
     * has an empty body.
     */
    private void handleCmd245(byte[] data) {
        if (data[1] > 0) {
            RxThreads.main(this::noop);
        }
    }

    /**
     * Only argument 0x01 is acted on. The post is made only if a 0x24 listener is registered when
     * the frame arrives.
     */
    private void handleCmd36(byte[] data) {
        if (data[1] == 0x01) {
            Logger2.logError("[ble cmd] 休眠前5秒的时候给你发送一枚0x2401的命令");
            if (listener24 != null) {
                RxThreads.main(this::notifyCmd24);
            }
        }
    }

    private void notifyCmd24() {
        listener24.onCmd24();

    }


    private OnCmd24Listener listener24;

    public void setOn0x24Listener(OnCmd24Listener listener) {
        listener24 = listener;
    }

    public interface OnCmd24Listener {
        void onCmd24();
    }

    /**
     * Opcode 0x26 abandons any transfer in progress via BleReceiveManager.reset, then plays the
     * network-error audio if the phone is offline; the frame's other bytes are not read.
     */
    private void handleCmd38(byte[] data) {
        BleReceiveManager.getInstance().reset();
        if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
            BleAudioSender.getInstance().playRawResource(EAIError.NETWORK_ERROR);
        }
    }

    /**
     * A positive signed argument (0x01 to 0x7F) sets speech rate 1; 0x00 and 0x80 to 0xFF set 0.
     */
    private void handleCmd22(byte[] data) {
        DeviceComponent.getInstance().setSpeechRate(data[1] > 0 ? 1 : 0);
    }
    /**
     * Reports the result of a name change to the 0x15 listener. The signed test means 0x01 counts
     * as success, while 0x00 or anything from 0x80 up counts as failure.
     */
    private void handleCmd21(byte[] data) {
        boolean okFlag = data[1] > 0 ? true : false;
        Logger2.logError("[蓝牙名称修改] 是否成功 %s ", okFlag ? "成功" : "蓝牙修改名称失败");
        RxThreads.main(() -> notifyCmd21(data));
    }

    private void notifyCmd21(byte[] data) {
        if (listener15 != null) {
            listener15.onCmd15(data[1] > 0 ? true : false);
        }
    }

    /**
     * Set through setOn0x15Listener and fired for opcode 0x15, which handleCmd21 handles.
     */
    private OnCmd15Listener listener15;

    public void setOn0x15Listener(OnCmd15Listener listener) {
        this.listener15 = listener;
    }

    public interface OnCmd15Listener {
        void onCmd15(boolean result);
    }



    /**
     * Handles opcode 0x02 by taking characters 2 and 3 of the frame's hex text, which is the
     * second byte when toHexString writes two characters per byte. It matches that text against
     * four fixed strings and stores the matching DeviceSleepTimeEnum code through setTone, falling
     * back to THREE for any other value. The strings are lowercase, so a match needs lowercase
     * output from BleUtils.toHexString. The substring call needs at least four characters.
     */
    private void handleSleepTimeCmd(byte[] body) {
        String hexStr = BleUtils.toHexString(body);
        hexStr = hexStr.substring(2, 4);
        Log.e("tag1", hexStr);
        if (hexStr.equals("b4")) {
            DeviceComponent.getInstance().setTone(UserConfigInfo.DeviceSleepTimeEnum.THREE.getCode());
        } else if (hexStr.equals("2c")) {
            DeviceComponent.getInstance().setTone(UserConfigInfo.DeviceSleepTimeEnum.FIVE.getCode());
        } else if (hexStr.equals("58")) {
            DeviceComponent.getInstance().setTone(UserConfigInfo.DeviceSleepTimeEnum.TEN.getCode());
        } else if (hexStr.equals("84")) {
            DeviceComponent.getInstance().setTone(UserConfigInfo.DeviceSleepTimeEnum.FIFTEEN.getCode());
        } else {
            DeviceComponent.getInstance().setTone(UserConfigInfo.DeviceSleepTimeEnum.THREE.getCode()); //默认3分钟
        }
    }


    /**
     * Masks the argument to 0..255 before storing brightness, so 0xC8 becomes 200 rather than -56.
     */
    private void handleCmd01(byte[] data) {
        int value = data[1] & 0xFF;
        DeviceComponent.getInstance().setBrightness(value);
    }
    /**
     * Values 0, 1 and 2 each post a notifier that stores the same number as the device mode and
     * passes it to the 0x25 listener; other values are ignored. The post happens only when a
     * listener is registered, so DeviceComponent's mode stays unchanged while none is set.
     */
    private void handleCmd37(byte[] data) {
        if (data[1] == 0x00) {
            if (listener25 != null) {
                RxThreads.main(this::notifyCmd37State0);
            }
        } else if (data[1] == 0x01) {
            if (listener25 != null) {
                RxThreads.main(this::notifyCmd37State1);
            }
        } else if (data[1] == 0x02) {
            if (listener25 != null) {
                RxThreads.main(this::notifyCmd37State2);
            }
        }
    }

    private void notifyCmd37State0() {
        DeviceComponent.getInstance().setMode(0);
        listener25.onCmd25(0);
    }

    private void notifyCmd37State1() {
        DeviceComponent.getInstance().setMode(1);
        listener25.onCmd25(1);
    }

    private void notifyCmd37State2() {
        DeviceComponent.getInstance().setMode(2);
        listener25.onCmd25(2);
    }

    private OnCmd25Listener listener25;

    public void setOn0x25Listener(OnCmd25Listener listener) {
        listener25 = listener;
    }

    public interface OnCmd25Listener {
        void onCmd25(int state);
    }

    /**
     * Forwards the whole raw frame, opcode included, to the 0x27 listener; nothing is posted if
     * none is registered.
     */
    private void handleCmd39(byte[] data) {
        if (listener27 != null) {
            RxThreads.main(() -> notifyCmd39(data));
        }
    }

    private void notifyCmd39(byte[] data) {
        listener27.onData(data);
    }

    private OnCmd27Listener listener27;

    public void setOn0x27Listener(OnCmd27Listener listener) {
        this.listener27 = listener;
    }

    public interface OnCmd27Listener {

        void onData(byte[] data);
    }

    /**
     * Passes the frame to the receive manager's DataSender, then flushes the audio sender queue.
     * Any exception is printed and swallowed, and the flush is then skipped.
     */
    private void handleCmd04(byte[] data) {
        try {
            BleReceiveManager.getInstance().getDataSession().handleCommand(data);
            BleAudioSender.getInstance().flushQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BleReceiveManager handles the length frame synchronously first, so the receive state is
     * already updated when the 0x0b listener later gets the raw frame.
     */
    private void handleCmd11(byte[] data) {
        BleReceiveManager.getInstance().onPacketLength(data);
        RxThreads.main(() -> notifyCmd11(data));
    }

    private void notifyCmd11(byte[] data) {
        if (listener0b != null) {
            listener0b.onData(data);
        }
    }

    private OnCmd0bListener listener0b;

    public void setOn0x0bListener(OnCmd0bListener listener) {
        this.listener0b = listener;
    }

    public interface OnCmd0bListener {
        void onData(byte[] data);
    }

    /**
     * Start frames go straight to BleReceiveManager.onStartCommand, which checks data[1] itself.
     */
    private void handleCmd09(byte[] data) {
        BleReceiveManager.getInstance().onStartCommand(data);
    }

    /**
     * Decodes bytes 1 to 7 as text in the platform default charset; a frame shorter than eight
     * bytes makes the String constructor throw.
     */
    private void handleCmd18(byte[] data) {
        String resourceName = new String(data, 1, 7);
        Logger2.logError("[ble cmd] 设备资源:" + resourceName);
        DeviceComponent.getInstance().setResource(resourceName);
    }

    /**
     * Same layout as handleCmd18: seven bytes from index 1 become the firmware name.
     */
    private void handleCmd17(byte[] data) {
        String firmwareName = new String(data, 1, 7);
        Logger2.logError("[ble cmd] 设备固件:" + firmwareName);
        DeviceComponent.getInstance().setFirmware(firmwareName);
    }

    /**
     * Takes 19 bytes from index 1 as the serial number, so the frame needs at least 20 bytes.
     */
    private void handleCmd15(byte[] data) {
        String sn = new String(data, 1, 19);
        Logger2.logError("[ble cmd] sn:" + sn);
        DeviceComponent.getInstance().setSn(sn);
    }

    /**
     * The first configure argument is always 360. For the second, argument 0x01 selects 40, 0x02
     * selects 80, and every other value, including 0x00, selects 20.
     */
    private void handleCmd32(byte[] data) {
        Logger2.logError("[ble cmd]修改传输的数据");
        if (data[1] == 0x01) {
            BleConfig.configure(360, 40);
        } else if (data[1] == 0x02) {
            BleConfig.configure(360, 80);
        } else {
            BleConfig.configure(360, 20);
        }
    }

    /**
     * 0x01 marks the device connected. 0x00 and any other value both reset DeviceComponent but
     * report different statuses. The status listener is called directly on the current thread, not
     * through RxThreads.
     */
    private void handleCmd12(byte[] data) {
        EBleConnectionStatus status;
        if (data[1] == 0x01) { // 设备连接
            status = EBleConnectionStatus.CONNECT_SUCCESS;
            DeviceComponent.getInstance().setConnected(true);
        } else if (data[1] == 0x00) {
            status = EBleConnectionStatus.CONNECT_FAILED;
            DeviceComponent.getInstance().reset();
        } else {
            status = EBleConnectionStatus.CONNECT_REFUSED;
            DeviceComponent.getInstance().reset();
        }
        BluetoothLeService.getOnBleStatusListener().onBleConnectStatus(status);
    }

    private void noop() {
    }

}
