/*
 * Shows the app's changelog in a dialog whose custom view holds a WebView, loading the raw
 * changelog HTML after cutting it down to its first list.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;

/**
 * Dialog for displaying changelog.
 */
public class ChangelogDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog d =
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.about_changelog)
                        .customView(R.layout.about_webview, false)
                        .positiveText(android.R.string.yes)
                        .build();
        View v = d.getCustomView();
        assert v != null;
        WebView wv = (WebView) v.findViewById(R.id.about_view);
        String changelog = AppUtils.readRawResource(R.raw.changelog);
        if (!changelog.equalsIgnoreCase(getActivity().getString(R.string.err_read))) {
            // The cut keeps everything up to and including the first "</ul>" (5 characters) and
            // then closes body and html; when the read produced the error string, that string is
            // shown unchanged.
            changelog = changelog.substring(0, changelog.indexOf("</ul>") + 5) + "</body></html>";
        }
        AppUtils.loadHtml(wv, changelog);
        return d;
    }
}
