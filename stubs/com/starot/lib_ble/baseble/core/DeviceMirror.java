// Stand-in for the maker's BLE library (not served): one device's GATT client over
// android.bluetooth. It connects (with the configured timeout and retries), discovers services,
// runs reads, writes and notify subscriptions one at a time in a queue (each with the operate
// timeout), and hands notifications to the callback bound to their characteristic. Callbacks run
// on the main thread.
package com.starot.lib_ble.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starot.lib_ble.baseble.BleManager;
import com.starot.lib_ble.baseble.callback.ConnectCallback;
import com.starot.lib_ble.baseble.callback.IBleCallback;
import com.starot.lib_ble.baseble.common.BleExceptionCode;
import com.starot.lib_ble.baseble.common.PropertyType;
import com.starot.lib_ble.baseble.exception.BleException;
import com.starot.lib_ble.baseble.exception.ConnectException;
import com.starot.lib_ble.baseble.model.BluetoothLeDevice;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceMirror implements GattConnection {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int READ = 0, WRITE = 1, NOTIFY = 2;

    private final Context context;
    private final BluetoothLeDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, GattChannel> channels = new HashMap<>();
    private final Map<String, IBleCallback> listeners = new HashMap<>();
    private final Deque<Operation> queue = new ArrayDeque<>();
    private Operation current;
    private BluetoothGatt gatt;
    private ConnectCallback connectCallback;
    private boolean autoConnect;
    private boolean connected;
    private boolean byUser;
    private int retriesLeft;

    public DeviceMirror(Context context, BluetoothLeDevice device) {
        this.context = context;
        this.device = device;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return device;
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Reads, writes and notify subscriptions by UUID. */
    public DeviceMirror getGattOperator() {
        return this;
    }

    /** Writes through a GattChannel. */
    public DeviceMirror getWriter() {
        return this;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Opens a new GATT client. autoConnect waits for the device with no time limit; withRetry
     * applies the configured connect retries.
     */
    public void connect(ConnectCallback callback, boolean autoConnect, boolean withRetry) {
        connectCallback = callback;
        this.autoConnect = autoConnect;
        retriesLeft = withRetry ? BleManager.config().getConnectRetryCount() : 0;
        open();
    }

    /** Connects again over the GATT client kept from the lost link. */
    public void reconnect() {
        if (gatt == null) {
            open();
            return;
        }
        byUser = false;
        armConnectTimeout();
        if (!gatt.connect()) {
            handler.removeCallbacks(connectTimeout);
            failConnect(new ConnectException(BluetoothGatt.GATT_FAILURE));
        }
    }

    /** Forgets the listeners and queued operations of an earlier link. */
    public void prepare() {
        listeners.clear();
        channels.clear();
        failPending(new BleException(BleExceptionCode.OTHER_ERR, "new link"));
    }

    /** Drops the operations still waiting in the queue; the running one goes on. */
    public void clearQueue() {
        handler.post(() -> {
            while (!queue.isEmpty()) {
                queue.poll().callback.onFailure(new BleException(BleExceptionCode.OTHER_ERR, "dropped"));
            }
        });
    }

    public void disconnect() {
        byUser = true;
        handler.removeCallbacks(connectTimeout);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Drops the link at once; no callback follows. */
    public void close() {
        connectCallback = null;
        connected = false;
        handler.removeCallbacks(connectTimeout);
        failPending(new BleException(BleExceptionCode.CONNECT_ERR, "closed"));
        closeGatt();
    }

    public void write(UUID serviceUuid, UUID characteristicUuid, IBleCallback callback, byte[] data,
                      boolean withResponse) {
        write(channel(serviceUuid, characteristicUuid,
                withResponse ? PropertyType.PROPERTY_WRITE : PropertyType.PROPERTY_WRITE_NO_RESPONSE), callback, data);
    }

    public void write(GattChannel channel, IBleCallback callback, byte[] data) {
        enqueue(new Operation(WRITE, channel, callback, data));
    }

    public void read(UUID serviceUuid, UUID characteristicUuid, IBleCallback callback) {
        enqueue(new Operation(READ, channel(serviceUuid, characteristicUuid, PropertyType.PROPERTY_READ), callback, null));
    }

    public void enableNotify(GattChannel channel, IBleCallback callback, Boolean isIndication) {
        byte[] value = Boolean.TRUE.equals(isIndication)
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        enqueue(new Operation(NOTIFY, channel, callback, value));
    }

    @Override
    public void registerNotify(GattChannel channel, IBleCallback callback, Boolean isIndication) {
        enableNotify(channel, callback, isIndication);
    }

    public void setNotifyListener(GattChannel channel, IBleCallback callback) {
        channels.put(channel.key(), channel);
        listeners.put(channel.key(), callback);
    }

    @Override
    public void bindChannel(GattChannel channel, IBleCallback callback) {
        setNotifyListener(channel, callback);
    }

    private GattChannel channel(UUID serviceUuid, UUID characteristicUuid, PropertyType type) {
        return new GattChannel.Builder().setGatt(gatt).setPropertyType(type)
                .setServiceUuid(serviceUuid).setCharacteristicUuid(characteristicUuid).build();
    }

    private void open() {
        closeGatt();
        byUser = false;
        gatt = device.getDevice().connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        armConnectTimeout();
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private void armConnectTimeout() {
        handler.removeCallbacks(connectTimeout);
        if (!autoConnect) {
            handler.postDelayed(connectTimeout, BleManager.config().getConnectTimeout());
        }
    }

    private final Runnable connectTimeout = () -> {
        closeGatt();
        failConnect(new BleException(BleExceptionCode.TIMEOUT, "connect timeout"));
    };

    private void failConnect(BleException exception) {
        if (retriesLeft-- > 0) {
            handler.postDelayed(this::open, BleManager.config().getConnectRetryInterval());
        } else if (connectCallback != null) {
            connectCallback.onConnectFailure(exception);
        }
    }

    private void onState(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            handler.removeCallbacks(connectTimeout);
            if (!g.discoverServices()) {
                onDiscovered(g, BluetoothGatt.GATT_FAILURE);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            handler.removeCallbacks(connectTimeout);
            failPending(new BleException(BleExceptionCode.CONNECT_ERR, "link lost"));
            if (connected) {
                connected = false;
                if (byUser) {
                    closeGatt();
                }
                if (connectCallback != null) {
                    connectCallback.onDisconnect(byUser);
                }
            } else if (!byUser) {
                closeGatt();
                failConnect(new ConnectException(status));
            }
        }
    }

    private void onDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || connectCallback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connected = true;
            g.requestConnectionPriority(BleManager.getInstance().getConnectionPriority());
            connectCallback.onConnectSuccess(this);
        } else {
            connectCallback.onConnectError(status);
        }
    }

    private void onNotified(BluetoothGattCharacteristic characteristic, byte[] value) {
        String key = characteristic.getService().getUuid() + "/" + characteristic.getUuid();
        IBleCallback listener = listeners.get(key);
        if (listener != null) {
            listener.onSuccess(value, channels.get(key), device);
        }
    }

    private void enqueue(Operation operation) {
        handler.post(() -> {
            queue.add(operation);
            runNext();
        });
    }

    private void runNext() {
        while (current == null && !queue.isEmpty()) {
            Operation operation = queue.poll();
            if (start(operation)) {
                current = operation;
                handler.postDelayed(operateTimeout, BleManager.config().getOperateTimeout());
            } else {
                operation.callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, "cannot start on " + operation.channel.key()));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean start(Operation operation) {
        BluetoothGattCharacteristic characteristic = connected && gatt != null ? operation.channel.getCharacteristic() : null;
        if (characteristic == null) {
            return false;
        }
        switch (operation.kind) {
            case READ:
                return gatt.readCharacteristic(characteristic);
            case WRITE:
                characteristic.setWriteType(operation.channel.getPropertyType() == PropertyType.PROPERTY_WRITE_NO_RESPONSE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                characteristic.setValue(operation.data);
                return gatt.writeCharacteristic(characteristic);
            default:
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                descriptor.setValue(operation.data);
                return gatt.writeDescriptor(descriptor);
        }
    }

    private void complete(int status, byte[] value) {
        handler.removeCallbacks(operateTimeout);
        Operation operation = current;
        current = null;
        if (operation != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                operation.callback.onSuccess(value, operation.channel, device);
            } else {
                operation.callback.onFailure(new BleException(BleExceptionCode.GATT_ERR, "gatt status " + status));
            }
        }
        runNext();
    }

    private final Runnable operateTimeout = () -> {
        Operation operation = current;
        current = null;
        if (operation != null) {
            if (operation.retries++ < BleManager.config().getOperateRetryCount()) {
                handler.postDelayed(() -> {
                    queue.addFirst(operation);
                    runNext();
                }, BleManager.config().getOperateRetryInterval());
            } else {
                operation.callback.onFailure(new BleException(BleExceptionCode.TIMEOUT, "operation timeout"));
            }
        }
        runNext();
    };

    private void failPending(BleException exception) {
        handler.removeCallbacks(operateTimeout);
        if (current != null) {
            queue.addFirst(current);
            current = null;
        }
        while (!queue.isEmpty()) {
            queue.poll().callback.onFailure(exception);
        }
    }

    private static byte[] copy(byte[] value) {
        return value == null ? new byte[0] : value.clone();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> onState(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> onDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = copy(characteristic.getValue());
            handler.post(() -> complete(status, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = copy(characteristic.getValue());
            handler.post(() -> complete(status, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] copied = copy(value);
            handler.post(() -> complete(status, copied));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = copy(descriptor.getValue());
            handler.post(() -> complete(status, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = copy(characteristic.getValue());
            handler.post(() -> onNotified(characteristic, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copied = copy(value);
            handler.post(() -> onNotified(characteristic, copied));
        }
    };

    private static final class Operation {
        final int kind;
        final GattChannel channel;
        final IBleCallback callback;
        final byte[] data;
        int retries;

        Operation(int kind, GattChannel channel, IBleCallback callback, byte[] data) {
            this.kind = kind;
            this.channel = channel;
            this.callback = callback;
            this.data = data;
        }
    }
}
