/*
 * Shows one scan state as an icon, a message and a help link. newInstance puts the state in the
 * fragment arguments, which the framework keeps when it recreates the fragment. initView reads the
 * state back and picks what to show. A new state is shown by replacing the fragment, not by
 * updating this one.
 */
package com.mivolor.etoolc.fragment.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.BleInstructionsAct;

/**
 * 扫描界面的状态: 1 连接失败, 2 正在搜索, 3 已连接. 失败与搜索时可查看连接说明.
 */
public class ScanStateFragment extends BaseFragment {
    public static final int FAILED = 1, SEARCHING = 2, CONNECTED = 3;
    private static final String STATE = "state";

    public static ScanStateFragment newInstance(int state) {
        ScanStateFragment fragment = new ScanStateFragment();
        Bundle args = new Bundle();
        args.putInt(STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    public int getState() {
        // Valid only for fragments made by newInstance; otherwise there are no arguments to read.
        return getArguments().getInt(STATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_scan_state;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ImageView image = view.findViewById(R.id.fg_scan_state_img);
        TextView message = view.findViewById(R.id.fg_scan_state_tv);
        TextView help = view.findViewById(R.id.fg_scan_state_help);
        int state = getState();
        // Any value other than CONNECTED or FAILED, including 0, shows the searching icon and
        // text.
        image.setImageResource(state == CONNECTED ? R.mipmap.ble_state_connected
                : state == FAILED ? R.mipmap.ble_state_failed : R.mipmap.ble_state_searching);
        message.setText(state == CONNECTED ? R.string.ble_connected
                : state == FAILED ? R.string.ble_connect_failed : R.string.ble_searching);
        // INVISIBLE keeps the link's space, so the layout does not shift when the state is
        // connected.
        help.setVisibility(state == CONNECTED ? View.INVISIBLE : View.VISIBLE);
        // Taps within 1000 ms of the last one are dropped, so a double tap does not open the
        // instructions twice.
        ViewClicks.throttleClicks(help, 1000L, v -> navigateToWithBundle(BleInstructionsAct.class, null));
    }
}
