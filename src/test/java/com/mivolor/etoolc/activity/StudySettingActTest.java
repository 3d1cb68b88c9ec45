/*
 * Tests StudySettingAct's rows and AboutAct with Backend started and a user signed in. RxJava's
 * computation scheduler is swapped for the TestScheduler clicks, so the views' click windows stay
 * still until tap moves that clock on by a second. The test also listens on EventBus for
 * TransferEvents.Progress posts, and UpdateRoutes sets the release the update check sees, put back
 * in tearDown.
 */
package com.mivolor.etoolc.activity;

import static com.mivolor.etoolc.activity.MainStudyActTest.await;
import static com.mivolor.etoolc.activity.MainStudyActTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.mivolor.etoolc.ui.view.RangeMusicView;
import com.jaygoo.widget.RangeSeekBar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.DeviceHost;
import standin.StandInDevice;
import standin.UpdateRoutes;

/**
 * Settings as the Me tab opens them (cache, update check, about, log-out, device volume) and the
 * about screen they open.
 */
@RunWith(RobolectricTestRunner.class)
public class StudySettingActTest {
    private final TestScheduler clicks = new TestScheduler();
    /**
     * Every Progress event posted while registered; logging out must add exactly one.
     */
    private final List<Object> posted = new ArrayList<>();
    private StudySettingAct settings;

    @Before
    public void setUp() throws IOException {
        Backend.start();
        MainStudyActTest.signIn();
        // Every request for the computation scheduler gets clicks, so anything timed on it waits
        // for advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clicks);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Puts back the release the other tests expect, with 1.1.0 as the latest and 1.0.0 as the
        // second version, so no update is forced.
        UpdateRoutes.publishApp("1.1.0", "1.0.0", "");
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onProgress(TransferEvents.Progress event) {
        posted.add(event);
    }

    private StudySettingAct open() {
        settings = Robolectric.buildActivity(StudySettingAct.class).setup().get();
        return settings;
    }

    /**
     * Moving the clock one second first lets the last tap's window pass, so this click isn't
     * dropped. performClick must return true, showing a listener ran, and idling the looper makes
     * dialogs and started activities visible.
     */
    private void tap(View view) {
        clicks.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int index) {
        RecyclerView rows = settings.findViewById(R.id.act_study_setting_ry);
        // measure(0, 0) measures with no limit, and the 5000-pixel layout gives every row a
        // holder.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        return rows.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed one reads as null.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void cacheClearedUpdateCheckedAndLoggedOut() throws Exception {
        // A 2048-byte file under the TTS save path's audio folder gives the cache row something to
        // count.
        File audio = new File(TtsComponent.getInstance().getTtsConfig().getSavePath(), "audio");
        audio.mkdirs();
        Files.write(new File(audio, "hello.pcm").toPath(), new byte[2048]);
        open();
        // 2048 bytes show as 2 KB; once the folder is cleared the row switches to the 0.00 M form.
        assertEquals("共 2 KB", text(row(0), R.id.view_tv_mgs));
        tap(row(0));
        tap(shownDialog().findViewById(R.id.dialog_command_tv_sure));
        assertFalse(new File(audio, "hello.pcm").exists());
        assertEquals("共 0.00 M", text(row(0), R.id.view_tv_mgs));

        // Row 1 runs the update check: with 1.1.0 published as the latest, the message names
        // version 1.1.0 and offers nothing to download.
        tap(row(1));
        await(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_command_tv_msg) != null);
        assertEquals("当前已是最新版本\n版本号 1.1.0", text(shownDialog().getWindow().getDecorView(), R.id.dialog_command_tv_msg));
        tap(shownDialog().findViewById(R.id.dialog_command_tv_sure));

        tap(row(2));
        assertEquals(AboutAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the stored login result, posts one Progress event and finishes the
        // screen.
        tap(settings.findViewById(R.id.act_login_out_app));
        tap(withText(shownDialog().getWindow().getDecorView(), "退出"));
        assertNull(UserConfigComponent.getInstance().getLoginResult());
        assertEquals(1, posted.size());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void updateOffersCancelOnlyWhenNotRequired() throws Exception {
        UpdateRoutes.publishApp("1.2.0", "1.0.0", "新的词书");
        open();
        tap(row(1));
        await(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_command_tv_msg) != null);
        // The update isn't required here, so cancelling starts no download.
        tap(shownDialog().findViewById(R.id.dialog_command_tv_no));
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Raising the second version to 1.2.0 makes the update required: the cancel button is gone
        // and confirming opens the apk URL with ACTION_VIEW.
        UpdateRoutes.publishApp("1.2.0", "1.2.0", "必须更新");
        tap(row(1));
        await(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_command_tv_msg) != null
                && "必须更新".equals(text(shownDialog().getWindow().getDecorView(), R.id.dialog_command_tv_msg)));
        assertEquals(View.GONE, shownDialog().findViewById(R.id.dialog_command_tv_no).getVisibility());
        tap(shownDialog().findViewById(R.id.dialog_command_tv_sure));
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://static.example/app/etool-1.2.0.apk"), download.getData());
    }

