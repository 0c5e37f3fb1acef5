/*
 * Tests the rules under the list screen's pro actions directly, without menus. SqlFilter builds
 * WHERE clauses from filter preferences, and each clause is counted against the host's seven notes
 * through FieldNoteDao. AppUtils fills log templates and pulls out the log counter. GcVoteTask
 * shows one toast per outcome. setUp loads the session after Host.setUp, so the DAO and
 * GeocacheUtil can be used without an open screen.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.location.Waypoint;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.SqlFilter;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.GcVoteTask;

/**
 * The rules under the list's pro actions: SqlFilter's where clauses, the template variables and the log
 * counter, GcVoteTask's result codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FilterTemplateVoteRulesTest {

    /** The host data's earliest and latest note times. */
    private static final String RANGE = "time >= 1681551000000 AND time <= 1721556900000";
    /**
     * With every status enabled, the type clause ORs all type codes in SqlFilter's own order, and
     * the assertions compare that text exactly.
     */
    private static final String ALL_TYPES = " AND (type = 0 OR type = 1 OR type = 10 OR type = 11"
            + " OR type = 2 OR type = 13 OR type = 3 OR type = 4 OR type = 6 OR type = 7 OR type = 8"
            + " OR type = 14 OR type = 9)";
    /**
     * Suffixes of the FilterStatus preference keys, switched all off or all on together in
     * filterWhereStatusesAndDates.
     */
    private static final String[] STATUSES = {"FoundIt", "NotFoundIt", "WillAttend", "Attended",
            "WriteNote", "NeedsArchived", "NeedsMaintenance", "OwnerMaintenance", "EnableListing",
            "DisableListing", "UpdateCoordinates", "WebcamPhotoTaken", "Announcement"};

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The session comes from an empty Intent, so every test reads the host data the same way.
        YApp.loadSession(new Intent());
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** The where clause, and how many host notes it lets through. */
    private static int count(String where) {
        // countWhere gets no arguments, so each clause must be complete SQL with its values
        // written inline.
        return new FieldNoteDao().countWhere(where, null);
    }

    @Test
    public void filterWhereTextsFlagsAndLogged() {
        // With no filter preferences set, the clause is only the data's time range plus all types,
        // letting all 7 notes through; false leaves out the floating date range tested below.
        String where = SqlFilter.buildFilterWhere(false);
        assertEquals(RANGE + ALL_TYPES, where);
        assertEquals(7, count(where));

        Prefs.putString("FilterGcCode", "gc1a");
        Prefs.putString("FilterName", "O'Neil");
        where = SqlFilter.buildFilterWhere(false);
        // Code and name become LIKE substring matches, and the apostrophe is doubled so that it
        // stays inside the SQL string literal.
        assertEquals(RANGE + " AND cache_code LIKE '%gc1a%' AND cache_name LIKE '%O''Neil%'" + ALL_TYPES, where);
        assertEquals(0, count(where));

        // note text, overridden by the empty-note filter
        Prefs.putString("FilterGcCode", "");
        Prefs.putString("FilterName", "");
        Prefs.putString("FilterLog", "TFTC");
        // The note-text filter matches 2 notes; once the empty-note flag is set, the text filter
        // is dropped and LENGTH (note) = 0 takes its place.
        assertEquals(2, count(SqlFilter.buildFilterWhere(false)));
        Prefs.putBoolean("FilterEmptyLog", true);
        where = SqlFilter.buildFilterWhere(false);
        assertEquals(RANGE + " AND LENGTH (note) = 0" + ALL_TYPES, where);
        assertEquals(1, count(where));

        Prefs.putBoolean("FilterEmptyLog", false);
        Prefs.putString("FilterLog", "");
        // Favourite-only lets 2 notes through.
        Prefs.putBoolean("FilterFavorite", true);
        assertEquals(2, count(SqlFilter.buildFilterWhere(false)));
        Prefs.putBoolean("FilterFavorite", false);
        // FilterLogged 1 adds logged = 1 (2 notes), and 2 lets the other 5 through, so together
        // they cover all 7.
        Prefs.putInt("FilterLogged", 1);
        assertTrue(SqlFilter.buildFilterWhere(false).contains(" AND logged = 1 AND "));
        assertEquals(2, count(SqlFilter.buildFilterWhere(false)));
        Prefs.putInt("FilterLogged", 2);
        assertEquals(5, count(SqlFilter.buildFilterWhere(false)));

        // lite: only the hide-logged setting
        assertNull(SqlFilter.getFilterSql(false));
        Prefs.putBoolean("PrefHideLoggedLogs", true);
        assertEquals("logged = 0", SqlFilter.getFilterSql(false));
    }

    @Test
    public void filterWhereStatusesAndDates() {
        for (String status : STATUSES) {
            Prefs.putBoolean("FilterStatus" + status, false);
        }
        // A single status gives a bare equality, and two give a parenthesised OR, here matching 4
        // notes.
        Prefs.putBoolean("FilterStatusFoundIt", true);
        assertEquals(RANGE + " AND type = 0", SqlFilter.buildFilterWhere(false));
        Prefs.putBoolean("FilterStatusAttended", true);
        assertEquals(RANGE + " AND (type = 0 OR type = 11)", SqlFilter.buildFilterWhere(false));
        assertEquals(4, count(SqlFilter.buildFilterWhere(false)));
        // With every status off, the clause does not disappear: a chain of <> conditions excludes
        // every type, so nothing matches.
        Prefs.putBoolean("FilterStatusFoundIt", false);
        Prefs.putBoolean("FilterStatusAttended", false);
        String where = SqlFilter.buildFilterWhere(false);
        assertTrue(where.startsWith(RANGE + " AND type <> 0 AND type <> 1 AND type <> 10"));
        assertEquals(0, count(where));

        // a stored range; a floating "today" range only when asked for
        for (String status : STATUSES) {
            Prefs.putBoolean("FilterStatus" + status, true);
        }
        // A stored from/to range replaces the data's own range and keeps 2 notes.
        Prefs.putLong("FilterDateFrom", 1700000000000L);
        Prefs.putLong("FilterDateTo", 1710000000000L);
        assertEquals(2, count(SqlFilter.buildFilterWhere(false)));
        // Turning on the floating date changes nothing while buildFilterWhere gets false; with
        // true the floating range matches none of the host notes.
        Prefs.putString("PrefFilterUseFloatDate", "4");
        assertEquals(2, count(SqlFilter.buildFilterWhere(false)));
        assertEquals(0, count(SqlFilter.buildFilterWhere(true)));
    }

    @Test
    public void templateVariablesAndLogCounter() throws Exception {
        // These preferences set the pattern used for %date and the text used for the favourite
        // variable.
        Prefs.putString("PrefVariableDateFormat", "yyyy-MM-dd HH:mm");
        Prefs.putString("PrefVariableFavorite", "FP!");
        GeocacheLog note = new GeocacheLog();
        note.setTime(1721556900000L);
        note.setFavorite(true);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(1721556900000L);
        // %date is formatted with the preference pattern in the default locale, %FAVORITE in upper
        // case still gives the favourite text, and %CacheOwner is filled from the geocache loaded
        // by code.
        assertEquals(date + " FP! by RiverRat",
                AppUtils.applyTemplate("%date %FAVORITE by %CacheOwner", GeocacheUtil.loadGeocache("GC1A2B"), note));
        note.setFavorite(false);
        // A note that is not a favourite and a null geocache both expand to empty text, leaving
        // only " by ".
        assertEquals(" by ", AppUtils.applyTemplate("%Favorite by %CacheOwner", null, note));

        // With true, the counter token "#123" is returned; with false, or with no counter in the
        // text, the result is empty.
        assertEquals("#123", AppUtils.clearLogCounter("Found it #123, TFTC", true));
        assertEquals("", AppUtils.clearLogCounter("Found it #123, TFTC", false));
        assertEquals("", AppUtils.clearLogCounter("No counter here", true));
    }

    @Test
    public void gcVoteResultCodes() throws Exception {
        Prefs.putInt("Version", Integer.MAX_VALUE);
        // GcVoteTask reports through toasts on a live activity, so a started screen is built and
        // idled first.
        Activity list = Robolectric.buildActivity(FieldNotesList.class).setup().get();
        Host.idle();
        // Without a vote name and password the task fails with the credential message; with both
        // set it reports the vote as done.
        assertEquals(list.getString(R.string.err_gc_vote_credential), vote(list, "GC3F7E"));
        Prefs.putString("PrefVoteName", "tester");
        Prefs.putString("PrefVotePassword", "secret");
        assertEquals(list.getString(R.string.done_gc_vote_set), vote(list, "GC3F7E"));

        // a cache whose listing has no guid
        Waypoint point = a.a.a.a_2.a(list, YApp.getSession(), 103L);
        // With that cache's listing URL emptied, voting on GC2B9 gives the empty-id message.
        point.detail.setListingUrl("");
        a.a.a.a_2.a(list, YApp.getSession(), point, true);
        assertEquals(list.getString(R.string.err_gc_vote_empty_id), vote(list, "GC2B9"));

        // A wrong password has its own message, distinct from missing credentials.
        Prefs.putString("PrefVotePassword", "wrong");
        assertEquals(list.getString(R.string.err_gc_vote_wrong_password), vote(list, "GC3F7E"));
    }

    /** Votes 4 for the cache; the toast shown. */
    private static String vote(Activity activity, String code) {
        // The vote value 4 travels in the marker's altitude; the latest toast is read only after
        // Host.idle lets the task finish.
        Marker marker = new Marker(code);
        marker.setAltitude(4);
        new GcVoteTask(activity, marker).execute();
        Host.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
