/*
 * Turns BaseActivity's four init steps into web-page steps. getLayoutId delegates to
 * getWebLayoutId, and initView calls initWebView. initData configures the WebView and installs the
 * clients. initExtra runs the subclass's extras, and initListener loads the URL only if a network
 * is present at that moment. initWebView must make getWebView return the view, because initData
 * reads it next. The file-chooser request is kept in filePathCallback until the subclass answers
 * it, after the camera permission step.
 */
package com.welnonix.lib_base.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.welnonix.lib_base.network.NetworkUtils;

/**
 * Base web page: the subclass gives the layout, the WebView and the URL; this sets the view up,
 * reports progress and the loaded page, and hands file-chooser requests to openFileChooser once
 * the camera permission is there.
 */
public abstract class BaseWebAct extends BaseActivity {
    /**
     * The pending callback from the latest file-chooser request; each new request replaces it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    protected abstract int getWebLayoutId();

    protected abstract void initWebView();

    protected abstract void initWebCache();

    protected abstract WebView getWebView();

    protected abstract String getUrl();

    protected abstract void initWebListener();

    protected abstract void initWebExtra();

    protected abstract void updateProgress(int newProgress);

    protected abstract void onPageLoaded();

    protected abstract void openFileChooser();

    protected abstract void requestCameraPermission();

    protected abstract void onNetworkUnavailable();

    protected abstract void onNetworkAvailable();

    protected abstract void onWebSetup();

    @Override
    protected int getLayoutId() {
        return getWebLayoutId();
    }

    @Override
    protected void initView() {
        initWebView();
    }

    @Override
    protected void initData() {
        initWebCache();
        WebView webView = getWebView();
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for every page this base shows.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Only page completion is reported; all other navigation keeps WebViewClient's defaults.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Stored before the permission check, so it can still be answered after an
                // asynchronous permission request.
                filePathCallback = callback;
                if (ContextCompat.checkSelfPermission(BaseWebAct.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    BaseWebAct.this.openFileChooser();
                } else {
                    requestCameraPermission();
                }
                // Returning true tells the WebView the app will answer the callback, with files or
                // null; until it does, the request stays open.
                return true;
            }
        });
        // Runs after the settings and clients above, so the subclass can change or replace them.
        onWebSetup();
    }

    @Override
    protected void initExtra() {
        initWebExtra();
    }

    /**
     * Loads the page when a network is there; the subclass's listener may still mark it offline.
     */
    @Override
    protected void initListener() {
        // Connectivity is checked only once, when the screen is set up; a later change does not
        // load the page here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            onNetworkAvailable();
            // onNetworkAvailable runs before the load begins, and initWebListener runs after it in
            // either case.
            getWebView().loadUrl(getUrl());
        } else {
            onNetworkUnavailable();
        }
        initWebListener();
    }

    /**
     * The page's pending file request; give it the chosen files (or null to cancel).
     */
    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }
}
