/*
 * Serves as StudyPresenter's view and as the sink for device audio and speech recognition.
 * Recordings arrive packet by packet through onRecordPacket and go to the OVS recognizer, which
 * onRecordBegin sets up for each recording; results and errors come back through onResult and
 * onError. Back never closes the screen by itself: it saves progress and asks the device to leave
 * recording mode, and finish runs only when the device answers RECORD_OUT. onDestroy undoes the
 * study mode and record listener set in initListeners.
 */
package com.mivolor.etoolc.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyNewActApi;
import com.mivolor.etoolc.asr.AsrFactory;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.command.BleCommandDispatcher;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.contract.StudyContract;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.presenter.StudyPresenter;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.ui.pay.PayDialog;
import com.starot.lib_asr_ovs.AsrOvsEngine;
import com.welnonix.lib_base.logging.Logger2;

/**
 * The choice quizzes (lesson types 3 and 4): each word's question is heard, and the answer is an
 * option tapped on the screen or its number said to the device. The device's RECORD_START reply
 * brings up the options; its RECORD_OUT reply closes the screen.
 */
public class StudyNewAct extends MyBaseAct implements StudyContract.StudyView,
        BleReceiveManager.OnRecordListener, BleCommandDispatcher.OnCmd14Listener, AsrOvsEngine.RecordOvsListener {
    private StudyPresenter presenter;
    private PayDialog errorDialog;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_study_new;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
        // The presenter is made here and used in initListeners, so loadData must run before it.
        presenter = new StudyPresenter(this, new StudyNewActApi());
        presenter.attach(this);
    }

    @Override
    protected void initListeners() {
        String title = getIntent().getStringExtra("title_name");
        // Without a title_name extra, the title falls back to 学习.
        new BackClickBinder().bindTitleAndCallback(findViewById(R.id.title_tv),
                (ImageView) findViewById(R.id.act_main_draw_heard_img), null == title ? "学习" : title, this::onBackPressed);
        // the device's recordings come to this screen while it is open
        TtsComponent.getInstance().getTtsConfig().setStudyMode(1);
        // Both listeners are set before startStudy, so the first device replies and packets
        // already reach this screen.
        BleReceiveManager.getInstance().setOnRecordListener(this);
        BleCommandDispatcher.getInstance().setOn0x14Listener(this);
        presenter.startStudy(this);
    }

    public StudyPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so back does not close the screen; progress is saved first
        // because onCmd14 finishes the screen as soon as the device answers RECORD_OUT.
        presenter.saveProgress();
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops recordings from being delivered to a destroyed screen.
        BleReceiveManager.getInstance().setOnRecordListener(null);
        // Puts the TTS study mode back to the config's last study state, undoing the 1 set in
        // initListeners.
        TtsComponent.getInstance().getTtsConfig().setStudyMode(TtsComponent.getInstance().getTtsConfig().getLastStudyState());
        ScriptPlayer.getInstance().release();
    }

    @Override
    public void onCmd14(RecordEnum record) {
        if (record == RecordEnum.RECORD_OUT) {
            finish();
        } else if (record == RecordEnum.RECORD_START) {
            presenter.refreshOnMain();
        }
    }

    @Override
    public void onRecordBegin() {
        // The engine is set up again for each recording, and this screen registers as its listener
        // each time.
        AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);
        AsrFactory.getInstance().getEngine().setOnAsrRecordOvsListener(this);
    }

    @Override
    public void onRecordPacket(int index, byte[] data, boolean finished) {
        // Each packet is forwarded with its index and finished flag, so onRecordEnd has nothing
        // left to do.
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, data, finished, index);
    }

    @Override
    public void onRecordEnd() {
    }

    @Override
    public void onResult(String sid, String srcText, String seResult, String[] nbest) {
        Logger2.logError("[StudyNewAct] asr %s %s", sid, seResult);
        // The selected result, the n-best list and sid go to the presenter for scoring.
        presenter.submitScore(seResult, nbest, sid);
    }

    @Override
    public void onError(int errorCode, String sid) {
        Logger2.logError("[StudyNewAct] asr error %s %s", errorCode, sid);
        // A failed recognition counts as an empty answer and the script moves on, so the quiz does
        // not wait for a result that will not come.
        ScriptPlayer.getInstance().setAsrResult("");
        ScriptPlayer.getInstance().next();
    }

    @Override
    public void onSynthesisError() {
        // This guard keeps repeated synthesis errors from stacking dialogs; the field is reset to
        // null only when the button is pressed.
        if (errorDialog != null) {
            return;
        }
        errorDialog = new PayDialog(this);
        errorDialog.build().init().show();
        errorDialog.setSingleButton();
        errorDialog.setTitle("退出本次学习");
        errorDialog.setTitleImage(R.mipmap.act_buy_language_pay_error);
        errorDialog.setContent("语音合成发生异常，退出当前学习模式");
        errorDialog.setBtnTwo(loadString(R.string.sure), v -> {
            errorDialog.dismiss();
            errorDialog = null;
            // Exiting takes the same path as back: the device's RECORD_OUT reply finishes the
            // screen.
            BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
        });
    }
}
