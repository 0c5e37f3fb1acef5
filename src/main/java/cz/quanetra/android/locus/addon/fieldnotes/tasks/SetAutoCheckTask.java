/*
 * Applies the given auto check mode to the note set in the background, skipping an empty set. It
 * then returns the same list through ApplySortTask.SortListener, which the activity must
 * implement.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Apply the auto check selection mode to a non-empty note set
 */
public class SetAutoCheckTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private FieldNoteList noteSet;
    private final int autoCheckMode;

    public SetAutoCheckTask(Activity activity, FieldNoteList noteSet, int autoCheckMode) {
        this.activity = activity;
        this.noteSet = noteSet;
        this.autoCheckMode = autoCheckMode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!noteSet.isEmpty()) {
            // The mode is passed as given, while LoadDataTask applies only modes 1 and 2.
            noteSet.applySelectionMode(autoCheckMode);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        ((ApplySortTask.SortListener) activity).onListReady(noteSet);
    }

}
