/*
 * getInstance gives the shared instance. resolveBase and resolveUrl produce the folder and
 * file-name parts of a cache path, and isCached checks the file built from them. save streams a
 * response body into a file, reports progress while it writes and reports the path once it has
 * finished. A failed write removes the partial file and reports the error instead. The callbacks
 * run on the thread that calls save.
 */
package com.welnonix.lib_base.retrofit.client;

import com.welnonix.lib_base.retrofit.api.SubscriberCallbacks.FileSubscriberCallback;
import com.welnonix.lib_base.retrofit.observer.ResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 下载文件缓存：URL 的文件保存在给定目录下，以 URL 路径的最后一段为文件名
 */
public class CacheManager {

    /**
     * volatile makes the double-checked locking in getInstance safe: a thread that sees a non-null
     * value also sees the finished object.
     */
    private static volatile CacheManager instance = null;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 目录，以分隔符结尾
     */
    public String resolveBase(String dir) {
        // "/a/cache" becomes "/a/cache/", and "/a/cache/" is returned as is.
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /**
     * URL 路径的最后一段（不含 query 和 fragment）
     */
    public String resolveUrl(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * url 的文件是否已在 dir 下
     */
    public boolean isCached(String dir, String url) {
        // isFile is false both for a missing path and for a directory.
        return new File(ResponseHandler.buildUrl(dir, url)).isFile();
    }

    /**
     * 写入文件并回调进度（0-100）；失败时删除不完整的文件
     */
    public void save(ResponseBody body, String path, FileSubscriberCallback callback) {
        File file = new File(path);
        // Missing parent directories are created; the result is ignored, so an existing folder is
        // fine.
        file.getParentFile().mkdirs();
        // contentLength is -1 when the size is unknown, and then every progress value below is 0.
        long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // With total 20000 and 8192-byte reads, progress goes 40, 81, 100. A value is
                // reported only when it changes, so there are at most 101 calls.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    callback.onProgress(progress);
                }
            }
        } catch (IOException e) {
            // On a failure the partial file is deleted, and only onError is called; onFile never
            // follows.
            file.delete();
            handleError(e, callback);
            return;
        }
        // Reached only after try-with-resources has closed both streams, so the file on disk is
        // complete when onFile gets its path.
        callback.onFile(path);
    }

    public void handleError(Throwable e, FileSubscriberCallback callback) {
        callback.onError(e);
    }
}
