/*
 * Service that forwards audio chunks for a recognition session to an engine. Every start intent
 * except init requests is run on a single-thread executor, so chunks are handled one at a time in
 * arrival order. A chunk with index 0 opens a session: its parameters are copied into the static
 * WSSArgs, the intent is stored in TenantController, and the first chunk goes to the first tenant
 * on the path. Other chunks, and index 0 when no tenant is found, go to the WSSEngine helper. A
 * negative index marks the last chunk.
 */
package com.cm.speech.localservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.results.ResultParser;
import com.cm.speech.localservice.wss.DataInfo;
import com.cm.speech.localservice.wss.ServiceCallBack;
import com.cm.speech.localservice.wss.WSSArgs;
import com.cm.speech.localservice.wss.WSSEngine;
import com.cm.speech.util.SharedPrefsUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WSService extends Service {

	private final String TAG = "WSService";
	private byte data[];
	private int index;
	private DataInfo dataInfo;
	private BaseTenant tenant;
	private String sid;
	/**
	 * One worker thread keeps chunk order; with a pool, later chunks could overtake the
	 * session-opening chunk.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		CLog.d(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ResultParser.getParser().setContext(getApplicationContext());
		// Contexts are set here, so an init intent that only creates the service prepares the
		// parser and WSSArgs.
		WSSArgs.context = getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		CLog.d(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		CLog.d(TAG, "onStartCommand");
		if (intent != null) {

			Runnable run = new Runnable() {

				@Override
				public void run() {
					// Init intents only create the service; they carry no audio.
					if (!intent.getBooleanExtra("isInit", false)) {
						handleIntent(intent);
					}
				}
			};
			executorService.execute(run);
		}

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		CLog.d(TAG, "onDestroy");
	}

	public static void setCallBack(ServiceCallBack callBack) {
		ResultParser.getParser().setServiceCallBack(callBack);
		// Results then flow from any tenant into ResultParser and on to the given callback.
		BaseTenant.setCallBack(ResultParser.getParser());
	}

	private void handleIntent(Intent intent) {
		data = intent.getByteArrayExtra("data");
		index = intent.getIntExtra("index", -100);

		sid = intent.getStringExtra("sid");

		dataInfo = new DataInfo(sid, index, data);

		if (index < 0) {
			CLog.i(TAG, "recive end time is :" + System.currentTimeMillis());
		}
		if (index == 0) {
			getInfo(intent);
			TenantController.getController().putIntent(intent); // 把第一次的intent保留下来
			tenant = TenantController.getController().getNextTenant(sid); // 得到一个tenent
			// With no tenant, e.g. serverType 10001 or an exhausted path, the first chunk falls
			// through to WSSEngine below.
			if (tenant != null) {
				tenant.sendData(dataInfo); // 发送第一次数据
				return;
			}
		} else {
			// 不是第一次请求，若还没有保存过intent则保存下来
			if (TenantController.getController().getIntent(sid) == null) {
				TenantController.getController().putIntent(intent);
			}
		}
		if (intent != null) {
			WSSEngine.getHelper().sendData(dataInfo);// 发送数据
		}
	}

	/**
	 * String parameters overwrite WSSArgs only when present, while audio_type, pid and lang are
	 * always overwritten, defaulting to 0, 7025 and 1.
	 */
	private void getInfo(Intent intent) {
		if(intent!=null){
			String asrUrl = intent.getStringExtra("asrUrl");
			int pid = intent.getIntExtra("pid", 7025);
			String protocol = intent.getStringExtra("protocol");
			int lang = intent.getIntExtra("lang", 1);
			String user_semantics = intent.getStringExtra("user_semantics");
			String token = intent.getStringExtra("token");
			String sid = intent.getStringExtra("sid");
			String decodeParam = intent.getStringExtra("decodeParam");
			String mt = intent.getStringExtra("mt");
			int auido_type = intent.getIntExtra("audio_type", 0);
			// The session id is also persisted to shared preferences under "asrSin".
			SharedPrefsUtil.setParam(getApplicationContext(), "asrSin",
					"sid", sid);

			if (sid != null) {
				WSSArgs.sid = sid;
			}
			WSSArgs.audio_type = auido_type;
			WSSArgs.pid = pid;
			WSSArgs.lang = lang;
			if (asrUrl != null) {
				WSSArgs.asrUrl = asrUrl;
			}
			if (protocol != null) {
				WSSArgs.protocol = protocol;
			}
			if (token != null) {
				WSSArgs.token = token;
			}
			if (user_semantics != null) {
				WSSArgs.user_semantics = user_semantics;
			}
			if (decodeParam != null) {
				WSSArgs.decodeParam = decodeParam;
			}
			if (mt != null)
				WSSArgs.mt = mt;
		}
	}

}
