/*
 * Shows one study card's text, with any "..." removed, above a position label and a progress bar.
 * The constructor packs the text, a zero-based index and the total into the arguments, and
 * initView reads them back, so a recreated fragment shows the same card. Both the label and the
 * bar show the index plus one.
 */
package com.mivolor.etoolc.fragment.study3;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;

public class StudyInfoFragment extends BaseFragment {

    private String text;
    private int index, total;

    /** The system's constructor when it recreates the screen; the card comes from the arguments. */
    public StudyInfoFragment() {
    }

    /**
     * The fields stay unset until initView reads these arguments back.
     */
    public StudyInfoFragment(String text, int index, int total) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("index", index);
        args.putInt("total", total);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The text argument must be present, because the replace call below dereferences it.
        text = requireArguments().getString("text");
        index = requireArguments().getInt("index");
        total = requireArguments().getInt("total");

        ((TextView) view.findViewById(R.id.text)).setText(text.replace("...", ""));
        ((TextView) view.findViewById(R.id.index_buttom)).setText(String.format("%s / %s", index + 1, total));

        // With index 0 and total 4 the label reads "1 / 4" and the bar sits at 1 of 4.
        ProgressBar progressBar = view.findViewById(R.id.progress);
        progressBar.setMax(total);
        progressBar.setProgress(index + 1);
    }

    @Override
    protected void initListener() {

    }

    public static StudyInfoFragment newInstance(String text, int index, int total) {
        return new StudyInfoFragment(text, index, total);
    }

}
