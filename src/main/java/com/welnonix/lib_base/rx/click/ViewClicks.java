package com.welnonix.lib_base.rx.click;

import android.annotation.SuppressLint;
import android.view.View;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.util.concurrent.TimeUnit;

/**
 * Click streams are never disposed; the listener stays on the view until it is replaced.
 */
public class ViewClicks {

    public interface ClickCallback<T> {
        void onClick(T t);
    }

    @SuppressLint("CheckResult")
    public static void throttleClicks(View view, long time, final ClickCallback<View> onNext) {
        // Applies the b(time) operator over the click stream before it reaches onNext; time is in
        // milliseconds.
        toClickObservable(view).b(time, TimeUnit.MILLISECONDS).a((f<View>) onNext::onClick);
    }

    private static i<View> toClickObservable(View view) {
        return i.a(new ClickObservable(view));
    }

    private static int clickCount = 0;

    private static class ClickObservable implements k<View> {
        private View view;

        public ClickObservable(View view) {
            this.view = view;
        }

        @Override
        public void a(j<View> e) throws Exception {
            // Replaces any existing click listener on the view; clicks after disposal are dropped.
            view.setOnClickListener(v -> {
                if (!e.isDisposed()) {
                    e.onNext(view);
                }
            });
        }
    }
}
