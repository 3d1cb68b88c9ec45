/*
 * ButterKnife binder for WebViewAct. It finds each annotated view in the root and assigns it to
 * the activity's field, and unbind nulls the same fields. A missing id or wrong view type makes
 * findRequiredViewAsType throw during binding. unbind may be called only once, after which target
 * is null.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class WebViewAct_ViewBinding implements Unbinder {
  private WebViewAct target;

  public WebViewAct_ViewBinding(WebViewAct target, View source) {
    this.target = target;

    target.titleImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'titleImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.actProgress = Utils.findRequiredViewAsType(source, R.id.act_progress, "field 'actProgress'", ProgressBar.class);
    target.actWebView = Utils.findRequiredViewAsType(source, R.id.act_webView, "field 'actWebView'", WebView.class);
    target.webImg = Utils.findRequiredViewAsType(source, R.id.web_img, "field 'webImg'", ImageView.class);
    target.webText = Utils.findRequiredViewAsType(source, R.id.web_text, "field 'webText'", TextView.class);
  }

  @Override
  public void unbind() {
    WebViewAct target = this.target;
    // After the first unbind, target is null, so any repeat call fails here instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleImg = null;
    target.titleTv = null;
    target.actProgress = null;
    target.actWebView = null;
    target.webImg = null;
    target.webText = null;
  }
}
