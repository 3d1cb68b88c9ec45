/*
 * Fills an EtView.ViewHolder's title TextView, input EditText and container view from the source
 * tree, and nulls them on unbind. ButterKnife.bind reaches this class through the holder's binary
 * name plus "_ViewBinding".
 */
package com.mivolor.etoolc.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class EtView$ViewHolder_ViewBinding implements Unbinder {
  private EtView.ViewHolder target;

  public EtView$ViewHolder_ViewBinding(EtView.ViewHolder target, View source) {
    this.target = target;

    target.tv_1 = Utils.findRequiredViewAsType(source, R.id.view_et_title, "field 'tv_1'", TextView.class);
    // The lookup checks the type, so view_et_et in this tree must be an EditText, or binding
    // throws here.
    target.tv_2 = Utils.findRequiredViewAsType(source, R.id.view_et_et, "field 'tv_2'", EditText.class);
    target.view = Utils.findRequiredView(source, R.id.view_setting_ll, "field 'view'");
  }

  @Override
  public void unbind() {
    EtView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_1 = null;
    target.tv_2 = null;
    target.view = null;
  }
}
