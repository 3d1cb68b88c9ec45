/*
 * Turns on battery-level notifications for a connected device and passes each reported level to a
 * listener. It checks that the battery service and level characteristic exist, and returns
 * silently if they do not. It then registers the notify through BleConnectManager's device mirror.
 * Once that succeeds, it binds a callback that passes the first byte of each packet to the
 * listener.
 */
package com.mivolor.etoolc.ble.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.starot.lib_ble.baseble.callback.BleCallback;
import com.starot.lib_ble.baseble.common.PropertyType;
import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.core.GattConnection;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;

public class PowerNotifier {
    private static PowerNotifier instance;
    /**
     * Lazily created singleton, using the same double-checked lock as the other notifiers.
     */
    public static PowerNotifier getInstance(){
        if (instance == null) {
            synchronized (PowerNotifier.class) {
                if (instance == null) {
                    instance = new PowerNotifier();
                }
            }
        }
        return instance;
    }
    /**
     * connection and its BluetoothGatt must be non-null; a null listener only suppresses delivery.
     */
    public void enablePowerNotify(final GattConnection connection, PowerListener listener) {
        GattChannel characteristic = new GattChannel.Builder()
                .setGatt(connection.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUuid(BleConfig.BATTERY_SERVICE_UUID)
                .setCharacteristicUuid(BleConfig.BATTERY_LEVEL_UUID)
                .build();

        // A missing battery service or characteristic ends setup without logging or notifying the
        // listener.
        BluetoothGattService service = connection.getBluetoothGatt().getService(BleConfig.BATTERY_SERVICE_UUID);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristic(BleConfig.BATTERY_LEVEL_UUID);
        if (bluetoothGattCharacteristic == null) {
            return;
        }
        BleCallback dataCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel characteristic, BluetoothLeDevice device) {
                if (listener != null) {
                    // Only the first byte is used, widened to int with sign extension: 0x64
                    // arrives as 100, but a byte above 0x7F would arrive negative. An empty
                    // payload throws ArrayIndexOutOfBoundsException.
                    listener.onPoser(data[0]);
                }
            }

            @Override
            public void onFailure(BleException exception) {
            }
        };
        BleCallback notifyCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel characteristic, BluetoothLeDevice device) {
                // The level callback is attached only after notify registration succeeds.
                connection.bindChannel(characteristic, dataCallback);
                Logger2.logError("[ble power]设置电池状态的notify成功");
            }

            @Override
            public void onFailure(BleException exception) {
                Logger2.logError("[ble power]设置电池状态的notify失败");
            }
        };
        BleConnectManager.getInstance()
                .getDeviceMirror()
                .registerNotify(characteristic, notifyCallback, null);
    }

    public interface PowerListener {
        void onPoser(int power);
    }

}
