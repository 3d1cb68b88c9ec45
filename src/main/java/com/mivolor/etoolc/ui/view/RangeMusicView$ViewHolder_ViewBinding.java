/*
 * Binds RangeMusicView.ViewHolder's two images, the RangeSeekBar and five plain tap targets from
 * the source tree, and nulls all eight fields on unbind. ButterKnife.bind resolves this class from
 * the holder's binary name plus "_ViewBinding", so renaming either side breaks the lookup.
 */
package com.mivolor.etoolc.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;
import com.jaygoo.widget.RangeSeekBar;

public class RangeMusicView$ViewHolder_ViewBinding implements Unbinder {
  private RangeMusicView.ViewHolder target;

  public RangeMusicView$ViewHolder_ViewBinding(RangeMusicView.ViewHolder target, View source) {
    this.target = target;

    target.viewProgressImgLeft = Utils.findRequiredViewAsType(source, R.id.view_progress_img_left, "field 'viewProgressImgLeft'", ImageView.class);
    target.viewProgressImgRight = Utils.findRequiredViewAsType(source, R.id.view_progress_img_right, "field 'viewProgressImgRight'", ImageView.class);
    // This lookup checks the type, so view_progress_range must be a RangeSeekBar. The five
    // seekbar_vosice views only have to exist.
    target.rangeSeekBar = Utils.findRequiredViewAsType(source, R.id.view_progress_range, "field 'rangeSeekBar'", RangeSeekBar.class);
    target.seekbarVosice1 = Utils.findRequiredView(source, R.id.seekbar_vosice_1, "field 'seekbarVosice1'");
    target.seekbarVosice2 = Utils.findRequiredView(source, R.id.seekbar_vosice_2, "field 'seekbarVosice2'");
    target.seekbarVosice3 = Utils.findRequiredView(source, R.id.seekbar_vosice_3, "field 'seekbarVosice3'");
    target.seekbarVosice4 = Utils.findRequiredView(source, R.id.seekbar_vosice_4, "field 'seekbarVosice4'");
    target.seekbarVosice5 = Utils.findRequiredView(source, R.id.seekbar_vosice_5, "field 'seekbarVosice5'");
  }

  @Override
  public void unbind() {
    RangeMusicView.ViewHolder target = this.target;
    // A second unbind finds target already null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProgressImgLeft = null;
    target.viewProgressImgRight = null;
    target.rangeSeekBar = null;
    target.seekbarVosice1 = null;
    target.seekbarVosice2 = null;
    target.seekbarVosice3 = null;
    target.seekbarVosice4 = null;
    target.seekbarVosice5 = null;
  }
}
