/*
 * Opens a streaming HTTP GET to a decoder server and reads length-prefixed frames from it, passing
 * each decoded frame to a registered callback. call() queues receive() on a single worker thread.
 * receive() takes the server URL from the static override or the param map, connects with growing
 * timeouts through getConnection, and then reads an int length followed by that many bytes until
 * close() sets isClosed or the stream ends. receiveTimeout() opens a second request, marked with a
 * "second" header, on the caller's thread and reports its frames as immediate. resolveResponse
 * decrypts the text part of each frame and pulls out optional audio.
 */
package com.cm.speech.http;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.android.CFun;
import com.cm.speech.android.CipherUtil;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.asr.Er;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public final class StreamingGet {
	private final String TAG = "StreamingGet";

	private final String PARAM_KEY_PREFIX = "decoder_server.";
	private final Map<String, Object> mParam;
	/**
	 * There is one worker thread, so repeated call() invocations run receive() one after another,
	 * never at the same time.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Static, so it is shared by every instance; when it is non-empty it overrides the
	 * "decoder_server.url" entry in mParam.
	 */
	public static String param_server_url;
	private final String sid;

	public interface ResponseCallback {
		void onResponse(HttpResult result, boolean immediate);

		void onResponse(Exception exception);

		void onResend();
	}

	ResponseCallback callback;
	/**
	 * Volatile so that close() on another thread sees the connection that receive() stored and can
	 * disconnect it.
	 */
	volatile HttpURLConnection connection;

	volatile Timer postTimer = new Timer("postTimer");

	public StreamingGet(Map<String, Object> param, String sid) {
		this.sid = sid;
		mParam = param;
	}

	public final void call() {
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		});
	}

	/**
	 * Checked before each frame read. Nothing sets it back to false, so an instance cannot be
	 * restarted after close().
	 */
	private volatile boolean isClosed = false;

	public final void close() {
		Log.i(TAG, "close");
		// Returns early on a second call, so calling close() repeatedly has no further effect.
		if (isClosed) { return; }
		isClosed = true;
		if (postTimer != null) {
			postTimer.cancel();
			postTimer = null;
		}

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Shared by every getConnection call on this instance and never reset, so the connection for
	 * receiveTimeout starts with whatever timeout the earlier retries reached.
	 */
	int retry = 0;

	final int SOCKET_RETRY_MAX = 6;

	final int SOCKET_CONNECT_TIMEOUT = 1000;
	final int POST_RETRY_TIME = 300;

	private int getSocketTime() {
		// The post-increment means the first call gives 1000 ms, the second 1500 ms, and the
		// seventh (retry 6) gives 4000 ms.
		return SOCKET_CONNECT_TIMEOUT + 500 * (retry++);
	}

	/**
	 * Retries itself recursively on IOException. Because retry is bumped before each attempt, a
	 * fresh instance makes at most seven attempts (1000 to 4000 ms) and then rethrows.
	 * Synchronized so the shared retry counter is not updated by two threads at once.
	 */
	private synchronized HttpURLConnection getConnection(String url, boolean second) throws IOException {
		CLog.i(TAG, "get|" + "url:" + url);
		HttpURLConnection connection = null;
		int socketTime = 0;
		try {
			socketTime = getSocketTime();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setConnectTimeout(socketTime);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("sid", sid);
			// Marks this as the follow-up request that receiveTimeout issues.
			if (second) {
				connection.setRequestProperty("second", "1");
			}
			connection.connect();
			CLog.d(TAG, "connected." + sid);
			return connection;
		} catch (IOException e) {
			CLog.e(TAG, "connect." + sid + ".retry=" + retry + ".time=" + socketTime);
			e.printStackTrace();
			if (retry > SOCKET_RETRY_MAX) { throw e; }
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any non-IO exception returns the connection as it is, which may be null if
			// openConnection never completed; callers check for null.
			return connection;
		}
		return getConnection(url, second);
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is cleared rather than reused.
	 */
	public final void cancelResend() {
		getTime = 0;

		if (postTimer != null) {
			postTimer.cancel();
			postTimer = null;
		}
	}

	/**
	 * Runs on the caller's thread and keeps its connection local, so close() stops it only through
	 * isClosed between frames. Failures are only logged and never reach the callback.
	 */
	public final void receiveTimeout() {
		try {
			if (isClosed) { return; }
			CLog.i(TAG, "receive_overtime." + sid);
			HttpURLConnection connection = null;
			String decoder_server_url = param_server_url;
			if (TextUtils.isEmpty(decoder_server_url)) {
				decoder_server_url = (String) getEssentialParam(mParam, PARAM_KEY_PREFIX + "url");
			}
			connection = getConnection(decoder_server_url, true);
			if (connection == null) { return; }
			// Forces the request out and the response headers in; unlike receive(), the status
			// code is not checked here.
			connection.getResponseCode();
			InputStream inStream = connection.getInputStream();
			if (inStream == null) { return; }
			DataInputStream dataInputStream = new DataInputStream(inStream);
			while (!isClosed) {
				int i = 0;
				i = dataInputStream.readInt();
				// Accepts lengths from 1 to 99998. A length of 0 means no data yet and polls again
				// after 5 ms; any other value ends the loop.
				if ((i > 0) && (i < 99999)) {
					byte[] b = new byte[i];
					dataInputStream.readFully(b);
					HttpResult result = resolveResponse(b, "--BD**TTS++LIB");
					if (callback != null) {
						CLog.i(TAG, "second." + result.text);
						callback.onResponse(result, true);
					}
				} else if (i == 0) {
					Thread.sleep(5);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			CLog.i(TAG, "receive_overtime." + sid + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void receive() {
		try {
			if (isClosed) { return; }
			String decoder_server_url = param_server_url;
			if (TextUtils.isEmpty(decoder_server_url)) {
				decoder_server_url = (String) getEssentialParam(mParam, PARAM_KEY_PREFIX + "url");
			}
			HttpURLConnection connection = getConnection(decoder_server_url, false);
			this.connection = connection;
			if (connection == null) {
				Exception exception = new Exception(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
				if (callback != null) {
					callback.onResponse(exception);
				}
				return;
			}
			CLog.i(TAG, "connection.getResponseCode()before:");
			// Any status other than 200 is reported as a socket error with code 2.
			int code = connection.getResponseCode();
			CLog.i(TAG, "connection.getResponseCode():" + code);
			if (code != HttpURLConnection.HTTP_OK) {
				Exception exception = new Exception(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
				if (callback != null) {
					callback.onResponse(exception);
				}
				return;
			}
			if (connection == null) {
				Exception exception = new Exception(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
				if (callback != null) {
					callback.onResponse(exception);
				}
				return;
			}
			InputStream inStream = connection.getInputStream();
			if (inStream == null) {
				Exception exception = new Exception(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
				if (callback != null) {
					callback.onResponse(exception);
				}
				return;
			}
			DataInputStream dataInputStream = new DataInputStream(inStream);
			boolean inited = false;
			// Each frame is a length-prefixed block; a zero length means no data yet.
			while (!isClosed) {
				// Reads a 4-byte big-endian length. If the stream ends mid-read, an EOFException
				// is thrown, which is caught below without notifying the callback.
				int i = dataInputStream.readInt();
				if ((i > 0) && (i < 99999)) {
					if (!inited) {
						if (postTimer != null) {
							inited = true;
						}
					}
					byte[] b = new byte[i];
					dataInputStream.readFully(b);
					HttpResult result = resolveResponse(b, "--BD**TTS++LIB");
					if (callback != null) {
						callback.onResponse(result, false);
					}
					getTime = 0;
				} else if (i == 0) {
					Thread.sleep(5);
				} else {
					break;
				}
			}
		} catch (SocketTimeoutException e1) {
			// Read timeouts and connect timeouts are both reported with code 1 but with different
			// descriptors; other socket errors use code 2.
			Exception exception = new Exception(Er.setErrorInfo(1, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
			if (callback != null) {
				callback.onResponse(exception);
			}
		} catch (ConnectTimeoutException e1) {
			Exception exception = new Exception(Er.setErrorInfo(1, Er.ErDescriptor.ERROR_SERVER_NETWORK_CONNECT_TIMEOUT));
			if (callback != null) {
				callback.onResponse(exception);
			}
		} catch (SocketException e1) {
			Exception exception = new Exception(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET));
			if (callback != null) {
				callback.onResponse(exception);
			}
		} catch (EOFException e) {
			// end of stream: finish quietly
		} catch (Exception e) {
			// Catches everything else, such as a missing URL param or a decryption failure, and
			// reports it with code 2 and the exception's message.
			e.printStackTrace();
			Exception exception = new Exception(Er.setErrorInfo(2, e.getMessage()));
			if (callback != null) {
				callback.onResponse(exception);
			}
		}
	}

	long getTime = 0;

	// Splits a frame into the encrypted text part and an optional audio part separated by the boundary.
	private HttpResult resolveResponse(byte[] bytes, String boundary) throws Exception {
		HttpResult headSet = new HttpResult();
		// The actual delimiter is "--" plus the boundary argument. With the first delimiter at
		// index end and delimiter length L, the text is bytes [0, end) and any audio is bytes
		// [end+L, second delimiter).
		String boundaryStr = "--" + boundary;
		byte[] boundaryBytes = boundaryStr.getBytes("utf-8");
		int start = 0;
		int end = CFun.indexOf(bytes, boundaryBytes, start);
		// If there is no delimiter, the whole frame is decrypted as text and audio is left unset.
		if (end < 0) {
			String str = new String(CipherUtil.decrypt("DES", "DES/ECB/PKCS5Padding", CFun.getDESKey(), null, bytes), "utf-8");
			headSet.text = str;
			return headSet;
		}
		byte[] headBytes = new byte[end];
		System.arraycopy(bytes, start, headBytes, 0, headBytes.length);
		String str = new String(CipherUtil.decrypt("DES", "DES/ECB/PKCS5Padding", CFun.getDESKey(), null, headBytes), "utf-8");
		headSet.text = str;
		// The search starts just past the first delimiter, because start is always 0.
		int dataPartEnd = CFun.indexOf(bytes, boundaryBytes, start + boundaryBytes.length + end);
		// When a second delimiter is found, its index always exceeds end; a -1 result leaves audio
		// unset.
		if ((dataPartEnd > end)) {
			byte[] voiceBytes = new byte[dataPartEnd - (end + boundaryBytes.length)];
			System.arraycopy(bytes, end + boundaryBytes.length, voiceBytes, 0, voiceBytes.length);
			headSet.audio = voiceBytes;
		}
		return headSet;
	}

	private Object getEssentialParam(Map<String, Object> params, String key) throws IOException {
		Object obj = params.get(key);
		if (obj != null) { return obj; }
		// The missing key is appended to the error text; receive() reports it through its generic
		// catch with code 2.
		throw new IOException(Er.setErrorInfo(Er.ErDescriptor.ERROR_SERVER_ESSENTIAL_PARAM + key));
	}

	/**
	 * Frames that arrive while no callback is set are dropped, so set the callback before call().
	 */
	public final void setResponseCallback(ResponseCallback callback) {
		this.callback = callback;
	}

}
