/*
 * Abstract front end for text-to-speech. newInstance picks the concrete subclass by type, and
 * setParam either overrides the global server URL or hands the key to the shared config. Each
 * speak or synthesize call stores its Bundle in that config and checks the input. It then lets the
 * subclass build or update the data organizer, fires onStartWorking and passes the text or package
 * to the organizer. cancel stops the organizer and reports onCancel. The config, the organizer and
 * the listener are the state shared by all of these steps.
 */
package com.aldazo.speechsynthesizer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldazo.speechsynthesizer.config.SpeechConstants;
import com.aldazo.speechsynthesizer.config.SpeechSynthesizerConfig;
import com.aldazo.speechsynthesizer.data.SpeechDataOrganizer;
import com.aldazo.speechsynthesizer.data.SpeechPackage;
import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;

import java.io.UnsupportedEncodingException;

public abstract class SpeechSynthesizer {

    /**
     * Parameter key strings; the value constants further down are grouped under the key they
     * belong to and are passed as strings too.
     */
    public final static String PARAM_PRODUCT_ID = "pdt";
    public final static String PARAM_PUNC = "puc";
    public final static String PARAM_OPEN_XML = "open_xml";
    /**
     * Scenario name
     */
    public final static String PARAM_STYLE = "sty";

    /*
     * Extra parameters
     */
    /**
     * Language selection: mandarin/english
     */
    public final static String PARAM_LANGUAGE = "lan";
    /**
     * Territory selection
     */
    public final static String PARAM_TERRITORY = "ter";
    public final static String PARAM_SPEED = "spd";
    public final static String PARAM_PITCH = "pit";
    public final static String PARAM_VOLUME = "vol";
    /**
     * Speaker name
     */
    public final static String PARAM_SPEAKER = "per";
    /**
     * Text Encoding
     */
    public final static String PARAM_TEXT_ENCODE = "cod";
    /**
     * Audio encoding type
     */
    public final static String PARAM_AUDIO_ENCODE = "aue";
    /**
     * Audio bit rate
     */
    public final static String PARAM_AUDIO_RATE = "rate";
    public final static String PARAM_BACKGROUND = "bcg";
    public final static String PARAM_NUM_PRON = "num";
    public final static String PARAM_ENG_PRON = "en";
    public final static  String PARAM_TTS_THREAD_PRIORITY = "tts_thread_priority";
    public final static String PARAM_CUSTOM_SYNTH = "custom_synth";

    //value of PARAM_LANGUAGE
    public final static String LANGUAGE_ZH = "ZH";
    public final static String LANGUAGE_EN = "EN";
    //value of PARAM_TEXT_ENCODE
    public final static String TEXT_ENCODE_GBK = "0";
    public final static String TEXT_ENCODE_BIG5 = "1";
    public final static String TEXT_ENCODE_UTF8 = "2";
    //value of PARAM_SPEAKER
    public final static String SPEAKER_FEMALE = "0";
    public final static String SPEAKER_MALE = "1";
    //value of PARAM_AUDIO_ENCODE
    public final static String AUDIO_ENCODE_BV = "0";
    public final static String AUDIO_ENCODE_AMR = "1";
    public final static String AUDIO_ENCODE_OPUS = "2";
    public final static String AUDIO_ENCODE_MP3 = "3";
    public final static String AUDIO_ENCODE_WAV = "6";
    //value of PARAM_AUDIO_RATE
    public final static String AUDIO_BITRATE_BV_16K = "0";
    public final static String AUDIO_BITRATE_AMR_6K6 = "0";
    public final static String AUDIO_BITRATE_AMR_8K85 = "1";
    public final static String AUDIO_BITRATE_AMR_12K65 = "2";
    public final static String AUDIO_BITRATE_AMR_14K25 = "3";
    public final static String AUDIO_BITRATE_AMR_15K85 = "4";
    public final static String AUDIO_BITRATE_AMR_18K25 = "5";
    public final static String AUDIO_BITRATE_AMR_19K85 = "6";
    public final static String AUDIO_BITRATE_AMR_23K05 = "7";
    public final static String AUDIO_BITRATE_AMR_23K85 = "8";
    public final static String AUDIO_BITRATE_OPUS_8K = "0";
    public final static String AUDIO_BITRATE_OPUS_16K = "1";
    public final static String AUDIO_BITRATE_OPUS_18K = "2";
    public final static String AUDIO_BITRATE_OPUS_20K = "3";
    public final static String AUDIO_BITRATE_OPUS_24K = "4";
    public final static String AUDIO_BITRATE_OPUS_32K = "5";
    public static final String AUDIO_BITRATE_MP3_8K = "0";
    public static final String AUDIO_BITRATE_MP3_11K = "1";
    public static final String AUDIO_BITRATE_MP3_16K = "2";
    public static final String AUDIO_BITRATE_MP3_24K = "3";
    public static final String AUDIO_BITRATE_MP3_32K = "4";

