/*
 * Installs a package record for the host app in the shadow package manager, with only a name,
 * version code 1 and matching application info, then hands over to YApp.onCreate.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

/**
 * The add-on's application with the host map app installed before YApp.onCreate reads it.
 */
public class HostApp extends YApp {

    @Override
    public void onCreate() {
        PackageInfo host = new PackageInfo();
        host.packageName = "menion.android.locus";
        host.versionCode = 1;
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        shadowOf(getPackageManager()).installPackage(host);
        super.onCreate();
    }
}
