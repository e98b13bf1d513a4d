/*
 * Runs on a background thread: for each song with artwork in memory it writes the bytes to a file
 * named from the song id and records that file as the image path, then replaces the stored
 * playlist with the whole list in its order.
 */
package com.garmerex.offline.mp3.music.data;

import android.content.Context;
import android.os.AsyncTask;

import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.models.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes each song's artwork to a cover file in the app's files folder and sets its image path,
 * then saves the list as playlist "", the id the songs tab plays under.
 */
public class SaveSongsTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final List<Song> songs;

    public SaveSongsTask(final Context context, final List<Song> songs) {
        // Keeps the application context so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.songs = songs;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        for (final Song song : songs) {
            if (song.getArtwork() != null) {
                // The name depends only on the id, so a later save overwrites the same file for
                // that song.
                final File cover = new File(context.getFilesDir(), "cover_" + song.getId());
                try (FileOutputStream out = new FileOutputStream(cover)) {
                    out.write(song.getArtwork());
                    // Set only after the write succeeds; if the write throws, the image path keeps
                    // its earlier value.
                    song.setImagePath(cover.getPath());
                } catch (final IOException ignored) {
                    // without its cover file the song keeps the default image
                }
            }
        }
        // Songs without artwork are saved too, with whatever image path they already had.
        SongDatabase.getInstance(context).saveSongs("", songs);
        return null;
    }
}
