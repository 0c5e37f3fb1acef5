/*
 * Shows short toasts in the application context from YApp, from either a string resource id or a
 * literal message.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.widget.Toast;

public class ToastUtil {

    public static void showToast(int resStrId) {
        ToastUtil.showToast(YApp.getInstance().getString(resStrId));
    }

    public static void showToast(String message) {
        Toast.makeText(YApp.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
