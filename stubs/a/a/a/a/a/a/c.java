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
        Cursor c = context.getContentResolver().query(uri(), null, "_id = ?",
                new String[]{Long.toString(id)}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            Document note = new Document();
            note.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            note.setGcCode(c.getString(c.getColumnIndexOrThrow("cache_code")));
            note.setCacheName(c.getString(c.getColumnIndexOrThrow("cache_name")));
            note.setLogType(c.getInt(c.getColumnIndexOrThrow("type")));
            note.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
            note.setNote(c.getString(c.getColumnIndexOrThrow("note")));
            note.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")) == 1);
            note.setLogged(c.getInt(c.getColumnIndexOrThrow("logged")) == 1);
            return note;
        } finally {
            a.a.a.b.c.a(c);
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
