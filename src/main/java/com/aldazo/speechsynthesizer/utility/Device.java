/*
 * Returns a device identifier that stays the same across calls: it reads one cached in the
 * library's preferences, otherwise asks the telephony service, and falls back to a fixed string.
 * Whatever it obtains is saved back through PreferenceStore.
 */
package com.aldazo.speechsynthesizer.utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;

/**
 * 此类为设备相关类
 *
 */
public final class Device {

	static final String DEVICE_ID_KEY = "device_id";

	public static String getDeviceID(Context cxt) {
		// A cached value short-circuits the lookup, so the telephony service is asked at most
		// until some id has been stored.
		String id = PreferenceStore.getPreference(cxt, DEVICE_ID_KEY, "");

		if (!TextUtils.isEmpty(id)) {
			SpeechLogger.logD("read deviceID:" + id);
			return id;
		} else {
			try {
				// Any exception from the service lookup or getDeviceId is logged and swallowed,
				// leaving id empty for the fallback below.
				TelephonyManager tm = (TelephonyManager) cxt
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
				SpeechLogger.logD("getDeviceID error:" + e.toString());
			}

		}

		if (TextUtils.isEmpty(id)) {// 取不到device ID时使用默认值
			id = "orion.tts.default.deviceid";
		}

		// The fallback is persisted too, so later calls return it without retrying the telephony
		// service.
		PreferenceStore.savePreference(cxt, DEVICE_ID_KEY, id);

		return id;
	}

	private Device() {
	}


}
