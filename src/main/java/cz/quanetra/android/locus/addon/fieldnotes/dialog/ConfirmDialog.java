/*
 * Asks the user a yes/no question and reports the answer, together with the caller's request code,
 * to the hosting activity. setTitleAndWhat must be called before the dialog is shown. Both values
 * are saved in onSaveInstanceState and read back in onCreateDialog, so a recreated dialog shows
 * the same text and reports the same code. Each button dismisses the dialog before it calls the
 * activity's OnChoiceListener.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;

/**
 * Get confirmation from user
 */
public class ConfirmDialog extends DialogFragment {

    private int what;
    private String title;

    public enum Choice {OK, NO}

    /**
     * Activities hosting this dialog must implement this interface
     * in order to receive event callbacks.
     */
    public interface OnChoiceListener {
        void onChoice(int what, Choice choice);
    }

    /**
     * The title string is shown as the dialog's content text, while the title bar always reads the
     * fixed confirmation label.
     */
    public void setTitleAndWhat(int what, String title) {
        this.what = what;
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BundleTitle", title);
        outState.putInt("BundleWhat", what);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // The hosting activity must implement OnChoiceListener, otherwise this cast throws
        // ClassCastException when the dialog is created.
        final OnChoiceListener listener = (OnChoiceListener) getActivity();
        // Only the presence of the title key is checked; both values are restored together,
        // because onSaveInstanceState always writes the pair.
        if (savedState != null && savedState.containsKey("BundleTitle")) {
            title = savedState.getString("BundleTitle");
            what = savedState.getInt("BundleWhat");
        }

        return new MaterialDialog.Builder(getActivity()).title(R.string.alert_confirm).iconRes(R.drawable.ic_dialog_warning)
                .content(title).positiveText(android.R.string.yes).negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The code stored with setTitleAndWhat is passed back, so one activity can
                        // tell apart several confirmations.
                        listener.onChoice(what, Choice.OK);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        listener.onChoice(what, Choice.NO);
                    }
                })
                .build();
    }
}
