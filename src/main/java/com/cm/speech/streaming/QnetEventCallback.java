package com.cm.speech.streaming;

/**
 * QnetEventCallback
 * 连接状态回调
 */
public interface QnetEventCallback {

    /**
     * 当连接建立后调用此方法
     *
     * @param sessionId
     */
    void onConnectEvent(long sessionId);

    /**
     * 连接已经断开时调用此方法
     *
     * @param sessionId
     */
    void onConnectionClosedEvent(long sessionId);

    /**
     * 当数据错误的时候，返回这个错误
     *
     * @param sessionId
     */
    void onBackendErrorEvent(long sessionId);

    /**
     * 当收到数据，后台转发给调用层的event
     *
     * @param payloadData
     * @param headerData
     * @param sessionId
     */
    void onDataReceived(byte[] payloadData, byte[] headerData, long sessionId);
}
