/*
 * Chooses one of three speech synthesis engines by supportType, configures it from the TTS
 * configuration held by TtsComponent, and forwards text to it. Callers take the shared instance,
 * set the type and listener, then call start before sendText, or call speak, which does both. When
 * neither the primary nor the fallback configuration exists for OVS or Bing, start clears enabled
 * and reports error code -6 to the listener, and sendText then drops text for that type. The
 * listener is handed to an engine only inside start, so setTTSListener must come first.
 */
package com.mivolor.etoolc.tts;

import com.TTSBean;
import com.TTSBingImpl;
import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.bean.TTSMSInfo;
import com.mivolor.etoolc.bean.TTSOriginInfo;
import com.mivolor.etoolc.bean.TTsParamsBean;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.starot.lib_asr_ovs.tts.TtsController;
import com.starot.lib_asr_ovs.tts.TtsParamsInfo;
import com.starot.lib_asr_ovs.tts.TtsSynthesizer;
import com.starot.lib_base_command.TtsListener;

/**
 * @ClassName TTSFactory
 * @Description tts语音合成提供者,支持Bing和OVS的合成
 */
public class TTSFactory {

    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static TTSFactory instance;
    /**
     * All three engines are created with the factory whatever the type; only the one matching
     * supportType is started and fed text.
     */
    private TtsController ovsPlayer = new TtsController();
    private TTSBingImpl bingPlayer = new TTSBingImpl();
    private TtsSynthesizer sdkPlayer = new TtsSynthesizer();
    /**
     * Defaults to OVS and is read by both start and sendText, so changing it between the two sends
     * text to an engine that start did not start.
     */
    private SupportType supportType = SupportType.OVS;
    /**
     * Passed to the engine in start and used for the -6 errors; while it is null those errors are
     * not reported.
     */
    private TtsListener listener;

    /**
     * Set true at every start and cleared only when configuration is missing; sendText checks it
     * for OVS and Bing but not for OVS_SDK.
     */
    private boolean enabled = true; // 是否开启合成

    private TTSFactory() {
    }

    /**
     * 设置支持的合成类型
     *
     * @param supportType
     */
    public void setSupportType(SupportType supportType) {
        // Takes effect at the next start or sendText; an engine that is already running is not
        // stopped.
        this.supportType = supportType;
    }

