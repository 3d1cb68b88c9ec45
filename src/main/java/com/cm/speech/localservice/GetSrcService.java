/*
 * Background front end that receives audio intents and forwards them to WSService. Each start
 * intent is queued on a private HandlerThread and handled there one at a time. Plain audio is
 * copied onto a reused outgoing intent and sent on as is. When a server codec is named, the G7
 * bytes are cut into 40-byte blocks by G7Helper, and each block comes back through sendData. There
 * it is decoded to 640 bytes and batched before being sent on. Receive and send times are kept per
 * index in two maps.
 */
package com.cm.speech.localservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.speech.G7Codec;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.wss.DataInfo;

import java.util.HashMap;
import java.util.Map;

public class GetSrcService extends Service implements G7Helper.SliceCallBack {

    private final String TAG = "GetSrcService";
    private Intent intent;
    private String mName;
    private boolean mRedelivery;
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private Intent wssIntent;
    private int index;
    private G7Helper g7Helper;
    private int timeindex;
    /**
     * Holds the decoded output of one 40-byte block, 640 bytes.
     */
    private byte[] g7TempBuffer = new byte[640];
    private G7Codec codec = new G7Codec();
    private Map<Integer, Long> map = new HashMap<>();
    private Map<Integer, Long> reciveTime = new HashMap<>();
    private int num = 8;
    /**
     * Batch buffer for up to num decoded blocks, 8 × 640 = 5120 bytes; pos counts the blocks
     * written into it.
     */
    private byte[] slicedData = new byte[num * 640];
    private int pos = 0;

    public GetSrcService() {
    }

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        g7Helper = new G7Helper(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Hands the intent to the handler thread so decoding and forwarding never run on the main
        // thread.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * 将请求交给后台线程处理。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Redelivery is off unless setIntentRedelivery(true) was called first.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the handler thread; messages still queued are not processed.
        mServiceLooper.quit();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            intent = (Intent) msg.obj;
            // Attaches the start id to the intent as "arg" before handling it.
            intent.putExtra("arg",msg.arg1);
            onHandleIntent((Intent) msg.obj);
        }
    }

    private void onHandleIntent(Intent intent) {
        if (wssIntent == null) {
            // One outgoing intent is reused for every request, so extras from earlier requests
            // stay on it unless overwritten or removed.
            wssIntent = new Intent(this, WSService.class);
        }

        //初始化服务
        if (intent.getBooleanExtra("isInit", false)) {
            // Marks the outgoing intent as an init request.
            wssIntent.putExtra("isInit", true);
            startService(wssIntent);
            // Removes the init flag so later audio intents are not treated as init requests.
            wssIntent.removeExtra("isInit");
            return;
        }

        timeindex = intent.getIntExtra("index", 100);
        CLog.i(TAG, "recive data " + timeindex + " time is :" + System.currentTimeMillis());
        reciveTime.put(timeindex, System.currentTimeMillis());
        // Clears audio_type first so a value set for an earlier request does not leak into this
        // one.
        wssIntent.removeExtra("audio_type");
        wssIntent.putExtras(intent);
        String sid = intent.getStringExtra("sid");
        int audio_type = intent.getIntExtra("audioFormat", -1);
        String code = intent.getStringExtra("servercodec");
        if (TextUtils.isEmpty(code)) {
            if (audio_type == 1) {
                // Audio format 1 is passed on as audio_type 2.
                wssIntent.putExtra("audio_type", 2);
            }
            startService(wssIntent);
        } else {
            // 传入的数据为g7数据，需要解码，并切割成640大小
            if (g7Helper == null) {
                g7Helper = new G7Helper(this);
            }
            byte[] src = wssIntent.getByteArrayExtra("data");
            // Reads from wssIntent, which now carries this request's data and index after
            // putExtras.
            g7Helper.sliceAudioData(src, 0, src.length,
                    wssIntent.getIntExtra("index", -100));
        }

    }

    @Override
    public void sendData(DataInfo info) {

        // Keyed by the index of the last received intent, not by the block index.
        map.put(timeindex, System.currentTimeMillis());

        codec.acodecDecode(info.getData(), info.getData().length, g7TempBuffer,
                g7TempBuffer.length);

        if (timeindex < 0) {
            CLog.i(TAG, "send data " + System.currentTimeMillis());
        }

        System.arraycopy(g7TempBuffer, 0, slicedData, pos * 640,
                g7TempBuffer.length);
        pos = pos + 1;

        // End marker: resets the counters so the check below sends the batch at once.
        if(info.getIndex() < 0){
        	index = 0;
            pos = 0;
        }

        // index starts at 0, so the first batch goes out with one block; after that a batch goes
        // out every 8 blocks, e.g. blocks 1–8.
        if ((this.index % num) == 0) {
            wssIntent.putExtra("data", slicedData);
            wssIntent.putExtra("index", info.getIndex());
            startService(wssIntent);
            // A new array is allocated because the sent one is now held by the outgoing intent.
            slicedData = new byte[num * 640];
            pos = 0;
        }

        this.index++;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
