/*
 * Writes the export text of the selected field notes to the default note file in the background,
 * then builds a send intent for it on the UI thread. doInBackground returns 0 or a string resource
 * id and leaves the written NoteFile in exporter. onShareFileReady turns that into an ACTION_SEND
 * intent carrying a file Uri and hands it, or null, to the activity, which must implement
 * ShareCallback.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteFile;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

import java.io.File;
import java.io.IOException;

/**
 * Open dialog for sharing Field Notes as text file.
 */
public class ShareFileTask extends AsyncTask<Void, Void, Integer> {

    private final Activity activity;
    private final FieldNoteList notes;
    private NoteFile exporter;

    public ShareFileTask(Activity activity, FieldNoteList notes) {
        this.activity = activity;
        this.notes = notes;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int errorResId;
        String fileText;

        // With nothing selected the task stops before any file is touched, and exporter stays
        // null.
        if (notes.countSelected() == 0) {
            return R.string.err_nothing_selected;
        }
        try {
            File shareFile = NoteFile.getDefaultFile();
            // A null default file leaves nowhere to write and is reported as a write error.
            if (shareFile == null) {
                return R.string.err_file_write;
            }
            fileText = notes.exportText();
            if (TextUtils.isEmpty(fileText)) {
                return R.string.err_load;
            }
            // exporter is assigned only after the text is known to be non-empty, so a non-null
            // exporter means a write was attempted.
            exporter = new NoteFile();
            exporter.setFile(shareFile);
            exporter.writeText(fileText);
            errorResId = 0;

        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
            errorResId = R.string.err_file_write;

        } catch (IOException e) {
            e.printStackTrace();
            // A write failure here only reports the error, and no permission request is made.
            errorResId = R.string.err_file_write;
        }

        return errorResId;
    }

    @Override
    protected void onPostExecute(Integer errorResId) {
        super.onPostExecute(errorResId);
        onShareFileReady(errorResId);
    }

    protected void onShareFileReady(Integer errorResId) {
        ShareCallback resultCallback = (ShareCallback) activity;

        // Shares only if the written file still exists. Any other outcome passes a null intent,
        // with errorResId still 0 if only the file is missing.
        if (errorResId == 0 && exporter != null && exporter.getFile().exists()) {
            // create share chooser
            Uri fileUri = Uri.fromFile(exporter.getFile());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/*");
            // The file is sent as a stream extra under a wildcard application type, not as inline
            // text.
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            resultCallback.onShareIntent(errorResId, shareIntent);

        } else {
            // unable to share file
            resultCallback.onShareIntent(errorResId, null);
        }
    }


    /**
     * Callback interface for share intent result.
     */
    public interface ShareCallback {
        void onShareIntent(int errorResId, Intent shareIntent);
    }
}
