/*
 * Arms a one-shot 10-second timeout for each ASR session. Unless cancel runs first, it reports
 * event 10002 to the listener, with error id 1003 and the session id in a shared Bundle.
 */
package com.cm.speech.sdk.util;

import android.os.Bundle;

import com.cm.speech.ASREventListener;
import com.cm.speech.ashmem.log.CLog;

import java.util.Timer;
import java.util.TimerTask;

public final class TimeoutController {
  private Timer timer;
  private ASREventListener listener;
  private final String tag = "TimerUtil";
  private Bundle bundle;
  private TimeoutTask timeoutTask;

  public TimeoutController() {
    bundle = new Bundle();
  }

  public final void start(String sessionId, ASREventListener listener) {
    // A cancelled Timer cannot schedule again, so each start replaces the old one and drops any
    // pending timeout.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timeoutTask = new TimeoutTask();
    this.listener = listener;
    bundle.putString("asr_sid", sessionId);
    timer.schedule(timeoutTask, 10000L);
  }


  public final void cancel() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timeoutTask != null) {
      timeoutTask = null;
    }
  }

  final class TimeoutTask extends TimerTask {
    @Override
    public final void run() {
      CLog.d(tag, "timer error");
      if (listener != null) {
        bundle.putInt("asr_error_id", 1003);
        listener.dispatchEvent(10002, bundle);
      }
    }
  }
}
