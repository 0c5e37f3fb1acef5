/*
 * Changes the favorite state of the notes in the background according to updateMode, then reports
 * the outcome by toast. The same list goes back through ApplySortTask.SortListener, so the
 * activity must implement that interface; the cast is unchecked.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Update the favorite state of notes in background
 */
public class MarkFavoriteTask extends AsyncTask<Void, Void, Integer> {

    private final Activity activity;
    private final FieldNoteList noteSet;
    private final NoteEnums.FavoriteState updateMode;

    /**
     * @param noteSet  source note set
     */
    public MarkFavoriteTask(Activity activity, FieldNoteList noteSet, NoteEnums.FavoriteState updateMode) {
        this.activity = activity;
        this.noteSet = noteSet;
        this.updateMode = updateMode;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Integer result;
        try {
            result = noteSet.applyFavoriteFilter(updateMode);
        } catch (Exception e) {
            e.printStackTrace();
            // 2 is the update error code, so an exception shows the err_update toast.
            result = 2;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // 5: favorite alert, 2: update error, 7: both
        if (result == 5) {
            ToastUtil.showToast(R.string.alert_mark_favorite);
        } else if (result == 2) {
            ToastUtil.showToast(R.string.err_update);
        } else if (result == 7) {
            ToastUtil.showToast(R.string.alert_mark_favorite);
            ToastUtil.showToast(R.string.err_update);
        }
        ((ApplySortTask.SortListener) activity).onListReady(noteSet);
    }

}
