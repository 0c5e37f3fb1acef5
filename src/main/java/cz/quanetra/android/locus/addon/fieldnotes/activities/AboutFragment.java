package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.util.Date;

/**
 * Fragment zobrazujici jednu stranku obrazovky About.
 */
public class AboutFragment extends Fragment {

	/**
	 * The position goes into the arguments bundle rather than a field, so it is still there when
	 * the system recreates the fragment through its no-argument constructor.
	 */
	public static AboutFragment newInstance(int position) {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return (fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing argument gives -1, which matches no case, so v stays null and null is
		// returned; the same holds for any position above 4.
		int position = getArguments().getInt("position", -1);
		View v = null;

		switch (position) {
		case 0:		// INFO
			v = inflater.inflate(R.layout.about_info, container, false);
			WebView wvInfo = (WebView) v.findViewById(R.id.about_description);
			AppUtils.loadPageLater(wvInfo, R.raw.description);

			CalendarDate calendarDate = new CalendarDate(new Date());
			final TextView tvCopyright = ((TextView) v.findViewById(R.id.label_copyright));
			// The year is turned into a string by concatenation before it is handed to the
			// about_copyright format.
			tvCopyright.setText(String.format(getString(R.string.about_copyright), "" + calendarDate.getYear()));
			try {
				TextView tvVersion = ((TextView) v.findViewById(R.id.label_version));
				// Looks up this app's own package. If that fails, the exception is only printed
				// and the version label keeps whatever text the layout gave it.
				PackageInfo packageInfo = inflater.getContext().getPackageManager().getPackageInfo(inflater.getContext().getPackageName(), PackageManager.GET_META_DATA);
				tvVersion.setText(String.format(getString(R.string.about_version), packageInfo.versionName.trim()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final TextView tvUnlockPro = ((TextView) v.findViewById(R.id.label_unlock_pro));
			// Pro builds hide the unlock label. Lite builds show it, and tapping it calls
			// AppUtils.refreshStore.
			if (YApp.isConnected()) { // is pro
				tvUnlockPro.setVisibility(View.GONE);
			} else {		// it is lite
				tvUnlockPro.setVisibility(View.VISIBLE);
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.refreshStore();
					}
				};
				tvUnlockPro.setOnClickListener(clickListener);
			}
			break;
		case 1:		// CHANGELOG
			// Cases 1 to 4 share the about_webview layout and the about_view id, and differ only
			// in the raw resource loaded into it.
			v = inflater.inflate(R.layout.about_webview, container, false);
			WebView wvChangelog = (WebView) v.findViewById(R.id.about_view);
			AppUtils.loadPageLater(wvChangelog, R.raw.changelog);
			break;
		case 2:		// THANKS TO
			v = inflater.inflate(R.layout.about_webview, container, false);
			WebView wvThanks = (WebView) v.findViewById(R.id.about_view);
			AppUtils.loadPageLater(wvThanks, R.raw.thanks);
			break;
		case 3:		// LICENCE
			v = inflater.inflate(R.layout.about_webview, container, false);
			WebView wvLicence = (WebView) v.findViewById(R.id.about_view);
			AppUtils.loadPageLater(wvLicence, R.raw.licence);
			break;
		case 4:		// PRIVACY
			v = inflater.inflate(R.layout.about_webview, container, false);
			WebView wvPrivacy = (WebView) v.findViewById(R.id.about_view);
			AppUtils.loadPageLater(wvPrivacy, R.raw.privacypolicy);
			break;
		}
		return (v);
	}

}
