/*
 * Runs the study flow end to end under Robolectric, with a backend, speech server, signed-in user,
 * loaded study scripts and a linked simulated device. Helpers drive the main screen to a
 * textbook's start page, choose units and start the lesson screen. The tests then watch the
 * device's command log (first byte a code, second an argument) and its played audio. They speak to
 * the device by recording padded ASCII that the recognition server takes as text. ScriptPlayer is
 * a shared singleton that tells which word is current. The lesson's controller is kept so tearDown
 * can destroy it before the devices are switched off.
 */
package com.mivolor.etoolc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.speech.asr.SpeechRecognizerTest;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.server.JsonService;
import com.mivolor.etoolc.tts.TTSFactory;
import com.starot.lib_base_command.TtsListener;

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
import standin.TtsServer;

/**
 * A lesson as the textbook page starts it, with the device linked: units chosen and sent, each
 * word read to the device, recognised and scored, and the report; a word not heard, the device's
 * key and leaving the lesson; a choice quiz, its meanings spoken on the device and answered on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStudyActTest {
    /**
     * The device linked in setUp, whose sent commands and played audio the tests inspect.
     */
    private StandInDevice device;
    /**
     * Set by study() and the quiz tests so tearDown can end whichever lesson screen was built.
     */
    private ActivityController<? extends Activity> lesson;

    @Before
    public void setUp() throws Exception {
        // The servers start first, then the recognition service is bound and a user signed in,
        // since the steps that follow rely on all of these.
        Backend.start();
        AsrServer.start();
        SpeechRecognizerTest.bindRecognitionService();
        MainStudyActTest.signInNewUser();
        Application app = RuntimeEnvironment.getApplication();
        // the study scripts, as the device link screen has JsonService fetch them
        JsonService.start(app);
        // Robolectric only records the start request, so the service is built from that same
        // intent and its start command run with flags 0 and start id 1. The test then waits until
        // the first script config is in the store.
        Robolectric.buildService(JsonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainStudyActTest.await(() -> ConfigLoader.getInstance().getStore().get("CONFIG_JSON_0") != null);
        device = MainStudyActTest.linkDevice(MainStudyActTest.newDevice()).getDevice();
    }

    @After
    public void tearDown() {
        // the lesson's screen goes, and with it its script: nothing of it reaches the next device
        if (lesson != null) {
            // Ends the screen in lifecycle order, pause then stop then destroy, so its teardown
            // code runs as on a device.
            lesson.pause().stop().destroy();
        }
        MainStudyActTest.switchOffDevices();
    }

    /**
     * Counts the commands whose first byte, read unsigned through the 0xFF mask, equals code and
     * whose second byte equals arg. Commands shorter than two bytes are skipped. Without the mask,
     * a code such as 0x94 would read as -108 and never match.
     */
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
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1080 × 1920 first. Only positions that fit in that area get a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The main screen's textbook tab: the first book of the list chosen and its lesson started. */
    private static StartStudyAct startFromTextbook(int lessonType) throws InterruptedException {
        MainStudyAct main = MainStudyActTest.open();
        ((RadioGroup) main.findViewById(R.id.act_study_main_rg)).getChildAt(1).performClick();
        // Position 1 is clicked next, so the list must hold at least two items.
        MainStudyActTest.await(() -> {
            RecyclerView list = main.findViewById(R.id.fg_study_list_ry);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = main.findViewById(R.id.fg_study_list_ry);
        // Called only to lay out the list so that the holder at position 1 exists.
        row(list, 0);
        ((StudyTypeAdapter.StudyViewHolder) list.findViewHolderForAdapterPosition(1)).clView.performClick();
        MainStudyActTest.await(() -> main.findViewById(R.id.item_study_study_goto_start) != null);
        main.findViewById(R.id.item_study_study_goto_start).performClick();
        // The peek waits without consuming the started intent; getNextStartedActivity then takes
        // it.
        MainStudyActTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent start = shadowOf(main).getNextStartedActivity();
        // With lessonType 0, the intent goes on exactly as the textbook page built it.
        if (lessonType != 0) {
            // no screen starts a choice quiz: the textbook page's extras with the quiz's type
            start.putExtra("lesson_type", lessonType);
        }
        return Robolectric.buildActivity(StartStudyAct.class, start).setup().get();
    }

    /** The lesson of the words chosen (all, or the first unit's), once the device is in study mode. */
    private StudyAct study(boolean all) throws InterruptedException {
        // Lesson type 0 keeps the page's own type, which must open StudyAct.
        Intent lesson = lesson(all, 0);
        assertEquals(StudyAct.class.getName(), lesson.getComponent().getClassName());
        ActivityController<StudyAct> study = Robolectric.buildActivity(StudyAct.class, lesson).setup();
        // Stored before anything can fail, so tearDown always destroys the screen.
        this.lesson = study;
        return study.get();
    }

    /** The screen started for the words chosen, once the device is in study mode. */
    private Intent lesson(boolean all, int lessonType) throws InterruptedException {
        StartStudyAct start = startFromTextbook(lessonType);
        MainStudyActTest.await(() -> start.getActStudyStartRy().getAdapter() != null);
        // Selecting all units gives six words and the first unit alone gives three, as the start
        // button's label then shows.
        if (all) {
            start.getImgSelectAll().performClick();
        } else {
            row(start.getActStudyStartRy(), 0).performClick();
        }
        // Runs the updates the click posted, so the button label is current before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all ? "开始(6)" : "开始(3)", start.getActStudyStartBottomStart().getText().toString());
        start.getActStudyStartBottomStart().performClick();
        MainStudyActTest.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    /** Says text to the device: as the recogniser stand-in hears audio that is text. */
    private void say(String text) {
        // 1600 bytes of spaces with the text copied to the start. Text longer than 1600 characters
        // would make the copy throw.
        byte[] speech = new byte[1600];
        Arrays.fill(speech, (byte) ' ');
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, speech, 0, text.length());
        device.record(speech);
    }

    private boolean played(String prompt) throws Exception {
        // Reads a prompt's PCM from the app's assets and searches the whole played audio for it.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(prompt)) {
            return played(in.readAllBytes(), 0);
        }
    }

    /** Whether the device played a part of the audio since byte from of what it played. */
    private boolean played(byte[] pcm, int from) {
        // Takes 400 bytes from the middle of the expected audio and slides them over the played
        // audio from byte from onward, comparing at each offset. Any exact match counts as played.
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
        // For word n, waits until 0x14 0x01 has been sent n times, then says the word ScriptPlayer
        // currently holds, so every answer is right.
        for (int word = 1; word <= 6; word++) {
            int n = word;
            MainStudyActTest.await(() -> commands(0x14, 0x01) >= n);
            say(ScriptPlayer.getInstance().getCurrentWord());
        }
        MainStudyActTest.await(() -> shadowOf(study).peekNextStartedActivity() != null);
        assertTrue(played("prompt/great.pcm"));
        // Six correct answers give the first row five stars and the report an average of 100.
        assertEquals(5f, ((RatingBar) row(study.getMainTitleRy(), 0).findViewById(R.id.simpleRatingBar)).getRating(), 0f);
        Intent report = shadowOf(study).getNextStartedActivity();
        assertEquals(ShareStudyAct.class.getName(), report.getComponent().getClassName());
        // Fetches the report page from the URL the intent carries.
        String page = new String(new URL(report.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("平均 100 分"));
        ShareStudyAct share = Robolectric.buildActivity(ShareStudyAct.class, report).setup().get();
        // The report screen must load that same URL in its WebView.
        assertEquals(report.getStringExtra("url"), shadowOf((WebView) share.findViewById(R.id.act_webView)).getLastLoadedUrl());
    }

    @Test
    public void aWordNotHeardInItsTimeGetsTheNotHeardPromptAndTheNextWordFollows() throws Exception {
        study(false);
        MainStudyActTest.await(() -> commands(0x14, 0x01) == 1);
        // With no speech, exactly one 0x14 0x02 is sent and the player moves on. The next test,
        // where the answer is heard but cannot be scored, expects none.
        MainStudyActTest.await(() -> commands(0x14, 0x02) == 1 && ScriptPlayer.getInstance().getCurrentWordIndex() == 2);
        assertTrue(played("prompt/not_heard.pcm"));
    }

    @Test
    public void anAnswerThatCannotBeScoredGetsTheNotHeardPromptAndTheNextWordFollows() throws Exception {
        study(false);
        MainStudyActTest.await(() -> commands(0x14, 0x01) == 1);
        // "42" reaches the recogniser as text but cannot be scored against the current word.
        say("42");
        MainStudyActTest.await(() -> ScriptPlayer.getInstance().getCurrentWordIndex() == 2);
        assertEquals(0, commands(0x14, 0x02));
        assertTrue(played("prompt/not_heard.pcm"));
    }

    @Test
    public void theDeviceKeyPausesTheLessonAndLeavingItClosesTheScreen() throws Exception {
        StudyAct study = study(false);
        MainStudyActTest.await(() -> commands(0x14, 0x01) == 1);
        // The device's key arrives as command 0x14 0x05 and must pause the player.
        device.send((byte) 0x14, (byte) 0x05);
        MainStudyActTest.await(() -> ScriptPlayer.getInstance().isPaused());
        Thread.sleep(6000);
        // After 6 s of waiting, one idle pass runs any posted work. The counts then prove that no
        // new word and no not-heard command went out while paused.
        MainStudyActTest.await(() -> true);
        assertEquals(1, commands(0x14, 0x01));
        assertEquals(0, commands(0x14, 0x02));

        // the main screen takes a device it links out of record mode; leaving the lesson does too
        int out = commands(0x14, 0x04);
        study.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The dialog's second button confirms leaving, which must finish the screen, close the
        // dialog and send 0x14 0x04 once more.
        exit.findViewById(R.id.dialog_pay_btn_two).performClick();
        MainStudyActTest.await(study::isFinishing);
        assertFalse(exit.isShowing());
        assertEquals(out + 1, commands(0x14, 0x04));
    }

    @Test
    public void aChoiceQuizOutlivesARecreation() throws Exception {
        // Lesson type 3 makes the start page open StudyNewAct, the choice quiz.
        ActivityController<StudyNewAct> quiz = Robolectric.buildActivity(StudyNewAct.class, lesson(false, 3)).setup();
        lesson = quiz;
        // the system recreates the screen, as on a rotation, with its intro showing and then a
        // word's card, and the quiz goes on
        for (int i = 0; i < 2; i++) {
            quiz.recreate();
            MainStudyActTest.await(() -> quiz.get().findViewById(R.id.index_buttom) != null
                    && ((TextView) quiz.get().findViewById(R.id.index_buttom)).getText().toString().equals("1 / 3"));
        }
    }

    @Test
    public void aChoiceQuizHeardOnTheDeviceIsAnsweredOnTheScreenScoredAndReported() throws Exception {
        // Needed here because the meanings are spoken through text-to-speech.
        TtsServer.start();
        Intent intent = lesson(false, 3);
        assertEquals(StudyNewAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<StudyNewAct> quiz = Robolectric.buildActivity(StudyNewAct.class, intent).setup();
        lesson = quiz;
        StudyNewAct act = quiz.get();
        for (int word = 1; word <= 3; word++) {
            String progress = word + " / 3";
            MainStudyActTest.await(() -> act.findViewById(R.id.fg_recycler) != null
                    && ((TextView) act.findViewById(R.id.index_buttom)).getText().toString().equals(progress));
            assertEquals(word == 1 ? "你好" : word == 2 ? "再见" : "名字", ((TextView) act.findViewById(R.id.title)).getText().toString());
            // the options are the book's words: the right one chosen, but for the second word
            RecyclerView options = act.findViewById(R.id.fg_recycler);
            int right = 0;
            // Finds the option whose text equals ScriptPlayer's current word by scanning the rows
            // from position 0.
            while (!((TextView) row(options, right).findViewById(R.id.info)).getText().toString().equals(ScriptPlayer.getInstance().getCurrentWord())) {
                right++;
            }
            // On word 2, the option after the right one is chosen, wrapping among four, so right =
            // 3 picks 0. The right answer then turns green while the wrong choice keeps its
            // original background.
            View chosen = row(options, word == 2 ? (right + 1) % 4 : right);
            chosen.performClick();
            View answer = row(options, right);
            MainStudyActTest.await(() -> shadowOf(answer.findViewById(R.id.item_bg).getBackground()).getCreatedFromResId() == R.drawable.view_select_bg_green);
            assertEquals(word == 2 ? R.drawable.view_select_bg_origin : R.drawable.view_select_bg_green,
                    shadowOf(chosen.findViewById(R.id.item_bg).getBackground()).getCreatedFromResId());
        }
        MainStudyActTest.await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareStudyAct.class.getName(), report.getComponent().getClassName());
        String page = new String(new URL(report.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Two of three answers are right, so the average of 100, 0 and 100 is 200 / 3, which the
        // report shows as 66.
        assertTrue(page, page.contains("听中文选单词") && page.contains("平均 66 分"));
        MainStudyActTest.await(act::isFinishing);
        // the device played the right answers' prompt, the wrong one's word and the meanings as the app speaks them
        assertTrue(played("prompt/right.pcm"));
        // The wrong answer's word is played as audio fetched from the study service.
        assertTrue(played(new URL("http://service.example/1/api/study/audio/goodbye.pcm").openStream().readAllBytes(), 0));
        // A one-element array lets the listener hand back the synthesised audio.
        byte[][] spoken = new byte[1][];
        TTSFactory.getInstance().setTTSListener(new TtsListener() {
            @Override
            public void onTtsSuccess(byte[] tts, int index, int type) {
                spoken[0] = tts;
            }

            @Override
            public void onTtsError(int type, int errorCode) {
            }

            @Override
            public void onTtsData(byte[] tts, int index, int type) {
            }

            @Override
            public void onTtsSegment(int byteLength) {
            }
        });
        // Speaks the second word's meaning through the app's own TTS. The device must have played
        // exactly those bytes during the quiz.
        TTSFactory.getInstance().start();
        TTSFactory.getInstance().sendText("再见");
        MainStudyActTest.await(() -> spoken[0] != null);
        assertTrue(played(spoken[0], 0));
    }
}
