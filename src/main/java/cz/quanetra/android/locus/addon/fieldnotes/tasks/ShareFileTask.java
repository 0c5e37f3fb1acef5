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

    /**
     * Returns 0 on success, otherwise a string resource id.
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
            File shareFile = NoteFile.getDefaultFile();
            // A null default file means there is nowhere to write, so the task reports a write
            // error.
            if (shareFile == null) {
                recId = R.string.err_file_write;
                return recId;
            }
            fileText = notes.exportText();
            if (TextUtils.isEmpty(fileText)) {
                recId = R.string.err_load;
                return recId;
            }
            exporter = new NoteFile();
            exporter.setFile(shareFile);
            exporter.writeText(fileText);
            recId = 0;

        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
            recId = R.string.err_file_write;

        } catch (IOException e) {
            e.printStackTrace();
            recId = R.string.err_file_write;
        }

        return recId;
    }

    @Override
    protected void onPostExecute(Integer recId) {
        super.onPostExecute(recId);
        onShareFileReady(recId);
    }

    protected void onShareFileReady(Integer recId) {
        // The activity must implement ShareCallback.
        ShareCallback resultCallback = (ShareCallback) activity;

        // Shares only if the written file still exists. Any other outcome passes a null intent,
        // with recId still 0 if only the file is missing.
        if (recId == 0 && exporter != null && exporter.getFile().exists()) {
            // create share chooser
            Uri fileUri = Uri.fromFile(exporter.getFile());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The intent is handed back unstarted; the callback decides how to launch it.
            resultCallback.onShareIntent(recId, shareIntent);

        } else {
            // unable to share file
            resultCallback.onShareIntent(recId, null);
        }
    }


    /**
     * Callback interface for share intent result.
     */
    public interface ShareCallback {
        void onShareIntent(int recId, Intent shareIntent);
    }
}
