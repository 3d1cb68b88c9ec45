package com.mivolor.etoolc.fragment.main;

import android.os.Bundle;
import android.view.View;

import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;

/**
 * The main screen's "我的" tab.
 */
public class StudyMeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_me;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
    }

    public static StudyMeFragment newInstance() {
        return new StudyMeFragment();
    }
}
