/*
 * Shared constants for the synthesizer: the text encoding name, the inclusive float range accepted
 * for speed, pitch and volume, the synthesis service address, the version string sent with
 * requests, and timeouts in milliseconds.
 */
package com.aldazo.speechsynthesizer.config;

/**
 * 描述：本类定义引用到的常数定义
 */
public class SpeechConstants {
    public static final String UTF8 = "utf-8";

    public static final int CHECK_DATA_INTERVAL = 200; // 检查数据的时间间隔

    public static final float PARAM_FLOAT_MIN = 0; // 浮点类型参数的最小值
    public static final float PARAM_FLOAT_MAX = 100; // 浮点类型参数的最大值

    public static String SERVER_URL = "http://203.0.113.10:18003/text2audio"; // 合成服务的URL
    public static String CODE_FOR_WHC = "";

    public static String VERSION_NAME = "XY-0.0.1";

    public static int SERVER_ERROR_START = 3000;
    public static int DEFAULT_CONNECTION_TIMEOUT = 3 * 1000; // 3s
    public static int DEFAULT_SO_TIMEOUT = 3 * 1000; // 3s
}
