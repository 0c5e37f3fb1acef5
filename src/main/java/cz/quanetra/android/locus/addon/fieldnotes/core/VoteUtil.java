/*
 * Reads vote credentials from preferences and turns a numeric star rating into its localized text.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.util.Pair;

import cz.quanetra.android.locus.addon.fieldnotes.R;

public class VoteUtil {

    public static boolean hasVoteCredentials() {
        return getVoteCredentials() != null;
    }

    public static Pair<String, String> getVoteCredentials() {
        String username = Prefs.getString("PrefVoteName", null);
        String password = Prefs.getString("PrefVotePassword", null);
        // Both name and password must be present; empty strings still count as credentials.
        return username != null && password != null ? new Pair<>(username, password) : null;
    }

    public static String getRatingText(float rating) {
        byte ratingId = -1;
        // The rating is doubled and rounded to half-star steps: 2.3 gives 4.6, which rounds to 5
        // and maps to gc_vote_rating_25. A doubled value of 1 (ratings from 0.25 to just below
        // 0.75) is not listed. Neither are negative values or values above 10 (ratings from 5.25
        // up), so all of these fall through.
        switch (Math.round(2.0F * rating)) {
            case 0:
                ratingId = 0;
                break;
            case 2:
                ratingId = 1;
                break;
            case 3:
                ratingId = 2;
                break;
            case 4:
                ratingId = 3;
                break;
            case 5:
                ratingId = 4;
                break;
            case 6:
                ratingId = 5;
                break;
            case 7:
                ratingId = 6;
                break;
            case 8:
                ratingId = 7;
                break;
            case 9:
                ratingId = 8;
                break;
            case 10:
                ratingId = 9;
        }

        String voteText;
        switch (ratingId) {
            case 0:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_0);
                break;
            case 1:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_1);
                break;
            case 2:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_15);
                break;
            case 3:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_2);
                break;
            case 4:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_25);
                break;
            case 5:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_3);
                break;
            case 6:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_35);
                break;
            case 7:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_4);
                break;
            case 8:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_45);
                break;
            case 9:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_5);
                break;
            // ratingId stays -1 for unmatched values, so they read as the zero rating.
            default:
                voteText = YApp.getInstance().getString(R.string.gc_vote_rating_0);
        }

        return voteText;
    }

    public static boolean isValidRating(float rating) {
        // The bounds are inclusive: 1.0 and 5.0 pass, and 0.5 does not.
        return rating >= 1.0F && rating <= 5.0F;
    }
}
