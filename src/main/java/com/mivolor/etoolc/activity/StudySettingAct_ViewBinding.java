/*
 * ButterKnife binder for StudySettingAct. The constructor looks up each annotated view in the
 * given root, and unbind later nulls those fields. findRequiredViewAsType throws if an id is
 * missing or has the wrong type, so a layout change breaks binding at startup rather than later.
 * unbind works once; a second call throws because target has already been cleared.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ui.view.RangeMusicView;

public class StudySettingAct_ViewBinding implements Unbinder {
  private StudySettingAct target;

  /**
   * Each lookup passes a field description that ButterKnife uses in its error message if the view
   * is missing or has the wrong type.
   */
  public StudySettingAct_ViewBinding(StudySettingAct target, View source) {
    this.target = target;

    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actStudySettingRy = Utils.findRequiredViewAsType(source, R.id.act_study_setting_ry, "field 'actStudySettingRy'", RecyclerView.class);
    target.itemLanguageLl = Utils.findRequiredViewAsType(source, R.id.item_language_ll, "field 'itemLanguageLl'", ConstraintLayout.class);
    target.actSettingRangmusicMusic = Utils.findRequiredViewAsType(source, R.id.act_setting_rangmusic_music, "field 'actSettingRangmusicMusic'", RangeMusicView.class);
    target.actLoginOutApp = Utils.findRequiredViewAsType(source, R.id.act_login_out_app, "field 'actLoginOutApp'", TextView.class);
  }

  @Override
  public void unbind() {
    StudySettingAct target = this.target;
    // Guards against a double unbind: target is cleared right after this check, so any second call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actStudySettingRy = null;
    target.itemLanguageLl = null;
    target.actSettingRangmusicMusic = null;
    target.actLoginOutApp = null;
  }
}
