/*
 * Shows the review tab's static layout; initView wires nothing.
 */
package com.mivolor.etoolc.fragment.main;

import android.os.Bundle;
import android.view.View;

import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;

/**
 * The main screen's "复习" tab.
 */
public class StudyReviewFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        // The layout alone makes up this tab's content.
        return R.layout.fg_main_study_review;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
    }

    /**
     * A factory with no arguments, like the other main tabs.
     */
    public static StudyReviewFragment newInstance() {
        return new StudyReviewFragment();
    }
}
