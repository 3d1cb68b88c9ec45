/*
 * Holds shared constants and a helper that encodes a bitmap as PNG bytes for use as thumbnail
 * data.
 */
package com.mivolor.etoolc.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

  public static String OPEN_DOCUMENT_ACTION = "android.intent.action.OPEN_DOCUMENT";
  public static int maxCount = 19;

  private static String HEX_CHARS = "0123456789ABCDEF";



  /**
   * Compresses the bitmap into memory at quality 100, which PNG ignores because it is lossless.
   * When recycle is true, the caller must not use the bitmap afterwards.
   */
  public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
    if (recycle) {
      bitmap.recycle();
    }

    byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
    try {
      localByteArrayOutputStream.close();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return arrayOfByte;
  }
}
