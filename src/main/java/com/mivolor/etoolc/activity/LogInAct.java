/*
 * Login screen that shows the phone number and verification code form and leaves the login logic
 * to LoginPresenter, for which it acts as the view. The presenter is built in loadData and is then
 * used by initListeners, by the permission callbacks and by the EventBus handler, so loadData has
 * to run before any of them. initListeners first puts the screen into its idle look, then has the
 * presenter check permissions and attach input watchers and click handlers, passing this activity
 * to each call. The presenter reports back through the LogInView callbacks: button and get-code
 * states, the countdown text, permission dialogs, the loading dialog and navigation. The activity
 * is registered with EventBus from initViews until onDestroy so that BLE enablement events can
 * refresh the agreement state.
 */
package com.mivolor.etoolc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.util.AppSettingsUtils;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.view.dialog.LoadingDialog;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.PermissionAccountHelper;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.contract.LoginContract;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.presenter.LoginPresenter;
import com.mivolor.etoolc.ui.CommandDialog;
import com.mivolor.etoolc.ui.button.BtnLogInView;
import com.zhytek.lib_img.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*****
 * 登陆页
 */
public class LogInAct extends MyBaseAct implements LoginContract.LogInView {
    /**
     * Stays 0. The same value is given to requestPermissions and, with the incoming code, to
     * onPermissionResult, so the presenter can match a result to its request.
     */
    private int requestCode = 0;
    @BindView(R.id.login_tv_error_network)
    TextView loginTvErrorNetwork;
    @BindView(R.id.login_tv_error)
    TextView errorInfo;
    @BindView(R.id.logo)
    ImageView logo;

    //微信登录
    @BindView(R.id.wechat)
    ImageView wechat;

    /**
     * Created only in showLoading and set back to null in hideLoading, so a non-null value means a
     * dialog has been created and not yet dismissed.
     */
    private LoadingDialog loadingDialog2;
    @BindView(R.id.login)
    BtnLogInView btnLogInView;
    @BindView(R.id.input_phone_num)
    EditText inputPhoneNum;
    @BindView(R.id.input_verify_code)
    EditText inputVerifyCode;
    @BindView(R.id.login_tv_getCode)
    TextView loginTvGetCode;//获取验证码
    @BindView(R.id.user_privacy)
    TextView privacy;
    @BindView(R.id.login_act_user)
    TextView userPrivacy;
    private LoginPresenter loginPresenter;
    private ImageLoader imageLoader;


    /**
     * These getters give code outside the activity, such as the presenter that is handed this
     * activity in initListeners, access to the bound views.
     */
    public ImageView getWechat() {
        return wechat;
    }

    public BtnLogInView getBtnLogInView() {
        return btnLogInView;
    }

    public EditText getInputPhoneNum() {
        return inputPhoneNum;
    }

    public EditText getInputVerifyCode() {
        return inputVerifyCode;
    }

    public TextView getLoginTvGetCode() {
        return loginTvGetCode;
    }


    public TextView getPrivacy() {
        return privacy;
    }

