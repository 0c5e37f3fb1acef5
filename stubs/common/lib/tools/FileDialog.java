// The host map app's stand-in: opens the host's folder picker.
package common.lib.tools;

import android.app.Activity;
import android.content.Intent;

public class FileDialog {

    public static final String ACTION_PICK_DIRECTORY = "host.standin.PICK_DIRECTORY";
    public static final String EXTRA_TITLE = "title";

    /**
     * Starts the host's folder picker for a result; the host answers RESULT_OK with the chosen
     * folder as a file: Uri in the result's data. Without the host nothing starts.
     */
    public static void showDirectoryChooser(Activity activity, int requestCode, String title) {
        a.a.a.b.b.a_2 session = a.a.a.b.b.a(activity, activity.getIntent());
        if (session == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PICK_DIRECTORY);
        intent.setPackage(session.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
