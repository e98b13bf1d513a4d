/*
 * Fills in missing Song artwork on a background thread using one MediaMetadataRetriever for every
 * song, then redraws the adapter on the main thread. It writes into the same Song objects the
 * adapter shows, so the next bind picks up the bytes without any list change.
 */
package com.garmerex.offline.mp3.music.data;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.List;

/**
 * Reads the embedded picture of each song that has no artwork yet, then redraws the list.
 */
public class LoadArtworkTask extends AsyncTask<Void, Void, Void> {

    private final SongAdapter adapter;
    private final List<Song> songs;

    public LoadArtworkTask(final SongAdapter adapter, final List<Song> songs) {
        this.adapter = adapter;
        this.songs = songs;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        for (final Song song : songs) {
            // Songs that already carry artwork are skipped, so running the task again only retries
            // the ones without.
            if (song.getArtwork() == null) {
                try {
                    retriever.setDataSource(song.getPath());
                    final byte[] art = retriever.getEmbeddedPicture();
                    // An empty array is treated like no picture and leaves the artwork null, so
                    // the row keeps its default image.
                    if (art != null && art.length > 0) {
                        song.setArtwork(art);
                    }
                } catch (final Exception ignored) {
                    // a file that can't be opened keeps no artwork
                }
            }
        }
        // Released once after the loop; a failure while releasing is ignored.
        try {
            retriever.release();
        } catch (final Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        adapter.notifyDataSetChanged();
    }
}
