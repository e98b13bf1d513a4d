/*
 * Static helpers for an Android music player's screens: they build bare AdView objects, check for
 * a network, turn a play position into a percentage, derive a title from a file path, show or hide
 * the soft keyboard, and place ad views into layouts. The ad helpers read shared static state in
 * Animations (popupAdView, popupAdLoaded, listAdView, listAdLoaded, nativeAdView). Those fields
 * must be set before the helpers that use them are called, or the calls fail on a null view. A
 * view moved by moveInto is detached from its old parent first, so one shared ad view can travel
 * between screens.
 */
package com.garmerex.offline.mp3.music.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garmerex.offline.mp3.music.models.Song;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class MusicUtils {

    /** Where the list ad goes in a list of songs. */
    private static final int LIST_AD_POSITION = 3;

    /**
     * Each factory returns a fresh AdView tied to the activity; no ad unit, size or request is set
     * on it here.
     */
    public static AdView createMainBannerAdView(final Activity activity) {
        return new AdView(activity);
    }

    public static AdView createExitAdView(final Activity activity) {
        return new AdView(activity);
    }

    public static AdView createNativeAdView(final Activity activity) {
        return new AdView(activity);
    }

    public static AdView createListAdView(final Activity activity) {
        return new AdView(activity);
    }

    public static AdView createPopupAdView(final Activity activity) {
        return new AdView(activity);
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network info at all when the device has no connection, so the null
        // check must come before isConnected.
        return info != null && info.isConnected();
    }

    /** The position as a percentage of the duration, 0 to 100; 0 when the duration is 0. */
    public static int getProgressPercent(final int position, final int duration) {
        if (duration == 0) {
            return 0;
        }
        // Multiplying as a long keeps position * 100 from overflowing int on long tracks. For
        // example, 90000 ms of 180000 ms gives 9000000 / 180000 = 50. A position past the end,
        // such as 200000, gives 111, which the clamp turns into 100.
        return (int) Math.min(100, Math.max(0, position * 100L / duration));
    }

    /** Hides the popup ad, the only floating view, or shows it when asked and loaded. */
    public static void setFloatingVisible(final Activity activity, final boolean visible) {
        // The view becomes GONE rather than INVISIBLE, so a hidden popup ad takes no layout space;
        // asking for visible before the ad has loaded still hides it.
        Animations.popupAdView.setVisibility(visible && Animations.popupAdLoaded ? View.VISIBLE : View.GONE);
    }

    /** Puts the list ad once into a list of songs, when it has loaded. */
    public static void addAdItems(final List<Object> items) {
        if (Animations.listAdLoaded) {
            // The index is capped by the list size so add never throws: a 10-item list gets the ad
            // at index 3, and a 2-item list gets it at index 2, the end. Each call adds one more
            // reference, so call it once per freshly built list.
            items.add(Math.min(LIST_AD_POSITION, items.size()), Animations.listAdView);
        }
    }

    /** 0 for a song, 1 for an ad item, -1 for a position outside the list (the search row). */
    public static int getItemType(final List<Object> items, final int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        // Anything that isn't a Song, including the ad view added by addAdItems, counts as type 1.
        return items.get(position) instanceof Song ? 0 : 1;
    }

    /** The file name without its folder or extension. */
    public static String getTitleFromPath(final String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is kept. For example,
        // "/sdcard/Music/Yellow Sky.mp3" becomes "Yellow Sky.mp3" here and "Yellow Sky" below.
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with its only dot, such as ".mp3", whole
        // instead of returning an empty title.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void setKeyboardVisible(final Activity activity, final boolean visible) {
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!visible) {
            // Hiding uses the decor view's window token, so it works whichever view holds focus.
            // Showing needs a focused view, and does nothing when there is none.
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } else if (activity.getCurrentFocus() != null) {
            manager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Moves the native ad into the given container. */
    public static void loadAds(final ViewGroup container) {
        moveInto(container, Animations.nativeAdView);
    }

    /** Moves a shared view from its parent, if any, into the container. */
    public static void moveInto(final ViewGroup container, final View view) {
        // A view can have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is removed from its old parent first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
