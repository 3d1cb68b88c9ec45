/*
 * Runs the word-book screen. It binds its views and hands itself and a MyBookApi to a
 * MyBookPresenter, which loads the list, drives refresh and edit mode, and adds, renames or
 * deletes books. The activity itself only builds the dialogs that collect a name or confirm a
 * delete, then passes the result to the presenter. loadData must run before initListeners, because
 * the title helper and presenter that initListeners uses are created there. A
 * TransferEvents.Cancelled event on the bus reloads the list, so the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.MyBookApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.contract.BookContract;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.presenter.MyBookPresenter;
import com.mivolor.etoolc.ui.CommandDialog;
import com.mivolor.etoolc.ui.rename.RenameDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhytek.lib_img.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的词本
 */
public class MeBookAct extends MyBaseAct implements BookContract.BookView {


    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.act_my_book_changeName)
    TextView actMyBookChangeName;
    @BindView(R.id.act_my_book_delete)
    TextView actMyBookDelete;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.act_main_ptr)
    SmartRefreshLayout actMainPtr;
    @BindView(R.id.act_my_book_ry)
    RecyclerView actMyBookRy;

    /**
     * Set in loadData. It is null until then and is handed out through getImageLoader.
     */
    private ImageLoader imageLoader;

    /**
     * Created in loadData with this activity as its view, and every user action on the screen is
     * forwarded to it.
     */
    private MyBookPresenter presenter;
    private BackClickBinder titleBarHelper;


    @Override
    protected int applyStatusBar() {
        return R.layout.activity_my_book;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

        titleBarHelper = new BackClickBinder();
        presenter = new MyBookPresenter(this, new MyBookApi());
        imageLoader = new ImageLoader(this);


    }

    /**
     * Uses titleBarHelper and presenter from loadData, so calling it before loadData throws a
     * NullPointerException. The title back image is wired to onBackPressed, so it leaves edit mode
     * the same way the back key does. Both text buttons are passed to ViewClicks.throttleClicks
     * with a 1000L value.
     */
    @Override
    protected void initListeners() {
        //设置标题栏内容
        titleBarHelper.bindTitleAndCallback(titleTv, actMainDrawHeardImg, "我的词书", this::onBackPressed);
        //设置标题栏右侧文字
        titleRight.setText("编辑");
        //加载词本
        presenter.loadBooks(this);
        // 重命名
        ViewClicks.throttleClicks(actMyBookChangeName, 1000L, view -> {
            showRenameDialog();
        });

        // 删除点击
        ViewClicks.throttleClicks(actMyBookDelete, 1000L, view -> {
            showDeleteDialog();
        });

        //设置刷新和编辑按钮
        presenter.setupRefresh(actMainPtr);
        // The right title text set above is given to the presenter, which binds the edit click to
        // it.
        presenter.bindEditClick(titleRight);


    }


    //事件绑定
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, as the platform requires. ButterKnife.bind then fills the
        // @BindView fields from the content view, which must already be set or the required
        // lookups throw.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // EventBus needs at least one @Subscribe method to register, and onMessageEvent provides
        // it. This is paired with the unregister in onDestroy so the bus keeps no reference to the
        // destroyed activity.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Does not call super.onBackPressed, so back presses, including the title back image, go only
     * to presenter.exitEdit and never finish the activity from here.
     */
    @Override
    public void onBackPressed() {
        presenter.exitEdit();
    }


    /**
     * 增加
     */
    @Override
    public void showAddBookDialog() {
        // The dialog is shown before its title, confirm and cancel handlers are set. The confirm
        // lambda captures this renameDialog so the handler can dismiss that same instance.
        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.init().bindViews().show();
        renameDialog.setTitle("添加词书")
                .setConfirmListener(contents -> onAddBookInput(renameDialog,contents))
                .bindCancelButton();
        // setFilters replaces any filters the input had with a single 24-character cap, so longer
        // typed or pasted text is cut at 24.
        renameDialog.getNameInput().setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(24) }
        );
    }

    private void onAddBookInput(RenameDialog renameDialog, String contents) {
        // The dialog closes before addBook runs. The text reaches the presenter exactly as typed,
        // so an empty string is passed through as well.
        renameDialog.dismiss();
        presenter.addBook(contents);
    }

    /**
     * 重命名词书
     */
    public void showRenameDialog() {
        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.init().bindViews().show();
        renameDialog.setTitle("重命名")
                .setConfirmListener(contents -> onRenameInput(renameDialog,contents))
                .bindCancelButton();
        // Same 24-character cap as in showAddBookDialog, so new and renamed names share one length
        // limit.
        renameDialog.getNameInput().setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(24) }
        );
    }

    private void onRenameInput(RenameDialog renameDialog, String contents) {
        renameDialog.dismiss();
        // editBook is given only the new name and no book identifier.
        presenter.editBook(contents);
    }

    /**
     * 删除词书
     */
    public void showDeleteDialog() {
        CommandDialog commandDialog = new CommandDialog(this);
        commandDialog.init().bindViews();
        commandDialog.setTitle("删除词书");
        // The message is built by string concatenation, so a null from getTextbookName shows as
        // the text null. For example, the name Unit 1 gives 是否删除词书Unit 1, with no space between.
        commandDialog.setMessage("是否删除词书"+presenter.getTextbookName())
                .setSureButton("删除", this::onConfirmDelete)
        .setNoButton("取消", MeBookAct::onCancelDelete)
        .show();
    }

    private static void onCancelDelete(View view) {
    }

    private void onConfirmDelete(View view) {
        // Runs only from the sure button. No book is passed, so which book is removed comes from
        // presenter state.
        presenter.deleteBook();
    }

    @Override
    public void showToast(String result) {
        DialogHelper.showMessage(this, result);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so loadBooks can touch views. Each
     * Cancelled event reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvents.Cancelled event) {
        presenter.loadBooks(MeBookAct.this);
    }



    /**
     * Public accessors to the bound views. Each returns null before ButterKnife.bind runs and
     * after the binding's unbind clears the field.
     */
    public TextView getActMyBookChangeName() {
        return actMyBookChangeName;
    }

    public TextView getActMyBookDelete() {
        return actMyBookDelete;
    }

    /**
     * 标题栏右侧文字
     */
    public TextView getTitleRight() {
        return titleRight;
    }

    /**
     * 词书列表
     */
    public RecyclerView getActMyBookRy() {
        return actMyBookRy;
    }

    /**
     * Null until loadData has run.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
