/*
 * Tests the playlist pages of the main pager. Page 2 lists the saved songs and plays a tapped one,
 * page 3 plays from the database, and the queue steps on from there. A page reloads its list when
 * shown again only if it was marked for refresh; otherwise it keeps the list it already had.
 */
package com.garmerex.offline.mp3.music.fragments;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.garmerex.offline.mp3.music.Host;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.models.Song;
import com.redrainbow.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /**
     * The order the pages are expected to show, with the lower-case title after the capitalised
     * ones.
     */
    private static final java.util.List<String> SAVED = Arrays.asList("Hello World", "Slow Morning", "Yellow Sky", "blue lullaby");

    @Test
    public void playlistPagesListTheSavedSongsAndPlayATappedOne() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        ViewPager pager = host.activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        host.settle();
        assertEquals(SAVED, Host.titles(host.playlist(2)));
        Host.rows(host.playlist(2)).get("Slow Morning").performClick();
        host.settle();
        assertEquals("Slow Morning", host.service.getCurrentSong().getTitle());
        // The assertion expects key 1 of the player manager to hold 2, the page the song was just
        // played from.
        assertEquals(2, PlayerManager.getInstance().getValue(1));
        // tab 3 plays from the database
        pager.setCurrentItem(3);
        host.settle();
        Host.rows(host.playlist(3)).get("Yellow Sky").performClick();
        host.settle();
        assertEquals("Yellow Sky", host.service.getCurrentSong().getTitle());
        // In the saved order "blue lullaby" follows "Yellow Sky", so the next track comes from the
        // database list.
        host.service.playNext();
        assertEquals("blue lullaby", host.service.getCurrentSong().getTitle());
    }

    @Test
    public void aFlaggedTabReloadsOnceWhenShownAnUnflaggedOneNot() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        ViewPager pager = host.activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // One new song goes straight into the database while page 2 is on screen, so page 2's list
        // is already loaded without it.
        SongDatabase.getInstance(host.activity).saveSongs("", Collections.singletonList(new Song(9, "Sky High", "Amber Road", "Drive", "90000", "/sdcard/Music/Sky High.mp3")));
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        host.settle();
        // Page 1 shows the new song, while page 2, which was not flagged, keeps its earlier four.
        assertEquals(Collections.singletonList("Sky High"), Host.titles(host.playlist(1)));
        assertEquals(SAVED, Host.titles(host.playlist(2)));
        // Only after the flag does showing page 2 again reload it from the database.
        host.activity.markTabForRefresh(2);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        host.settle();
        assertEquals(Collections.singletonList("Sky High"), Host.titles(host.playlist(2)));
    }
}
