/*
 * Shows an image in an ImageView, either from a resource at once or by downloading a URL on a new
 * background thread with one shared OkHttp client. The view's tag records the URL the view should
 * show. The decoded bitmap is posted to the main thread and applied only if the tag still matches.
 */
package com.zhytek.lib_img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Puts a resource or a downloaded image into an ImageView; the placeholder shows until the
 * download is decoded, and stays when it fails.
 */
public class ImageLoader {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageLoader(Context context) {
    }

    public void load(int placeholder, int resId, ImageView view) {
        // Clearing the tag makes any download still in flight for this view fail the match and be
        // dropped.
        view.setTag(null);
        view.setImageResource(resId);
    }

    public void load(int placeholder, String url, ImageView view) {
        view.setImageResource(placeholder);
        view.setTag(url);
        // A null or empty URL leaves the placeholder in place.
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = download(url);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    // a later load on the same view wins
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }, "ImageLoader").start();
    }

    public void loadImage(int placeholder, String url, ImageView view) {
        load(placeholder, url, view);
    }

    private static Bitmap download(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // A body that can't be decoded yields null, and then nothing is posted.
            return BitmapFactory.decodeStream(body.byteStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
