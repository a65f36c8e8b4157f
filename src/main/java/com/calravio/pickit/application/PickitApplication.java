/*
 * Keeps app-wide state: one static flag, shared by every screen, that asks the landing screen to
 * close the app.
 */
package com.calravio.pickit.application;

import android.app.Application;

public class PickitApplication extends Application {

    /**
     * Set when the app is to exit; LandingActivity.onResume clears it and exits 500 ms later.
     */
    public static boolean closeOnResume = false;
}
