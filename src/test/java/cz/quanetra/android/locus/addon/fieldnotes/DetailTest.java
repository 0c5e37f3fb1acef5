/*
 * Robolectric tests that drive the Detail activity through its intent, views, options menu,
 * floating buttons and dialogs. They check the screen text, toasts, started intents and the field
 * notes stored through FieldNoteDao. Host.setUp and Host.tearDown run around every test. The
 * helpers open the screen with the id as an "IntentFieldNote" string extra, read menus from the
 * toolbar, and change rows in the host's content provider directly to act as changes made outside
 * the screen.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import cz.quanetra.android.locus.addon.fieldnotes.activities.Detail;
import cz.quanetra.android.locus.addon.fieldnotes.core.HttpHelper;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.VoteUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.DatePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.GcVoteDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.TimePickerFragment;
import app.location.Waypoint;
import gcvote.GcVoteServer;
import host.HostProvider;

/**
 * The Detail screen, opened as the list and the host open it. Field notes
 * of stubs/hostdata.json by id: 1 GC1A2B logged, 2 GC3F7E "Found it #123, TFTC", 3 GC2B9.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class DetailTest {

    /** The host app and Evernote installed before YApp.onCreate reads them. */
    public static class EvernoteApp extends HostApp {
        @Override
        public void onCreate() {
            PackageInfo evernote = new PackageInfo();
            evernote.packageName = "com.evernote";
            evernote.applicationInfo = new ApplicationInfo();
            evernote.applicationInfo.packageName = evernote.packageName;
            // Installed through the shadow package manager, so AppUtils.isEvernoteInstalled finds
            // "com.evernote".
            shadowOf(getPackageManager()).installPackage(evernote);
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void showsNote() {
        // The smiley code "[:)]" must come back as exactly one ImageSpan while the text stays
        // unchanged.
        setRow(1, "note", "TFTC [:)]");
        Detail detail = open(1);
        assertEquals("GC1A2B - Old Mill Bridge", text(detail, R.id.value_code_name));
        // The expected text is the instant 09:30 UTC on 15 April 2023, formatted in the default
        // time zone.
        assertEquals(format(2023, Calendar.APRIL, 15, 9, 30, true), text(detail, R.id.value_datetime));
        assertEquals("Found it", text(detail, R.id.value_type));
        assertTrue(((ImageView) detail.findViewById(R.id.img_type)).getDrawable() != null);
        // A logged note shows a green header and a disabled note field.
        assertEquals(detail.getResources().getColor(R.color.md_green_700),
                ((ColorDrawable) detail.findViewById(R.id.layout_logged).getBackground()).getColor());
        EditText note = detail.findViewById(R.id.edit_note);
        assertEquals("TFTC [:)]", note.getText().toString());
        assertEquals(1, note.getText().getSpans(0, note.length(), ImageSpan.class).length);
        assertFalse(note.isEnabled());

        // Note 2 is not logged, so its note stays editable.
        assertTrue(((EditText) open(2).findViewById(R.id.edit_note)).isEnabled());
    }

    @Test
    public void savesOnlyChangedText() {
        Detail detail = open(2);
        ((EditText) detail.findViewById(R.id.edit_note)).setText("Found it #123, TFTC and thanks");
        // Home leaves the screen, and because the text changed it is written to the host.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        assertEquals("Found it #123, TFTC and thanks", new FieldNoteDao().getById(2).getNote());

        // Screen 3 is opened first and its text is left alone while the host row changes behind
        // it.
        detail = open(3);
        setRow(3, "note", "Changed in the host"); // a write would put the old text back
        // Back must leave without writing, because nothing changed on the screen.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals("Changed in the host", new FieldNoteDao().getById(3).getNote());
    }

    @Test
    public void favouriteAndDateSavedOnLeaving() {
        // Sets the pattern the screen uses for value_datetime, which is checked below as
        // "2024-02-29 07:45".
        Prefs.putString("DateFormatShow", "yyyy-MM-dd HH:mm");
        Detail detail = open(2);
        // The favourite button gives a toast and shows the favourite icon at once, but the row is
        // not written yet.
        detail.findViewById(R.id.fab_action_set_favorite).performClick();
        assertEquals(detail.getString(R.string.checked_as_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_favorite).getVisibility());

        detail.findViewById(R.id.fab_action_change_date).performClick();
        Host.idle();
        // Confirming the date leads on to the time dialog; 29 February 2024 is a valid leap day.
        DatePickerDialog date = (DatePickerDialog) dialog(detail, DatePickerFragment.TAG);
        date.updateDate(2024, Calendar.FEBRUARY, 29);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        TimePickerDialog time = (TimePickerDialog) dialog(detail, TimePickerFragment.TAG);
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024-02-29 07:45", text(detail, R.id.value_datetime));
        assertFalse(new FieldNoteDao().getById(2).isFavorite()); // not yet saved

        // Leaving writes the favourite flag and the new time together.
        detail.onBackPressed();
        GeocacheLog saved = new FieldNoteDao().getById(2);
        assertTrue(saved.isFavorite());
        // The stored time is read in the default zone, so the expected text is built without UTC.
        assertEquals(format(2024, Calendar.FEBRUARY, 29, 7, 45, false),
                new SimpleDateFormat("dd.MM. yyyy HH:mm").format(saved.getTime()));
    }

    @Test
    public void menuInsertsAndClears() {
        // The clipboard text and Template_1 feed the templates submenu, with the clipboard text
        // listed first.
        Prefs.putString("Template_1", "Díky");
        clipboard().setPrimaryClip(ClipData.newPlainText("", "Příliš"));
        Detail detail = open(2);
        EditText note = detail.findViewById(R.id.edit_note);
        SubMenu templates = menu(detail).findItem(R.id.menu_templates).getSubMenu();
        assertEquals("Příliš", templates.getItem(0).getTitle().toString());
        assertEquals("Díky", templates.getItem(1).getTitle().toString());
        // Item 1 appends "Díky" after the note, then item 0 appends "Příliš"; the cursor follows
        // each insert.
        detail.onOptionsItemSelected(templates.getItem(1));
        detail.onOptionsItemSelected(templates.getItem(0));
        // Bold inserts "**text**" with the cursor after the opening "**", so the smiley lands
        // inside, giving "**[:)]text**".
        click(detail, R.id.menu_markdown_bold);
        click(detail, R.id.menu_smile_smile);
        assertEquals("Found it #123, TFTCDíkyPříliš**[:)]text**", note.getText().toString());
        // Only the accented letters change: í becomes i, ř becomes r and š becomes s.
        click(detail, R.id.menu_remove_accents);
        assertEquals("Found it #123, TFTCDikyPrilis**[:)]text**", note.getText().toString());

        // The log counter is kept unless the preference is turned off, so only the first "#123"
        // remains.
        click(detail, R.id.menu_clear_note);
        assertEquals("#123", note.getText().toString());
        Prefs.putBoolean("PrefPreserveLogCounter", false);
        click(detail, R.id.menu_clear_note);
        assertEquals("", note.getText().toString());

        // Clearing puts in an empty clip rather than removing it, so item 0 still exists, with
        // empty text.
        click(detail, R.id.menu_clear_clipboard);
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        Prefs.putString("Template_1", "");
        // With the clipboard now empty and Template_1 empty, the submenu has nothing to list and
        // is hidden.
        assertFalse(menu(detail).findItem(R.id.menu_templates).isVisible());
        // The help link starts from the application context, so the started intent is read from
        // the application's shadow.
        click(detail, R.id.menu_link_gc_how_to_format_markdown);
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("https://support.groundspeak.com/"));
    }

    @Test
    public void votesThroughGcVote() throws Exception {
        Detail detail = open(2); // GC3F7E: the host's point has 3.5 from 8 votes, 4 favourite points
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vote_info).getVisibility());
        assertEquals("4x", text(detail, R.id.vote_value_favorite));
        // Tapping the vote value shows the average, the count and the own vote in a toast: 3.5
        // from 8 votes, own vote 0.
        detail.findViewById(R.id.vote_value_gc_vote).performClick();
        assertEquals(voteInfo(detail, 3.5f, 8, 0f), ShadowToast.getTextOfLatestToast());

        // GCVote knows one vote of 2 from another user
        Host.voteServer.stop();
        // A new server with two accounts replaces the running one, and its address goes into
        // PrefVoteServer so the screen talks to it.
        HashMap<String, String> accounts = new HashMap<>();
        accounts.put("tester", "secret");
        accounts.put("other", "pass");
        Host.voteServer = new GcVoteServer(accounts);
        String server = Host.voteServer.start();
        Prefs.putString("PrefVoteServer", server);
        List<Pair> form = Arrays.<Pair>asList(Pair.create("userName", "other"), Pair.create("password", "pass"),
                Pair.create("waypoint", "GC3F7E"), Pair.create("cacheId", "a81c5e02-4f3b-4d19-8e27-6b9f0c3d5a72"),
                Pair.create("voteUser", "2"));
        // The other account's vote of 2 is posted straight to the server, not through the screen.
        assertEquals("OK", HttpHelper.postForm(server + "/setVote.php", form));

        // The update replaces the host's figures with the server's: 2.0 from 1 vote.
        click(detail, R.id.menu_update_gc_vote);
        Host.idle();
        assertEquals(detail.getString(R.string.done_gc_vote_get), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.vote_value_gc_vote).performClick();
        assertEquals(voteInfo(detail, 2f, 1, 0f), ShadowToast.getTextOfLatestToast());

        Prefs.putString("PrefVoteName", "tester");
        Prefs.putString("PrefVotePassword", "secret");
        // tester's 4 joins the other account's 2, giving (2 + 4) / 2 = 3 from 2 votes with own
        // vote 4.
        vote(detail, 4f);
        detail.findViewById(R.id.vote_value_gc_vote).performClick();
        assertEquals(voteInfo(detail, 3f, 2, 4f), ShadowToast.getTextOfLatestToast());
        // The host's point 102 has received the same average and count.
        Waypoint point = a.a.a.a_2.a(detail, YApp.getSession(), 102);
        assertEquals(3f, point.detail.getVoteAverage(), 0.001f);
        assertEquals(2, point.detail.getVoteCount());
        RatingBar mine = voteDialog(detail).getCustomView().findViewById(R.id.gc_vote_rating);
        assertEquals(4f, mine.getRating(), 0f); // the dialog offers my vote again
    }

    @Test
    public void voteNeedsRightCredentials() {
        Detail detail = open(2);
        // No vote name or password is set yet, so the credential error shows.
        vote(detail, 4f);
        assertEquals(detail.getString(R.string.err_gc_vote_credential), ShadowToast.getTextOfLatestToast());
        Prefs.putString("PrefVoteName", "tester");
        Prefs.putString("PrefVotePassword", "wrong");
        // A known user with the wrong password gets a different message.
        vote(detail, 4f);
        assertEquals(detail.getString(R.string.err_gc_vote_wrong_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullNameAndListing() {
        // The row holds a shortened name; a click on the code and name shows the full one, "Forest
        // Multi", from the host's point.
        setRow(2, "cache_name", "Forest M.");
        Detail detail = open(2);
        assertEquals("GC3F7E - Forest M.", text(detail, R.id.value_code_name));
        detail.findViewById(R.id.value_code_name).performClick();
        assertEquals("GC3F7E - Forest Multi", text(detail, R.id.value_code_name));

        Menu menu = menu(detail);
        assertTrue(menu.findItem(R.id.menu_show_listing).isVisible());
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_show_listing));
        Intent show = shadowOf(detail).getNextStartedActivity();
        // Show listing goes to the host with point 102 and a ;-separated callback of package,
        // activity, extra name and field note id 2.
        assertEquals(a.a.a.a_2.ACTION_SHOW_POINT, show.getAction());
        assertEquals("menion.android.locus", show.getPackage());
        assertEquals(102L, show.getLongExtra(a.a.a.a_2.EXTRA_POINT_ID, 0));
        assertEquals(";cz.quanetra.android.locus.addon.fieldnotes;cz.quanetra.android.locus.addon.fieldnotes.Detail;IntentFieldNote;2;",
                show.getStringExtra(a.a.a.a_2.EXTRA_CALLBACK));
    }

    @Test
    @Config(application = EvernoteApp.class)
    public void evernoteSearchAndNewNote() {
        // The preference lists the tags in the order travel, caching.
        Prefs.putString("PrefEverNoteTags", "travel,caching");
        ActivityController<Detail> screen = screen(2);
        Detail detail = screen.get();
        Menu menu = menu(detail);
        // Both menu_evernote items are visible only because EvernoteApp installed the package.
        assertTrue(menu.findItem(R.id.menu_evernote_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_evernote_new).isVisible());
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_evernote_search));
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.evernote.action.SEARCH_NOTES", search.getAction());
        assertEquals("GC3F7E", search.getStringExtra("query"));

        detail.onOptionsItemSelected(menu.findItem(R.id.menu_evernote_new));
        // All tags are checked, and then the activity is recreated.
        tagsDialog(detail).selectAllIndices(true);
        // the screen turned: the chosen tags are still shown checked
        detail = screen.recreate().get();
        MaterialDialog tags = tagsDialog(detail);
        assertEquals(2, tags.getSelectedIndices().length);
        tags.getActionButton(DialogAction.POSITIVE).performClick();
        Intent note = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.evernote.action.CREATE_NEW_NOTE", note.getAction());
        assertEquals("GC3F7E - Forest Multi", note.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Found it #123, TFTC", note.getStringExtra(Intent.EXTRA_TEXT));
        // The tags arrive as caching, travel, not in the preference's order.
        assertEquals(Arrays.asList("caching", "travel"), note.getStringArrayListExtra("TAG_NAME_LIST"));
    }

    private static Detail open(long id) {
        return screen(id).get();
    }

    /**
     * setup takes the activity through create, start and resume; the id travels as a string, not a
     * long.
     */
    private static ActivityController<Detail> screen(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class)
                .putExtra("IntentFieldNote", Long.toString(id));
        ActivityController<Detail> screen = Robolectric.buildActivity(Detail.class, intent).setup();
        Host.idle();
        return screen;
    }

    /**
     * The tags dialog lives in the framework fragment manager under the tag
     * AppUtils.addPrefix("Detail") gives. Pending transactions run first so the fragment can be
     * found.
     */
    private static MaterialDialog tagsDialog(Detail detail) {
        detail.getFragmentManager().executePendingTransactions();
        return (MaterialDialog) ((android.app.DialogFragment)
                detail.getFragmentManager().findFragmentByTag("LcsAdnFN_Detail")).getDialog();
    }

    /** The options menu as the toolbar shows it. */
    private static Menu menu(Detail detail) {
        // Invalidating rebuilds the menu, so visibility reflects the current preferences and
        // clipboard.
        detail.supportInvalidateOptionsMenu();
        Host.idle();
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Calls the handler directly with a fake item, whatever that item's visibility.
     */
    private static void click(Detail detail, int itemId) {
        detail.onOptionsItemSelected(new RoboMenuItem(itemId));
    }

    /** Vote FAB, then the rating and the dialog's vote button. */
    private static void vote(Detail detail, float rating) {
        MaterialDialog dialog = voteDialog(detail);
        ((RatingBar) dialog.getCustomView().findViewById(R.id.gc_vote_rating)).setRating(rating);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
    }

    /**
     * The last added GcVoteDialog wins, and the result is null if the button opened none.
     */
    private static MaterialDialog voteDialog(Detail detail) {
        detail.findViewById(R.id.fab_action_vote).performClick();
        Host.idle();
        MaterialDialog dialog = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GcVoteDialog && fragment.isAdded()) {
                dialog = (MaterialDialog) ((GcVoteDialog) fragment).getDialog();
            }
        }
        return dialog;
    }

    /**
     * Builds the expected toast from the same string resource; floats go through string
     * concatenation, so 3f reads "3.0".
     */
    private static String voteInfo(Detail detail, float average, int count, float mine) {
        return detail.getString(R.string.gc_vote_info, "" + average, VoteUtil.getRatingText(average), "" + count,
                "" + mine, VoteUtil.getRatingText(mine));
    }

    /**
     * The date and time dialogs use the support fragment manager, unlike the tags dialog.
     */
    private static android.app.Dialog dialog(Detail detail, String tag) {
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Changes one column of a field note in the host's provider. */
    private static void setRow(long id, String column, String value) {
        // The row is matched by _id, and the value is stored as text.
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().update(HostProvider.uri(HostProvider.FIELD_NOTES),
                values, "_id = ?", new String[]{Long.toString(id)});
    }

    private static String format(int year, int month, int day, int hour, int minute, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM. yyyy HH:mm");
        Calendar calendar = Calendar.getInstance();
        // With utc the calendar fields mean UTC time, while the formatter still prints in the
        // default zone.
        if (utc) {
            calendar.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }
        // clear zeroes the seconds and milliseconds, which set would otherwise keep from the
        // current time.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return format.format(calendar.getTime());
    }

    private static String text(Detail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
