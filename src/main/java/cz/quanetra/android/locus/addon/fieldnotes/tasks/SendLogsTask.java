/*
 * Collects the ids of the selected notes in the background. On the UI thread it hands them to
 * AppUtils.sendLogs: flag true and the online message for ONLINE, flag false and the field notes
 * message for FIELDNOTES. A null id array instead shows an error toast and is logged. logIds
 * carries the ids from the background step to onPostExecute.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;

import java.util.Arrays;

/**
 * Send the selected geocache logs online or as field notes.
 */
public class SendLogsTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final FieldNoteList noteSet;
    private final NoteEnums.NoteSource logTarget;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it.
     */
    private long[] logIds;

    public SendLogsTask(Activity activity, FieldNoteList noteSet, NoteEnums.NoteSource logTarget) {
        this.activity = activity;
        this.noteSet = noteSet;
        this.logTarget = logTarget;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Only fetching ids runs in the background. Sending happens on the UI thread through
        // AppUtils.sendLogs.
        logIds = noteSet.getSelectedIds();
        // Only null counts as failure; an empty array still reaches sendLogs.
        return (logIds != null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            // fetching IDs was success
            if (logTarget == NoteEnums.NoteSource.ONLINE) {
                AppUtils.sendLogs(activity, logIds, true, R.string.done_logs_send_online);
            } else if (logTarget == NoteEnums.NoteSource.FIELDNOTES) {
                AppUtils.sendLogs(activity, logIds, false, R.string.done_logs_send_fieldnotes);
            }
        } else {
            // log error
            ToastUtil.showToast(R.string.err_logs_send);
            // Arrays.toString prints "null" here, because this branch runs only when logIds is
            // null.
            Logger.debug("TaskLogOnline.onPostExecute # Problem with get IDs: " + Arrays.toString(logIds));
        }
    }
}
