/*
 * Starts LogInAct from the launcher intent against the local backend and walks the log-in screen.
 * It covers the code request and its countdown, and a log-in that opens BluetoothScanActivity with
 * the token and user id stored through LitePal. It also covers the hints for empty fields, server
 * refusals, a missing network, the permission dialogs, and the agreement and privacy pages. start
 * grants the permissions or not; click waits past the throttle before each press, and await, from
 * MainStudyActTest, polls until a condition holds.
 */
package com.mivolor.etoolc.activity;

import static com.mivolor.etoolc.activity.MainStudyActTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.db.StoreKeyValueModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import standin.Backend;

/**
 * The log-in screen as the app starts it (the launcher intent), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInActTest {
    /**
     * These three are granted together; without them the explanation dialog opens on start.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    @Before
    public void setUp() throws IOException {
        Backend.start();
    }

    /**
     * Permissions are granted before the activity is built, so its startup check already sees
     * them.
     */
    private static LogInAct start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogInAct.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LogInAct.class, launch).setup().get();
    }

    /** The throttled buttons take one click a second. */
    private static void click(View view) throws InterruptedException {
        // Waiting 1100 ms, just over the one second, means no click is swallowed, even the first
        // after start or the one right after another.
        Thread.sleep(1100);
        view.performClick();
    }

    private static String stored(UserConfigComponent.Key key) {
        // Reads the row UserConfigComponent saved under the key's enum name; get(0) throws if
        // nothing was stored.
        return LitePal.where("key = ?", key.name()).find(StoreKeyValueModel.class).get(0).getString();
    }

    @Test
    public void phoneAndCodeLogInAndOpenTheDeviceScan() throws InterruptedException {
        LogInAct act = start(true);
        // With the permissions granted, no dialog opens on start.
        assertNull(ShadowDialog.getLatestDialog());
        TextView getCode = act.getLoginTvGetCode();

        act.getInputPhoneNum().setText("13800000021");
        click(getCode);
        // Once the code is requested, the button counts down from 60 under the login_again label
        // and cannot be clicked.
        await(() -> getCode.getText().toString().equals(act.getString(R.string.login_again) + "(60)"));
        assertFalse(getCode.isClickable());

        act.getInputVerifyCode().setText("2468");
        // With both phone and code filled in, the log-in button is enabled.
        assertTrue(act.getBtnLogInView().isEnabled());
        click(act.getBtnLogInView());
        // The activity finishes once the log-in succeeds, after handing off to the device scan.
        await(act::isFinishing);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(BluetoothScanActivity.class.getName(), next.getComponent().getClassName());
        LoginBean.ResultBean user = UserConfigComponent.getInstance().getLoginResult().getResult();
        assertEquals("13800000021", user.getPhone());
        // The authorization from the answer is what gets stored as the token.
        assertEquals(user.getAuthorization(), stored(UserConfigComponent.Key.Token));
        assertEquals(user.getUserId(), stored(UserConfigComponent.Key.UserId));
    }

    @Test
    public void anEmptyPhoneOrCodeGetsItsHintAndNothingIsSent() throws InterruptedException {
        LogInAct act = start(true);
        // With no phone number, both log-in and code request give the same hint, and the code
        // button keeps its first label.
        click(act.getBtnLogInView());
        assertEquals(act.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());
        click(act.getLoginTvGetCode());
        assertEquals(act.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(act.getString(R.string.login_get_verification), act.getLoginTvGetCode().getText().toString());

        act.getInputPhoneNum().setText("13800000022");
        click(act.getBtnLogInView());
        // With a phone number but no code, log-in asks for the code instead and the screen stays.
        assertEquals(act.getString(R.string.login_input_code), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void refusedCodeOrPhoneKeepsTheScreenAndFreesItsButtons() throws InterruptedException {
        LogInAct act = start(true);
        TextView getCode = act.getLoginTvGetCode();
        // A seven-digit number is refused by the backend, whose message appears as a toast; the
        // code button returns to its first label and stays clickable.
        act.getInputPhoneNum().setText("1380000");
        click(getCode);
        await(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(act.getString(R.string.login_get_verification), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        act.getInputPhoneNum().setText("13800000023");
        // A two-digit code is refused; the log-in button is enabled again with its usual label,
        // and nothing is started.
        act.getInputVerifyCode().setText("12");
        click(act.getBtnLogInView());
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.getBtnLogInView().isEnabled());
        assertEquals(act.getString(R.string.login_login), act.getBtnLogInView().getText().toString());
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheBannerShowsAndNoLogInIsSent() throws InterruptedException {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network means no connection; it is set before the start so the banner
        // shows from creation.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LogInAct act = start(true);
        View banner = act.findViewById(R.id.login_tv_error_network);
        assertEquals(View.VISIBLE, banner.getVisibility());

        act.getInputPhoneNum().setText("13800000024");
        act.getInputVerifyCode().setText("1234");
        click(act.getBtnLogInView());
        // The wait and idle give a request time to run; the screen stays and the button stays
        // enabled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        assertTrue(act.getBtnLogInView().isEnabled());
    }

    @Test
    public void permissionsAreExplainedAskedAgainOrLeftToTheSettingsPage() {
        // Without permissions the explanation dialog is the latest shown; confirming it asks for a
        // set that includes fine location.
        LogInAct act = start(false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg);
        assertEquals(act.getString(R.string.login_please_give_permission), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure).performClick();
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // While the rationale may still be shown, a full denial brings back the same explanation.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        act.onRequestPermissionsResult(0, asked, denied);
        message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg);
        assertEquals(act.getString(R.string.login_please_give_permission), message.getText().toString());

        // Once the rationale is off, a denial switches the message to
        // login_please_local_permission, and confirming opens the app details settings.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        act.onRequestPermissionsResult(0, asked, denied);
        message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_msg);
        assertEquals(act.getString(R.string.login_please_local_permission), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() throws InterruptedException, IOException {
        LogInAct act = start(true);
        // getUserPrivacy opens WebViewAct titled user_agreement, and getPrivacy opens it titled
        // user_privacy.
        click(act.getUserPrivacy());
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), page.getComponent().getClassName());
        assertEquals(act.getString(R.string.user_agreement), page.getStringExtra("web"));
        WebViewAct web = Robolectric.buildActivity(WebViewAct.class, page).setup().get();
        // The WebView shadow records the URL it was given without fetching it.
        assertEquals(page.getStringExtra("url"), shadowOf(web.getWebView()).getLastLoadedUrl());
        // the WebView fetches nothing here: the page is there, over https, for the address it was given
        HttpsURLConnection served = (HttpsURLConnection) new URL(page.getStringExtra("url")).openConnection();
        // The test fetches the page itself over https from the backend, expecting status 200 and
        // the page's title.
        assertEquals(200, served.getResponseCode());
        assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));

        click(act.getPrivacy());
        assertEquals(act.getString(R.string.user_privacy), shadowOf(act).getNextStartedActivity().getStringExtra("web"));
    }
}
