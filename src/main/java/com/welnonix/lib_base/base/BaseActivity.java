/*
 * Screens extend this and supply a layout and four init steps, which onCreate calls in a fixed
 * order. Before onCreate, attachBaseContext can swap in a context with another locale, chosen by
 * localeTag. The rest are helpers: navigation with optional extras, a lazily built loading dialog,
 * fragment replacement, margins and the status bar height.
 */
package com.welnonix.lib_base.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnonix.lib_base.view.dialog.LoadingDialog;

import java.util.Locale;

/**
 * Base screen: sets the layout from getLayoutId (none when 0), then runs initView, initData,
 * initExtra and initListener in that order.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseCore {
    /**
     * Built on the first showLoading and reused for the screen's life; dismissLoading leaves it in
     * place for the next show.
     */
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initExtra();

    protected abstract void initListener();

    /**
     * A language tag such as "en-US" for this screen's resources; null keeps the system locale.
     */
    public String localeTag() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so localeTag must not depend on views or on
        // state set in onCreate.
        String tag = localeTag();
        if (tag == null) {
            super.attachBaseContext(base);
            return;
        }
        // A copy of the configuration is changed, not base's own. "en-US" becomes language en,
        // region US, and all resources of this screen resolve with it.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(tag));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 skips setContentView, so the subclass must set its own content, or have none, before
        // initView looks up views.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // initView runs first, so views exist before initData and initListener use them.
        initView();
        initData();
        initExtra();
        initListener();
    }

    public void navigateTo(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void navigateToWithBundle(Class<?> target, Bundle bundle) {
        // Same as startActivity(Class, Bundle): a null bundle adds no extras.
        startActivity(target, bundle);
    }

    public void startActivity(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public String loadString(int resId) {
        return getString(resId);
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public String getStringById(int resId) {
        return getString(resId);
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    /**
     * Shows the loading dialog; cancelable lets back close it.
     */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            // The builder's cancelable only matters at creation; the next line applies each call's
            // value. So showLoading(true) and then showLoading(false) leaves a dialog that back
            // cannot close.
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(this).setCancelable(cancelable)
                    .setCancelOutside(false).setShowMessage(false).create();
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void showLoadingDialog(boolean cancelable) {
        showLoading(cancelable);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Puts the fragment into the container, in place of the one there.
     */
    public void showFragment(Fragment fragment, int containerId) {
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a replace made
        // then can be lost when the screen is restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Margins in pixels; callers pass the top margin fourth (after left and right).
     */
    public void setMargins(View view, int left, int right, int top, int bottom) {
        // Views whose layout params carry no margins are left unchanged, without any error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The platform takes left, top, right, bottom. setMargins(v, 10, 20, 30, 40) therefore
            // gives left 10, top 30, right 20, bottom 40.
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public int getStatusBarHeight() {
        // The system dimen is looked up by name; when no id is found, the result is 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }
}
