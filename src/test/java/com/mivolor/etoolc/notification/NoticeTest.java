/*
 * Checks three notice paths through Robolectric shadows. NotificationHelper posts a notification,
 * and the test checks its channel, texts and the screen its content intent opens.
 * CancelNoticeService posts a foreground notice and then stops itself. WXEntryActivity finishes
 * when handed a share answer built the way the WeChat SDK reads it. Everything is read back from
 * the shadowed NotificationManager or the shadowed service and activity.
 */
package com.mivolor.etoolc.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivolor.etoolc.activity.MainStudyAct;
import com.mivolor.etoolc.server.CancelNoticeService;
import com.mivolor.etoolc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notices: a push warning shown by NotificationHelper, CancelNoticeService's passing notice, WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's NotificationManager; posted notifications are read back from it by
     * id.
     */
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void aPushWarningIsShownAndOpensTheMainScreen() {
        new NotificationHelper(app).showNotification("设备提醒", "电量低");
        // The helper posts under id 1 on channel "channel_1".
        Notification shown = notices.getNotification(1);
        assertEquals("channel_1", shown.getChannelId());
        assertEquals("设备提醒", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("电量低", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainStudyAct.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void theServiceNoticeGoesAwayAfterASecond() throws InterruptedException {
        // startCommand(0, 1) passes no flags and start id 1. The foreground notice is expected
        // under id 1337.
        ServiceController<CancelNoticeService> service = Robolectric.buildService(CancelNoticeService.class).create().startCommand(0, 1);
        assertEquals(1337, shadowOf(service.get()).getLastForegroundNotificationId());
        // Polls in real time, up to 5 s in 50 ms steps and without idling the main looper, until
        // the service has stopped itself.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Stopping the foreground state also removes the notice from the manager.
        assertNull(notices.getNotification(1337));
    }

    /** WeChat hands its answer to a share back to the entry activity, which closes on it. */
    @Test
    public void weChatAnswerClosesItsEntry() {
        // A share response carrying the user-cancel code; toBundle writes its fields into the
        // extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The message extras the entry activity reads. The checksum value is what a.a returns for
        // the same content, SDK version 0 and package given beside it, so the three must agree.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 0, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Idles 10 ms of looper time so the work the activity posted while handling the answer
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(entry.isFinishing());
    }
}
