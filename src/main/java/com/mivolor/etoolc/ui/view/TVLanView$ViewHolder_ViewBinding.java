/*
 * Binds the three views of a TVLanView holder from a source view by id, and clears them again on
 * unbind. Unbind may run only once, because it nulls the stored holder.
 */
package com.mivolor.etoolc.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class TVLanView$ViewHolder_ViewBinding implements Unbinder {
  private TVLanView.ViewHolder holder;

  public TVLanView$ViewHolder_ViewBinding(TVLanView.ViewHolder holder, View source) {
    this.holder = holder;

    holder.tv_1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv_1'", TextView.class);
    holder.tv_2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv_2'", TextView.class);
    holder.ll = Utils.findRequiredViewAsType(source, R.id.tv_cl, "field 'll'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    TVLanView.ViewHolder holder = this.holder;
    // A second unbind fails here because the holder reference was already cleared by the first.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.tv_1 = null;
    holder.tv_2 = null;
    holder.ll = null;
  }
}
