/*
 * Sends a log file to a remote log endpoint on a background thread and deletes the local copy once
 * the server accepts it. uploadLog builds the request URL on the caller thread, then queues the
 * existence check, the UploadUtils.uploadFile call and the delete on one shared executor.
 */
package com.cm.speech.ashmem.log.lognet;

import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUpload {

    private static ExecutorService executors;
    private static final String TAG = "FileUpload";
    private static String baseurl = "http://log.example/";
    private static int SID_NUM = 0;
    static {
        // A single worker thread means uploads never overlap and run in the order uploadLog
        // submitted them.
        executors = Executors.newSingleThreadExecutor();
    }

    public static void upLoadSID() {
        checkSidNumber();
    }

    private static int checkSidNumber() {
        int size = 0;
        size = SID_NUM++;
        return size;
    }

    /**
     * 上传log文件至log中心
     * @param file  log文件
     * @param apkname   当前应用名（name）
     * @param version   当前应用版本号（version_code）
     */
    public static void uploadLog(final File file, String apkname, String version) {

        if(apkname == null || version == null){
            Log.d(TAG, "参数不正确");
            return;
        }
        final String url = baseurl + "app/android/" + apkname + "/" + version + "?type=asrsdk&uid=&token=&image="+ file.getName();
        Log.d(TAG, "log上传地址：" + url);
        executors.submit(new Runnable() {
            @Override
            public void run() {
                if(file.exists()){
                    String result = UploadUtils.uploadFile(file, url);
                    // Only a SUCCESS result, meaning HTTP 200, deletes the file; on FAILURE the
                    // file stays on disk.
                    if (file != null && result.equals(UploadUtils.SUCCESS)) {
                        file.delete();
                    }
                }

            }
        });
    }

}
