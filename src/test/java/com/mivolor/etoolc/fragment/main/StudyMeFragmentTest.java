package com.mivolor.etoolc.fragment.main;

import static com.mivolor.etoolc.activity.MainStudyActTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.BabyInfoAct;
import com.mivolor.etoolc.activity.MainStudyAct;
import com.mivolor.etoolc.activity.MainStudyActTest;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.activity.MyDevAct;
import com.mivolor.etoolc.activity.OpinionSecondAct;
import com.mivolor.etoolc.activity.StudySettingAct;
import com.mivolor.etoolc.activity.WebViewAct;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.ui.view.EtView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.Backend;

/**
 * The main screen's Me tab as a signed-in user opens it: the masked phone and the rows that open
 * the device page, the child's profile, the word books, feedback, the hotline, the repair page and
 * the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyMeFragmentTest {
    private MainStudyAct main;
    private RecyclerView rows;

    /**
     * Rx computation-scheduler timers in the app run on this clock, which moves only when a test
     * advances it.
     */
    private final TestScheduler clicks = new TestScheduler();

    @Before
    public void setUp() throws IOException {
        Backend.start();
        // This has to come before the screen opens, so anything scheduled on the computation
        // scheduler while opening already uses the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clicks);
        MainStudyActTest.signIn();
        main = MainStudyActTest.open();
        RadioGroup tabs = main.findViewById(R.id.act_study_main_rg);
        ((RadioButton) tabs.getChildAt(4)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows = main.findViewById(R.id.act_main_draw_ry);
    }

    @After
    public void tearDown() {
        // Restores the real schedulers so the test clock does not carry over into the next test.
        RxJavaPlugins.reset();
    }

    private View row(int index) {
        // Measuring and laying out by hand makes the list create its row views. The 5000-pixel
        // height leaves room for all seven rows, since findViewHolderForAdapterPosition gives null
        // for a row that is not laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        return rows.findViewHolderForAdapterPosition(index).itemView;
    }

    private Intent tapRow(int index) {
        // Advances the test clock a second before each tap, so any computation-scheduler timer
        // started by the previous tap has run out first.
        clicks.advanceTimeBy(1, TimeUnit.SECONDS);
        row(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off Robolectric's queue of started activities, so each call sees only
        // what this tap started; it is null when the tap has started nothing yet.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Throws on an intent with no component, such as the dialer's implicit intent, which is
        // why the hotline test reads the action instead.
        return intent.getComponent().getClassName();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), screen(intent));
        // setup runs create, start and resume, so the returned screen is showing with the intent
        // it was started with.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirScreensAndFeedbackIsSent() throws InterruptedException {
        assertEquals("138****0001", ((TextView) main.findViewById(R.id.act_main_draw_phone)).getText().toString());
        // The taps below use the seven rows as 0 device, 1 child, 2 word books, 3 feedback, 4
        // hotline, 5 repair and 6 settings.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("未连接", ((TextView) row(0).findViewById(R.id.view_left_tv_right)).getText().toString());
        assertEquals(MyDevAct.class.getName(), screen(tapRow(0)));
        assertEquals(BabyInfoAct.class.getName(), screen(tapRow(1)));
        assertEquals(MeBookAct.class.getName(), screen(tapRow(2)));
        assertEquals(StudySettingAct.class.getName(), screen(tapRow(6)));

        OpinionSecondAct feedback = open(tapRow(3), OpinionSecondAct.class);
        ((EditText) feedback.findViewById(R.id.act_opinion_et)).setText("单词读音太快");
        ((EditText) feedback.findViewById(R.id.act_opinion_contact)).setText("13800000001");
        feedback.findViewById(R.id.act_opinion_submit).performClick();
        // Submitting waits on the backend, so the test polls until the screen finishes before
        // reading the toast.
        await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.opinion_done), ShadowToast.getTextOfLatestToast());
        String user = UserConfigComponent.getInstance().getLoginResult().getResult().getUserId();
        List<?> sent = (List<?>) Backend.store(user).get("feedback");
        assertEquals(Map.of("content", "单词读音太快", "contact", "13800000001"), sent.get(sent.size() - 1));
    }

    @Test
    public void repairRowOpensTheAddressTheBackendGivesWhosePhotoChooserCanBeClosed() throws InterruptedException {
        // The repair address comes from the backend first, so the page may not have been started
        // when the tap returns. The test waits for it instead of using tapRow's result.
        tapRow(5);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), screen(page));
        assertEquals("http://static.example/html/maintain.html", page.getStringExtra("url"));

        // the page asks for a photo, and the sheet of camera and album is closed with none chosen
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebView web = open(page, WebViewAct.class).findViewById(R.id.act_webView);
        // Single-element arrays let the callback lambda record what it was given.
        Uri[][] chosen = new Uri[1][];
        boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> {
            answered[0] = true;
            chosen[0] = files;
        }, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Cancelling the sheet must still answer the callback, with null. WebView does not open
        // another chooser until the previous callback has been answered.
        sheet.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        assertNull(chosen[0]);
    }

    @Test
    public void hotlineOpensTheDialerWithNoPermissionAsked() {
        Intent dial = tapRow(4);
        // ACTION_DIAL needs no runtime permission, so none may have been requested.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    @Test
    public void babyProfileIsSavedAndShownAgain() throws InterruptedException {
        BabyInfoAct baby = open(tapRow(1), BabyInfoAct.class);
        EtView nickname = baby.findViewById(R.id.act_baby_info_1);
        nickname.setMsg("小明");
        // Tapping this view saves the profile; the saved toast appears once the backend has
        // answered.
        baby.findViewById(R.id.item_language_ll).performClick();
        await(() -> baby.getString(R.string.baby_saved).equals(ShadowToast.getTextOfLatestToast()));

        // A fresh screen, not the one that saved, loads the nickname from the backend. This shows
        // it was stored and not just kept in the view.
        BabyInfoAct again = Robolectric.buildActivity(BabyInfoAct.class).setup().get();
        EtView shown = again.findViewById(R.id.act_baby_info_1);
        await(() -> "小明".equals(shown.getMsg()));
    }
}
