/*
 * Checks that TickTimer's delayed start, timed on the computation scheduler, calls back on the
 * main thread after the delay, and that the same timer can start again once it has fired.
 */
package com.welnonix.lib_base.rx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A delayed timer fires on the main thread once its delay has passed, and may be started again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TickTimerTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void aDelayedTimerThatFiredStartsAgain() {
        TestScheduler scheduler = new TestScheduler();
        // The timer's delay runs on this test clock, so exactly 500 ms can be passed.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        TickTimer timer = new TickTimer();
        AtomicInteger fired = new AtomicInteger();

        for (int run = 1; run <= 2; run++) {
            // The second pass restarts the same timer after it has fired; a count of 2 shows the
            // restart took effect.
            timer.startDelayed(500L, t -> fired.incrementAndGet());
            scheduler.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            // The callback is delivered through the main looper, so it runs only once the looper
            // is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(run, fired.get());
        }
    }
}