    /**
     * 设置回调类
     *
     * @param ttsListener
     */
    public void setTTSListener(TtsListener ttsListener) {
        this.listener = ttsListener;
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test keeps two threads
     * that both saw null from each creating an instance.
     */
    public static TTSFactory getInstance() {
        if (instance == null) {
            synchronized (TTSFactory.class) {
                if (instance == null) {
                    instance = new TTSFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 启动tts合成服务
     */
    public void start() {
        // Reset first so that a start after a failed one can enable sending again; the branches
        // below clear it once more if configuration is still missing.
        enabled = true;
        // 获取ovs tts参数信息
        TTsParamsBean tTsParamsBean = TtsComponent.getInstance().getTtsConfig().getTtsParams();
        Logger2.logInfo("tts start tTsParamsBean %s", tTsParamsBean == null ? " tTsParamsBean is null" : tTsParamsBean.toString());
        if (SupportType.OVS == supportType) {
            // OVS fallback order is getTtsParams, then getOriginInfo; the fallback sets no key or
            // ttsType, and its numeric eper and per are turned into strings.
            if (tTsParamsBean == null) {
                // 未获取到ovs服务配置信息，启用兼容模式
                TTSOriginInfo ttsInfo = TtsComponent.getInstance().getTtsConfig().getOriginInfo();
                if (ttsInfo != null) {
                    TtsParamsInfo info = new TtsParamsInfo();
                    info.setClientId(ttsInfo.getClientId());
                    info.setAue(ttsInfo.getOvsTTSAue());
                    info.setEper(String.valueOf(ttsInfo.getOvsTTSEper()));
                    info.setPdt(ttsInfo.getOvsTTSPdt());
                    info.setUrl(ttsInfo.getUrl());
                    info.setTokenUrl(ttsInfo.getTokenUrl());
                    info.setPer(String.valueOf(ttsInfo.getOvsTTSPer()));
                    info.setSecret(ttsInfo.getSecret());
                    ovsPlayer.setTtsParams(info);
                    ovsPlayer.start(listener);
                } else {
                    // ovs 参数为空，不工作
                    enabled = false;
                    if (listener != null) {
                        // The first argument tells the engines apart, 0 here for OVS and 1 below
                        // for Bing, and both branches use -6 when configuration is missing.
                        listener.onError(0, -6);
                    }
                }
            } else {
                // ovs获取到配置，正常工作
                TtsParamsInfo info = new TtsParamsInfo();
                info.setClientId(tTsParamsBean.getClientId());
                info.setKey(tTsParamsBean.getKey());
                info.setAue(tTsParamsBean.getOvsTTSAue());
                info.setEper(tTsParamsBean.getOvsTTSEper());
                info.setPdt(tTsParamsBean.getOvsTTSPdt());
                info.setUrl(tTsParamsBean.getUrl());
                info.setTokenUrl(tTsParamsBean.getTokenUrl());
                info.setTtsType(tTsParamsBean.getTtsType());
                info.setPer(tTsParamsBean.getOvsTTSPer());
                info.setSecret(tTsParamsBean.getSecret());
                ovsPlayer.setTtsParams(info);
                ovsPlayer.start(listener);
            }
        } else if (SupportType.Bing == supportType) {
            if (tTsParamsBean != null) {
                // bing获取到配置
                TTSBean ttsBean = buildBingParams(tTsParamsBean, tTsParamsBean.getToLanguage());
                Logger2.logError("[tts] bing ttsBean 1 :" + ttsBean.toString());
                bingPlayer.configure(ttsBean);
                bingPlayer.start(listener);
            } else {
                // bing 参数兼容处理，使用默认的TTS配置
                TTSMSInfo ttsMsInfo = TtsComponent.getInstance().getTtsConfig().getMsInfo();
                if (ttsMsInfo != null) {
                    TTSBean ttsBean = buildBingParamsFromSms(ttsMsInfo);
                    Logger2.logError("[tts] bing ttsBean 2 :" + ttsBean.toString());
                    bingPlayer.configure(ttsBean);
                    bingPlayer.start(listener);
                } else {
                    // bing 参数为空，不工作
                    enabled = false;
                    if (listener != null) {
                        listener.onError(1, -6);
                    }
                }
            }
        } else if (SupportType.OVS_SDK == supportType) {
            // OVS_SDK takes no configuration here and never clears enabled.
            sdkPlayer.start(listener);
        }
    }

    /**
     * Takes key, url and token url from the default entry of msInfo and fixes language, voice and
     * gender to one Chinese female voice, unlike buildBingParams; the user token comes from the
     * current login result and the temp directory from getSn.
     */
    private TTSBean buildBingParamsFromSms(TTSMSInfo ttsMsInfo) {
        TTSBean mTTSBean = new TTSBean();
        TTSMSInfo.DefaultTtsBean defaultTts = ttsMsInfo.getDefaultTts();
        mTTSBean.setUserToken(UserConfigComponent.getInstance().getLoginResult().getResult().getAuthorization());
        mTTSBean.setMsTTSKEY(defaultTts.getKey());
        mTTSBean.setMsTTSURL(defaultTts.getUrl());
        mTTSBean.setMsTTSToken(defaultTts.getTokenUrl());
        mTTSBean.setMsKey("zh-CN");
        mTTSBean.setMsVoice("Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)");
        mTTSBean.setTempDir(UserConfigComponent.getInstance().getSn());
        mTTSBean.setGender("Female");
        return mTTSBean;
    }

    /**
     * toLanguage 1 selects zh-CN with its voice; any other value, for example 0 or 2, selects
     * en-US with the English voice, and the gender stays Female in both cases.
     */
    private TTSBean buildBingParams(TTsParamsBean tTsParamsBean, int toLanguage) {
        TTSBean mTTSBean = new TTSBean();
        mTTSBean.setUserToken(UserConfigComponent.getInstance().getLoginResult().getResult().getAuthorization());
        mTTSBean.setMsTTSKEY(tTsParamsBean.getKey());
        mTTSBean.setMsTTSURL(tTsParamsBean.getUrl());
        mTTSBean.setMsTTSToken(tTsParamsBean.getTokenUrl());
        // 根据ovs配置的toLanguage 获取播报的语言
        mTTSBean.setMsKey(1 == toLanguage ? "zh-CN" : "en-US");
        mTTSBean.setMsVoice(1 == toLanguage ? "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)" : "Microsoft Server Speech Text to Speech Voice (en-US, ZiraRUS)");
        mTTSBean.setTempDir(UserConfigComponent.getInstance().getSn());
        mTTSBean.setGender("Female");

        return mTTSBean;
    }

    /**
     * 发送要合成的文本
     *
     * @param msg 文本
     */
    public void sendText(String msg) {
        Logger2.logError("[tts ovs] type is %s  , msg ==> %s", supportType, msg);
        if (SupportType.OVS == supportType) {
            // OVS and Bing drop text while disabled; OVS_SDK below has no such check and gets the
            // application context with each text.
            if (!enabled) return;
            ovsPlayer.synthesize(msg);
        } else if (SupportType.Bing == supportType) {
            if (!enabled) return;
            bingPlayer.speak(msg);
        } else if (SupportType.OVS_SDK == supportType) {
            sdkPlayer.speak(msg, MyApplication.appContext);
        }
    }

    /**
     * Starts the engine of the support type and sends it the text.
     */
    public void speak(String msg) {
        // Runs start on every call, so each speak reconfigures the engine from the current
        // TtsComponent data before the text is sent.
        start();
        sendText(msg);
    }

    /**
     * 停止合成工作
     */
    public void stop() {
        // Only the Bing engine is cancelled here; the OVS and OVS_SDK engines are not touched and
        // enabled keeps its value.
        if (bingPlayer != null)
            bingPlayer.cancelAll();
    }

    /**
     * Local has no branch in start or sendText, so with it selected start only logs and resets
     * enabled, and sendText only logs.
     */
    public enum SupportType {
        OVS,
        Bing,// Bing
        Local, // 预留
        OVS_SDK
    }
}
