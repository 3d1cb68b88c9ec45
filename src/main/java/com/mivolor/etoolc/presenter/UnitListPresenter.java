/*
 * Drives the unit list of one book. loadUnits fetches the data through MyBookWordApi, keeps the
 * book's id, type and name, and showUnits builds a vertical list of title rows and unit rows. That
 * list is shared with UnitDelegate, which tracks the checked rows. The selected-row count enables
 * or disables the delete button. In edit mode the user can select all and delete; exitEdit either
 * leaves edit mode or closes the activity. After a successful delete, the deleted rows are removed
 * locally, a Cancelled event is posted, and edit mode ends.
 */
package com.mivolor.etoolc.presenter;

import static com.welnonix.lib_base.logging.Logger2.logError;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.activity.AddNewWordsAct;
import com.mivolor.etoolc.activity.MyBookListAct;
import com.mivolor.etoolc.adapter.mybook.UnitDelegate;
import com.mivolor.etoolc.adapter.study.UnitTitleAdapter;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.UnitBean;
import com.mivolor.etoolc.contract.BookListContract;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.event.TransferEvents.Cancelled;
import com.mivolor.etoolc.api.MyBookWordApi;
import com.mivolor.etoolc.data.RefreshStyles;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 业务逻辑
 */
public class UnitListPresenter {
    private BookListContract.BookListView view; // UI接口
    private MyBookWordApi model; // 词书模式
    private MyBookListAct activity;
    private UnitDelegate selectAdapter;
    /**
     * Title rows and content rows are mixed in this one list, which is passed to UnitDelegate and
     * UnitTitleAdapter. Indices here are adapter positions.
     */
    private ArrayList<UnitDto> units;
    private com.zhy.adapter.recyclerview.MultiItemTypeAdapter adapter;

    //词书ID
    private String textbookId;
    //词书类型
    private String textbookType;
    /**
     * These three are refreshed on each successful loadUnits. The numeric values are turned into
     * strings by concatenation, for example 12 becomes "12".
     */
    private String textbookName;
    //编辑状态
    private boolean editing;


    private SmartRefreshLayout refreshLayout;

    public boolean isEditing() {
        return editing;
    }

    public UnitListPresenter(BookListContract.BookListView view, MyBookWordApi model) {
        this.view = view;
        this.model = model;
    }

    //前往新增词期页面
    public void startAddNewWords(MyBookListAct actMyBookList) {
        Bundle bundle = new Bundle();
        // The book's id, type and name are read from the model using the activity, not from the
        // fields filled by loadUnits.
        bundle.putInt("textbook_id", model.getTextbookId(actMyBookList));
        bundle.putInt("textbook_type", model.getTextbookType(actMyBookList));
        bundle.putString("textbook_name", model.getTextbookName(actMyBookList));
        actMyBookList.navigateToWithBundle(AddNewWordsAct.class, bundle);
    }

