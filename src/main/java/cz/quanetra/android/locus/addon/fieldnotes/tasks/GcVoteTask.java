/*
 * Submits a GCVote rating for the cache named by the waypoint label. A modal progress dialog shows
 * while doInBackground checks credentials and network, loads the cache and its guid, then posts a
 * form to setVote.php on the configured server and maps the reply to an int code. onPostExecute
 * dismisses the dialog and shows one toast per code. When the activity is Detail it also reports
 * the code through VoteListener. The vote value sent is the waypoint's altitude.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Detail;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.HttpHelper;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.VoteUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Submit a GCVote rating for the cache of the given waypoint.<br>
 * The user's GCVote credentials are sent with the vote.
 */
public class GcVoteTask extends AsyncTask<Void, Void, Integer> {

    private final Activity activity;
    private final Marker waypoint;
    private GeocacheEntry cache = null;
    private MaterialDialog progressDialog;
    /**
     * Set only when the post returns; it stays null after any early return, which matters for the
     * debug toast.
     */
    private String voteResponse;

    public GcVoteTask(Activity activity, Marker waypoint) {
        this.activity = activity;
        this.waypoint = waypoint;
    }

    @Override
    protected void onPreExecute() {
        // Show progress dialog
        progressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.alert_update_gc_vote)
                .autoDismiss(false)
                .progress(true, 0)
                .show();
    }

    /**
     * Submit vote for cache.
     * 
     * @return 0 on success, otherwise an error code: 1 cache not found, 3 no network,
     *         4 missing credentials, 5 vote not set, 6 empty cache id, 8 wrong password
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        Integer result;
        // The order decides which code wins: missing credentials give 4 even when offline, and no
        // network gives 3 before any cache lookup.
        if (!VoteUtil.hasVoteCredentials()) {
            return 4;
        }
        if (!HttpHelper.isNetworkAvailable()) {
            return 3;
        }
        // load the cache for the waypoint code
        cache = GeocacheUtil.loadGeocache(waypoint.getLabel());
        if (cache == null) {
            return 1;
        }
        // Code 6 is shared with the server's empty cache id reply, so both show the same toast.
        if (!cache.hasCacheGuid()) {
            return 6;
        }
        // prepare request data
        List<Pair> params = new ArrayList<>();
        Pair<String, String> credentials = VoteUtil.getVoteCredentials();
        // A second credential check; a null pair here also maps to 4.
        if (credentials == null) {
            return 4;
        }
        params.add(new Pair<String, Object>("userName", credentials.first));
        params.add(new Pair<String, Object>("password", credentials.second));
        params.add(new Pair<String, Object>("waypoint", waypoint.getLabel()));
        params.add(new Pair<String, Object>("cacheId", cache.getCacheGuid()));
        // The rating itself is taken from the waypoint's altitude field.
        params.add(new Pair<String, Object>("voteUser", waypoint.getAltitude()));
        params.add(new Pair<String, Object>("version", "LocusFieldNotes"));
        try {
            // send request
            voteResponse = HttpHelper.postForm(Prefs.getString("PrefVoteServer", "https://ssl.webpack.de/gcvote.com") + "/setVote.php", params);
            // Only an exact "ok", ignoring case, is success. Other replies are lowercased and
            // searched for known phrases; for example "Wrong Password" gives 8. Any other text
            // gives the generic failure 5.
            if (voteResponse.equalsIgnoreCase("ok")) {
                result = 0;// success
            } else if (voteResponse.toLowerCase().contains("ERROR: Received empty cache id.".toLowerCase())) {
                result = 6;
            } else if (voteResponse.toLowerCase().contains("wrong password".toLowerCase())) {
                result = 8;
            } else {
                // server generated error
                result = 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the post, including a network failure mid-request, is reported
            // as the generic failure 5.
            result = 5;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // voteResponse is null here whenever doInBackground returned before posting.
        if (YApp.isDebugBuild() && Prefs.getBoolean("PrefDebugShowMeToast", false)) {
            ToastUtil.showToast(voteResponse);
        }
        // Code 5 and any code without a case fall to the generic failure message.
        switch (result) {
            case 0:
                ToastUtil.showToast(R.string.done_gc_vote_set);
                break;
            case 1:
                ToastUtil.showToast(R.string.err_load);
                break;
            case 4:
                ToastUtil.showToast(R.string.err_gc_vote_credential);
                break;
            case 8:
                ToastUtil.showToast(R.string.err_gc_vote_wrong_password);
                break;
            case 3:
                ToastUtil.showToast(R.string.err_network);
                break;
            case 6:
                ToastUtil.showToast(R.string.err_gc_vote_empty_id);
                break;
            default:
                ToastUtil.showToast(R.string.err_gc_vote_set);
                break;
        }
        // Only Detail is notified; the cast works only if Detail implements VoteListener. Other
        // activities just see the toasts.
        if (activity instanceof Detail) {
            ((VoteListener) activity).onVoteResult(result);
        }
    }

    // listener interface

    /**
     * Activity which wants to be notified about the vote result must implement this.
     */
    public interface VoteListener {
        void onVoteResult(int result);
    }

}
