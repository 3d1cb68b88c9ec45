/*
 * Shows the translation screen and drives one voice session from Bluetooth audio to a spoken
 * reply. Audio arrives through BleReceiveManager callbacks: onSessionStart stops playback and sets
 * up the OVS recognizer, writePacket streams chunks into it, and onSessionDataEnd marks
 * recognition as underway. onResult records timing, picks the TTS engine and its parameters, and
 * asks the presenter to look up the word. The TTS callbacks then pass the audio to the presenter
 * and save it to a file. A translate status kept in TtsComponent's config moves forward at each
 * step and is reset on errors, while EventBus events and onStart refresh the network and
 * connection banner.
 */
package com.mivolor.etoolc.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.rx.RxThreads;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.view.ui.RecyclerViewEmptySupport;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.BluetoothScanActivity;
import com.mivolor.etoolc.asr.AsrFactory;
import com.mivolor.etoolc.bean.MTResultBean;
import com.mivolor.etoolc.bean.RecordTime;
import com.mivolor.etoolc.bean.TTsParamsBean;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.ble.command.BleCommandDispatcher;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.api.WordRepository;
import com.mivolor.etoolc.contract.MainContract;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.data.RefreshStyles;
import com.mivolor.etoolc.db.TranslatorDb;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.enums.FeedbackEnum;
import com.mivolor.etoolc.enums.TranslateStatusEnum;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.presenter.MainPresenter;
import com.mivolor.etoolc.tts.TTSFactory;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.starot.lib_asr_ovs.AsrOvsEngine;
import com.starot.lib_base_command.TtsListener;
import com.starot.lib_ble.baseble.BleManager;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for several singletons at once: BLE receive status, the dispatcher's 0x24
 * and 0x25 slots, the OVS ASR engine and the TTS factory. Each is set in initData, onStart or
 * onSessionStart.
 */
public class MainTranslateFragment extends BaseFragment implements BleReceiveManager.OnBleDataStatusListener, BleCommandDispatcher.OnCmd24Listener, BleCommandDispatcher.OnCmd25Listener, MainContract.MainStatusView, AsrOvsEngine.AsrOvsListener,TtsListener
{
    private TextView languageText;

    /**
     * Shared parser for the TTS params and translation result JSON in onResult.
     */
    private Gson gson;
    private MainPresenter presenter;

    private SmartRefreshLayout refreshLayout;

    private ConstraintLayout titleLayout;

    private RecyclerViewEmptySupport recyclerView;

    ConstraintLayout emptyLayout;
    TextView redTitleText;

    LinearLayout redTitleLayout ;


    @Override
    protected int getLayoutId()
    {
        return R.layout.fg_main_study_search;
    }


