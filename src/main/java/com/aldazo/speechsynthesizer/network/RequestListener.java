/*
 * Callbacks that a SpeechPackageRequest reports to. RequestDispatcher implements them to receive
 * packages, failures with the failed index, and status codes.
 */
package com.aldazo.speechsynthesizer.network;

import com.aldazo.speechsynthesizer.data.SpeechPackage;

/**
 *
 * 功能描述：SpeechPackageRequest 消息回调接口
 *
 */
public interface RequestListener {
	public void onSuccess(SpeechPackage pack);

	public void onFailure(int errCode, int idx);

	public void onStatusCode(int statusCode);
}
