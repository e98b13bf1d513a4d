/*
 * Builds a fresh Robolectric world for one test. It clears static singletons, fills a fake media
 * store from a tab-separated file, and registers each file's duration with ShadowMediaPlayer. It
 * then creates the music service, registers its binder so the activity's bindService reaches it,
 * optionally grants storage, starts MainActivity, announces connectivity and settles the main
 * looper. The constructor's order matters: media info and the binding must exist before the
 * activity is set up, because setup is where the activity binds and starts loading. Tests read
 * on-screen rows through rows and titles, and call settle after any action that posts delayed work
 * or starts background tasks.
 */
package com.garmerex.offline.mp3.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.utils.Animations;
import com.redrainbow.musicplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import device.MediaStoreProvider;

/**
 * Does the host's part that Android does on a device: the media store, MediaPlayer's knowledge of
 * the files, the service bound as Android binds it, storage granted, connectivity announced.
 */
public class Host {

    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    public static final File MEDIA = new File("stubs/media.tsv");

    public final MediaStoreProvider store;
    public final MusicServiceLocal service;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Host(File mediaFile, boolean grantStorage) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no saved database helper of an earlier application, no ad loaded yet
        Field database = SongDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((SongDatabase) database.get(null)).close();
        }
        database.set(null, null);
        Animations.listAdLoaded = false;
        // Creating the provider under the authority "media" lets the app's media store queries
        // reach this table instead of a real device store.
        store = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        store.load(mediaFile);
        Cursor rows = store.query(null, new String[]{"_data", "duration"}, null, null, null);
        while (rows.moveToNext()) {
            // Each row's path becomes a known data source with its duration and a 100 ms
            // preparation delay, so the service can prepare and play these files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(rows.getInt(1), 100));
        }
        rows.close();
        service = Robolectric.buildService(MusicServiceLocal.class).create().get();
        // The binder from onBind is what any bindService call to this component receives; it has
        // to be registered before setup below, where the activity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicServiceLocal.class), service.onBind(null));
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Sent after setup so that receivers the activity registered while starting get the
        // connectivity change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The song rows a list shows, by title. */
    public static Map<String, View> rows(RecyclerView list) {
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows holding an artwork view are songs, so the search row and ad rows are
            // skipped. Only rows the RecyclerView has laid out are children, so songs scrolled off
            // screen are missing.
            if (row.findViewById(R.id.iv_song_artwork) != null) {
                rows.put(((TextView) row.findViewById(R.id.tv_song_title)).getText().toString(), row);
            }
        }
        return rows;
    }

    public static List<String> titles(RecyclerView list) {
        return new ArrayList<>(rows(list).keySet());
    }

    public RecyclerView songList() {
        return activity.findViewById(R.id.rv_song);
    }

    /** The list of a playlist page. */
    public RecyclerView playlist(int page) {
        // The tag is the form a FragmentPagerAdapter gives its fragments; the page's fragment must
        // already exist, for example after the pager has shown it, or getView fails on null.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.rv_playlist);
    }

    /** Runs the main thread's work due in the next 2.4 s, letting background tasks finish between. */
    public void settle() throws InterruptedException {
        // 4 × 600 ms makes 2.4 s of main-thread time. The real 100 ms sleep between rounds gives
        // background threads time to post their results before the next idle runs them.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
