/*
 * File helpers that hold the class lock, so within one process a copy from assets and an append to
 * a file never run at the same time. copyResourceFromAssets replaces a local file with an asset's
 * bytes, and saveResult2Sdcard appends one UTF-8 line. Both create missing parent directories
 * first and report success as a boolean.
 */
package com.cm.speech.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class FileUtil {
    /**
     * From assets复制资源文件
     * 
     * @param context
     * @param assetsPath assets里的path, 例如：模式:/asa/model/arm/phone/handset_default.pcm
     * @param localPath sd卡上的path, 例如：/asa/model/arm/phone/handset_default.pcm
     * @return 是否复制成功
     */
    public static synchronized boolean copyResourceFromAssets(Context context, String assetsPath, String localPath) {
        if (context == null || TextUtils.isEmpty(assetsPath) || TextUtils.isEmpty(localPath)) {
            return false;
        }
        File file = new File(localPath);
        // Deleting first means a failed copy leaves no older version behind, only a possibly
        // partial file.
        if (file.exists()) {
            file.delete();
        }
        // getParentFile must be non-null, so localPath needs a directory part.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            InputStream is = context.getResources().getAssets().open(assetsPath);
            FileOutputStream fos = new FileOutputStream(localPath);
            byte[] buf = new byte[1024];
            int ret = 0;
            // read returns -1 only at the end of the asset; each chunk of up to 1024 bytes is
            // written as it is read.
            while ((ret = is.read(buf, 0, 1024)) >= 0) {
                fos.write(buf, 0, ret);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized boolean saveResult2Sdcard(String records, String destPath) {
        if (TextUtils.isEmpty(records) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        File file = new File(destPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // The true flag opens the file in append mode, so each call adds one line after the
            // earlier ones.
            FileOutputStream fos = new FileOutputStream(destPath, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            // A newline is added on every call, so records need no terminator of their own.
            bufferedWriter.append(records + "\n");
            bufferedWriter.flush();
            bufferedWriter.close();
            osw.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
