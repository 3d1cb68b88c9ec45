/*
 * Attaches the instructions screen's title image, title text, connect text and RecyclerView to
 * BleInstructionsAct's fields, each looked up by id in source and checked against its field's
 * type. unbind nulls the same four fields and, because it clears target first, throws
 * IllegalStateException if called a second time.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivolor.etoolc.R;

public class BleInstructionsAct_ViewBinding implements Unbinder {
  private BleInstructionsAct target;

  public BleInstructionsAct_ViewBinding(BleInstructionsAct target, View source) {
    this.target = target;

    // A missing id in source makes this lookup fail at bind time rather than leave the field null.
    target.titleImg = Utils.findRequiredViewAsType(source, R.id.act_main_draw_heard_img, "field 'titleImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.actConnectTv = Utils.findRequiredViewAsType(source, R.id.act_connect_tv, "field 'actConnectTv'", TextView.class);
    target.actBleInstructionRy = Utils.findRequiredViewAsType(source, R.id.act_ble_instruction_ry, "field 'actBleInstructionRy'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BleInstructionsAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleImg = null;
    target.titleTv = null;
    target.actConnectTv = null;
    target.actBleInstructionRy = null;
  }
}
