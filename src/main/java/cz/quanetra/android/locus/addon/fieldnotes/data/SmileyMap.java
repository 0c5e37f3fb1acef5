/*
 * Maps bracketed smiley codes found in log text to pairs of drawable resource ids. The table is
 * filled once in a static block and shared by every caller. The lookup methods scan the map
 * entries and test each code as a plain substring of the text.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import cz.quanetra.android.locus.addon.fieldnotes.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SmileyMap
{
    /**
     * Each value holds two drawable ids; index 1 is the "_w" variant, and index 0 is not read in
     * this class.
     */
    private static final HashMap<String, Integer[]> smileys = new HashMap<>();

    static
    {
        smileys.put("[:)]", new Integer[]{R.drawable.gc_log_type_smile, R.drawable.gc_log_type_smile_w});
        smileys.put("[:(]", new Integer[]{R.drawable.gc_log_type_frown, R.drawable.gc_log_type_frown_w});
        smileys.put("[:D]", new Integer[]{R.drawable.gc_log_type_big_smile, R.drawable.gc_log_type_big_smile_w});
        smileys.put("[:P]", new Integer[]{R.drawable.gc_log_type_tongue, R.drawable.gc_log_type_tongue_w});
        smileys.put("[;)]", new Integer[]{R.drawable.gc_log_type_wink, R.drawable.gc_log_type_wink_w});
        smileys.put("[?]", new Integer[]{R.drawable.gc_log_type_question, R.drawable.gc_log_type_question_w});
        smileys.put("[8D]", new Integer[]{R.drawable.gc_log_type_cool, R.drawable.gc_log_type_cool_w});
        smileys.put("[:I]", new Integer[]{R.drawable.gc_log_type_blush, R.drawable.gc_log_type_blush_w});
        smileys.put("[}:)]", new Integer[]{R.drawable.gc_log_type_evil, R.drawable.gc_log_type_evil_w});
        smileys.put("[:o)]", new Integer[]{R.drawable.gc_log_type_clown, R.drawable.gc_log_type_clown_w});
        smileys.put("[B)]", new Integer[]{R.drawable.gc_log_type_black_eye, R.drawable.gc_log_type_black_eye_w});
        smileys.put("[8)]", new Integer[]{R.drawable.gc_log_type_shy, R.drawable.gc_log_type_shy_w});
        smileys.put("[:O]", new Integer[]{R.drawable.gc_log_type_shocked, R.drawable.gc_log_type_shocked_w});
        smileys.put("[:(!]", new Integer[]{R.drawable.gc_log_type_angry, R.drawable.gc_log_type_angry_w});
        smileys.put("[xx(]", new Integer[]{R.drawable.gc_log_type_dead, R.drawable.gc_log_type_dead_w});
        smileys.put("[|)]", new Integer[]{R.drawable.gc_log_type_sleepy, R.drawable.gc_log_type_sleepy_w});
        smileys.put("[:X]", new Integer[]{R.drawable.gc_log_type_kisses, R.drawable.gc_log_type_kisses_w});
        smileys.put("[^]", new Integer[]{R.drawable.gc_log_type_approve, R.drawable.gc_log_type_approve_w});
        smileys.put("[V]", new Integer[]{R.drawable.gc_log_type_disapprove, R.drawable.gc_log_type_disapprove_w});
        smileys.put("[8]", new Integer[]{R.drawable.gc_log_type_eightball, R.drawable.gc_log_type_eightball_w});
    }

    /**
     * Get the icon of the first smiley code that the text contains.
     * @param context context
     * @param text text
     * @return drawable
     */
    public static Drawable getSmileyDrawable(Context context, String text)
    {
        // HashMap iteration order is unspecified, so when the text holds several codes, "first"
        // means first in map order, not first position in the text. For example, "[:)] then [:(]"
        // may yield either icon.
        for (Map.Entry<String, Integer[]> entry : getSmileyEntries())
        {
            // Matching is exact and case-sensitive: "[:d]" does not match "[:D]". text must not be
            // null.
            if (text.contains(entry.getKey()))
            {
                return ResourcesCompat.getDrawable(context.getResources(), entry.getValue()[1], null);
            }
        }
        // Text without any code gets the var_empty drawable, so the caller always receives a
        // drawable rather than null.
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.var_empty, null);
    }

    /**
     * Uses the same substring scan as getSmileyDrawable(), so both agree on whether a text has a
     * smiley.
     */
    public static boolean containsSmiley(String text)
    {
        for (Map.Entry<String, Integer[]> entry : getSmileyEntries())
        {
            if (text.contains(entry.getKey()))
            {
                return true;
            }
        }
        return false;
    }

    public static Set<Map.Entry<String, Integer[]>> getSmileyEntries()
    {
        // Returns a view backed by the shared static map, not a copy, so changes made through it
        // affect every later lookup.
        return smileys.entrySet();
    }

}
