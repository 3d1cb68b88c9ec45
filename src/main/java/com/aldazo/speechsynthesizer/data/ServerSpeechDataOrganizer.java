/*
 * Runs server synthesis for one utterance at a time. Each start gives the run a new serial number,
 * clears the received data, and then creates or resets the RequestDispatcher and starts it.
 * Responses arrive through newSpeechPackage. While the index is positive it asks for the next
 * package; otherwise it reports that synthesis is finished. It forwards each package's audio to
 * the listener. getNextIndex gives the dispatcher the lowest index it has not yet requested.
 */
package com.aldazo.speechsynthesizer.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.aldazo.speechsynthesizer.config.SpeechSynthesizerConfig;
import com.aldazo.speechsynthesizer.network.RequestDispatcher;
import com.aldazo.speechsynthesizer.utility.server.CommonUtility;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * 文件名：ServerSpeechDataOrganizer.java
 *
 * 描述：ServerSpeechDataOrganizer类为合成服务的数据管理类
 *
 */

public class ServerSpeechDataOrganizer extends SpeechDataOrganizer {

	private RequestDispatcher mRequestDispatcher;
	private String mSerialNumber;
	private int mLastIndex;

	private Handler mRequestHandler; // 合成请求的回调

	public ServerSpeechDataOrganizer(Context context, SpeechSynthesizerConfig config) {
		super(context, config);
	}

	@Override
	protected void reset() {
		// Each run gets a new serial number, which is sent as "sn" whenever the caller passes
		// none.
		mSerialNumber = CommonUtility.generateSerialNumber();
		mLastIndex = 0;

		super.reset();
	}

	@Override
	public void startSynthesize(String text, boolean condense) {
		reset();
		initRequestDispatcher();
		mRequestDispatcher.setText(text);
		mRequestDispatcher.startDispatch();
	}

	@Override
	public void startSynthesize(SpeechPackage pack, boolean condense) {
		reset();
		initRequestDispatcher();
		mRequestDispatcher.startDispatchPackage(pack);
	}

	public void setRequestHandler(Handler handler) {
		this.mRequestHandler = handler;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	/**
	 * The dispatcher keeps the mListener it was given at creation. A listener set after the first
	 * start is therefore never seen by the dispatcher.
	 */
	private void initRequestDispatcher() {
		if (mRequestDispatcher == null) {
			mRequestDispatcher = new RequestDispatcher(mContext, mConfig, this, mListener);
		} else {
			mRequestDispatcher.reset();
		}
	}

	@Override
	public void cancel() {
		if (mRequestDispatcher != null) {
			mRequestDispatcher.cancelAllRequests();
		}
	}

	/**
	 * 收到新的语音数据
	 *
	 * @param pack
	 */
	@SuppressLint("NewApi")
	public void newSpeechPackage(SpeechPackage pack) {
		// An index of zero or less marks the last package. The finish callback fires before that
		// package's audio is delivered below.
		if (pack.index <= 0) {
			mListener.onSynthesizeFinish();
		} else {
			// 索引大于0，需要继续请求
			mRequestDispatcher.requestPackage(pack.serialNumber);
		}

		mListener.onNewDataArrive(pack.audioData, pack.index);
	}

	/**
	 * Counts up from 1 while the sorted indices stay consecutive. {1,2,3} gives 4, {1,3} gives 2,
	 * and an empty set gives 1.
	 */
	public int getNextIndex(TreeSet<Integer> indexSet) {
		int nextIndex = 1;
		Iterator<Integer> ite = indexSet.iterator();
		while (ite.hasNext()) {
			int idx = ite.next();
			if (nextIndex == idx) {
				++nextIndex;
			} else {
				break;
			}
		}

		return nextIndex;
	}
}
