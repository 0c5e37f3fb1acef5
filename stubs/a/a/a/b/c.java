// The host map app's stand-in: closes a cursor that the host's provider handed out.
package a.a.a.b;

import android.database.Cursor;

public class c {

    /**
     * Null-safe; a cursor that is already closed is left alone.
     */
    public static void a(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
