/*
 * Robolectric tests of MainActivity's shell: the five tabs and their title colours, when the
 * playing bar shows, the exit dialog with its delayed close and its remembered "never show again"
 * choice, ad reloading on connectivity, counting returns from the player for the interstitial,
 * running on with a disconnected service, and passing on uncaught exceptions. Each test builds its
 * own Host, so the database and the ad flags in Animations start fresh. Time is driven by idling
 * the main looper, either with idle here or with Host.settle when background work must also
 * finish.
 */
package com.garmerex.offline.mp3.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.utils.Animations;
import com.google.android.material.tabs.TabLayout;
import com.redrainbow.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Checks the tab count, each custom title against Animations.tabTitles, and that the selected
     * index alone is green while the rest are white.
     */
    private static void assertSelectedTab(Host host, int selected) {
        TabLayout tabs = host.activity.findViewById(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            TextView title = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(Animations.tabTitles[i], title.getText().toString());
            assertEquals(host.activity.getColor(i == selected ? R.color.green_common : R.color.white), title.getCurrentTextColor());
        }
    }

    /**
     * Advances only the main looper's clock; unlike Host.settle, it doesn't pause for background
     * threads.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void startShowsFiveTabsOverThePagerWithThePlayingBarHidden() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        assertSelectedTab(host, 0);
        assertEquals(5, ((ViewPager) host.activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        // No song has been played yet, so the bar stays hidden.
        assertEquals(View.GONE, host.activity.findViewById(R.id.rl_playing).getVisibility());
        assertTrue(((ImageView) host.activity.findViewById(R.id.iv_playing_icon_cache)).getDrawable() instanceof GifDrawable);
        assertNotNull(Animations.exitAdView);
        assertNotNull(Animations.popupAdView);
    }

    @Test
    public void changingTabRecoloursTheTitlesAndTab4HidesThePlayingBar() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // A song is played first so the bar has something to show; this way tab 4 hiding it and
        // tab 1 showing it again are both visible changes.
        Host.rows(host.songList()).get("Yellow Sky").performClick();
        host.settle();
        ViewPager pager = host.activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(4);
        assertSelectedTab(host, 4);
        assertEquals(View.GONE, host.activity.findViewById(R.id.rl_playing).getVisibility());
        pager.setCurrentItem(1);
        assertSelectedTab(host, 1);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.rl_playing).getVisibility());
    }

    @Test
    public void backAsksWithTheExitDialogYesClosesAfter150msNoStays() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // Two rounds show that after a No the dialog can be opened again and still holds the
        // shared exit ad.
        for (int i = 0; i < 2; i++) {
            host.activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertSame(Animations.exitAdView, ((android.view.ViewGroup) dialog.findViewById(R.id.ll_ads_container_exit)).getChildAt(0));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(1000);
            assertFalse(dialog.isShowing());
            assertFalse(host.activity.isFinishing());
        }
        host.activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs only tasks already due, and the close is posted 150 ms ahead, so the activity
        // isn't finishing yet; idle(150) then reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.activity.isFinishing());
        idle(150);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void neverShowAgainIsKeptAndTheNextBackClosesAtOnce() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        host.activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The choice is stored even though No was pressed, under the preference file and key named
        // here.
        assertTrue(host.activity.getSharedPreferences("com.garmerex.andlocalmusic.EXIT_APP_PREF", 0).getBoolean("EXIT_APP_SEL", false));
        // A second activity reads the stored choice; it must finish on back without a new dialog,
        // which the assertSame below confirms.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void connectivityReloadsTheAdsIntoTheTabsAndTheList() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // Three seconds let the start-up ad work run out before the callback is installed, so the
        // flag can only be set by the reload this broadcast triggers.
        idle(3000);
        final boolean[] loaded = new boolean[1];
        host.activity.setAdCallback(new MainActivity.AdCallback() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed() {
            }
        });
        host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertTrue(loaded[0]);
        assertSame(host.activity.findViewById(R.id.ll_ads_container_empty_song), Animations.nativeAdView.getParent());
        assertEquals(R.id.ll_ads_container_playlist, ((View) Animations.secondNativeAdView.getParent()).getId());
        // the banner shows 2.5 s after its load
        assertEquals(View.GONE, host.activity.findViewById(R.id.adView3).getVisibility());
        // settle gave 2.4 s, just short of the 2.5 s delay, so the banner was still GONE; 200 ms
        // more makes 2.6 s, and it shows.
        idle(200);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.adView3).getVisibility());
        // the songs tab, marked for refresh, reloads when shown again, with the list ad as a row
        host.activity.markTabForRefresh(0);
        ViewPager pager = host.activity.findViewById(R.id.viewpager);
        // Leaving the flagged tab and coming back is what triggers its reload.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        host.settle();
        // The ad view sits in a row container whose own parent is the song RecyclerView, so it was
        // added as a list item.
        assertSame(host.songList(), Animations.listAdView.getParent().getParent());
    }

    @Test
    public void theInterstitialShowsOnTheFirstReturnFromThePlayerThenEveryFifth() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        for (int back = 1; back <= 6; back++) {
            // Pausing and stopping the host, starting a PlayerActivity, then restarting the host
            // acts out one return from the player.
            host.controller.pause().stop();
            Robolectric.buildActivity(PlayerActivity.class).setup();
            host.controller.restart().resume();
            host.settle();
            // the flag stays up until a return whose count is a multiple of five shows the ad
            assertEquals(back != 1 && back != 6, Animations.showInterstitial);
        }
    }

    @Test
    public void withTheServiceDisconnectedTabsPicksButtonsAndBroadcastsLeaveTheAppRunning() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // The first bound connection is told the service has gone, as the system would when the
        // service dies.
        shadowOf(host.activity.getApplication()).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(host.activity, MusicServiceLocal.class));
        ViewPager pager = host.activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        assertEquals(View.GONE, host.activity.findViewById(R.id.rl_playing).getVisibility());
        host.settle();
        // The tap, the three bar buttons and the service broadcast all run with no connected
        // service. The test expects no crash and that no song reaches the service.
        Host.rows(host.playlist(2)).get("Slow Morning").performClick();
        host.activity.findViewById(R.id.playing_play).performClick();
        host.activity.findViewById(R.id.playing_next).performClick();
        host.activity.findViewById(R.id.playing_prev).performClick();
        host.activity.sendBroadcast(new Intent("ACTION_NEXT_PREV_FROM_SERVICE_ALM"));
        host.settle();
        assertNull(host.service.getCurrentSong());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void anUncaughtExceptionIsPassedOnToTheHandlerFoundAtStart() throws Exception {
        // Saved so the finally block can put it back for the tests that follow.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                passed[0] = e;
            }
        });
        try {
            // Starting the app is expected to install its own handler, which captures the one set
            // just above and passes exceptions on to it.
            new Host(Host.MEDIA, true);
            final RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            thread.start();
            // An uncaught exception's handler runs on the dying thread before it ends, so after
            // join the passed exception is already recorded.
            thread.join();
            assertSame(crash, passed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
