/*
 * Base class for organizers that track received speech packages by index and how far playback has
 * reached. Subclasses supply the start and cancel operations. reset clears the played index, the
 * last-package flag and the package map. hasNewPackage checks whether the package after
 * mPlayedIndex has arrived. Both take a lock on the map.
 */
package com.aldazo.speechsynthesizer.data;

import android.content.Context;
import android.util.SparseArray;

import com.aldazo.speechsynthesizer.SpeechSynthesizerListener;
import com.aldazo.speechsynthesizer.config.SpeechSynthesizerConfig;

/**
 * 本类为语音列表管理类
 *
 */

public abstract class SpeechDataOrganizer {
	/**
	 * Keyed by package index. Any access is synchronized on this map.
	 */
	protected SparseArray<SpeechPackage> mReceivedData;
	protected SpeechSynthesizerListener mListener; // 播放监听器

	protected int mPlayedIndex; // 播放索引号
	protected boolean mIsLastPackageReceived = false; // 最后一个包是否已接收

	protected Context mContext;
	protected SpeechSynthesizerConfig mConfig;

	/**
	 * 构造函数
	 *
	 * 功能描述：初始化资源
	 *
	 * @param context
	 * @param config
	 */
	public SpeechDataOrganizer(Context context, SpeechSynthesizerConfig config) {
		// reset is virtual, so a subclass override runs here before mContext and mConfig are set.
		// It also runs before the subclass's own field initializers.
		reset();

		mContext = context;
		mConfig = config;
	}

	protected void reset() {
		mPlayedIndex = 0;
		mIsLastPackageReceived = false;

		if (mReceivedData == null) {
			mReceivedData = new SparseArray<SpeechPackage>();
		} else {
			synchronized (mReceivedData) {
				mReceivedData.clear();
			}
		}
	}

	/**
	 * 开始合成
	 *
	 * @param text
	 *            合成文本
	 *
	 * @param condense
	 */
	public abstract void startSynthesize(String text, boolean condense);

	/**
	 * 开始合成
	 *
	 * @param pack
	 *            SpeechPackage
	 *
	 * @param condense
	 */
	public abstract void startSynthesize(SpeechPackage pack, boolean condense);

	/**
	 * 停止
	 */
	public abstract void cancel();

	/**
	 * 设置监听器
	 *
	 * @param listener
	 *            监听器
	 */
	public void setSynthesizerListener(SpeechSynthesizerListener listener) {
		mListener = listener;
	}

	/**
	 * 是否有可以播放的语音包
	 */
	public boolean hasNewPackage() {
		boolean hasNext = false;
		synchronized (mReceivedData) {
			// Packages are numbered from 1, so when mPlayedIndex is 0 this checks for index 1.
			SpeechPackage nextPack = mReceivedData.get(mPlayedIndex + 1);
			hasNext = nextPack != null;

			return hasNext;
		}
	}

}
