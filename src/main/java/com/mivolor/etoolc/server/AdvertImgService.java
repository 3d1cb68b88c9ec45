/*
 * Runs queued start requests on the IntentService worker thread and reacts only to the action
 * ending in FOO. It hands that intent's PARAM1 string extra to loadStartPage, which ends in a
 * Logger2 error-level log line. The lifecycle overrides only pass through to IntentService.
 */
package com.mivolor.etoolc.server;

import android.app.IntentService;
import android.content.Intent;

import com.welnonix.lib_base.logging.Logger2;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AdvertImgService extends IntentService {

    private String baseUrl;

    public AdvertImgService() {
        super("AdvertImgService");
    }


    //onStartCommand()->onHandleIntent()->onDestroy()->结束Service
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent or any other action is ignored and the request simply ends.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.example.servicedemo.Service.FOO".equals(action)) {
                final String param1 = intent.getStringExtra("com.example.servicedemo.Service.PARAM1");
                loadStartPage(param1);
            }
        }

    }

    /**
     * Only forwards to logBaseUrl; param1 is null when the extra is absent.
     */
    private void loadStartPage(String param1) {
        logBaseUrl(param1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void logBaseUrl(String url) {
        Logger2.logError("[启动页] baseUrl: " + baseUrl);
    }
}
