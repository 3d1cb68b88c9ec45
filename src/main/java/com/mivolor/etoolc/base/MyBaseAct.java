/*
 * Adapts BaseActivity's lifecycle hooks to four abstract hooks that each screen implements.
 * getLayoutId returns applyStatusBar, initView calls initViews, initData binds views with
 * ButterKnife, sets orientation and then calls loadData, and initExtra calls initListeners. It
 * also offers throttled clicks, a hint dialog and a locale tag built from the app's language
 * setting.
 */
package com.mivolor.etoolc.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;

import butterknife.ButterKnife;

import com.welnonix.lib_base.base.BaseActivity;
import com.welnonix.lib_base.language.LanguageManager;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.MyApplication;

import java.util.Locale;

public abstract class MyBaseAct extends BaseActivity {
    // -----------------------------------------------------------------------------------------------------------------
    //                                      【核心重载方法】
    @Override
    protected int getLayoutId() {
       return applyStatusBar();

    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        initViews();
    }

    @Override
    protected void initData() {
        // Binding comes before loadData so fields injected by ButterKnife are already set when the
        // subclass loads its data.
        ButterKnife.bind(this);

        onRecordBegin();

        loadData();
    }

    @Override
    protected void initExtra() {
        initListeners();
    }

    @Override
    protected void initListener() {
    }

    // portrait orientation, except on API 26
    private void onRecordBegin() {
        boolean isProduceOrComposite = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
        if (!isProduceOrComposite) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    protected abstract int applyStatusBar();
    protected abstract void initViews();
    protected abstract void loadData();

    protected abstract void initListeners();

    public void  setDebouncedClick(View view,final View.OnClickListener listener){
        // The listener is handed to ViewClicks with a 1000 ms throttle window, half the window
        // BackClickBinder uses for back buttons.
        ViewClicks.throttleClicks(view, 1000L, listener::onClick);
    }

    /** Shows the text as a short hint (the screens' views declare it too). */
    public void readAsset(String text) {
        DialogHelper.show(this, text);
    }

    @Override
    public String localeTag() {
        Locale locale = LanguageManager.getInstance(MyApplication.appContext).getLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Joins the two parts with a hyphen, e.g. zh and CN give "zh-CN"; a locale with no country
        // gives "en-", since getCountry then returns an empty string.
        return  language + "-" + country;
    }
}
