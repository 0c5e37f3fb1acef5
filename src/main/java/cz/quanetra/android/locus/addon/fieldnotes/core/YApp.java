/*
 * Application subclass that keeps process-wide state in static fields: the instance itself, a
 * session loaded from an incoming Intent, a debug flag and two install flags from AppUtils.
 * onCreate fills all of these except the session. Other classes reach the application context
 * through getInstance, so they depend on onCreate having run.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;

public class YApp extends Application {
    private static YApp instance;
    private static a.a.a.b.b.a_2 session;
    private static boolean debugBuild;
    private static boolean locusInstalled;
    private static boolean evernoteInstalled;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setupStrictMode();
        // Assigned before Logger.setDebugMode so that Logger's static initializer, which calls
        // getAppName, finds an instance.
        instance = this;
        // Fixed to false, so Logger stays at WARN and the debug lines below produce no output.
        debugBuild = false;
        locusInstalled = AppUtils.isLocusInstalled();
        // isEvernoteInstalled() reports this Evernote check; like locusInstalled it is read once at
        // startup and never refreshed.
        evernoteInstalled = AppUtils.isEvernoteInstalled();
        Logger.setDebugMode(debugBuild);
        Logger.setTag(getAppName());
        Logger.debug("Debug build = " + isDebugBuild());
        Logger.debug("Locus installed = " + isLocusInstalled());
    }

    public static void loadSession(Intent intent) {
        // Until this runs, getSession returns null.
        session = a.a.a.b.b.a(instance, intent);
    }

    public static YApp getInstance() {
        return instance;
    }

    public static String getAppName() {
        return AppUtils.addPrefix(getInstance().getClass().getSimpleName());
    }

    public static a.a.a.b.b.a_2 getSession() {
        return session;
    }

    /**
     * Both connection checks only reflect AppUtils.isProLicensed.
     */
    public static boolean isConnected() {
        return AppUtils.isProLicensed();
    }

    public static boolean isDisconnected() {
        return !AppUtils.isProLicensed();
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    public static boolean isNotDebugBuild() {
        return !debugBuild;
    }

    public static boolean isLocusInstalled() {
        return locusInstalled;
    }

    public static boolean isEvernoteInstalled() {
        return evernoteInstalled;
    }

    public static boolean isNotLocusInstalled() {
        return !locusInstalled;
    }

    public static boolean isDemo() {
        return false;
    }

    /**
     * Compares the stored Version preference (0 when absent) with the package versionCode and
     * stores the newer value. The result is true only on the first call after an install or
     * upgrade; later calls in the same run return false.
     */
    public static boolean isNewVersion() {
        boolean isNew = false;

        try {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            if(Prefs.getInt("Version", 0) < packageInfo.versionCode) {
                Prefs.putInt("Version", packageInfo.versionCode);
                isNew = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isNew;
    }

    /**
     * Leaked SQLite and closeable objects are only logged; no other penalty is set.
     */
    protected void setupStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectLeakedSqlLiteObjects();
        builder.detectLeakedClosableObjects();
        builder.penaltyLog();
        StrictMode.setVmPolicy(builder.build());
    }
}
