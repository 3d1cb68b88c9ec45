/*
 * Shows the current textbook: title, size, day counters, study progress and cover, with buttons to
 * start studying or pick another book. BookInfoPresenter loads the book in onStart and fills the
 * page through the BookInfoView setters. Clicks go to a StudyInfoListener set by the host and are
 * ignored while none is set. The textbook id and type come from the arguments written by
 * newInstance, and the static fields serve as the fallback when the arguments are absent.
 */
package com.mivolor.etoolc.fragment.study2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyProgressApi;
import com.mivolor.etoolc.contract.StudyInfoContract;
import com.mivolor.etoolc.presenter.BookInfoPresenter;
import com.zhytek.lib_img.ImageLoader;

public class StudyInfoFragment extends BaseFragment implements StudyInfoContract.BookInfoView {
    /**
     * These ids are static, so every instance shares them. The latest newInstance call
     * overwrites them for all instances.
     */
    private static int textbookId;
    private static int textbookType;
    /**
     * Argument keys. textbookId() and textbookType() read these values back.
     */
    private static final String ARG_TEXTBOOK_ID = "textbook_id";
    private static final String ARG_TEXTBOOK_TYPE = "textbook_type";
    private TextView dayLeftText;
    private TextView dayRightText;
    private TextView titleText;
    private TextView sizeText;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private TextView permissionText;
    private View gotoStartView;
    private View selectBookView;
    private BookInfoPresenter presenter;
    /**
     * Null until setListener is called, so each click handler checks it.
     */
    private StudyInfoListener listener;

    public StudyInfoListener getListener() {
        return listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_study_info;
    }

    @Override
    protected void initPresenter() {
        presenter = new BookInfoPresenter(this, new StudyProgressApi());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        dayLeftText = view.findViewById(R.id.act_study_info_day_left);
        dayRightText = view.findViewById(R.id.act_study_info_day_right);
        titleText = view.findViewById(R.id.item_study_study_title);
        sizeText = view.findViewById(R.id.item_study_study_tv_top_size);
        permissionText = view.findViewById(R.id.item_study_study_permission);
        progressBar = view.findViewById(R.id.item_study_study_progress);
        gotoStartView = view.findViewById(R.id.item_study_study_goto_start);
        selectBookView = view.findViewById(R.id.item_study_study_select_book);
        coverImage = view.findViewById(R.id.item_study_study_cl);
    }

    @Override
    protected void initListener() {
        ViewClicks.throttleClicks(gotoStartView, 1000, this::onStartClick);
        // The cover and the select-book view both ask the host for the book picker.
        ViewClicks.throttleClicks(coverImage, 1000, this::onCoverClick);
        ViewClicks.throttleClicks(selectBookView, 1000, this::onSelectBookClick);
    }

    private void onStartClick(View it) {
        if(listener != null) {
            // The fixed 0 is the lesson type argument of onStudyStart. The book is this
            // instance's.
            listener.onStudyStart(textbookId(), presenter.getVersion(), 0, textbookType());
        }
    }

    private void onCoverClick(View it) {
        if(listener != null) {
            listener.onBookSelectRequested();
        }
    }

    private void onSelectBookClick(View it) {
        if(listener != null) {
            listener.onBookSelectRequested();
        }
    }

    /**
     * Reloads the book info with this instance's ids each time the fragment starts. The
     * false flag is passed through to the presenter unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.loadBookInfo(this, textbookId(), textbookType(), false);
    }

    /**
     * Prefers the argument and falls back to the static value when there are no arguments or no
     * key. For example, after newInstance(7, 2) and then newInstance(9, 1), the first fragment
     * still returns 7 from its own arguments, while the static field holds 9.
     */
    private int textbookId() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_TEXTBOOK_ID, textbookId) : textbookId;
    }

    /**
     * Follows the same fallback rule as textbookId(), using the type key.
     */
    private int textbookType() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_TEXTBOOK_TYPE, textbookType) : textbookType;
    }

    /**
     * Tips are not shown on this page.
     */
    @Override
    public void onTipChanged(String tip) {

    }


    /**
     * Stores the ids in the fragment arguments, so they survive re-creation of the process,
     * and also in the static fields.
     */
    public static StudyInfoFragment newInstance(int textbookId, int textbookType) {
        StudyInfoFragment.textbookId = textbookId;
        StudyInfoFragment.textbookType = textbookType;
        StudyInfoFragment fragment = new StudyInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEXTBOOK_ID, textbookId);
        args.putInt(ARG_TEXTBOOK_TYPE, textbookType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setDayLeft(int day) {
        dayLeftText.setText(String.valueOf(day));
    }

    @Override
    public void setDayRight(int day) {
        dayRightText.setText(String.valueOf(day));
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setSizeText(String text) {
        sizeText.setText(text);
    }

    @Override
    public void setProgress(int total, int study, String permission) {
        // Max is set before progress because ProgressBar clamps progress to max. For example,
        // total 40 and study 12 shows 12 of 40.
        progressBar.setMax(total);
        progressBar.setProgress(study);
        permissionText.setText(permission);
    }

    @Override
    public void loadCover(String coverUrl) {
        // Skipped when the fragment is detached, because the loader is built from the activity.
        if(getActivity() == null) return;
        new ImageLoader(getActivity()).load(R.mipmap.item_study_study, coverUrl, coverImage);
    }

    public void setListener(StudyInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks. This fragment itself calls onStudyStart and onBookSelectRequested.
     */
    public interface StudyInfoListener {
        void onStudyStart(int textbookId, int version, int lessonType, int textbookType);
        void onLoadError();
        void onBookSelectRequested();
    }
}
