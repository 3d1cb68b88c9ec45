package com.welnonix.lib_base.rx;

import io.reactivex.i;
import io.reactivex.m;

import java.util.concurrent.TimeUnit;

/**
 * Holds one subscription at a time; cancel() disposes it and clears it so a new start is allowed.
 */
public class TickTimer {
    private io.reactivex.b.b disposable;

    public interface TickListener {
        void doNext(long t);
    }

    /**
     * Emits 0,1,2,... every period ms, starting immediately, and stops after totalTimes items;
     * ticks are delivered on the scheduler from a_2.a(). Unlike startDelayed, there is no guard,
     * so a second call overwrites disposable and the earlier timer can no longer be cancelled.
     */
    public void startRepeating(int totalTimes, final long period, final TickListener listener) {
        i.a(0L, period, TimeUnit.MILLISECONDS)
                .a(totalTimes)
                .a(io.reactivex.a.b.a_2.a())
                .subscribe(new m<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.b.b d) {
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
                        // Clears disposable on error or completion so startDelayed is not blocked
                        // by a finished run.
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });


    }


    /**
     * Ignored while any timer from this instance is still held, including a repeating one.
     */
    public void startDelayed(final long delay, final TickListener listener) {
        if (disposable != null) {
            return;
        }
        i.a(delay, TimeUnit.MILLISECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .subscribe(new m<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.b.b d) {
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
     * disposable is nulled only if it was still live; an already disposed one stays set and keeps
     * blocking startDelayed.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
