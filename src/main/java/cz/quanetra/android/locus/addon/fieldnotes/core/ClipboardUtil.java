/*
 * Reads and writes the system clipboard through the ClipboardManager of the application instance
 * held by YApp, so YApp must have been created before any call.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtil {
    public static void copyToClipboard(String label, String text) {
        ClipData clip = ClipData.newPlainText(label, text);
        getClipboardManager().setPrimaryClip(clip);
    }

    /**
     * True only when a primary clip exists, its first item carries text and its description
     * declares text/plain.
     */
    public static boolean hasText() {
        boolean hasText = false;
        if(getClipboardManager().hasPrimaryClip()) {
            ClipData clip = getClipboardManager().getPrimaryClip();
            if (clip.getItemAt(0).getText() != null && clip.getDescription().hasMimeType("text/plain")) {
                hasText = true;
            }
        }

        return hasText;
    }

    public static String getText() {
        String text = "";
        // The result is the first clip item's text, or an empty string when hasText is false or
        // that text is empty.
        if(hasText() && (!getClipboardManager().hasPrimaryClip() || TextUtils.isEmpty(text = getClipboardManager().getPrimaryClip().getItemAt(0).getText().toString()))) {
            text = "";
        }

        return text;
    }

    /**
     * Stores an empty plain-text clip rather than removing it; getText() then returns "".
     */
    public static void clearClipboard() {
        ClipData clip = ClipData.newPlainText("", "");
        getClipboardManager().setPrimaryClip(clip);
    }

    private static ClipboardManager getClipboardManager() {
        return (ClipboardManager)YApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
