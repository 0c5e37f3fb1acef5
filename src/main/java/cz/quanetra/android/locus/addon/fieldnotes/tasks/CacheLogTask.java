/*
 * Builds a text log of the selected field notes off the UI thread, copies it to the clipboard and
 * reports the outcome by toast. doInBackground returns 0 on success or a string resource id for
 * the error, and it stores the text in logText. onLogTextReady reads that text on the UI thread
 * after onPostExecute.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.ClipboardUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

/**
 * Copy the cache log to the clipboard.
 */
public class CacheLogTask extends AsyncTask<Void, Void, Integer> {

	private FieldNoteList notes;
	private String logText;

	public CacheLogTask(FieldNoteList notes) {
		this.notes = notes;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int errorResId;
		if (notes.countSelected() == 0) {
			errorResId = R.string.err_nothing_selected;

		} else {
			// The format comes from the DateFormatShow preference and falls back to the pattern
			// shown when that preference is unset.
			String dateTimeFormat = Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm");
			logText = notes.exportTextWithFormat(dateTimeFormat);
			// A null or empty export counts as a load error, so nothing is copied.
			if (TextUtils.isEmpty(logText)) {
				errorResId = R.string.err_load;
			} else {
				errorResId = 0;
			}
		}

		return errorResId;
	}

	@Override
	protected void onPostExecute(Integer errorResId) {
		super.onPostExecute(errorResId);
		onLogTextReady(errorResId);
	}

	protected void onLogTextReady(Integer errorResId) {
		if (errorResId != 0) {
			ToastUtil.showToast(errorResId);

		} else {
			ClipboardUtil.copyToClipboard("Cache log", logText);
			ToastUtil.showToast(R.string.done_clipboard);
		}
	}

}
