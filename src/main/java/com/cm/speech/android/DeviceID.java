/*
 * Works out the device id once and caches it under "uid", so later calls return the stored value
 * and do not read ANDROID_ID again.
 */
package com.cm.speech.android;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id sent with each recognition request: the MD5 of ANDROID_ID, or a random id kept in
 * the SDK's settings where there is none.
 */
public final class DeviceID {

    public static String getUid(Context context) {
        String uid = PreferenceSetting.getString(context, "uid", null);
        if (uid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // With no ANDROID_ID the id comes from a random UUID, so it stays the same only while
            // the stored "uid" is kept.
            uid = CipherUtil.toMd5((TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId).getBytes(), true);
            PreferenceSetting.setString(context, "uid", uid);
        }
        return uid;
    }
}
