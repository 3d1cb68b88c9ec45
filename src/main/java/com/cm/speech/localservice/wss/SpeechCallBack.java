/*
 * Events a socket client reports upward: socket opened, a text reply, and close or failure for a
 * session id.
 */
package com.cm.speech.localservice.wss;

import okhttp3.WebSocket;

public interface SpeechCallBack {
    void onOpen(WebSocket webSocket);
    void onMessage(String text);
    void onClose(String sid);
    void onFailure(String sid);
}
