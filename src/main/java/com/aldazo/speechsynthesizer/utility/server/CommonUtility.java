/*
 * Stateless static helpers for the server synthesizer: a connectivity check and a random id for
 * each synthesis.
 */
package com.aldazo.speechsynthesizer.utility.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Helpers of the server synthesizer. Byte searching and copying are CFun's (indexOf,
 * copyBytesOfRange).
 */
public class CommonUtility {

    public static boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager and having no active network both count as offline; only
        // an active network that is connected returns true.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A new id for each synthesis; the server ties the packages of one text together by it.
     */
    public static String generateSerialNumber() {
        // A random type-4 UUID of 36 characters with hyphens, so two ids match only by chance.
        return UUID.randomUUID().toString();
    }
}