    public TextView getUserPrivacy() {
        return userPrivacy;
    }


    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy; without it onMessageEvent would never be
        // called.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void loadData() {
        // Must run before initListeners, which calls into loginPresenter and, through loadImages,
        // into imageLoader.
        loginPresenter = new LoginPresenter(new PermissionAccountHelper(), this);
        imageLoader = new ImageLoader(this);
    }


    @Override
    protected void initListeners() {
        // Sets the idle look first: button state 0, network error text placed below the status
        // bar, error text hidden. After that the presenter checks permissions and attaches
        // watchers and click handlers.
        loginPresenter.updateAgreementState(this);
        setButtonState(0);
        setNetworkErrorMargin();
        hideErrorInfo();
        loadImages();
        loginPresenter.checkPermissions(this);
        loginPresenter.bindInputWatchers(this);
        loginPresenter.bindButtons(this);
        loginPresenter.bindAgreementLinks(this);
        loginPresenter.bindLoginButton(this);
    }

    @Override
    protected int applyStatusBar() {
        // Despite the method name, the value returned is the login layout resource id.
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind looks the @BindView ids up in the activity's window, so the fields stay
        // null until this call and the layout must be in place by then.
        ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void setNetworkErrorMargin() {
        // Uses the status bar height as one of the margins so the network error text is not drawn
        // under the status bar.
        setMargins(loginTvErrorNetwork, 0, 0, getStatusBarHeight(), 0);
    }


    @Override
    public void setButtonState(int state) {
        // State 0 is idle with the background flag off, 1 is idle with the flag on, and 2 shows
        // the logging-in look with the flag off. Any other value leaves the button unchanged.
        if (0 == state) {
            btnLogInView.setLogInIng(false);
            btnLogInView.setBackGroundColor(false);
        } else if (1 == state) {
            btnLogInView.setLogInIng(false);
            btnLogInView.setBackGroundColor(true);
        } else if (2 == state) {
            btnLogInView.setLogInIng(true);
            btnLogInView.setBackGroundColor(false);
        }
    }

    @Override
    public void hideErrorNetwork() {
        loginTvErrorNetwork.setVisibility(View.GONE);
    }

    @Override
    public void showErrorNetwork() {
        loginTvErrorNetwork.setVisibility(View.VISIBLE);
    }

    @Override
    public void setGetCodeState(int state) {
        // State 0 makes the get-code text unclickable and grey, and state 1 makes it clickable and
        // white. Other values change nothing.
        if (0 == state) {
            loginTvGetCode.setClickable(false);
            loginTvGetCode.setTextColor(Color.parseColor("#777777"));
        } else if (1 == state) {
            loginTvGetCode.setClickable(true);
            loginTvGetCode.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }


    public void hideErrorInfo() {
        errorInfo.setVisibility(View.GONE);
    }

    public void loadImages() {
        imageLoader.load(R.mipmap.act_log_translation, R.mipmap.act_log_translation, logo);
        imageLoader.load(R.mipmap.act_log_translation, R.mipmap.act_log_translation, logo);
        imageLoader.load(R.mipmap.act_log_phone, R.mipmap.act_log_phone, wechat);
    }




    @Override
    public void showPermissionDialog() {
        String tip = loadString(R.string.login_please_give_permission);
        CommandDialog dialog = new CommandDialog(this);
        // The dialog cannot be cancelled, so its only way out is the button, which requests the
        // permissions again via retryPermissionRequest.
        dialog.builder().disableCancel();
        dialog.setMessage(tip)
                .setSureButton(loadString(R.string.main_act_now_open_permission), this::retryPermissionRequest)
                .show();
    }

    private void retryPermissionRequest(View v) {
        loginPresenter.requestPermissions(this, requestCode);
    }

    @Override
    public void showPermissionTip(int type) {
        String tip = "";
        // Types 0, 1 and 2 choose the message. Any other type keeps the empty tip, so the dialog
        // opens with no text.
        switch (type) {
            case 0:
                tip = loadString(R.string.login_please_write_permission);
                break;
            case 1:
                tip = loadString(R.string.login_please_local_permission);
                break;
            case 2:
                tip = loadString(R.string.main_act_need_read_and_write_to_asr);
                break;
        }
        CommandDialog dialog = new CommandDialog(this);
        dialog.builder().disableCancel();
        dialog.setMessage(tip)
                .setSureButton(loadString(R.string.sure), this::openAppSettings)
                .show();
    }

    /*****
     * 打开设置页
     */
    private void openAppSettings(View v) {
        // Opens the system details page for the package named by this literal, where the user can
        // grant the permissions by hand.
        AppSettingsUtils.openAppDetails(this, "com.mivolor.etoolc");
    }

    @Override
    public void updateCountdown(long seconds, boolean finished, int state) {
        // When finished, shows the get-verification label. Otherwise shows the retry label with
        // the seconds left, so for seconds 42 it reads retry text followed by "(42)".
        String text = finished
                ? getResources().getString(R.string.login_get_verification)
                : getResources().getString(R.string.login_again) + "(" + seconds + ")";
        // The text is only applied for state 0; for any other state the call has no visible
        // effect.
        if (0 == state) {
            loginTvGetCode.setText(text);
        }
    }




    @Override
    public void readAsset(String word) {
        DialogHelper.show(this, word);
    }

    @Override
    public void openWebPage(int type, String url) {
        Intent intent = new Intent(this, WebViewAct.class);
        intent.putExtra("url", url);
        // Type 0 titles the page as the user agreement, and any other type as the privacy policy.
        // The url and the title go to WebViewAct as the "url" and "web" extras.
        String web = 0 == type
                ? loadString(R.string.user_agreement)
                : loadString(R.string.user_privacy);
        intent.putExtra("web", web);
        startActivity(intent);

    }


    @Override
    public void showLoading() {
        // Only builds and shows a dialog when none is held, so repeated calls show a single
        // dialog. Neither back nor an outside touch closes it.
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog
                    .LoadingDialogBuilder(this)
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .setMessage(loadString(R.string.login_login_ing))
                    .setShowMessage(Boolean.valueOf(true))
                    .create();
            loadingDialog2.show();
        }
    }


    @Override
    public void hideLoading() {
        // Only dismisses and clears a dialog that is showing. If one is held but not showing, the
        // reference is kept and showLoading will not build another.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    @Override
    public void goToBluetoothScan() {
        navigateTo(BluetoothScanActivity.class);
        // Finishing removes the login screen, so back from the scan screen does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter gets both the incoming code and the stored requestCode before the
        // superclass handles the result.
        loginPresenter.onPermissionResult(requestCode, permissions, grantResults, this, this.requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Delivered on the main thread, so the presenter can update views directly when BLE enablement
     * changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.Enablement event) {
        loginPresenter.updateAgreementState(this);
    }

}
