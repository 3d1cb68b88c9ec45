/*
 * Turns on notifications for the data characteristic of a connected device and forwards each
 * received packet to a listener. It first checks that the service and characteristic exist on the
 * connection's GATT, and returns silently if either is missing. Registration goes through the
 * device mirror of BleConnectManager. Only when that succeeds is the data callback bound to the
 * channel. Each packet then passes through RxThreads.subscribeBytesIo into deliver.
 */
package com.mivolor.etoolc.ble.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.RxThreads;
import com.mivolor.etoolc.ble.config.BleGattIds;
import com.starot.lib_ble.baseble.callback.BleCallback;
import com.starot.lib_ble.baseble.common.PropertyType;
import com.starot.lib_ble.baseble.core.GattChannel;
import com.starot.lib_ble.baseble.core.GattConnection;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;

public class DataNotifier {

    private static DataNotifier instance;
    /**
     * Lazily created; the check inside the lock stops a second instance from being built when
     * calls race.
     */
    public static DataNotifier getInstance() {
        if (instance == null) {
            synchronized (DataNotifier.class) {
                if (instance == null) {
                    instance = new DataNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * connection and its BluetoothGatt are dereferenced without checks, so both must be non-null;
     * the listener may be null.
     */
    public void enableNotify(final GattConnection connection, DataListener listener){
        GattChannel notifyCharacteristic = new GattChannel.Builder()
                .setGatt(connection.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUuid(BleGattIds.SERVICE_UUID)
                .setCharacteristicUuid(BleGattIds.NOTIFY_CHARACTERISTIC_UUID)
                .build();
        // A missing service or characteristic ends setup with no log and no listener call, so the
        // caller gets no signal that notifications are off.
        BluetoothGattService notifyService = connection.getBluetoothGatt().getService(BleGattIds.SERVICE_UUID);
        if (notifyService == null) {
            return;
        }
        BluetoothGattCharacteristic notifyCharacter = notifyService.getCharacteristic(BleGattIds.NOTIFY_CHARACTERISTIC_UUID);
        if (notifyCharacter == null) {
            return;
        }
        BleCallback dataCallback = new BleCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(final byte[] data, GattChannel characteristic, BluetoothLeDevice device) {
                // The received array is handed on through RxThreads, and deliver copies it before
                // the listener sees it.
                RxThreads.subscribeBytesIo(data, bytes -> deliver(listener, bytes));
            }

            @Override
            public void onFailure(BleException exception) {

            }
        };
        BleCallback notifyCallback = new BleCallback() {
            @Override
            public void onSuccess(byte[] data, GattChannel characteristic, BluetoothLeDevice device) {
                // The data callback is bound only after the notify registration reports success;
                // if it fails, only a log line is written and no data is delivered.
                connection.bindChannel(characteristic, dataCallback);
                Logger2.logError("[ble data]设置cmd的notify success");
            }

            @Override
            public void onFailure(BleException exception) {
                Logger2.logError("[ble data]设置cmd的notify失败");
            }
        };
        BleConnectManager.getInstance()
                .getDeviceMirror()
                .registerNotify(notifyCharacteristic, notifyCallback, null);
    }

    // Hands the listener its own copy of the received bytes.
    private static void deliver(DataListener listener,byte[] original) {
        // A zero-length packet yields a zero-length copy, and the listener is still called.
        byte[] result = new byte[original.length];
        System.arraycopy(original,0,result,0,original.length);
        if (listener != null) {
            listener.OnData(result);
        }
    }

    public interface DataListener {
        void OnData(byte[] data);
    }
}
