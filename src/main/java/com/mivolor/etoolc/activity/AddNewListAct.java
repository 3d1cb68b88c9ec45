/*
 * Shows a word list and submits it through an AddWordsPresenter built on TextbookWordApi. The
 * presenter drives the screen through the AddWordsView callbacks. onRecordBegin shows the list and
 * confirm button and hides the empty-state image, text and button; showEmptyState does the
 * reverse. readAsset shows a dialog with the given text. Confirm forwards to presenter.submit, and
 * the empty-state button closes the screen.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;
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
import com.mivolor.etoolc.api.TextbookWordApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.contract.WordListContract;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.presenter.AddWordsPresenter;

public class AddNewListAct extends MyBaseAct implements WordListContract.AddWordsView {

    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.act_add_new_words_ry)
    RecyclerView actAddNewWordsRy;
    @BindView(R.id.act_add_new_words_sure)
    TextView actAddNewWordsSure;
    @BindView(R.id.act_add_new_words_img)
    ImageView actAddNewWordsImg;
    @BindView(R.id.act_add_new_words_tv)
    TextView actAddNewWordsTv;
    @BindView(R.id.act_add_new_words_btn)
    TextView actAddNewWordsBtn;

    private BackClickBinder titleHelper;
    private AddWordsPresenter presenter;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_add_newwords_list;
    }

    @Override
    protected void initViews() {
        titleHelper = new BackClickBinder();
        presenter = new AddWordsPresenter(this, new TextbookWordApi());

    }

    /**
     * Returns the bound list view, which stays null until ButterKnife.bind has run in onCreate.
     */
    public RecyclerView getRecyclerView() {
        return actAddNewWordsRy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListeners() {
        // Uses titleHelper and presenter, so this relies on initViews having created them first.
        titleHelper.bindTitleAndBack(this, titleTv, actMainDrawHeardImg, "添加新词");
        presenter.attach(this);
        // Both buttons go through throttleClicks with a 1000 ms window. The empty-state button
        // only finishes the screen, while confirm hands off to the presenter.
        ViewClicks.throttleClicks(actAddNewWordsBtn, 1000, this::onBackClick);
        ViewClicks.throttleClicks(actAddNewWordsSure, 1000, this::onSureClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSureClick(View v) {
        presenter.submit();
    }

    @Override
    protected void loadData() {

    }

    /**
     * This method and showEmptyState set the same five views to opposite visibilities, so only one
     * of the two layouts is visible after either call.
     */
    @Override
    public void onRecordBegin() {
        actAddNewWordsRy.setVisibility(View.VISIBLE);
        actAddNewWordsSure.setVisibility(View.VISIBLE);

        actAddNewWordsImg.setVisibility(View.GONE);
        actAddNewWordsTv.setVisibility(View.GONE);
        actAddNewWordsBtn.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        actAddNewWordsRy.setVisibility(View.GONE);
        actAddNewWordsSure.setVisibility(View.GONE);

        actAddNewWordsImg.setVisibility(View.VISIBLE);
        actAddNewWordsTv.setVisibility(View.VISIBLE);
        actAddNewWordsBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void readAsset(String wordlist) {
        // Shows the given text in a dialog built by DialogHelper.
        DialogHelper.show(this, wordlist);
    }
}
