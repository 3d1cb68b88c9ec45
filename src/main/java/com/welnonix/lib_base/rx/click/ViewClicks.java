/*
 * Turns a View's clicks into an RxJava stream and throttles them before calling a callback.
 * Subscribing installs a click listener on the view, replacing any listener set before, and each
 * click emits the view while the stream is not disposed.
 */
package com.welnonix.lib_base.rx.click;

import android.annotation.SuppressLint;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ViewClicks {

    public interface ClickCallback<T> {
        void onClick(T t);
    }

    /**
     * Example with time 500: clicks at 0, 200 and 600 ms reach onNext at 0 and 600 ms. The
     * subscription is not kept, so throttling lasts until the view's listener is replaced.
     */
    @SuppressLint("CheckResult")
    public static void throttleClicks(View view, long time, final ClickCallback<View> onNext) {
        // Lets the first click through and drops the others for the next time milliseconds.
        toClickObservable(view).throttleFirst(time, TimeUnit.MILLISECONDS).subscribe((Consumer<View>) onNext::onClick);
    }

    private static Observable<View> toClickObservable(View view) {
        return Observable.create(new ClickObservable(view));
    }

    private static int clickCount = 0;

    private static class ClickObservable implements ObservableOnSubscribe<View> {
        private View view;

        public ClickObservable(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(ObservableEmitter<View> e) throws Exception {
            view.setOnClickListener(v -> {
                if (!e.isDisposed()) {
                    e.onNext(view);
                }
            });
        }
    }
}
