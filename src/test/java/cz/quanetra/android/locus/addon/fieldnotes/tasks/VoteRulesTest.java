/*
 * Checks the result codes that FetchVotesTask.doInBackground returns and the vote figures it
 * leaves on a GeocacheEntry, then checks that the entry survives a byte round trip. Every test
 * starts from Host.setUp, a freshly loaded session and stored vote credentials. The vote test
 * seeds one vote with a direct form post, then points PrefVoteServer at other addresses to force
 * each failure. The second test removes the host package, then the active network. Codes seen: 0
 * done, 1 no geocache or host, 3 no network, 5 no answer, 7 no votes in the answer.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cz.quanetra.android.locus.addon.fieldnotes.Host;
import cz.quanetra.android.locus.addon.fieldnotes.HostApp;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.HttpHelper;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;

/**
 * The rules under GC voting: FetchVotesTask's result codes, and the geocache's serialized form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VoteRulesTest {

    private String server;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        YApp.loadSession(new Intent());
        // Read after Host.setUp, so it is the base URL that setUp leaves in the prefs; the first
        // test overwrites that pref with addresses built from it.
        server = Prefs.getString("PrefVoteServer", null);
        Prefs.putString("PrefVoteName", "tester");
        Prefs.putString("PrefVotePassword", "secret");
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void fetchVotesReadsTheAnswer() throws Exception {
        // The vote server's setVote rejects an empty cacheId before it checks the password. As the
        // only vote stored, 5 gives average 5 (sum 5 over count 1) and count 1 below.
        List<Pair> form = Arrays.<Pair>asList(Pair.create("userName", "tester"), Pair.create("password", "secret"),
                Pair.create("waypoint", "GC3F7E"), Pair.create("cacheId", "a81c5e02"), Pair.create("voteUser", "5"));
        assertEquals("OK", HttpHelper.postForm(server + "/setVote.php", form));

        GeocacheEntry cache = GeocacheUtil.loadGeocache("GC3F7E");
        assertEquals(0, fetch(cache));
        assertEquals(5f, cache.detail.getVoteAverage(), 0f);
        assertEquals(5f, cache.detail.getMyVote(), 0f);
        assertEquals(1, cache.detail.getVoteCount());
        assertEquals(1, GeocacheUtil.loadGeocache("GC3F7E").detail.getVoteCount()); // stored in the host

        Prefs.remove("PrefVotePassword"); // no credentials: asked all the same, without my vote
        cache = GeocacheUtil.loadGeocache("GC3F7E");
        assertEquals(0, fetch(cache));
        // Without a valid password the server still counts every vote but reports the asker's own
        // vote as 0.
        assertEquals(0f, cache.detail.getMyVote(), 0f);
        assertEquals(1, cache.detail.getVoteCount());

        // setVote.php only ever replies OK or an ERROR text, never a vote element.
        Prefs.putString("PrefVoteServer", server + "/setVote.php?"); // an answer without votes
        assertEquals(7, fetch(cache));
        Prefs.putString("PrefVoteServer", server + "/none"); // HTTP 404: empty answer
        assertEquals(5, fetch(cache));
        Prefs.putString("PrefVoteServer", "https://127.0.0.1:1"); // nobody listening
        assertEquals(5, fetch(cache));
    }

    @Test
    public void fetchVotesNeedsGeocacheHostAndNetwork() {
        GeocacheEntry cache = GeocacheUtil.loadGeocache("GC3F7E");
        assertEquals(1, fetch(null));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("menion.android.locus");
        // Loaded again so that the fetch below runs on a session made after the package was
        // deleted.
        YApp.loadSession(new Intent());
        assertEquals(1, fetch(cache)); // the host can't store it

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(3, fetch(cache));
        // A null geocache gives 3 here, not 1: the missing network is reported ahead of the
        // missing geocache.
        assertEquals(3, fetch(null));
    }

    @Test
    public void geocacheReadsBackFromItsBytes() throws Exception {
        for (String code : new String[]{"GC1A2B", "GC3F7E", "GC2B9", "GCG4QZ", "GC7E21"}) {
            GeocacheEntry cache = GeocacheUtil.loadGeocache(code);
            GeocacheEntry back = new GeocacheEntry(cache.toBytes());
            assertArrayEquals(cache.toBytes(), back.toBytes());
            assertEquals(code, back.detail.getCacheCode());
        }
        // a header in the record's base part must come back where the reader expects it
        GeocacheEntry withHeader = new GeocacheEntry(GeocacheUtil.loadGeocache("GC1A2B").toBytes()) {{
            // The double-brace initializer runs after the byte-reading constructor, so the header
            // is set on an entry already read and first shows up when toBytes writes it.
            extraHeader = "header";
        }};
        assertArrayEquals(withHeader.toBytes(), new GeocacheEntry(withHeader.toBytes()).toBytes());
        GeocacheEntry back = new GeocacheEntry(GeocacheUtil.loadGeocache("GCG4QZ").toBytes());
        assertEquals(104, back.getLocusId());
        assertEquals("Lake View", back.detail.getCacheName());
        assertEquals("LakeKeeper", back.detail.getOwner());
        assertEquals("c4b09e37-91d2-4a6f-b058-7e3a1d6f92c8", back.getCacheGuid());
        assertEquals(2.8f, back.detail.getVoteAverage(), 0f);
        assertEquals(3f, back.detail.getMyVote(), 0f);
        assertEquals(5, back.detail.getVoteCount());
        assertEquals(1, back.detail.getFavoritePoints());
    }

    /**
     * Runs the background step synchronously on the test thread and returns its result code.
     */
    private static int fetch(GeocacheEntry cache) {
        return new FetchVotesTask(null, cache, false).doInBackground();
    }
}
