/*
 * Sets up the shared scene that every screen test and the start run need. The static setUp and
 * tearDown bracket each run. In between, the helpers open the list screen or pick menu items, then
 * drain the main looper. AsyncTasks run inline, but what they post back to the main thread waits
 * for idle. That is why every helper that triggers work ends by calling it.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Collections;

import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import gcvote.GcVoteServer;
import host.HostData;
import host.HostProvider;

/**
 * Plays the host's part for the start and the tests: its data provider filled from the data file,
 * the GCVote stand-in started and the vote setting pointed at it, AsyncTasks run inline.
 */
public class Host {

    /**
     * Static, so that tearDown can stop the server that setUp started; it is replaced on each
     * setUp.
     */
    public static GcVoteServer voteServer;

    public static void setUp() throws Exception {
        // Registered before anything else, so that content URIs under its authority resolve once
        // the data is loaded and screens open.
        Robolectric.buildContentProvider(HostProvider.class).create(HostProvider.AUTHORITY);
        HostData.load(YApp.getInstance(), new File(HostData.DATA_FILE));
        voteServer = new GcVoteServer(Collections.singletonMap("tester", "secret"));
        // The value that start returns becomes the vote setting, so the add-on's vote requests
        // reach this server.
        Prefs.putString("PrefVoteServer", voteServer.start());
        GcVoteServer.trustCertificate();
        // The inline executor runs background work on the calling thread, yet results posted to
        // the main looper still wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static void tearDown() {
        voteServer.stop();
        // Passing null puts the default executor back, so the override does not carry into the
        // next test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Puts the id that OtherScreensTest sets to PAID back to UNPAID, so the next run starts
        // from UNPAID.
        a.a.a.a_2.setPurchaseState(5943264947470336L, a.a.a.a_2.UNPAID);
    }

    /** Runs what the tasks posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host opens the field-notes list; its notes are loaded. */
    public static FieldNotesList openList() {
        return listScreen().get();
    }

    /** As openList, giving the screen's controller, e.g. to turn it. */
    public static ActivityController<FieldNotesList> listScreen() {
        // setup carries the screen through create, start, postCreate, resume and visible; the idle
        // after it lets the loaded notes reach the list.
        ActivityController<FieldNotesList> screen = Robolectric.buildActivity(FieldNotesList.class).setup();
        idle();
        return screen;
    }

    /** The list's options menu item, chosen. */
    public static void menu(FieldNotesList list, int id) {
        list.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The row's context menu item at the position, chosen. */
    public static void contextItem(FieldNotesList list, int id, final int position) {
        // The anonymous item supplies the menu info that the list reads to find the row: the
        // position doubles as the row id, and no target view is given.
        list.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
    }
}
