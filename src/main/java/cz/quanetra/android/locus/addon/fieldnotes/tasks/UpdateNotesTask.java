/*
 * Appends template text to field notes in the background behind a progress dialog, then hands the
 * list back for redisplay. appendTemplateText receives the activity and the template, and its
 * Boolean decides the outcome. onUpdateResult dismisses the dialog, shows a toast only on failure
 * and always calls onListReady, so the activity must implement ApplySortTask.SortListener.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Update field notes from template.
 */
public class UpdateNotesTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;
	private final FieldNoteList notes;
	/**
	 * The template is passed unchanged to appendTemplateText, and this task never inspects it.
	 */
	private final String templateText;
	private MaterialDialog progressDialog;

	public UpdateNotesTask(Activity activity, FieldNoteList notes, String templateText) {
		this.activity = activity;
		this.notes = notes;
		this.templateText = templateText;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new MaterialDialog.Builder(activity)
				.content(R.string.alert_update_notes)
				.autoDismiss(false)
				.progress(true, 0)
				.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean updated = false;
		try {
			// updated stays false if appendTemplateText throws, so the error toast is shown.
			updated = notes.appendTemplateText(activity, templateText);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	@Override
	protected void onPostExecute(Boolean updated) {
		super.onPostExecute(updated);
		onUpdateResult(updated);
	}

	protected void onUpdateResult(Boolean updated) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Success is silent here, and only a failure is reported by toast.
		if (!updated) {
			ToastUtil.showToast(R.string.err_update);
		}
		((ApplySortTask.SortListener) activity).onListReady(notes);
	}

}
