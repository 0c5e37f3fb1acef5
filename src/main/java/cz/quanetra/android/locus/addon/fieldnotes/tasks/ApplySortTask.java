/*
 * Sorts a field note list off the UI thread using the sort key saved in preferences, then hands
 * the same list back to the calling activity on the UI thread. The activity must implement
 * SortListener, because onPostExecute casts it without a check and a mismatch throws
 * ClassCastException.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Applies the sort mode from preferences to a non-empty note set.
 */
public class ApplySortTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final FieldNoteList noteSet;

    public ApplySortTask(Activity activity, FieldNoteList noteSet) {
        this.activity = activity;
        this.noteSet = noteSet;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        // apply the sort order from preferences
        if (!noteSet.isEmpty()) {
            // Key 1 is used when the preference was never set; an empty list is left unsorted with
            // result false.
            int sortKey = Prefs.getInt("PrefSortBy", 1);
            noteSet.setSortOrder(sortKey);
            noteSet.sortNotes();
            result = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The success flag is ignored, so the listener receives the list even when nothing was
        // sorted.
        super.onPostExecute(success);
        ((SortListener) activity).onListReady(noteSet);
    }

    // listener interface

    public interface SortListener {
        void onListReady(FieldNoteList noteSet);
    }
}
