package com.mivolor.etoolc.ble.config;

import java.util.UUID;

/**
 * 音频分包传输参数与电池服务.
 * 一个窗口承载 flushThreshold 字节; 每包首字节为序号, 其后最多 packetSize - 1 字节数据;
 * windowSize 为一个窗口的包数. 设备用 0x20 命令告知它能收的包长.
 */
public class BleConfig {
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryServiceUuid = BATTERY_SERVICE_UUID;
    public static final UUID batteryCharUuid = BATTERY_LEVEL_UUID;

    public static volatile int flushThreshold = 360;
    public static volatile int packetSize = 20;
    public static volatile int windowSize = windowSizeFor(360, 20);

    public static void configure(int threshold, int size) {
        flushThreshold = threshold;
        packetSize = size;
        windowSize = windowSizeFor(threshold, size);
    }

    private static int windowSizeFor(int threshold, int size) {
        return (threshold + size - 2) / (size - 1);
    }
}
