package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (not rebuilt): it carries nothing, since no ad is
 * fetched.
 */
public class AdRequest {
}
