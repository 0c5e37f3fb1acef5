// The host map app's stand-in: its field notes, read and written through its data provider, and handed back to it for logging.
package a.a.a.a.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import a.a.a.b.b;
import app.document.Document;
import host.HostProvider;

public class c {

    public static final String ACTION_LOG_FIELD_NOTES = "host.standin.LOG_FIELD_NOTES";
    public static final String EXTRA_IDS = "fieldNoteIds";
    public static final String EXTRA_CREATE_LOG = "createLog";

    /**
     * The field note with the id, or null when there is none.
     */
    public static Document a(Context context, b.a_2 session, long id) throws a.a.a.b.a.a_2 {
        b.check(session);
        Cursor cursor = context.getContentResolver().query(uri(), null, "_id = ?",
                new String[]{Long.toString(id)}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Document note = new Document();
            note.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            note.setGcCode(cursor.getString(cursor.getColumnIndexOrThrow("cache_code")));
            note.setCacheName(cursor.getString(cursor.getColumnIndexOrThrow("cache_name")));
            note.setLogType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            note.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            note.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
            note.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1);
            note.setLogged(cursor.getInt(cursor.getColumnIndexOrThrow("logged")) == 1);
            return note;
        } finally {
            a.a.a.b.c.a(cursor);
        }
    }

    /**
     * Inserts the note as a new field note (the host gives it a new id).
     */
    public static boolean a(Context context, b.a_2 session, Document note) throws a.a.a.b.a.a_2 {
        b.check(session);
        return context.getContentResolver().insert(uri(), values(note)) != null;
    }

    /**
     * Stores the note over the field note with its id.
     */
    public static boolean b(Context context, b.a_2 session, Document note) throws a.a.a.b.a.a_2 {
        b.check(session);
        return context.getContentResolver().update(uri(), values(note), "_id = ?",
                new String[]{Long.toString(note.getId())}) > 0;
    }

    /**
     * Deletes the field note with the id.
     */
    public static boolean b(Context context, b.a_2 session, long id) throws a.a.a.b.a.a_2 {
        b.check(session);
        return context.getContentResolver().delete(uri(), "_id = ?",
                new String[]{Long.toString(id)}) > 0;
    }

    /**
     * Hands the field notes to the host, which logs them online (createLog) or sends them as
     * field notes.
     */
    public static void a(Context context, b.a_2 session, long[] ids, boolean createLog) throws a.a.a.b.a.a_2 {
        b.check(session);
        Intent intent = new Intent(ACTION_LOG_FIELD_NOTES);
        intent.putExtra(EXTRA_IDS, ids);
        intent.putExtra(EXTRA_CREATE_LOG, createLog);
        b.start(context, session, intent);
    }

    private static Uri uri() {
        return HostProvider.uri(HostProvider.FIELD_NOTES);
    }

    private static ContentValues values(Document note) {
        ContentValues values = new ContentValues();
        values.put("cache_code", note.getGcCode());
        values.put("cache_name", note.getCacheName());
        values.put("type", note.getLogType());
        values.put("time", note.getTime());
        values.put("note", note.getNote());
        values.put("favorite", note.isFavorite() ? 1 : 0);
        values.put("logged", note.isLogged() ? 1 : 0);
        return values;
    }
}
