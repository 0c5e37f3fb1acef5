package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.f;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.WebUtils;

/**
 * Dialog for displaying changelog.
 */
public class ChangelogDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        f d =
                new f.a_2(getActivity())
                        .a(R.string.about_changelog)
                        .b(R.layout.about_webview, false)
                        .d(android.R.string.yes)
                        .c();
        View v = d.h();
        assert v != null;
        WebView wv = (WebView) v.findViewById(R.id.about_view);
        String changelog = AppUtils.readRawResource(R.raw.changelog);
        // A successful read is cut after the first closing list tag and the document is closed, so
        // only the first list shows. The error text is shown unchanged.
        if (!changelog.equalsIgnoreCase(getActivity().getString(R.string.err_read))) {
            changelog = changelog.substring(0, changelog.indexOf("</ul>") + 5) + "</body></html>";
        }
        WebUtils.loadHtml(wv, changelog);
        return d;
    }
}
