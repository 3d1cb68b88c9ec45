/*
 * Shows a message as a short toast; showMessage and showTip do exactly the same as show.
 */
package com.welnonix.lib_base.view.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages that need no answer.
 */
public class DialogHelper {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showTip(Context context, String message) {
        show(context, message);
    }
}
