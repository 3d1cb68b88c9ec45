/*
 * Holds one process-wide path to the signed-in user's folder.
 */
package com.mivolor.etoolc.data;

/**
 * Folders of the signed-in user's files.
 */
public final class AppPaths {
    /**
     * Static and not persisted, so each new process starts with null until setUserDir runs.
     */
    private static String userDir;

    private AppPaths() {
    }

    /** The user's folder; null until the main screen knows the user. */
    public static String getUserDir() {
        return userDir;
    }

    public static void setUserDir(String dir) {
        userDir = dir;
    }
}
