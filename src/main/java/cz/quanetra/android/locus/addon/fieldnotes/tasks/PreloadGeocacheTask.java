package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;

/**
 * Run a lookup with a placeholder geocache code in background.
 */
public class PreloadGeocacheTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return preloadGeocache(params);
	}

	/**
	 * The lookup result is discarded; only the call with the fixed placeholder code matters.
	 */
	protected Void preloadGeocache(Void... params) {
		String fakeId = "GCXXXX";

		GeocacheUtil.findCacheId(fakeId);
		return null;
	}
}
