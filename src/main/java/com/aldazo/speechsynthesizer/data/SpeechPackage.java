/*
 * One playable unit of synthesized audio, one sentence, with its run serial number, index, error
 * fields and progress data.
 */
package com.aldazo.speechsynthesizer.data;

/**
 * 最小的播放单元，即一句话的长度
 */
public class SpeechPackage {
	public byte[] audioData;

	public String serialNumber;
	public int index; // 索引号，保留负值表示总包数
	public int errorNumber;
	public String errorMessage;
	public int progress;
	public int totalLength;
}
