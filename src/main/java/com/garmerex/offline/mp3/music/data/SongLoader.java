/*
 * Picks a song list by playlist id: the in-memory queue for the empty id, the database for any
 * other.
 */
package com.garmerex.offline.mp3.music.data;

import android.content.Context;

import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.List;

public class SongLoader {

    /**
     * "" gives the queue the shown tab put in PlayerManager slot 3; another id gives that saved
     * playlist.
     */
    public static List<Song> loadSongs(final Context context, final String playlistId) {
        if (playlistId.isEmpty()) {
            // An unchecked cast of slot 3; it returns null if no queue has been stored, and
            // otherwise the stored list object itself.
            return (List<Song>) PlayerManager.getInstance().getValue(3);
        }
        return SongDatabase.getInstance(context).getSongs(playlistId);
    }
}
