package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdListener (not rebuilt): a() loaded, a(int) failed, b()
 * closed; the app overrides what it needs.
 */
public class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
