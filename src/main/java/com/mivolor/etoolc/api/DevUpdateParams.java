package com.mivolor.etoolc.api;

import android.content.Intent;

import java.io.File;

/**
 * The firmware update screen's model: the firmware and the resource package the previous screen
 * downloaded (extras "firm" and "res"; the resource may be missing), and the progress over both.
 */
public class DevUpdateParams {
    private File firmware;
    private File resource;

    public void load(Intent intent) {
        String firm = intent.getStringExtra("firm");
        String res = intent.getStringExtra("res");
        firmware = firm == null ? null : new File(firm);
        resource = res == null ? null : new File(res);
    }

    public File getFirmware() {
        return firmware;
    }

    public File getResource() {
        return resource;
    }

    /** Percent of both files' bytes that the device has taken. */
    public int percentOf(int sentBytes) {
        long total = (firmware == null ? 0 : firmware.length()) + (resource == null ? 0 : resource.length());
        return total <= 0 ? 0 : (int) Math.min(100, sentBytes * 100L / total);
    }
}
