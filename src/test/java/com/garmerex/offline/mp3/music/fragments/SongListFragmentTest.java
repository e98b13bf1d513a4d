/*
 * Tests the songs tab. It checks the listing from the media store under a search row, the default
 * artwork, and the empty state after storage is denied. It also covers case-insensitive search
 * with a clear button that first empties and then closes the bar, search set-up once a late layout
 * gives the list room, pull-to-refresh that reloads or re-applies the query, and artwork saved as
 * cover files that the playing bar shows.
 */
package com.garmerex.offline.mp3.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.offline.mp3.music.Host;
import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.data.SaveSongsTask;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.models.Song;
import com.redrainbow.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListFragmentTest {

    /**
     * Holds the extra media table that the refresh test loads into the store.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheMusicByFileNameSortedUnderTheSearchRow() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        RecyclerView list = host.songList();
        // Capitalised titles come before "blue lullaby", matching a case-sensitive ordering.
        assertEquals(Arrays.asList("Hello World", "Slow Morning", "Yellow Sky", "blue lullaby"), Host.titles(list));
        assertEquals(4, ((List<?>) PlayerManager.getInstance().getValue(0)).size());
        // a song without artwork shows the default image
        ImageView artwork = Host.rows(list).get("Yellow Sky").findViewById(R.id.iv_song_artwork);
        assertEquals(R.drawable.ic_img_song_default, shadowOf(artwork.getDrawable()).getCreatedFromResId());
        // the search row is no song: a tap on it plays nothing
        list.getChildAt(0).performClick();
        assertNull(host.service.getCurrentSong());
    }

    @Test
    public void deniedStorageShowsTheEmptyState() throws Exception {
        Host host = new Host(Host.MEDIA, false);
        // Storage wasn't granted, so the activity asked for it at start; the same request is now
        // answered with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.iv_song_no_song).getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.tv_song_no_song).getVisibility());
        assertTrue(((List<?>) PlayerManager.getInstance().getValue(0)).isEmpty());
        assertTrue(Host.titles(host.songList()).isEmpty());
    }

    @Test
    public void searchFiltersByTitleInAnyCaseAndClearEmptiesThenCloses() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        SongAdapter.SongViewHolder search = (SongAdapter.SongViewHolder) host.songList().findViewHolderForLayoutPosition(0);
        search.searchButton.performClick();
        assertEquals(View.VISIBLE, search.searchBar.getVisibility());
        assertEquals(View.GONE, search.titleText.getVisibility());
        // "LO" matches "Hello", "Slow" and "Yellow" in any case, but not "blue lullaby", which
        // leaves three rows.
        search.searchField.setText("LO");
        host.settle();
        assertEquals(Arrays.asList("Hello World", "Slow Morning", "Yellow Sky"), Host.titles(host.songList()));
        // On a non-empty field, clear only empties it and brings back all four songs; a second
        // press on the empty field closes the bar.
        search.clearButton.performClick();
        host.settle();
        assertEquals("", search.searchField.getText().toString());
        assertEquals(4, Host.titles(host.songList()).size());
        search.clearButton.performClick();
        assertEquals(View.GONE, search.searchBar.getVisibility());
        search.titleText.performClick();
        assertEquals(View.VISIBLE, search.searchBar.getVisibility());
    }

    /** A window too short for the list lays no row out; search is set up once the list gets room. */
    @Test
    @Config(qualifiers = "w480dp-h40dp")
    public void searchIsSetUpWhenTheListIsLaidOutLate() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // At 40 dp tall, no row has been laid out, so there is no view holder yet.
        assertNull(host.songList().findViewHolderForLayoutPosition(0));
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        // Setting the window attributes again makes the window lay out anew under the taller
        // qualifiers.
        host.activity.getWindow().setAttributes(host.activity.getWindow().getAttributes());
        host.settle();
        SongAdapter.SongViewHolder search = (SongAdapter.SongViewHolder) host.songList().findViewHolderForLayoutPosition(0);
        search.searchButton.performClick();
        assertEquals(View.VISIBLE, search.searchBar.getVisibility());
    }

    @Test
    public void swipeDownReloadsOrReappliesTheQueryAndTheListIsSaved() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        assertEquals(4, SongDatabase.getInstance(host.activity).getSongs("").size());
        File more = folder.newFile();
        // One more row in the store's tab-separated form, added after start so only a refresh can
        // pick it up.
        Files.write(more.toPath(), "/sdcard/Music/Sky High.mp3\tAmber Road\tDrive\t90000\t1\n".getBytes());
        host.store.load(more);
        swipeDown(host);
        assertEquals(5, Host.titles(host.songList()).size());
        SongAdapter.SongViewHolder search = (SongAdapter.SongViewHolder) host.songList().findViewHolderForLayoutPosition(0);
        search.searchButton.performClick();
        search.searchField.setText("sky");
        // With "sky" in the field, the refresh keeps the query, so the reloaded five songs filter
        // down to the two containing it.
        swipeDown(host);
        assertEquals(Arrays.asList("Sky High", "Yellow Sky"), Host.titles(host.songList()));
    }

    /** A finished pull calls the layout's listener when its spinner's animation ends; frames aren't drawn here. */
    @Test
    public void aSongWithArtworkGetsACoverFileThatThePlayingBarShows() throws Exception {
        Host host = new Host(Host.MEDIA, true);
        // Key 0 holds the songs listed at start; the unchecked cast relies on that.
        List<Song> songs = (List<Song>) PlayerManager.getInstance().getValue(0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 × 4 image, so the width of 4 checked at the end shows this very picture reached the
        // bar.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        songs.get(2).setArtwork(png.toByteArray());
        // The task writes cover files and saves the songs; settle gives its background thread time
        // to finish.
        new SaveSongsTask(host.activity, songs).execute();
        host.settle();
        assertTrue(new File(songs.get(2).getImagePath()).isFile());
        // A song without artwork gets no image path.
        assertNull(songs.get(0).getImagePath());
        assertEquals(songs.get(2).getImagePath(), SongDatabase.getInstance(host.activity).getSongs("").get(2).getImagePath());
        Host.rows(host.songList()).get("Yellow Sky").performClick();
        host.settle();
        ImageView cover = host.activity.findViewById(R.id.playing_track_image);
        assertEquals(4, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    private static void swipeDown(Host host) throws Exception {
        // The pull gesture is skipped: the layout's private listener is read by reflection and
        // onRefresh is called directly, as a finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.activity.findViewById(R.id.srl_song))).onRefresh();
        host.settle();
    }
}
