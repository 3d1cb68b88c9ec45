/*
 * ButterKnife binder that fills StudyAct's six @BindView fields from the inflated view tree and
 * clears them again on unbind.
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

public class StudyAct_ViewBinding implements Unbinder {
  private StudyAct target;

  public StudyAct_ViewBinding(StudyAct target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted field name appears in that message.
    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.mainTitleRy = Utils.findRequiredViewAsType(source, R.id.main_title_ry, "field 'mainTitleRy'", RecyclerView.class);
    target.mainTitleImg = Utils.findRequiredViewAsType(source, R.id.main_title_img, "field 'mainTitleImg'", ImageView.class);
    target.itemLanguageLl = Utils.findRequiredViewAsType(source, R.id.item_language_ll, "field 'itemLanguageLl'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    StudyAct target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the activity's references to its views once they are unbound.
    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.mainTitleRy = null;
    target.mainTitleImg = null;
    target.itemLanguageLl = null;
  }
}
