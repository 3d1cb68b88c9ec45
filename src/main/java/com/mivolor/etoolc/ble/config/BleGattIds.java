package com.mivolor.etoolc.ble.config;

import java.util.UUID;

/**
 * 设备的 GATT 服务与特征: 命令服务(写命令, 通知命令回复) 与数据服务(音频数据双向).
 */
public class BleGattIds {
    /** 命令服务 */
    public static final UUID serviceUuid = UUID.fromString("7d3a0001-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    /** 写命令 */
    public static final UUID writeCharUuid = UUID.fromString("7d3a0002-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    /** 命令回复的通知 */
    public static final UUID notifyCharUuid = UUID.fromString("7d3a0003-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID COMMAND_SERVICE_UUID = serviceUuid;
    public static final UUID COMMAND_CHARACTERISTIC_UUID = writeCharUuid;

    /** 数据服务: 音频数据 手机→设备 写无回复, 设备→手机 通知 */
    public static final UUID DATA_SERVICE_UUID = UUID.fromString("7d3a0010-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("7d3a0011-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID SERVICE_UUID = DATA_SERVICE_UUID;
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = DATA_CHARACTERISTIC_UUID;

    /**
     * 固件升级服务: 存储类型/结束/重启(写 4 字节), GPIO 配置(写), 块长(写 2 字节), 数据(写无回复),
     * 状态(通知)
     */
    public static final UUID UPGRADE_SERVICE_UUID = UUID.fromString("7d3a0020-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID UPGRADE_MEM_UUID = UUID.fromString("7d3a0021-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID UPGRADE_GPIO_UUID = UUID.fromString("7d3a0022-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID UPGRADE_LENGTH_UUID = UUID.fromString("7d3a0023-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID UPGRADE_DATA_UUID = UUID.fromString("7d3a0024-5c1e-4b8a-9f2e-0e4c1a6b9d20");
    public static final UUID UPGRADE_STATUS_UUID = UUID.fromString("7d3a0025-5c1e-4b8a-9f2e-0e4c1a6b9d20");
}
