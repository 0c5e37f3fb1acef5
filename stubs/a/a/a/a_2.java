// The host map app's stand-in: its points, its store, its screens and its folder, as the add-on calls them.
package a.a.a;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import a.a.a.b.b;
import app.location.ExtraDataBlock;
import app.location.Waypoint;
import host.HostProvider;

public class a_2 {

    public static final int UNPAID = 0;
    public static final int PAID = 1;

    public static final String ACTION_SHOW_POINT = "host.standin.SHOW_POINT";
    public static final String ACTION_STORE_ITEM = "host.standin.SHOW_STORE_ITEM";
    public static final String EXTRA_POINT_ID = "pointId";
    public static final String EXTRA_CALLBACK = "callback";
    public static final String EXTRA_ITEM_ID = "itemId";

    /**
     * Every store item is unpaid until a test's own call to setPurchaseState says otherwise.
     */
    private static final Map<Long, Integer> purchaseStates = new HashMap<>();

    /**
     * For tests only: the purchase state (UNPAID or PAID) that b() reports for the item.
     */
    public static void setPurchaseState(long itemId, int state) {
        purchaseStates.put(itemId, state);
    }

    /**
     * The address of one of the host's data tables, e.g. "fieldNotes".
     */
    public static Uri a(b.a_2 session, b.b_2 level, String table) {
        return HostProvider.uri(table);
    }

    /**
     * Ids of the host's points with the cache code, or null when there is none.
     */
    public static long[] a(Context context, b.a_2 session, String cacheCode) throws a.a.a.b.a.a_2 {
        b.check(session);
        Cursor c = context.getContentResolver().query(HostProvider.uri(HostProvider.POINTS),
                new String[]{"_id"}, "cache_code = ?", new String[]{cacheCode}, "_id ASC");
        try {
            if (c == null || c.getCount() == 0) {
                return null;
            }
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        } finally {
            a.a.a.b.c.a(c);
        }
    }

    /**
     * The host's point with the id, or null when there is none.
     */
    public static Waypoint a(Context context, b.a_2 session, long id) throws a.a.a.b.a.a_2 {
        b.check(session);
        Cursor c = context.getContentResolver().query(HostProvider.uri(HostProvider.POINTS),
                new String[]{"data"}, "_id = ?", new String[]{Long.toString(id)}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new Waypoint(c.getBlob(0));
        } catch (IOException e) {
            throw new IllegalStateException("Point " + id + " is unreadable", e);
        } finally {
            a.a.a.b.c.a(c);
        }
    }

    /**
     * Stores the changed point over the host's point with the same id. The stand-in keeps one
     * copy of each point, so it always overwrites, whatever the flag says.
     */
    public static void a(Context context, b.a_2 session, Waypoint point, boolean overwrite) throws a.a.a.b.a.a_2 {
        b.check(session);
        ContentValues values = new ContentValues();
        values.put("data", point.toBytes());
        context.getContentResolver().update(HostProvider.uri(HostProvider.POINTS), values,
                "_id = ?", new String[]{Long.toString(point.getId())});
    }

    /**
     * The purchase state of a store item: UNPAID unless a test has set it.
     */
    public static int b(Context context, b.a_2 session, long itemId) throws a.a.a.b.a.a_2 {
        b.check(session);
        Integer state = purchaseStates.get(itemId);
        return state == null ? UNPAID : state;
    }

    /**
     * Opens the host's store page of the item.
     */
    public static void c(Activity activity, b.a_2 session, long itemId) throws a.a.a.b.a.a_2 {
        b.check(session);
        Intent intent = new Intent(ACTION_STORE_ITEM);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        b.start(activity, session, intent);
    }

    /**
     * Opens the host's screen of the point; its call back starts the given activity of the given
     * package with the extra (name and value) set.
     */
    public static void a(Context context, b.a_2 session, long pointId, String packageName,
                         String className, String extraName, String extraValue) throws a.a.a.b.a.a_2 {
        b.check(session);
        Intent intent = new Intent(ACTION_SHOW_POINT);
        intent.putExtra(EXTRA_POINT_ID, pointId);
        intent.putExtra(EXTRA_CALLBACK,
                ExtraDataBlock.generateCallbackString(null, packageName, className, extraName, extraValue));
        b.start(context, session, intent);
    }

    /**
     * The host's info; its root folder is made if missing.
     */
    public static HostInfo a(Context context, b.a_2 session) throws a.a.a.b.a.a_2 {
        b.check(session);
        File root = new File(context.getFilesDir(), "host");
        root.mkdirs();
        return new HostInfo(root.getAbsolutePath());
    }

    public static class HostInfo {
        private final String rootDir;

        HostInfo(String rootDir) {
            this.rootDir = rootDir;
        }

        /**
         * The host's root folder.
         */
        public String a() {
            return rootDir;
        }
    }
}
