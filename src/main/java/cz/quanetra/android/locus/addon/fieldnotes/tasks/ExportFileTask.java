package cz.quanetra.android.locus.addon.fieldnotes.tasks;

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

	/**
	 * Returns 0 on success, otherwise a string resource id. onExportFinished turns any non-zero
	 * result into a null path.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		int recId;
		String fileText;

		if (notes.countSelected() == 0) {
			recId = R.string.err_nothing_selected;
			return recId;
		}
		try {
			String fileName = NoteFile.getFileNameWithTimestamp();
			exporter = new NoteFile();
			String exportPath = exporter.getBasePath();
			// Otherwise the exporter's base path is used as it is.
			if (YApp.isConnected()) {
				// use the configured export directory
				exportPath = Prefs.getString("PrefFileExportPath", exporter.getBasePath());
				exportPath = NoteFile.withTrailingSeparator(exportPath);
			}
			// The directory is never created here; a missing one ends with a write error.
			if (!new File(exportPath).exists()) {
				recId = R.string.err_file_write;
				return recId;
			}
			fileText = notes.exportText();
			if (TextUtils.isEmpty(fileText)) {
				recId = R.string.err_load;
				return recId;
			}
			exporter.setFileLocation(fileName, exportPath);
			exporter.writeText(fileText);
			recId = 0;

		} catch (a.a.a.b.a.a_2 e) {
			e.printStackTrace();
			recId = R.string.err_file_write;

		} catch (IOException e) {
			e.printStackTrace();
			// After a write failure the activity asks, on its own thread, for the storage
			// permission with request code 1.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
				}
			});
			recId = R.string.err_file_write;
		}

		return recId;
	}

	@Override
	protected void onPostExecute(Integer recId) {
		super.onPostExecute(recId);
		onExportFinished(recId);
	}

	protected void onExportFinished(Integer recId) {
		// The activity must implement ExportCallback.
		ExportCallback resultCallback = (ExportCallback) activity;
		// exporter may be set even when a later step failed, so recId is checked as well.
		if (recId != 0 || exporter == null) {
			resultCallback.onExported(recId, null);
		} else {
			resultCallback.onExported(recId, exporter.getAbsolutePath());
		}
	}


	/**
	 * Callback interface for exported file result.
	 */
	public interface ExportCallback {
		void onExported(int recId, String path);
	}
}
