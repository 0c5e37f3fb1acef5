/*
 * Loads field notes for the list screen. It hides the list and shows a progress bar, then in the
 * background queries the DAO with filter and order SQL from SqlFilter. The rows are wrapped in a
 * FieldNoteList, and items may be pre-selected from the auto check preference. Finally it hides
 * the bar and calls onDataLoaded with the list and a success flag. onPostExecute does not make the
 * list view visible again.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.SqlFilter;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;

import java.util.List;

/**
 * Load data from SQL, filter and sort.
 */
public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

    private final FieldNotesList activity;
    /**
     * Forwarded only to SqlFilter.getFilterSql to shape the where clause.
     */
    private final boolean floatDate;
    private FieldNoteList noteSet;
    private ProgressBar progressBar;

    public LoadDataTask(Activity activity, boolean floatDate) {
        // The cast makes FieldNotesList the only activity this task accepts.
        this.activity = (FieldNotesList) activity;
        this.floatDate = floatDate;
    }

    @Override
    protected void onPreExecute() {
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        activity.getListView().setVisibility(View.GONE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;
        FieldNoteDao dao = new FieldNoteDao();
        // create cursor with data
        int sortKey = Prefs.getInt("PrefSortBy", 1);
        String orderBy = SqlFilter.getSortOrder();
        String where = SqlFilter.getFilterSql(floatDate);
        // Created before the query, so onDataLoaded never receives null, even when loading fails.
        noteSet = new FieldNoteList(sortKey);
        try {
            List<GeocacheLog> entries = dao.query(where, null, orderBy);
            // A null result is treated as passing: the query is retried once after 500 ms, and a
            // second null gives false.
            if (entries == null) {
                // retry once after a short delay
                Thread.sleep(500);
                entries = dao.query(where, null, orderBy);
                if (entries == null) {
                    Logger.debug("TaskLoadData.doInBackground # NULL from FieldNotesHelper.getFieldNotesForQuery");
                    return false;
                }
            }
            noteSet.setNotes(entries);
            // pre-select items when auto check mode 1 or 2 is set
            int preSelectionMode = Integer.parseInt(Prefs.getString("PrefAutoCheckLogs", "0"));
            if (preSelectionMode == 1 || preSelectionMode == 2) {
                noteSet.applySelectionMode(preSelectionMode);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an interrupt during the retry sleep, ends with result
            // false.
            Logger.warn("TaskLoadData.doInBackground # maybe attempt to re-open an already-closed object");
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // loading finished - hide visual clues
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        // success is false both for a null query and for an exception, and the list is passed in
        // either case.
        activity.onDataLoaded(noteSet, success);
    }

    // listener interface

    /**
     * Activity wich invoke loading of data (=listing activity) must implement
     * this
     */
    public interface DataLoadedListener {
        void onDataLoaded(FieldNoteList noteSet, boolean success);
    }
}
