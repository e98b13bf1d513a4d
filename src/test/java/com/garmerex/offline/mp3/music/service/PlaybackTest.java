/*
 * Tests the playback path, from a tapped row through MusicServiceLocal to the playing bar. It
 * covers queueing, player states, bar buttons that are ignored while preparing, opening
 * PlayerActivity and hiding the banner, moving on and wrapping round at a song's end, resetting
 * after an unreadable file, and reloading the active playlist. The helpers tap a row and then
 * settle so that the 100 ms preparation Host registers completes. They also read the bar's title
 * and the resource id of the play button's icon.
 */
package com.garmerex.offline.mp3.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerex.offline.mp3.music.Host;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.redrainbow.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static void tap(Host host, String title) throws InterruptedException {
        Host.rows(host.songList()).get(title).performClick();
        host.settle();
    }

    private static String barTitle(Host host) {
        return ((TextView) host.activity.findViewById(R.id.playing_track_title)).getText().toString();
    }

    /**
     * The shadow's getCreatedFromResId gives the drawable resource the icon was set from, so play
     * and pause can be told apart.
     */
    private static int playIcon(Host host) {
        return shadowOf(((ImageButton) host.activity.findViewById(R.id.playing_play)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tappingASongQueuesTheListPlaysItAndFillsTheBar() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        tap(host, "Yellow Sky");
        // Key 3 is the queue: tapping one song queues the whole list of four.
        assertEquals(4, ((List<?>) PlayerManager.getInstance().getValue(3)).size());
        assertEquals("Yellow Sky", host.service.getCurrentSong().getTitle());
        assertEquals(PlayerState.STARTED, host.service.getPlayerState());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.rl_playing).getVisibility());
        assertEquals("Yellow Sky", barTitle(host));
        assertEquals("Amber Road", ((TextView) host.activity.findViewById(R.id.playing_track_author)).getText().toString());
        assertNotNull(((ImageView) host.activity.findViewById(R.id.playing_track_image)).getDrawable());
        // settle advanced 2.4 s of playback, so the progress bar has moved past 0.
        assertTrue(((ProgressBar) host.activity.findViewById(R.id.pb_progressbar_2)).getProgress() > 0);
        // The playing song's row title turns green while other rows stay white.
        assertEquals(host.activity.getColor(R.color.green_common),
                ((TextView) Host.rows(host.songList()).get("Yellow Sky").findViewById(R.id.tv_song_title)).getCurrentTextColor());
        assertEquals(host.activity.getColor(R.color.white),
                ((TextView) Host.rows(host.songList()).get("Hello World").findViewById(R.id.tv_song_title)).getCurrentTextColor());
    }

    @Test
    public void barButtonsPauseResumeAndStepRoundTheQueueIgnoringPressesWhilePreparing() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        tap(host, "blue lullaby");
        host.activity.findViewById(R.id.playing_play).performClick();
        host.settle();
        assertEquals(PlayerState.PAUSED, host.service.getPlayerState());
        assertEquals(R.drawable.ic_play_min, playIcon(host));
        host.activity.findViewById(R.id.playing_play).performClick();
        host.settle();
        assertEquals(R.drawable.ic_pause_min, playIcon(host));
        // A 1000 ms preparation delay, instead of the 100 ms default, keeps the next song in
        // PREPARING long enough to check the spinner and the ignored press.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/Hello World.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 1000));
        host.activity.findViewById(R.id.playing_next).performClick();
        assertEquals("Hello World", barTitle(host));
        // 50 ms into the 1000 ms preparation, the spinner is showing.
        idle(50);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.pb_progressbar).getVisibility());
        host.activity.findViewById(R.id.playing_play).performClick();
        // The play press during preparation was ignored: the state hasn't changed from PREPARING.
        assertEquals(PlayerState.PREPARING, host.service.getPlayerState());
        host.settle();
        assertEquals(PlayerState.STARTED, host.service.getPlayerState());
        // Previous from the first song wraps round to the last, "blue lullaby".
        host.activity.findViewById(R.id.playing_prev).performClick();
        assertEquals("blue lullaby", barTitle(host));
    }

    @Test
    public void theBarOrTheLoadedSongOpensThePlayerWhileTheBannerHides() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        tap(host, "Yellow Sky");
        View banner = host.activity.findViewById(R.id.adView3);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.activity.findViewById(R.id.rl_playing).performClick();
        Intent player = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // One second on, the banner has hidden while the player is open.
        idle(1000);
        assertEquals(View.GONE, banner.getVisibility());
        // the loaded song's row opens the player again instead of restarting the song
        Host.rows(host.songList()).get("Yellow Sky").performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PlayerState.STARTED, host.service.getPlayerState());

        host.controller.pause().stop();
        // The player is built from the intent the bar started, and its first content child shows
        // the loaded song's title.
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        assertEquals("Yellow Sky", ((TextView) ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(0)).getText().toString());
        host.controller.restart().resume();
        host.settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Yellow Sky", barTitle(host));
    }

    @Test
    public void serviceWrapsRoundRestartsOnlyWhenAskedMovesOnAtTheEndAndResetsAfterAnError() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        tap(host, "blue lullaby");
        host.service.startPlaying();
        assertEquals(PlayerState.STARTED, host.service.getPlayerState());
        // Asking to play the song already loaded starts it again from preparation.
        host.activity.playTrack(host.service.getCurrentSong(), "", 0);
        assertEquals(PlayerState.PREPARING, host.service.getPlayerState());
        host.settle();
        // the song ends (150 s): the next one, round to the first, plays and the bar follows
        idle(150000);
        host.settle();
        assertEquals("Hello World", host.service.getCurrentSong().getTitle());
        assertEquals("Hello World", barTitle(host));
        assertEquals(PlayerState.STARTED, host.service.getPlayerState());
        // Previous from the first song wraps to the last.
        host.service.playPrevious();
        assertEquals("blue lullaby", host.service.getCurrentSong().getTitle());
        // setDataSource on this path now throws, so the next press fails to load it, leaving the
        // service IDLE and the button showing play.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/Hello World.mp3"), new IOException("unreadable"));
        host.activity.findViewById(R.id.playing_next).performClick();
        host.settle();
        assertEquals(PlayerState.IDLE, host.service.getPlayerState());
        assertEquals(R.drawable.ic_play_min, playIcon(host));
        // the active playlist ("", the queue) is reloaded when asked
        PlayerManager.getInstance().setValue(3, Collections.singletonList(host.service.getCurrentSong()));
        host.activity.refreshPlaylist("");
        // The queue was cut to one song, so getting "Hello World" here shows refreshPlaylist
        // reloaded the full list, and next from "blue lullaby" wraps to the first.
        host.service.playNext();
        assertEquals("Hello World", host.service.getCurrentSong().getTitle());
    }
}
