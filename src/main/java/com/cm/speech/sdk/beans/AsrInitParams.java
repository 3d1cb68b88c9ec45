/*
 * Groups the ASR, TTS and NLU settings plus an Extra object into one Serializable container,
 * filled through setters and read back through getters. Any part left unset stays null, and
 * toString covers asr, tts and nlu but leaves extra out.
 */
package com.cm.speech.sdk.beans;

import java.io.Serializable;

public class AsrInitParams implements Serializable {

  private AsrEntity asr;

  private TtsEntity tts;

  private NluEntity nlu;

  private Extra extra;

  public void setAsr(AsrEntity asr) {
    this.asr = asr;
  }

  public void setTts(TtsEntity tts) {
    this.tts = tts;
  }

  public void setNlu(NluEntity nlu) {
    this.nlu = nlu;
  }

  public void setExtra(Extra extra) {
    this.extra = extra;
  }

  public AsrEntity getAsr() {
    return asr;
  }

  public TtsEntity getTts() {
    return tts;
  }

  public NluEntity getNlu() {
    return nlu;
  }

  public Extra getExtra() {
    return extra;
  }

  @Override
  public String toString() {
    return "AsrInitParams{" +
        "asr=" + asr +
        ", tts=" + tts +
        ", nlu=" + nlu +
        '}';
  }
}
