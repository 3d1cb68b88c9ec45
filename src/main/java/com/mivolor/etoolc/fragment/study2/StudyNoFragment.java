/*
 * Shows the empty study page with one button. Pressing it asks the host, through LoadDataListener,
 * to load data. The click is wired in initView, and it does nothing while no listener is set.
 */
package com.mivolor.etoolc.fragment.study2;

import android.os.Bundle;
import android.view.View;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;

public class StudyNoFragment extends BaseFragment {
    private LoadDataListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_study_no;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The button is looked up and bound in one step because no field keeps it. 1000 is the
        // throttle window passed to ViewClicks.
        ViewClicks.throttleClicks(view.findViewById(R.id.fg_main_study_btn), 1000, this::onStudyClick);
    }

    private void onStudyClick(View view) {
        if(listener != null) {
            listener.onLoadData();
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Implemented by the host, which decides what loading data means for this page.
     */
    public interface LoadDataListener {
        void onLoadData();
    }


    public void setLoadDataListener(LoadDataListener listener) {
        this.listener = listener;
    }

    public static StudyNoFragment newInstance() {
        return new StudyNoFragment();
    }
}
