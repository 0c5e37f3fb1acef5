package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.document.Document;

import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteFile;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every query returns an empty result (null or 0) when YApp.getSession() is null, so callers
 * cannot tell "no session" from "no data".
 */
public class FieldNoteDao extends a.a.a.a.a.a.c {

    private a.a.a.b.b.b_2 uriKind = a.a.a.b.b.b_2.UPDATE_05;

    public GeocacheLog getById(long id) {
        GeocacheLog fieldNote = null;
        // check if we are connected
        if (YApp.getSession() == null) {
            // A missing session and a lookup that throws a.a.a.b.a.a_2 both give null, just like
            // an id with no document.
            return null;
        }

        try {
            Document document = a(YApp.getInstance(), YApp.getSession(), id);
            if (document != null) {
                fieldNote = new GeocacheLog();
                fieldNote.setId(document.getId());
                fieldNote.setGcCode(document.getGcCode());
                fieldNote.setCacheName(document.getCacheName());
                fieldNote.setLogType(document.getLogType());
                fieldNote.setTime(document.getTime());
                fieldNote.setNote(document.getNote());
                fieldNote.setFavorite(document.isFavorite());
                fieldNote.setLogged(document.isLogged());
            }
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        }

        return fieldNote;
    }

    /**
     * Get list of filtered and sorted elements
     *
     * @param selection     filter in SQLite where syntax
     * @param selectionArgs set of arguments of the filter
     * @param sortOrder     default or custom sort order of the content
     * @return List of {@link GeocacheLog} filtered and sorted
     */
    public List<GeocacheLog> query(String selection, String[] selectionArgs, String sortOrder) {

        List<GeocacheLog> result = null;
        Cursor c = null;
        // check if we are connected
        if (YApp.getSession() == null) {
            // Null means no session, a null cursor or a caught exception. A query with no matching
            // rows gives an empty list.
            return null;
        }

        Uri uri = a.a.a.a_2.a(YApp.getSession(), uriKind, "fieldNotes");
        ContentResolver resolver = YApp.getInstance().getContentResolver();

        try {
            // inquire data
            c = resolver.query(uri, null, selection, selectionArgs, sortOrder);
            if (c == null) {
                // The null cursor is written to a file only in debug builds; release builds just
                // return null.
                if (YApp.isDebugBuild()) {
                    String logDate = CalendarDate.formatNow("yyyy-MM-dd HH:mm:ss");
                    // define logger
                    final String logName = "fieldNotes.txt_error.txt";
                    final NoteFile log = new NoteFile();
                    log.setFileLocation(logName, log.getBasePath());
                    log.appendText(logDate + " :: Cursor is NULL");
                }
            }
            // convert to set of data
            result = c == null ? null : cursorToList(c);
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including exceptions, so this call always
            // receives the cursor, even when it is null.
            a.a.a.b.c.a(c);
        }

        return result;
    }

