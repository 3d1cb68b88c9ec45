/*
 * Runs the log-in screen. It checks permissions, reports network state, enables buttons from the
 * two inputs, and sends codes. A sent code starts a 60-second countdown that blocks new requests
 * until it ends or a send fails. Login saves the reply through UserConfigComponent and moves on to
 * scanning. The counting flag is shared by the get-code click, the countdown ticks and
 * stopCountdown.
 */
package com.mivolor.etoolc.presenter;

import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.LogInAct;
import com.mivolor.etoolc.api.PermissionAccountHelper;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.LoginContract;

/**
 * 登录页: 权限, 手机号和验证码(获取验证码后倒计时), 协议页, 登录成功后保存用户并去扫描设备.
 */
public class LoginPresenter {
    /** 再次获取验证码前的秒数 */
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Opened as page type 0.
     */
    private static final String AGREEMENT_URL = "https://static.example/html/agreement_word.html";
    /**
     * Opened as page type 1.
     */
    private static final String PRIVACY_URL = "https://static.example/html/private_word.html";

    private final PermissionAccountHelper model;
    private final LoginContract.LogInView view;
    private final TickTimer countdown = new TickTimer();
    /**
     * True from a code request until the countdown ends or stopCountdown runs; while true,
     * get-code taps are ignored.
     */
    private boolean counting;

    public LoginPresenter(PermissionAccountHelper model, LoginContract.LogInView view) {
        this.model = model;
        this.view = view;
    }

    /** 缺少权限时先说明再请求 */
    public void checkPermissions(LogInAct act) {
        if (model.missingPermissions(act).length > 0) {
            view.showPermissionDialog();
        }
    }

    public void requestPermissions(LogInAct act, int requestCode) {
        model.requestPermissions(act, requestCode);
    }

    /**
     * A permission refused with "don't ask again" can only be given in the settings page
     * (showPermissionTip); one refused once is explained and asked again.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, LogInAct act, int expectedCode) {
        // Results from other requests are ignored.
        if (requestCode != expectedCode) {
            return;
        }
        // Only the first refused permission is handled, then the method returns. The loop stops at
        // the shorter of the two arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[i])) {
                    view.showPermissionDialog();
                } else {
                    view.showPermissionTip(model.permissionType(permissions[i]));
                }
                return;
            }
        }
    }

    /** 网络状态: 无网络时显示提示条 */
    public void updateAgreementState(LogInAct act) {
        if (model.isNetworkConnected(act)) {
            view.hideErrorNetwork();
        } else {
            view.showErrorNetwork();
        }
    }

    /** 手机号和验证码都填了才高亮登录按钮; 倒计时中不能再获取验证码 */
    public void bindInputWatchers(LogInAct act) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read again on every edit, so the same watcher can serve both
                // inputs. Input made only of spaces counts as empty because text() trims it.
                boolean filled = !TextUtils.isEmpty(text(act.getInputPhoneNum()))
                        && !TextUtils.isEmpty(text(act.getInputVerifyCode()));
                view.setButtonState(filled ? 1 : 0);
            }
        };
        act.getInputPhoneNum().addTextChangedListener(watcher);
        act.getInputVerifyCode().addTextChangedListener(watcher);
    }

    /** 获取验证码 */
    public void bindButtons(LogInAct act) {
        act.setDebouncedClick(act.getLoginTvGetCode(), v -> {
            // Checked first, so taps during the countdown do nothing at all.
            if (counting) {
                return;
            }
            String phone = text(act.getInputPhoneNum());
            if (TextUtils.isEmpty(phone)) {
                view.readAsset(act.loadString(R.string.login_input_phone));
                return;
            }
            if (!model.isNetworkConnected(act)) {
                view.showErrorNetwork();
                return;
            }
            // The countdown starts before the request returns, so repeated taps are blocked at
            // once.
            startCountdown();
            model.sendCode(phone, new SimpleCallback<BaseHttpResponse>() {
                @Override
                public void onSuccess(BaseHttpResponse response) {
                    // A null or non-zero ret ends the countdown, so the user can ask again; on ret
                    // 0 the countdown keeps running.
                    if (response.getRet() == null || response.getRet() != 0) {
                        stopCountdown();
                        view.readAsset(response.getToast());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger2.logError("[登录] 获取验证码失败 " + e);
                    stopCountdown();
                    view.showErrorNetwork();
                }
            });
        });
    }

    public void bindAgreementLinks(LogInAct act) {
        act.setDebouncedClick(act.getUserPrivacy(), v -> view.openWebPage(0, AGREEMENT_URL));
        act.setDebouncedClick(act.getPrivacy(), v -> view.openWebPage(1, PRIVACY_URL));
    }

    /** 登录: 成功后保存登录结果(令牌和用户 id 由 cookie 存入)并去扫描设备 */
    public void bindLoginButton(LogInAct act) {
        act.setDebouncedClick(act.getBtnLogInView(), v -> {
            String phone = text(act.getInputPhoneNum());
            String code = text(act.getInputVerifyCode());
            // Checks run in the order phone, code, network, and only the first one that fails is
            // reported.
            if (TextUtils.isEmpty(phone)) {
                view.readAsset(act.loadString(R.string.login_input_phone));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                view.readAsset(act.loadString(R.string.login_input_code));
                return;
            }
            if (!model.isNetworkConnected(act)) {
                view.showErrorNetwork();
                return;
            }
            // State 2 marks logging in; both outcomes set it back to 1, because the inputs were
            // already filled.
            view.setButtonState(2);
            view.showLoading();
            model.login(phone, code, new SimpleCallback<LoginBean>() {
                @Override
                public void onSuccess(LoginBean bean) {
                    view.hideLoading();
                    // Success needs both ret 0 and a result. The countdown is stopped before
                    // leaving, and the reply is stored as JSON under LoginResult.
                    if (bean.getRet() == 0 && bean.getResult() != null) {
                        stopCountdown();
                        UserConfigComponent.getInstance().setLoginResult(bean);
                        view.goToBluetoothScan();
                    } else {
                        view.setButtonState(1);
                        view.readAsset(bean.getToast());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger2.logError("[登录] 登录失败 " + e);
                    view.hideLoading();
                    view.setButtonState(1);
                    view.showErrorNetwork();
                }
            });
        });
    }

    private void startCountdown() {
        counting = true;
        view.setGetCodeState(0);
        // Runs COUNTDOWN_SECONDS + 1 ticks, 1000 ms apart. left = 60 - t, so the tick with t = 60
        // reports 0, marks the countdown finished and makes the button clickable again.
        countdown.startRepeating(COUNTDOWN_SECONDS + 1, 1000L, t -> {
            long left = COUNTDOWN_SECONDS - t;
            view.updateCountdown(left, left == 0, 0);
            if (left == 0) {
                counting = false;
                view.setGetCodeState(1);
            }
        });
    }

    private void stopCountdown() {
        countdown.cancel();
        // Only a running countdown is reported as ended, so a call after it ran out does not
        // repeat the update.
        if (counting) {
            counting = false;
            view.updateCountdown(0, true, 0);
            view.setGetCodeState(1);
        }
    }

    private static String text(EditText input) {
        // Leading and trailing spaces are dropped before the empty checks and before sending.
        return input.getText().toString().trim();
    }
}
