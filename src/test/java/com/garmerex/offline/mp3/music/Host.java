package com.garmerex.offline.mp3.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garmerex.offline.mp3.music.service.MusicServiceLocal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import device.MediaStoreProvider;

/**
 * Does the host's part that Android does on a device: the media store, MediaPlayer's knowledge of
 * the files, the service bound as Android binds it, storage granted, connectivity announced.
 */
public class Host {

    public final MusicServiceLocal service;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Host(File mediaFile, boolean grantStorage) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        store.load(mediaFile);
        Cursor rows = store.query(null, new String[]{"_data", "duration"}, null, null, null);
        while (rows.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(rows.getInt(1), 100));
        }
        rows.close();
        service = Robolectric.buildService(MusicServiceLocal.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicServiceLocal.class), service.onBind(null));
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** Runs the main thread's work due in the next 2.4 s, letting background tasks finish between. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
