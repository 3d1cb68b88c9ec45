/*
 * Sets each @BindView field of AboutAct from the given root view on construction and sets them
 * back to null on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which throws if
 * the id is absent or the view has another type, and puts the quoted field description in the
 * message.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class AboutAct_ViewBinding implements Unbinder {
  private AboutAct target;

  public AboutAct_ViewBinding(AboutAct target, View source) {
    this.target = target;

    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actAboutImg = Utils.findRequiredViewAsType(source, R.id.act_about_img, "field 'actAboutImg'", ImageView.class);
    target.actAboutAppName = Utils.findRequiredViewAsType(source, R.id.act_about_app_name, "field 'actAboutAppName'", TextView.class);
    target.actAboutAppVersion = Utils.findRequiredViewAsType(source, R.id.act_about_app_version, "field 'actAboutAppVersion'", TextView.class);
    target.actAboutAppBottom = Utils.findRequiredViewAsType(source, R.id.act_about_app_bottom, "field 'actAboutAppBottom'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clears target before touching the fields, so a second unbind fails with
    // IllegalStateException instead of running again.
    AboutAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views so they are not held after unbind.
    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actAboutImg = null;
    target.actAboutAppName = null;
    target.actAboutAppVersion = null;
    target.actAboutAppBottom = null;
  }
}
