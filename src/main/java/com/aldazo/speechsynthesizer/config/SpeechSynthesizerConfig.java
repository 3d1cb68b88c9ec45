/*
 * Holds synthesis parameters as string key/value pairs, checks them before storing them, and hands
 * out the subset the server understands. setParam returns 2011 for a key that is not a server key
 * or a type other than 0, 2012 for a bad value, and 0 on success. getServerConfig drops local-only
 * entries such as tts_thread_priority. The key sets and the app id are static and shared by all
 * instances.
 */
package com.aldazo.speechsynthesizer.config;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizerConfig {
	private static Set<String> mServerKeys = new HashSet<String>();
	private static Set<String> mCommonKeys = new HashSet<String>();
	private static String mAppId = "";

	public Bundle params;
	private HashMap<String, String> mConfig = new HashMap<String, String>();

	public SpeechSynthesizerConfig() {
		mCommonKeys.add("spd"); // 合成服务参数——语速
		mCommonKeys.add("pit"); // 合成服务参数——音调
		mCommonKeys.add("vol"); // 合成服务参数——音量

		// 共有参数
		mServerKeys.add("pdt"); // 合成服务参数——设备类型
		mServerKeys.add("cod"); // 合成服务参数——文本字符集格式
		mServerKeys.add("aue"); // 合成服务参数——音频格式
		mServerKeys.add("rate"); // 合成服务参数——返回码率
		mServerKeys.add("lan"); // 合成服务参数——语言
		mServerKeys.add("per"); // 合成服务参数——发音人
		mServerKeys.add("num"); // 合成服务参数——数字处理方式
		mServerKeys.add("en"); // 合成服务参数——英文分词处理方式
		mServerKeys.add("sty"); // 合成服务参数——说话风格
		mServerKeys.add("bcg"); // 合成服务参数——背景音乐
		mServerKeys.add("ter"); // 合成服务参数——终端行业
		mServerKeys.add("puc"); // 合成服务参数——标点读法
		mServerKeys.addAll(mCommonKeys); // 合成服务参数——语速、音调和音量

		// "cod" must stay present, because RequestDispatcher calls equals on it without checking
		// for null.
		mConfig.put("lan", "ZH"); // 默认为中文合成
		mConfig.put("aue", "1");
		mConfig.put("cod", "2"); // 默认为utf-8
		mConfig.put("tts_thread_priority",
				Integer.toString(Thread.NORM_PRIORITY));
	}

	public int setParam(int type, String key, String value) {
		if (!isKeyValid(type, key)) {
			return 2011;
		}
		if (!isValueValid(type, key, value)) {
			return 2012;
		}
		mConfig.put(key, value);
		return 0;
	}

	public Map<String, String> getServerConfig() {
		// The shallow clone lets retainAll trim the copy's keys without removing entries from
		// mConfig.
		Map<String, String> config = (Map<String, String>) mConfig.clone();
		config.keySet().retainAll(mServerKeys);
		return config;
	}

	private boolean isKeyValid(int type, String key) {
		boolean isValid = true;
		switch (type) {
		case 0:
			if (!mServerKeys.contains(key)) {
				isValid = false;
			}

			break;
		default:
			isValid = false;
			break;
		}

		return isValid;
	}

	private boolean isValueValid(int type, String key, String value) {
		// Integer text of one or two characters passes, such as "15" or "-5". Longer integer text
		// such as "150" falls through to the length test below and fails. Non-integer text such as
		// "5.5" passes if it parses as a float within 0 to 100.
		if (key.equals("vol")
				|| key.equals("spd")
				|| key.equals("pit")) {
			try {
				Integer.parseInt(value);
				if ((value.length() > 0) && (value.length() <= 2)) {
					return true;
				}
			} catch (Exception ex) {
				try {
					float v = Float.parseFloat(value);
					return v >= SpeechConstants.PARAM_FLOAT_MIN
							&& v <= SpeechConstants.PARAM_FLOAT_MAX;
				} catch (NumberFormatException nfe) {
					return false;
				}
			}
		}

		// Every other key is accepted only when its value is one or two characters long.
		return (value.length() > 0) && (value.length() <= 2);
	}

	public static String getAppId() {
		return mAppId;
	}

	public static void setAppId(String appId) {
		mAppId = appId;
	}

}
