package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Mass set logged state of the notes in the note set
 */
public class UpdateLogTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final FieldNoteList noteSet;
    private final NoteEnums.LogState logAction;

    public UpdateLogTask(Activity activity, FieldNoteList noteSet, NoteEnums.LogState logAction) {
        this.activity = activity;
        this.noteSet = noteSet;
        this.logAction = logAction;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean result;
        try {
            // A failure gives false, and onPostExecute shows the update error.
            noteSet.markLogged(logAction);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The activity must implement ActionListener. It is called on success and failure alike.
        super.onPostExecute(success);
        if (!success) ToastUtil.showToast(R.string.err_update);
        ((ActionListener) activity).onActionFinished();
    }

    // listener interface

    /**
     * Activity that needs to make something after update
     */
    public interface ActionListener {
        void onActionFinished();
    }
}