    /**
     * The only type newInstance recognises; it shares the value 0 with SYNTHESIZER_REQUEST_SUCCESS
     * but is a separate kind of constant.
     */
    public static final int SYNTHESIZER_SERVER = 0;

    /**
     * 没有错误产生
     */
    public static final int SYNTHESIZER_REQUEST_SUCCESS = 0;

    /**
     * 请求/下载Licence发生错误
     */
    public static final int SYNTHESIZER_LICENCE_DOWNLOAD_FAILED = 1001;

    /**
     * 获取授权失败
     */
    public static final int SYNTHESIZER_AUTH_FAILED = 1002;

    /**
     * TTS 返回资源错误
     */
    public static final int SYNTHESIZER_ENGINE_RESOURCE_NOT_MATCH = 1004;

    /**
     * TTS 返回参数错误
     */
    public static final int SYNTHESIZER_ENGINE_PARAM_ERROR = 1005;

    /**
     * TTS 返回内部错误
     */
    public static final int SYNTHESIZER_ENGINE_INTERNAL_ERROR = 1006;

    /**
     * TTS 引擎初始化中
     */
    public static final int SYNTHESIZER_ENGINE_IS_INITIALIZING = 1007;

    /**
     * 初始化时参数错误
     */
    public static final int SYNTHESIZER_ERROR_INIT_PARAM_ERROR = 2001;

    /**
     * 未初始化
     */
    public static final int SYNTHESIZER_ERROR_UNINITIALIZED_ERROR = 2002;

    /**
     * TTS引擎繁忙
     */
    public static final int SYNTHESIZER_ERROR_BUSY = 2003;

    /**
     * TTS文本为空
     */
    public static final int SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR = 2004;

    /**
     * TTS文本过长
     */
    public static final int SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR = 2005;

    /**
     * TTS 播放器未初始化
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_STARTED = 2006;

    /**
     * TTS 播放器状态不在播放中
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING = 2007;

    /**
     * TTS 播放器状态不在打断状态
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED = 2008;

    /**
     * 没有蓝牙权限
     */
    public static final int SYNTHESIZER_ERROR_NO_BLUETOOTH_PERMISSION = 2009;

    /**
     * 蓝牙设备不存在或不可用
     */
    public static final int SYNTHESIZER_ERROR_BLUETOOTH_SCO_UNAVAILABLE = 2010;

    /**
     * 参数Key不存在
     * TTS0x07DB
     */
    public static final int PARAM_KEY_INVALID = 2011;

    /**
     * 参数不合法
     * TTS0x07DC
     */
    public static final int PARAM_VALUE_INVALID = 2012;

    /**
     * text无法被编码
     * TTS0x07DD
     */
    public static final int SYNTHESIZER_UNSUPPORTED_ENCODING = 2013;

    /**
     * 加载so失败
     * TTS0x07DE
     */
    public static final int SYNTHESIZER_SO_UNSATISFIED_LINK_ERROR = 2014;

    /**
     * 向合成服务器请求连接失败
     */
    public final static int SYNTHESIZER_ERROR_CONNECT_ERROR = 3001;

    /**
     * 向合成服务器请求连接超时
     */
    public final static int SYNTHESIZER_ERROR_CONNECTION_TIMEOUT = 3002;

    /**
     * 无法连接到合成服务器
     */
    public final static int SYNTHESIZER_ERROR_CANNOT_CONNECT_TO_SERVER = 3003;

    /**
     * 网络已断开
     */
    public final static int SYNTHESIZER_ERROR_NETWORK_DISCONNECTED = 3004;

    /**
     * 解析合成服务器返回的数据时发生错误
     */
    public final static int SYNTHESIZER_ERROR_RESPONSE_PARSE_ERROR = 3500;

    /**
     * 合成服务器返回参数错误
     */
    public final static int SYNTHESIZER_PARAM_ERROR = 3501;

    /**
     * 鉴权失败
     */
    public final static int SYNTHESIZER_VERIFY_ERROR = 3502;

    /**
     * 后端错误
     */
    public final static int SYNTHESIZER_BACKEND_ERROR = 3503;

