/*
 * Binds MyDevAct's single fragment container field from source, throwing if act_my_dev_fl is
 * absent or not a FrameLayout. unbind clears it once and throws IllegalStateException on a second
 * call.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class MyDevAct_ViewBinding implements Unbinder {
  private MyDevAct target;

  public MyDevAct_ViewBinding(MyDevAct target, View source) {
    this.target = target;

    target.actMyDevFl = Utils.findRequiredViewAsType(source, R.id.act_my_dev_fl, "field 'actMyDevFl'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MyDevAct target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.actMyDevFl = null;
  }
}
