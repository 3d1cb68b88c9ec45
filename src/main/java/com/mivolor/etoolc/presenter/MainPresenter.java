/*
 * Drives the translation result list: it owns the items list that its MultiItemTypeAdapter renders
 * and moves the trailing row through status states as a device query proceeds. The status methods
 * expect this sequence: a listening row is added, it turns into a loading row, and the pending
 * record held by BleReceiveManager is filled by fillPendingResult and searchWord.
 * replaceTrailingStatus then swaps that record in for the loading row. searchWord also picks the
 * text to speak and may download a pronunciation file whose path sendAudio merges into outgoing
 * audio. attachView must run before initRecycler, and initRecycler before any method that notifies
 * the adapter.
 */
package com.mivolor.etoolc.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.RxThreads;
import com.mivolor.etoolc.adapter.main.ErrorDelegate;
import com.mivolor.etoolc.adapter.main.ExpandDelegate;
import com.mivolor.etoolc.adapter.main.ItemTypes;
import com.mivolor.etoolc.adapter.main.ListenerDelegate;
import com.mivolor.etoolc.adapter.main.LoadingDelegate;
import com.mivolor.etoolc.adapter.main.ModelDelegate;
import com.mivolor.etoolc.adapter.main.NoSearchDelegate;
import com.mivolor.etoolc.adapter.main.TranslateDelegate;
import com.mivolor.etoolc.api.WordRepository;
import com.mivolor.etoolc.bean.RefNewBean;
import com.mivolor.etoolc.bean.SearchNewBean;
import com.mivolor.etoolc.fragment.main.MainTranslateFragment;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.main.MainStatusView;
import com.mivolor.etoolc.data.AppPaths;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.enums.FeedbackEnum;
import com.mivolor.etoolc.enums.TranslateStatusEnum;
import com.mivolor.etoolc.tts.TTSFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainPresenter  {
    private MainTranslateFragment mainView;
    private MainStatusView statusView;
    private WordRepository model;
    private LinearLayoutManager layoutManager;
    private MultiItemTypeAdapter adapter;
    /**
     * Holds the ListenerDelegate; addTranslatingStatus calls its release when the listening row
     * becomes a loading row.
     */
    private ListenerDelegate loadingDelegate;
    /**
     * Rendered by the adapter built in initRecycler, so every change here needs a matching notify
     * call to show up.
     */
    private List<TranslateResultModel> items;

    public MainStatusView getStatusView() {
        return statusView;
    }

    public WordRepository getModel() {
        return model;
    }

    public List<TranslateResultModel> getItems(){
        return this.items;
    }

    public void setCurrentAudioPath(String path) {
        this.currentAudioPath =path;
    }

    /**
     * Path of the downloaded pronunciation file for the current result. searchWord clears it to
     * empty on each response and sets it only when the download succeeds. An empty or null value
     * makes sendAudio play the incoming audio alone.
     */
    private String currentAudioPath;
    public MainPresenter(MainStatusView statusView, WordRepository model) {
        this.statusView = statusView;
        this.model = model;
        this.items = new ArrayList<>();
    }

    //绑定逐词翻译结果
    public void bindRefResult(RefNewBean refBean) {
        // Appends one row per word in order without notifying the adapter, so the caller must
        // refresh it afterwards, as finishRefresh does. Words with a null or empty user_word are
        // skipped. A word with no data becomes a not-found row with the default remark, and the
        // rest stay expandable.
        for(int i=0;i< refBean.getResult().getWord_list().size();i++){
            TranslateResultModel refModel = new TranslateResultModel();
            refModel.setFeedback(FeedbackEnum.ExpandList.getStatus());
            RefNewBean.ResultBean.WordListBean wordListBean = refBean.getResult().getWord_list().get(i);
            if(wordListBean.getUser_word() == null || wordListBean.getUser_word().isEmpty()){
                continue;
            }
            if(wordListBean.getData()==null || wordListBean.getData().size() ==0){
                refModel.setUserWord(wordListBean.getUser_word());
                refModel.setFeedback(FeedbackEnum.STATUS_NO_SEARCH.getStatus());
                refModel.setRemark("未找到相关译义");
            }
            refModel.setWordListBean(wordListBean);
            items.add(refModel);
        }
    }

    public void finishRefresh(SmartRefreshLayout refreshLayout) {
        // Scrolls so index 10 sits at the top, redraws all rows, then ends the pull-to-refresh
        // animation; needs initRecycler first for layoutManager and adapter.
        layoutManager.scrollToPositionWithOffset(10, 0);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
    }

    public void attachView(MainTranslateFragment fragment) {
        this.mainView = fragment;

        // The per-user directory is the TTS root path plus the user ID, for example root/42 for
        // user 42. It is stored both as the config's sn and as the app's user directory.
        String xPath = TtsComponent.getInstance().getConfig().getRootPath() + "/" + UserConfigComponent.getInstance().getUserInfo().getResult().getUserId();
        UserConfigComponent.getInstance().setSn(xPath);

        Logger2.info( "[main界面]设置用户文件路径 path:" + xPath);
        AppPaths.setUserDir(xPath);
    }

    // 设置列表的emptyView
    public void setupEmptyView() {
        mainView.getRecyclerView().setEmptyView(mainView.getEmptyLayout());
    }

    // 初始化结果列表
    public void initRecycler() {
        // Creates the layout manager and adapter that the other list methods use; the
        // ListenerDelegate is also kept in a field so addTranslatingStatus can release it.
        layoutManager = new LinearLayoutManager(mainView.getActivity(), LinearLayoutManager.VERTICAL, false);
        mainView.getRecyclerView().setLayoutManager(layoutManager);

        adapter = new MultiItemTypeAdapter<TranslateResultModel>(mainView.getActivity(), items);
        adapter.addItemViewDelegate(new ErrorDelegate());
        adapter.addItemViewDelegate(new ExpandDelegate(mainView));
        adapter.addItemViewDelegate(new LoadingDelegate());
        adapter.addItemViewDelegate(new ModelDelegate());
        adapter.addItemViewDelegate(new NoSearchDelegate(mainView));

        loadingDelegate = new ListenerDelegate();
        adapter.addItemViewDelegate(loadingDelegate);
        TranslateDelegate translationDelegate = new TranslateDelegate(mainView, this);
        adapter.addItemViewDelegate(translationDelegate);
        mainView.getRecyclerView().setAdapter(adapter);
    }

    public void updateNetworkStatus() {
        // Reports 0 when the device is connected and the network is up, 2 when connected without
        // network, and 1 whenever the device is disconnected, whatever the network state.
        if (DeviceComponent.getInstance().isConnected()) {
            if (!mainView.isNetworkAvailable()) {
                statusView.onBleStatusChanged(2);
            } else {
                statusView.onBleStatusChanged(0);
            }
        } else {
            statusView.onBleStatusChanged(1);
        }

    }

    public void onBleStateChanged( boolean isEnable) {
        // Resets the command state on every change, whether the adapter was turned on or off.
        BleCommands.getInstance().resetState();
        if (isEnable) {
            return;
        }
    }


    /**
     * 在列表末尾添加listener状态，
     * 末尾状态可复用时直接替换为listener状态
     */
    public void addListeningStatus() {
        Logger2.info("[mainPresenter] addStatusListener main.size is %s", items.size());
        // An empty list gets a listening row and a full refresh.
        if (items.size() == 0) {
            TranslateResultModel model = new TranslateResultModel();
            model.setFeedback(FeedbackEnum.STATUS_LISTENER.getStatus());
            items.add(model);
            adapter.notifyDataSetChanged();
        } else {
            TranslateResultModel temp = items.get(items.size() - 1);
            Logger2.info("[mainPresenter] addStatusListener model %s", temp.toString());
            // A finished trailing row (none, not found, translation or expanded) stays, and a new
            // listening row is appended after it. Any other trailing type, such as loading or
            // listening, is reused by switching its status. So a five-row list ending in a loading
            // row keeps size 5, and index 4 becomes a listening row.
            if (ItemTypes.getItemType(temp) == ItemTypes.TYPE_NONE
                    || ItemTypes.getItemType(temp) == ItemTypes.TYPE_NO_SEARCH
                    || ItemTypes.getItemType(temp) == ItemTypes.TYPE_TRANSLATOR
                    || ItemTypes.getItemType(temp) == ItemTypes.TYPE_EXPAND) {
                TranslateResultModel listener = new TranslateResultModel();
                listener.setFeedback(FeedbackEnum.STATUS_LISTENER.getStatus());
                items.add(listener);
                adapter.notifyItemInserted(items.size() - 1);
                mainView.getRecyclerView().scrollToPosition(items.size() - 1);
            } else {
                temp.setFeedback(FeedbackEnum.STATUS_LISTENER.getStatus());
                adapter.notifyItemChanged(items.size() - 1);
                mainView.getRecyclerView().scrollToPosition(items.size() - 1);
            }
        }
    }


    public void addTranslatingStatus() {
        // Needs at least one row. Only a trailing listening row changes, turning into loading
        // after its delegate is released; any other trailing row is logged and left alone.
        if (items.size() < 1) {
            Logger2.error("[mainPresenter] addStatusTranslate mainData.size is %S", items.size());
            return;
        }
        TranslateResultModel temp = items.get(items.size() - 1);
        Logger2.info("[mainPresenter] addStatusListener resultModel status is TYPE_LISTENER ?  %s", ItemTypes.getItemType(temp) == ItemTypes.TYPE_LISTENER);
        if (ItemTypes.getItemType(temp) == ItemTypes.TYPE_LISTENER) {
            loadingDelegate.release();
            temp.setFeedback(FeedbackEnum.STATUS_LOADING.getStatus());
            adapter.notifyItemChanged(items.size() - 1);
            mainView.getRecyclerView().scrollToPosition(items.size() - 1);
        } else {
            Logger2.info("[mainPresenter] addStatusListener resultModel status is  ?  %s", temp.getFeedback());
        }
    }

    /**
     * @param sId sid 唯一标记
     * @param word 翻译结果
     */
    public void fillPendingResult(String sId,String word) {
        // Fills the pending record held by BleReceiveManager but does not add it to the list;
        // replaceTrailingStatus puts it there later. The record must already exist.
        TranslateResultModel item = BleReceiveManager.getInstance().getReceiveRecord();
        item.setSid(sId);
        item.setError(EAIError.OK.code);
        item.setWord(word);
        item.setUserWord(word);
    }


    /**
     最后一个状态类型检查，如果是loading状态，
     用待填充的结果数据替换掉它。
     */
    public void replaceTrailingStatus() {
        if(items.size()<=0){
            Logger2.info("⚠️⚠️⚠️ addStatusToMain mainData.size()");
            return;
        }
        Logger2.info("当前使用的  数据集合 对象 size %s", items.size());
        TranslateResultModel resultModel = items.get(items.size() - 1);
        Logger2.info("addStatusToMain model %s", resultModel.toString());
        // Acts only on a trailing loading row, which is removed so the pending record takes its
        // index. The size is unchanged, so notifyItemChanged on the last index redraws that slot.
        // The record is then cleared in BleReceiveManager so it is placed only once.
        if (ItemTypes.getItemType(resultModel) == ItemTypes.TYPE_LOADING) {
            items.remove(items.size() - 1);
            TranslateResultModel refModel = BleReceiveManager.getInstance().getReceiveRecord();
            items.add(refModel);
            adapter.notifyItemChanged(items.size() - 1);
            mainView.getRecyclerView().scrollToPosition(items.size() - 1);
            BleReceiveManager.getInstance().setReceiveRecord(null);
        }
    }

    /**
     * @param word 查询条件
     */
    public void searchWord(String word) {
        // Every outcome writes into the pending record from BleReceiveManager rather than into
        // items. The not-found branches fall back to a default remark when the toast is null or
        // empty, speak it, and leave the list unchanged; the swap comes from
        // replaceTrailingStatus, which sendAudio runs.
        model.search(word, new SimpleCallback<SearchNewBean>() {
            @Override
            public void onSuccess(SearchNewBean bean) {
                Logger2.info("getSearchModelSearch refBean %s", bean.toString());
                // ret 2 means no match: the record becomes a not-found row, and on this path its
                // error code is not set to OK.
                if (bean.getRet() == 2) {
                    //没查到
                    currentAudioPath = "";
                    //返回数据没匹配到的时候
                    TranslateResultModel tempModel = BleReceiveManager.getInstance().getReceiveRecord();
                    tempModel.setFeedback(FeedbackEnum.STATUS_NO_SEARCH.getStatus());
                    String info = bean.getToast();
                    if(info == null || "".equals(info)){
                        info = "未找到相关译义";
                    }
                    tempModel.setRemark(info);
                    tempModel.setTtsInfo(info);
                    TTSFactory.getInstance().stop();
                    TTSFactory.getInstance().speak(info);
                    return;
                }

                TranslateResultModel tempModel = BleReceiveManager.getInstance().getReceiveRecord();
                tempModel.setError(EAIError.OK.code);
                currentAudioPath = "";
                List<RefNewBean.ResultBean.WordListBean.DataBean> dataBeans = bean.getResult().getData();
                // A null or empty data list, a null first entry, or a first entry without usable
                // first-semantic text all get the same not-found handling.
                if (dataBeans == null || dataBeans.size() == 0) {
                    //返回数据没匹配到的时候
                    tempModel.setFeedback(FeedbackEnum.STATUS_NO_SEARCH.getStatus());
                    String info = bean.getToast();
                    if(info == null || "".equals(info)){
                        info = "未找到相关译义";
                    }
                    tempModel.setRemark(info);
                    tempModel.setTtsInfo(info);
                    TTSFactory.getInstance().stop();
                    TTSFactory.getInstance().speak(info);
                } else {
                    RefNewBean.ResultBean.WordListBean.DataBean item = dataBeans.get(0);
                    if(item ==null){
                        tempModel.setFeedback(FeedbackEnum.STATUS_NO_SEARCH.getStatus());
                        String info = bean.getToast();
                        if(info == null || "".equals(info)){
                            info = "未找到相关译义";
                        }
                        tempModel.setRemark(info);
                        tempModel.setTtsInfo(info);
                        TTSFactory.getInstance().stop();
                        TTSFactory.getInstance().speak(info);
                    }else{
                        // The row keeps every data entry under the queried word, though only the
                        // first entry decides the result.
                        RefNewBean.ResultBean.WordListBean wordListBean = new RefNewBean.ResultBean.WordListBean();
                        wordListBean.setUser_word(word);
                        wordListBean.setData(dataBeans);
                        tempModel.setWordListBean(wordListBean);

                        // Only the first data entry and its first semantic are checked. An empty
                        // semantics list counts as not found.
                        if (item.getSemantics() == null || item.getSemantics().isEmpty() || item.getSemantics().get(0) == null || item.getSemantics().get(0).getValue().isEmpty()) {
                            tempModel.setFeedback(FeedbackEnum.STATUS_NO_SEARCH.getStatus());
                            String info = bean.getToast();
                            if(info == null || "".equals(info)){
                                info = "未找到相关译义";
                            }
                            tempModel.setRemark(info);
                            tempModel.setTtsInfo(info);
                            TTSFactory.getInstance().stop();
                            TTSFactory.getInstance().speak(info);
                        }else{
                            // The pronunciation is downloaded only when the first semantic has
                            // text. On success the path is kept for sendAudio and the first
                            // semantic is spoken. On failure the row still becomes expandable, but
                            // it is swapped in at once and an error tone plays instead.
                            model.downloadAudio(item.getAudio(), new SimpleCallback<String>() {
                                @Override
                                public void onSuccess(String audioPath) {
                                    Logger2.info("downloadAudio success audio %s , path %s", item.getAudio(), audioPath);
                                    currentAudioPath = audioPath;
                                    tempModel.setFeedback(FeedbackEnum.ExpandList.getStatus());
                                    tempModel.setTtsInfo(item.getSemantics().get(0).getValue());
                                    TTSFactory.getInstance().stop();
                                    TTSFactory.getInstance().speak(item.getSemantics().get(0).getValue());
                                }
                                @Override
                                public void onError(Throwable t) {
                                    Logger2.info("[mainPresenter] downloadAudio %s error %s", word, t.getMessage());
                                    tempModel.setFeedback(FeedbackEnum.ExpandList.getStatus());
                                    replaceTrailingStatus();
                                    BleAudioSender.getInstance().playRawResource(EAIError.TTS_ERROR);
                                }
                            });
                        }

                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                Logger2.info("[mainPresenter] getSearchModelSearch %s error %s", word, e.getMessage());
                // A failed search resets the translate status to none, marks the pending record as
                // an error, swaps it in for the loading row and plays the generic error sound.
                TtsComponent.getInstance().getConfig().setTranslateStatus(TranslateStatusEnum.TRANSLATE_NONE.getStatus());
                BleReceiveManager.getInstance().getReceiveRecord().setFeedback(FeedbackEnum.STATUS_ERROR.getStatus());
                replaceTrailingStatus();
                BleAudioSender.getInstance().playRawResource(EAIError.ERROR);
            }
        });
    }

    private void replaceStatusOnMain() {
        replaceTrailingStatus();
    }


    public void sendAudio( byte[] audio) {
        // The list swap is posted through RxThreads.main, while playback is started right away on
        // the calling thread. With a downloaded path, the file's bytes are read and passed to
        // concatBytes as the first argument, with the incoming chunk second.
        RxThreads.main(() -> {
            replaceStatusOnMain();
        });
        if (currentAudioPath == null || currentAudioPath.isEmpty()) {
            BleAudioSender.getInstance().playSegment(audio, -1);
        } else {
            byte[] localAudio = model.readAudioFile(currentAudioPath);
            byte[] mergedAudio = model.concatBytes(localAudio, audio);
            BleAudioSender.getInstance().playSegment(mergedAudio, -1);
        }
    }


    public void saveAudioChunk(int index, byte[] data, boolean isFinal, String sid) throws IOException {
        String path = TtsComponent.getInstance().getConfig().getRootPath() + "/audio";
        // The file is root/audio/<sid>.g722, for example root/audio/abc.g722 for sid abc. If that
        // file already exists, the call returns before writing. Otherwise the data is appended
        // through a stream that is closed in finally even when write throws, and any IOException
        // reaches the caller.
        File audioFile = new File(path, "/" + String.format("%s.g722", sid));
        if (audioFile.exists()) {
            return;
        }
        Logger2.info("[mainPresenter] saveG722Data path %s", path + "/" + String.format("%s.g722", sid));
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(audioFile, true));
        try {
            dos.write(data);
        } finally {
            dos.close();
        }
    }
}