    @Test
    public void volumeGoesToTheLinkedDeviceOnly() throws Exception {
        open();
        RangeMusicView volume = settings.findViewById(R.id.act_setting_rangmusic_music);
        // With no device linked, a volume tap only shows the not-connected toast.
        tap(volume.findViewById(R.id.seekbar_vosice_4));
        assertEquals(settings.getString(R.string.dev_not_connect), ShadowToast.getTextOfLatestToast());

        // Not on the test clock, a connection timer would never fire.
        RxJavaPlugins.reset(); // the link's timers run on time; the taps' window stays on the test clock
        shadowOf(DeviceHost.adapter()).setEnabled(true);
        Robolectric.buildService(BluetoothLeService.class).create();
        DeviceHost host = new DeviceHost(new StandInDevice("C0:FF:EE:00:00:08", "ET-PEN"));
        host.switchOn();
        BleConnectManager.getInstance().connectByAddress("C0:FF:EE:00:00:08");
        try {
            await(() -> DeviceComponent.getInstance().isConnected());
            tap(volume.findViewById(R.id.seekbar_vosice_4));
            RangeSeekBar bar = volume.findViewById(R.id.view_progress_range);
            // The tapped step reaches the device as volume 3 and sets the bar to 75.
            await(() -> host.getDevice().getVolume() == 3 && bar.getProgress() == 75);
        } finally {
            // Runs even when a wait fails, so no link or device carries into the next test.
            BleConnectManager.getInstance().disconnect();
            host.switchOff();
        }
    }

    @Test
    public void aboutShowsVersionOpensAgreementAndSharesZippedLogs() throws Exception {
        File logs = new File(TtsComponent.getInstance().getTtsConfig().getBasePath(), "log");
        logs.mkdirs();
        Files.write(new File(logs, "app.log").toPath(), "启动".getBytes("UTF-8"));
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        assertEquals("版本号1.1.0(09fc2d8)", text(about.getWindow().getDecorView(), R.id.act_about_app_version));

        TextView links = about.findViewById(R.id.act_about_app_bottom);
        Spanned spans = (Spanned) links.getText();
        // The first clickable span in the bottom text opens the agreement page in WebViewAct.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(links);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), page.getComponent().getClassName());
        assertEquals("https://static.example/html/agreement_word.html", page.getStringExtra("url"));

        // A long press zips the log folder and starts an intent that holds the ACTION_SEND intent
        // in EXTRA_INTENT, as a chooser does.
        about.findViewById(R.id.act_about_img).performLongClick();
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is looked up by the shared URI's last segment in the zip folder under the TTS
        // base path; it must be encrypted and hold log/app.log.
        File zip = new File(new File(TtsComponent.getInstance().getTtsConfig().getBasePath(), "zip"), uri.getLastPathSegment());
        try (net.lingala.zip4j.ZipFile opened = new net.lingala.zip4j.ZipFile(zip)) {
            assertTrue(opened.isEncrypted());
            assertTrue(opened.getFileHeader("log/app.log") != null);
        }
    }
}
