/*
 * Sends the user to the system's details screen for a given installed package.
 */
package com.welnonix.lib_base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system settings pages for the app.
 */
public class AppSettingsUtils {
    /** The app's details page, where the user can grant permissions by hand. */
    public static void openAppDetails(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme, with the name as its only part, tells the settings screen which app
        // to show.
        intent.setData(Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
