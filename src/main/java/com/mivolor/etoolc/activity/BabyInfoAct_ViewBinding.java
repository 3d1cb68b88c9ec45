/*
 * Binds the baby-info screen's views to BabyInfoAct's fields and releases them again. The
 * constructor looks up eight views by id inside source and assigns each one, cast to its field's
 * type, to target. unbind later nulls those same eight fields and refuses a second call, so one
 * instance serves one bind and at most one unbind.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ui.view.EtTextView;
import com.mivolor.etoolc.ui.view.EtView;

public class BabyInfoAct_ViewBinding implements Unbinder {
  private BabyInfoAct target;

  public BabyInfoAct_ViewBinding(BabyInfoAct target, View source) {
    this.target = target;

    // findRequiredViewAsType fails instead of returning null when the id is absent from source;
    // the quoted field text only names the field in that failure.
    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actBabyInfo1 = Utils.findRequiredViewAsType(source, R.id.act_baby_info_1, "field 'actBabyInfo1'", EtView.class);
    target.actBabyInfo2 = Utils.findRequiredViewAsType(source, R.id.act_baby_info_2, "field 'actBabyInfo2'", EtTextView.class);
    target.actBabyInfo3 = Utils.findRequiredViewAsType(source, R.id.act_baby_info_3, "field 'actBabyInfo3'", EtView.class);
    target.actBabyInfo4 = Utils.findRequiredViewAsType(source, R.id.act_baby_info_4, "field 'actBabyInfo4'", EtTextView.class);
    target.itemLanguageLl = Utils.findRequiredViewAsType(source, R.id.item_language_ll, "field 'itemLanguageLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BabyInfoAct target = this.target;
    // Because this.target is cleared before the fields are nulled, a second unbind finds null here
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actBabyInfo1 = null;
    target.actBabyInfo2 = null;
    target.actBabyInfo3 = null;
    target.actBabyInfo4 = null;
    target.itemLanguageLl = null;
  }
}
