/*
 * Builds and sends the requests that fetch synthesized audio one package at a time, and routes the
 * results back. requestPackage picks the next index through the organizer, builds the parameters,
 * and starts a SpeechPackageRequest with this object as its listener. It then records the request
 * and the index. onSuccess passes each error-free package to
 * ServerSpeechDataOrganizer.newSpeechPackage. That method calls requestPackage again until the
 * last package arrives. reset and cancelAllRequests cancel any outstanding requests.
 */
package com.aldazo.speechsynthesizer.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aldazo.speechsynthesizer.SpeechSynthesizerListener;
import com.aldazo.speechsynthesizer.config.SpeechConstants;
import com.aldazo.speechsynthesizer.config.SpeechSynthesizerConfig;
import com.aldazo.speechsynthesizer.data.ServerSpeechDataOrganizer;
import com.aldazo.speechsynthesizer.data.SpeechPackage;
import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;
import com.aldazo.speechsynthesizer.utility.Device;
import com.aldazo.speechsynthesizer.utility.server.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 功能描述：RequestDispatcher为文字合成请求的入口
 *
 */
public class RequestDispatcher implements RequestListener {
	private Context mContext;

	private SpeechSynthesizerConfig mConfig;
	private ServerSpeechDataOrganizer mDataOrganizer; // 语音队列
	private SpeechSynthesizerListener mListener;
	/**
	 * Every started request is queued here so it can be cancelled. Only cancelAllRequests and
	 * reset remove entries.
	 */
	private ConcurrentLinkedQueue<SpeechPackageRequest> mRequestList;

	private String mTextSynthesizing; // 待合成文字
	/**
	 * Indices already requested. getNextIndex reads the consecutive run from 1, and onFailure
	 * removes a failed index so it can be chosen again.
	 */
	private TreeSet<Integer> mRequestingIndices; // 正在请求的索引

	final String logPath = "/sdcard/tts/log_time.txt";

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param config
	 * @param organizer
	 * @param listener
	 */
	public RequestDispatcher(Context context, SpeechSynthesizerConfig config,
			ServerSpeechDataOrganizer organizer, SpeechSynthesizerListener listener) {
		mContext = context;
		mConfig = config;
		mDataOrganizer = organizer;
		mListener = listener;

		reset();
	}

	/**
	 * 重置内部数据
	 */
	public void reset() {
		mTextSynthesizing = "";

		if (mRequestingIndices == null) {
			mRequestingIndices = new TreeSet<Integer>();
		} else {
			mRequestingIndices.clear();
		}

		if (mRequestList == null) {
			mRequestList = new ConcurrentLinkedQueue<SpeechPackageRequest>();
		} else {
			cancelAllRequests();
			mRequestList.clear();
		}
	}

	public void setText(String text) {
		mTextSynthesizing = text;
	}

	/**
	 * 请求下一个语音包
	 */
	public void requestPackage(String sn) {
		// For example, with 1 and 2 already requested, index 3 is requested next.
		Integer index = mDataOrganizer.getNextIndex(mRequestingIndices);

		String serialNumber = mDataOrganizer.getSerialNumber();
		// A null or empty sn falls back to the organizer's serial number for the current run.
		// startDispatch always passes null.
		if (TextUtils.isEmpty(sn)) {
			sn = serialNumber;
		}
		SpeechLogger.logI("start request next speech! sn = " + sn + " index = " + index);
		List<NameValuePair> requestParams = generateRequestEntity(index, sn);
		if (requestParams == null) {
			SpeechLogger.logD(" request requestParams is null!");
			return;
		}

		SpeechPackageRequest request = new SpeechPackageRequest(mContext, index, requestParams,
				mConfig.params);

		// When there is no network, the request is built but never started and its index is not
		// recorded. A later call therefore picks the same index.
		if (!CommonUtility.isNetworkConnected(mContext)) {
			SpeechError error = new SpeechError(3004);
			mListener.onError(error);
			return;
		}

		request.setRequestListener(this);
		request.start();
		mRequestList.add(request);
		mRequestingIndices.add(index);
	}

	/**
	 * 新语音包
	 *
	 * @param pack
	 */
	@Override
	public void onSuccess(SpeechPackage pack) {
		SpeechLogger.logI("speech onSuccess, sn: " + pack.serialNumber + ", idx: " + pack.index
				+ ", err_no: " + pack.errorNumber);

		// A package with a nonzero error number is reported and dropped, so no further index is
		// requested for this run.
		if (pack.errorNumber != 0) {
			SpeechError error = new SpeechError(pack.errorNumber);
			mListener.onError(error);
			SpeechLogger.logI("get response, err_no: " + pack.errorNumber + ", error_msg: "
					+ pack.errorMessage);
			return;
		}
		mDataOrganizer.newSpeechPackage(pack);
	}

