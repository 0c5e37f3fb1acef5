/*
 * Checks the plain rules behind the list screen's actions on notes built by hand: their CSV line,
 * their export text, the code returned when favourites are applied, and the toast for an action
 * with nothing selected. Every test runs in UTC, so a note whose time is never set prints as the
 * epoch. The default zone is saved first and put back after Host.tearDown, so later tests keep
 * theirs. The favourite test reads and writes host notes through FieldNoteDao, between Host.setUp
 * and Host.tearDown.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;

/**
 * The rules the list's actions rest on: the CSV line and the export text of a note, the favourite
 * codes, and the "nothing selected" mistake.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FieldNoteRulesTest {

    /**
     * The default zone found before the test, restored in tearDown.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // UTC makes a note with an unset time print as the epoch in every expected string below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        TimeZone.setDefault(zone);
    }

    @Test
    public void csvLineQuotesOneLineAndFavourite() {
        // Worked example: the note is trimmed, each double quote becomes a single quote, each CRLF
        // or LF becomes one space, and since the note is a favourite ", Favourite point" is added
        // inside the one quoted field; the line ends in CRLF.
        assertEquals("GC1,1970-01-01T00:00Z,Found it,\"He said 'hi' and bye, Favourite point\"\r\n",
                note(0, " He said \"hi\"\r\nand\nbye ", true).toCsvLine());
        // An empty favourite note gives only the favourite text, with no leading comma.
        assertEquals("GC1,1970-01-01T00:00Z,Found it,\"Favourite point\"\r\n", note(0, "", true).toCsvLine());
        // A null note with no favourite still gives an empty quoted field, and type 3 prints as
        // Needs Maintenance.
        assertEquals("GC1,1970-01-01T00:00Z,Needs Maintenance,\"\"\r\n", note(3, null, false).toCsvLine());
    }

    @Test
    public void exportTextAddsFavouriteAndTrimmedNoteLines() {
        // Layout: code and name, then the time in the given pattern with the type name, then a
        // Favourite point line for a favourite only, then the note trimmed at both ends with its
        // inner LF kept; nothing follows the last line.
        assertEquals("GC1 - Mill\r\n01.01. 1970 00:00, Found it\r\nFavourite point\r\nline 1\nline 2",
                note(0, " line 1\nline 2 \n", true).toExportText("dd.MM. yyyy HH:mm"));
        // With no note and no favourite the text stops after the date line, and the pattern alone
        // decides how much of the time shows.
        assertEquals("GC1 - Mill\r\n1970, Didn't find it", note(1, "", false).toExportText("yyyy"));
    }

    @Test
    public void favouriteCodes() throws Exception {
        FieldNoteDao dao = new FieldNoteDao();
        GeocacheLog foundIt = dao.getById(2);
        GeocacheLog maintenance = dao.getById(5);
        // A note with id 999, which the host data does not hold.
        GeocacheLog gone = note(0, "", false);
        gone.setId(999);

        // 0 means every note took the new state; a fresh getById reads it back to show the change
        // reached the host.
        assertEquals(0, favourite(NoteEnums.FavoriteState.FAVORITE, foundIt));
        assertTrue(dao.getById(2).isFavorite());
        assertEquals(0, favourite(NoteEnums.FavoriteState.NO_FAVORITE, foundIt, maintenance));
        assertFalse(dao.getById(2).isFavorite());
        // only a Found it log takes a favourite; the others are left as they are
        assertEquals(5, favourite(NoteEnums.FavoriteState.FAVORITE, foundIt, maintenance));
        assertTrue(dao.getById(2).isFavorite());
        assertFalse(dao.getById(5).isFavorite());
        // a note the host no longer has keeps its old state
        assertEquals(2, favourite(NoteEnums.FavoriteState.FAVORITE, gone));
        assertFalse(gone.isFavorite());
        // With a non-Found log and a missing note in one batch the code is 7, in either order.
        assertEquals(7, favourite(NoteEnums.FavoriteState.FAVORITE, gone, maintenance));
        assertEquals(7, favourite(NoteEnums.FavoriteState.FAVORITE, maintenance, gone));
    }

    @Test
    public void nothingSelectedIsToldAndLeavesTheClipboard() {
        FieldNotesList list = Robolectric.buildActivity(FieldNotesList.class).setup().get();
        // Lets the new screen's queued work run before the menu item is pressed.
        Host.idle();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.popup_clipboard));
        Host.idle();
        assertEquals(list.getString(R.string.err_nothing_selected), ShadowToast.getTextOfLatestToast());
        // The clipboard holds no clip at all, so the action stops before writing anything.
        assertFalse(((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    /**
     * Wraps the notes in a FieldNoteList, ticks each one as the screen's check boxes do, and
     * returns the code applyFavoriteFilter gives for the state.
     */
    private static int favourite(NoteEnums.FavoriteState state, GeocacheLog... notes) throws Exception {
        FieldNoteList list = new FieldNoteList(1);
        list.setNotes(Arrays.asList(notes));
        for (GeocacheLog note : notes) {
            note.setSelected(true);
        }
        return list.applyFavoriteFilter(state);
    }

    /**
     * Builds a GC1 note named Mill whose time is left unset, so under UTC it prints as the epoch.
     */
    private static GeocacheLog note(int type, String text, boolean favourite) {
        GeocacheLog log = new GeocacheLog();
        log.setGcCode("GC1");
        log.setCacheName("Mill");
        log.setLogType(type);
        log.setNote(text);
        log.setFavorite(favourite);
        return log;
    }
}
