/*
 * Streams audio blocks to a speech server over one raw socket as a chunked HTTP POST, where each
 * block is wrapped with JSON parameters into a multipart body and DES-encrypted. Callers queue
 * HttpReqData through sendData, and each call() starts a PostTask thread that connects, writes the
 * request headers, then polls the shared dataCache and sends each block as one chunk. pkg builds
 * the encrypted packet from mParam plus the static override fields, and getJsonParams picks the
 * JSON keys. clear() stops every live task and drops queued data; connection failures reach the
 * ResponseCallback, which must be set before call().
 */
package com.cm.speech.http;

import android.text.TextUtils;

import com.cm.speech.android.CFun;
import com.cm.speech.android.CipherUtil;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.asr.Er;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class StreamingPost {
	
	private final String TAG = "StreamingPost";
	/**
	 * Comma-separated keys that every packet must carry; each is looked up under PARAM_KEY_PREFIX,
	 * and a missing one makes packing fail.
	 */
	private final String PARAM_BASIC = "app, idx, sid, pid, svad, devid, ver, pfm, protocol, request_type, silence_end";
	/**
	 * Keys added only to the first packet (idx 1 or -1), and only when present in the map.
	 */
	private final String PARAM_PKG_FIRST_OPTIONAL = "app_param, ext_sn, ext_sn_delta_ts, ext_sn_seq_num,mt";
	private final String PARAM_KEY_PREFIX = "decoder_server.";
	
	private final String PARAM_PKG_USER_OPTIONAL = "user_semantics";
	private final String PARAM_KEY_USER_PREFIX = "user_defined.";
	
	private Map<String, Object> mParam;
	private String sid;
	/**
	 * 线程安全的队列
	 */
	private ConcurrentLinkedQueue<HttpReqData> dataCache = new ConcurrentLinkedQueue<HttpReqData>();
	private ConcurrentLinkedQueue<PostTask> postTasks = new ConcurrentLinkedQueue<PostTask>();
	
	/**
	 * 调试工程设定的参数
	 */
	public static volatile String param_server_url;
	public static volatile String param_server_ptc;
	public static volatile String param_user_semantics;
	public static volatile String param_qnet_mt;
	public static volatile String param_qnet_protocol;
	
	/**
	 * Shared by all tasks of this instance and never reset here, so each connect attempt,
	 * including ones on later tasks, gets a longer timeout.
	 */
	int retry = 0;
	
	final int SOCKET_RETRY_MAX = 6;
	final int SOCKET_CONNECT_TIMEOUT = 1000;
	final int SOCKET_BUFFER_SIZE = 100 * 1024;
	
	public StreamingPost(Map<String,Object> param, String sid) {
		this.mParam = new HashMap<String, Object>(param);
		this.mParam.put(PARAM_KEY_PREFIX + "sid", sid);
	}
	
	/**
	 * Besides the sid, this form stores the sn fields that getJsonParams copies into the first
	 * packet.
	 */
	public StreamingPost(Map<String,Object> param, String sid, String sn, long deltaTs, int seqNum) {
		this.mParam = new HashMap<String, Object>(param);
		this.mParam.put(PARAM_KEY_PREFIX + "sid", sid);
		
		this.mParam.put(PARAM_KEY_PREFIX + "ext_sn", sn);
		this.mParam.put(PARAM_KEY_PREFIX + "ext_sn_delta_ts", deltaTs);
		this.mParam.put(PARAM_KEY_PREFIX + "ext_sn_seq_num", seqNum);
		
		this.sid = sid;
	}
	
	public final void call() {
		new PostTask().start();
	}
	
	/**
	 * Stops the current tasks and empties the queue before starting a new connection, so blocks
	 * from the earlier stream are not resent.
	 */
	public final void reCall() {
		clear();
		call();
	}
	
	public final void clear() {	
		//停掉此前的http连接
		PostTask pt;
		while( (pt = postTasks.poll()) != null) {
			pt.stop();
		}
		
		dataCache.clear();
	}
	
	public final void close() {
		clear();
	}
	
	public interface ResponseCallback {
		void onResend();
		void onResponse(Exception e);
	}
	
	/**
	 * Post-increments retry, so successive attempts wait 1000, 1500, 2000 ms and so on.
	 */
	private int getSocketTime() {
		return SOCKET_CONNECT_TIMEOUT + retry++  * 500;
    }
	
	/**
	 * Retries by recursion until it connects; after a failure with retry already above
	 * SOCKET_RETRY_MAX (at most seven attempts, the last waiting 4000 ms) the IOException is
	 * rethrown.
	 */
	private Socket getSocket(SocketAddress host) throws IOException {
		Socket socket = null;
		try {
			socket = new Socket();
			socket.setTcpNoDelay(true);
			socket.setSendBufferSize(SOCKET_BUFFER_SIZE);
			socket.connect(host, getSocketTime());
			return socket;
		} catch (IOException e) {
			CLog.d(TAG, sid + "." + retry + ".Exception:" + e.getMessage());
			e.printStackTrace();
			if (retry > SOCKET_RETRY_MAX) {
				CLog.d(TAG, sid + "." + retry + ".2:" + e.getMessage());
				throw e;
			} 

			CLog.d(TAG, sid + "." + retry + ".1:" + e.getMessage());
			if (null != socket) socket.close();
			return getSocket(host);
		}
	}
	
	public final synchronized void sendData(final HttpReqData data) {
		dataCache.add(data);
	}
	
	/**
	 * Returns DES-encrypted bytes of boundary, compressed JSON, boundary, audio, closing boundary;
	 * any failure is rethrown as IllegalArgumentException.
	 */
	private synchronized byte[] pkg(int request_type, int silence_end, int idx, byte[] blkData) {
		byte[] ret = null;
		try {
			// Works on a copy and swaps it into mParam, so the per-packet idx, request_type and
			// the overrides persist for later packets.
			Map<String, Object> newParam = new HashMap<String, Object>(mParam);
			newParam.put(PARAM_KEY_PREFIX + "idx", idx);
			newParam.put("decoder_server.request_type", request_type);
			newParam.put("decoder_server.silence_end", silence_end);
			if(!TextUtils.isEmpty(param_server_ptc)){
				newParam.put(PARAM_KEY_PREFIX + "protocol", param_server_ptc);
			}
			
			if(!TextUtils.isEmpty(param_qnet_mt)){
				newParam.put(PARAM_KEY_PREFIX + "mt", param_qnet_mt);
			}
			// Applied after param_server_ptc, so when both are set this value wins for protocol.
			if(!TextUtils.isEmpty(param_qnet_protocol)){
				newParam.put(PARAM_KEY_PREFIX + "protocol", param_qnet_protocol);
			}
			
			mParam = newParam;

			String strJson = getJsonParams(mParam).toString();
			// Only the first packet's JSON is logged.
			if (idx == 1) {
				CLog.i(TAG, "post|pkg:" + strJson);
			}

			//压缩包含本次请求数据的json
			byte[] rawAudio = blkData;
			byte[] zipJson;
			// The first two bytes of the zipped output are replaced before writing.
			zipJson = CFun.zip(strJson.getBytes("utf-8"));
			zipJson[0] = 'u'; //117
			zipJson[1] = '{'; //123

			// These markers match the boundary declared in the Content-Type header sent by
			// connect().
			byte[] start = "\r\n--DD**ASR**LIB\r\n".getBytes();
			byte[] end = "\r\n--DD**ASR**LIB--\r\n".getBytes();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			bos.write(start);
			bos.write(zipJson);
			bos.write(start);
			bos.write(rawAudio);
			bos.write(end);

			byte[] original = bos.toByteArray();

			// from native get 的密钥, 加密 original
			ret = CipherUtil.encrypt("DES", "DES/ECB/PKCS5Padding", CFun.getDESKey(), null, original);
		} catch(Exception e) {
			throw new IllegalArgumentException(Er.setErrorInfo(Er.ErDescriptor.ERROR_SERVER_HTTP_CONTENT + e));
		}

		return ret;
	}
	
	/**
	 * Values are written as strings; idx is read first and must be an Integer, else the cast
	 * throws.
	 */
	private JSONObject getJsonParams(Map<String, Object> param) throws Exception {
		JSONObject json = new JSONObject();

		int idx = (Integer) getEssentialParam(param, PARAM_KEY_PREFIX + "idx");
		String[] keys = PARAM_BASIC.split(",");
		for (String k: keys) {
			k = k.trim();
			if (k != null && !k.equals("")) {
				json.put(k, String.valueOf(getEssentialParam(param, PARAM_KEY_PREFIX + k)));
			}
		}
		
		// Math.abs makes idx -1 also count as a first packet.
		if (1 == Math.abs(idx)) {
			String[] keysExt = PARAM_PKG_FIRST_OPTIONAL.split(",");
			for (String k: keysExt) {
				k = k.trim();
				Object ext = param.get(PARAM_KEY_PREFIX + k);
				if (ext != null) json.put(k, String.valueOf(ext));
			}
			
			// A non-empty static override replaces any user_defined.user_semantics value in the
			// map.
			if(!TextUtils.isEmpty(param_user_semantics)){
				json.put(PARAM_PKG_USER_OPTIONAL, StreamingPost.param_user_semantics);
			}else {
				Object user = param.get(PARAM_KEY_USER_PREFIX + PARAM_PKG_USER_OPTIONAL);
				if(user != null) json.put(PARAM_PKG_USER_OPTIONAL, String.valueOf(user));
			}
		}
		
		return json;
	}
	
	/**
	 * Null values count as missing, throwing an IOException with the key in the message.
	 */
	private Object getEssentialParam(Map<String, Object> param, String key) throws IOException {
		Object ret = param.get(key);
		if (ret != null) {
			return ret;
		} else {
			throw new IOException(Er.setErrorInfo(Er.ErDescriptor.ERROR_SERVER_ESSENTIAL_PARAM + key));
		}
	}
	
	ResponseCallback callback;
	
	public final void setResponseCallback(ResponseCallback callback) {
		this.callback = callback;		
	}
	
	/**
	 * Each task owns one socket and output stream; creating one registers it in postTasks so
	 * clear() can stop it.
	 */
	class PostTask implements Runnable { 
		private volatile boolean isClosed = false;
		Thread thread = null;
		 Socket socket;
		 DataOutputStream dos;
		 
		 public PostTask(){
			 postTasks.add(this);
			 thread = new Thread(this);
		 }
		 
		public void start() {
			if (thread != null) {
				thread.start();
			}
		}
		 
		 /**
		  * Closing the socket also unblocks a send stuck in a write; interrupting cuts the 10 ms
		  * poll sleep short.
		  */
		 public synchronized void stop() {
			 isClosed = true;
			 try {
				 if(firstTimer!=null)firstTimer.cancel();
				 if(dos!=null)dos.close();
				 dos = null;
				 if(socket!=null)socket.close();
				 socket = null;
				 
			     if (thread != null) {
			    	 thread.interrupt();
			    	 thread = null;
			     }
			 } catch(IOException e) {
				 e.printStackTrace();
			 }
		 }
	 
		@Override
		public void run() {
			connect();
			
			while(!isClosed) {
				HttpReqData data = dataCache.poll();
				if (data == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// An interrupt comes from stop(), so the loop rechecks isClosed instead of
						// leaving.
						continue;
					}
					continue;
				}
				// Blocks are sent in queue order with request_type fixed at 1; several tasks
				// polling the same queue would split blocks between them.
				send(1, data.silenceEnd, data.idx, data.blkData);
			}
		}
		
		/**
		 * Errors are only reported via callback, which throws NullPointerException if no callback
		 * was set.
		 */
		private synchronized void connect() {
			try {
				String urlStr;
				if(!TextUtils.isEmpty(StreamingPost.param_server_url)){
					urlStr = StreamingPost.param_server_url;
				}else{
					urlStr =  (String) getEssentialParam(mParam, PARAM_KEY_PREFIX + "url");
				}
				CLog.d(TAG,"urlStr: "+urlStr);
				URL url = new URL(urlStr);
				// For a URL without a port, the scheme default is used, e.g. 80 for http.
				int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
				SocketAddress host = new InetSocketAddress(url.getHost(),port);
				socket = getSocket(host);
				dos = new DataOutputStream(socket.getOutputStream());
				
				// Headers only; the body follows as chunks from send, and no terminating
				// zero-length chunk is written here.
				dos.writeBytes("POST "+url.getPath()+" HTTP/1.1\r\n");
				dos.writeBytes("Host: "+url.getHost()+":"+port+"\r\n");
				dos.writeBytes("Content-Type: multipart/form-data; boundary=DD**ASR**LIB\r\n");
				dos.writeBytes("Transfer-Encoding: chunked\r\n");
				dos.writeBytes("Accept-Encoding: identity\r\n");
				dos.writeBytes("Connection: Keep-Alive\r\n");
				dos.writeBytes("\r\n");
				dos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				callback.onResponse(new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_SERVER_NETWORK_SOCKET)));
			}
		}
		
		Timer firstTimer = new Timer("firstTimer");
		final int FIRST_RESULT_OVERTIME = 1000;
		boolean firstSent = false;
		long firstOvertime = 0;

		/**
		 * Write errors are printed and swallowed, so the caller keeps sending later blocks.
		 */
		public synchronized void send(int version, int silence_end, int idx, byte[] blkData) {
			if(dos==null){
				return;
			}
			try {
				byte[] raw_pkg_data = pkg(version, silence_end, idx, blkData);
				
				String hexLen;

				// 4-byte length prefix followed by the packet, sent as one chunk
				ByteBuffer byteBuffer = ByteBuffer.allocate(4);
				byteBuffer.putInt(raw_pkg_data.length);
				byte[] szBuffer = byteBuffer.array();
				// The chunk size covers prefix plus packet: a 252-byte packet gives 256, written
				// as hex "100".
				hexLen = Integer.toHexString(szBuffer.length + raw_pkg_data.length);
				
				if (dos != null && socket.isConnected() && !socket.isClosed()) {
					
					dos.writeBytes(hexLen + "\r\n");
					dos.write(szBuffer);
					dos.write(raw_pkg_data);
					dos.writeBytes("\r\n");
					dos.flush();
					
					CLog.v(TAG, "pkg." + sid + "." + idx);
					
					if (!firstSent) {
						firstSent = true;
					}
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