    public SmartRefreshLayout getRefreshLayout()
    {
        return refreshLayout;
    }
    public RecyclerViewEmptySupport getRecyclerView()
    {
        return recyclerView;
    }
    public ConstraintLayout getEmptyLayout()
    {
        return emptyLayout;
    }
    public MainPresenter getPresenter()
    {
        return presenter;
    }
    public Gson getGson()
    {
        return gson;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the two @Subscribe handlers
        // receive events for the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initPresenter()
    {
        presenter = new MainPresenter(this,new WordRepository());
        gson = new Gson();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState)
    {
        titleLayout = view.findViewById(R.id.fg_study_main_title_cl);
        refreshLayout = view.findViewById(R.id.act_main_ptr);

        languageText = view.findViewById(R.id.main_tv_language);
        recyclerView = view.findViewById(R.id.act_main_ry);
        emptyLayout = view.findViewById(R.id.act_main_empty_cl);

        redTitleText = view.findViewById(R.id.act_main_red_title_tv);
        redTitleLayout = view.findViewById(R.id.act_main_red_title_ll);

    }

    @Override
    protected void initData()
    {

        Logger2.logError("[mainAct]蓝牙相关配置修改");
        BleManager.getInstance().setConnectionPriority(0);
        BleReceiveManager.getInstance().setOnBleDataStatusListener(this);
        BleCommandDispatcher.getInstance().setOn0x25Listener(this);

        setMargins(titleLayout,0,0,getStatusBarHeight(),0);

        presenter.attachView(this);
        RefreshStyles.applyHeaderStyle(this,refreshLayout);
        presenter.setupEmptyView();
        presenter.initRecycler();

        BleCommandDispatcher.getInstance().setOn0x24Listener(this);

        // Banner taps are throttled to one per 1000 ms. The banner is clickable only in the
        // not-connected state set by onBleStatusChanged.
        ViewClicks.throttleClicks(redTitleLayout,1000L,v ->
        {
            onTitleClick(v);
        });

        TTSFactory.getInstance().setTTSListener(this);

    }

    private void onTitleClick(View view)
    {
        getActivity().finish();
        navigateTo(BluetoothScanActivity.class);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        presenter.updateNetworkStatus();
        presenter.onBleStateChanged(true);
        Logger2.logError("[main界面] onStart");
        // Set again on every start, not only in initData, so this fragment is the 0x25 listener
        // each time it comes back into view.
        BleCommandDispatcher.getInstance().setOn0x25Listener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onBleStatusChanged(int connectStatus)
    {
        // Status codes: 0 hides the banner; 1 shows the Bluetooth-not-connected text and lets a
        // tap open the scan screen; 2 shows the no-network text with taps disabled. Any other
        // value leaves the banner as it is.
        switch (connectStatus)
        {
            case 0:
                redTitleLayout.setVisibility(View.GONE);
                break;
            case 1:
                redTitleLayout.setClickable(true);
                redTitleLayout.setVisibility(View.VISIBLE);
                redTitleText.setText(getStringById(R.string.main_title_ble_not_connect));
                break;
            case 2:
                redTitleLayout.setClickable(false);
                redTitleLayout.setVisibility(View.VISIBLE);
                redTitleText.setText(getStringById(R.string.main_title_network_not));
                break;
            default:
        }
    }

    @Override
    public void showToast(String text)
    {
        DialogHelper.show(getActivity(),text);
    }




    @Override
    public void onSessionStart()
{

    Logger2.logError("[main界面] ble 聆听中");
    // A new recording session cuts off any speech still playing and cancels pending downloads
    // before the status moves to listening.
    TTSFactory.getInstance().stop();
    XRetrofit.getInstance().cancel(XRetrofit.CancelEnum.DOWNN_LOAD);
    TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_LISTENER.getStatus());
    // Presenter list changes from these BLE and engine callbacks go through RxThreads.main rather
    // than being called directly.
    RxThreads.main(MainTranslateFragment.this::presenterStartListen);
    // The engine is initialised before getEngine is called on the next line, and both listeners
    // are set again for every session.
    AsrFactory.getInstance().initEngine(AsrFactory.SupportType.OVS);

    AsrFactory.getInstance().getEngine().setOnAsrOvsListener(MainTranslateFragment.this);
    TTSFactory.getInstance().setTTSListener(MainTranslateFragment.this);
}

    private void presenterStartListen()
    {
        presenter.addListeningStatus();

    }

    @Override
    public void onSessionDataEnd()
    {
        Logger2.logError("[main界面] ble 翻译中");
        // Status order: LISTENER at session start, ASR once the audio ends, SEND then NONE around
        // sending, TTS after a result, and NONE on any error. The value is shared through
        // TtsComponent's config and is logged by the result and error callbacks.
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_ASR.getStatus());
        RxThreads.main(MainTranslateFragment.this::presenterTranslate);
    }


    private void presenterTranslate()
    {
        presenter.addTranslatingStatus();
    }


