/*
 * Boots the app as Robolectric does from the manifest, starting the local servers first. It checks
 * that the application object is MyApplication and that it registered itself in
 * MyApplication.appContext. It then resolves the launcher intent to LogInAct and builds that
 * activity to see that the log-in button and the phone field are shown.
 */
package com.mivolor.etoolc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.mivolor.etoolc.activity.LogInAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AsrServer;
import standin.Backend;
import standin.CityLookupServer;
import standin.LogUploadServer;
import standin.TtsServer;

/**
 * The start, as Android runs it when the launcher icon is tapped: MyApplication, then the
 * manifest's launcher activity. It is also the README's start command
 * ({@code mvn test -Dtest=StartTest}), so it starts the stand-in servers the app talks to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLogInOnTheStartedApplication() throws Exception {
        // The servers are started before the application code runs, so any request the app makes
        // on startup finds a listener.
        Backend.start();
        AsrServer.start();
        TtsServer.start();
        LogUploadServer.start();
        CityLookupServer.start();

        Context app = RuntimeEnvironment.getApplication();
        // No @Config names an application class here, so Robolectric builds the one the manifest
        // declares.
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.appContext);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogInAct.class.getName(), launch.getComponent().getClassName());
        // setup runs the activity through create, start and resume and makes it visible, which
        // isShown needs.
        LogInAct act = Robolectric.buildActivity(LogInAct.class, launch).setup().get();
        assertTrue(act.findViewById(R.id.login).isShown());
        assertTrue(act.findViewById(R.id.input_phone_num).isShown());
    }
}
