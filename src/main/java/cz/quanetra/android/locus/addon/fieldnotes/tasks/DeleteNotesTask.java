/*
 * Clears the selected notes from a field note list in the background while a progress dialog is
 * shown, then returns the list to the activity. The Boolean from clearNotes, or false if it
 * throws, only decides whether the success toast appears. onDeleteNotesResult always dismisses the
 * dialog and calls onListReady, so the activity must implement ApplySortTask.SortListener.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Delete all selected notes on the list.
 */
public class DeleteNotesTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;
	private final FieldNoteList notes;
	private MaterialDialog progressDialog;

	public DeleteNotesTask(Activity activity, FieldNoteList notes) {
		this.activity = activity;
		this.notes = notes;
	}

	@Override
	protected void onPreExecute() {
		progressDialog =  new MaterialDialog.Builder(activity)
				.content(R.string.alert_delete_selected_notes)
				.autoDismiss(false)
				.progress(true, 0)
				.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean deleted = false;
		try {
			// deleted is true only when clearNotes processed and saved the selected notes.
			deleted = notes.clearNotes();

		} catch (Exception e) {
			// The exception is only logged, and deleted keeps its initial false.
			e.printStackTrace();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		super.onPostExecute(deleted);
		onDeleteNotesResult(deleted);
	}

    /**
     * This runs on the UI thread through onPostExecute, after the background step has finished
     * with the list.
     */
    protected void onDeleteNotesResult(Boolean deleted) {
	    if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (deleted) {
            ToastUtil.showToast(R.string.done_notes_deleted);
        }
        ((ApplySortTask.SortListener)activity).onListReady(notes);
    }

}
