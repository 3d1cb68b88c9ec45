// Stand-in for leo618's ZipManager library (com.leo618.zip), which no registry serves: only the
// members the app calls, handed on to zip4j (served), which writes the password-protected zip.
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/** Zips off the main thread and reports to the callback on it. */
public class ZipManager {
    /**
     * Zips a file or a folder (with its contents) to destinationFilePath, AES-encrypted with the
     * password; a target that is not there fails.
     */
    public static void zip(String targetPath, String destinationFilePath, String password, IZipCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            boolean success;
            try (ZipFile zipFile = new ZipFile(destinationFilePath, password.toCharArray())) {
                ZipParameters parameters = new ZipParameters();
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
                File target = new File(targetPath);
                if (target.isDirectory()) {
                    zipFile.addFolder(target, parameters);
                } else {
                    zipFile.addFile(target, parameters);
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
            boolean done = success;
            // This stub reports progress only once, as 100 after a successful zip, while the
            // library reports the percentage as zipping goes.
            main.post(() -> {
                if (done) {
                    callback.onProgress(100);
                }
                callback.onFinish(done);
            });
        }, "ZipManager").start();
    }
}
