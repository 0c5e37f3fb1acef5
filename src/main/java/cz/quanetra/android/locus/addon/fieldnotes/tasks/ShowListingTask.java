/*
 * Shows a progress dialog on the UI thread, looks up the waypoint code in the background, then
 * dismisses the dialog and passes the found id to AppUtils.openFieldNote with the sticker
 * "ListingFromListView". activity is used both to build the dialog and to open the note.
 * progressDialog is set only in onPreExecute and read in onPostExecute, so the lifecycle order of
 * AsyncTask links the two.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

/**
 * Look up a waypoint by its code and open the found point
 */
public class ShowListingTask extends AsyncTask<Void, Void, Long> {

    private final Activity activity;
    private final String waypointCode;
    private MaterialDialog progressDialog;

    /**
     * @param code     waypoint name to search for
     */
    public ShowListingTask(Activity activity, String code) {
        this.activity = activity;
        this.waypointCode = code;
    }

    /**
     * Dismissed in onPostExecute once the lookup finishes.
     */
    @Override
    protected void onPreExecute() {
        // Show progress dialog
        progressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.alert_check_locus_for_waypoint)
                .autoDismiss(false)
                .progress(true, 0)
                .show();
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Integer.MIN_VALUE widened to long marks "not found". It stays when the lookup returns
        // null or throws the caught exception.
        long result = Integer.MIN_VALUE;
        try {
            long[] pointIds = a.a.a.a_2.a(YApp.getInstance(), YApp.getSession(), waypointCode);
            if (pointIds != null) {
                // Only the first id found is used.
                result = pointIds[0];
            }
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: with nothing found, foundId is -2147483648, which is not above 0, so openFieldNote
     * shows the err_no_listing_found toast instead of opening anything.
     */
    @Override
    protected void onPostExecute(Long foundId) {
        super.onPostExecute(foundId);
        // The isShowing check avoids dismissing a dialog that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Called even when nothing was found, passing the not-found value on to openFieldNote.
        AppUtils.openFieldNote(activity, foundId, "ListingFromListView");
    }

}
