package com.mivolor.etoolc.ble.command.protocol.session;

import com.starot.lib_ble.baseble.core.DeviceMirror;

/**
 * 一次蓝牙连接的命令会话. 设备开始录音(0x09 01)时重置, 丢弃此前排队未发的命令,
 * 让录音的确认包不再排在旧命令之后.
 */
public class BleCommandSession {
    private final Handler handler;

    public BleCommandSession(DeviceMirror connection) {
        handler = new Handler(connection);
    }

    public Handler getHandler() {
        return handler;
    }

    public static class Handler {
        private final DeviceMirror connection;

        Handler(DeviceMirror connection) {
            this.connection = connection;
        }

        public void reset() {
            connection.clearQueue();
        }
    }
}
