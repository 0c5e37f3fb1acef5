/*
 * Lets the user check several tags from the list EverNoteTags provides, then returns the checked
 * names, sorted, to the host activity through TagsListener. The selection is kept as indices into
 * tagNames, updated on every toggle and carried across recreation in saved state. Unlike the other
 * dialogs here, this one extends the framework android.app.DialogFragment.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.data.EverNoteTags;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog to display and select EverNote tags.
 */
public class TagsDialog extends DialogFragment {

	private String[] tagNames;
	/**
	 * Indices into tagNames of the checked items; the list starts empty, so on first show nothing
	 * is checked.
	 */
	private ArrayList<Integer> selectedIndices = new ArrayList<>();

	/**
	 * Interface to notify about tags selection.
	 */
	public interface TagsListener {
		void onTagsSelected(ArrayList<String> selectedTags);
	}

	private static final String bundleKey = "BundleData";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList(bundleKey, selectedIndices);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ArrayList<String> items = new EverNoteTags().getTags();
		// Rebuilt on each creation, so restored indices are valid only if getTags returns the same
		// order again.
		tagNames = items.toArray(new String[items.size()]);

		if (savedInstanceState != null) {
			// The restored list replaces the empty default and becomes the initial checks below.
			selectedIndices = savedInstanceState.getIntegerArrayList(bundleKey);
		}

		// The initial checks come from selectedIndices. Because of alwaysCallMultiChoiceCallback,
		// the selection callback runs on each toggle, not only when the dialog is confirmed.
		return new MaterialDialog.Builder(getActivity())
				.title(R.string.pref_evernote_tags)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.cancelable(true)
				.items(tagNames)
				.itemsCallbackMultiChoice(selectedIndices.toArray(new Integer[selectedIndices.size()]), new MaterialDialog.ListCallbackMultiChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
						// Replaces the list with the full current selection rather than adding to
						// it, so unchecked items drop out; returning true lets the change stand.
						selectedIndices.clear();
						Collections.addAll(selectedIndices, which);
						return true;
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						ArrayList<String> selection = new ArrayList<>();
						// get selected tag names
						for (int i = 0; i < selectedIndices.size(); i++) {
							// Each stored index is turned back into the tag name at the same
							// position.
							selection.add(tagNames[selectedIndices.get(i)]);
						}

						// sort values
						Collections.sort(selection);

						// notify activity about selection
						TagsListener listener = (TagsListener) getActivity();
						// The host activity must implement TagsListener, because getActivity() is
						// cast to it without a check.
						listener.onTagsSelected(selection);

						//finish
						dismiss();
					}
				})
				.alwaysCallMultiChoiceCallback()
				.build();

	}

}
