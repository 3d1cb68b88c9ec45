/*
 * Runs the translate tab end to end with a BLE device held by DeviceHost, plus the Backend, ASR
 * and TTS servers started in setUp. linkDevice switches the device on, connects BleConnectManager
 * to it by address and waits until DeviceComponent reports the link. openTranslateTab builds
 * MainStudyAct and selects tab 0, and say makes the device record a word. The tests then poll the
 * RecyclerView for the word's row and check either the meaning shown, the audio played back and
 * the file kept, or the not-found row. Without a link, the red banner leads to
 * BluetoothScanActivity.
 */
package com.mivolor.etoolc.fragment.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.speech.asr.SpeechRecognizerTest;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.BluetoothScanActivity;
import com.mivolor.etoolc.activity.MainStudyAct;
import com.mivolor.etoolc.activity.MainStudyActTest;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.server.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.AsrServer;
import standin.Backend;
import standin.DeviceHost;
import standin.StandInDevice;
import standin.TtsServer;

/**
 * The translate tab ("首页") of the main screen as the app reaches it: what the stand-in device
 * hears is recognised, looked up and listed, and the device is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTranslateFragmentTest {
    /**
     * The same address both builds the device and is connected to, so the two must match.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:0A";
    private DeviceHost host;
    /**
     * Set only by openTranslateTab. tearDown uses it, so every test must open the tab or tearDown
     * fails on a null controller.
     */
    private ActivityController<MainStudyAct> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AsrServer.start();
        TtsServer.start();
        SpeechRecognizerTest.bindRecognitionService();
        MainStudyActTest.signIn();
        // The Bluetooth adapter is reported enabled and BluetoothLeService is created before any
        // connection is tried.
        shadowOf(DeviceHost.adapter()).setEnabled(true);
        Robolectric.buildService(BluetoothLeService.class).create();
        host = new DeviceHost(new StandInDevice(ADDRESS, "ET-PEN"));
    }

    @After
    public void tearDown() {
        // The activity is torn down first, then the link is dropped, then the device is switched
        // off. tearDown switches the device off even in the test that never switched it on.
        controller.pause().stop().destroy();
        BleConnectManager.getInstance().disconnect();
        host.switchOff();
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 30 s of real time. Each pass advances the main looper's clock by 5 ms and
        // sleeps 10 ms, so work on other threads gets real time. If the time runs out, the final
        // assertTrue fails.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void linkDevice() throws InterruptedException {
        host.switchOn();
        BleConnectManager.getInstance().connectByAddress(ADDRESS);
        await(() -> DeviceComponent.getInstance().isConnected());
    }

    private MainStudyAct openTranslateTab() {
        controller = Robolectric.buildActivity(MainStudyAct.class).setup();
        MainStudyAct act = controller.get();
        ((RadioGroup) act.findViewById(R.id.act_study_main_rg)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** The device's button held while the word is said; the stand-in recogniser reads text. */
    private void say(String word) {
        // "%-1500s" left-justifies and pads with spaces to at least 1500 characters. "hello" thus
        // becomes 1500 ASCII bytes, the word followed by 1495 spaces. A longer word is not cut.
        host.getDevice().record(String.format("%-1500s", word).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Same fixed layout as the other list tests. It returns null when the position has no bound
     * holder yet, which the await conditions rely on.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        // Trimmed so padding around the shown text does not affect the comparisons.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void spokenWordIsLookedUpListedAndTheDeviceAnswered() throws Exception {
        linkDevice();
        MainStudyAct act = openTranslateTab();
        RecyclerView list = act.findViewById(R.id.act_main_ry);
        say("hello");
        // A row with an expand_listview means a meaning was found. Both null checks are needed
        // because the row appears before its contents are filled.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.expand_listview) != null);

        View word = row(list, 0);
        assertEquals("hello", text(word, R.id.item_title_world));
        // the one meaning found is expanded: the word and its meaning
        View meaning = ((android.widget.ExpandableListView) word.findViewById(R.id.expand_listview))
                .getExpandableListAdapter().getGroupView(0, true, null, list);
        // The group view is built straight from the adapter (group 0, expanded) with the list as
        // parent, not found on screen.
        assertEquals("hello", text(meaning, R.id.item_title_world_user));
        assertEquals("你好", text(meaning, R.id.item_info));
        // the device plays the word's recorded audio, then the meaning spoken (two characters)
        File audio = new File(TtsComponent.getInstance().getConfig().getRootPath(), "audio");
        // The word's recorded audio is read from the audio folder under TtsComponent's root path,
        // named after the word.
        byte[] recorded = Files.readAllBytes(new File(audio, "hello.pcm").toPath());
        // The expected total is the recorded bytes plus 2 characters × 960 samples × 2 bytes,
        // which is recorded + 3840. The wait uses ">=", and the exact equality after it rules out
        // any extra audio. The prefix comparison shows the recording was played first.
        await(() -> host.getDevice().getPlayedAudio().length >= recorded.length + 2 * 960 * 2);
        byte[] played = host.getDevice().getPlayedAudio();
        assertEquals(recorded.length + 2 * 960 * 2, played.length);
        assertArrayEquals(recorded, Arrays.copyOf(played, recorded.length));
        // and the spoken answer is kept beside it
        assertEquals(1, audio.list((dir, name) -> name.endsWith(".g722")).length);
    }

    @Test
    public void wordTheDictionaryLacksIsListedAsNotFound() throws Exception {
        linkDevice();
        MainStudyAct act = openTranslateTab();
        RecyclerView list = act.findViewById(R.id.act_main_ry);
        say("xyzzy");
        // A not-found word gets a row with no expand_listview but with an item_info text.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.expand_listview) == null
                && row(list, 0).findViewById(R.id.item_info) != null);

        View word = row(list, 0);
        assertEquals("xyzzy", text(word, R.id.item_title_world));
        assertEquals("未找到相关译义", text(word, R.id.item_info));
    }

    @Test
    public void withoutTheDeviceTheBannerLeadsToTheScan() {
        // No linkDevice here, so the banner shows the not-connected string.
        MainStudyAct act = openTranslateTab();
        View banner = act.findViewById(R.id.act_main_red_title_ll);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(act.getString(R.string.main_title_ble_not_connect), text(banner, R.id.act_main_red_title_tv));

        // Clicking the banner starts BluetoothScanActivity and finishes the main screen.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothScanActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
