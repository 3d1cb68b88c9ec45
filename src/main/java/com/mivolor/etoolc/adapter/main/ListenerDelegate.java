/*
 * Renders the listening row with a progress bar driven by a TickTimer. The delegate holds one
 * timer, so each bind cancels any running timer before starting a fresh 15-tick run at one-second
 * intervals. release cancels whatever timer is still running.
 */
package com.mivolor.etoolc.adapter.main;

import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.ui.progress.ImgProgressBar;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.concurrent.atomic.AtomicInteger;

public class ListenerDelegate implements ItemViewDelegate<TranslateResultModel> {
    /**
     * There is only one timer per delegate, and the most recent bind owns it.
     */
    TickTimer progressTimer;

    public ListenerDelegate() {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_listener;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_LISTENER;
    }

    private static void onTick(ImgProgressBar progressBar, AtomicInteger startProgress, long millisUntilFinished) {
        // Shows the current count and then increments it, so the first call shows 0 and moves the
        // counter to 1. The millisUntilFinished value is ignored.
        progressBar.setProgress(startProgress.getAndIncrement());
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {
        ImgProgressBar progressBar = (ImgProgressBar) holder.getView(R.id.item_listener_progress);
        // The maximum of 15 matches the 15 repeats passed to the timer below.
        progressBar.setMax(15);

        // Cancelling first stops an earlier run from still updating a progress bar after this
        // bind.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // advance the progress bar once per second, 15 ticks
        progressTimer = new TickTimer();
        // A fresh counter on each bind restarts the bar from 0.
        AtomicInteger startProgress = new AtomicInteger();
        progressTimer.startRepeating(15, 1000L, (millisUntilFinished) -> onTick(progressBar, startProgress, millisUntilFinished));
    }

    public  void release() {
        // Calling release twice, or calling it before any bind, does nothing because of the null
        // check.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }
}
