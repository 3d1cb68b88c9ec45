/*
 * Runs the unit selection screen before a study session. It loads the textbook's units, builds one
 * list that mixes unit titles and unit contents with selection, submits the chosen units, and
 * opens the study screen for a recording state. loadTextBook must run first because it stores the
 * activity that every other method uses. showUnitList connects adapters whose listener keeps
 * selectedCount and selectedUnits up to date. submitStudy sends selectedUnits and, on success,
 * keeps version and submitBean and sends a record command to the device. startStudy then packs
 * these values into a bundle and navigates.
 */
package com.mivolor.etoolc.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.AddNewWordsAct;
import com.mivolor.etoolc.activity.StartStudyAct;
import com.mivolor.etoolc.activity.StudyAct;
import com.mivolor.etoolc.activity.StudyNewAct;
import com.mivolor.etoolc.adapter.study.UnitContentAdapter;
import com.mivolor.etoolc.adapter.study.UnitTitleAdapter;
import com.mivolor.etoolc.api.StudyUnitApi;
import com.mivolor.etoolc.asr.AsrFactory;
import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.mivolor.etoolc.bean.UnitBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.contract.study.StartStudyView;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.event.TransferEvents;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class StartStudyPresenter {

    private StartStudyView view;
    private StudyUnitApi model;
    private MultiItemTypeAdapter unitAdapter;
    private TextBookSubmitBean submitBean;
    private StartStudyAct activity;
    private int version;
    /**
     * Latest selection count reported by the content adapter; refreshStartButton reads it to
     * decide whether to re-enable the start button.
     */
    private int selectedCount = 0;
    /**
     * Map from the content adapter's last onSelectedChanged call; it stays null until the first
     * change, and submitStudy rejects a null or empty map.
     */
    private Map<Integer, UnitDto> selectedUnits;
    /**
     * Set only when the model has no title name, so openAddNewWords may pass null.
     */
    private String textbookName;
    /**
     * true means the next select-all click selects everything; each click flips it.
     */
    private boolean selectAll = true;

    public StartStudyPresenter(StartStudyView view, StudyUnitApi model) {
        this.view = view;
        this.model = model;

    }

    /**
     * Stores the activity before anything else, because showUnitList and the button bindings read
     * it.
     */
    public void loadTextBook(StartStudyAct act) {

        this.activity = act;

        activity.showLoading(true);

        model.fetchUnits(act, new SimpleCallback<UnitBean>() {
            @Override
            public void onSuccess(UnitBean bean) {

                act.dismissLoading();

                if (bean.getRet() != 0) {
                    // The server's textbook name is used only when the model has no title name; on
                    // failure, the fallback "课程" is shown in the same case.
                    if (model.getTitleName(act) == null) {
                        view.setTitleText("课程");
                    }
                    view.showToast(bean.getToast());
                    return;
                }
                if (model.getTitleName(act) == null) {
                    textbookName = bean.getResult().getTextbook_name();
                    view.setTitleText(bean.getResult().getTextbook_name());
                }
                showUnitList(bean);
            }

            @Override
            public void onError(Throwable e) {
                act.dismissLoading();
                if (model.getTitleName(act) == null) {
                    view.setTitleText("课程");
                }
            }
        });
    }


    public void showUnitList(UnitBean bean) {

        // Nothing is built or bound when the result has no data, so the start and select-all
        // clicks stay unbound.
        if (bean.getResult().getData() == null) {
            return;
        }

        activity.getActStudyStartRy().addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false);

        activity.getActStudyStartRy().setLayoutManager(layoutManager);

        ArrayList<UnitDto> unitDtos = model.toUnitDtos(bean);

        // One MultiItemTypeAdapter holds both delegates over the same unitDtos list, and each
        // delegate draws the items of its own view type.
        unitAdapter = new MultiItemTypeAdapter<>(activity, unitDtos);

        UnitContentAdapter unitContentAdapter = new UnitContentAdapter(unitDtos, model.getLessonType(activity));

        unitContentAdapter.setListener(new UnitContentAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                selectedCount = count;
                String tips = String.format("开始(%s)", count);
                // The start button is enabled only with at least one selection and a connected
                // device; otherwise it is dimmed to half alpha. Example: a count of 3 while
                // connected shows "开始(3)" at full alpha, and a count of 0 shows "开始".
                if (count == 0 || !DeviceComponent.getInstance().isConnected()) {
                    activity.getActStudyStartBottomStart().setClickable(false);
                    activity.getActStudyStartBottomStart().setAlpha(0.5f);
                } else {
                    activity.getActStudyStartBottomStart().setClickable(true);
                    activity.getActStudyStartBottomStart().setAlpha(1.0f);
                }
                if (count == 0) {
                    activity.getActStudyStartBottomStart().setText("开始");
                } else {
                    activity.getActStudyStartBottomStart().setText(tips);
                }
            }

            @Override
            public void onSelectedChanged(Map<Integer, UnitDto> pos_indexes) {
                System.out.println("select data: " + pos_indexes);
                selectedUnits = pos_indexes;
            }
        });

        unitAdapter.addItemViewDelegate(unitContentAdapter);


        UnitTitleAdapter unitTitleAdapter = new UnitTitleAdapter(unitDtos);

        unitAdapter.addItemViewDelegate(unitTitleAdapter);

        activity.getActStudyStartRy().setAdapter(unitAdapter);

        // A title row reports a position range; updateSelection applies it to the content adapter
        // and then redraws the whole list.
        unitTitleAdapter.setListener(
                (start_pos, end_pos, setNotify) -> updateSelection(unitContentAdapter, start_pos, end_pos, setNotify)
        );

        // The select-size text and the select-all image both toggle all selections and share the
        // selectAll flag; the two overloads differ only in which adapter is updated first.
        ViewClicks.throttleClicks
                (activity.getActStudyStartBottomSelectSize(),
                        1000L,
                        view -> toggleSelectAll(unitTitleAdapter, unitContentAdapter, view));

        ViewClicks.throttleClicks
                (activity.getImgSelectAll(),
                        1000L,
                        view -> toggleSelectAll(unitContentAdapter, unitTitleAdapter, view));
    }

    private void updateSelection(UnitContentAdapter adapter, int startPos, int endPos, boolean setNotify) {
        adapter.selectRange(setNotify, startPos, endPos);
        unitAdapter.notifyDataSetChanged();
    }

    private void toggleSelectAll(UnitTitleAdapter titleAdapter, UnitContentAdapter adapter, View view) {
        Logger2.logError("全选 isSelectAll %s", selectAll);
        if (selectAll) {
            activity.getImgSelectAll().setImageResource(R.mipmap.act_main_item_select_true);
            titleAdapter.selectAll(true);
            adapter.selectAll(true);
            selectAll = false;
        } else {
            activity.getImgSelectAll().setImageResource(R.mipmap.act_main_item_select_false);
            titleAdapter.selectAll(false);
            adapter.selectAll(false);
            selectAll = true;
        }
        unitAdapter.notifyDataSetChanged();
    }

    private void toggleSelectAll(UnitContentAdapter adapter, UnitTitleAdapter titleAdapter, View view) {
        Logger2.logError("全选 isSelectAll %s", selectAll);
        if (selectAll) {
            activity.getImgSelectAll().setImageResource(R.mipmap.act_main_item_select_true);
            adapter.selectAll(true);
            titleAdapter.selectAll(true);
            selectAll = false;
        } else {
            activity.getImgSelectAll().setImageResource(R.mipmap.act_main_item_select_false);
            adapter.selectAll(false);
            titleAdapter.selectAll(false);
            selectAll = true;
        }
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * Needs loadTextBook to have stored the activity first.
     */
    public void bindStartButton() {

        ViewClicks.throttleClicks(activity.getActStudyStartBottomStart(), 1000L, view -> submitStudy((View) view));
    }

    public void bindTitle(TextView titleView) {
        titleView.setText(model.getTitleName(activity));
        activity.onRecordBegin().setOnClickListener(this::onBackClick);
    }


    public void bindFinishButton(StartStudyAct act, LinearLayout finish) {

        //点击完成按钮时，页面返回
        ViewClicks.throttleClicks(finish, 1000L,
                view -> finishWithEvent(act, (View) view));
    }

    /**
     * Besides finishing, posts TransferEvents.Progress(0) on the default EventBus.
     */
    private static void finishWithEvent(StartStudyAct act, View v) {
        act.finish();
        EventBus.getDefault().post(new TransferEvents.Progress(0));

    }

    private void onBackClick(View view) {
        activity.finish();
    }

    public void startAsr() {
        AsrFactory.getInstance().setAudioMode(model.getLessonType(activity));
    }

    /**
     * 重新刷新开始按钮的状态
     *
     */
    public void refreshStartButton() {
        // Connect states passed to the view: 1 when the device is disconnected, 2 when it is
        // connected but there is no network, 0 when both are available. The button is re-enabled
        // only when something is selected, and always disabled while disconnected.
        if (DeviceComponent.getInstance().isConnected()) {
            if (!activity.isNetworkAvailable()) {
                view.setConnectState(2);
            } else {
                view.setConnectState(0);
            }
            if (selectedCount != 0) {
                activity.getActStudyStartBottomStart().setClickable(true);
                activity.getActStudyStartBottomStart().setAlpha(1.0f);
            }
        } else {
            view.setConnectState(1);
            activity.getActStudyStartBottomStart().setClickable(false);
            activity.getActStudyStartBottomStart().setAlpha(0.5f);
        }
    }

    /**
     * 进入增加单词页面
     *
     */
    public void openAddNewWords() {
        Bundle bundle = new Bundle();
        bundle.putInt("textbook_id", model.getTextbookId(activity));
        bundle.putInt("textbook_type", model.getTextbookType(activity));
        bundle.putString("textbook_name", textbookName);
        activity.navigateToWithBundle(AddNewWordsAct.class, bundle);
    }

    /**
     * 处理增加单词的显示隐藏
     */
    public void updateVisibility(TextView tvAddWords) {
        // The add-words entry is shown only for textbook type 1.
        if (model.getTextbookType(activity) == 1) {
            tvAddWords.setVisibility(View.VISIBLE);
        } else {
            tvAddWords.setVisibility(View.GONE);
        }
    }


    private void submitStudy(View v) {

        // The checks run in order: device connection first, then the selection, which is rejected
        // when null or empty.
        if (!DeviceComponent.getInstance().isConnected()) {
            view.showToast("设备未连接");
            return;
        }
        if (selectedUnits == null) {
            view.showToast("请选择学习的单词");
            return;
        }

        if (selectedUnits.size() == 0) {
            view.showToast("请选择学习的单词");
            return;
        }

        activity.showLoading(true);

        model.submitWords(selectedUnits, activity, new SimpleCallback<TextBookSubmitBean>() {
            @Override
            public void onSuccess(TextBookSubmitBean bean) {
                activity.dismissLoading();

                if (bean == null) {
                    view.showToast("提交失败");
                    return;
                }
                if (bean.getRet() != 0) {
                    view.showToast("提交失败");
                    return;
                }
                // version and submitBean are kept for startStudy; navigation happens there, not in
                // this callback.
                version = bean.getResult().getVersion();
                submitBean = bean;

                Logger2.logError
                        ("[StartStudyAct] 提交学习单词 success %s", activity.getGson().toJson(bean));

                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_IN, RecordLiteEnum.STOP);
            }

            @Override
            public void onError(Throwable e) {
                activity.dismissLoading();
                view.showToast("网络异常");
                Logger2.logError
                        ("[StartStudyAct] 提交学习单词 error %s", e.getMessage());
            }
        });
    }

    public void startStudy(RecordEnum re) {
        // Only the RECORD_IN status leads to navigation; any other status is ignored.
        // selectedUnits must already be set, and its values are copied into the data list in the
        // map's iteration order.
        if (re.getStatus() == RecordEnum.RECORD_IN.getStatus()) {
            activity.dismissLoading();

            ArrayList<UnitDto> data = new ArrayList<>();
            for (Map.Entry<Integer, UnitDto> entry : selectedUnits.entrySet()) {
                data.add(entry.getValue());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            bundle.putSerializable("mTextBookSubmitBean", submitBean);
            bundle.putInt("textbook_id", model.getTextbookId(activity));
            bundle.putInt("textbook_type", model.getTextbookType(activity));
            bundle.putInt("version", version);
            bundle.putString("title_name", model.getTitleName(activity));
            bundle.putInt("lesson_type", model.getLessonType(activity));

            // Lesson types 3 and 4 open StudyNewAct, and every other type opens StudyAct with the
            // same bundle.
            if (model.getLessonType(activity) != 3 &&
                    model.getLessonType(activity) != 4) {
                activity.navigateToWithBundle(StudyAct.class, bundle);
            } else {
                activity.navigateToWithBundle(StudyNewAct.class, bundle);
            }
        }
    }
}
