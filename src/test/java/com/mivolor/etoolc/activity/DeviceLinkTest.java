/*
 * Drives the Bluetooth LE link between BluetoothScanActivity, BluetoothLeService and the
 * StandInDevice pen served through DeviceHost, which records the commands written to it and
 * answers them. setUp enables the adapter and location, stores a log-in result carrying BIND_CODE,
 * and switches the host on. link builds the scan activity, starts the service it asked for, and
 * runs the main looper until DeviceComponent reports a connection. The tests cover the handshake
 * and bind, a nameless scan result, reconnection after Bluetooth goes off and on, a pen bound to
 * another code, command framing, and the location dialog with the help screen. tearDown
 * disconnects after each test, because the link lives in singletons.
 */
package com.mivolor.etoolc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;

import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.server.BluetoothLeService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceHost;
import standin.StandInDevice;

/** Device link: scan finds the pen, connect + handshake + bind with the log-in's code, main screen; Bluetooth off/on reconnects. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * The pen must end up holding exactly this 32-character code after a bind.
     */
    private static final String BIND_CODE = "0123456789abcdef0123456789abcdef";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new pen and host are made for each test, so recorded commands and bound codes never carry
     * over.
     */
    private StandInDevice pen;
    private DeviceHost host;

    @Before
    public void setUp() {
        // The adapter and location are switched on by default; the location-off test turns
        // location back off to get the dialog.
        shadowOf(DeviceHost.adapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The bind code is read from the stored log-in result, so one is set up as if the user had
        // logged in.
        LoginBean login = new LoginBean();
        login.setResult(new LoginBean.ResultBean());
        login.getResult().setDeviceBindCode(BIND_CODE);
        UserConfigComponent.getInstance().setLoginResult(login);
        pen = new StandInDevice("0C:AE:7D:10:20:30", "Pen");
        host = new DeviceHost(pen);
        // The pen becomes reachable before any scan starts, so link can find it at once.
        host.switchOn();
    }

    /** The link lives in the app's singletons, which outlast a test: drop it as unbinding does. */
    @After
    public void tearDown() {
        BleConnectManager.getInstance().disconnect();
        // Idling runs the work the disconnect posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s, moving the looper clock 50 ms each round so delayed steps fire, and
     * sleeping 5 ms for other threads; the final assertion fails without a message if the
     * condition never held.
     */
    private static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private BluetoothScanActivity link() {
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        // The activity asks for BluetoothLeService, but Robolectric only records the request, so
        // the test builds the service from that intent.
        Intent service = shadowOf(scan).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), service.getComponent().getClassName());
        // The service is created and then started with flags 0 and start id 1.
        Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 1);
        runUntil(() -> DeviceComponent.getInstance().isConnected());
        return scan;
    }

    @Test
    public void scanConnectHandshakeBindThenMain() {
        BluetoothScanActivity scan = link();
        // The bind wrote the log-in's code to the pen.
        assertEquals(BIND_CODE, pen.getBoundCode());
        // The first command written is exactly these four bytes; the second begins with 0x0d, the
        // same leading byte the refusal test waits for.
        assertArrayEquals(new byte[]{0x18, 1, 0, 1}, pen.getCommands().get(0));
        assertEquals(0x0d, pen.getCommands().get(1)[0]);
        // peekNextStartedActivity leaves the intent queued, so the check can be repeated until
        // MainStudyAct appears.
        runUntil(() -> shadowOf(scan).peekNextStartedActivity() != null
                && MainStudyAct.class.getName().equals(shadowOf(scan).peekNextStartedActivity().getComponent().getClassName()));
        // The pen's address is kept as the user's device MAC.
        assertEquals(pen.getAddress(), UserConfigComponent.getInstance().getUserConfig().getDeviceMac());
    }

    @Test
    public void aNamelessDeviceInTheScanIsPassedOver() {
        // The pen is off, so the scan cannot find it before the nameless result has been
        // delivered.
        host.switchOff();
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        Robolectric.buildService(BluetoothLeService.class, shadowOf(scan).getNextStartedService()).create().startCommand(0, 1);
        // The shadow exposes the callbacks the service registered; waiting until one exists means
        // the scan has started.
        ShadowBluetoothLeScanner scanner = Shadow.extract(DeviceHost.adapter().getBluetoothLeScanner());
        runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        BluetoothDevice nameless = DeviceHost.adapter().getRemoteDevice("11:22:33:44:55:66");
        // The loop runs over a copy, so a callback that stops or restarts the scan cannot change
        // the list mid-loop.
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            // The result has no scan record and an RSSI of -70, so the device it carries has no
            // name.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(nameless, null, -70, SystemClock.elapsedRealtimeNanos()));
        }
        // Only after the nameless result is passed over does the pen come on, and the service must
        // still connect to it.
        host.switchOn();
        runUntil(() -> DeviceComponent.getInstance().isConnected());
    }

    @Test
    public void bluetoothOffAndOnMakesTheServiceReconnect() {
        link();
        // The command count at link time; a reconnect must write more commands to the pen.
        int binds = pen.getCommands().size();
        shadowOf(DeviceHost.adapter()).setEnabled(false);
        // The pen side drops first, then the STATE_OFF broadcast stands in for the system's
        // message.
        host.dropLink();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        runUntil(() -> !DeviceComponent.getInstance().isConnected());

        shadowOf(DeviceHost.adapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Both sides must report the link: DeviceComponent in the app and isLinked on the host.
        runUntil(() -> DeviceComponent.getInstance().isConnected() && host.isLinked());
        assertTrue(pen.getCommands().size() > binds);
    }

    @Test
    public void aPenBoundToAnotherAccountIsRefusedAndForgotten() {
        // With the pen's address stored as the bound device, only create() is run below, and the
        // service still reaches the pen without a start command.
        UserConfigComponent.getInstance().put(UserConfigComponent.Key.BindDeviceInfo, pen.getAddress());
        // The pen already holds a code other than the log-in's.
        pen.setBoundCode("ffffffffffffffffffffffffffffffff");
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        Robolectric.buildService(BluetoothLeService.class, shadowOf(scan).getNextStartedService()).create();
        runUntil(() -> pen.getCommands().stream().anyMatch(c -> c.length > 0 && c[0] == 0x0d));
        // The refused pen is forgotten: the stored device MAC is cleared.
        runUntil(() -> "".equals(UserConfigComponent.getInstance().getUserConfig().getDeviceMac()));
        assertFalse(DeviceComponent.getInstance().isConnected());
        // The app leaves the pen's existing code untouched.
        assertEquals("ffffffffffffffffffffffffffffffff", pen.getBoundCode());
    }

    @Test
    public void commandsAreFramedAsThePenReadsThem() {
        link();
        // 300 is 0x12C, and only its low 8 bits, 0x2C (44), reach the pen.
        BleCommands.getInstance().setVolume(300); // low 8 bits only
        BleCommands.getInstance().setDeviceName("Pen2", true);
        BleCommands.getInstance().queryDeviceInfo();
        // Waits until the answer to queryDeviceInfo has filled in the firmware version.
        runUntil(() -> !DeviceComponent.getInstance().getFirmwareVersion().isEmpty());
        assertEquals(0x2C, pen.getVolume());
        assertEquals("Pen2", pen.getName());
        // The rename frame is the command whose first byte is 0x15; for the four-letter name it is
        // 28 bytes long.
        byte[] rename = pen.getCommands().stream().filter(c -> c.length > 0 && c[0] == 0x15).findFirst().get();
        assertEquals(28, rename.length);
        assertEquals(pen.getSn(), DeviceComponent.getInstance().getSn());
        assertEquals(pen.getFirmware(), DeviceComponent.getInstance().getFirmwareVersion());
    }

    @Test
    public void withLocationOffTheScanAsksForItAndHelpShowsTheInstructions() {
        // Location is switched off before the activity is built, so the check made when it opens
        // shows the dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ble_need_gps),
                ((TextView) gps.findViewById(R.id.dialog_command_tv_msg)).getText().toString());
        // Confirming closes the dialog and opens the location settings for a result.
        gps.findViewById(R.id.dialog_command_tv_sure).performClick();
        assertFalse(gps.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(scan).getNextStartedActivityForResult().intent.getAction());

        // Idling lets work posted when the dialog closed run before help is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        scan.findViewById(R.id.fg_scan_state_help).performClick();
        Intent help = shadowOf(scan).getNextStartedActivity();
        assertEquals(BleInstructionsAct.class.getName(), help.getComponent().getClassName());
        BleInstructionsAct instructions = Robolectric.buildActivity(BleInstructionsAct.class, help).setup().get();
        // The instructions list holds five items.
        assertEquals(5, ((RecyclerView) instructions.findViewById(R.id.act_ble_instruction_ry)).getAdapter().getItemCount());
        // The connect button closes the instructions screen.
        instructions.findViewById(R.id.act_connect_tv).performClick();
        assertTrue(instructions.isFinishing());
    }
}