    /**
     * Player error codes, continuing the grouping above: 1xxx engine and licence, 2xxx local input
     * and state, 3xxx network and server, 4xxx player.
     */
    public final static int SPEECH_PLAYER_ERROR_NO_DATA_PLAYED = 4001;
    public final static int SPEECH_PLAYER_ERROR_PLAYER_DIED = 4002;
    public final static int SPEECH_PLAYER_ERROR_INIT_FAILED = 4003;
    public final static int SPEECH_PLAYER_ERROR_UNKNOWN = 4004;
    public final static int SPEECH_PLAYER_ERROR_RELEASED = 4005;

    /**
     * 推荐的调用策略：自动监测
     */
    public static final int SYNTHESIZER_AUTO = 2;

    /**
     * 保留类型（暂无定义）
     */
    public static final int SYNTHESIZER_RESERVE = 1;

    public static final String EXTRA_CONNECTION_TIMEOUT = "com.aldazo.tts.connection.timeout";

    public static final String EXTRA_SO_TIMEOUT = "com.aldazo.tts.so.timeout";

    /**
     * Bundle key read in both synthesize paths to decide the needCheckTrial argument handed to the
     * data organizer.
     */
    protected static final String FLAG_NEED_CHECK_TRIAL = "com.aldazo.tts.check.trial";

    /**
     * Default that the subclass constructor overwrites with the caller's init string.
     */
    protected String mInitParams = "1";

    protected Context mContext;

    /**
     * Set by the base constructor and handed to the data organizer when it is built; its params
     * field is replaced on every speak or synthesize call that takes a Bundle.
     */
    protected SpeechSynthesizerConfig mSynthesizeConfig = null;
    /**
     * Stays null until initDataOrganizer runs during a synthesis call, which only happens when a
     * listener is set.
     */
    protected SpeechDataOrganizer mDataOrganizer = null;

    protected SpeechSynthesizerListener mSSListener;

    /**
     * Runs before any subclass constructor body, so the config already exists when the subclass
     * stores its fields and later builds the organizer.
     */
    protected SpeechSynthesizer() {
        mSynthesizeConfig = new SpeechSynthesizerConfig();
    }


    /**
     * Returns null for any type other than SYNTHESIZER_SERVER, for example SYNTHESIZER_AUTO (2),
     * so callers must check the result.
     */
    public static SpeechSynthesizer newInstance(int type, Context context, String initParams, SpeechSynthesizerListener SSListener) {
        SpeechSynthesizer ret;

        switch (type) {
            case SYNTHESIZER_SERVER:
                ret = new ServerSpeechSynthesizer(context, initParams, SSListener);
                break;
            default:
                ret = null;
                break;
        }

        return ret;
    }

    public abstract int getSynthesizerType();

    public abstract void setAppId(String appId);

    public abstract void setApiKey(String apiKey, String secretKey);

    /**
     * Logs the version constant at debug level and returns it unchanged.
     */
    public String libVersion() {
        SpeechLogger.logD("SDK Version: " + SpeechConstants.VERSION_NAME);
        return SpeechConstants.VERSION_NAME;
    }

    /**
     * The key "server" is matched case-insensitively, so "Server" works too; it writes the static
     * SERVER_URL, which all instances read, returns 0 on success and PARAM_VALUE_INVALID (2012)
     * for an empty value. Every other key goes to the config together with this synthesizer's
     * type. param must be non-null.
     */
    public int setParam(String param, String value) {
        if (param.equalsIgnoreCase("server")) {
            if (value.length() == 0) {
                return PARAM_VALUE_INVALID;
            }
            SpeechConstants.SERVER_URL = value;
            return 0;
        }
        return mSynthesizeConfig.setParam(getSynthesizerType(), param, value);
    }

    /**
     * Passes a null Bundle, which also clears any params left over from an earlier call.
     */
    public void speak(String text) {
        speak(text, null);
    }

    /**
     * Replaces the stored params even when config is null, then runs the same checks as
     * synthesize(String).
     */
    public void speak(String text, Bundle config) {
        SpeechLogger.logD("speak text: " + text);
        mSynthesizeConfig.params = config;
        synthesize(text);
    }

    /**
     * Same effect as speak(String, Bundle); only the log text differs.
     */
    public void synthesize(String text, Bundle config) {
        SpeechLogger.logD("synthesize text: " + text);
        mSynthesizeConfig.params = config;
        synthesize(text);
    }