    /**
     * @param smartRefreshLayout 单元列表刷新
     */
    public void setupRefresh(MyBookListAct act, SmartRefreshLayout smartRefreshLayout) {
        // Pull-to-refresh calls loadUnits with the activity stored by the last loadUnits call, and
        // the footer style uses that same stored activity.
        this.refreshLayout = smartRefreshLayout;
        RefreshStyles.applyFooterStyle(activity, smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout smartRefreshLayout) {
        loadUnits(activity);
    }

    /**
     * @param activity 获取单元数据
     */
    public void loadUnits(MyBookListAct activity) {

        this.activity = activity;
        // The refresh spinner is stopped on success, on a non-zero ret and on error alike.
        model.getWordList(activity, new SimpleCallback<UnitBean>() {
            @Override
            public void onSuccess(UnitBean obj) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                if (obj.getRet() != 0) {
                    return;
                }
                textbookId = obj.getResult().getTextbook_id() + "";
                textbookType = obj.getResult().getTextbook_type() + "";
                textbookName = obj.getResult().getTextbook_name();
                showUnits(obj);
            }

            @Override
            public void onError(Throwable throwable) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /*
     * @param obj 展示单元列表
     */
    public void showUnits(UnitBean obj) {

        // Each load builds a new layout manager, adapter and UnitDelegate, so previous checks are
        // dropped.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        activity.getActMyBookRy().setLayoutManager(layoutManager);
        units = model.toUnitDtoList(obj);
        adapter = new com.zhy.adapter.recyclerview.MultiItemTypeAdapter<>(activity, units);
        selectAdapter = new UnitDelegate(activity, units, this);
        selectAdapter.setListener(new UnitDelegate.UnitListener() {
            @Override
            public void onCountChanged(int count) {
                // With 0 checked rows, the delete button reads "删除" and is dimmed and disabled.
                // With 3 checked, for example, it reads "删除(3)" and both buttons become opaque and
                // clickable.
                if (count == 0) {
                    activity.getActMyBookDelete().setText("删除");
                    activity.getActMyBookChangeName().setAlpha((float) 0.5);
                    activity.getActMyBookDelete().setAlpha((float) 0.5);
                    activity.getActMyBookDelete().setClickable(false);
                } else {
                    activity.getActMyBookDelete().setText(String.format("删除(%s)", count));
                    activity.getActMyBookChangeName().setAlpha((float) 1);
                    activity.getActMyBookDelete().setAlpha((float) 1);
                    activity.getActMyBookDelete().setClickable(true);
                    activity.getActMyBookChangeName().setClickable(true);
                }

            }

            @Override
            public void onSelectionChanged(Map<Integer, UnitDto> map) {
                System.out.println("select data: " + map);
            }

        });
        adapter.addItemViewDelegate(selectAdapter);
        adapter.addItemViewDelegate(new UnitTitleAdapter(units));
        activity.getActMyBookRy().setAdapter(adapter);
    }

    //编辑状态控制
    public void bindEditClick(){
        // This reads activity.getTitleRight(), so it has to run after loadUnits has stored the
        // activity.
        ViewClicks.throttleClicks(activity.getTitleRight(), 1000L, v -> toggleEdit(v));
    }

    //编辑状态切换
    private void toggleEdit(View v) {
        if (editing) {
            editing = false;
            activity.getTitleRight().setText("编辑");
            activity.getActMyBookChangeName().setVisibility(View.GONE);
            activity.getActMyBookDelete().setVisibility(View.GONE);
            if (selectAdapter != null) {
                selectAdapter.getCheckedPositions().clear();
            }

        } else {
            // On entering edit mode, both buttons are dimmed and delete is made unclickable until
            // onCountChanged reports a non-zero count.
            editing = true;
            activity.getTitleRight().setText("取消");
            activity.getActMyBookChangeName().setVisibility(View.VISIBLE);
            activity.getActMyBookDelete().setVisibility(View.VISIBLE);
            activity.getActMyBookChangeName().setAlpha((float) 0.5);
            activity.getActMyBookDelete().setAlpha((float) 0.5);
            activity.getActMyBookDelete().setClickable(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used as the back action. In edit mode it clears both selection maps and redraws; otherwise
     * it finishes the activity.
     */
    public void exitEdit() {
        if (editing) {
            editing = false;
            activity.getTitleRight().setText("编辑");
            activity.getActMyBookChangeName().setVisibility(View.GONE);
            activity.getActMyBookDelete().setVisibility(View.GONE);
            selectAdapter.getCheckedPositions().clear();
            selectAdapter.getSelectedUnits().clear();
            adapter.notifyDataSetChanged();

        } else {
            activity.finish();
        }
    }

    public void deleteSelected(MyBookListAct activity) {
        //删除已选择
        model.deleteWords(activity, selectAdapter, new SimpleCallback<BaseHttpResponse>() {
            @Override
            public void onSuccess(BaseHttpResponse obj) {
                if (obj.getRet() != 0) {
                    view.showToast(obj.getToast());
                    return;
                }
                Map<Integer, UnitDto> map = selectAdapter.getSelectedUnits();
                for (Map.Entry<Integer, UnitDto> o : map.entrySet()) {
                    // Rows are removed by value, not by their position keys, because each removal
                    // shifts later indices. With rows 2 and 3 selected, removing index 2 first
                    // would move the old row 3 to index 2.
                    units.remove(o.getValue());
                }
                //移除已删除
                adapter.notifyDataSetChanged();
                logError("[MyBookListModel] delete map %s", map);
                view.showToast("删除成功");
                //清空选择
                selectAdapter.getCheckedPositions().clear();
                selectAdapter.getSelectedUnits().clear();
                // The Cancelled event is posted on the default EventBus only after a successful
                // delete and after the selection has been cleared.
                EventBus.getDefault().post(new Cancelled());
                exitEdit();
            }

            @Override
            public void onError(Throwable throwable) {
                view.showToast("删除失败");
                // A failed request also leaves edit mode, which clears the selection.
                exitEdit();
            }
        });
    }

    public void selectAll() {
        ArrayList<UnitDto> units = selectAdapter.getUnits();
        Map<Integer, Boolean> checkedPositions = selectAdapter.getCheckedPositions();
        Map<Integer, UnitDto> selectedUnits = selectAdapter.getSelectedUnits();
        // Only rows of type Type_content are marked, each under its list index. For example,
        // [title, a, b, title, c] gives keys 1, 2 and 4, while title rows stay unchecked.
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).getType() == UnitDto.Type_content) {
                checkedPositions.put(i, true);
                selectedUnits.put(i, units.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
