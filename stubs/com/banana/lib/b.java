package com.banana.lib;

import android.content.Context;

/**
 * Stand-in for an outside library that can't be had (not rebuilt): started in the background at
 * launch, it does nothing.
 */
public class b {

    public static void a(Context context) {
    }
}
