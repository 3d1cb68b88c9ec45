/*
 * Tests ViewClicks.throttleClicks on virtual time. The computation scheduler is replaced with a
 * TestScheduler, so the 1000 ms window passes only when the test advances it. Clicks at 0 ms and
 * 999 ms after the first click are dropped, and a click at 1000 ms passes.
 */
package com.welnonix.lib_base.rx.click;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Click throttling: the first click passes, the rest are dropped until the window has passed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewClicksTest {

    @After
    public void tearDown() {
        // The scheduler handler is global to RxJava, so it is reset to keep other tests on real
        // time.
        RxJavaPlugins.reset();
    }

    @Test
    public void dropsClicksInsideTheWindow() {
        TestScheduler scheduler = new TestScheduler();
        // Installed before throttleClicks is called, so any computation scheduler it asks for is
        // the virtual one.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        View view = new View(RuntimeEnvironment.getApplication());
        AtomicInteger clicks = new AtomicInteger();
        ViewClicks.throttleClicks(view, 1000L, v -> clicks.incrementAndGet());

        view.performClick();
        view.performClick();
        scheduler.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(1, clicks.get());

        // Reaching exactly 1000 ms reopens the window, so the click made at that moment counts.
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks.get());
    }
}
