/*
 * Shows the start screen before a spoken-answer round. A looping ValueAnimator drives a Lottie
 * loading animation by setting its progress, and the animator is cancelled when the view is
 * destroyed. The mode, stored in the arguments so that the empty constructor can rebuild the
 * screen, picks the prompt and the picture. Mode 3 picks the prompt about hearing Chinese and
 * img_nan, and any other mode picks the word prompt and img_nv.
 */
package com.mivolor.etoolc.fragment.study3;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;

public class StudyStartFragment extends BaseFragment {

    private int mode;
    private ValueAnimator animator;

    /** The system's constructor when it recreates the screen; the mode comes from the arguments. */
    public StudyStartFragment() {
    }

    /**
     * Only the mode goes into the arguments; initView reads it back into the field.
     */
    public StudyStartFragment(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_start;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // getInt returns 0 when no mode was stored, and 0 falls into the non-3 branch.
        mode = requireArguments().getInt("mode");

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.gif);
        lottieAnimationView.setAnimation("loading.json");

        // 创建一个 ValueAnimator
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        // Each 800 ms cycle runs the value from 0 to 1 and then starts over, so the Lottie
        // animation plays from start to end about every 0.8 s until it is cancelled.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> updateLottieProgress(lottieAnimationView, animation));
        // 开始动画
        animator.start();

        ((TextView) view.findViewById(R.id.tv_title)).setText(mode == 3 ? "听到中文后 \n 说出正确答案的序号" : "听到单词后 \n 说出正确答案的序号");

        ((ImageView) view.findViewById(R.id.img)).setImageResource(mode == 3 ? R.mipmap.img_nan : R.mipmap.img_nv);

    }

    // 更新 Lottie 动画的进度
    private static void updateLottieProgress(LottieAnimationView lottieView, ValueAnimator animation) {
        // getAnimatedValue returns a boxed Float here, because the animator was built with
        // ofFloat. The value falls in 0 to 1, the range Lottie's setProgress takes.
        float progress = (float) animation.getAnimatedValue();
        lottieView.setProgress(progress);

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the endless animation would keep the view it drives
        animator.cancel();
    }

    /**
     * Goes through the mode constructor, so the mode is always in the arguments.
     */
    public static StudyStartFragment newInstance(int mode) {
        return new StudyStartFragment(mode);
    }

}
