/*
 * Holds the client's error tables: numeric ids, error texts of the form "number, description", and
 * event codes. setErrorInfo builds a message of the form "#", then a two-digit id, then the text,
 * then a trailing period. The three getError methods parse such a message back with one shared
 * pattern. Each reads the digit run after "#", in which the id and the text's number are joined,
 * and splits it by arithmetic into a system part, a module part and a low part. All values are
 * static constants, so the class holds no mutable state.
 */
package com.cm.speech.asr;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：客户端error code定义文件
 */
@SuppressLint("DefaultLocale")
public final class Er {

    /**
     * Error ids as defined by Android SpeechRecognizer; ERROR_INNER_ID is used for inner errors.
     */
    public static class ErAndroidID {
        /**
         * Ids that setErrorInfo places in front of an error text; every value shown is below 100,
         * so %02d always yields at most two digits.
         */
        public static final int ERROR_AUDIO = 3;
        public static final int ERROR_CLIENT = 5;
        public static final int ERROR_INNER_ID = 11;
        public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;
        public static final int ERROR_NETWORK = 2;
        public static final int ERROR_NETWORK_TIMEOUT = 1;
        public static final int ERROR_NO_MATCH = 7;
        public static final int ERROR_RECOGNIZER_BUSY = 8;
        public static final int ERROR_SERVER = 4;
        public static final int ERROR_SPEECH_TIMEOUT = 6;

    }

    /**
     * 错误描述，格式为：错误号, 描述。
     */
    public static class ErDescriptor {

        /**
         * String.format receives no arguments here and the texts hold no '%', so each constant
         * equals its literal text.
         */
        public static final String ERROR_DECODER_CLOSED = String.format("9916, decoder already closed.");
        public static final String ERROR_NON_EXPECTED = String.format("9910, Non expected error.");
        public static final String ERROR_NON_SUPPORT_REQUEST_TYPE = String.format("9911, non-support request type.");
        public static final String ERROR_SERVER_HTTP_CONTENT = String.format("9917, server create http-request content fail.");
        public static final String ERROR_SERVER_NETWORK_UNKNOWN = String.format("9919, server network unknown error.");

        /** 录音读buffer时间过长 */
        public static final String ERROR_MIC_READ_BUFFER_TOO_LONG = String.format("8001, mic read buffer too long.");
        /** 录音过程中出错  */
        public static final String ERROR_MIC_RECORDING = String.format("8002, mic recording error.");
        /** 录音已经被关闭 */
        public static final String ERROR_MIC_ALREADY_CLOSED = String.format("8003, mic already closed.");
        /** 录音超时 */
        public static final String ERROR_AUDIO_MIC_RECORDING_TIME_LIMIT = String.format("8004, mic audio recording is over time limit, just like 60s.");
        /** 录音cyclebuffer已经被关闭  */
        public static final String ERROR_CYCLE_BUFFER_CLOSED = String.format("8005, cycle buffer already closed.");

        public static final String ERROR_MIC_START = String.format("1110, audioRecord start failed, maybe recording  permission is forbidden.");
        public static final String ERROR_CONNECT_NETWORK = String.format("1210, can't connect to network.");
        public static final String ERROR_NETWORK_END_OF_SPEECH_TIMEOUT = String.format("1310, Network operation timeout of speech end.");

        public static final String ERROR_JNI_VAD_DETECT_NON_SPEECH = String.format("1411, vad detect non speech, you should speak something.");
        public static final String ERROR_QNET_CONNECT_NETWORK = String.format("1213, qnet connection closed.");
        public static final String ERROR_FROM_SERVER = String.format("2110, error info from server.");
        public static final String ERROR_SERVER_RESPONSE_JSON_PARSE = String.format("2111, server result json parse error.");
        public static final String ERROR_MOVEL_VAD_INITIAL = String.format("1510, model vad initial error.");

