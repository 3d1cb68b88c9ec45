/*
 * Computes an MD5 digest and renders it as hex: toMd5 hashes the whole byte array and passes the
 * 16-byte digest to toHexString, which converts each byte to two hex digits, with an optional
 * separator and casing.
 */
package com.aldazo.speechsynthesizer.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private MD5Util() {
	}
	
	/**
	 * 生成MD5
	 *
	 * @param src   原文
	 * @param upperCase    返回的md5字符串是否大写
	 * @return md5字符串
	 */
	public static String toMd5(byte[] src, boolean upperCase) {
		String result = null;
		try {
			MessageDigest md5 = java.security.MessageDigest
					.getInstance("MD5");
			md5.reset();
			md5.update(src);
			byte[] bs = md5.digest();
			result = MD5Util.toHexString(bs, "", upperCase);
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this unchecked wrap
			// covers a case that should not occur.
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * 将字节类型的数组转化为十六进制字符串
	 *
	 * @param bytes         待转化的字节数组
	 * @param separator     16进制数字之间的分隔符
	 * @param upperCase     16进制字符串 是否转换成大写
	 * @return 十六进制字符串
	 */
	public static String toHexString(byte[] bytes, String separator, boolean upperCase) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and
			// prints "ff" instead of "ffffffff".
			String hex = Integer.toHexString(0xFF & b);
			if (upperCase) hex = hex.toUpperCase();
			// Pads single-digit values so each byte takes two characters, e.g. 10 gives "a" and is
			// written as "0a".
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
			// The separator follows every byte, including the last, so ":" gives "0a:ff:".
			hexString.append(separator);
		}
		return hexString.toString();
	}
}
