/*
 * Exercises the list screen's pro actions against the host's data with the purchase state set to
 * paid, then checks that the same screen opened without it hides those actions. open builds the
 * screen through Host.listScreen and keeps its controller, so a test can recreate the activity as
 * on a rotation. Results are read straight from the host provider through hostNote. Dialogs are
 * found by the tag the screen gives its fragments, after Host.idle has let pending work run.
 * Adding or re-dating notes moves rows, so tests find a row again by code and time through rows
 * instead of keeping a position.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.HttpHelper;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.DatePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.FilterDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.TimePickerFragment;
import host.HostProvider;

/**
 * The pro actions of the list screen, with the host's purchase set paid; and the
 * same screen in lite, where they are not offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FieldNotesListProTest {

    /**
     * The tag the filter, template, delete-note and vote dialogs are shown under, so
     * findFragmentByTag can reach them.
     */
    private static final String TAG = "LcsAdnFN_FieldNotesList";
    /**
     * Kept so a test can call recreate, which rebuilds the activity and its dialog fragments.
     */
    private ActivityController<FieldNotesList> screen;
    private FieldNotesList list;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Prefs.putInt("Version", Integer.MAX_VALUE); // no changelog dialog over the list
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * The paid state is set before the screen is built; with false nothing is set, which gives the
     * lite screen.
     */
    private void open(boolean paid) {
        if (paid) {
            a.a.a.a_2.setPurchaseState(5943264947470336L, a.a.a.a_2.PAID);
        }
        screen = Host.listScreen();
        list = screen.get();
    }

    /** Rows shown, each as "code time". */
    private List<String> rows() {
        ListView listView = list.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            GeocacheLog log = (GeocacheLog) listView.getAdapter().getItem(i);
            // Code plus the raw time value, the key indexOf uses to find a row again after rows
            // move.
            rows.add(log.getGcCode() + " " + log.getTime());
        }
        return rows;
    }

    /** The host's field note with the id: code, type, time, note. */
    private static String[] hostNote(long id) {
        // The id is joined into the selection, and the row must exist: the result of moveToFirst
        // is not checked, and getString on an empty cursor fails.
        Cursor cursor = YApp.getInstance().getContentResolver().query(HostProvider.uri(HostProvider.FIELD_NOTES),
                new String[]{"cache_code", "type", "time", "note"}, "_id = " + id, null, null);
        cursor.moveToFirst();
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
        cursor.close();
        return row;
    }

    /** The dialog of the fragment shown with the tag. */
    private Dialog shown(String tag) {
        Host.idle();
        // Idles so the fragment is committed before the lookup; a tag with no fragment fails with
        // a null pointer.
        return ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    // Rows, newest first: 0 GCG4QZ found (id 7), 1 GC7E21, 2 GC1A2B NM, 3 GCG4QZ note (logged),
    // 4 GC2B9, 5 GC3F7E found "Found it #123, TFTC" (id 2), 6 GC1A2B found (logged, id 1).

    private FilterDialog openFilters() {
        Host.menu(list, R.id.popup_filters);
        // The filter dialog is shown under TAG, so it is fetched by that tag right after the menu
        // item.
        return (FilterDialog) list.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    private void press(FilterDialog filter, DialogAction button) {
        ((MaterialDialog) filter.getDialog()).getActionButton(button).performClick();
        // Idles so the work the button queued runs before rows are read.
        Host.idle();
    }

    @Test
    public void filterDialogSavesResetsAndCancels() {
        open(true);
        FilterDialog filter = openFilters();
        View view = ((MaterialDialog) filter.getDialog()).getCustomView();
        ((EditText) view.findViewById(R.id.filter_name)).setText(" Lake ");
        ((Spinner) view.findViewById(R.id.filter_logged)).setSelection(2); // not logged
        // The name is saved trimmed, and together with not logged it leaves one GCG4QZ row, the
        // one not yet logged.
        press(filter, DialogAction.POSITIVE);
        assertEquals(1, rows().size());
        assertEquals("GCG4QZ", rows().get(0).split(" ")[0]);

        // opens with the saved filter; reset, then a start date from the picker
        filter = openFilters();
        view = ((MaterialDialog) filter.getDialog()).getCustomView();
        EditText name = view.findViewById(R.id.filter_name);
        // The reopened dialog shows the saved name without its spaces.
        assertEquals("Lake", name.getText().toString());
        // The neutral button resets the fields in place and the dialog stays open, so the same
        // view is read.
        press(filter, DialogAction.NEUTRAL);
        assertEquals("", name.getText().toString());
        // The start-date field opens a DatePickerDialog, and confirming it fills the field before
        // the filter is saved.
        view.findViewById(R.id.filter_date_from).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MAY, 1);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        press(filter, DialogAction.POSITIVE);
        // With the name reset and the new start date, 3 rows remain.
        assertEquals(3, rows().size());

        // presets: "this year" cancelled, then saved (the notes are older), then "all" saved
        filter = openFilters();
        filter.onMenuItemClick(new RoboMenuItem(R.id.popup_date_this_year));
        // Cancelling drops the preset, so the saved filter still shows 3 rows.
        press(filter, DialogAction.NEGATIVE);
        assertEquals(3, rows().size());
        filter = openFilters();
        filter.onMenuItemClick(new RoboMenuItem(R.id.popup_date_this_year));
        press(filter, DialogAction.POSITIVE);
        assertEquals(0, rows().size());
        // An empty result shows the no_data view instead of rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        filter = openFilters();
        filter.onMenuItemClick(new RoboMenuItem(R.id.popup_date_all));
        press(filter, DialogAction.POSITIVE);
        // The all preset clears the dates and brings back all 7 rows.
        assertEquals(7, rows().size());
    }

    @Test
    public void addTemplateTextToSelectedNotes() {
        // Template 1 holds the %CacheOwner placeholder, which is filled for each note on save.
        Prefs.putString("Template_1", "Owner: %CacheOwner");
        ClipboardManager clipboard = (ClipboardManager) YApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts known text on the clipboard, which the popup offers as its first entry.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "From the clipboard"));
        open(true);
        // Selects every note not yet logged; the logged one, id 1, has to stay untouched.
        Host.menu(list, R.id.popup_select_not_logged);
        Host.menu(list, R.id.popup_add_notes);
        list = screen.recreate().get(); // the screen turned: the dialog is made anew
        Host.idle();
        // Fetched after the recreate, so the dialog belongs to the rebuilt fragment.
        MaterialDialog dialog = (MaterialDialog) shown(TAG);
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Host.idle();
        // the popup lists the clipboard text, then the template; choose the template
        ListView items = findList(shadowOf(YApp.getInstance()).getLatestPopupWindow().getContentView());
        assertEquals(2, items.getAdapter().getCount());
        // Position 1 picks the template, and its text lands in the input with the placeholder
        // still unfilled.
        items.performItemClick(null, 1, 1);
        Host.idle();
        assertEquals("Owner: %CacheOwner", dialog.getInputEditText().getText().toString());
        // Saving adds the text after a space to each selected note, with %CacheOwner replaced by
        // that note's cache owner.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        assertEquals("Found it #123, TFTC Owner: TrailBlazer", hostNote(2)[3]);
        assertEquals("Searched for 20 minutes, no luck. Owner: PuzzleMaster", hostNote(3)[3]);
        assertEquals("Lovely spot by the river. TFTC", hostNote(1)[3]); // logged: left alone
    }

    /**
     * Depth-first search for the first ListView under the view, null when there is none; the
     * popup's list sits somewhere inside its content view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deleteNoteTextKeepsLogCounterPerSetting() {
        open(true);
        // one note, the counter kept (default)
        Host.contextItem(list, R.id.popup_delete_note, 5);
        ((MaterialDialog) shown(TAG)).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // With the counter kept, the note loses its text but keeps its log count: "Found it #123,
        // TFTC" becomes "#123".
        assertEquals("#123", hostNote(2)[3]);

        // the selected notes, counter not kept
        Prefs.putBoolean("PrefPreserveLogCounter", false);
        Host.menu(list, R.id.popup_select_not_logged);
        Host.menu(list, R.id.popup_delete_selected_notes);
        ((MaterialDialog) shown(TAG)).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        assertEquals(list.getString(R.string.done_notes_deleted), ShadowToast.getTextOfLatestToast());
        // With the setting off, the whole note goes, so id 2's leftover "#123" becomes empty too.
        assertEquals("", hostNote(2)[3]);
        assertEquals("", hostNote(6)[3]);
        assertEquals("Coordinates seem off by about 10 m.", hostNote(4)[3]); // logged

        // only logged notes selected: none is changed, so no done toast
        int toasts = ShadowToast.shownToastCount();
        Host.menu(list, R.id.popup_select_logged);
        Host.menu(list, R.id.popup_delete_selected_notes);
        ((MaterialDialog) shown(TAG)).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // An unchanged toast count shows that no toast appeared when no note changed.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("Coordinates seem off by about 10 m.", hostNote(4)[3]);
    }

    @Test
    public void rowContextMenuProActions() throws Exception {
        // Vote credentials that the vote action sends with the rating and that the test reuses to
        // read the vote back.
        Prefs.putString("PrefVoteName", "tester");
        Prefs.putString("PrefVotePassword", "secret");
        open(true);
        // The original time of id 2, used to find its row and to check the copy's time.
        long time = Long.parseLong(hostNote(2)[2]);

        // show listing: the host opens its point 102 and calls Detail back
        Host.contextItem(list, R.id.menu_show_listing, 5);
        Intent listing = shadowOf(list).getNextStartedActivity();
        assertEquals(a.a.a.a_2.ACTION_SHOW_POINT, listing.getAction());
        assertEquals(102L, listing.getLongExtra(a.a.a.a_2.EXTRA_POINT_ID, 0));
        // Only the part of the callback naming Detail is checked, not the whole string.
        assertTrue(listing.getStringExtra(a.a.a.a_2.EXTRA_CALLBACK)
                .contains("cz.quanetra.android.locus.addon.fieldnotes.Detail;IntentFieldNote;ListingFromListView"));

        // Evernote search by the cache code
        Host.contextItem(list, R.id.menu_evernote_search, 5);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals("com.evernote.action.SEARCH_NOTES", search.getAction());
        // The query is the row's cache code alone.
        assertEquals("GC3F7E", search.getStringExtra("query"));

        // duplicate as Needs Maintenance: a new host note
        Host.contextItem(list, R.id.popup_duplicate_needs_maintenance, 5);
        // The copy is the next host id, 8, with the same code, type 3, and a time 100 after the
        // original's.
        String[] copy = hostNote(8);
        assertEquals("GC3F7E", copy[0]);
        assertEquals("3", copy[1]);
        assertEquals(time + 100, Long.parseLong(copy[2]));
        // The list reloads with the copy as an eighth row.
        assertEquals(8, rows().size());

        // change date: the date, then the time; the note's own time is saved
        int position = rows().indexOf("GC3F7E " + time);
        Host.contextItem(list, R.id.popup_change_date, position);
        DatePickerDialog datePicker = (DatePickerDialog) shown(DatePickerFragment.TAG);
        datePicker.updateDate(2025, Calendar.JANUARY, 2);
        // Confirming the date opens the time picker, and both must be confirmed before the note is
        // saved.
        datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) shown(TimePickerFragment.TAG);
        timePicker.updateTime(7, 45);
        timePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Calendar.set leaves the current milliseconds in place, so both sides are compared in
        // whole seconds.
        Calendar expected = Calendar.getInstance();
        expected.set(2025, Calendar.JANUARY, 2, 7, 45, 0);
        assertEquals(expected.getTimeInMillis() / 1000, Long.parseLong(hostNote(2)[2]) / 1000);

        // GC vote: the dialog, then the vote sent to the GCVote stand-in
        position = rows().indexOf("GC3F7E " + Long.parseLong(hostNote(2)[2]));
        // The re-dated note has moved, so its row was looked up by its new time.
        Host.contextItem(list, R.id.popup_gc_vote, position);
        MaterialDialog vote = (MaterialDialog) shown(TAG);
        ((RatingBar) vote.getCustomView().findViewById(R.id.gc_vote_rating)).setRating(4);
        vote.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        assertEquals(list.getString(R.string.done_gc_vote_set), ShadowToast.getTextOfLatestToast());
        List<Pair> ask = new ArrayList<>();
        ask.add(new Pair<>("waypoints", "GC3F7E"));
        ask.add(new Pair<>("userName", "tester"));
        ask.add(new Pair<>("password", "secret"));
        // Reads the votes back from the server named by PrefVoteServer with the same user; the
        // answer must show this user's 4.0 vote as the only vote.
        assertTrue(HttpHelper.postForm(Prefs.getString("PrefVoteServer", null) + "/getVotes.php", ask)
                .contains("voteUser='4.0' voteCnt='1'"));
    }

    @Test
    public void liteOffersNoProActions() throws Exception {
        open(false);
        // ContextMenuBuilder is not public API, so it is built by reflection to give a real
        // context menu the screen can fill.
        ContextMenu rowMenu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(list);
        // Fills the menu as for row 5, id 5; the pro items are there but hidden.
        list.onCreateContextMenu(rowMenu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 5, 5));
        for (int id : new int[]{R.id.menu_show_listing, R.id.popup_duplicate_needs_maintenance,
                R.id.popup_change_date, R.id.popup_gc_vote, R.id.popup_delete_note}) {
            assertFalse(rowMenu.findItem(id).isVisible());
        }
        // The toolbar's options menu hides the pro list actions as well.
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.popup_filters).isVisible());
        assertFalse(menu.findItem(R.id.popup_add_notes).isVisible());
        assertFalse(menu.findItem(R.id.popup_delete_selected_notes).isVisible());
    }
}
