/*
 * Shows one study card's text above a position label and a progress bar. The constructor packs the
 * text, a zero-based index and the total into the fragment arguments, and initView reads them
 * back, so the empty constructor rebuilds the same card. Both the label and the bar show the index
 * plus one.
 */
package com.mivolor.etoolc.fragment.study3;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;

public class StudyIndexFragment extends BaseFragment {

    private String text;
    private int index, total;

    /** The system's constructor when it recreates the screen; the card comes from the arguments. */
    public StudyIndexFragment() {
    }

    /**
     * Nothing goes into the fields here; they stay empty until initView copies them out of the
     * arguments.
     */
    public StudyIndexFragment(String text, int index, int total) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("index", index);
        args.putInt("total", total);
        setArguments(args);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_index;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // requireArguments throws if no arguments were set, and getInt falls back to 0 for a
        // missing key.
        text = requireArguments().getString("text");
        index = requireArguments().getInt("index");
        total = requireArguments().getInt("total");

        ((TextView) view.findViewById(R.id.index_tv)).setText(text);
        ((TextView) view.findViewById(R.id.index_buttom)).setText(String.format("%s / %s", index + 1, total));
        // With index 2 and total 10 the label reads "3 / 10" and the bar fills to 3 of 10, so the
        // last card (index total - 1) fills it completely.
        ProgressBar progressBar = view.findViewById(R.id.progress);
        progressBar.setMax(total);
        progressBar.setProgress(index + 1);

    }

    @Override
    protected void initListener() {

    }

    public static StudyIndexFragment newInstance(String text, int index, int total) {
        return new StudyIndexFragment(text, index, total);
    }

}
