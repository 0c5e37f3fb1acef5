package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.content.Context;

import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List of field notes with selection and sorting functions.
 */
public class FieldNoteList implements Serializable {

    /**
     * Stays null until setNotes is called; every method guarded by isEmpty() treats that like an
     * empty list.
     */
    private List<GeocacheLog> notes;
    /**
     * Selects the comparator in sortNotes(): 0 to 7 pick a key and direction, and any other value
     * falls back to date order.
     */
    private int sortOrder = 0;

    public FieldNoteList(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Field Note list. If null then exception
     *
     * @param listNotes notes to be copied into this list
     */
    public void setNotes(List<GeocacheLog> listNotes) throws Exception {
        if (listNotes == null) {
            throw new Exception("No field notes available.");
        }
        // The list is copied, so the sorting done here never reorders the caller's list.
        this.notes = new ArrayList<GeocacheLog>(listNotes);
    }

    public boolean isEmpty() {
        return notes == null || notes.isEmpty();
    }

    /**
     * Checks whether the list of selectable items contains at least
     * one selected element.
     *
     * @return true if at least one note is selected
     */
    public boolean containsSelected() {
        if (notes != null) {
            for (GeocacheLog note : notes) {
                if (note.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int size() {
        // A null list reports 0 instead of throwing.
        return isEmpty() ? 0 : notes.size();
    }

    /**
     * Count number of selected field notes
     *
     * @return number of selected notes
     */
    public int countSelected() {
        int counter = 0;
        if (!isEmpty()) {
            for (GeocacheLog note : notes) {
                if (note.isSelected()) counter++;
            }
        }
        return counter;
    }

    /**
     * Return array of currently selected items
     *
     * @return array of field note ids, null if the list is empty
     */
    public long[] getSelectedIds() {
        // Null is returned only when the list is null or empty. A non-empty list with nothing
        // selected gives an empty array.
        long[] logs = null;

        if (isEmpty()) {
            return logs;
        } else {
            int i = 0;
            // The array is sized by the same isSelected() test used in the loop below, so index i
            // always stays within bounds.
            logs = new long[countSelected()];
            for (GeocacheLog note : notes) {
                if (note.isSelected()) {
                    logs[i] = note.getId();
                    i++;
                }
            }
        }

        return logs;
    }

    /**
     * Returns {@link GeocacheLog}. If position is out of the list then error.
     *
     * @param pos position in the list
     * @return note at the given position
     */
    public GeocacheLog getNote(int pos) {
        return notes.get(pos);
    }

    /**
     * Export selected field notes as simple text, oldest first.
     *
     * @return string build buffer from a set of notes. Return empty
     * string if there is no selected note.
     */
    public String exportText() {
        StringBuilder sb = new StringBuilder();
        try {
            // sort notes from oldest to newest
            Collections.sort(notes, new GeocacheLog.ByDateComparator());
            for (GeocacheLog note : notes) {
                if (!note.isSelected())
                    continue;
                sb.append(note.toCsvLine());
            }
            // restore ordering
            sortNotes();
        } catch (Exception e) {
            // Any exception is printed and the text built so far is still returned. A null list
            // therefore yields an empty string.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Export selected field notes formatted by the given template, oldest first,
     * separated by empty lines.
     *
     * @return string build buffer from a set of notes. Return empty
     * string if there is no selected note.
     */
    public String exportTextWithFormat(String template) {
        StringBuilder sb = new StringBuilder();
        try {
            // sort notes from oldest to newest
            Collections.sort(notes, new GeocacheLog.ByDateComparator());
            for (GeocacheLog note : notes) {
                if (!note.isSelected())
                    continue;
                sb.append(note.toExportText(template));
                // Each note is followed by two CRLFs, which leaves a blank line between notes and
                // after the last one.
                sb.append("\r\n").append("\r\n");
            }
            // restore ordering
            sortNotes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Set new sorting order
     *
     * @param order sorting order used by {@link #sortNotes()}
     */
    public void setSortOrder(int order) {
        sortOrder = order;
    }

    /**
     * Selects or deselects all notes depending on given mode:
     * 0 = unselect all, 1 = select logged, 2 = select not logged,
     * 3 = select all, 4 = reverse selection.
     *
     * @param mode selection mode
     */
    public void applySelectionMode(int mode) {
        // apply selection given mode constraints
        for (GeocacheLog note : notes) {
            // A mode outside 0 to 4 leaves every note unchanged.
            if (mode == 3) {
                note.setSelected(true);
            } else if (mode == 0) {
                note.setSelected(false);
            } else if (mode == 2) {
                // Modes 1 and 2 clear the flag first, so a note that fails the isLogged() test
                // ends up unselected rather than keeping its old state.
                note.setSelected(false);
                if (!note.isLogged())
                    note.setSelected(true);
            } else if (mode == 1) {
                note.setSelected(false);
                if (note.isLogged())
                    note.setSelected(true);
            } else if (mode == 4) {
                // Mode 4 flips each note on its own; applying it twice restores the original
                // selection.
                note.setSelected(!note.isSelected());
            }
        }
    }

    /**
     * Sort field notes as given by sorting order
     */
    public void sortNotes() {
        // The ordering is rebuilt from sortOrder each time, so changing setSortOrder takes effect
        // only on the next call.
        if (!isEmpty()) {
            switch (sortOrder) {
                case 0:
                    Collections.sort(notes, new GeocacheLog.ByDateComparator());
                    break;
                case 1:
                    Collections.sort(notes, Collections.reverseOrder(new GeocacheLog.ByDateComparator()));
                    break;
                case 2:
                    Collections.sort(notes, new GeocacheLog.BySubtitleComparator());
                    break;
                case 3:
                    Collections.sort(notes, Collections.reverseOrder(new GeocacheLog.BySubtitleComparator()));
                    break;
                case 4:
                    Collections.sort(notes, new GeocacheLog.ByTitleComparator());
                    break;
                case 5:
                    Collections.sort(notes, Collections.reverseOrder(new GeocacheLog.ByTitleComparator()));
                    break;
                case 6:
                    Collections.sort(notes, new GeocacheLog.ByLocationComparator());
                    break;
                case 7:
                    Collections.sort(notes, Collections.reverseOrder(new GeocacheLog.ByLocationComparator()));
                    break;
                default:
                    Collections.sort(notes, new GeocacheLog.ByDateComparator());
                    break;
            }
        }
    }

    /**
     * Delete all selected notes from the database and remove those deleted from the list.
     */
    public void removeDone() throws a.a.a.b.a.a_2 {
        // An explicit iterator is needed so that it.remove() can drop notes while iterating
        // without a ConcurrentModificationException.
        Iterator<GeocacheLog> it = notes.iterator();
        while (it.hasNext()) {
            GeocacheLog note = it.next();
            // A note leaves the list only when the DAO call returns true, so the list keeps every
            // note that was not deleted.
            if (note.isSelected() && FieldNoteDao.b(YApp.getInstance(), YApp.getSession(), note.getId())) {
                it.remove();
            }
        }
    }

    /**
     * Mark all selected notes as 'logged' or 'not logged' and save them. A note
     * which could not be saved keeps its original state.
     */
    public void markLogged(NoteEnums.LogState logged) throws a.a.a.b.a.a_2 {
        boolean originalState;
        for (GeocacheLog note : notes) {
            if (note.isSelected()) {
                // The previous value is remembered so that a failed save leaves the in-memory note
                // the same as the stored one.
                originalState = note.isLogged();
                if (logged == NoteEnums.LogState.LOGGED) {
                    note.setLogged(true);
                } else {
                    note.setLogged(false);
                }
                if (!FieldNoteDao.b(YApp.getInstance(), YApp.getSession(), note)) {
                    // not saved, return to original state
                    note.setLogged(originalState);
                }
            }
        }
    }

    /**
     * Modify favorite flag for all selected field notes. If processing fails then
     * return error flag.
     * The flag can be set only on notes of type 0; on other notes it can only be removed.
     *
     * @param favorite definition if set as favorite or remove favorite flag
     * @return error state of the operation: 0 = OK, 2 = a note could not be saved,
     * 5 = favorite requested for a note of other type than 0, 7 = both
     * @throws a.a.a.b.a.a_2
     */
    public int applyFavoriteFilter(NoteEnums.FavoriteState favorite) throws a.a.a.b.a.a_2 {
        // Codes combine: a 2 after a 5, or a 5 after a 2, gives 7. Example: save fails on note A
        // (2), then favorite is requested for a type 3 note (7).
        int state = 0;
        for (GeocacheLog note : notes) {
            if (note.isSelected() && note.getLogType() == 0) {
                boolean originalFavorite = note.isFavorite();
                // The flag is set before saving and reverted on failure, so memory matches
                // storage.
                note.setFavorite(favorite == NoteEnums.FavoriteState.FAVORITE);
                if (!FieldNoteDao
                        .b(YApp.getInstance(), YApp.getSession(), note)) {
                    // not saved return to original state
                    note.setFavorite(originalFavorite);
                    state = (state == 5 || state == 7) ? 7 : 2;
                }
            } else if (note.isSelected() && note.getLogType() != 0
                    && favorite == NoteEnums.FavoriteState.NO_FAVORITE) {
                note.setFavorite(false);
                if (!FieldNoteDao
                        .b(YApp.getInstance(), YApp.getSession(), note)) {
                    state = (state == 5 || state == 7) ? 7 : 2;
                }
            } else if (note.isSelected() && note.getLogType() != 0
                    && favorite == NoteEnums.FavoriteState.FAVORITE) {
                // Favorite cannot be set on a non-zero type. The note is left untouched and only
                // the code records it.
                state = (state == 2 || state == 7) ? 7 : 5;
            }
        }
        return state;
    }

    /**
     * Appends the transformed template text to all selected notes which are not logged yet.
     * A note which could not be saved keeps its original text.
     *
     * @return true if at least one note was processed and all processed notes were saved,
     * false otherwise
     */
    public boolean appendTemplateText(Context context, String templateText)
            throws a.a.a.b.a.a_2 {

        boolean nothingProcessed = true;
        boolean allProcessedAndSaved = true;
        // The check is case-insensitive and done once, outside the loop. Example: "%CacheOwner"
        // also triggers the lookup.
        boolean replaceOwner = templateText.toLowerCase().contains("%cacheowner");

        for (GeocacheLog note : notes) {
            GeocacheEntry cache = null;
            // only selected notes which are not logged
            if (!note.isSelected() || note.isLogged())
                continue;

            // get full cached item if activated
            if (YApp.isConnected() && replaceOwner) {
                // The entry is loaded only when connected and the template needs the owner. Only
                // the first returned id is used.
                long[] ids = a.a.a.a_2.a(context, YApp.getSession(), note.getGcCode());
                if (ids != null) {
                    try {
                        cache = new GeocacheEntry(a.a.a.a_2.a(context, YApp.getSession(), ids[0]).toBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // apply template
            String oldLogText = note.getNote().trim();
            note.setNote(oldLogText + ' ' + AppUtils.applyTemplate(templateText, cache, note));
            if (!FieldNoteDao.b(context, YApp.getSession(), note)) {
                note.setNote(oldLogText);
                allProcessedAndSaved = false;
            }

            // Set even when the save failed, so a failed save gives false through
            // allProcessedAndSaved rather than through nothingProcessed.
            nothingProcessed = false;
        }

        if (nothingProcessed || !allProcessedAndSaved) {
            return false;
        }

        return true;
    }

    /**
     * Empties all selected notes which are not logged yet, keeping their log counters
     * as configured in preferences.
     *
     * @return true if at least one note was processed and all processed notes were saved,
     * false otherwise
     * @throws a.a.a.b.a.a_2
     */
    public boolean clearNotes() throws a.a.a.b.a.a_2 {

        boolean nothingProcessed = true;
        boolean allProcessedAndSaved = true;
        // Read once per call and defaults to true when the preference was never stored.
        final boolean preserveCounter = Prefs.getBoolean("PrefPreserveLogCounter", true);

        for (GeocacheLog note : notes) {
            // only selected notes which are not logged
            if (!note.isSelected() || note.isLogged()) {
                continue;
            }

            // Apply counters
            final String oldLogText = note.getNote();
            // Unlike appendTemplateText, this replaces the whole text with the transformed result
            // instead of appending to it.
            note.setNote(AppUtils.clearLogCounter(oldLogText, preserveCounter));
            if (!FieldNoteDao.b(YApp.getInstance(), YApp.getSession(), note)) {
                // On a failed save the untransformed text is restored, so the in-memory note
                // matches the stored one.
                note.setNote(oldLogText);
                allProcessedAndSaved = false;
            }
            nothingProcessed = false;
        }
        if (nothingProcessed || !allProcessedAndSaved) {
            return false;
        }
        return true;
    }
}
