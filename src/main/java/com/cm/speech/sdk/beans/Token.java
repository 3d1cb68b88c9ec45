/*
 * Holds the fields of a token reply as strings: a code, an expiry duration, an expiry, an error
 * text and the token itself. Every field is stored and returned unchanged, with no parsing of the
 * expiry values, so a caller must convert them before doing any time arithmetic.
 */
package com.cm.speech.sdk.beans;

public class Token {
	private String code;
	/**
	 * The underscore is part of the name, so its accessors are setExpire_duration and
	 * getExpire_duration.
	 */
	private String expire_duration;
	private String expire;
	private String error;
	private String token;

	public void setCode(String code) {
		this.code = code;
	}
	public void setExpire_duration(String expire_duration) {
		this.expire_duration = expire_duration;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getCode() {
		return code;
	}
	public String getExpire_duration() {
		return expire_duration;
	}
	public String getExpire() {
		return expire;
	}
	public String getError() {
		return error;
	}
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Token{" +
				"code='" + code + '\'' +
				", expire_duration='" + expire_duration + '\'' +
				", expire='" + expire + '\'' +
				", error='" + error + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}