    @Override
    public void onSendStart()
    {
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_SEND.getStatus());
        Logger2.logError("[main界面] ble  数据发送中...");
    }

    @Override
    public void onSendDone()
    {
        Logger2.logError("[main界面] ble  数据发送完成");
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_NONE.getStatus());
    }


    @Override
    public void writePacket(int index, byte[] audioData, boolean isFinish)
    {

        // audioData must be non-null, because its length is read for the log before the chunk is
        // passed on.
        Logger2.logError("[main界面] ble 给SDK 的数据 index is  %s , data length is %s , isFinish: %s", index, audioData.length, isFinish);

        // Each chunk goes to the OVS engine with its index and finish flag, so the last packet of
        // a session is marked.
        AsrFactory.getInstance().writeAudio(AsrFactory.SupportType.OVS,audioData, isFinish,index);

    }

    @Override
    public void onResult(final String requestId, final String mtResult, final String asrResult, String ttsParams)
    {
        // Time from the last received audio packet to this result. For example, a last package at
        // 1000 ms and a result at 1450 ms gives 450, which is saved as asr_completed.
        long time = System.currentTimeMillis() - BleReceiveManager.getInstance().getRecordTime().getLast_package();
        int translate_step = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        Logger2.logError("[main界面]  ✅✅✅ovs 识别成功 sid is %s ,  srcText is %s, userTime %s, asrStatus %s ， ttsParam %s, mtResult %s", requestId, asrResult, time, translate_step, ttsParams,mtResult);

        BleReceiveManager.getInstance().getRecordTime().setAsr_completed(time);

        presenter.fillPendingResult(requestId,asrResult);


        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_TTS.getStatus());

        Logger2.logInfo("  type is record model %s",TtsComponent.getInstance().getTtsConfig().getRecordModel());

        // in record model 2 the TTS engine is chosen from the returned TTS params
        if (TtsComponent.getInstance().getTtsConfig().getRecordModel() == 2)
        {
            // ttsType mapping: "ms" gives Bing, "orion" gives OVS, "orion_sdk" gives OVS_SDK, any
            // other string gives Bing, and a missing type gives OVS_SDK. For example, a type of
            // orion selects OVS.
            try
            {

                TTsParamsBean ttsParamsBean = gson.fromJson(ttsParams, TTsParamsBean.class);
                if (ttsParamsBean.getTtsType()!=null)
                {
                    if (ttsParamsBean.getTtsType().equals("ms"))
                    {
                        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.Bing);
                    }else if (ttsParamsBean.getTtsType().equals("orion"))
                    {
                        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS);
                    }else if (ttsParamsBean.getTtsType().equals("orion_sdk"))
                    {
                        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS_SDK);
                    }else
                    {
                        TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.Bing);
                    }
                }else
                {
                    TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS_SDK);
                }
                // The target language comes from the translation result's to_type. Without an
                // mtResult it is set to 1.
                if (mtResult!=null)
                {
                    MTResultBean mtResultBean = gson.fromJson(mtResult,MTResultBean.class);
                    ttsParamsBean.setToLanguage(mtResultBean.getTo_type());
                }else
                {
                    ttsParamsBean.setToLanguage(1);
                }


                TtsComponent.getInstance().getTtsConfig().setTtsParams(ttsParamsBean);

            } catch (Throwable throwable)
            {
                // Reached on any Throwable in the block, including JSON parse errors. An engine
                // type already set above stays set, and setTtsParams is skipped.
                Logger2.logError("解析失败 %s", throwable.getMessage());
            }
        }else
        {
            // Outside model 2 the OVS engine is used and the params are cleared, so params from an
            // earlier model-2 result do not carry over.
            TTSFactory.getInstance().setSupportType(TTSFactory.SupportType.OVS);
            TtsComponent.getInstance().getTtsConfig().setTtsParams(null);
        }
        // The recognized word is looked up; its meaning is spoken and played on the device.
        presenter.searchWord(asrResult);

    }


    @Override
    public void onError(int errorCode, String requestId)
    {
        // A recognition error resets the status, marks the receive record's feedback as an error,
        // and drops the trailing status entry in the list. It then plays, through BleAudioSender,
        // the raw prompt that EAIError.convert picks for errorCode.
        int translate_step = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        Logger2.logError("[main界面] ❌❌❌ovs 识别错误 code is %s , sid is %s,translateStatus : %s",errorCode,requestId,translate_step);
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_NONE.getStatus());
        BleReceiveManager.getInstance().getReceiveRecord().setFeedback(FeedbackEnum.STATUS_ERROR.getStatus());

        RxThreads.main(MainTranslateFragment.this::presenterError);

        BleAudioSender.getInstance().playRawResource(EAIError.convert(errorCode));
    }

    private void presenterError()
    {
        presenter.replaceTrailingStatus();

    }

    @Override
    public void onTtsError(int doStudy_step, int errorCode)
    {

        int translate_step = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        // doStudy_step is used only in the log: 0 is shown as ovs, any other value as bing.
        Logger2.logError("[main界面] ❌❌❌tts error  doStudy_step is %s , errorCode is %s, translateStatus is %s", doStudy_step == 0 ? "ovs" : "bing", errorCode,translate_step);
        TtsComponent.getInstance().getTtsConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_NONE.getStatus());
        RxThreads.main(MainTranslateFragment.this::presenterTtsError);

        // Same cleanup as onError, but always with the fixed TTS_ERROR prompt and without touching
        // the feedback.
        BleAudioSender.getInstance().playRawResource(EAIError.TTS_ERROR);
    }

    private void presenterTtsError()
    {
        presenter.replaceTrailingStatus();
    }


    @Override
    public void onTtsSuccess(byte[] tts, int byteLength, int tts_type)
    {
        int translate_step = TtsComponent.getInstance().getTtsConfig().getTranslateStatus();
        String tt = null;
        // The label is used only in the log: 0 is ovs, 1 is bing, 2 is local, and anything else
        // stays null.
        if (tts_type == 0)
        {
            tt = "ovs";
        } else if (tts_type == 1)
        {
            tt = "bing";
        }else if (tts_type == 2)
        {
            tt = "local";
        }
        Logger2.logError("[main界面] ✅✅✅ tts success byte.length is %s , index is %s , doStudy_step is %s, translateStatus : %s", tts.length, byteLength, tt,translate_step);
        Logger2.logError("onTtsSuccess presenter %s", presenter);
        // The synthesized bytes go to the presenter. byteLength and tts_type are not used beyond
        // the log.
        presenter.sendAudio(tts);

    }

    @Override
    public void onTtsData(byte[] tts, int byteLength, int destPath)
    {
        // Without a receive record there is no name to save under, so the data is dropped.
        if (BleReceiveManager.getInstance().getReceiveRecord() == null)
        {
            return;
        }
        TranslatorDb translatorDb = BleReceiveManager.getInstance().getReceiveRecord().getTranslatorDb();
        String name ;
        if (translatorDb!=null)
        {
            // With a database row, the file is named by the row's timestamp and its path is stored
            // on the row; for example, root /r and timestamp 42 give /r/audio/42.g722. Without a
            // row, the session id is the name and no path is saved.
            name = translatorDb.getTimestamp().toString();
            String dest = TtsComponent.getInstance().getTtsConfig().getRootPath() + "/audio";
            dest = dest + "/" + String.format("%s.g722", name);

            translatorDb.setDestPath(dest);
            translatorDb.save();

        }else
        {
            name = BleReceiveManager.getInstance().getReceiveRecord().getSid();
        }


        Logger2.logError("[main界面] 保存 dest 文件   data.length is %s, index is %s， dest name is %s", tts.length, byteLength, name);
        // The chunk is written through RxThreads.subscribeBytesCompute instead of inline. An
        // IOException is logged and that chunk is not saved.
        RxThreads.subscribeBytesCompute(tts, data ->
        {
            try
            {
                presenter.saveAudioChunk(byteLength, tts, false, name);

            } catch (IOException e)
            {
                Logger2.logError("[main界面] save dest 失败 %s", e.getMessage());
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.Enablement event)
    {
        // Any enablement event only refreshes the network status.
        presenter.updateNetworkStatus();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.ConnectionStatus event)
    {
        final EBleConnectionStatus status = event.getStatus();
        Logger2.logError("[main界面] ble 连接状态 status: " + event.getStatus());

        // Every connection change refreshes the status the same way; the status value itself is
        // only logged.
        presenter.updateNetworkStatus();

        switch (status)
        {
            default:
                break;
        }
    }



    @Override
    public void onSessionError()
    {

    }

    @Override
    public void writeTimedPacket(int totalLength, byte[] timeCost, long index)
    {

    }

    @Override
    public void onTimeRecorded(RecordTime recordTime)
    {

    }

    public void onTimeStats(Long allTime, Long asrTime, Long ttsTime, int word)
    {

    }

    @Override
    public void onCmd24()
    {

    }

    @Override
    public void onCmd25(int state)
    {

    }


    @Override
    public void onTtsSegment(int byteLength)
    {

    }
}
