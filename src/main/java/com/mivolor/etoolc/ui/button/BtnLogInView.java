/*
 * A login text button that disables itself and shows the in-progress label while logging in, and
 * switches its background between the idle and ready colours.
 */
package com.mivolor.etoolc.ui.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mivolor.etoolc.R;

/**
 * 登录按钮：登录中时不可点击
 */
public class BtnLogInView extends AppCompatTextView {

    public BtnLogInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogInIng(boolean logInIng) {
        // Being disabled during a login keeps a second tap from starting another login.
        setEnabled(!logInIng);
        setText(logInIng ? R.string.login_login_ing : R.string.login_login);
    }

    /**
     * true: the highlighted colour, shown once phone and code are entered
     */
    public void setBackGroundColor(boolean highlight) {
        setBackgroundResource(highlight ? R.color.login_btn_ready : R.color.login_btn_idle);
    }
}
