// The host map app's stand-in: finds the installed host and opens a session with it.
package a.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class b {

    /**
     * The host's packages, the full version first.
     */
    private static final String[] HOST_PACKAGES = {"menion.android.locus.pro", "menion.android.locus"};

    /**
     * The session with the installed host, or null when no host package is installed.
     */
    public static a_2 a(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : HOST_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                return new a_2(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    /**
     * Every call to the host starts here: without a session it throws the host's exception.
     */
    public static a_2 check(a_2 session) throws a.a.a.b.a.a_2 {
        if (session == null) {
            throw new a.a.a.b.a.a_2("No session with the host app: not installed or too old");
        }
        return session;
    }

    /**
     * Opens one of the host's screens; from a context that is no activity it starts a new task.
     */
    public static void start(Context context, a_2 session, Intent intent) {
        intent.setPackage(session.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The session: which host package answers the calls.
     */
    public static class a_2 {
        private final String packageName;

        a_2(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * The host's API levels that the add-on names.
     */
    public enum b_2 {
        UPDATE_05
    }
}
