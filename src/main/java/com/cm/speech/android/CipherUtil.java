/*
 * Thin wrappers over javax.crypto Cipher for symmetric encryption and decryption with a
 * caller-chosen algorithm and transformation, plus MD5 hex digests. The String overloads turn key
 * and IV text into bytes and delegate to the byte[] versions; a null param selects initialization
 * without an IV.
 */
package com.cm.speech.android;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {
    
    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(String algorithm, String transformation, byte[] key, byte[] param, byte[] rawData) throws Exception {
        SecretKeySpec encrypKey = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(transformation);
        if (param != null) {
            // A non-null param is used as the IV, so modes such as CBC need it, and decryption
            // must pass the same bytes.
            cipher.init(Cipher.ENCRYPT_MODE, encrypKey, new IvParameterSpec(param));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, encrypKey);
        }
        byte[] encryptData = cipher.doFinal(rawData);
        return encryptData;
    }
    
    public static byte[] encrypt(String algorithm, String transformation, String key, String param, byte[] rawData) throws Exception {
        // getBytes uses the platform default charset; a null key reaches SecretKeySpec, which
        // rejects it with IllegalArgumentException.
        return encrypt(algorithm, transformation, key != null ? key.getBytes() : null, param != null ? param.getBytes() : null, rawData);
    }
    
    public static byte[] decrypt(String algorithm, String transformation, byte[] key, byte[] param, byte[] encryptData) throws Exception {
        SecretKeySpec deKey = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(transformation);
        if (param != null) {
            cipher.init(Cipher.DECRYPT_MODE, deKey, new IvParameterSpec(param));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, deKey);
        }
        byte[] decryptedData = cipher.doFinal(encryptData);
        return decryptedData;
    }
    
    public static byte[] decrypt(String algorithm, String transformation, String key, String param, byte[] encryptData) throws Exception {
        return decrypt(algorithm, transformation, key != null ? key.getBytes() : null, param != null ? param.getBytes() : null, encryptData);
    }
    /**
     * @param input
     * @param uppercase
     * @return hex string of the MD5 digest
     */
    public static String toMd5(byte[] input, boolean uppercase) {
        try {
            MessageDigest oMD = MessageDigest.getInstance("MD5");
            oMD.reset();
            oMD.update(input);
            byte[] data = oMD.digest();
            return toHexString(data, "", uppercase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    
    @SuppressLint("DefaultLocale")
    private static String toHexString(byte[] bytes, String separator, boolean uppercase) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF avoids sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            if(uppercase) { hex = hex.toUpperCase(); }
            // Single-digit values get a leading zero, so 0x0A is written as "0a".
            if(hex.length() == 1){
              hexString.append("0");
            }
            // The separator is also appended after the last byte.
            hexString.append(hex).append(separator);
        }
        return hexString.toString();
    }
}
