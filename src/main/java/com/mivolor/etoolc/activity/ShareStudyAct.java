/*
 * Shows a web page inside the app under the usual title bar, with both the address and the title
 * taken from the launching Intent.
 */
package com.mivolor.etoolc.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.data.BackClickBinder;

/**
 * A finished lesson's report page (extra url, titled by extra web).
 */
public class ShareStudyAct extends MyBaseAct {
    private WebView webView;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_share_study;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.act_webView);
    }

    @Override
    protected void loadData() {
        // Scripts are enabled before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this WebView rather than
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListeners() {
        new BackClickBinder().bindTitleAndBack(this, findViewById(R.id.title_tv),
                (ImageView) findViewById(R.id.act_main_draw_heard_img), getIntent().getStringExtra("web"));
    }
}