	/**
	 * 返回码回调
	 */
	@Override
	public void onStatusCode(int statusCode) {
	}

	/**
	 * 请求失败回调
	 *
	 * @param errCode
	 * @param idx
	 */
	@Override
	public void onFailure(int errCode, int idx) {
		// Removing the index makes it eligible again. For example, {1,2,3} without 2 makes
		// getNextIndex return 2.
		mRequestingIndices.remove(idx);
		if (mListener != null) {
			SpeechError error = new SpeechError(errCode);
			mListener.onError(error);
		}
	}

	/**
	 * 开始合成
	 */
	public void startDispatch() {
		requestPackage(null);
	}

	/**
	 * 处理未播放的语音包
	 *
	 * @param pack
	 */
	public void startDispatchPackage(SpeechPackage pack) {
		if (pack == null) {
			return;
		}
		SpeechLogger.logI("starPackage, sn: " + pack.serialNumber + ", idx: " + pack.index
				+ ", err_no: " + pack.errorNumber);

		// Marks indices 1 to |index| as requested. A package with index 3 or -3 makes the next
		// request use index 4.
		for (int i = 1; i <= Math.abs(pack.index); i++) {
			mRequestingIndices.add(i);
		}
		onSuccess(pack);
	}

	/**
	 * 停止所有请求的语音包
	 */
	public void cancelAllRequests() {
		// poll drains the queue, so each request is cancelled once and the queue ends empty.
		if (mRequestList != null && mRequestList.size() > 0) {
			while (true) {
				SpeechPackageRequest request = mRequestList.poll();
				if (request == null) {
					break;
				}
				request.cancel();
			}
		}
	}

	/**
	 * 生成请求参数
	 *
	 * @param idx
	 * @param sn
	 */
	private List<NameValuePair> generateRequestEntity(int idx, String sn) {
		List<NameValuePair> entityList = new ArrayList<NameValuePair>();

		entityList.add(new BasicNameValuePair("sn", sn));
		entityList.add(new BasicNameValuePair("idx", String.valueOf(idx)));

		// 根据codeType字段编码
		String cod = mConfig.getServerConfig().get("cod");
		String urlEncoding = SpeechConstants.UTF8;
		// cod "0" selects gb18030, "1" selects big5, and any other value selects utf-8. The
		// default "2" therefore gives utf-8.
		if (cod.equals("0")) {
			// gb18030编码
			urlEncoding = "gb18030";
		} else if (cod.equals("1")) {
			// big5编码
			urlEncoding = "big5";
		}
		// Only the first request carries the text and the full parameter set. Later indices send
		// only sn and idx.
		if (idx == 1) {
			try {
				entityList.add(new BasicNameValuePair("tex", URLEncoder.encode(mTextSynthesizing, urlEncoding)));
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset reports error 2013 and returns null, which makes
				// requestPackage send nothing.
				SpeechError error = new SpeechError(2013);
				mListener.onError(error);
				e.printStackTrace();
				return null;
			}
			entityList.add(new BasicNameValuePair("ctp", "10"));
			entityList.add(new BasicNameValuePair("cuid", Device.getDeviceID(mContext)));
			entityList.add(new BasicNameValuePair("ver", SpeechConstants.VERSION_NAME));
			entityList.addAll(convertMapToNVPList(mConfig.getServerConfig()));
		}



		// The parameters, including the encoded text, are logged only at DEBUG level or lower.
		if (SpeechLogger.getLogLevel() <= Log.DEBUG) {
			StringBuffer sb = new StringBuffer();
			for (NameValuePair pair : entityList) {
				sb.append(pair.getName());
				sb.append("=");
				sb.append(pair.getValue());
				sb.append(",");
			}

			SpeechLogger.logI("request params: " + sb);
		}

		return entityList;
	}

	/**
	 * 将字典配置转换为传给server的NameValuePair格式的数据
	 *
	 * @param serverParams
	 */
	private List<NameValuePair> convertMapToNVPList(Map<String, String> serverParams) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// A missing pdt is only logged; the remaining parameters are still sent.
		if (!serverParams.containsKey("pdt")) {
			SpeechLogger.logE("not set product id. add token param");
		}

		for (String key : serverParams.keySet()) {
			list.add(new BasicNameValuePair(key, serverParams.get(key)));
		}

		return list;
	}
}
