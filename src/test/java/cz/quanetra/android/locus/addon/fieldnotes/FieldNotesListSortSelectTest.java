/*
 * Drives the list screen through its toolbar menus under Robolectric, using the host's seven
 * sample notes. It checks that each sort item is stored in PrefSortBy and reorders the rows, and
 * that each select item changes the "Selected n of 7" summary. It then checks that SqlFilter's
 * sort order and SetAutoCheckTask's modes give the same results below the UI. Each test is
 * bracketed by Host.setUp and Host.tearDown. The helpers key and assertSorted reduce every note to
 * the single value the active sort compares, and then check the direction of the order.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.SqlFilter;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.SetAutoCheckTask;

/**
 * The list screen's sort and select menus, SqlFilter's sort orders and
 * FieldNoteList's selection modes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FieldNotesListSortSelectTest {

    /** The sort sub-menu in PrefSortBy order: time, name, code, type; ascending, descending. */
    private static final int[] SORT_ITEMS = {R.id.popup_sort_time_asc, R.id.popup_sort_time_desc,
            R.id.popup_sort_name_asc, R.id.popup_sort_name_desc, R.id.popup_sort_code_asc,
            R.id.popup_sort_code_desc, R.id.popup_sort_type_asc, R.id.popup_sort_type_desc};

    @Before
    public void setUp() throws Exception {
        // Host.setUp prepares the shared host state that every test here reads, and it may throw,
        // which is why setUp declares throws Exception.
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Each sort item is stored in PrefSortBy, checked in the menu, and re-sorts the rows. */
    @Test
    public void sortMenuReordersList() {
        FieldNotesList list = Host.openList();
        ListView listView = list.getListView();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The loop index is the PrefSortBy value itself: value / 2 picks the compared column (0
        // time, 1 name, 2 code, 3 type) and an odd value means descending, so value 5 is traced as
        // code descending.
        for (int value = 0; value < SORT_ITEMS.length; value++) {
            Host.menu(list, SORT_ITEMS[value]);
            assertEquals(value, Prefs.getInt("PrefSortBy", -1));
            // The clicked item must also show as checked, so the menu reflects the stored value
            // and not only the row order.
            assertTrue(toolbar.getMenu().findItem(SORT_ITEMS[value]).isChecked());
            List<Comparable> keys = new ArrayList<>();
            // Every adapter position is read, not only laid-out children, so rows that would be
            // off screen are checked too.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                GeocacheLog note = (GeocacheLog) listView.getAdapter().getItem(i);
                // what the row shows: its date, name, code or type text
                View row = listView.getAdapter().getView(i, null, listView);
                // The type column is compared as the label the row displays, lowercased later by
                // key, not as the note's numeric log type.
                String type = ((TextView) row.findViewById(R.id.value_type)).getText().toString();
                keys.add(key(value / 2, note.getTime(), note.getCacheName(), note.getGcCode(), type));
            }
            // assertSorted also demands that the first and last keys differ, so an order that
            // leaves the column flat cannot pass trivially.
            assertSorted("PrefSortBy " + value, keys, value % 2 == 1);
        }
    }

    /** Pre-selection on load, the select menu's five items and a row's checkbox. */
    @Test
    public void selectMenuAndCheckbox() {
        // With this setting the list opens with 2 of 7 selected, the same count that
        // SetAutoCheckTask mode 1 gives for the logged notes in selectionModes.
        Prefs.putString("PrefAutoCheckLogs", "1");
        FieldNotesList list = Host.openList();
        assertEquals("Selected 2 of 7", summary(list));
        int[] items = {R.id.popup_select_all, R.id.popup_select_none, R.id.popup_select_not_logged,
                R.id.popup_select_logged, R.id.popup_select_inverse};
        // Each count follows from the item alone or from the state before it: all gives 7, none
        // gives 0, not logged gives 5, logged gives 2, and inverse of those 2 gives the 5 not
        // logged again.
        String[] expected = {"7", "0", "5", "2", "5"};
        for (int i = 0; i < items.length; i++) {
            Host.menu(list, items[i]);
            assertEquals("Selected " + expected[i] + " of 7", summary(list));
        }

        // the newest note, Lake View's found-it, is not logged and so selected; its box unchecks it
        ListView listView = list.getListView();
        // Measuring and laying out the ListView is what creates child views, so getChildAt(0)
        // returns a real row; 10000 pixels of height is enough for all seven rows.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        View row = listView.getChildAt(0);
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        // The click goes to the layout around the checkbox, which toggles it; the item's selected
        // flag and the summary (5 down to 4) must follow the box.
        row.findViewById(R.id.checkbox_layout).performClick();
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((GeocacheLog) listView.getAdapter().getItem(0)).isSelected());
        assertEquals("Selected 4 of 7", summary(list));
    }

    /**
     * SqlFilter's ORDER BY for each PrefSortBy value, as LoadDataTask hands it to the host; an
     * unknown value sorts oldest first.
     */
    @Test
    public void sqlSortOrders() {
        // The DAO is used here without opening the screen, so the session is loaded first from an
        // empty Intent.
        YApp.loadSession(new Intent());
        FieldNoteDao dao = new FieldNoteDao();
        // Values 0 to 7 are the eight menu choices; 8 is outside them and must fall back to time
        // ascending, hence column 0 and no descending for it.
        for (int value = 0; value <= 8; value++) {
            Prefs.putInt("PrefSortBy", value);
            List<Comparable> keys = new ArrayList<>();
            for (GeocacheLog note : dao.query(null, null, SqlFilter.getSortOrder())) {
                // Without row views the type key is the note's own log type, returned unchanged by
                // key unless it is a String.
                keys.add(key(value == 8 ? 0 : value / 2, note.getTime(), note.getCacheName(),
                        note.getGcCode(), note.getLogType()));
            }
            // All seven notes must come back for every value, so a sort order never drops rows.
            assertEquals(7, keys.size());
            assertSorted("PrefSortBy " + value, keys, value % 2 == 1 && value < 8);
        }
    }

    /**
     * SetAutoCheckTask's modes on a mixed selection: logged and not logged replace it, inverse
     * flips each note, an unknown mode keeps it; an empty set is skipped and shows no notes.
     */
    @Test
    public void selectionModes() throws Exception {
        FieldNotesList list = Host.openList();
        YApp.loadSession(new Intent());
        // The list is filled straight from the DAO, oldest first, so indices here are fixed and
        // independent of the screen's adapter order.
        FieldNoteList notes = new FieldNoteList(0);
        // oldest first: 0 and 3 are logged
        notes.setNotes(new FieldNoteDao().query(null, null, "time ASC"));
        // Starting from {0, 1}, one logged and one not logged, shows for each mode whether it
        // replaces, flips or keeps the selection.
        notes.getNote(0).setSelected(true);
        notes.getNote(1).setSelected(true);

        // Mode 2 replaces {0, 1} with the not-logged notes; the summary shows 5 of 7 too, so the
        // task also updates the screen it was given.
        select(list, notes, 2);
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), selected(notes));
        assertEquals("Selected 5 of 7", summary(list));
        // Mode 1 replaces the selection with the logged notes only, dropping note 1, which was
        // selected before.
        select(list, notes, 1);
        assertEquals(Arrays.asList(0, 3), selected(notes));
        // Mode 4 flips every note, so {0, 3} becomes its complement {1, 2, 4, 5, 6}.
        select(list, notes, 4);
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), selected(notes));
        // Mode 9 is not a known mode and must leave the previous selection exactly as it was.
        select(list, notes, 9);
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), selected(notes));

        // An empty FieldNoteList is skipped: the task shows err_no_fieldnotes as a toast and
        // switches the screen to its no-data view.
        select(list, new FieldNoteList(0), 3);
        assertEquals(list.getString(R.string.err_no_fieldnotes), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
    }

    /**
     * Host.idle runs after execute so the task's queued work and its result on the screen have
     * finished before the caller asserts.
     */
    private static void select(FieldNotesList list, FieldNoteList notes, int mode) {
        new SetAutoCheckTask(list, notes, mode).execute();
        Host.idle();
    }

    /**
     * Collects the indices of selected notes in list order, for direct comparison with an expected
     * list.
     */
    private static List<Integer> selected(FieldNoteList notes) {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            if (notes.getNote(i).isSelected()) selected.add(i);
        }
        return selected;
    }

    /**
     * Time is autoboxed to Long; for column 3 a String type is lowercased with Locale.ROOT so that
     * letter case cannot break the order check, and any other type is returned unchanged.
     */
    private static Comparable key(int column, long time, String name, String code, Comparable type) {
        switch (column) {
            case 0: return time;
            case 1: return name;
            case 2: return code;
            default: return type instanceof String ? ((String) type).toLowerCase(Locale.ROOT) : type;
        }
    }

    /**
     * The raw Comparable compareTo call is unchecked, hence the suppression; every key in one list
     * is built by the same column, so the types match.
     */
    @SuppressWarnings("unchecked")
    private static void assertSorted(String message, List<Comparable> keys, boolean descending) {
        // Only neighbours are compared: ascending allows each key to be less than or equal to the
        // next, descending greater than or equal, so ties pass either way.
        for (int i = 1; i < keys.size(); i++) {
            int order = keys.get(i - 1).compareTo(keys.get(i));
            assertTrue(message + ": " + keys, descending ? order >= 0 : order <= 0);
        }
        // An empty list throws here rather than passing, because keys.get(0) needs at least one
        // element.
        assertTrue(message + ": " + keys, keys.get(0).compareTo(keys.get(keys.size() - 1)) != 0);
    }

    /**
     * Reads the selection summary text, for example "Selected 2 of 7", straight from the screen.
     */
    private static String summary(FieldNotesList list) {
        return ((TextView) list.findViewById(R.id.summary_selected)).getText().toString();
    }
}
