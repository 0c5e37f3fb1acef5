// The host map app's stand-in: compares the installed host's version with the update levels the add-on names.
package common.lib.tools.version;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    public enum UpdateLevel {
        UPDATE_01(100);

        private final int versionCode;

        UpdateLevel(int versionCode) {
            this.versionCode = versionCode;
        }
    }

    /**
     * Whether the installed host's versionCode is below the level's; false without a host.
     */
    public static boolean isOlderVersionNumber(Context context, UpdateLevel level) {
        a.a.a.b.b.a_2 session = a.a.a.b.b.a(context, null);
        if (session == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(session.getPackageName(), 0).versionCode
                    < level.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
