/*
 * Opens the list screen under Robolectric and checks what a user first meets there. This covers
 * the alert when the host is missing, rows and summary lines built from host notes, pull to
 * refresh and the empty state, the one-time changelog, a row tap into Detail, and the drawer with
 * its links, purchase-dependent items and scroll-to-top button. Notes are added to or removed from
 * the host only through HostProvider's content URI, and the screen sees the change only after
 * onRefresh followed by Host.idle. Both the no-host alert and the changelog are found by the same
 * fragment TAG in the support fragment manager.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cz.quanetra.android.locus.addon.fieldnotes.activities.Charts;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Detail;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Preferences;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ChangelogDialog;
import cz.quanetra.android.locus.addon.fieldnotes.drawer.MenuAdapter;
import cz.quanetra.android.locus.addon.fieldnotes.drawer.DrawerItem;
import host.HostProvider;

/**
 * The list screen's start, changelog, row tap and drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FieldNotesListStartTest {

    /**
     * The fragment tag is built the same way as the screen's own, so alert and the changelog
     * lookup both find their dialog fragment by it.
     */
    private static final String TAG = AppUtils.addPrefix("FieldNotesList");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Host not installed -> NO_LOCUS alert; Play Store opens the host's store page, OK closes. */
    @Test
    @Config(application = YApp.class)
    public void hostMissingShowsNoLocusAlert() {
        FieldNotesList list = Host.openList();
        MaterialDialog alert = alert(list);
        assertEquals(list.getString(R.string.err_no_locus),
                ((TextView) alert.getCustomView().findViewById(R.id.prompt_info)).getText().toString());
        // NEUTRAL is the store button: it starts a view of the host's store page through the app
        // instance and finishes the screen.
        alert.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=menion.android.locus",
                shadowOf(YApp.getInstance()).getNextStartedActivity().getDataString());
        assertTrue(list.isFinishing());

        // A second open checks the POSITIVE button: it finishes the screen without starting
        // anything, hence the null next activity.
        FieldNotesList second = Host.openList();
        alert(second).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(YApp.getInstance()).getNextStartedActivity());
    }

    /** Host installed -> rows, summary lines, pull to refresh, empty list. */
    @Test
    public void hostInstalledListsNotesAndRefreshes() throws Exception {
        // The current time makes the inserted note the newest, first in the list, and dated in
        // this year and month, which feeds the summary counts.
        long now = System.currentTimeMillis();
        insertNote("GC9NOW", "Fresh Find", now, true);
        FieldNotesList list = Host.openList();
        // On start the screen requests only the external storage write permission.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(list).getLastRequestedPermission().requestedPermissions);
        ListView listView = list.getListView();
        // The host's seven notes plus the one just inserted give 8 rows.
        assertEquals(8, listView.getAdapter().getCount());

        // newest first: the new found-it note (logged), then Lake View's favourite without a note
        View row = row(listView, 0);
        assertEquals("GC9NOW - Fresh Find", text(row, R.id.value_code_name));
        assertEquals(new SimpleDateFormat("dd.MM. yyyy HH:mm", Locale.getDefault()).format(now),
                text(row, R.id.value_datetime));
        assertEquals("Found it", text(row, R.id.value_type));
        assertEquals("Note Fresh Find", text(row, R.id.value_note));
        ImageView typeIcon = row.findViewById(R.id.img_type);
        assertEquals(R.drawable.gc_log_found_it_locus, shadowOf(typeIcon.getDrawable()).getCreatedFromResId());
        // insertNote sets no favourite, so the icon is hidden, and a logged note gets the green
        // background on its logged strip.
        assertEquals(View.GONE, row.findViewById(R.id.img_favorite).getVisibility());
        assertEquals(ContextCompat.getColor(list, R.color.md_green_700), color(row.findViewById(R.id.layout_logged)));
        row = row(listView, 1);
        assertEquals("GCG4QZ - Lake View", text(row, R.id.value_code_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_favorite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.value_note).getVisibility());
        // A row that is not logged still has a ColorDrawable background, but with color 0.
        assertEquals(0, color(row.findViewById(R.id.layout_logged)));

        // base_summary is filled with the total 8, the current year and its count 1, and the Roman
        // month and its count 1, so only the inserted note falls in this year and month.
        CalendarDate today = new CalendarDate();
        assertEquals(String.format(list.getString(R.string.base_summary), "8",
                "" + today.getYear(), "1", today.getRomanMonth(), "1"), text(list, R.id.summary_founded));
        assertEquals("Selected 0 of 8", text(list, R.id.summary_selected));

        // pull to refresh reloads from the host
        insertNote("GC9NXT", "Next Find", now - 1000, false);
        // onRefresh is called directly, as the swipe would call it, and idling lets the reload
        // finish before the row count is read.
        list.onRefresh();
        Host.idle();
        assertEquals(9, listView.getAdapter().getCount());
        assertEquals("GC9NXT - Next Find", text(row(listView, 1), R.id.value_code_name));
        assertEquals("Selected 0 of 9", text(list, R.id.summary_selected));

        // the host has no notes left -> the no-data view
        list.getContentResolver().delete(HostProvider.uri(HostProvider.FIELD_NOTES), null, null);
        list.onRefresh();
        Host.idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals(list.getString(R.string.alert_no_data), text(list, R.id.no_data_hint));
        assertEquals("", text(list, R.id.summary_selected));
    }

    /** The changelog shows on the first start after install or update only, its first list only. */
    @Test
    public void changelogOnFirstStartOnly() {
        // On the first open after Host.setUp, the changelog fragment exists under TAG and its
        // dialog is showing.
        FieldNotesList list = Host.openList();
        ChangelogDialog dialog = (ChangelogDialog) list.getSupportFragmentManager().findFragmentByTag(TAG);
        assertTrue(dialog.getDialog().isShowing());
        WebView page = dialog.getDialog().findViewById(R.id.about_view);
        // The HTML handed to the WebView must contain the expected list entry and end by closing
        // the list and the page.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<li>List, sort, filter and select field notes.</li>")
                && html.endsWith("</ul></body></html>"));

        // Opening the screen again within the same test finds no changelog fragment, so it is
        // shown once only.
        FieldNotesList again = Host.openList();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    /** Tapping a row opens Detail for that row's note. */
    @Test
    public void rowTapOpensDetail() {
        FieldNotesList list = Host.openList();
        ListView listView = list.getListView();
        // Layout creates the child views; child 2 is the third row on screen.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        // The name is read from the row before the click, so the check on Detail does not depend
        // on which note sits there.
        String name = text(listView.getChildAt(2), R.id.value_code_name);
        listView.getChildAt(2).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Detail.class.getName(), intent.getComponent().getClassName());
        // Detail is built from the started intent alone, so the intent must carry enough to
        // identify the tapped note.
        Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        Host.idle();
        assertEquals(name, text(detail, R.id.value_code_name));
        // The note text comes from the host's data for that same note.
        assertEquals("Logbook is full and wet.", text(detail, R.id.edit_note));
    }

    /** Drawer items and their screens, footer links, badges, the scroll-to-top button. */
    @Test
    public void drawerAndScrollTop() {
        // The controller is kept, unlike with Host.openList, so the screen can be paused and
        // resumed later in the test.
        ActivityController<FieldNotesList> controller = Robolectric.buildActivity(FieldNotesList.class).setup();
        Host.idle();
        FieldNotesList list = controller.get();
        ListView drawer = list.findViewById(R.id.list_slider_menu);
        // Without a purchase, the store item leads the list and the pro and debug badges stay
        // invisible.
        assertEquals(Arrays.asList("Unlock Pro in Locus Store", "Charts", "Settings", "About"), titles(drawer));
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.pro).getVisibility());
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.debug).getVisibility());

        // Click positions start at 1 because the drawer's adapter is a HeaderViewListAdapter and
        // position 0 is its header.
        drawer.performItemClick(null, 1, 0);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(a.a.a.a_2.ACTION_STORE_ITEM, store.getAction());
        assertEquals(5943264947470336L, store.getLongExtra(a.a.a.a_2.EXTRA_ITEM_ID, 0));
        drawer.performItemClick(null, 2, 0);
        // Charts and Settings are started only after the main looper is advanced 250 ms, whereas
        // the store intent is checked without advancing it.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(Charts.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 3, 0);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(Preferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        View help = drawer.findViewById(R.id.link_help);
        // A long click on the help link shows its hint as a toast; a plain click opens the help
        // page through the app instance.
        help.performLongClick();
        assertEquals(list.getString(R.string.about_help), ShadowToast.getTextOfLatestToast());
        help.performClick();
        assertEquals("http://docs.locusmap.eu/doku.php?id=manual:geocaching:how_to_work_with_fieldnotes",
                shadowOf(YApp.getInstance()).getNextStartedActivity().getDataString());

        // scrolled down -> the button shows and takes the list back to the top
        View scrollTop = list.findViewById(R.id.fab_action_scroll_top);
        ListView listView = list.getListView();
        // The arguments are first visible item, visible count and total: with the first visible
        // item at 3 the button shows, and with 0 it hides again.
        list.onScroll(listView, 3, 4, 7);
        assertEquals(View.VISIBLE, scrollTop.getVisibility());
        scrollTop.performClick();
        // The button smooth-scrolls the list to position 0.
        assertEquals(0, shadowOf(listView).getSmoothScrolledPosition());
        list.onScroll(listView, 0, 4, 7);
        assertEquals(View.GONE, scrollTop.getVisibility());

        // pro: no store item, the pro badge; an empty list: no charts
        a.a.a.a_2.setPurchaseState(5943264947470336L, a.a.a.a_2.PAID);
        list.getContentResolver().delete(HostProvider.uri(HostProvider.FIELD_NOTES), null, null);
        // Pausing and resuming lets the screen pick up the new purchase state, and the refresh
        // loads the now empty list; together these leave only Settings and About.
        controller.pause().resume();
        list.onRefresh();
        Host.idle();
        assertEquals(Arrays.asList("Settings", "About"), titles(drawer));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.pro).getVisibility());
    }

    /**
     * If no fragment exists under TAG this throws on getDialog rather than returning null.
     */
    private static MaterialDialog alert(FieldNotesList list) {
        return (MaterialDialog) ((android.support.v4.app.DialogFragment)
                list.getSupportFragmentManager().findFragmentByTag(TAG)).getDialog();
    }

    /**
     * Inserts a note of type 0, which rows show as "Found it", with note text "Note " plus the
     * name and logged stored as 1 or 0.
     */
    private static void insertNote(String code, String name, long time, boolean logged) {
        ContentValues values = new ContentValues();
        values.put("cache_code", code);
        values.put("cache_name", name);
        values.put("type", 0);
        values.put("time", time);
        values.put("note", "Note " + name);
        values.put("logged", logged ? 1 : 0);
        YApp.getInstance().getContentResolver().insert(HostProvider.uri(HostProvider.FIELD_NOTES), values);
    }

    /**
     * A fresh row view is built from the adapter for any position, so no layout pass is needed.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The header wrapper is unwrapped so that only MenuAdapter's own items are listed, never the
     * header or footer views.
     */
    private static List<String> titles(ListView drawer) {
        MenuAdapter adapter = (MenuAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((DrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
