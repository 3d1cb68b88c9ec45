/*
 * Binds MainStudyAct's fragment container and tab RadioGroup for ButterKnife. The lookup goes by
 * id into the activity's package-visible fields. unbind clears both fields.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class MainStudyAct_ViewBinding implements Unbinder {
  private MainStudyAct target;

  public MainStudyAct_ViewBinding(MainStudyAct target, View source) {
    this.target = target;

    target.actStudyMainFg = Utils.findRequiredViewAsType(source, R.id.act_study_main_fg, "field 'actStudyMainFg'", FrameLayout.class);
    target.actStudyMainRg = Utils.findRequiredViewAsType(source, R.id.act_study_main_rg, "field 'actStudyMainRg'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    MainStudyAct target = this.target;
    // Only the first unbind is allowed: it clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actStudyMainFg = null;
    target.actStudyMainRg = null;
  }
}
