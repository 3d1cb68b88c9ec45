/*
 * Provides two file helpers that return true or false rather than throwing. copyResourceFromAssets
 * replaces the destination with an exact copy of a bundled asset. saveResult2Sdcard appends one
 * UTF-8 line of text to a file. Both create missing parent directories first, and both report
 * IOException only as a false result after printing its stack trace.
 */
package com.aldazo.speechsynthesizer.utility;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * 文件工具类
 *
 */
public class FileUtil {

	/**
	 * 把 assets 中的文件 copy 到指定位置
	 * 
	 * @param context
	 *            上下文
	 * @param assetFileName
	 *            asset中文件名
	 * @param destinationFilePath
	 *            目标文件位置 路径/文件名
	 * @return boolean true 成功 ， false 失败
	 */
	public static boolean copyResourceFromAssets(Context context,
			String assetFileName, String destinationFilePath) {
		boolean isSuccess = false;

		// Rejects a null context or empty names up front without touching the file system.
		if (context == null || TextUtils.isEmpty(assetFileName)
				|| TextUtils.isEmpty(destinationFilePath)) {
			return false;
		}

		File outFile = new File(destinationFilePath);
		// Removes any previous copy so the result holds only the asset's bytes.
		if (outFile.exists()) {
			outFile.delete();
		}

		File outPath = new File(destinationFilePath).getParentFile();
		if (!outPath.exists()) {
			outPath.mkdirs();
		}

		try {
			InputStream is = context.getResources().getAssets()
					.open(assetFileName);

			FileOutputStream fos = new FileOutputStream(destinationFilePath);
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, so the loop stops only there; each chunk of up to
			// 1024 bytes is written with its actual count.
			while ((count = is.read(buffer, 0, 1024)) >= 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			is.close();
			// Reached only when every read, write and close above succeeded.
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Returns false without writing when either the text or the path is empty.
	 */
	public static boolean saveResult2Sdcard(String text, String sdcardpath) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sdcardpath)) {
			return false;
		}

		File sdcardPathFile = new File(sdcardpath).getParentFile();
		if (!sdcardPathFile.exists()) {
			sdcardPathFile.mkdirs();
		}

		boolean isSuccess = false;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter writer = null;
		try {
			// The true flag opens the file in append mode, so repeated calls add one line each
			// instead of replacing the file.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(
					sdcardpath, true), "UTF-8");
			writer = new BufferedWriter(outputStreamWriter);
			StringBuffer sb = new StringBuffer();
			sb.append(text + "\n");
			writer.append(sb.toString());
			writer.flush();
			outputStreamWriter.close();
			writer.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

}
