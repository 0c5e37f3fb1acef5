package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.VoteUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;

/**
 * Dialog to display GcVote rating.
 */
public class GcVoteDialog extends DialogFragment implements RatingBar.OnRatingBarChangeListener {

	/**
	 * Interface to notify about selected rating of the vote.
	 */
	public interface VoteListener {
		void onVoted(Marker item);
	}

	/**
	 * Zero until it is restored, taken from the marker, or changed on the bar.
	 */
	private float rating = 0f;

	private TextView hintView;
	private RatingBar ratingBar;

	private Marker gcVote;

	/**
	 * Set item to be displayed in dialog.
	 *
	 * @param item vote item
	 */
	public void setGcVote(Marker item) {
		gcVote = item;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in onCreateDialog.
		outState.putSerializable("BundleRating", gcVote);
		outState.putFloat("BundleRate", rating);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//restore vote and rating from bundle
		if (savedInstanceState != null) {
			// Restored before the views are built, so updateRatingView shows the restored values.
			gcVote = (Marker) savedInstanceState.getSerializable("BundleRating");
			rating = savedInstanceState.getFloat("BundleRate");
		}

		MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.gc_vote_title)
				.customView(R.layout.dialog_gc_vote, false)
				.iconRes(R.drawable.gc_vote_logo)
				.positiveText(R.string.gc_vote_vote)
				.negativeText(android.R.string.cancel)
				.autoDismiss(true)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// The rating is written into the marker's altitude. The host activity must
						// implement VoteListener.
						dialog.dismiss();
						//set vote
						gcVote.setAltitude(rating);
						//dialog result handler within activity
						((VoteListener) getActivity()).onVoted(gcVote);
					}
				})
				.build();

		View v = dialog.getCustomView();
		assert v != null;

		hintView = (TextView) v.findViewById(R.id.gc_vote_rating_hint);
		ratingBar = (RatingBar) v.findViewById(R.id.gc_vote_rating);

		// listen for rating changes
		ratingBar.setOnRatingBarChangeListener(this);

		//set rating if logged before
		if (savedInstanceState == null && gcVote != null && VoteUtil.isValidRating(gcVote.getAltitude())) {
			// A valid rating already on the marker is shown first; a rating restored from the
			// bundle is kept.
			rating = gcVote.getAltitude();
		}
		updateRatingView();

		return dialog;
	}

	/**
	 * Called when rating is changed.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// half a star counts as one star
		this.rating = rating == 0.5f ? 1 : rating;
		updateRatingView();
	}

	/**
	 * Update view according to the current rating.
	 */
	private void updateRatingView() {
		ratingBar.setRating(rating);
		hintView.setText(VoteUtil.getRatingText(rating));
	}

}
