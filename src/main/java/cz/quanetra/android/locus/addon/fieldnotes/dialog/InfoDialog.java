/*
 * Shows one text string in a dialog, with a close button and a button that copies the same string
 * to the clipboard. setData supplies the text before the dialog is shown, and saved state carries
 * it so that a recreated dialog shows the same text.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.ClipboardUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;

/**
 * Dialog to display data in string format and copy to clipboard.
 */
public class InfoDialog extends DialogFragment {

	/**
	 * Text to display and copy; it is null if setData was never called and nothing was restored.
	 */
	private String dataInfo;

	/**
	 * Set string text to be displayed in dialog.
	 *
	 * @param item text
	 */
	public void setData(String item) {
		dataInfo = item;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("BundleDataInfo", dataInfo);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//get info from bundle
		if (savedInstanceState != null) {
			// After recreation, the saved text replaces any value passed to setData.
			dataInfo = savedInstanceState.getString("BundleDataInfo");
		}

		// With autoDismiss(false), copying leaves the dialog open; only the positive button closes
		// it.
		MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.alert_info_title)
				.customView(R.layout.dialog_info, true)
				.positiveText(android.R.string.yes)
				.neutralText(getResources().getString(R.string.label_clipboard))
				.autoDismiss(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Copies the text under a fixed clip label and confirms with a toast,
						// while the dialog stays visible.
						ClipboardUtil.copyToClipboard("Cache log", dataInfo);
						ToastUtil.showToast(R.string.done_clipboard);
					}
				})
				.build();

		View v = materialDialog.getCustomView();
		assert v != null;
		TextView promptView = (TextView) v.findViewById(R.id.prompt_info);
		promptView.setText(dataInfo);

		return materialDialog;
	}

}
