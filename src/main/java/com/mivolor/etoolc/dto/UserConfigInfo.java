/*
 * Holds a user's configuration in memory. Each field starts from the default registered on its
 * matching UserConfigComponent.Key, and setters and getters replace or read it. Three nested enums
 * pair codes with display text. getSn, getDeviceMac, getLanguage, getVoiceLevel and
 * isContinuousScan return the same fields as getSerialNumber, getBindDeviceInfo, getFromLanguage,
 * getVolumeSize and getBleScanContinuous, so each pair always agrees.
 */
package com.mivolor.etoolc.dto;

import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.UserConfigComponent;

/**
 * @function: 用户配置信息
 */
public class UserConfigInfo {
    /**
     * Resource text is read from MyApplication.appContext when the enum class initialises.
     * appContext must therefore be set before any constant is first used; otherwise the
     * NullPointerException surfaces as ExceptionInInitializerError.
     */
    public enum DeviceSleepTimeEnum {

        THREE(60 * 3, MyApplication.appContext.getResources().getString(R.string.time_3)),
        FIVE(60 * 5, MyApplication.appContext.getResources().getString(R.string.time_5)),
        TEN(60 * 10, MyApplication.appContext.getResources().getString(R.string.time_10)),
        FIFTEEN(60 * 15, MyApplication.appContext.getResources().getString(R.string.time_15)),
        /**
         * EMPTY has code 0 and empty text; the other codes are 180, 300, 600 and 900.
         */
        EMPTY(0, "");

        private Integer code;
        private String msg;


        public Integer getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        DeviceSleepTimeEnum(Integer code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    public enum TvSpEnum {
        /**
         * Codes run 0, 1 and 2; getType returns the code and getMsg returns the fixed label.
         */
        Def(0, "默认"), MIDDLE(1, "中"), BIG(2, "大");
        private int type;
        private String msg;

        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        TvSpEnum(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }
    public enum AudioQualityType{
        /**
         * K16 is 0, K08 is 1 and EMPTY is -1 with empty text, so -1 tells EMPTY apart from both
         * other constants.
         */
        K16(0,"高清"),K08(1,"普通"),EMPTY(-1,"");
        private int type;
        private String msg;

        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        AudioQualityType(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }
    }
    /**
     * Each cast assumes the key's defaultValue holds this field's type; a mismatch throws
     * ClassCastException when a UserConfigInfo is constructed.
     */
    private Boolean bleScanContinuous = (Boolean) UserConfigComponent.Key.bleScanContinuous.defaultValue;//是否连续扫描蓝牙设备
    private Boolean musicSaveService = (Boolean) UserConfigComponent.Key.musicSaveService.defaultValue;//是否自动存储音频文件
    private Integer volumeSize = (Integer) UserConfigComponent.Key.VolumeSize.defaultValue;
    private Integer textSize = (Integer) UserConfigComponent.Key.TextSize.defaultValue;
    /**
     * No setter in this class assigns audioQuality or deviceSleepTime after construction.
     */
    private Integer audioQuality = (Integer) UserConfigComponent.Key.AudioQuality.defaultValue;
    private Integer deviceSleepTime = (Integer) UserConfigComponent.Key.DeviceSleepTime.defaultValue;
    private String bindDeviceInfo = (String) UserConfigComponent.Key.BindDeviceInfo.defaultValue;//绑定的蓝牙设备信息
    private String fromLanguage = (String) UserConfigComponent.Key.fromLanguage.defaultValue;
    private Boolean buy = (Boolean) UserConfigComponent.Key.Buy.defaultValue;//是否购买
    private Boolean openLight = (Boolean) UserConfigComponent.Key.isOpenLight.defaultValue;
    private Boolean noise = (Boolean) UserConfigComponent.Key.noise.defaultValue;//是否开启降噪
    private Boolean tips = (Boolean) UserConfigComponent.Key.Tips.defaultValue;//是否播放提示音
    private Integer textbookId = (Integer) UserConfigComponent.Key.textbook_id.defaultValue;
    private Integer textbookType = (Integer) UserConfigComponent.Key.textbook_type.defaultValue;
    private String serialNumber = (String) UserConfigComponent.Key.sn.defaultValue;

    public void setBleScanContinuous(Boolean bleScanContinuous) {
        this.bleScanContinuous = bleScanContinuous;
    }

    public void setVolumeSize(Integer volumeSize) {
        this.volumeSize = volumeSize;
    }

    public void setBindDeviceInfo(String bindDeviceInfo) {
        this.bindDeviceInfo = bindDeviceInfo;
    }

    public void setMusicSaveService(Boolean musicSaveService) {
        this.musicSaveService=musicSaveService;
    }

    public void setTextSize(Integer textSize) {
        this.textSize = textSize;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public void setBuy(Boolean buy) {
        this.buy = buy;
    }

    public void setTextbookId(Integer textbookId) {
        this.textbookId = textbookId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setOpenLight(Boolean openLight) {
        this.openLight = openLight;
    }

    public void setTextbookType(Integer textbookType) {
        this.textbookType = textbookType;
    }

    public void setNoise(Boolean noise) {
        this.noise = noise;
    }

    public void setTips(Boolean tips) {
        this.tips = tips;
    }

    public Boolean getBleScanContinuous() {
        return bleScanContinuous;
    }

    public Integer getVolumeSize() {
        return volumeSize;
    }

    public Integer getAudioQuality() {
        return audioQuality;
    }

    public String getBindDeviceInfo() {
        return bindDeviceInfo;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public Integer getTextbookId() {
        return textbookId;
    }

    public Integer getTextbookType() {
        return textbookType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Alias of getSerialNumber, so setSerialNumber changes both.
     */
    public String getSn() {
        return serialNumber;
    }

    /** The bound device's address. */
    public String getDeviceMac() {
        // Same field as getBindDeviceInfo; whatever setBindDeviceInfo stored is returned
        // unchanged.
        return bindDeviceInfo;
    }

    public String getLanguage() {
        return fromLanguage;
    }

    /**
     * Alias of getVolumeSize, so setVolumeSize changes both.
     */
    public Integer getVoiceLevel() {
        return volumeSize;
    }

    /**
     * Returns the boxed value; if null was stored through setBleScanContinuous, a caller that
     * unboxes it in a condition gets NullPointerException.
     */
    public Boolean isContinuousScan() {
        return bleScanContinuous;
    }
}