        public static final String ERROR_FILE_RECORDING_START = String.format("1010, file audio recording start error, maybe infile road wrong.");
        public static final String ERROR_NETWORK_URL = String.format("1011, url parse error, maybe url setting wrong.");
        public static final String ERROR_MIC_SAMPLE_RATE = String.format("1012, invalid sample rate.");
        public static final String ERROR_NON_SUPPORT_USER_PARAM_TYPE = String.format("1013, no supported user param type.");
        public static final String ERROR_USER_PARAM_NULL_VALUE = String.format("1014, user param value can't be null.");
        public static final String ERROR_SERVER_ESSENTIAL_PARAM = String.format("1015, server lost essential param, must setting.");
        public static final String ERROR_WAKEUP_RES_FILE = String.format("1016, wakeup res file error, must setting.");
        public static final String ERROR_WAKEUP_WORDS = String.format("1017, wakeup words error, must setting.");
        public static final String ERROR_LOCAL_DECODER_RES_FILE = String.format("1018, local decoder res file error, must setting.");
        public static final String ERROR_LOCAL_DECODER_SCENE = String.format("1019, local decoder scene error, must setting.");
        public static final String ERROR_WAKEUP_LICENCE_FILE = String.format("1020, wakeup license file error, must setting.");
        public static final String ERROR_SERVER_NETWORK_PROTOCOL = String.format("1211, server network protocol error.");
        public static final String ERROR_SERVER_NETWORK_SOCKET = String.format("1212, server network socket error.");
        public static final String ERROR_QNET_BACKEND = String.format("1214, qnet back end error.");
        public static final String ERROR_QNET_CREATE_FAILED = String.format("1215, Qnet Create failed.");
        public static final String ERROR_QNET_SETJNIENV_FAILED = String.format("1216, Qnet SetJniEnv failed.");
        public static final String ERROR_QNET_CONNECT_FAILED = String.format("1217, Qnet Connect failed.");
        public static final String ERROR_QNET_SENDDATA_FAILED = String.format("1218, Qnet SendData failed.");
        public static final String ERROR_SERVER_NETWORK_SOCKET_TIMEOUT = String.format("1311, server network socket timeout.");
        public static final String ERROR_SERVER_NETWORK_CONNECT_TIMEOUT = String.format("1312, server network connect timeout.");
        public static final String ERROR_DECODER_NO_SPEECH = String.format("1410, decoder no get speech, maybe volume is too small.");
        public static final String ERROR_JNI_VAD_DETECT_TOO_SHORT_SPEECH = String.format("1412, vad detect speech too short.");
        public static final String ERROR_QUICK_CANCEL_REQUEST = String.format("1413, quick cancel request, maybe click too fast.");
        public static final String ERROR_WAKEUP_INITIAL = String.format("1610, wakeup initial error.");
        public static final String ERROR_WAKEUP_ERROR = String.format("1611, wakeup processing error.");
        public static final String ERROR_LOCAL_DECODER_INITIAL = String.format("1710, local decoder initial error.");
        public static final String ERROR_LOCAL_DECODER_OVER = String.format("1711, local decoder return -2, should not happened.");
        public static final String ERROR_JNI_VAD_DETECT_TOO_LONG_SPEECH = String.format("2015, vad detect speech too long.");
        public static final String ERROR_JNI_VAD_DETECT_UNKNOWN = String.format("2016, vad detect unkown error.");
        public static final String ERROR_FROM_SERVER_QUALITY = String.format("2113, error info from server decoder.");
        public static final String ERROR_FROM_SERVER_RECOGNITION = String.format("2114, error info from server recognition.");
        public static final String ERROR_JNI_VAD_DETECT = String.format("2012, vad detect error.");
        public static final String ERROR_JNI_VAD_SEND_DATA = String.format("2011, vad send data error.");
        public static final String ERROR_JNI_VAD_FEEDBACK_DATA = String.format("2017, vad feedback data error");
        public static final String ERROR_JNI_VAD_SET_PARAM = String.format("2010, vad set param error.");
        public static final String ERROR_SERVER_RESPONSE_STATUS = String.format("2112, server result status error.");
        public static final String ERROR_SERVER_SPEAKER_EXCEPTION = String.format("11110, server speaker exception.");

    }

