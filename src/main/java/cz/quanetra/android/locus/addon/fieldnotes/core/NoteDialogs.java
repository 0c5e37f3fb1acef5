/*
 * Debug and dialog helpers. exportNotes dumps the first note of a list to a text file through
 * NoteFile and shows the path in a toast. showQueryDialog shows the SQL filter text from SqlFilter
 * in an InfoDialog, and resetVoteDetailPref removes one preference.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.support.v4.app.FragmentManager;

import java.io.IOException;

import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.InfoDialog;

public class NoteDialogs {

    public static void exportNotes(FieldNoteList notes) {
        // Only the first note is written, as five labelled lines; an empty list does nothing.
        if(!notes.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("  ID:").append(notes.getNote(0).getId()).append("\n");
                builder.append("TIME:").append(notes.getNote(0).getTime()).append("\n");
                builder.append("TYPE:").append(notes.getNote(0).getLogType()).append("\n");
                builder.append("NAME:").append(notes.getNote(0).getDisplayName()).append("\n");
                builder.append("NOTE:").append(notes.getNote(0).getNote());
                NoteFile noteFile = new NoteFile();
                // The target directory is PrefFileExportPath, defaulting to NoteFile's base path,
                // which ends in a separator; the file name is appended to it directly.
                noteFile.setFileLocation("debug.txt", Prefs.getString("PrefFileExportPath", noteFile.getBasePath()));
                noteFile.writeContent(builder);
                ToastUtil.showToast(String.format("Saved to: %s", noteFile.getAbsolutePath()));
            } catch (IOException | a.a.a.b.a.a_2 | NullPointerException e) {
                e.printStackTrace();
                ToastUtil.showToast("Problem with save adapter.\n" + e.getMessage());
            }
        }


    }

    public static void showQueryDialog(FragmentManager manager, String tag) {
        showTextDialog(manager, tag, SqlFilter.buildFilterWhere(true));
    }

    public static void resetVoteDetailPref() {
        Prefs.remove("PrefShowVoteInDetail");
    }

    private static void showTextDialog(FragmentManager manager, String tag, String text) {
        InfoDialog dialog = new InfoDialog();
        dialog.setData(text);
        dialog.show(manager, tag);
    }
}
