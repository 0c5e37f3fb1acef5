/*
 * Shows a blocking alert whose kind is set through setAlertType before the dialog is created: one
 * for an expired app and one for a missing companion app. The kind is saved with the instance
 * state so the dialog can be rebuilt after recreation. Both kinds use the same custom layout, fill
 * its prompt text from HTML and hide its "don't show" control, and every button closes the host
 * activity after dismissing the dialog.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;

/**
 * Alert dialog fragment.
 */
public class AlertDialogFragment extends android.support.v4.app.DialogFragment {

  public enum AlertType {
    NO_LOCUS, EXPIRED
  }

  /**
   * Must be set before the dialog is shown; if it is still null when the dialog is created, the
   * host activity is closed.
   */
  private AlertType alertType = null;

  public void setAlertType(AlertType alertType) {
    this.alertType = alertType;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("BundleDataWhat", alertType);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    MaterialDialog dialog = null;
    String s = "";

    // A saved type takes the place of the one set by setAlertType, so the same alert comes back
    // after recreation.
    if (savedInstanceState != null) {
      alertType = (AlertType) savedInstanceState.getSerializable("BundleDataWhat");
    }

    if (alertType == null) {
      // With no type the fragment cannot build its dialog, so it reports an app error, closes the
      // host activity and returns a plain dialog.
      ToastUtil.showToast(R.string.err_app);
      getActivity().finish();
      return super.onCreateDialog(savedInstanceState);
    }

    switch (alertType) {
      case EXPIRED:
        s = String.format("%s.%s. %s", 31, 3, 2016);
        // The date text is put into a format made of the info string followed by the date string,
        // so the combined resource must hold one placeholder.
        s = String.format(getString(R.string.alert_expired_info) + getString(R.string.alert_expired_date), s);

        dialog = new
            Builder(getActivity())
            .title(R.string.alert_expired_title)
            .customView(R.layout.dialog_export, false)
            .positiveText(android.R.string.yes)
            .onPositive(new SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                getActivity().finish();
              }
            })
            .build();
        break;

      case NO_LOCUS:
        s = getString(R.string.err_no_locus);

        dialog = new Builder(getActivity())
            .title(R.string.alert_expired_title)
            .customView(R.layout.dialog_export, false)
            .positiveText(android.R.string.yes)
            .neutralText(R.string.play_store)
            .onPositive(new SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                getActivity().finish();
              }
            })
            .onNeutral(new SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();

                String url;
                // The store app is opened directly when its package is installed; otherwise the
                // same page opens over https in a browser.
                if (AppUtils.isPackageInstalled("com.android.vending"))
                  url = "market://details?id=menion.android.locus";
                else
                  url = "https://play.google.com/store/apps/details?id=menion.android.locus";
                AppUtils.openUrl(url);

                getActivity().finish();
              }
            })
            .build();
        break;
    }

    // Both cases build the dialog with a custom view, so a view is expected here; the assert only
    // fires when assertions are on.
    View view = dialog.getCustomView();
    assert view != null;
    ((TextView) view.findViewById(R.id.prompt_info)).setText(AppUtils.fromHtml(s));
    view.findViewById(R.id.prompt_dont_show).setVisibility(View.GONE);

    return dialog;
  }

}