    /**
     * Event codes live in a separate 10002 to 10026 space and are never passed through
     * setErrorInfo or the parsers below.
     */
    public static final int EVENT_ANDROID_ERROR             = 10016;
    public static final int EVENT_CORPUS_TYPE = 10003;
    public static final int EVENT_ERROR_TYPE = 10002;
    public static final int EVENT_NETWORK_DISCONNECT = 10019;
    public static final int EVENT_RESULT_FINAL_TIMEOUT = 10022;
    public static final int EVENT_RESULT_LONG_OTHER = 10023;
    public static final int EVENT_RESULT_SHORT_TIMEOUT = 10021;
    public static final int EVENT_SILENCE_END = 10018;
    public static final int EVENT_SPEECH_BEGIN = 10010;
    public static final int EVENT_SPEECH_END = 10011;
    public static final int EVENT_SPEECH_EXIT = 10017;
    public static final int EVENT_SPEECH_PARTIAL = 10015;
    public static final int EVENT_SPEECH_RECEIVED = 10013;
    public static final int EVENT_SPEECH_RESULTS = 10014;
    public static final int EVENT_SPEECH_VOLUME = 10012;
    public static final int EVENT_SPEECH_TIMEOUT = 10020;
    public static final int EVENT_AWAKEN_WORD_UPDATE = 10025; //唤醒词变更
    public static final int EVENT_SPEECH_DATA = 10026;
    public static final int EVENT_SPEECH_READY = 10009;
    public static final int EVENT_WAKEUP_RESULT = 10005;
    public static final int EVENT_WAKEUP_FIRST_LEVEL = 10024;
    public static final int EVENT_WAKEUP_ONESHOT = 10006;
    public static final int EVENT_WAKEUP_ONESHOT_NOT = 10007;

    public static final int EVENT_WAKEUP_EXIT=10008;

    /**
     * 计算错误名称的系统id，注意检查读入字符串是否存在
     *
     * @param errorString 错误代码
     * @return 错误号除以10000的结果，不在1~9之间时返回-1
     */
    public static int getErrorSystemAndroidID(String errorString) {
        // Matches "#", a run of digits, optional tabs, a comma and at least one more character;
        // find with the "^" anchor only matches at the very start of the string.
        final String format = "^#(\\d+)[\t]*,.+";
        Pattern pattern = Pattern.compile(format);
        Matcher m = pattern.matcher(errorString);
        int errorNumID = -1;
        if (m.find()) {
            // The id and the text's number are read as a single integer. For example,
            // setErrorInfo(2, ERROR_CONNECT_NETWORK) gives "#021210, ...", which parses as 21210,
            // and 21210 / 10000 = 2. A digit run past int range makes parseInt throw
            // NumberFormatException.
            errorNumID = Integer.parseInt(m.group(1)) / 10000;
        }
        // Only results from 1 to 9 are returned. With ERROR_INNER_ID the message starts "#119916",
        // which gives 11 and so returns -1, the same value as no match.
        if (errorNumID > 0 & errorNumID < 10) {
            return errorNumID;
        } else {
            return -1;
        }
    }

    /**
     * 计算错误名称的主模块id，注意检查读入字符串是否存在
     *
     * @param errorString 错误代码
     * @return 错误号除以100后的末两位，未匹配时返回-1
     */
    public static int getErrorMainID(String errorString) {
        final String format = "^#(\\d+)[\t]*,.+";
        Pattern pattern = Pattern.compile(format);
        Matcher m = pattern.matcher(errorString);
        int errorNumID = -1;
        if (m.find()) {
            // Drops the last two digits and keeps the next two. For "#021210" this is 21210 / 100
            // = 212, and 212 % 100 = 12; for "#119916" it is 1199 % 100 = 99.
            errorNumID = (Integer.parseInt(m.group(1)) / 100) % 100;
        }

        return errorNumID;
    }

    /**
     * 计算错误名称的最小id，注意检查读入字符串是否存在
     *
     * @param errorString 错误代码
     * @return 错误号的末四位，未匹配时返回-1
     */
    public static int getErrorID(String errorString) {
        final String format = "^#(\\d+)[\t]*,.+";
        Pattern pattern = Pattern.compile(format);
        Matcher m = pattern.matcher(errorString);
        int errorNumID = -1;
        if (m.find()) {
            // Keeps the last four digits, which equal the text's own number when that number has
            // four digits. For example, 21210 % 10000 = 1210 and 119916 % 10000 = 9916.
            errorNumID = Integer.parseInt(m.group(1)) % 10000;
        }

        return errorNumID;
    }

    public static String setErrorInfo(int idid, String errorString) {
        // The id is zero-padded to two digits and the text is appended with an extra ".". For
        // example, (11, "9916, decoder already closed.") gives "#119916, decoder already
        // closed..".
        return String.format("#%02d%s", idid, errorString + ".");
    }

    public static String setErrorInfo(String errorString) {
        // Tags the text with the inner-error id 11, which is how AsrDecoder builds its
        // closed-decoder message.
        return setErrorInfo(Er.ErAndroidID.ERROR_INNER_ID, errorString);
    }
}
