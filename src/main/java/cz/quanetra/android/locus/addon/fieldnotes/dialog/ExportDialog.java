/*
 * Tells the user where the exported data was written, offers to open the web page for uploading
 * it, and lets them stop this notice. The path passed to setDataPath is put into the message text.
 * The check box updates a field, and only the positive button writes that choice to Prefs. Both
 * the path and the check box state are saved with the instance state and read back when the dialog
 * is created again.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;

/**
 * Go to Geocaching.com website and inform about export
 */
public class ExportDialog extends DialogFragment {

    /**
     * Mirrors the "don't show" check box: true while it is ticked. It is saved with the instance
     * state, so recreation keeps it.
     */
    private boolean dontShowAgain = false;
    /**
     * Saved in onSaveInstanceState and restored in onCreateDialog, so it is still set after
     * recreation.
     */
    private String dataPath;

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BundleDataPath", dataPath);
        outState.putBoolean("BundleDataShow", dontShowAgain);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring runs before the dialog is built, because the message below is formatted from
        // dataPath.
        if (savedInstanceState != null) {
            dataPath = savedInstanceState.getString("BundleDataPath");
            dontShowAgain = savedInstanceState.getBoolean("BundleDataShow");
        }

        MaterialDialog d =
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.label_export)
                        .customView(R.layout.dialog_export, false).positiveText(android.R.string.yes)
                        .neutralText(R.string.alert_gc_upload_web)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Only the positive button stores the choice; leaving through the
                                // neutral button or dismissing the dialog does not write
                                // "NotShowExportedInfo".
                                if (dontShowAgain && getActivity() != null) {
                                    Prefs.putBoolean("NotShowExportedInfo", true);
                                }
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The neutral button also dismisses the dialog before it opens the
                                // upload page.
                                AppUtils.openUrl("http://www.geocaching.com/my/uploadfieldnotes.aspx");
                            }
                        })
                        .build();
        View v = d.getCustomView();
        assert v != null;
        ((TextView) v.findViewById(R.id.prompt_info)).setText(AppUtils.fromHtml(
                String.format(getString(R.string.alert_exported_fieldnotes), dataPath)));
        CheckBox dontShowBox = (CheckBox) v.findViewById(R.id.prompt_dont_show);
        dontShowBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; Prefs are written when the positive button is
                // pressed.
                dontShowAgain = isChecked;
            }
        });

        return d;
    }
}
