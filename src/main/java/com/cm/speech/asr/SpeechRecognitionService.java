/*
 * Runs an Android recognition service that turns each startListening request into a ReqTask and
 * executes the tasks one at a time on a single worker thread. Each task parses the intent's
 * arguments and asks Console for a request object, choosing "wakeup" or "asr". It then polls that
 * request's notice() until canceled, translating each Info key into a numeric event sent to the
 * caller's Callback. Tasks are tracked per Callback in mReqTasks, and the client id and secret
 * pass through static QnetSetting fields that are written before the task is submitted. onCreate
 * must build mConsole and mUserArgsHelper before any task runs.
 */
package com.cm.speech.asr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.http.Result;
import com.cm.speech.qnet.QnetSetting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 集成Android标准的语音识别服务
 * 属于Android系统级的接口，通过绑定Android标准系统自己的语音识别服务来使用。
 * 这种方式，要求优先bindService到Android语音服务，然后通过startListening请求识别
 * 的方式，Android系统的识别管理者会负责管理实际的语音识别工作。
 * 因为是bindService的，所以需要在AndroidManifest.xml配置：exported="false".
 * 如果在AndroidManifest.xml配置了exported=true会抛出异常，AndroidRuntimeException.要注意
 */


public final class SpeechRecognitionService extends RecognitionService {

  public static final String SDK_NAME = "cm_speech_asr";
  private static final String SDK_VERSION = "2.1.0.2";
  private final static String TAG = "SpeechRecognitionService";
  private Console mConsole;

  private UserArgsHelper mUserArgsHelper;
  /**
   * Maps each Callback to its most recent ReqTask; onStopListening looks tasks up here, and
   * onCancel and onDestroy cancel and clear every entry.
   */
  private HashMap<Callback, ReqTask> mReqTasks = new HashMap<Callback, ReqTask>();

  static Field field;
  static Method method;

