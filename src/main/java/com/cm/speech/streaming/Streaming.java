/*
 * Provides a Java binding to native streaming code through static native methods. These methods
 * create a handle from a URL and a callback, connect that handle for a session, send data with a
 * sequence number, optionally closing afterward, and destroy the handle. The static initializer
 * calls Seq.touch and then _init, so native setup happens when the class first loads.
 * proxyQnetEventCallback wraps a reference number as a QnetEventCallback whose event methods are
 * all native.
 */
package com.cm.speech.streaming;

import go.Seq;

public abstract class Streaming {

	// Streaming ID
	public static native long qnetCreate(String url, QnetEventCallback callback);

	public static native void qnetDestroy(long handle);

	// 连接QNet
	public static native boolean qnetConnect(long handle, long sessionId);

	public static native void qNetModuleInit(String config);

	public static native long qnetSendData(long handle, byte[] data, long length, long sequence, String extra);

	public static native long qnetSendDataAndClose(long handle, byte[] data, long length, long sequence, String extra);

	public static native void qNetOnConnected();

	public static native String qNetGetProtocol();

	public static native String qNetVersion();

	public static native String qnetGetSessionId(long handle);

	// Private Constructor
	private Streaming() {
	}

	public static void touch() {
	}

	// proxyQnetEventCallback
	private static final class proxyQnetEventCallback implements QnetEventCallback, Seq.Proxy {

		/**
		 * Reference number that identifies this proxy in Seq's bookkeeping; it is fixed at
		 * construction.
		 */
		private final int refnum;

		@Override
		public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyQnetEventCallback(int refnum) {
			this.refnum = refnum;
			// Registers this proxy with Seq under refnum as soon as it is built.
			Seq.trackGoRef(refnum, this);
		}

		@Override
		public final native void onConnectEvent(long sessionId);

		@Override
		public final native void onConnectionClosedEvent(long sessionId);

		@Override
		public final native void onBackendErrorEvent(long sessionId);

		@Override
		public final native void onDataReceived(byte[] data, byte[] headerData, long sessionId);
	}

	private static native void _init();

	static {
		// Seq.touch runs before _init, so Seq's own static setup completes before this class
		// registers its natives.
		Seq.touch();
		_init();
	}
}
