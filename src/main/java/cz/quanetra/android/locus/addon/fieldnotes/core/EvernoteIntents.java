/*
 * Launches Evernote through implicit intents: one searches notes for a query, and the other
 * creates a note from a geocache log. The note's tags, source, author, notebook and quick-send
 * setting come from preferences. Both methods catch every exception, so a missing handler or a
 * rejected intent only prints a stack trace.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.data.detail.RecordDetail;

import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;

public class EvernoteIntents {

    public static void searchEvernote(Context context, String query) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.evernote.action.SEARCH_NOTES");
            intent.putExtra("query", query);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void createEvernoteNote(Context context, GeocacheLog log, ArrayList<String> tags, GeocacheEntry entry) {
        // No note is created unless the log exists and has both a non-empty display name and
        // non-empty note text.
        if(log != null && !TextUtils.isEmpty(log.getDisplayName()) && !TextUtils.isEmpty(log.getNote())) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.evernote.action.CREATE_NEW_NOTE");
                intent.putExtra(Intent.EXTRA_TITLE, log.getDisplayName());
                intent.putExtra(Intent.EXTRA_TEXT, log.getNote());
                intent.putExtra("SOURCE_APP", "Locus Addon FieldNotes");
                // With this preference on, the caller's list itself gets the log type's status
                // text (GeocacheUtil.getStatusText with orig false) and, when an entry is given,
                // its cache type text, and is then sorted. A null list is replaced by a new one.
                if(Prefs.getBoolean("PreEverNoteTagsGc", false)) {
                    if(tags == null) {
                        tags = new ArrayList<>();
                    }

                    tags.add(GeocacheUtil.getStatusText(log.getLogType(), false));

                    if(entry != null) {
                        tags.add(RecordDetail.getCacheTypeText(entry.detail.getCacheType()));
                    }

                    Collections.sort(tags);
                }

                // Tags are sent only when the list is non-empty, whether or not the preference
                // added any.
                if(tags != null && tags.size() > 0) {
                    intent.putExtra("TAG_NAME_LIST", tags);
                }

                if(!TextUtils.isEmpty(log.getGcCode())) {
                    intent.putExtra("SOURCE_URL", "http://coord.info/" + log.getGcCode());
                }

                String prefValue = Prefs.getString("PrefEverNoteAuthor", "");
                if(!TextUtils.isEmpty(prefValue)) {
                    intent.putExtra("AUTHOR", prefValue);
                }

                prefValue = Prefs.getString("PrefEverNoteNotebookGuid", "");
                // The notebook GUID is sent only if AppUtils.isValidGuid accepts it.
                if(!TextUtils.isEmpty(prefValue) && AppUtils.isValidGuid(prefValue)) {
                    intent.putExtra("NOTEBOOK_GUID", prefValue);
                }

                // Quick send defaults to true when the preference is absent.
                intent.putExtra("QUICK_SEND", Prefs.getBoolean("PrefEverNoteQuickSend", true));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
