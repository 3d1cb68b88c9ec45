/*
 * Keeps the app's language choice as a process-wide singleton: the locale is held in memory and
 * starts as English, while the selected language index is read from a private SharedPreferences
 * file.
 */
package com.welnonix.lib_base.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageManager {
    /**
     * Marked volatile so the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private volatile static LanguageManager INSTANCE;

    private final SharedPreferences preferences;

    private final String prefsName = "language_setting";
    private final String selectKey = "language_select";
    /**
     * Returns 0 when no index has been saved; this class only reads the key.
     */
    public int getLanguageIndex() {
        return preferences.getInt(selectKey, 0);
    }

    /**
     * Held in memory only, so setLocale is not persisted and each new process starts with English.
     */
    private Locale locale = Locale.ENGLISH;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public LanguageManager(Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored. The constructor
     * is public, so separate instances share the preferences file but not the locale.
     */
    public static LanguageManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LanguageManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LanguageManager(context);
                }
            }
        }
        return INSTANCE;
    }
}
