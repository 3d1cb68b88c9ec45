/*
 * Receives recognition results and failures from the service side and turns them into
 * ASREventListener events. setResultListener registers this object through WSService and stores
 * the listener. onComplete parses the server's JSON text into a Result. Final results are
 * dispatched as 10014 and running results as 10015. Empty data and exception results are
 * dispatched as 10002.
 */
package com.cm.speech.localservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cm.speech.ASREventListener;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.http.HttpResult;
import com.cm.speech.http.Result;
import com.cm.speech.localservice.results.ExceptionResult;
import com.cm.speech.localservice.wss.ServiceCallBack;

public class ServiceParser implements ServiceCallBack {

	private Context context;
	private final String TAG = "ServiceParser";
	private ASREventListener mListener;

	public ServiceParser(Context context) {
		this.context = context;
	}

	public void sendData(Intent intent) {
		context.startService(intent);
	}

	public void setResultListener(ASREventListener listener) {
		// Registering through WSService routes every tenant's results via ResultParser into this
		// object.
		WSService.setCallBack(this);
		mListener = listener;
	}

	@Override
	public void onComplete(int status, String data) {
		CLog.d(TAG, "service data is：" + data);
        if (TextUtils.isEmpty(data)) {
            if (mListener != null) {
                // Empty data is reported as an error event with no details.
                mListener.dispatchEvent(10002, null);
            }
        } else {
            Bundle bundle = new Bundle();
            Result.JsonResult result = null;
        	try {
                // The JSON text is wrapped as an HttpResult with an empty body so Result.parse can
                // handle it.
                HttpResult httpResult = new HttpResult(data, new byte[]{});
				result = Result.parse(httpResult);
			} catch (Exception e1) {
				e1.printStackTrace();

                try {
                    // The parse exception itself is converted to an error result and dispatched;
                    // if that conversion also fails, result stays null and none of the type
                    // branches below fire.
                    Result.JsonResult errorResult = Result.parse(e1);
                    if (mListener != null) {
                        mListener.dispatchEvent(10002, errorResult.toBundle());
                    }
                }catch (Exception e2) {
                    e2.printStackTrace();
                    bundle.putString("asr_error_id","102");
                }

			}

            if (result != null) {
                bundle = result.toBundle();
            }

            if (result instanceof Result.FinalResult) {
                if (mListener != null) {
                    mListener.dispatchEvent(10014, bundle);
                }
            } else if (result instanceof Result.RunningResult) {
                if (mListener != null) {
                    mListener.dispatchEvent(10015, bundle);
                }
            } else if (result instanceof Result.ExceptionResult)  {
				Log.d(TAG, "ExceptionResult;" + data);
				// The raw JSON is parsed again to read err_no and sid from asr_param, and these
				// are added to the result bundle.
				ExceptionResult exceptionResult = JSONObject.parseObject(data, ExceptionResult.class);
				bundle.putInt("asr_error_id", exceptionResult.getAsr_param().getErr_no());
				bundle.putString("asr_sid", exceptionResult.getAsr_param().getSid());
				if (mListener != null) {
					mListener.dispatchEvent(10002, bundle);
				}
			}
        }
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onClosed() {
		CLog.d(TAG, "onClosed");
	}

	@Override
	public void onFailed(String sid) {
		// Reports a failed request for sid as event 10002 with error id 1003.
		Bundle bundle = new Bundle();
		bundle.putString("asr_sid",sid);
		bundle.putInt("asr_error_id", 1003);
		mListener.dispatchEvent(10002,bundle);
	}

}
