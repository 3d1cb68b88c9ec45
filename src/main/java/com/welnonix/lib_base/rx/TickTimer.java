/*
 * Runs one RxJava timer at a time and delivers its ticks to a TickListener on the main thread.
 * Both start methods store their subscription in disposable from onSubscribe. The completion and
 * error paths call cancel, so disposable returns to null when a timer ends. startDelayed refuses
 * to start while any timer is held, including a repeating one, and cancel stops whichever one is
 * running.
 */
package com.welnonix.lib_base.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TickTimer {
    /**
     * Null means no timer is held; it is set when a subscription begins and cleared by cancel.
     */
    private Disposable disposable;

    public interface TickListener {
        void doNext(long t);
    }

    /**
     * Emits 0,1,2,... every period ms, starting immediately, and stops after totalTimes items;
     * ticks are delivered on the main thread. Unlike startDelayed, there is no guard,
     * so a second call overwrites disposable and the earlier timer can no longer be cancelled.
     */
    public void startRepeating(int totalTimes, final long period, final TickListener listener) {
        // Example: totalTimes 3 and period 1000 emit 0, 1 and 2 at about 0, 1000 and 2000 ms and
        // then complete; totalTimes 0 completes without any tick.
        Observable.interval(0L, period, TimeUnit.MILLISECONDS)
                .take(totalTimes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        dispatch(aLong);
                    }

                    private void dispatch(Long aLong) {
                        if (listener != null) {
                            listener.doNext(aLong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the timer without telling the listener.
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });


    }


    public void startDelayed(final long delay, final TickListener listener) {
        if (disposable != null) {
            return;
        }
        // timer emits the single value 0 after delay ms and then completes, which clears
        // disposable so another start is accepted.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        dispatch(aLong);
                    }

                    private void dispatch(Long aLong) {
                        if (listener != null) {
                            listener.doNext(aLong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });

    }

    /**
     * Disposes the held subscription, if any, and clears it, also once it has finished.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
