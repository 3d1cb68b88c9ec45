package com.mivolor.etoolc.component;

import android.os.Handler;
import android.os.Looper;

/**
 * 当前蓝牙设备的状态: 连接, 电量, 充电状态(mode), 序列号, 固件, 资源版本, 型号(设备名)
 * 以及设备上报的设置(音量/亮度, 语速, 休眠时间). 监听在主线程回调.
 */
public class DeviceComponent {
    private static final DeviceComponent instance = new DeviceComponent();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean connected;
    private volatile int level;
    private volatile int mode;
    private volatile String sn = "";
    private volatile String firmware = "";
    private volatile String resource = "";
    private volatile String model = "";
    private volatile int brightness;
    private volatile int speechRate;
    private volatile int tone;
    private DeviceInfoListener infoListener;
    private DeviceSettingListener settingListener;

    public static DeviceComponent getInstance() {
        return instance;
    }

    public interface DeviceInfoListener {
        /** 序列号, 固件与资源版本都已读到 */
        void onInfoChanged();

        void onSnChanged(String sn);

        void onLevelChanged(int level);
    }

    public interface DeviceSettingListener {
        void onBrightnessChanged(int value);

        void onSpeechRateChanged(int value);

        void onToneChanged(int value);
    }

    public void setOnDevInfoListener(DeviceInfoListener listener) {
        infoListener = listener;
    }

    public void setOnModifyVolumeListener(DeviceSettingListener listener) {
        settingListener = listener;
    }

    /** 断开或解绑后清空设备信息 */
    public void reset() {
        connected = false;
        level = 0;
        mode = 0;
        sn = "";
        firmware = "";
        resource = "";
        model = "";
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getLevel() {
        return level;
    }

    public int getBattery() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        mainHandler.post(() -> {
            if (infoListener != null) {
                infoListener.onLevelChanged(level);
            }
        });
    }

    /** 充电状态: 0 未充电, 1 充电中, 2 已充满 */
    public int getMode() {
        return mode;
    }

    public int getChargeState() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
        mainHandler.post(() -> {
            if (infoListener != null) {
                infoListener.onSnChanged(sn);
            }
        });
        checkInfo();
    }

    public String getFirmwareVersion() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
        checkInfo();
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
        checkInfo();
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        mainHandler.post(() -> {
            if (settingListener != null) {
                settingListener.onBrightnessChanged(brightness);
            }
        });
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
        mainHandler.post(() -> {
            if (settingListener != null) {
                settingListener.onSpeechRateChanged(speechRate);
            }
        });
    }

    public void setTone(int tone) {
        this.tone = tone;
        mainHandler.post(() -> {
            if (settingListener != null) {
                settingListener.onToneChanged(tone);
            }
        });
    }

    private void checkInfo() {
        if (!sn.isEmpty() && !firmware.isEmpty() && !resource.isEmpty()) {
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onInfoChanged();
                }
            });
        }
    }
}
