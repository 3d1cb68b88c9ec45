/*
 * A mutable holder of eight Long values, each written through its own setter and read through its
 * getter, with no ordering enforced between them. Every slot starts at 0L, and clear() returns all
 * of them to that state so one instance can be reused. toString prints all eight values through
 * the getters.
 */
package com.mivolor.etoolc.bean;

public class RecordTime {
	/**
	 * Each slot starts at 0L rather than null, so an untouched slot reads as zero. A setter can
	 * still store null, and the getter then returns null.
	 */
	private Long first_package = 0L;
	private Long button_release = 0L;
	private Long last_package = 0L;
	private Long asr_completed = 0L;
	private Long mt_completed = 0L;
	private Long tts_completed = 0L;
	private Long tts_getpcm = 0L;
	private Long tts_getg722 = 0L;

	public void setAsr_completed(Long asr_completed) {
		this.asr_completed = asr_completed;
	}

	public void setButton_release(Long button_release) {
		this.button_release = button_release;
	}

	public void setFirst_package(Long first_package) {
		this.first_package = first_package;
	}

	public void setLast_package(Long last_package) {
		this.last_package = last_package;
	}

	public void setMt_completed(Long mt_completed) {
		this.mt_completed = mt_completed;
	}

	public void setTts_completed(Long tts_completed) {
		this.tts_completed = tts_completed;
	}

	public void setTts_getg722(Long tts_getg722) {
		this.tts_getg722 = tts_getg722;
	}

	public void setTts_getpcm(Long tts_getpcm) {
		this.tts_getpcm = tts_getpcm;
	}

	/**
	 * Reads through the getters in declaration order, so any new field needs to be added here and
	 * in clear() by hand.
	 */
	public String toString() {
		return "RecordTime(first_package=" + getFirst_package() + ", button_release=" + getButton_release() + ", last_package=" + getLast_package() + ", asr_completed=" + getAsr_completed() + ", mt_completed=" + getMt_completed() + ", tts_completed=" + getTts_completed() + ", tts_getpcm=" + getTts_getpcm() + ", tts_getg722=" + getTts_getg722() + ")";
	}

	public Long getFirst_package() {
		return this.first_package;
	}

	public Long getButton_release() {
		return this.button_release;
	}

	public Long getLast_package() {
		return this.last_package;
	}

	public Long getAsr_completed() {
		return this.asr_completed;
	}

	public Long getMt_completed() {
		return this.mt_completed;
	}

	public Long getTts_completed() {
		return this.tts_completed;
	}

	public Long getTts_getpcm() {
		return this.tts_getpcm;
	}

	public Long getTts_getg722() {
		return this.tts_getg722;
	}

	/**
	 * Writes the same 0L the field initializers use, so after this call the instance is in the
	 * same state as a new one.
	 */
	public void clear() {
		this.first_package = 0L;
		this.button_release = 0L;
		this.last_package = 0L;
		this.asr_completed = 0L;
		this.mt_completed = 0L;
		this.tts_completed = 0L;
		this.tts_getpcm = 0L;
		this.tts_getg722 = 0L;
	}
}
