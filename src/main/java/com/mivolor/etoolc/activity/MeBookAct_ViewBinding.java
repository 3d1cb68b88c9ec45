/*
 * Connects MeBookAct's @BindView fields to the views of a layout and later releases them. The
 * constructor looks up each of the eight ids under source with Utils.findRequiredViewAsType and
 * writes the result straight into the activity's package-private fields. The quoted field text
 * goes into the error thrown when an id is absent. unbind works once: it drops the target, nulls
 * every field, and a second call throws IllegalStateException.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MeBookAct_ViewBinding implements Unbinder {
  private MeBookAct target;

  public MeBookAct_ViewBinding(MeBookAct target, View source) {
    this.target = target;

    // Each id is resolved on its own, and the class argument sets the cast. A view of another type
    // at that id therefore fails here rather than at first use.
    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actMyBookChangeName = Utils.findRequiredViewAsType(source, R.id.act_my_book_changeName, "field 'actMyBookChangeName'", TextView.class);
    target.actMyBookDelete = Utils.findRequiredViewAsType(source, R.id.act_my_book_delete, "field 'actMyBookDelete'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", TextView.class);
    target.actMyBookRy = Utils.findRequiredViewAsType(source, R.id.act_my_book_ry, "field 'actMyBookRy'", RecyclerView.class);
    target.actMainPtr = Utils.findRequiredViewAsType(source, R.id.act_main_ptr, "field 'actMainPtr'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MeBookAct target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields is what lets the null check above reject a second unbind.
    this.target = null;

    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actMyBookChangeName = null;
    target.actMyBookDelete = null;
    target.titleRight = null;
    target.actMyBookRy = null;
    target.actMainPtr = null;
  }
}
