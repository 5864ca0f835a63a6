/*
 * Builds LoginActivity after startServers and prints its title and every visible line of the
 * window to standard output; nothing is asserted, so the test fails only if startup throws.
 */
package com.goldendolphinapp.vclient;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the stand-in servers, then the launcher activity; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.startServers();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + "\n" + Host.screen(activity.getWindow().getDecorView()));
    }
}
