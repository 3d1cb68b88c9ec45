/*
 * Runs a study session that plays a scripted lesson and scores what the user says into a paired
 * Bluetooth device. Audio recorded on the device arrives through the record listener callbacks and
 * is streamed to the OVS speech engine. The engine's result or error then either goes to the
 * presenter for evaluation or lets the script player continue. The shared translate status
 * (listening, recognizing, idle) and the asrStatus field decide how an outcome is handled,
 * depending on whether it arrives before or after the device reports the end of recording. Device
 * commands, back presses and Bluetooth events pause the script, stop playback or leave the
 * session.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.RxThreads;
import com.welnonix.lib_base.rx.TickTimer;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyActApi;
import com.mivolor.etoolc.asr.AsrFactory;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.ble.command.BleCommandDispatcher;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.contract.StudyContract;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.event.BleEvents.ConnectionStatus;
import com.mivolor.etoolc.event.BleEvents.Enablement;
import com.mivolor.etoolc.presenter.StudyPresenter2;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.ui.pay.PayDialog;
import com.starot.lib_asr_ovs.AsrOvsEngine;
import com.zhytek.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.mivolor.etoolc.enums.TranslateStatusEnum.TRANSLATE_ASR;
import static com.mivolor.etoolc.enums.TranslateStatusEnum.TRANSLATE_LISTENER;
import static com.mivolor.etoolc.enums.TranslateStatusEnum.TRANSLATE_NONE;

public class StudyAct extends MyBaseAct implements
        BleReceiveManager.OnRecordListener,
        BleCommandDispatcher.OnCmd14Listener,
        StudyContract.StudyView, AsrOvsEngine.RecordOvsListener {

    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.main_title_ry)
    RecyclerView mainTitleRy;
    @BindView(R.id.main_title_img)
    ImageView mainTitleImg;
    @BindView(R.id.item_language_ll)
    ConstraintLayout itemLanguageLl;
    private PayDialog exitDialog;
    private PayDialog synthesisErrorDialog;
    private BackClickBinder titleBar;
    private StudyPresenter2 presenter;

    /**
     * Eight-second watchdog started in onRecordEnd; unless a recognition result, an error, a pause
     * or onDestroy cancels it first, the script continues with an empty answer.
     */
    private TickTimer asrTimer;
    /**
     * 0 means no early outcome, 1 means the engine failed while still listening, and 2 means it
     * succeeded while still listening, with the pending fields holding its output until
     * onRecordEnd consumes them.
     */
    private int asrStatus;
    private String pendingText;
    private String pendingSid;
    private String[] pendingNbest;

    /**
     * Time of the last toggleRecord call, accepted or not, used for its one-second debounce; it
     * starts at 0, so the first call always passes.
     */
    private long lastRecordTime;

    public RecyclerView getMainTitleRy() {
        return mainTitleRy;
    }

    @Override
    protected void loadData() {
        titleBar = new BackClickBinder();

        presenter = new StudyPresenter2(this, new StudyActApi());
    }


    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // Falls back to the default title when the launching intent carries no title_name extra.
        String title = getIntent().getStringExtra("title_name");
        titleBar.bindTitleAndCallback(titleTv,
                actMainDrawHeardImg, null == title ? "学习" : title, this::onBackPressed);


        // 记录当前是那种学习模式
        int studyState = TtsComponent.getInstance().getTtsConfig().getStudyState();
        Logger2.logInfo("记录当前是学习状态 " + studyState);
        TtsComponent.getInstance().getTtsConfig().setStudyState(studyState);
        // Study mode is set to 1 for the session; onDestroy puts back the stored last study state.
        TtsComponent.getInstance().getTtsConfig().setStudyMode(1);


        presenter.initView(this);
        presenter.startStudy(this);
        // Registers for device recording callbacks and 0x14 record commands; the record listener
        // is cleared again in onDestroy.
        BleReceiveManager.getInstance().setOnRecordListener(this);
        BleCommandDispatcher.getInstance().setOn0x14Listener(this);
        // The record button is throttled to one click per second here, and toggleRecord applies
        // its own one-second debounce on top of that.
        ViewClicks.throttleClicks(mainTitleImg, 1000, view -> onRecordClick(view));

    }

    private void onRecordClick(View v) {
        toggleRecord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields through the generated StudyAct_ViewBinding and subscribes to
        // EventBus; onDestroy undoes the subscription.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BleReceiveManager.getInstance().setOnRecordListener(null);

        // Read back so that the study mode set to 1 in initListeners is replaced when the session
        // ends.
        int lastState = TtsComponent.getInstance().getTtsConfig().getLastStudyState();
        Logger2.logInfo("获取上一次的学习状态 "+lastState);

        // 恢复上一次的学习状态
        TtsComponent.getInstance().getTtsConfig().setStudyMode(lastState);


        // Both timers are cancelled so that neither callback can rerun the script after the screen
        // is gone.
        TickTimer timer = presenter.getCountDownTimer();
        if (timer != null) {
            timer.cancel();
        }
        if (asrTimer != null) {
            asrTimer.cancel();
            asrTimer = null;
        }

        ScriptPlayer.getInstance().release();
    }


    @Override
    public void onBackPressed() {
        // A non-null exitDialog means the confirmation is already showing, so repeated back
        // presses do nothing.
        if (exitDialog != null) {
            return;
        }
        // Progress is saved before asking, so it is kept even if the user cancels.
        presenter.saveProgress();
        exitDialog = new PayDialog(this);
        exitDialog.build().init().show();
        exitDialog.setTitle("退出本次学习");
        exitDialog.setTitleImage(R.mipmap.act_buy_language_pay_error);
        exitDialog.setContent("学习尚未结束，确认退出本次学习吗？");
        exitDialog.setBtnTwo(loadString(R.string.sure), this::onExitConfirm);
        exitDialog.setBtnOne("取消", this::onExitCancel);
    }

    private void onExitConfirm(View view) {
        exitDialog.dismiss();
        exitDialog = null;
        // Confirming only tells the device to leave record mode. In this class the activity
        // finishes when a RECORD_OUT command arrives in onCmd14 or when the Bluetooth connection
        // fails.
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
    }

    private void onExitCancel(View view) {
        exitDialog.dismiss();
        exitDialog = null;
    }

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_study;
    }


    @Override
    public void onRecordBegin() {
        Logger2.logError("[StudyAct] ble 聆听中");
        // Marks the listening phase; a result or error arriving during this phase is stored as
        // early and applied in onRecordEnd.
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_LISTENER.getStatus());

        // The OVS engine is initialised for each recording, and this activity is registered as its
        // result listener.
        AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);
        AsrFactory.getInstance().getEngine().setOnAsrRecordOvsListener(this);
    }

    @Override
    public void onRecordEnd() {
        Logger2.logError("[StudyAct] ble 翻译中");
        // If the engine already answered during recording, that stored outcome is applied now and
        // no watchdog is started.
        if (handleAsrFinish()) {
            Logger2.logError("[StudyAct] 之前asr ⚠️⚠️⚠️ 提前返回处理");
            return;
        }

        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_ASR.getStatus());

        Logger2.logError("[StudyAct] 启动定时器 8S  threadName %s", Thread.currentThread().getName());
        // Started only when no early outcome exists, so an outcome arriving after this point
        // cancels it in onResult or onError.
        asrTimer = new TickTimer();
        asrTimer.startDelayed(8 * 1000,
                millisToFinish -> {

                    Logger2.logError("[StudyAct] 8 无响应 触发定时器");

                    if (AppConfig.DEBUG) {
                        // Debug-only toast posted through RxThreads.main, so it shows on the main
                        // thread whichever thread runs the timer callback.
                        RxThreads.main(() -> Toast.makeText(StudyAct.this, "定时器超时", Toast.LENGTH_SHORT).show());
                    }

                    TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_NONE.getStatus());

                    // On timeout the current script step is rerun with an empty recognition
                    // result, the same path an engine error takes.
                    ScriptPlayer.getInstance().setAsrResult("");
                    ScriptPlayer.getInstance().runCurrentStep();
                });
    }

    /**
     * Applies an outcome that arrived while still listening and reports whether there was one.
     * Example: onResult came during listening with seResult "hello", so asrStatus is 2. Here the
     * watchdog is cancelled, the status is set to idle and presenter.evaluate receives "hello"
     * with its nbest and sid. All pending fields are then reset and true is returned.
     */
    private boolean handleAsrFinish() {

        Logger2.logError("[StudyAct] asr data finish current asr status %s", asrStatus);

        if (asrStatus == 0) {
            return false;
        }
        cancelAsrTimer();

        if (asrStatus == 1) {
            TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_NONE.getStatus());
            ScriptPlayer.getInstance().setAsrResult("");
            ScriptPlayer.getInstance().runCurrentStep();
        } else if (asrStatus == 2) {
            TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_NONE.getStatus());
            presenter.evaluate(pendingText, pendingNbest, pendingSid);
        }
        asrStatus = 0;
        pendingText = "";
        pendingNbest = null;
        pendingSid = "";
        return true;
    }


    @Override
    public void onRecordPacket(int index, byte[] data, boolean finished) {
        Logger2.logError("[StudyAct] ble 给SDK 的数据 index is  %s , data length is %s , isFinish: %s", index, data.length, finished);

        // Each packet goes straight to the OVS engine together with its index and finished flag.
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS, data, finished, index);
    }

    @Override
    public void onResult(String sid, String srcText, String seResult, String[] nbest) {
        int translateStatus = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        Logger2.logError("[StudyAct] ✅✅✅ ovs 识别成功 sid is %s ,  srcText is %s , seResult %s , nbest is %s   ,   translateStatus is %s", sid, srcText, seResult, nbest, translateStatus);

        // An idle status means no recording is waiting for recognition, for example because the
        // eight-second watchdog already fired, so the result is dropped.
        if (translateStatus == TRANSLATE_NONE.getStatus()) {
            return;
        }
        if (translateStatus == TRANSLATE_LISTENER.getStatus()) {
            Logger2.logError("[StudyAct] ⚠️⚠️⚠️️ asr 提前返回结果");
            asrStatus = 2;
            if (AppConfig.DEBUG) {
                RxThreads.main(() -> Toast.makeText(StudyAct.this, "asr 提前返回 success", Toast.LENGTH_SHORT).show());
            }
        }
        cancelAsrTimer();
        // During listening the output is only stored; onRecordEnd later passes it to
        // presenter.evaluate through handleAsrFinish.
        if (translateStatus == TRANSLATE_LISTENER.getStatus()) {
            pendingText = seResult;
            pendingNbest = nbest;
            pendingSid = sid;
            return;
        }
        presenter.evaluate(seResult, nbest, sid);
    }

    private void cancelAsrTimer() {
        if (null != asrTimer) {
            Logger2.logError("[StudyAct] clear timer ");
            asrTimer.cancel();
            asrTimer = null;
        }
    }

    @Override
    public void onError(int errorCode, String sid) {
        int translateStatus = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        Logger2.logError("[StudyAct] ❌❌❌ ovs 识别错误 code is %s , sid is %s,translateStatus is %s", errorCode, sid, translateStatus);

        if (translateStatus == TRANSLATE_NONE.getStatus()) {
            return;
        }
        // An error while still listening is recorded as asrStatus 1 and handled when recording
        // ends.
        if (translateStatus == TRANSLATE_LISTENER.getStatus()) {
            Logger2.logError("[StudyAct] ❌❌❌️ asr 提前返回结果");
            asrStatus = 1;
            if (AppConfig.DEBUG) {
                RxThreads.main(() -> Toast.makeText(StudyAct.this, "asr 提前返回 error", Toast.LENGTH_SHORT).show());
            }
        }


        cancelAsrTimer();

        if (translateStatus == TRANSLATE_LISTENER.getStatus()) {
            return;
        }

        // After recording has ended, an error continues the script with an empty result, the same
        // as the timeout.
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TRANSLATE_NONE.getStatus());
        ScriptPlayer.getInstance().setAsrResult("");
        // 出错或者超时继续执行
        ScriptPlayer.getInstance().runCurrentStep();
    }

    @Override
    public void onCmd14(RecordEnum record) {
        Logger2.logError("[StudyAct] 录音命令 %s, %s", record.getStatus(), record.getMsg());
        if (record == RecordEnum.RECORD_OUT) { // 退出学习模式
            finish();
        } else if (record == RecordEnum.RECORD_05) {
            toggleRecord();
        } else if (record == RecordEnum.RECORD_LITE) {
            // RECORD_LITE toggles pause. Pausing cancels the ASR watchdog, stops device audio and
            // shows the play icon. Resuming rewinds to the last step index and runs that step
            // again.
            if (!ScriptPlayer.getInstance().isPaused()){
                cancelAsrTimer();
                //暂停
                ScriptPlayer.getInstance().setPaused(true);
                BleAudioSender.getInstance().stopPlayback();
                mainTitleImg.setImageResource(R.mipmap.study_bottom_play);
            }else {
                //继续播放
                ScriptPlayer.getInstance().setPaused(false);
                mainTitleImg.setImageResource(R.mipmap.study_bottom_stop);
                Logger2.logError("[StudyAct] lastIndex :%s", ScriptPlayer.getInstance().getLastStepIndex());
                // Playback restarts at getLastStepIndex rather than wherever the step index
                // currently points.
                ScriptPlayer.getInstance().setStepIndex(ScriptPlayer.getInstance().getLastStepIndex());
                ScriptPlayer.getInstance().runCurrentStep();
            }
        }
    }

    /**
     * 切换录音状态，与上次调用间隔不超过 1 秒时忽略
     */
    private void toggleRecord() {
        long currentTimeMillis = System.currentTimeMillis();
        Logger2.logError("[StudyAct] record_status currentTime %S, lastTime %s = %s",
                currentTimeMillis, lastRecordTime, currentTimeMillis - lastRecordTime);
        // Every call, accepted or not, moves lastRecordTime, so rapid calls keep extending the
        // lockout. Example: a call accepted at 10000 ms, a call at 10800 ignored, and a call at
        // 11500 also ignored, because only 700 ms passed since 10800.
        if (currentTimeMillis - lastRecordTime > 1000) {
            lastRecordTime = currentTimeMillis;

            boolean paused = ScriptPlayer.getInstance().isPaused();
            Logger2.logError("[StudyAct]当前的状态======> %s", paused?"暂停":"执行中");
            // While the script runs, Lite is sent for both record commands; while it is paused,
            // STOP is sent for both.
            if (!paused) {
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_05, RecordLiteEnum.Lite);
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_LITE, RecordLiteEnum.Lite);
            } else {
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_05, RecordLiteEnum.STOP);
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_LITE, RecordLiteEnum.STOP);

            }

            // Passes the pause state that was read before the commands were sent.
            presenter.setRecording(paused);
        } else {
            lastRecordTime = currentTimeMillis;
        }
    }

    @Override
    public void onSynthesisError() {
        // Only one synthesis error dialog is shown at a time.
        if (null != synthesisErrorDialog) {
            return;
        }
        synthesisErrorDialog = new PayDialog(this);
        synthesisErrorDialog.build().init().show();
        // Single-button dialog: the only way out is the confirm button, which sends RECORD_OUT to
        // the device.
        synthesisErrorDialog.setSingleButton();
        synthesisErrorDialog.setTitle("退出本次学习");
        synthesisErrorDialog.setTitleImage(R.mipmap.act_buy_language_pay_error);
        synthesisErrorDialog.setContent("语音合成发生异常，退出当前学习模式");
        synthesisErrorDialog.setBtnTwo(loadString(R.string.sure), this::onSynthesisExitConfirm);

    }

    private void onSynthesisExitConfirm(View view) {
        synthesisErrorDialog.dismiss();
        synthesisErrorDialog = null;
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Enablement event) {
        // Only a disable event acts. It pauses the script, stops device audio, tells the device to
        // leave record mode and plays the network error prompt, but unlike a failed connection it
        // does not finish the activity.
        if (event.getEnabled()) {
            return;
        }
        ScriptPlayer.getInstance().setPaused(true);
        // 停止蓝牙音频输出
        BleAudioSender.getInstance().stopPlayback();
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
        BleAudioSender.getInstance().playRawResource(EAIError.NETWORK_ERROR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectionStatus event) {
        EBleConnectionStatus status = event.getStatus();
        Logger2.logError("[StudyAct] ble 连接状态 status: "+ event.getStatus());
        switch (status) {
            // A failed or dismissed connection does the same cleanup as a disable event and then
            // closes the screen; any other status is ignored.
            case CONNECT_FAILED:
            case CONNECT_DISMISS:
                ScriptPlayer.getInstance().setPaused(true);
                // 停止蓝牙音频输出
                BleAudioSender.getInstance().stopPlayback();

                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
                BleAudioSender.getInstance().playRawResource(EAIError.NETWORK_ERROR);
                finish();
                break;
            default:
                break;
        }
    }


}
