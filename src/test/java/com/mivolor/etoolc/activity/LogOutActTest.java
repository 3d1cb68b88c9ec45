/*
 * Checks the forced-logout path end to end: a user signs in, the same phone logs in again with
 * another code, and the main screen's next Backend request must start LogOutAct. The test builds
 * that activity from the captured intent and confirms its dialog. It then checks that both
 * activities finish, that the stored login result is gone and that the main screen starts
 * LogInAct. The sign-in, open and await helpers come from MainStudyActTest.
 */
package com.mivolor.etoolc.activity;

import static com.mivolor.etoolc.activity.MainStudyActTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.UserConfigComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;

import standin.Backend;

/**
 * Forced logout: the same phone logs in on another phone, and the next request of this one is
 * answered that the login is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LogOutActTest {

    @Test
    public void aLoginTakenElsewhereLogsOutBackToTheLogInScreen() throws IOException, InterruptedException {
        Backend.start();
        MainStudyActTest.signIn();
        // A second login for the same phone, made straight at the Backend and not through the app,
        // so the login result signIn stored is now the older one.
        new URL("http://service.example/1/api/user/login?phone=13800000001&code=5678").openStream().close();

        MainStudyAct main = MainStudyActTest.open();
        Application app = RuntimeEnvironment.getApplication();
        // The main screen's request is answered on another thread, so the looper runs until a
        // start is queued; peek leaves it queued for the get below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent logout = shadowOf(app).getNextStartedActivity();
        assertEquals(LogOutAct.class.getName(), logout.getComponent().getClassName());

        LogOutAct act = Robolectric.buildActivity(LogOutAct.class, logout).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已在其他设备上登录", ((TextView) dialog.findViewById(R.id.dialog_pay_msg)).getText().toString());
        // The dialog's second button is what logs out: every assert after it depends on this
        // click.
        dialog.findViewById(R.id.dialog_pay_btn_two).performClick();

        assertTrue(act.isFinishing());
        assertNull(UserConfigComponent.getInstance().getLoginResult());
        assertTrue(main.isFinishing());
        assertEquals(LogInAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
