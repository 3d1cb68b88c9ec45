package com.mivolor.etoolc.component;

import com.cm.speech.EnvironmentConfig;
import com.mivolor.etoolc.bean.TTSMSInfo;
import com.mivolor.etoolc.bean.TTSOriginInfo;
import com.mivolor.etoolc.bean.TTsParamsBean;

/**
 * 运行时的语音/工作状态: 存储目录, 前后台, 翻译流程状态, 学习模式, 当前页面, TTS 参数,
 * 以及蓝牙重连的扫描配置. 进程内共享, 不持久化.
 */
public class TtsComponent {
    private static final TtsComponent instance = new TtsComponent();
    private final TtsConfig ttsConfig = new TtsConfig();
    private final ConnectConfig connectConfig = new ConnectConfig();

    public static TtsComponent getInstance() {
        return instance;
    }

    public TtsConfig getTtsConfig() {
        return ttsConfig;
    }

    public TtsConfig getConfig() {
        return ttsConfig;
    }

    public ConnectConfig getConnectConfig() {
        return connectConfig;
    }

    public static class TtsConfig {
        private volatile String storagePath;
        private volatile boolean background;
        private volatile int translateStatus;
        private volatile int mode;
        /** 1 while a study screen drives the device audio, 0 for translation */
        private volatile int workMode;
        private volatile int lastStudyState;
        private volatile int recordModel;
        /** -1 until the main screen is up */
        private volatile int currentPage = -1;
        private volatile int speed;
        private volatile TTsParamsBean ttsParams;
        private volatile TTSMSInfo msInfo;

        /** The app's data folder; logs, audio, firmware and per-user folders sit under it. */
        public String getStoragePath() {
            return storagePath;
        }

        public void setStoragePath(String storagePath) {
            this.storagePath = storagePath;
        }

        public String getBasePath() {
            return storagePath;
        }

        public String getRootPath() {
            return storagePath;
        }

        public String getSavePath() {
            return storagePath;
        }

        public void setBackground(boolean background) {
            this.background = background;
        }

        public boolean isForeground() {
            return !background;
        }

        public int getTranslateStatus() {
            return translateStatus;
        }

        public void setTranslateStatus(int translateStatus) {
            this.translateStatus = translateStatus;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getWorkMode() {
            return workMode;
        }

        public int getStudyState() {
            return workMode;
        }

        public void setStudyState(int studyState) {
            workMode = studyState;
        }

        /** Switches the work mode and keeps the one before for getLastStudyState. */
        public void setStudyMode(int studyMode) {
            lastStudyState = workMode;
            workMode = studyMode;
        }

        public int getLastStudyState() {
            return lastStudyState;
        }

        public int getRecordModel() {
            return recordModel;
        }

        /** 0 while the main screen lives, -1 once it is gone. */
        public void setState(int state) {
            currentPage = state;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public int getSpeed() {
            return speed;
        }

        public TTsParamsBean getTtsParams() {
            return ttsParams;
        }

        public void setTtsParams(TTsParamsBean ttsParams) {
            this.ttsParams = ttsParams;
        }

        /**
         * The OVS settings of TTSFactory's compatible mode, used when no ASR result brought any:
         * the speech SDK's synthesis server and audio encoding.
         */
        public TTSOriginInfo getOriginInfo() {
            TTSOriginInfo info = new TTSOriginInfo();
            info.setUrl(EnvironmentConfig.TtsConfig.getTtsUrl());
            info.setOvsTTSAue(EnvironmentConfig.TtsConfig.getAudioEncoder());
            return info;
        }

        public TTSMSInfo getMsInfo() {
            return msInfo;
        }
    }

    public static class ConnectConfig {
        /** How long a background reconnect scans before it gives up, in ms. */
        private final int scanTimeout = 30000;

        public int getScanTimeout() {
            return scanTimeout;
        }
    }
}
