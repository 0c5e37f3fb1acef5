package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.WebUtils;

/**
 * Go to Geocaching.com website and inform about export
 */
public class ExportDialog extends DialogFragment {

    /**
     * Mirrors the "don't show" check box. It is saved with the instance state, so recreation keeps
     * it.
     */
    private boolean showInfo = false;
    private String dataPath;

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BundleDataPath", dataPath);
        outState.putBoolean("BundleDataShow", showInfo);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both fields are restored before the views are filled, because the info text formats
        // dataPath.
        if (savedInstanceState != null) {
            dataPath = savedInstanceState.getString("BundleDataPath");
            showInfo = savedInstanceState.getBoolean("BundleDataShow");
        }

        f d =
                new f.a_2(getActivity())
                        .a(R.string.label_export)
                        .b(R.layout.dialog_export, false).d(android.R.string.yes)
                        .e(R.string.alert_gc_upload_web)
                        .a(new f.j() {
                            @Override
                            public void a(f dialog, b_2 which) {
                                dialog.dismiss();
                                // The preference is written only when the box is checked, the
                                // positive button is pressed, and the fragment is still attached.
                                // The web button never sets it.
                                if (showInfo && getActivity() != null) {
                                    Prefs.putBoolean("NotShowExportedInfo", true);
                                }
                            }
                        })
                        .c(new f.j() {
                            @Override
                            public void a(f dialog, b_2 which) {
                                dialog.dismiss();
                                WebUtils.openUrl("http://www.geocaching.com/my/uploadfieldnotes.aspx");
                            }
                        })
                        .c();
        // The info text is the string resource with dataPath substituted into its placeholder.
        View v = d.h();
        assert v != null;
        ((TextView) v.findViewById(R.id.prompt_info)).setText(AppUtils.formatText(
                String.format(getString(R.string.alert_exported_fieldnotes), dataPath)));
        CheckBox prompt = (CheckBox) v.findViewById(R.id.prompt_dont_show);
        // Only the in-memory flag changes here. Nothing is stored until the positive button is
        // pressed.
        prompt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showInfo = isChecked;
            }
        });

        return d;
    }
}
