/*
 * Holds four string settings for speech recognition (a pid, a client id, a secret and a URL) as a
 * mutable, serializable bean whose setters and getters store and return each field as given, with
 * no checks, so any field never set stays null.
 */
package com.cm.speech.sdk.beans;

import java.io.Serializable;

public class AsrEntity implements Serializable {

  private String ovsASRPid;

  private String ovsASRClientId;

  private String ovsASRSecret;

  private String ovsASRUrl;

  public void setOvsASRPid(String ovsASRPid) {
    this.ovsASRPid = ovsASRPid;
  }

  public void setOvsASRClientId(String ovsASRClientId) {
    this.ovsASRClientId = ovsASRClientId;
  }

  public void setOvsASRSecret(String ovsASRSecret) {
    this.ovsASRSecret = ovsASRSecret;
  }

  public void setOvsASRUrl(String ovsASRUrl) {
    this.ovsASRUrl = ovsASRUrl;
  }

  public String getOvsASRPid() {
    return ovsASRPid;
  }

  public String getOvsASRClientId() {
    return ovsASRClientId;
  }

  public String getOvsASRSecret() {
    return ovsASRSecret;
  }

  public String getOvsASRUrl() {
    return ovsASRUrl;
  }

  @Override
  public String toString() {
    // Each field is wrapped in single quotes, so a null field prints as 'null', the same as the
    // literal string "null".
    return "AsrEntity{" +
        "ovsASRPid='" + ovsASRPid + '\'' +
        ", ovsASRClientId='" + ovsASRClientId + '\'' +
        ", ovsASRSecret='" + ovsASRSecret + '\'' +
        ", ovsASRUrl='" + ovsASRUrl + '\'' +
        '}';
  }
}
