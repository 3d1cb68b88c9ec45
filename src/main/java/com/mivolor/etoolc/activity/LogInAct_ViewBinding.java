/*
 * Binds LogInAct's views for ButterKnife. The constructor looks up each view by id in the given
 * root view and stores it in the matching package-visible field of the activity. unbind later
 * drops all of those references.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ui.button.BtnLogInView;

public class LogInAct_ViewBinding implements Unbinder {
  private LogInAct target;

  public LogInAct_ViewBinding(LogInAct target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing from
    // source or the view is of another type.
    target.loginTvErrorNetwork = Utils.findRequiredViewAsType(source, R.id.login_tv_error_network, "field 'loginTvErrorNetwork'", TextView.class);
    target.errorInfo = Utils.findRequiredViewAsType(source, R.id.login_tv_error, "field 'errorInfo'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.wechat = Utils.findRequiredViewAsType(source, R.id.wechat, "field 'wechat'", ImageView.class);
    target.btnLogInView = Utils.findRequiredViewAsType(source, R.id.login, "field 'btnLogInView'", BtnLogInView.class);
    target.inputPhoneNum = Utils.findRequiredViewAsType(source, R.id.input_phone_num, "field 'inputPhoneNum'", EditText.class);
    target.inputVerifyCode = Utils.findRequiredViewAsType(source, R.id.input_verify_code, "field 'inputVerifyCode'", EditText.class);
    target.loginTvGetCode = Utils.findRequiredViewAsType(source, R.id.login_tv_getCode, "field 'loginTvGetCode'", TextView.class);
    target.privacy = Utils.findRequiredViewAsType(source, R.id.user_privacy, "field 'privacy'", TextView.class);
    target.userPrivacy = Utils.findRequiredViewAsType(source, R.id.login_act_user, "field 'userPrivacy'", TextView.class);
  }

  @Override
  public void unbind() {
    LogInAct target = this.target;
    // Only the first unbind is allowed: it clears target, so a second call throws. Setting each
    // field to null keeps the activity from holding views after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginTvErrorNetwork = null;
    target.errorInfo = null;
    target.logo = null;
    target.wechat = null;
    target.btnLogInView = null;
    target.inputPhoneNum = null;
    target.inputVerifyCode = null;
    target.loginTvGetCode = null;
    target.privacy = null;
    target.userPrivacy = null;
  }
}
