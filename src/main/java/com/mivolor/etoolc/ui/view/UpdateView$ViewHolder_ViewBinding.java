/*
 * Looks up the progress bar and result image of an UpdateView holder by id, failing if either view
 * is missing or of the wrong type. Unbind nulls both views again.
 */
package com.mivolor.etoolc.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class UpdateView$ViewHolder_ViewBinding implements Unbinder {
  private UpdateView.ViewHolder holder;

  public UpdateView$ViewHolder_ViewBinding(UpdateView.ViewHolder holder, View source) {
    this.holder = holder;

    holder.devUpdateProgressbar = Utils.findRequiredViewAsType(source, R.id.view_dev_update_progressbar, "field 'devUpdateProgressbar'", RoundProgressBar.class);
    holder.devUpdateImg = Utils.findRequiredViewAsType(source, R.id.dev_update_img, "field 'devUpdateImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    UpdateView.ViewHolder holder = this.holder;
    // Calling unbind twice throws, since the holder reference is cleared on the first call.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.devUpdateProgressbar = null;
    holder.devUpdateImg = null;
  }
}
