/*
 * Shows the activity's vote progress bar, loads a geocache by code in the background and hides the
 * bar before handing the result to the activity. The result is passed on unchecked, null included.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;

/**
 * Load a geocache in background while showing a progress bar.
 */
public class LoadGeocacheTask extends AsyncTask<Void, Void, GeocacheEntry> {

	private final Activity activity;
	private final String code;
	private LinearLayout progressBar;

	public LoadGeocacheTask(Activity activity, String code) {
		this.activity = activity;
		this.code = code;
	}

    @Override
    protected void onPreExecute() {
        // The activity's layout must hold a LinearLayout with id vote_progress_bar. If that view
        // is missing, progressBar is null and setVisibility throws.
        progressBar = (LinearLayout) activity.findViewById(R.id.vote_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

	@Override
	protected GeocacheEntry doInBackground(Void... params) {
		return loadGeocache(params);
	}

	@Override
	protected void onPostExecute(GeocacheEntry geocache) {
		super.onPostExecute(geocache);
		onGeocacheLoaded(geocache);
	}

    protected GeocacheEntry loadGeocache(Void... params) {
        return GeocacheUtil.loadGeocache(code);
    }

	/**
	 * This runs on the UI thread, so the view change and the callback happen there. The activity
	 * must implement LoadCallback, or the cast throws ClassCastException.
	 */
	protected void onGeocacheLoaded(GeocacheEntry geocache) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
		((LoadCallback)activity).onGeocacheLoaded(geocache);
	}


    /**
	 * Callback interface for the loaded geocache.
	 */
	public interface LoadCallback {
		void onGeocacheLoaded(GeocacheEntry geocache);
	}

}