    /**
     * Count the number of logs in locus database.
     *
     * @return number of logs or 0
     */
    public int count() {
        Cursor c = null;
        // check if we are connected
        if (YApp.getSession() == null) {
            return 0;
        }

        Uri uri = a.a.a.a_2.a(YApp.getSession(), uriKind, "fieldNotes");
        ContentResolver resolver = YApp.getInstance().getContentResolver();

        // aggregate function COUNT is used to return only one item
        String[] projection = new String[]{
                String.format("COUNT(%s) AS COUNT", "_id")};

        try {
            // inquire data
            c = resolver.query(uri, projection, null, null, null);
            if (c == null) {
                // A result of 0 can mean no rows, a null cursor, no session or a caught exception.
                return 0;
            } else {
                c.moveToFirst();
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.a.a.b.c.a(c);
        }

        return 0;
    }

    /**
     * Counts number of elements according given filter. Does not make any sence if it is not
     * limiting the results.
     *
     * @param filter      where statement in SQLite syntax
     * @param filterArgs  set of arguments
     * @return number of elements or 0
     */
    public int countWhere(String filter, String[] filterArgs) {
        Cursor c = null;
        // check if we are connected
        if (YApp.getSession() == null) {
            return 0;
        }

        Uri uri = a.a.a.a_2.a(YApp.getSession(), uriKind, "fieldNotes");
        ContentResolver resolver = YApp.getInstance().getContentResolver();

        // aggregate function COUNT is used to return only one item
        String[] projection = new String[]{
                String.format("COUNT(%s) AS COUNT", "_id")};

        try {
            // inquire data and process response
            c = resolver.query(uri, projection, filter, filterArgs, null);
            if (c == null) {
                return 0;
            } else {
                c.moveToFirst();
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.a.a.b.c.a(c);
        }

        return 0;
    }

    /**
     * Aggregates time of field notes by the given aggregate function
     *
     * @param aggOper aggregate function applied to the time column
     * @return aggregated time or 0
     */
    public long getAggregateTime(NoteEnums.SortOrder aggOper) {
        Cursor c = null;
        // check if we are connected
        if (YApp.getSession() == null) {
            return 0;
        }

        Uri uri = a.a.a.a_2.a(YApp.getSession(), uriKind, "fieldNotes");
        ContentResolver resolver = YApp.getInstance().getContentResolver();

        // aggregate function is used to return only one item
        String[] projection = new String[]{
                String.format(aggOper.toString() + "(%s) AS TIME", "time")};

        try {
            // inquire data
            c = resolver.query(uri, projection, null, null, null);
            if (c == null) {
                return 0;
            } else {
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.a.a.b.c.a(c);
        }

        return 0;
    }


    /**
     * Insert copy of the given note. The copy has the time shifted by 100, type 3
     * and is neither favorite nor logged.
     *
     * @param src non-null source of the data
     * @return result of the insert
     */
    public boolean insertCopy(GeocacheLog src) throws a.a.a.b.a.a_2 {

        GeocacheLog fieldNote = new GeocacheLog();
        // The copy's time is the source time plus 100 and uses the same unit as getTime().
        fieldNote.setTime(src.getTime() + 100);
        fieldNote.setFavorite(false);
        fieldNote.setLogged(false);
        fieldNote.setGcCode(src.getGcCode());
        fieldNote.setCacheName(src.getCacheName());
        fieldNote.setLogType(3);
        return a(YApp.getInstance(), YApp.getSession(), fieldNote);
    }


    public boolean update(GeocacheLog note)
            throws a.a.a.b.a.a_2 {
        return b(YApp.getInstance(), YApp.getSession(), note);
    }

    public boolean delete(GeocacheLog note)
            throws a.a.a.b.a.a_2 {
        return b(YApp.getInstance(), YApp.getSession(), note.getId());
    }

    /**
     * Convert all rows of the cursor to list of notes.
     *
     * @param c cursor from query with all fields
     * @return list of {@link cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog}
     */
    private static List<GeocacheLog> cursorToList(Cursor c) {
        List<GeocacheLog> list = new ArrayList<>();
        // The check comes after the list is created but before the cursor is used, so a null
        // cursor throws before any row is read.
        if (c == null) {
            throw new IllegalArgumentException("Cursor cannot be 'null'");
        }

        final int numItems = c.getCount();
        for (int i = 0; i < numItems; i++) {
            c.moveToPosition(i);
            // define entry
            GeocacheLog note = new GeocacheLog();

            // The columns _id, cache_code, cache_name and type are required; getColumnIndexOrThrow
            // throws IllegalArgumentException if one is missing.
            note.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            note.setGcCode(c.getString(c
                    .getColumnIndexOrThrow("cache_code")));
            note.setCacheName(c.getString(c
                    .getColumnIndexOrThrow("cache_name")));
            note.setLogType(c.getInt(c
                    .getColumnIndexOrThrow("type")));
            note.setTime(c
                    .getLong(c.getColumnIndex("time")));
            // optional
            final int noteIdx = c
                    .getColumnIndex("note");
            // getColumnIndex returns -1 for a missing column, so absent optional columns leave the
            // GeocacheLog defaults in place.
            if (noteIdx >= 0) {
                note.setNote(c.getString(noteIdx));
            }
            final int favIdx = c.getColumnIndex("favorite");
            if (favIdx >= 0) {
                // Only the stored integer 1 counts as true; any other value gives false.
                note.setFavorite(c
                        .getInt(favIdx) == 1);
            }
            final int loggedIdx = c.getColumnIndex("logged");
            if (loggedIdx >= 0) {
                note.setLogged(c
                        .getInt(loggedIdx) == 1);
            }
            list.add(note);
        }
        return list;
    }
}
