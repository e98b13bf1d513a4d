/*
 * Static holder for values the screens share: fixed tab titles, one press animation instance, ad
 * views with their loaded flags, and the interstitial counter and flag. All of them are plain
 * static fields with no synchronization.
 */
package com.garmerex.offline.mp3.music.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shared values of the screens: the tab titles, the press effect, the ad views and their flags.
 */
public class Animations {

    /**
     * Indexed by pager position, so its length must match MainPagerAdapter's five pages.
     */
    public static final String[] tabTitles = {"Songs", "Recent", "Library", "Playlist", "More"};

    /** A short fade played on a pressed button. */
    public static final Animation clickAnimation = new AlphaAnimation(1f, 0.4f);

    static {
        // Set once in the static initializer; the single instance is shared by every button that
        // plays it.
        clickAnimation.setDuration(100);
    }

    public static AdView exitAdView;
    public static AdView mainBannerAdView;
    public static AdView nativeAdView;
    public static AdView secondNativeAdView;
    public static AdView listAdView;
    public static AdView popupAdView;
    public static final AdRequest adRequest = new AdRequest();

    public static boolean popupAdLoaded;
    public static boolean mainBannerPending;
    public static boolean nativeAdLoaded;
    public static boolean secondNativeAdLoaded;
    public static boolean listAdLoaded;

    /** Openings of the player screen, counted from -1; a return shows the interstitial at each multiple of 5. */
    public static int adCounter;
    public static boolean showInterstitial;
}
