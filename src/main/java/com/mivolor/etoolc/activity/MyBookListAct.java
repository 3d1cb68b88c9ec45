/*
 * Runs a list screen for one word book, titled from the textbook_name intent extra. Its units are
 * loaded, refreshed, edited and deleted through a UnitListPresenter backed by a MyBookWordApi.
 * Unlike MeBookAct, the presenter and title helper are created in initViews and loadData is empty,
 * so initViews must run before initListeners. The two bottom texts act as select-all and
 * delete-selected, and a separate text starts adding new words. A TransferEvents.Cancelled event
 * from the bus reloads the units.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.MyBookWordApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.contract.BookListContract;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.presenter.UnitListPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表跳转页
 */
public class MyBookListAct extends MyBaseAct implements BookListContract.BookListView {


    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.act_my_book_ry)
    RecyclerView actMyBookRy;
    @BindView(R.id.act_main_ptr)
    SmartRefreshLayout actMainPtr;
    @BindView(R.id.act_my_book_changeName)
    TextView actMyBookChangeName;
    @BindView(R.id.act_my_book_delete)
    TextView actMyBookDelete;
    /**
     * Bound as a TextView. It is the tap target that starts adding words.
     */
    @BindView(R.id.act_my_book_ll)
    TextView actMyBookLl;

    private UnitListPresenter presenter;
    private BackClickBinder titleBarHelper;


    @Override
    protected int applyStatusBar() {
        return R.layout.activity_my_book_list;
    }

    @Override
    protected void loadData() {

    }


    @Override
    protected void initViews() {

        // Must exist before initListeners, which calls into it straight away.
        presenter = new UnitListPresenter(this, new MyBookWordApi());
        titleBarHelper = new BackClickBinder();
    }

    @Override
    protected void initListeners() {
        // getStringExtra returns null when textbook_name was not put on the intent, and that null
        // is passed on as the title.
        titleBarHelper.bindTitleAndCallback(titleTv, actMainDrawHeardImg, getIntent().getStringExtra("textbook_name"), this::onBackPressed);
        titleRight.setText("编辑");
        presenter.loadUnits(this);
        // 点击添加
        ViewClicks.throttleClicks(actMyBookLl, 1000L, view -> {
            presenter.startAddNewWords(this);
        });
        // Here setupRefresh also receives the activity, and bindEditClick takes no view argument.
        presenter.setupRefresh(this, actMainPtr);
        presenter.bindEditClick();

        // 选择全部
        ViewClicks.throttleClicks(actMyBookChangeName, 1000L, view -> {
            // On this screen the view named changeName serves as select-all.
            presenter.selectAll();
        });

        // 删除点击
        ViewClicks.throttleClicks(actMyBookDelete, 1000L, view -> {
            // Only the activity is passed. The selection to delete is not given here.
            presenter.deleteSelected(this);
        });

    }


    @Override
    public void onBackPressed() {
        // Back, and the title back image wired to this method, only call exitEdit. super is not
        // called, so the activity is not finished here.
        presenter.exitEdit();
    }


    public TextView getTitleRight() {
        return titleRight;
    }

    /**
     * 列表
     */
    public RecyclerView getActMyBookRy() {
        return actMyBookRy;
    }

    public TextView getActMyBookChangeName() {
        return actMyBookChangeName;
    }

    /**
     * 删除
     */
    public TextView getActMyBookDelete() {
        return actMyBookDelete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy. onMessageEvent supplies the subscriber method
        // that registration requires.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvents.Cancelled event) {
        // Runs on the main thread and reloads every unit.
        presenter.loadUnits(MyBookListAct.this);
    }

    @Override
    public void showToast(String result) {
        DialogHelper.showMessage(this, result);
    }
}
