/*
 * Looks up the scan screen's skip text and fragment frame by id in source and assigns them to
 * BluetoothScanActivity's fields. unbind nulls both, clears target first, and throws
 * IllegalStateException on a second call.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class BluetoothScanActivity_ViewBinding implements Unbinder {
  private BluetoothScanActivity target;

  public BluetoothScanActivity_ViewBinding(BluetoothScanActivity target, View source) {
    this.target = target;

    // Either lookup fails at bind time if its id is missing from source.
    target.actScanTvSkip = Utils.findRequiredViewAsType(source, R.id.act_scan_tv_skip, "field 'actScanTvSkip'", TextView.class);
    target.actScanFrame = Utils.findRequiredViewAsType(source, R.id.act_scan_frame, "field 'actScanFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BluetoothScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actScanTvSkip = null;
    target.actScanFrame = null;
  }
}