  // 单线程依次执行识别请求
  ExecutorService executorService = Executors.newSingleThreadExecutor(
      new ThreadFactory() {
        // Names worker threads request-task#0, request-task#1 and so on; with a single-thread
        // executor a new task waits until the previous run() returns.
        final AtomicInteger atomicInteger = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
          return new Thread(r, "request-task#" + atomicInteger.getAndIncrement());
        }
      }
  );

  static {
    // Native libraries load once when the class loads; an UnsatisfiedLinkError is only logged, so
    // the service can still be created.
    try {
      System.loadLibrary("gojni");
      System.loadLibrary("cmTalkAndroid");
      isLoadLibrary = true;
    } catch (UnsatisfiedLinkError e) {
      CLog.u("exception", e.getMessage());
    }
  }


  @Override
  public final void onCreate() {
    super.onCreate();
    CLog.e(TAG, "sdk_version=" + SDK_VERSION + " git hash:");


    RuntimeUtil.setAppContext(this.getApplicationContext());
    // A non-null mConsole means onCreate already ran on this instance, so a second initialisation
    // is rejected.
    if (mConsole != null) {
      throw new AndroidRuntimeException("asr service has been initialed");
    }

    mConsole = new Console(this.getApplicationContext());

    mUserArgsHelper = new UserArgsHelper(this);

    // 服务不允许被导出
    try {
      // Reads this service's own manifest entry; exported=true throws and aborts creation, while a
      // NameNotFoundException is only logged and creation continues.
      PackageManager pm = getPackageManager();
      ServiceInfo serviceInfo = pm.getServiceInfo(new ComponentName(getPackageName(), getClass()
                                                                                        .getName()), PackageManager.GET_META_DATA);
      if (serviceInfo.exported) {
        throw new AndroidRuntimeException(
            getClass().getName() + ", please set 'android:exported' to false in AndroidManifest"
                                                                                        + ".xml");
      }
    } catch (PackageManager.NameNotFoundException e) {
      CLog.u("exception", e.getMessage());
    }
    CLog.i(TAG, "service create,--git hash--: " + "");

  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_STICKY asks the system to recreate the service if its process is killed.
    return Service.START_STICKY;
  }

  @Override
  protected final void onStartListening(Intent intent, Callback listener) {
    initListener(listener);
    //中止上一个调用
    for (ReqTask task : mReqTasks.values()) {
      if (task != null) {
        task.cancel();
      }
    }
    // The credentials go into static fields before the task is submitted, so the worker sees them;
    // a missing extra stores null, and removing the extras means parseArgs later reads an intent
    // without them.
    QnetSetting.clientSecret = intent.getStringExtra("asrClientSecret");
    //读取后从intent中移除
    intent.removeExtra("asrClientSecret");
    //获取clientId
    QnetSetting.clientId = intent.getStringExtra("asrClientId");
    //读取后从intent中移除
    intent.removeExtra("asrClientId");

    ReqTask task = new ReqTask(intent, listener);
    executorService.submit(task);
    // put replaces any earlier task for the same listener; tasks of other listeners stay in the
    // map, already canceled.
    mReqTasks.put(listener, task);

    CLog.d(TAG, String.format("onStartListening"));
  }

  @Override
  protected final void onCancel(Callback listener) {
    // Cancels all tracked tasks, not only the one for this listener.
    for (ReqTask task : mReqTasks.values()) {
      if (task != null) {
        task.cancel();
      }
    }
    mReqTasks.clear();
    CLog.d(TAG, String.format("onCancel"));
  }

  @Override
  public final void onDestroy() {

    CLog.d(TAG, "onDestroy: ");

    for (ReqTask task : mReqTasks.values()) {
      if (task != null) {
        task.cancel();
      }
    }
    mReqTasks.clear();

    mReqTasks = null;

    field = null;
    method = null;

    CLog.d(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override
  protected final void onStopListening(Callback listener) {
    // stop() calls cancel(false) and leaves the canceled flag false, so run() keeps polling and
    // later events still reach the listener.
    ReqTask task = mReqTasks.get(listener);
    if (task != null) {
      task.stop();

    }
    CLog.d(TAG, String.format("onStopListening"));
  }

  public static String getVersion() {
    return SDK_VERSION;
  }


  final void initListener(Callback listener) {

  }

  private void startForeground() {
  }

  /**
   * 每个startListening的实现
   */
  class ReqTask implements Runnable {

    /**
     * Written on the worker thread and read by stop() and cancel() from the service's callback
     * threads, hence volatile.
     */
    private volatile IReq req;
    private String cmd;
    private Callback listener;
    private Intent intent;

    /**
     * Set from other threads and read by the polling loop on each pass; once true it is never
     * reset.
     */
    private volatile boolean canceled;

    void stop() {
      IReq req = this.req;
      if (req != null) {
        req.cancel(false);
      }
    }

    void cancel() {
      // The flag is set before req is read, so a cancel arriving before askReq returns is caught
      // by the check in run().
      canceled = true;
      IReq req = this.req;
      if (req != null) {
        req.cancel(true);
      }
    }

    boolean isCanceled() {
      return canceled;
    }

    ReqTask(Intent intent, Callback listener) {
      this.intent = intent;
      this.listener = listener;
    }

    private void writeEvent(int event, final Bundle data) {
      // Any exception thrown by the listener is logged and dropped, so a failing callback never
      // stops the polling loop.
      try {
        listener.onEvent(event, data);
        CLog.d(TAG, "service.event!" + event);
      } catch (Exception e) {
        CLog.u("exception", e.getMessage());
        CLog.w(TAG, "" + e);
      }
    }

    @Override
    public void run() {
      // If parsing fails, args stays null and an empty string is passed to askReq instead.
      String args = null;
      try {
        args = mUserArgsHelper.parseArgs(intent);
        CLog.i(TAG, "asr init args:" + args);
      } catch (Exception e) {
        CLog.u("exception", e.getMessage());
      }

      // The intent's wakeup_mode extra selects the command; a missing extra defaults to "asr".
      if (intent != null && intent.getBooleanExtra("wakeup_mode", false)) {
        cmd = "wakeup";
      } else {
        cmd = "asr";
      }

      try {
        // If askReq throws, req stays null; the error is reported once and the task ends.
        req = mConsole.askReq(cmd, args == null ? "" : args);
        // a cancel that came before req was set couldn't reach it
        if (canceled) {
          req.cancel(true);
        }
      } catch (Exception e) {
        CLog.u("exception", e.getMessage());
        error(e, cmd, canceled);
      }
      if (req == null) {
        return;
      }
      // Only cancellation ends the loop; a Throwable from notice() or handleInfo is reported
      // through error() and polling continues.
      while (!canceled) {
        try {
          Info info = req.notice();
          if (info != null) {
            handleInfo(info);
          }
        } catch (Throwable e) {
          CLog.u("exception", e.getMessage());
          try {
            error(e, cmd, canceled);
          } catch (Exception e1) {
            CLog.u("exception", e1.getMessage());
          }
        }
      }
    }

    /**
     * Maps each key to an event code; for speech.begin, speech.end and wakeup.result a non-Bundle
     * value still sends the event with null data, while speech.data and result.partial drop it and
     * asr.finish reports it as an error.
     */
    private void handleInfo(Info info) {
      String key = info.getKey();
      Object value = info.getValue();
      CLog.d(TAG, "service.key!" + key);
      if ("asr.ready".equals(key)) {
        writeEvent(10009, null);
      } else if ("asr.speech.begin".equals(key)) {
        if (value != null && value instanceof Bundle) {
          writeEvent(10010, (Bundle) value);
        } else {
          writeEvent(10010, null);
        }
      } else if ("asr.audio".equals(key)) {
        // The casts assume the value's type; a null volume fails on unboxing, and that exception
        // is caught in run() and reported through error().
        byte[] data = (byte[]) info.getValue();
        Bundle bundle = new Bundle();
        bundle.putByteArray("audio", data);
        writeEvent(10013, bundle);
      } else if ("asr.volume".equals(key)) {
        Bundle bundle = new Bundle();
        bundle.putFloat("volume", (Float) info.getValue());
        writeEvent(10012, bundle);
      } else if ("asr.speech.end".equals(key)) {
        if (value != null && value instanceof Bundle) {
          writeEvent(10011, (Bundle) value);
        } else {
          writeEvent(10011, null);
        }
      } else if ("asr.speech.data".equals(key)) {

        if (value != null && value instanceof Bundle) {
          writeEvent(10026, (Bundle) value);
        }
      } else if ("asr.result.partial".equals(key)) {
        if (value != null && value instanceof Bundle) {
          writeEvent(10015, (Bundle) value);
        }
      } else if ("asr.finish".equals(key)) {
        if (value != null && value instanceof Bundle) {
          writeEvent(10014, (Bundle) value);
        } else {
          error(value, cmd, canceled);
        }
      } else if ("exit".equals(key)) {
        // These keys cast value to Bundle unchecked; another type throws ClassCastException, which
        // run() turns into an error event.
        writeEvent(10017, (Bundle) value);
      } else if ("network.disconnect".equals(key)) {
        writeEvent(10019, null);
      } else if ("wakeup.result.first.level".equals(key)) {
        //增加第一级的唤醒监听
        writeEvent(10024, null);
      } else if ("wakeup.result".equals(key)) {
        if (value != null && value instanceof Bundle) {
          writeEvent(10005, (Bundle) value);
        } else {
          writeEvent(10005, null);
        }
      } else if ("speech.timeout".equals(key)) {
        writeEvent(10020, null);
      } else if ("silence.end".equals(key)) {
        writeEvent(10018, (Bundle) value);
      } else if ("wakeup.oneshort".equals(key)) {
        writeEvent(10006, null);
      } else if ("wakeup.oneshort.not".equals(key)) {
        writeEvent(10007, null);
      } else if ("result.short.timeout".equals(key)) {
        writeEvent(10021, (Bundle) value);
      } else if ("result.final.timeout".equals(key)) {
        writeEvent(10022, (Bundle) value);
      } else if ("result.long.other".equals(key)) {
        writeEvent(10023, (Bundle) value);
      }
    }

    /**
     * Errors are built from one of three sources: an ExceptionResult supplies the exception, sid
     * and errorNo; a Throwable is used as is; any other value is wrapped in a new Exception.
     */
    private void error(Object value, String cmd, boolean canceled) {

      if (canceled) {
        // 取消的错误不需要回调
        return;
      }
      String sid = null;
      int apiID = 0;
      Throwable e = null;
      if (value instanceof Result.ExceptionResult) {//http的错误采用此方法
        Result.ExceptionResult ser = (Result.ExceptionResult) value;
        e = ser.getException();
        sid = ser.sid;
        apiID = ser.errorNo;
      } else if (value instanceof Throwable) {
        e = (Throwable) value;
      } else {
        e = new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_NON_EXPECTED + value));
      }
      // Appending "" turns a null message into the text "null" before it is looked up.
      int errorIDForAndroid = Er.getErrorSystemAndroidID(e.getMessage() + "");
      int mainID = Er.getErrorMainID(e.getMessage() + "");

      if (apiID != 0) {
        Er.getErrorID(e.getMessage() + "");
      }
      // A result of -1 means there is no Android error code, so only event 10002 is sent;
      // otherwise event 10016 with errorCode goes first.
      if(errorIDForAndroid != -1){
        // 有对应的Android系统错误码时额外回调一次
        Bundle bundle1 = new Bundle();
        bundle1.putInt("errorCode", errorIDForAndroid);
        writeEvent(10016, bundle1);
      }
      // asr_error_id carries errorNo from an ExceptionResult and 0 in every other case; sid is
      // null unless an ExceptionResult supplied it.
      Bundle bundle = new Bundle();
      bundle.putString("asr_error", e.getMessage());
      bundle.putInt("asr_error_main_id", mainID);
      bundle.putInt("asr_error_id", apiID);
      bundle.putString("cmd", cmd);
      bundle.putString("sid", sid);
      writeEvent(10002, bundle);
    }
  }
}
