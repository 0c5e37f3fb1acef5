/*
 * Writes the export text of the selected field notes to a timestamped file and reports the result
 * to the activity through ExportCallback. doInBackground picks the target directory, writes
 * through a NoteFile kept in exporter, and returns 0 or a string resource id. onExportFinished
 * passes the file's absolute path only on success. The activity must implement ExportCallback, or
 * the cast in onExportFinished throws ClassCastException.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteFile;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

import java.io.File;
import java.io.IOException;

/**
 * Export Field Notes as text file.
 */
public class ExportFileTask extends AsyncTask<Void, Void, Integer> {

	private final Activity activity;
	private final FieldNoteList notes;
	private NoteFile exporter = null;

	public ExportFileTask(Activity activity, FieldNoteList notes) {
		this.activity = activity;
		this.notes = notes;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int errorResId;
		String fileText;

		// This return happens before exporter is created, so for this error the callback gets a
		// null path through both checks.
		if (notes.countSelected() == 0) {
			return R.string.err_nothing_selected;
		}
		try {
			String fileName = NoteFile.getFileNameWithTimestamp();
			exporter = new NoteFile();
			String exportPath = exporter.getBasePath();
			// The PrefFileExportPath preference, defaulting to the base path, is used only when
			// YApp reports connected. Otherwise the base path is used as is.
			if (YApp.isConnected()) {
				// use the configured export directory
				exportPath = Prefs.getString("PrefFileExportPath", exporter.getBasePath());
				exportPath = NoteFile.withTrailingSeparator(exportPath);
			}
			// A missing directory ends the export with a write error before writeText is reached.
			if (!new File(exportPath).exists()) {
				return R.string.err_file_write;
			}
			fileText = notes.exportText();
			if (TextUtils.isEmpty(fileText)) {
				return R.string.err_load;
			}
			exporter.setFileLocation(fileName, exportPath);
			exporter.writeText(fileText);
			errorResId = 0;

		} catch (a.a.a.b.a.a_2 e) {
			e.printStackTrace();
			// This exception gives the same write error as an IOException, but without the
			// permission request.
			errorResId = R.string.err_file_write;

		} catch (IOException e) {
			e.printStackTrace();
			// After a write failure the activity asks, on its own thread, for the storage
			// permission with request code 1.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				}
			});
			errorResId = R.string.err_file_write;
		}

		return errorResId;
	}

	@Override
	protected void onPostExecute(Integer errorResId) {
		super.onPostExecute(errorResId);
		onExportFinished(errorResId);
	}

	protected void onExportFinished(Integer errorResId) {
		ExportCallback resultCallback = (ExportCallback) activity;
		// exporter may be set even when a later step failed, so errorResId is checked as well.
		if (errorResId != 0 || exporter == null) {
			resultCallback.onExported(errorResId, null);
		} else {
			resultCallback.onExported(errorResId, exporter.getAbsolutePath());
		}
	}


	/**
	 * Callback interface for exported file result.
	 */
	public interface ExportCallback {
		void onExported(int errorResId, String path);
	}
}
