/*
 * Drives the list screen's actions end to end: rows are ticked through their own check boxes, or
 * one row is picked through its context menu. The effect is then read where it lands, in started
 * intents, written files, the clipboard, toasts or the host's field note rows. Each test opens the
 * list through Host.openList after Host.setUp, under UTC so the fixture times print as in the
 * expected strings, and restores the zone after Host.tearDown. Exports, shares and copies list
 * selected notes oldest first, while intents carry ids in row order.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import a.a.a.a.a.a.c;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ConfirmDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ExportDialog;
import host.HostProvider;

/**
 * The actions of the list screen on selected notes (options menu) and on one note (its
 * context menu). Rows, newest first: 0 id7 GCG4QZ, 1 id6, 2 id5, 3 id4, 4 id3 GC2B9, 5 id2 GC3F7E,
 * 6 id1 GC1A2B.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FieldNotesListActionsTest {

    /**
     * The screen under test, opened anew for each test.
     */
    private FieldNotesList list;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Host.setUp();
        list = Host.openList();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        TimeZone.setDefault(zone);
    }

    @Test
    public void sendsSelectedLogsAndOneNoteToTheHost() {
        check(4, 5);
        Host.menu(list, R.id.popup_logs_gc_online);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(c.ACTION_LOG_FIELD_NOTES, sent.getAction());
        assertEquals("menion.android.locus", sent.getPackage());
        // Ticking rows 4 and 5 sends host ids 3 and 2, in row order, with the create-log flag set.
        assertArrayEquals(new long[]{3, 2}, sent.getLongArrayExtra(c.EXTRA_IDS));
        assertTrue(sent.getBooleanExtra(c.EXTRA_CREATE_LOG, false));
        assertEquals(list.getString(R.string.done_logs_send_online), ShadowToast.getTextOfLatestToast());

        // The context menu sends only the clicked row, id 7, with the create-log flag false, and
        // shows its own toast.
        Host.contextItem(list, R.id.popup_logs_gc_fieldnotes, 0);
        sent = shadowOf(list).getNextStartedActivity();
        assertArrayEquals(new long[]{7}, sent.getLongArrayExtra(c.EXTRA_IDS));
        assertFalse(sent.getBooleanExtra(c.EXTRA_CREATE_LOG, true));
        assertEquals(list.getString(R.string.done_logs_send_fieldnotes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportsSelectedNotesAndShowsTheInfoOnce() throws Exception {
        check(5, 6);
        Host.menu(list, R.id.popup_logs_export_fieldnotes);
        // The export is written under the app's files directory at host/fieldNotes.txt.
        File file = new File(YApp.getInstance().getFilesDir(), "host/fieldNotes.txt");
        // The file starts with a byte order mark and lists the two notes oldest first, row 6
        // before row 5, each as its CSV line.
        assertEquals("\uFEFFGC1A2B,2023-04-15T09:30Z,Found it,\"Lovely spot by the river. TFTC, Favourite point\"\r\n"
                + "GC3F7E,2023-11-02T14:05Z,Found it,\"Found it #123, TFTC\"\r\n", read(file));

        MaterialDialog info = dialog(ExportDialog.class);
        // The info dialog's neutral button starts an activity for the upload page address.
        info.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("http://www.geocaching.com/my/uploadfieldnotes.aspx",
                shadowOf(list).getNextStartedActivity().getDataString());

        // The info shows again on the second export, since only its check box stops it; ticking it
        // and confirming stores that choice.
        Host.menu(list, R.id.popup_logs_export_fieldnotes);
        info = dialog(ExportDialog.class);
        ((CheckBox) info.getCustomView().findViewById(R.id.prompt_dont_show)).setChecked(true);
        info.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();

        // A third export shows no dialog, only the toast with the file's path.
        Host.menu(list, R.id.popup_logs_export_fieldnotes);
        assertEquals("File written: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesSelectedNotesAsFileAndOneAsText() throws Exception {
        // the device's shared app-data folder
        new File(Environment.getExternalStorageDirectory(), "Android/Data").mkdirs();
        check(5);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, and the written file is
        // its stream.
        Host.menu(list, R.id.popup_share);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("\uFEFFGC3F7E,2023-11-02T14:05Z,Found it,\"Found it #123, TFTC\"\r\n",
                read(new File(file.getPath())));

        // Sharing one row sends its export text instead of a file, in day.month. year hour:minute
        // form, with the favourite line before the note.
        Host.contextItem(list, R.id.popup_share, 6);
        share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GC1A2B - Old Mill Bridge\r\n15.04. 2023 09:30, Found it\r\nFavourite point\r\n"
                + "Lovely spot by the river. TFTC", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiesSelectedNotesAndOneNoteToTheClipboard() {
        // Sets the date pattern the copied text uses, so the expected blocks show the date without
        // a time.
        Prefs.putString("DateFormatShow", "yyyy-MM-dd");
        check(4, 5);
        Host.menu(list, R.id.popup_clipboard);
        // Each selected note is one export block followed by an empty line, oldest first: row 5,
        // then row 4.
        assertEquals("GC3F7E - Forest Multi\r\n2023-11-02, Found it\r\nFound it #123, TFTC\r\n\r\n"
                + "GC2B9 - Hilltop Mystery\r\n2024-01-20, Didn't find it\r\nSearched for 20 minutes, no luck.\r\n\r\n",
                clipboard());
        assertEquals(list.getString(R.string.done_clipboard), ShadowToast.getTextOfLatestToast());

        Host.contextItem(list, R.id.popup_clipboard, 0);
        // A single copied note has no trailing empty line; row 0 has no note text, so the
        // favourite line ends it.
        assertEquals("GCG4QZ - Lake View\r\n2024-07-21, Found it\r\nFavourite point", clipboard());
    }

    @Test
    public void marksSelectedAndOneNoteLoggedAndFavourite() {
        check(4, 5);
        Host.menu(list, R.id.popup_mark_as_logged);
        // column reads the host directly, so this shows ids 3 and 2 were written, not just
        // redrawn.
        assertEquals(1, column(3, "logged"));
        assertEquals(1, column(2, "logged"));

        // the reload cleared the selection; a favourite takes only the Found it log
        check(4, 5);
        Host.menu(list, R.id.popup_mark_as_favorite);
        // The toast reports a refused favourite because id 3 is not a Found it log; only id 2
        // becomes a favourite.
        assertEquals(list.getString(R.string.alert_mark_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(1, column(2, "favorite"));
        assertEquals(0, column(3, "favorite"));

        // Row 5 is id 2, now marked not logged through its context menu; row 0 is id 7.
        Host.contextItem(list, R.id.popup_mark_as_not_logged, 5);
        assertEquals(0, column(2, "logged"));
        Host.contextItem(list, R.id.popup_mark_as_not_favorite, 0);
        assertEquals(0, column(7, "favorite"));
    }

    @Test
    public void deletesSelectedLogsAndOneLogAfterConfirm() {
        check(4, 5);
        Host.menu(list, R.id.popup_delete_selected_logs);
        // Deleting waits for the confirm dialog's positive button; idle runs the work the click
        // queued before the host is read.
        dialog(ConfirmDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        assertEquals(list.getString(R.string.done_logs_deleted), ShadowToast.getTextOfLatestToast());
        // -1 means the host row is gone, and the list drops from 7 rows to 5.
        assertEquals(-1, column(3, "type"));
        assertEquals(-1, column(2, "type"));
        assertEquals(5, list.getListView().getAdapter().getCount());

        Host.contextItem(list, R.id.popup_delete_log, 0);
        dialog(ConfirmDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // Only the clicked row, id 7, goes; its neighbour id 6 is still in the host, and 4 rows
        // remain.
        assertEquals(-1, column(7, "type"));
        assertEquals(11, column(6, "type"));
        assertEquals(4, list.getListView().getAdapter().getCount());
    }

    /** Ticks the rows' check boxes as the user does. */
    private void check(int... positions) {
        // Measures and lays out the list at a tall fixed size so every row gets a child view; with
        // no scrolling, child index then equals adapter position.
        ListView listView = list.getListView();
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 10000);
        for (int position : positions) {
            // Clicks the row's check box area, the path a user's tick takes, rather than setting
            // the selection on the data.
            listView.getChildAt(position).findViewById(R.id.checkbox_layout).performClick();
        }
    }

    private MaterialDialog dialog(Class<? extends DialogFragment> type) {
        // Idles first so a dialog fragment just shown is committed, then returns the last matching
        // fragment's dialog, or null when none is shown.
        Host.idle();
        MaterialDialog found = null;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) found = (MaterialDialog) ((DialogFragment) fragment).getDialog();
        }
        return found;
    }

    /** A column of the host's field note, -1 when it is gone. */
    private static int column(long id, String column) {
        try (Cursor cursor = YApp.getInstance().getContentResolver().query(HostProvider.uri(HostProvider.FIELD_NOTES),
                new String[]{column}, "_id = ?", new String[]{Long.toString(id)}, null)) {
            // moveToFirst is false when no row has the id, which gives -1; try-with-resources
            // closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private static String read(File file) throws Exception {
        // Decoding as UTF-8 keeps a leading byte order mark as the character U+FEFF, which the
        // expected strings start with.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) YApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item; with no clip on the clipboard this
        // throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
