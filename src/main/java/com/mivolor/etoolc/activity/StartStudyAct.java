/*
 * Acts as the view for StartStudyPresenter when choosing a lesson's words. The activity only finds
 * views and hands them to the presenter through getters. Loading, selection, the start and finish
 * buttons and the ASR start are all presenter work. It listens for two device signals: BLE
 * connection changes arrive through EventBus and refresh the start button, and command 0x14
 * replies go to presenter.startStudy.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyUnitApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.command.BleCommandDispatcher;
import com.mivolor.etoolc.contract.study.StartStudyView;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.presenter.StartStudyPresenter;
import com.welnonix.lib_base.network.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chooses the words of a lesson from the units of a textbook (extras textbook_id, textbook_type,
 * version, lesson_type, title_name). Start sends the words and asks the device into recording
 * mode; its RECORD_IN reply opens the study screen.
 */
public class StartStudyAct extends MyBaseAct implements StartStudyView, BleCommandDispatcher.OnCmd14Listener {
    /**
     * One Gson instance, which the presenter shares through getGson.
     */
    private final Gson gson = new Gson();
    private StartStudyPresenter presenter;
    private ImageView backImg;
    private TextView titleTv;
    private TextView connectTv;
    private RecyclerView actStudyStartRy;
    private TextView actStudyStartBottomStart;
    private TextView actStudyStartBottomSelectSize;
    private ImageView imgSelectAll;
    private LinearLayout finishLl;
    protected TextView tvAdd;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_study_start;
    }

    @Override
    protected void initViews() {
        backImg = findViewById(R.id.act_main_draw_heard_img);
        titleTv = findViewById(R.id.title_tv);
        connectTv = findViewById(R.id.act_study_start_connect);
        actStudyStartRy = findViewById(R.id.act_study_start_ry);
        actStudyStartBottomStart = findViewById(R.id.act_study_start_start);
        actStudyStartBottomSelectSize = findViewById(R.id.act_study_start_select_size);
        imgSelectAll = findViewById(R.id.act_study_start_select_all);
        finishLl = findViewById(R.id.act_study_start_finish);
        tvAdd = findViewById(R.id.act_study_start_add);
    }

    @Override
    protected void loadData() {
        // The presenter exists only from here on, so initListeners, onResume and every callback
        // need loadData to have run first.
        presenter = new StartStudyPresenter(this, new StudyUnitApi());
        presenter.loadTextBook(this);
        presenter.bindTitle(titleTv);
        presenter.updateVisibility(tvAdd);
        presenter.startAsr();
    }

    @Override
    protected void initListeners() {
        presenter.bindStartButton();
        presenter.bindFinishButton(this, finishLl);
        setDebouncedClick(tvAdd, v -> presenter.openAddNewWords());
        // Paired with the unregister in onDestroy; events before this point are not seen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume rather than once, because StudyNewAct makes itself this
        // listener while it is open; coming back here takes the replies back.
        BleCommandDispatcher.getInstance().setOn0x14Listener(this);
        // The connection may have changed while another screen was on top.
        presenter.refreshStartButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.ConnectionStatus event) {
        presenter.refreshStartButton();
    }

    @Override
    public void onCmd14(RecordEnum record) {
        // Every reply is passed on, and the presenter decides which record state opens the study
        // screen.
        presenter.startStudy(record);
    }

    @Override
    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setConnectState(int state) {
        // Example: state 0 hides the line, 1 shows it with the device-not-connected text, and 2 or
        // any other value shows the network-error text.
        connectTv.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        connectTv.setText(state == 1 ? R.string.study_device_not_connected : R.string.study_network_error);
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    public Gson getGson() {
        return gson;
    }

    /** The title bar's back button. */
    public ImageView onRecordBegin() {
        // Returns the title bar's back image view for the presenter.
        return backImg;
    }

    public RecyclerView getActStudyStartRy() {
        return actStudyStartRy;
    }

    public TextView getActStudyStartBottomStart() {
        return actStudyStartBottomStart;
    }

    public TextView getActStudyStartBottomSelectSize() {
        return actStudyStartBottomSelectSize;
    }

    public ImageView getImgSelectAll() {
        return imgSelectAll;
    }
}
