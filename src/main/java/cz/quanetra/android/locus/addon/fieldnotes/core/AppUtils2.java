package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;

/**
 * Various helper methods.
 */
public class AppUtils2 {

	/**
	 * Every result starts with "LcsAdnFN_"; for example "abc" gives "LcsAdnFN_abc".
	 */
	public static String addPrefix(String sticker) {
		return "LcsAdnFN_" + sticker;
	}

	/**
	 * Starts as true, so a build that takes neither branch reports licensed.
	 */
	public static boolean isProLicensed() {
		boolean proLicensed = true;
		if (YApp.isDebugBuild() && !Prefs.getBoolean("PrefDebugCheckLocusStore", false)) {
			// always return debug preset
			proLicensed = Prefs.getBoolean("PrefDebugSetPro", true);

		} else if (!YApp.isNotDebugBuild() || !YApp.isDemo()) {
			// run real license check
			try {
				// Only a result of exactly 1 counts as licensed; the exception forces false.
				proLicensed = a.a.a.a_2.b(YApp.getInstance(), YApp.getSession(), 5943264947470336L) == 1;
			} catch (a.a.a.b.a.a_2 e) {
				e.printStackTrace();
				proLicensed = false;
			}
		}

		return proLicensed;
	}

	public static boolean isLocusInstalled() {
		// The non-short-circuit | queries both packages; true if either is installed.
		return isPackageInstalled("menion.android.locus.pro") | isPackageInstalled("menion.android.locus");
	}

	public static void loadPageLater(final WebView webView, final int resourceId) {
		// new Handler() binds to the calling thread's Looper, so the caller's thread must have
		// one. The page loads after the current message finishes.
		new Handler().post(new Runnable() {
			public void run() {
				String content = AppUtils.readRawResource(resourceId);
				loadHtml(webView, content);
			}
		});
	}

	public static void loadHtml(WebView webView, String html) {
		int backgroundColor = Icons.getColor(android.R.color.transparent);

		WebSettings settings = webView.getSettings();
		// This cache mode plus clearCache below make every load reread the content instead of
		// using stored copies.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.setBackgroundColor(backgroundColor);
		webView.setClickable(true);
		webView.setLongClickable(false);
		webView.setFocusable(true);
		webView.clearCache(true);

		// The base URL is null and JavaScript is off; the html string is passed as UTF-8 text.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	static public void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Needed because the intent is started from the application context, not an Activity.
		// ActivityNotFoundException is not caught here.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		YApp.getInstance().startActivity(i);
	}

	/**
	 * Locus integration: open Field-Note Detail through Locus.
	 */
	public static void openFieldNote(Context context, long id, String sticker) {
		try {
			// Ids of zero or less never reach the call; the user gets a toast instead.
			if (id > 0)
				a.a.a.a_2.a(context, YApp.getSession(), id, "cz.quanetra.android.locus.addon.fieldnotes",
						"cz.quanetra.android.locus.addon.fieldnotes.Detail", "IntentFieldNote", sticker);
			else
				ToastUtil.showToast(R.string.err_no_listing_found);

		} catch (a.a.a.b.a.a_2 | ActivityNotFoundException ex) {
			// Failures are only printed; the user sees nothing.
			ex.printStackTrace();
		}
	}

	public static Intent createShareIntent(String body) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.setType("text/plain");
		return sendIntent;
	}

	public static void sendLogs(Context context, long[] ids, boolean autoRecord, int successToast) {
		try {
			a.a.a.a.a.a.c.a(context, YApp.getSession(), ids, autoRecord);
			// Set only after the send call returns without throwing.
			Prefs.putBoolean("LoadData", true);

			ToastUtil.showToast(successToast);

		} catch (a.a.a.b.a.a_2 e) {
			Logger.logException(e);
			ToastUtil.showToast(R.string.err_wrong_locus_version);
		} catch (Exception e) {
			Logger.logException(e);
			ToastUtil.showToast(R.string.err_logs_send);
		}
	}

	public static void cancelTask(AsyncTask asyncTask, boolean mayInterruptIfRunning) {
		// Null-safe; finished tasks are left alone.
		if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(mayInterruptIfRunning);
		}
	}

	static public float roundTo(float value, int decimalPlaces) {
		float factor = 1.0f;
		for (int i = decimalPlaces; i > 0; i--) {
			factor *= 10.0f;
		}
		// Math.round rounds half up. Example: roundTo(1.26f, 1) gives factor 10, round(12.6) = 13,
		// result 1.3. With decimalPlaces of 0 or less, factor stays 1.
		return Math.round(value * factor) / factor;
	}

	public static void refreshStore() {
		try {
			// Uses the same numeric argument as isProLicensed and needs FieldNotesList's current
			// activity.
			a.a.a.a_2.c(FieldNotesList.getCurrentActivity(), YApp.getSession(), 5943264947470336L);
		} catch (a.a.a.b.a.a_2 e) {
			e.printStackTrace();
			ToastUtil.showToast(R.string.err_locus_store);
		}
	}

	public static boolean isEvernoteInstalled() {
		return isPackageInstalled("com.evernote");
	}

	public static boolean isPackageInstalled(String packageName) {
        boolean packageExist = true;
        PackageManager pm = YApp.getInstance().getPackageManager();
        try {
            // Presence is decided only by whether NameNotFoundException is thrown.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageExist = false;
        }
        return packageExist;
    }

}
