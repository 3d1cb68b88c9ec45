/*
 * Streams audio packets through a Qnet handle driven by Streaming's static methods, and takes
 * results back through the QnetEventCallback methods, since it registers itself in qnetCreate.
 * call() starts a PostTask thread that creates and connects the handle from the QnetRequestParams
 * JSON. The thread then blocks on dataCache and sends each packet, using send-and-close for a
 * non-positive idx. Incoming events go to a single-thread executor, so ResponseCallback runs in
 * arrival order off the event thread. Connection-closed and backend-error events destroy the
 * handle and report an error, and handlerSync guards every use of qnetHandler.
 */
package com.cm.speech.http;

import android.util.Log;

import com.cm.speech.android.CFun;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.asr.Er;
import com.cm.speech.qnet.QnetRequestParams;
import com.cm.speech.streaming.QnetEventCallback;
import com.cm.speech.streaming.Streaming;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public final class StreamingQnet implements QnetEventCallback {

	private static final String TAG = "StreamingQnet";
	/**
	 * Only packets whose idx is below this are logged in send.
	 */
	private static final int MAX_PRINT_INDEX = 2;
	private static final String PARAM_BASIC = "app, idx, sid, pid, svad, devid, ver, pfm, protocol, request_type, silence_end, ins_mode";
	private static final String PARAM_PKG_FIRST_OPTIONAL = "app_param, ext_sn, ext_sn_delta_ts, ext_sn_seq_num, tts_param,mt";
	private static final String PARAM_KEY_PREFIX = "decoder_server.";
	private static final int QNET_CONNECT_TIMEOUT = 15 * 1000;
	private static final int QNET_FIRST_PACKAGE = 1;
	private QnetRequestParams mParams;

	private ResponseCallback callback;
	/**
	 * 0 means no handle; qnetDestroy resets it to 0, so a second destroy does nothing.
	 */
	private long qnetHandler = 0;
	private boolean isConnected;
	private BlockingDeque<HttpReqData> dataCache = new LinkedBlockingDeque<HttpReqData>();

	private String sid;

	private final Object handlerSync = new Object();

	/**
	 * Runs callbacks one at a time in submission order. After stop calls shutdownNow, execute
	 * throws RejectedExecutionException, which the event handlers catch.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	private PostTask postTask = null;

	public StreamingQnet(QnetRequestParams params) {
		this.mParams = params;
		this.sid = params.getSid();
	}

	@Override
	public final void onConnectEvent(long err) {
		String message = "onConnectEvent :" + err;
		CLog.i(TAG, message);
	}

	@Override
	public final synchronized void onDataReceived(byte[] text, byte[] data, long err) {
		String resultStr = "";
		try {
			if (text != null) {
				resultStr = new String(text, "UTF-8").trim();
			}
		} catch (UnsupportedEncodingException e) {
			CLog.w(TAG, "parse data error", e);
		}
		try {
			if (postTask != null && postTask.isClosed()) {
				return;
			}
			final HttpResult httpResult = new HttpResult(resultStr, data);
			service.execute(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onResponse(httpResult);
					}
				}
			});
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void onConnectionClosedEvent(long err) {
		CLog.d(TAG, "OnConnectionClosedEvent: err = " + err);
		try {
            service.execute(new Runnable() {

                @Override
                public void run() {
                    // Holding handlerSync keeps the destroy from overlapping a send on the same
                    // handle.
                    synchronized (handlerSync) {
                        qnetDestroy();
                        String errMsg = Er.setErrorInfo(2, Er.ErDescriptor.ERROR_QNET_CONNECT_NETWORK + " sid = " + sid);
                        CLog.e(TAG, errMsg);
                        callback.onResponse(new Exception(errMsg));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void onBackendErrorEvent(long err) {
		CLog.d(TAG, "OnBackendErrorEvent: err = " + err);
		try {
            service.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (handlerSync) {
                        qnetDestroy();
                        String errMsg = Er.setErrorInfo(2, Er.ErDescriptor.ERROR_QNET_BACKEND + " sid = " + sid);
                        CLog.e(TAG, errMsg);
                        callback.onResponse(new Exception(errMsg));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }  catch (Error e) {
            e.printStackTrace();
        }
	}

	public interface ResponseCallback {
		void onResponse(HttpResult result);

		void onResponse(Exception e);
	}

	public final void setResponseCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	/**
	 * Each call makes a new task, and close only stops the latest one.
	 */
	public final void call() {
		postTask = new PostTask();
		postTask.start();
	}

	/**
	 * Stopping the task also shuts down the executor, so this instance cannot deliver responses
	 * afterwards.
	 */
	public final void close() {
		if (postTask != null) {
			postTask.stop();
		}
		Log.i(TAG, "close." + sid + ",dataCache 剩余的数据包数量=" + dataCache.size());
		try {
			dataCache.clear();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The deque is unbounded, so put does not block here.
     */
    public final void offerData(final HttpReqData data) {
        try {
            dataCache.put(data);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void qnetDestroy() {
        try {
            if (qnetHandler != 0) {
                Streaming.qnetDestroy(qnetHandler);
                qnetHandler = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create failure and connect failure both throw into the catch below, which destroys the
     * handle and reports to the callback; run then continues into its send loop.
     */
    private synchronized void connect() {
        try {
            synchronized (handlerSync) {
                String config = getQnetCreateConfig();
                CLog.i(TAG, "qnet create config = " + config);
                qnetHandler = Streaming.qnetCreate(config, this);
                if (qnetHandler == 0) {
                    String errMsg = Er.setErrorInfo(2, Er.ErDescriptor.ERROR_QNET_CREATE_FAILED
                            + " sid = " + sid);
                    CLog.e(TAG, errMsg);
                    throw new IOException(errMsg);
                }
                CLog.i(TAG, "QnetConnect");
                isConnected = Streaming.qnetConnect(qnetHandler, QNET_CONNECT_TIMEOUT);
                CLog.i(TAG, " connectSuccess = " + isConnected);
                if (!isConnected) {
                    String errMsg = Er.setErrorInfo(2, Er.ErDescriptor.ERROR_QNET_CONNECT_FAILED + " sid = " + sid);
                    CLog.e(TAG, errMsg);
                    throw new IOException(errMsg);
                }
            }
        } catch (Exception e) {
            synchronized (handlerSync) {
                qnetDestroy();
                e.printStackTrace();
                callback.onResponse(e);
            }
        }
    }

	private class PostTask implements Runnable {
		private volatile boolean isClosed = false;
		Thread thread = null;

		PostTask() {
			thread = new Thread(this);
		}

		boolean isClosed() {
			return isClosed;
		}

		public void start() {
			if (thread != null) {
				thread.start();
			}
		}

		/**
		 * The flag is set first so that run and send stop; the interrupt then wakes a blocked
		 * take().
		 */
		synchronized void stop() {
			isClosed = true;
			synchronized (handlerSync) {
				qnetDestroy();
			}
			service.shutdownNow();
			try {
				if (thread != null) {
					thread.interrupt();
					thread = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			connect();
			while (!isClosed) {
				HttpReqData data = null;
				try {
					// An interrupt leaves data null, and the loop re-checks isClosed.
					data = dataCache.take();
				} catch (InterruptedException e) {
					CLog.w(TAG, e.toString());
				}
				if (data != null) {
					try {
						// A send failure destroys the handle and reports the error, but the loop
						// keeps taking packets.
						send(data.idx, data.blkData, data.blkData.length);
					} catch (IOException e) {
						synchronized (handlerSync) {
							qnetDestroy();
							e.printStackTrace();
							callback.onResponse(e);
						}
					}
				}
			}
		}

		void send(final int idx, byte[] rawPkgData, int rawPkgDataLength) throws IOException {
			synchronized (handlerSync) {
				if (isClosed) {
					CLog.w(TAG, "qnet sid=" + sid + " already closed ! send " + idx + " fail");
					return;
				}
				// Reconnects only while isConnected is false.
				if (!isConnected) {
					connect();
				}
				// With no live handle the packet is skipped without an error.
				if (qnetHandler != 0) {
					long result;
					// a non-positive index marks the last packet
					if (idx > 0) {
						result = Streaming.qnetSendData(qnetHandler, rawPkgData, rawPkgDataLength, 0, "");
					} else {
						result = Streaming.qnetSendDataAndClose(qnetHandler, rawPkgData, rawPkgDataLength, 0, "");
					}
					if (idx < MAX_PRINT_INDEX) {
						CLog.i(TAG, "send pkg." + sid + " " + idx);
					}
					// A zero result from the native call counts as failure and is thrown to run.
					if (result == 0) {
						String errMsg = Er.setErrorInfo(2, Er.ErDescriptor.ERROR_QNET_CREATE_FAILED
								+ " sid = " + sid);
						CLog.e(TAG, errMsg);
						throw new IOException(errMsg);
					}
				}
			}
		}
	}

	private Object getEssentialParam(Map<String, Object> param, String key)
			throws IOException {
		Object ret = param.get(key);
		if (ret != null) {
			return ret;
		} else {
			throw new IOException(Er.setErrorInfo(2, Er.ErDescriptor.ERROR_SERVER_ESSENTIAL_PARAM
					+ key));
		}
	}

	/**
	 * Splits a response at "--" + boundary: the bytes before the first marker are text, and the
	 * bytes up to the next marker are audio. For "abc--B123--B" with boundary "B", text is "abc"
	 * and audio is "123"; with no marker the whole response is text, and with no closing marker
	 * audio stays unset.
	 */
	private HttpResult resolveResponse(byte[] byte_response, String boundary) throws Exception {
		HttpResult result = new HttpResult();
		String charset = "utf-8";
		byte[] boundaryBytes = ("--" + boundary).getBytes(charset);
		int startPos = CFun.indexOf(byte_response, boundaryBytes, 0);
		if (startPos < 0) {
			result.text = new String(byte_response, charset);
		} else {
			byte[] text = new byte[startPos];
			System.arraycopy(byte_response, 0, text, 0, text.length);
			result.text = new String(text, charset);

			startPos += boundaryBytes.length;
			int lastPos = CFun.indexOf(byte_response, boundaryBytes, startPos);// 结尾的boundary
			if (lastPos >= startPos) {
				byte[] audio = new byte[lastPos - startPos];
				System.arraycopy(byte_response, startPos, audio, 0, audio.length);
				result.audio = audio;
			}
		}
		return result;
	}

	/**
	 * This JSON is passed to qnetCreate in connect.
	 */
	public final String getQnetCreateConfig() {
		return mParams.toJson();
	}
}
