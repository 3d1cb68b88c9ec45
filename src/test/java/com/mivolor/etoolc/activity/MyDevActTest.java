/*
 * Tests the device page MyDevAct and the firmware update screen DevUpdateAct with a device host
 * linked through the app's BLE service. Setup signs in, enables the shadow adapter, creates
 * BluetoothLeService, switches the host on and connects by a fixed address, waiting until
 * DeviceComponent reports connected. Teardown destroys every activity opened through open, drops
 * the link and switches the host off. deviceRuns sets the firmware and sends the info and battery
 * queries so DeviceComponent holds values before a page reads them. The page's rows are read by
 * position: 0 holds the name and 2 the firmware version.
 */
package com.mivolor.etoolc.activity;

import static com.mivolor.etoolc.activity.MainStudyActTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.fragment.device.DeviceNoConnectFragment;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.mivolor.etoolc.ui.view.RoundProgressBar;
import com.welnonix.lib_base.view.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.DeviceHost;
import standin.StandInDevice;

/**
 * The device page as the drawer opens it, with the stand-in device linked through the app's BLE
 * service; the firmware update screen as the page starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDevActTest {
    /**
     * One address for every test; the host is switched off in tearDown, so each test links a fresh
     * host at the same address.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:07";
    /**
     * Controllers of every activity opened through open, taken down in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        MainStudyActTest.signIn();
        // Set up as in MainStudyActTest.linkDevice, but only the connected state is awaited, not a
        // bound code.
        shadowOf(DeviceHost.adapter()).setEnabled(true);
        Robolectric.buildService(BluetoothLeService.class).create();
        host = new DeviceHost(new StandInDevice(ADDRESS, "ET-PEN"));
        host.switchOn();
        BleConnectManager.getInstance().connectByAddress(ADDRESS);
        await(() -> DeviceComponent.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each opened activity goes through pause, stop and destroy before the link is dropped
            // below.
            controller.pause().stop().destroy();
        }
        BleConnectManager.getInstance().disconnect();
        host.switchOff();
        // the main screen takes the device's info back when it shows again
        DeviceComponent.getInstance().setOnDevInfoListener(null);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10-second limit instead of MainStudyActTest.await's 20, and no final idle once the
        // condition holds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Sleeps 5 ms while moving the looper 20 ms, so the looper clock runs ahead of real
            // time and its timers fire sooner.
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device answers the info and battery queries the main screen sends on start. */
    private void deviceRuns(String firmware) throws InterruptedException {
        // Set on the device before the queries, so the info answer carries this version.
        host.getDevice().setFirmware(firmware);
        BleCommands.getInstance().queryDeviceInfo();
        BleCommands.getInstance().queryBattery();
        // Waits for both answers: the version equal to the one set and a battery level above zero.
        await(() -> firmware.equals(DeviceComponent.getInstance().getFirmwareVersion())
                && DeviceComponent.getInstance().getLevel() > 0);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity to resumed; the controller is kept so tearDown can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Idles so fragments and data posted during start are shown before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Reads a child view of the list, so only rows already laid out can be read.
     */
    private static String row(MyDevAct act, int index) {
        RecyclerView rows = act.findViewById(R.id.fg_dev_connect_ry);
        return ((TextView) rows.getChildAt(index).findViewById(R.id.view_tv_mgs)).getText().toString();
    }

    private static void tapRow(MyDevAct act, int index) {
        RecyclerView rows = act.findViewById(R.id.fg_dev_connect_ry);
        rows.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsBatteryRenamesAndUnbindsTheDevice() throws InterruptedException {
        deviceRuns("1.00.07");
        MyDevAct act = open(MyDevAct.class, null);
        // The level shows as a bare number, 80 from the device's first battery answer.
        assertEquals("80", text(act, R.id.dev_act_tv_power));
        assertEquals("1.00.07", row(act, 2));
        // The device reports 9 by itself, and the page's warning text follows without another
        // query from the test.
        host.getDevice().setBattery(9);
        await(() -> act.getString(R.string.power_is_not_supper).equals(text(act, R.id.dev_act_tv_power_msg)));

        tapRow(act, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.view_et);
        // A name of only spaces counts as empty and is refused with a toast.
        name.setText("  ");
        rename.findViewById(R.id.dialog_command_tv_sure).performClick();
        assertEquals(act.getString(R.string.dev_name_is_empty), ShadowToast.getTextOfLatestToast());
        name.setText("小明的笔");
        rename.findViewById(R.id.dialog_command_tv_sure).performClick();
        // The new name must reach both the row and the device.
        await(() -> "小明的笔".equals(row(act, 0)));
        assertEquals("小明的笔", host.getDevice().getName());

        tapRow(act, 2);
        // Requires a dialog other than rename, since the rename dialog stays the latest until the
        // check's dialog is shown.
        await(() -> ShadowDialog.getLatestDialog() != rename && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg)).getText().toString()
                .startsWith("正在使用最新固件1.00.07"));
        ShadowDialog.getLatestDialog().dismiss();

        // The address is stored as the bound device first, so the unbind has a binding to clear.
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.BindDeviceInfo, ADDRESS);
        act.findViewById(R.id.act_dev_btn_bing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unbind choice is found by its text within the dialog's window.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), act.getString(R.string.unbing_connect)).performClick();
        await(() -> act.getSupportFragmentManager().findFragmentById(R.id.act_my_dev_fl) instanceof DeviceNoConnectFragment);
        // Unbinding leaves an empty string as the bound device, not null.
        assertEquals("", UserConfigComponent.getInstance().getUserConfig().getBindDeviceInfo());
        assertEquals(act.getString(R.string.main_left_title_my_dev), text(act, R.id.title_tv));
        // On the not-connected page this button closes the page.
        act.findViewById(R.id.dev_act_no_btn).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void olderFirmwareIsFoundAndSentToTheDevice() throws InterruptedException {
        deviceRuns("1.00.05");
        MyDevAct act = open(MyDevAct.class, null);
        // With an older version, tapping the firmware row finds newer firmware and offers it.
        tapRow(act, 2);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure) != null);
        assertEquals(act.getString(R.string.main_per_find_new_dev),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);

        // Built from the intent the page started, which carries the downloaded file's path.
        DevUpdateAct update = open(DevUpdateAct.class, shadowOf(act).getNextStartedActivity());
        await(() -> update.getString(R.string.dev_update_success).equals(text(update, R.id.dev_update_tv_title)));
        RoundProgressBar bar = update.findViewById(R.id.view_dev_update_progressbar);
        // Done means 100 on the bar and the done image shown.
        assertEquals(100, bar.getProgress());
        assertEquals(View.VISIBLE, update.findViewById(R.id.dev_update_img).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00.07", host.getDevice().getFirmware());
        update.findViewById(R.id.dev_update_btn).performClick();
        assertTrue(update.isFinishing());

        // the device restarts on it: the link drops, the service links it again (a second handshake), and its info reads the new version
        await(() -> host.getDevice().getCommands().stream().filter(c -> c[0] == 0x18).count() == 2
                && DeviceComponent.getInstance().isConnected());
        // Queried by hand after the relink, so DeviceComponent reads the version the device now
        // runs.
        BleCommands.getInstance().queryDeviceInfo();
        await(() -> "1.00.07".equals(DeviceComponent.getInstance().getFirmwareVersion()));
    }

    @Test
    public void aFailedFirmwareCheckLeavesNoSpinner() throws InterruptedException {
        deviceRuns("1.00.05");
        // The firmware check throws in the Backend, so the page's check gets an error.
        Backend.route("/1/api/device/firmware", call -> {
            throw new IllegalStateException("firmware service down");
        });
        MyDevAct act = open(MyDevAct.class, null);
        // Reset so the toast awaited below can only come from the failed check.
        ShadowToast.reset();
        tapRow(act, 2);
        // A toast marks the failure; then no loading dialog may still be showing.
        await(() -> ShadowToast.shownToastCount() > 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void linkLostDuringTheUpdateFailsAndTryAgainFinishesIt() throws InterruptedException {
        deviceRuns("1.00.05");
        // The path is relative to the test run's working directory, so the file must be there
        // under stubs/static/firmware.
        Intent intent = new Intent().putExtra("firm", new File("stubs/static/firmware/1.00.07.bin").getAbsolutePath());
        // The link is dropped before the screen opens, so the first update attempt fails.
        host.dropLink();
        DevUpdateAct update = open(DevUpdateAct.class, intent);
        // After the failure the button reads try again, the cancel view shows and the device still
        // runs the old version.
        await(() -> update.getString(R.string.try_again).equals(text(update, R.id.dev_update_btn)));
        assertEquals(update.getString(R.string.dev_update_error), text(update, R.id.dev_update_tv_title));
        assertEquals(View.VISIBLE, update.findViewById(R.id.dev_update_tv_cancel).getVisibility());
        assertEquals("1.00.05", host.getDevice().getFirmware());

        // The service links the device again by itself; try again is pressed only once it is
        // connected.
        await(() -> DeviceComponent.getInstance().isConnected());
        update.findViewById(R.id.dev_update_btn).performClick();
        await(() -> update.getString(R.string.dev_update_success).equals(text(update, R.id.dev_update_tv_title)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00.07", host.getDevice().getFirmware());
    }
}
