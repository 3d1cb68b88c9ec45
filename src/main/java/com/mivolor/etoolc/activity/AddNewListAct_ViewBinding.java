/*
 * Sets each @BindView field of AddNewListAct from the root view passed to the constructor, and
 * nulls them all in unbind. Each lookup uses findRequiredViewAsType, which throws when the id is
 * absent or the view is of the wrong type, naming the field in the message. The fields assigned
 * here and the ones cleared in unbind must stay the same set, or a view reference would outlive
 * the binding.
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

public class AddNewListAct_ViewBinding implements Unbinder {
  private AddNewListAct target;

  public AddNewListAct_ViewBinding(AddNewListAct target, View source) {
    this.target = target;

    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actAddNewWordsRy = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_ry, "field 'actAddNewWordsRy'", RecyclerView.class);
    target.actAddNewWordsSure = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_sure, "field 'actAddNewWordsSure'", TextView.class);
    target.actAddNewWordsImg = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_img, "field 'actAddNewWordsImg'", ImageView.class);
    target.actAddNewWordsTv = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_tv, "field 'actAddNewWordsTv'", TextView.class);
    target.actAddNewWordsBtn = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_btn, "field 'actAddNewWordsBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    AddNewListAct target = this.target;
    // Clearing target first makes a repeated unbind throw IllegalStateException rather than null
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so any later use of them by the activity or
    // presenter would fail.
    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actAddNewWordsRy = null;
    target.actAddNewWordsSure = null;
    target.actAddNewWordsImg = null;
    target.actAddNewWordsTv = null;
    target.actAddNewWordsBtn = null;
  }
}
