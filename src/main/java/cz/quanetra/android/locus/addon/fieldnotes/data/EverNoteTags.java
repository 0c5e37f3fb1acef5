/*
 * Loads tag names from the comma-separated PrefEverNoteTags preference and sorts them once, in the
 * constructor; later preference changes are not seen by an existing instance.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;

import java.util.ArrayList;
import java.util.Collections;

public class EverNoteTags
{
    private ArrayList<String> tags;

    public EverNoteTags()
    {
        tags = new ArrayList<>();
        String tagsString = Prefs.getString("PrefEverNoteTags", "");
        if (!TextUtils.isEmpty(tagsString))
        {
            Collections.addAll(tags, tagsString.split(","));
        }
        if (tags.size() > 0)
        {
            Collections.sort(tags);
        }
    }

    public ArrayList<String> getTags()
    {
        // An empty list is reported as null rather than as an empty list, so callers must
        // null-check or ask hasTags() first.
        if (tags == null || tags.size() == 0)
        {
            return null;
        }
        return tags;
    }

    public boolean hasTags()
    {
        return tags.size() > 0;
    }

}
