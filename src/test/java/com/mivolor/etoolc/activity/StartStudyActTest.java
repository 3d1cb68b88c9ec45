package com.mivolor.etoolc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.speech.asr.SpeechRecognizerTest;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.server.JsonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.AsrServer;
import standin.Backend;
import standin.DeviceHost;
import standin.StandInDevice;

/**
 * A lesson as the textbook page starts it, with the device linked: units chosen and sent, each
 * word read to the device, recognised and scored, and the report; a word not heard, the device's
 * key and leaving the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStudyActTest {
    private StandInDevice device;
    private ActivityController<StudyAct> lesson;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AsrServer.start();
        SpeechRecognizerTest.bindRecognitionService();
        MainStudyActTest.signInNewUser();
        Application app = RuntimeEnvironment.getApplication();
        // the study scripts, as the device link screen has JsonService fetch them
        JsonService.start(app);
        Robolectric.buildService(JsonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainStudyActTest.await(() -> ConfigLoader.getInstance().getStore().get("CONFIG_JSON_0") != null);
        device = MainStudyActTest.linkDevice(MainStudyActTest.newDevice()).getDevice();
    }

    @After
    public void tearDown() {
        // the lesson's screen goes, and with it its script: nothing of it reaches the next device
        if (lesson != null) {
            lesson.pause().stop().destroy();
        }
        MainStudyActTest.switchOffDevices();
    }

    private int commands(int code, int arg) {
        int n = 0;
        for (byte[] c : device.getCommands()) {
            if (c.length > 1 && (c[0] & 0xFF) == code && c[1] == arg) {
                n++;
            }
        }
        return n;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The main screen's textbook tab: the first book of the list chosen and its lesson started. */
    private static StartStudyAct startFromTextbook() throws InterruptedException {
        MainStudyAct main = MainStudyActTest.open();
        ((RadioGroup) main.findViewById(R.id.act_study_main_rg)).getChildAt(1).performClick();
        MainStudyActTest.await(() -> {
            RecyclerView list = main.findViewById(R.id.fg_study_list_ry);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = main.findViewById(R.id.fg_study_list_ry);
        row(list, 0);
        ((StudyTypeAdapter.StudyViewHolder) list.findViewHolderForAdapterPosition(1)).clView.performClick();
        MainStudyActTest.await(() -> main.findViewById(R.id.item_study_study_goto_start) != null);
        main.findViewById(R.id.item_study_study_goto_start).performClick();
        MainStudyActTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StartStudyAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The lesson of the words chosen (all, or the first unit's), once the device is in study mode. */
    private StudyAct study(boolean all) throws InterruptedException {
        StartStudyAct start = startFromTextbook();
        MainStudyActTest.await(() -> start.getActStudyStartRy().getAdapter() != null);
        if (all) {
            start.getImgSelectAll().performClick();
        } else {
            row(start.getActStudyStartRy(), 0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all ? "开始(6)" : "开始(3)", start.getActStudyStartBottomStart().getText().toString());
        start.getActStudyStartBottomStart().performClick();
        MainStudyActTest.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(start).getNextStartedActivity();
        assertEquals(StudyAct.class.getName(), lesson.getComponent().getClassName());
        this.lesson = Robolectric.buildActivity(StudyAct.class, lesson).setup();
        return this.lesson.get();
    }

    /** Says text to the device: as the recogniser stand-in hears audio that is text. */
    private void say(String text) {
        byte[] speech = new byte[1600];
        Arrays.fill(speech, (byte) ' ');
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, speech, 0, text.length());
        device.record(speech);
    }

    private boolean played(String prompt) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(prompt)) {
            return played(in.readAllBytes(), 0);
        }
    }

    /** Whether the device played a part of the audio since byte from of what it played. */
    private boolean played(byte[] pcm, int from) {
        byte[] part = Arrays.copyOfRange(pcm, pcm.length / 2, pcm.length / 2 + 400);
        byte[] all = device.getPlayedAudio();
        for (int i = from; i + part.length <= all.length; i++) {
            if (Arrays.equals(part, 0, part.length, all, i, i + part.length)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unitsChosenAreReadAndScoredToTheReport() throws Exception {
        StudyAct study = study(true);
        for (int word = 1; word <= 6; word++) {
            int n = word;
            MainStudyActTest.await(() -> commands(0x14, 0x01) >= n);
            say(ScriptPlayer.getInstance().getCurrentWord());
        }
        MainStudyActTest.await(() -> shadowOf(study).peekNextStartedActivity() != null);
        assertTrue(played("prompt/great.pcm"));
        assertEquals(5f, ((RatingBar) row(study.getMainTitleRy(), 0).findViewById(R.id.simpleRatingBar)).getRating(), 0f);
        Intent report = shadowOf(study).getNextStartedActivity();
        assertEquals(ShareStudyAct.class.getName(), report.getComponent().getClassName());
        String page = new String(new URL(report.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("平均 100 分"));
        ShareStudyAct share = Robolectric.buildActivity(ShareStudyAct.class, report).setup().get();
        assertEquals(report.getStringExtra("url"), shadowOf((WebView) share.findViewById(R.id.act_webView)).getLastLoadedUrl());
    }

    @Test
    public void aWordNotHeardInItsTimeGetsTheNotHeardPromptAndTheNextWordFollows() throws Exception {
        study(false);
        MainStudyActTest.await(() -> commands(0x14, 0x01) == 1);
        MainStudyActTest.await(() -> commands(0x14, 0x02) == 1 && ScriptPlayer.getInstance().getCurrentWordIndex() == 2);
        assertTrue(played("prompt/not_heard.pcm"));
    }

    @Test
    public void theDeviceKeyPausesTheLessonAndLeavingItClosesTheScreen() throws Exception {
        StudyAct study = study(false);
        MainStudyActTest.await(() -> commands(0x14, 0x01) == 1);
        device.send((byte) 0x14, (byte) 0x05);
        MainStudyActTest.await(() -> ScriptPlayer.getInstance().isPaused());
        Thread.sleep(6000);
        MainStudyActTest.await(() -> true);
        assertEquals(1, commands(0x14, 0x01));
        assertEquals(0, commands(0x14, 0x02));

        // the main screen takes a device it links out of record mode; leaving the lesson does too
        int out = commands(0x14, 0x04);
        study.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_pay_btn_two).performClick();
        MainStudyActTest.await(study::isFinishing);
        assertFalse(exit.isShowing());
        assertEquals(out + 1, commands(0x14, 0x04));
    }
}
