package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the device's media store (not rebuilt), for the start example and the tests: the
 * host registers it for authority "media". It answers MediaStore.Audio.Media queries from an
 * SQLite table filled by {@link #load(File)}, handing projection, selection and sort order to
 * SQLite.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database, so rows last only as long as the provider, unlike the device's
        // persistent media store.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " duration INTEGER, _data TEXT, album_id INTEGER, is_music INTEGER)");
        return true;
    }

    /** Adds a row for each line of a tab-separated file: path, artist, album, duration ms, is_music. */
    public void load(File tsv) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(tsv))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length < 5) {
                    continue;
                }
                String name = new File(f[0]).getName();
                ContentValues row = new ContentValues();
                row.put("_data", f[0]);
                row.put("title", name.replaceFirst("\\.[^.]*$", ""));
                row.put("artist", f[1]);
                row.put("album", f[2]);
                row.put("album_id", f[2].hashCode() & 0x7fffffff);
                row.put("duration", Long.parseLong(f[3]));
                row.put("is_music", Integer.parseInt(f[4]));
                db.insert("audio", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the URI, so every path reads the audio table, unlike the real provider.
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the real provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
