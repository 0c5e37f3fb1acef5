// The host map app's stand-in: its data provider, an in-memory SQLite database with its field notes and its points.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HostProvider extends ContentProvider {

    public static final String AUTHORITY = "menion.android.locus.standin";
    public static final String FIELD_NOTES = "fieldNotes";
    public static final String POINTS = "points";

    private SQLiteDatabase db;

    /**
     * content://menion.android.locus.standin/fieldNotes or .../points
     */
    public static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + FIELD_NOTES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cache_code TEXT, cache_name TEXT, type INTEGER, time INTEGER, note TEXT,"
                + " favorite INTEGER DEFAULT 0, logged INTEGER DEFAULT 0)");
        // data: the point as app.location.Waypoint's bytes
        db.execSQL("CREATE TABLE " + POINTS + " (_id INTEGER PRIMARY KEY, cache_code TEXT, data BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!FIELD_NOTES.equals(table) && !POINTS.equals(table)) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return table;
    }
}
