/*
 * Stores playlists in one SQLite table where each row is a song tagged with its playlist id and
 * its index in the list. A single helper on the application context serves the whole app, and
 * saveSongs and getSongs are synchronized on it, so a save and a read through this class do not
 * interleave. Saving deletes and rewrites a playlist in one transaction; reading rebuilds Song
 * objects in that index order, without artwork bytes.
 */
package com.garmerex.offline.mp3.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved playlists: one table of songs by playlist id, kept in saved order.
 */
public class SongDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance; built on the application context, so the helper holds no
     * activity.
     */
    private static SongDatabase instance;

    private SongDatabase(final Context context) {
        super(context, "songs.db", null, 1);
    }

    public static synchronized SongDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new SongDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The table has no key or unique constraint, so a playlist's rows stay free of repeats
        // only because saveSongs deletes before it inserts.
        db.execSQL("CREATE TABLE songs (playlist_id TEXT, position INTEGER, song_id INTEGER, title TEXT,"
                + " artist TEXT, album TEXT, duration TEXT, path TEXT, image_path TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /** Replaces the playlist's songs with the given ones, in their order. */
    public synchronized void saveSongs(final String playlistId, final List<Song> songs) {
        final SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together: if anything throws before
        // setTransactionSuccessful, endTransaction rolls all of it back and the old rows remain.
        db.beginTransaction();
        try {
            db.delete("songs", "playlist_id = ?", new String[]{playlistId});
            for (int i = 0; i < songs.size(); i++) {
                final Song song = songs.get(i);
                final ContentValues row = new ContentValues();
                row.put("playlist_id", playlistId);
                // The list index, which getSongs sorts by; for example the third song is stored at
                // 2.
                row.put("position", i);
                row.put("song_id", song.getId());
                row.put("title", song.getTitle());
                row.put("artist", song.getArtist());
                row.put("album", song.getAlbum());
                row.put("duration", song.getDuration());
                row.put("path", song.getPath());
                row.put("image_path", song.getImagePath());
                db.insert("songs", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Song> getSongs(final String playlistId) {
        final List<Song> songs = new ArrayList<>();
        final Cursor cursor = getReadableDatabase().query("songs",
                new String[]{"song_id", "title", "artist", "album", "duration", "path", "image_path"},
                "playlist_id = ?", new String[]{playlistId}, null, null, "position");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection above, 0 for song_id through 5 for path, with
            // image_path at 6. Artwork and album id are not stored, so they stay unset on the
            // rebuilt songs.
            final Song song = new Song(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5));
            song.setImagePath(cursor.getString(6));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
