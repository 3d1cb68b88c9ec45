/*
 * Tests the main screen and holds helpers the other activity tests call: signing a user in at the
 * Backend, linking a device through the app's BLE service, running the main looper until a
 * condition holds, and finding a view by its text. Each test starts the Backend and signs in a
 * fresh user. Teardown republishes the starting app release and switches off every device linked
 * during the test. Static counters give each user and device its own phone number or address
 * across the whole run.
 */
package com.mivolor.etoolc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.fragment.main.MainStudyFragment;
import com.mivolor.etoolc.fragment.main.StudyFirstFragment;
import com.mivolor.etoolc.fragment.main.StudyMeFragment;
import com.mivolor.etoolc.fragment.main.StudyReportFragment;
import com.mivolor.etoolc.fragment.main.StudyReviewFragment;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.welnonix.lib_base.view.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.DeviceHost;
import standin.StandInDevice;
import standin.UpdateRoutes;

/**
 * The main screen as the app reaches it after the device link: a signed-in user, the backend
 * stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStudyActTest {

    @Before
    public void setUp() throws IOException {
        Backend.start();
        signInNewUser();
    }

    @After
    public void tearDown() {
        // Republishes the release every test starts from, undoing the one
        // requiredAppUpdateIsOfferedWithItsDownload publishes.
        UpdateRoutes.publishApp("1.1.0", "1.0.0", "");
        switchOffDevices();
    }

    /**
     * Every host linkDevice switched on, kept so switchOffDevices can turn each off; static
     * because linkDevice is static and public.
     */
    private static final List<DeviceHost> linked = new ArrayList<>();

    /**
     * The link is dropped and the devices linked go off: a later test's app is linked to none and
     * finds none when it scans.
     */
    public static void switchOffDevices() {
        // The app's link is dropped before the hosts go off beneath it.
        BleConnectManager.getInstance().disconnect();
        for (DeviceHost host : linked) {
            host.switchOff();
        }
        // Cleared so each host is switched off once and the list does not grow from test to test.
        linked.clear();
    }

    /**
     * Counts users made by signInNewUser over the whole run; never reset, so each test gets a
     * number no earlier test used.
     */
    private static int users;

    public static void signIn() throws IOException {
        signIn("13800000001");
    }

    /** A user of their own: the stand-in keeps what each user chose (the textbook). */
    public static void signInNewUser() throws IOException {
        // The first call appends 10000001 to the prefix, the second 10000002; the suffix stays
        // eight digits, and so unique, while users is below 90000000.
        signIn("138" + (10000000 + ++users));
    }

    /** Logs the phone's user in at the stand-in and keeps the answer, as the log-in screen does. */
    public static void signIn(String phone) throws IOException {
        URL login = new URL("http://service.example/1/api/user/login?phone=" + phone + "&code=1234");
        String answer = new String(login.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Parsed with Gson straight into LoginBean, so the Backend's answer must use LoginBean's
        // field names.
        UserConfigComponent.getInstance().setLoginResult(new Gson().fromJson(answer, LoginBean.class));
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of real time; the assert at the end then fails with the
        // condition false instead of hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the main looper's clock goes with the real one: the stand-ins and timers run on both
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The sleep lets the answering threads run between looper steps; each round moves both
            // the looper clock and real time by about 20 ms.
            Thread.sleep(20);
        }
        // One more idle once the condition holds, so work already posted to the main looper has
        // run before the caller checks the UI.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The first TextView under the view that shows the text, or null. */
    public static TextView withText(View view, String text) {
        // Depth-first, the parent before its children; a TextView cannot be a ViewGroup, so the
        // loop below does nothing for one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View, which
        // then yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Counts devices made by newDevice; never reset, so addresses do not repeat during the run.
     */
    private static int devices;

    /** A stand-in device of its own address (the app keeps the last address it linked). */
    public static StandInDevice newDevice() {
        // The last address byte is the count in two hex digits: the first device ends in 01, the
        // tenth in 0A.
        return new StandInDevice(String.format("C4:7F:0E:12:34:%02X", ++devices), "ETool");
    }

    /** Links the device as the app's Bluetooth service does: the bound address reconnected. */
    public static DeviceHost linkDevice(StandInDevice device) throws InterruptedException {
        // The adapter is enabled and the host switched on before the service is created and asked
        // to connect, so the address is reachable when connectByAddress runs.
        shadowOf(DeviceHost.adapter()).setEnabled(true);
        DeviceHost host = new DeviceHost(device);
        host.switchOn();
        // Added before the link completes, so switchOffDevices still turns the host off if the
        // await below fails.
        linked.add(host);
        // Only onCreate is run on the service; it is not bound or started.
        Robolectric.buildService(BluetoothLeService.class).create();
        BleConnectManager.getInstance().connectByAddress(device.getAddress());
        // Waits on both sides: the device holds a bound code and DeviceComponent reports the app
        // connected.
        await(() -> device.getBoundCode() != null && DeviceComponent.getInstance().isConnected());
        return host;
    }

    public static MainStudyAct open() {
        return Robolectric.buildActivity(MainStudyAct.class).setup().get();
    }

    /**
     * Each fragment must be shown exactly when it is an instance of page, so page is the only one
     * not hidden; the failure message names the fragment that differs.
     */
    private static void assertShown(MainStudyAct act, Class<? extends Fragment> page) {
        for (Fragment fragment : act.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass().getSimpleName(), page.isInstance(fragment), !fragment.isHidden());
        }
    }

    @Test
    public void tabsOpenTheirPagesAndOneBackOnlyWarns() {
        MainStudyAct act = open();
        // Idles so the fragment transactions committed during setup have run before the fragments
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(act, StudyReportFragment.class);

        RadioGroup tabs = act.findViewById(R.id.act_study_main_rg);
        // Listed in the order of the tab group's children: clicking child i must show pages[i];
        // each child is taken to be a RadioButton.
        Class<?>[] pages = {StudyFirstFragment.class, MainStudyFragment.class, StudyReportFragment.class,
                StudyReviewFragment.class, StudyMeFragment.class};
        for (int i = 0; i < pages.length; i++) {
            ((RadioButton) tabs.getChildAt(i)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(act, pages[i].asSubclass(Fragment.class));
        }

        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(act.getString(R.string.main_act_click_to_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requiredAppUpdateIsOfferedWithItsDownload() throws InterruptedException {
        // Published before the screen opens, so the update check the main screen makes on start
        // finds this release.
        UpdateRoutes.publishApp("1.2.0", "1.2.0", "修复了已知问题");
        MainStudyAct act = open();
        // The message view is checked too, since the latest dialog can be one without it, such as
        // a loading dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.dialog_command_tv_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_command_tv_sure).performClick();
        // Confirming starts a VIEW intent on the release's file, read from the activity's started
        // intents.
        Intent download = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://static.example/app/etool-1.2.0.apk", download.getData().toString());
    }

    @Test
    public void olderFirmwareOnTheDeviceIsDownloadedWithNoSpinnerLeft() throws InterruptedException {
        StandInDevice device = newDevice();
        // A version older than the one the Backend offers, so the main screen finds newer
        // firmware.
        device.setFirmware("1.00.05");
        // Linked before the screen opens, so the screen's start-up checks find the device
        // connected.
        linkDevice(device);
        MainStudyAct act = open();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure) != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.main_per_find_new_dev),
                ((TextView) offer.findViewById(R.id.dialog_command_tv_msg)).getText().toString());
        offer.findViewById(R.id.dialog_command_tv_sure).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent update = shadowOf(act).getNextStartedActivity();
        assertEquals(DevUpdateAct.class.getName(), update.getComponent().getClassName());
        // The extra holds a file path; a non-empty file there means the firmware was downloaded
        // before DevUpdateAct was started.
        assertTrue(new File(update.getStringExtra("firm")).length() > 0);
        // Every dialog shown in the test is checked, so a LoadingDialog still showing after the
        // download fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }
}
