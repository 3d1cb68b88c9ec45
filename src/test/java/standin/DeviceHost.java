/*
 * Links a StandInDevice to Robolectric's Bluetooth shadows. Switching on starts a self-reposting
 * advertising Runnable on the main looper, which feeds scan results to every registered scan
 * callback. When the phone calls connectGatt, the interceptor wraps the app's callback in a Relay,
 * exposes the device's services and reports a connection 20 ms later. The Relay then owns the
 * link: it sets the device's radio, forwards writes to the device and delivers notifications the
 * phone subscribed to. The shared fields on and link decide whether advertising runs and which
 * GATT may talk to the device.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host of a StandInDevice on Robolectric's Bluetooth: while switched on and unlinked it
 * advertises to the phone's running LE scans every 100 ms; a GATT client the phone opens to it
 * gets its services and is linked; writes, reads and notifications pass between them.
 */
public class DeviceHost {
    private final StandInDevice device;
    private final BluetoothDevice bluetoothDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Switched state; advertising and new connections happen only while true.
     */
    private boolean on;
    /**
     * The one GATT currently linked, or null; a second GATT is never linked while this is set.
     */
    private BluetoothGatt link;

    public DeviceHost(StandInDevice device) {
        this.device = device;
        bluetoothDevice = adapter().getRemoteDevice(device.getAddress());
        // Routes every connectGatt the phone makes to this device into onNewGatt.
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(this::onNewGatt);
        // A reboot of the device drops the link as if it went out of range.
        device.setOnReboot(this::dropLink);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public StandInDevice getDevice() {
        return device;
    }

    public boolean isLinked() {
        // A GATT the phone closed counts as unlinked even before the advertising loop clears link.
        return link != null && !shadowGatt(link).isClosed();
    }

    public void switchOn() {
        on = true;
        // Removing first keeps repeated switchOn calls from running two advertising loops.
        handler.removeCallbacks(advertising);
        handler.post(advertising);
    }

    public void switchOff() {
        on = false;
        dropLink();
    }

    /** The link breaks: out of range, or the phone's Bluetooth went off. */
    public void dropLink() {
        // Read before unlink nulls it. When the disconnection reaches the Relay, link is already
        // null, so unlink is not run twice, and the app still hears the disconnect.
        BluetoothGatt gatt = link;
        unlink();
        if (gatt != null) {
            shadowGatt(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void unlink() {
        link = null;
        // The device can no longer send until a new Relay gives it a radio.
        device.setRadio(null);
        // After switchOff, on is already false here, so no advertising restarts.
        if (on) {
            handler.removeCallbacks(advertising);
            handler.post(advertising);
        }
    }

    private static ShadowBluetoothGatt shadowGatt(BluetoothGatt gatt) {
        return Shadow.extract(gatt);
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            // A GATT closed by the phone without a disconnect is treated as unlinked, which
            // restarts advertising.
            if (link != null && shadowGatt(link).isClosed()) {
                unlink();
            }
            // The loop ends without reposting while off or linked; unlink or switchOn starts it
            // again.
            if (!on || link != null) {
                return;
            }
            BluetoothAdapter adapter = adapter();
            // With the adapter off or no scanner, nothing is reported, but the loop keeps
            // reposting.
            if (adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
                // Set each round, so a change to the device's advertised name shows up in the next
                // scan result.
                shadowOf(bluetoothDevice).setName(device.getAdvertisedName());
                ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
                // Iterates a copy, so a callback that stops scanning cannot change the list being
                // walked.
                for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(bluetoothDevice, null, -50,
                            SystemClock.elapsedRealtimeNanos()));
                }
            }
            // Reposts every 100 ms until the check above stops it.
            handler.postDelayed(this, 100);
        }
    };

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowGatt(gatt);
        // All of the app's GATT callbacks now pass through the Relay first.
        shadow.setGattCallback(new Relay(gatt, shadow.getGattCallback()));
        for (BluetoothGattService service : device.getServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                // Only characteristics with the notify property are allowed notifications.
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        // The connection is reported only if, 20 ms later, the host is still on, unlinked, and the
        // GATT is still open.
        handler.postDelayed(() -> {
            if (on && link == null && !shadow.isClosed()) {
                shadow.notifyConnection(device.getAddress());
            }
        }, 20);
    }

    /** Passes the phone's GATT callbacks on, and shows the device what the phone does. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final Set<UUID> notifying = new HashSet<>();

        Relay(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connection while off, or while another GATT holds the link, is swallowed; the
                // app never hears it.
                if (!on || (link != null && link != gatt)) {
                    return;
                }
                link = gatt;
                // Subscriptions from an earlier connection do not carry over; the phone must write
                // descriptors again.
                notifying.clear();
                // The device's outgoing packets now go through this Relay's send.
                device.setRadio(this::send);
            } else if (link == gatt) {
                unlink();
            }
            // The app hears the change after link is updated, so isLinked already reflects it
            // inside the app's callback.
            app.onConnectionStateChange(g, status, newState);
        }

        private void send(UUID service, UUID characteristic, byte[] value) {
            // Notifications are dropped unless this GATT holds the link, is open, and the phone
            // has written a descriptor of that characteristic.
            if (link != gatt || shadowGatt(gatt).isClosed() || !notifying.contains(characteristic)) {
                return;
            }
            BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Cloned before the app's callback runs, so the device gets the value as written. The
            // device hears the write only after the app's callback, and only on the linked GATT.
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (link == gatt) {
                device.onWrite(c.getUuid(), value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Any descriptor write counts as a subscription, whatever value it writes.
            notifying.add(d.getCharacteristic().getUuid());
            app.onDescriptorWrite(g, d, status);
        }
    }
}
