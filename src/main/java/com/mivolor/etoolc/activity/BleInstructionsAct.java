/*
 * Shows a fixed list of five connection instructions under a title bar with a back image, plus a
 * connect button. initListeners sets the title through BackClickBinder and fills the RecyclerView
 * through RecyclerAdapters.setupLinear, with bindItem as the row binder. Pressing connect posts
 * TransferEvents.ErrorCode(2) and closes the screen. BluetoothScanActivity, while registered on
 * the bus, turns that code into presenter.switchFragment(2).
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.base.RecyclerAdapters;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.event.TransferEvents;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BleInstructionsAct extends MyBaseAct {

    @BindView(R.id.act_main_draw_heard_img)
    ImageView titleImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.act_connect_tv)
    TextView actConnectTv;
    @BindView(R.id.act_ble_instruction_ry)
    RecyclerView actBleInstructionRy;

    /**
     * Built in loadData and null before it, so initListeners relies on loadData having run first.
     */
    private BackClickBinder presenter;

    @Override
    protected void loadData() {
        presenter = new BackClickBinder();
    }

    @Override
    protected void initListeners() {
        presenter.bindTitleAndBack(this, titleTv, titleImg, getResString(R.string.ble_connect_info));
        RecyclerAdapters.setupLinear(this, actBleInstructionRy, R.layout.item_ble_intructon, getInstructions(),
                (holder, item, position) -> {
            bindItem(holder, item, position);});
        // Connect clicks go through ViewClicks.throttleClicks with a 1000 ms window instead of a
        // plain click listener.
        ViewClicks.throttleClicks(actConnectTv, 1000L, (v) -> {onConnectClick((View) v);});
    }


    private static void bindItem(ViewHolder holder, String s, int position) {
        holder.setText(R.id.item_ble_instructions_tv, s);
    }

    private void onConnectClick(View view) {
        // Any registered ErrorCode subscriber receives code 2, including the scan screen's
        // handler.
        EventBus.getDefault().post(new TransferEvents.ErrorCode(2));
        finish();
    }

    /**
     * Entry order is row order, so act_ble_1 through act_ble_5 appear top to bottom as five rows.
     */
    private List<String> getInstructions() {
        List<String> list = new ArrayList<>();
        list.add(getResString(R.string.act_ble_1));
        list.add(getResString(R.string.act_ble_2));
        list.add(getResString(R.string.act_ble_3));
        list.add(getResString(R.string.act_ble_4));
        list.add(getResString(R.string.act_ble_5));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_ble_instruction;
    }

    @Override
    protected void initViews() {

    }
}
