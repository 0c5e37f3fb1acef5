/*
 * Shows a progress dialog, loads the geocache for a waypoint code in the background, then replaces
 * the dialog with a GcVoteDialog for that waypoint. The Marker built in the constructor is the
 * state shared across threads. checkLocus may copy the user's vote into it, and onCheckFinished
 * hands the same Marker to the dialog. The dialog opens whether or not a geocache was found.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.GcVoteDialog;

/**
 * Load the geocache of a waypoint and open the GC-Vote dialog for it.
 */
public class CheckWaypointTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;
	private final FragmentManager fragmentManager;
	private final String tag;
	private MaterialDialog progressDialog;
	private Marker waypoint;

	public CheckWaypointTask(Activity activity, String code, FragmentManager fragmentManager, String tag) {
		this.activity = activity;
		this.waypoint = new Marker(code);
		this.fragmentManager = fragmentManager;
		this.tag = tag;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new MaterialDialog.Builder(activity)
				.content(R.string.alert_check_locus_for_waypoint)
				.autoDismiss(false)
				.progress(true, 0)
				.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return checkLocus(params);
	}

	@Override
	protected void onPostExecute(Void noResult) {
		super.onPostExecute(noResult);
		onCheckFinished(noResult);
	}

	protected Void checkLocus(Void... params) {
		// load the geocache for needed details
		GeocacheEntry geocache = GeocacheUtil.loadGeocache(waypoint.getLabel());
		// When no geocache is found for the label, the marker keeps its initial altitude and the
		// dialog still opens with it.
		if (geocache != null) {
			// The user's own vote reaches the dialog through the marker's altitude field.
			waypoint.setAltitude(geocache.detail.getMyVote());
		}
		return null;
	}

	protected void onCheckFinished(Void noResult) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		GcVoteDialog dialog = new GcVoteDialog();
		dialog.setGcVote(waypoint);
		// The caller supplies both fragmentManager and tag, and the tag identifies the dialog
		// within that manager.
		dialog.show(fragmentManager, tag);
	}

}
