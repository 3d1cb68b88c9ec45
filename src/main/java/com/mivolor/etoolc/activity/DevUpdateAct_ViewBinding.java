/*
 * Binds the upgrade screen's title, message, progress view, main button and cancel text to
 * DevUpdateAct's fields by id, each cast to its field type. unbind clears target before nulling
 * the five fields, so a second call throws IllegalStateException instead of acting again.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ui.view.UpdateView;

public class DevUpdateAct_ViewBinding implements Unbinder {
  private DevUpdateAct target;

  public DevUpdateAct_ViewBinding(DevUpdateAct target, View source) {
    this.target = target;

    target.devUpdateTvTitle = Utils.findRequiredViewAsType(source, R.id.dev_update_tv_title, "field 'devUpdateTvTitle'", TextView.class);
    target.devUpdateTvMsg = Utils.findRequiredViewAsType(source, R.id.dev_update_tv_msg, "field 'devUpdateTvMsg'", TextView.class);
    // The progress view is bound as UpdateView, the type that DevUpdateAct's field and
    // getProgressBar use; a view of another type under this id fails the lookup.
    target.devUpdateProgressbar = Utils.findRequiredViewAsType(source, R.id.dev_update_progressbar, "field 'devUpdateProgressbar'", UpdateView.class);
    target.devUpdateBtn = Utils.findRequiredViewAsType(source, R.id.dev_update_btn, "field 'devUpdateBtn'", Button.class);
    target.devUpdateTvCancel = Utils.findRequiredViewAsType(source, R.id.dev_update_tv_cancel, "field 'devUpdateTvCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    DevUpdateAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devUpdateTvTitle = null;
    target.devUpdateTvMsg = null;
    target.devUpdateProgressbar = null;
    target.devUpdateBtn = null;
    target.devUpdateTvCancel = null;
  }
}
