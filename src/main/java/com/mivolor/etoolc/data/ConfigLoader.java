/*
 * Stores texts by key in the app's private "config" SharedPreferences through one shared Store.
 * getStore and getConfig return that same object, so clearing through either one clears what the
 * other reads.
 */
package com.mivolor.etoolc.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivolor.etoolc.MyApplication;

/**
 * Texts the app keeps by key between starts (the study scripts JsonService loads); log-out clears
 * them.
 */
public class ConfigLoader {
    private static final ConfigLoader instance = new ConfigLoader();
    /**
     * Holds no data itself; every call opens the preferences again, so it needs
     * MyApplication.appContext to be set first.
     */
    private final Store store = new Store();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public Store getStore() {
        return store;
    }

    /** The same texts, as log-out clears them. */
    public Store getConfig() {
        return store;
    }

    public static class Store {
        private SharedPreferences prefs() {
            return MyApplication.appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        public void put(String key, String value) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a get right after put already sees the value.
            prefs().edit().putString(key, value).apply();
        }

        /** The text under key, or null. */
        public String get(String key) {
            return prefs().getString(key, null);
        }

        public void clear() {
            // Removes every key in the "config" file, not only the study scripts.
            prefs().edit().clear().apply();
        }
    }
}
