package com.banana.lib;

import android.app.Activity;

/**
 * Stand-in for an outside library that can't be had (not rebuilt): asked on back, it shows
 * nothing and answers false, so the app goes on to its own exit dialog.
 */
public class a {

    public static boolean a(Activity activity, int mode, String contact, String appName) {
        return false;
    }
}
