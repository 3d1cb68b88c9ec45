/*
 * Binds and releases the nine @BindView fields of MyBookListAct. The constructor resolves each id
 * under source with Utils.findRequiredViewAsType, which throws, naming the field, when the id is
 * missing or the view is not of the given class. unbind clears target first and then sets every
 * field to null. A second unbind therefore finds target null and throws IllegalStateException
 * instead of running twice.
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

public class MyBookListAct_ViewBinding implements Unbinder {
  private MyBookListAct target;

  public MyBookListAct_ViewBinding(MyBookListAct target, View source) {
    this.target = target;

    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actMyBookRy = Utils.findRequiredViewAsType(source, R.id.act_my_book_ry, "field 'actMyBookRy'", RecyclerView.class);
    target.actMainPtr = Utils.findRequiredViewAsType(source, R.id.act_main_ptr, "field 'actMainPtr'", SmartRefreshLayout.class);
    target.actMyBookChangeName = Utils.findRequiredViewAsType(source, R.id.act_my_book_changeName, "field 'actMyBookChangeName'", TextView.class);
    target.actMyBookDelete = Utils.findRequiredViewAsType(source, R.id.act_my_book_delete, "field 'actMyBookDelete'", TextView.class);
    // The view at act_my_book_ll must be a TextView or a subclass of it, since it is cast to
    // TextView here.
    target.actMyBookLl = Utils.findRequiredViewAsType(source, R.id.act_my_book_ll, "field 'actMyBookLl'", TextView.class);
  }

  @Override
  public void unbind() {
    MyBookListAct target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // From here the activity's getters return null for every view, so any caller after unbind must
    // handle null.
    this.target = null;

    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.titleRight = null;
    target.mainTitle1 = null;
    target.actMyBookRy = null;
    target.actMainPtr = null;
    target.actMyBookChangeName = null;
    target.actMyBookDelete = null;
    target.actMyBookLl = null;
  }
}
