package com.mivolor.etoolc.ble.config;

/**
 * 蓝牙连接状态: 成功(设备确认绑定码), 失败, 被拒绝(设备已绑定其他账号), 断开但可重连
 */
public enum EBleConnectionStatus {
    CONNECT_SUCCESS,
    CONNECT_FAILED,
    CONNECT_REFUSED,
    CONNECT_DISMISS
}
