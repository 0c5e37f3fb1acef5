package cz.quanetra.android.locus.addon.fieldnotes.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up only the default shared preferences file, where Prefs keeps every setting. Data is stored under helper key
 * prefs, so changing that key leaves earlier backups unrestored.
 */
public class PrefsBackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper sharedPreferencesBackupHelper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
        addHelper("prefs", sharedPreferencesBackupHelper);
    }
}
