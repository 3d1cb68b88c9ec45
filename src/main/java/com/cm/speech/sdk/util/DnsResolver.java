/*
 * Resolves the hosts of a map of URLs on a background thread and hands the rewritten map back
 * through a Handler to one registered callback. getInstance returns one shared object, and its
 * cached thread pool runs each resolveHosts job. Each job posts its result as message 0, and
 * handleMessage passes it to whichever callback the latest resolveHosts call stored.
 */
package com.cm.speech.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cm.speech.ashmem.log.CLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DnsResolver {

  private static DnsResolver instance;
  private ExecutorService executor;
  private Handler handler;
  private ResolveCallback callback;

  private DnsResolver() {
    this.executor = Executors.newCachedThreadPool();
    // Built without a Looper argument, so it binds to the thread that first calls getInstance, and
    // onResolved runs there.
    this.handler = new Handler() {

      @Override
      public final void handleMessage(Message msg) {
        if (msg.what == 0) {
          Map<String, Object> result = (Map<String, Object>) msg.obj;
          if (callback != null) {
            callback.onResolved(result);
          }
        }
      }
    };
  }

  public static DnsResolver getInstance() {
    if (instance == null) {
      instance = new DnsResolver();
    }
    return instance;
  }

  public final void resolveHosts(final Map<String, String> hosts, ResolveCallback callback) {
    // Stored in a shared field, so an earlier job that is still pending reports to this newer
    // callback.
    this.callback = callback;
    executor.submit(new Runnable() {
      @Override
      public final void run() {
        Map<String, Object> map = new HashMap<>();
        String host;
        String domain;
        for (Map.Entry<String, String> entry : hosts.entrySet()) {
          String[] values = null;
          if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().contains("//")) {
            host = entry.getValue().split("/")[2];
            try {
              InetAddress[] addresses = InetAddress.getAllByName(host);
              if (addresses != null && addresses.length > 0) {
                values = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                  // Swap the host name for each resolved address and use plain http
                  domain = entry.getValue().replace(host, addresses[i].getHostAddress()).replace("https", "http");
                  values[i] = domain;
                }
              }
            } catch (UnknownHostException e) {
              e.printStackTrace();
              CLog.u("exception", e.getMessage());
            }
          }
          if (values != null) {
            map.put(entry.getKey(), values);
          }
          // Keeps the original URL string when the value is empty, has no "//", or fails to
          // resolve, so map values are either String[] or String.
          if (!map.containsKey(entry.getKey())) {
            map.put(entry.getKey(), entry.getValue());
          }
        }
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = map;
        handler.sendMessage(msg);
      }
    });
  }

  public static interface ResolveCallback {

    void onResolved(Map<String, Object> paramMap);
  }
}
