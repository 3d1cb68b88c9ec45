/*
 * Sets the five @BindView fields of AddNewWordsAct from the root view when constructed, and nulls
 * the same five in unbind. Lookups use findRequiredViewAsType, which throws if an id is absent or
 * its view has another type.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class AddNewWordsAct_ViewBinding implements Unbinder {
  private AddNewWordsAct target;

  public AddNewWordsAct_ViewBinding(AddNewWordsAct target, View source) {
    this.target = target;

    target.actMainDrawHeardImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'actMainDrawHeardImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mainTitle1 = Utils.findRequiredViewAsType(source, R.id.main_title_1, "field 'mainTitle1'", ConstraintLayout.class);
    target.actAddNewWordsEt = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_et, "field 'actAddNewWordsEt'", EditText.class);
    target.actAddNewWordsTv = Utils.findRequiredViewAsType(source, R.id.act_add_new_words_tv, "field 'actAddNewWordsTv'", TextView.class);
  }

  @Override
  public void unbind() {
    AddNewWordsAct target = this.target;
    // Clearing target first means a second unbind throws IllegalStateException instead of
    // repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actMainDrawHeardImg = null;
    target.titleTv = null;
    target.mainTitle1 = null;
    target.actAddNewWordsEt = null;
    target.actAddNewWordsTv = null;
  }
}
