/*
 * Posts a vote query for one geocache to the vote server. It copies the average, the user's own
 * vote and the vote count from the reply into the geocache detail, then saves the geocache when
 * any of them changed. doInBackground returns a result code: 0 for success, 1 for a null geocache
 * or a failing call after an update, 3 for no network, 5 for an empty reply or an IOException, and
 * 7 for a reply without vote fields. onVotesFetched always passes the code and geocache to the
 * activity, which must implement VotesCallback.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.HttpHelper;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.VoteUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetch GC-Vote in background and update the geocache.
 */
public class FetchVotesTask extends AsyncTask<Void, Void, Integer> {

	private final Activity activity;
	/**
	 * When this is false the task runs silently, with no progress dialog and no result toast, and
	 * only the callback fires.
	 */
	private final boolean showResult;
	private GeocacheEntry geocache;
	private MaterialDialog progressDialog;
	/**
	 * This is kept as a field so onVotesFetched can show the raw reply in a debug toast. It stays
	 * null when the request is never sent or throws.
	 */
	private String responseBody;

	public FetchVotesTask(Activity activity, GeocacheEntry geocache, boolean showResult) {
		this.activity = activity;
		this.geocache = geocache;
		this.showResult = showResult;
	}

	@Override
	protected void onPreExecute() {
		if (showResult) {
			progressDialog = new MaterialDialog.Builder(activity)
					.content(R.string.alert_update_gc_vote)
					.autoDismiss(false)
					.progress(true, 0)
					.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int resultCode;

		// vote service requires network
		if (!HttpHelper.isNetworkAvailable()) {
			// Network is checked before the geocache, so a null geocache without network still
			// yields 3.
			return 3;
		}
		if (geocache == null) {
			return 1;
		}
		boolean updated = false;
		try {
			List<Pair> nvps = new ArrayList<>();
			nvps.add(new Pair<String, String>("waypoints", geocache.detail.getCacheCode()));
			nvps.add(new Pair<String, String>("version", "LocusFieldNotes"));
			// Without stored credentials the form carries only the waypoints and version fields.
			if (VoteUtil.hasVoteCredentials()) {
				Pair<String, String> voteCredentials = VoteUtil.getVoteCredentials();
                assert voteCredentials != null;
                nvps.add(new Pair<String, String>("userName", voteCredentials.first));
				nvps.add(new Pair<String, String>("password", voteCredentials.second));
			}

			// The server base comes from the PrefVoteServer preference, and the script name is
			// appended to it.
			String url = Prefs.getString("PrefVoteServer", "https://ssl.webpack.de/gcvote.com") + "/getVotes.php";
			responseBody = HttpHelper.postForm(url, nvps);
			if (!TextUtils.isEmpty(responseBody)) {
				// Each field is matched on its own, with a reluctant group that stops at the first
				// closing quote. For a reply holding only voteAvg='3.5', the average becomes 3.5,
				// the other two values stay unchanged, and updated is still set.
				Pattern pattern = Pattern.compile(
						"voteAvg='(.*?)'" // $1 - average value
						);
				Matcher matcher = pattern.matcher(responseBody);
				if (matcher.find()) {
					geocache.detail.setVoteAverage(Float.parseFloat(matcher.group(1)));
					updated = true;

				}
				pattern = Pattern.compile(
						"voteUser='(.*?)'" // $1 - user stars
						);
				matcher = pattern.matcher(responseBody);
				if (matcher.find()) {
					geocache.detail.setMyVote(Float.parseFloat(matcher.group(1)));
					updated = true;
				}
				pattern = Pattern.compile(
						"voteCnt='(.*?)'" // $1 - count of votes
						);
				matcher = pattern.matcher(responseBody);
				if (matcher.find()) {
					geocache.detail.setVoteCount(Integer.parseInt(matcher.group(1)));
					updated = true;
				}
				if (updated) {
					try {
						a.a.a.a_2.a(YApp.getInstance(), YApp.getSession(), geocache, true);
						resultCode = 0;
					} catch (a.a.a.b.a.a_2 e) {
						e.printStackTrace();
						resultCode = 1;
					}
				} else {
					// A non-empty reply with none of the three fields gives 7, which is shown as
					// the not-exists toast.
					resultCode = 7;
				}

			} else {
				resultCode = 5;
			}

		} catch (IOException e) {
			e.printStackTrace();
			resultCode = 5;
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		onVotesFetched(resultCode);
	}

	protected void onVotesFetched(Integer resultCode) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The raw reply is shown only in debug builds with the PrefDebugShowMeToast preference on.
		if (YApp.isDebugBuild() && Prefs.getBoolean("PrefDebugShowMeToast", false)) {
			ToastUtil.showToast(responseBody);
		}
		if (showResult) {
			switch (resultCode) {
			case 0:
				ToastUtil.showToast(R.string.done_gc_vote_get);
				break;
			case 1:
				ToastUtil.showToast(R.string.err_load);
				break;
			case 3:
				ToastUtil.showToast(R.string.err_network);
				break;
			case 7:
				ToastUtil.showToast(R.string.err_gc_vote_not_exists);
				break;
			// Code 5 and any unlisted code fall through to this case.
			default:
				ToastUtil.showToast(R.string.err_gc_vote_get);
				break;
			}
		}
		((VotesCallback)activity).onVotesResult(resultCode, geocache);
	}

	/**
	 * Callback interface for GC-Vote fetching result.
	 */
	public interface VotesCallback {
		void onVotesResult(int resultCode, GeocacheEntry geocacheVotes);
	}

}