    /**
     * Uses whatever params are already stored, so a direct call reuses the Bundle from the
     * previous speak or synthesize call. Each failed check reports an error and returns before
     * onStartWorking.
     */
    public void synthesize(String text) {

        // check text
        if (text == null || text.length() == 0) {
            if (mSSListener != null) {
                SpeechLogger.logD("synthesizer onError");
                SpeechError error = new SpeechError(SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR);
                mSSListener.onError(error);
            }
            return;
        }
        // Length is measured in GBK bytes: a Chinese character counts 2 and ASCII counts 1. If the
        // charset is unavailable, the character count is used instead.
        int byteLen = 0;
        try {
            byte[] bts = text.getBytes("gbk");
            byteLen = bts.length;
        } catch (UnsupportedEncodingException ex) {
            byteLen = text.length();
        }
        // The limit is 6 * 1024 = 6144 bytes, about 3072 Chinese characters. The error is reported
        // and synthesis does not start.
        if (byteLen > 6 * 1024) {
            if (mSSListener != null) {
                SpeechLogger.logD("synthesizer onError");
                SpeechError error = new SpeechError(SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR);
                mSSListener.onError(error);
            }
            return;
        }

        // The organizer is only built or updated when a listener exists.
        if (mSSListener != null) {
            initDataOrganizer(mSSListener);
        } else {
            SpeechLogger.logD("mSSListener is null");
        }

        // With no Bundle the trial check is on; with a Bundle that lacks the flag it is off,
        // because getBoolean's default is false here.
        boolean needCheckTrial = true;
        if (mSynthesizeConfig.params != null) {
            needCheckTrial = mSynthesizeConfig.params.getBoolean(FLAG_NEED_CHECK_TRIAL, false);
        }

        // onStartWorking fires only after the input checks pass and before the organizer begins.
        if (mSSListener != null) {
            SpeechLogger.logD("synthesizer start working");
            mSSListener.onStartWorking();
        }

        // Hands the checked text and trial flag to the organizer, which carries on from here.
        mDataOrganizer.startSynthesize(text, needCheckTrial);
    }

    /**
     * Implementations create mDataOrganizer when it is null and attach the given listener; it runs
     * on every synthesis call that has a listener.
     */
    protected abstract void initDataOrganizer(SpeechSynthesizerListener listener);

    /**
     * onCancel is reported even when nothing was running or no organizer exists yet.
     */
    public void cancel() {
        cancelPotentialTasks();
        SpeechLogger.logD("synthesize canceled!");
        if (mSSListener != null) {
            mSSListener.onCancel();
        }
    }

    /**
     * Overridable hook for cancelling extra work; the base version only stops synthesis.
     */
    protected void cancelPotentialTasks() {
        SpeechLogger.logD("cancelPotentialTasks!");
        cancelSynthesize();
    }

    protected void cancelSynthesize() {
        // Needed because cancel may come before any synthesis has created the organizer.
        if (mDataOrganizer != null) {
            mDataOrganizer.cancel();
        }
    }

    public void speak(SpeechPackage speechPackage) {
        speak(speechPackage, null);
    }

    /**
     * Package counterpart of speak(String, Bundle): it stores the Bundle, then delegates.
     */
    public void speak(SpeechPackage speechPackage, Bundle config) {
        mSynthesizeConfig.params = config;
        synthesize(speechPackage);
    }

    /**
     * A package needs a non-empty serialNumber; a null or blank one is reported with the
     * empty-text error code. Unlike the text path, no byte-length limit is applied here.
     */
    protected void synthesize(SpeechPackage speechPackage) {

        // check speechPackage
        if (speechPackage == null || TextUtils.isEmpty(speechPackage.serialNumber)) {
            if (mSSListener != null) {
                SpeechLogger.logD("synthesizer onError");
                SpeechError error = new SpeechError(SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR);
                mSSListener.onError(error);
                return;
            }
        }

        if (mSSListener != null) {
            initDataOrganizer(mSSListener);
        } else {
            SpeechLogger.logD("mSSListener is null");
        }

        // Same trial-flag rule as for text: on without a Bundle, off if the Bundle lacks the flag.
        boolean needCheckTrial = true;
        if (mSynthesizeConfig.params != null) {
            needCheckTrial = mSynthesizeConfig.params.getBoolean(FLAG_NEED_CHECK_TRIAL, false);
        }

        if (mSSListener != null) {
            SpeechLogger.logD("synthesizer start working");
            mSSListener.onStartWorking();
        }

        // Hands the whole package and the trial flag to the organizer.
        mDataOrganizer.startSynthesize(speechPackage, needCheckTrial);

    }

}
