/*
 * Static helpers for the field-notes add-on, which reach the app through YApp.getInstance and read
 * settings through Prefs. One group edits note text: insertText, insertMarkdown, removeAccents,
 * formatNote, clearLogCounter and applyTemplate. Another shows content: readRawResource feeds
 * loadHtml, and loadPageLater runs that pair on a later message. The rest start intents, check
 * installed packages and the licence, and send or open logs, turning failures into toasts or log
 * entries rather than throwing.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.data.MarkdownTemplates;
import cz.quanetra.android.locus.addon.fieldnotes.data.SmileyMap;

/**
 * Various helper methods.
 */
public class AppUtils {

    /**
     * Inserts the text at the cursor, replacing a selection, and puts the cursor after it. Without
     * a cursor the text is appended.
     */
    public static void insertText(EditText editText, String text) {
        // The offset equals the text length, so the cursor ends just after the inserted text.
        insertAt(editText, text, text.length());
    }

    /**
     * Inserts the markdown template of the type (MarkdownTemplates) at the cursor and puts the
     * cursor at the template's offset, e.g. type 5 "**text**" with the cursor before "text".
     */
    public static void insertMarkdown(EditText editText, int type) {
        insertAt(editText, MarkdownTemplates.getMarkupTemplate(type), MarkdownTemplates.getMarkupCursorOffset(type));
    }

    /**
     * The two selection ends come back reversed when text was selected backwards, hence min and
     * max. Example: "abcd" with selection 3 to 1, text "XY" and offset 2 replaces "bc", giving
     * "aXYd" with the cursor at 1 + 2 = 3.
     */
    private static void insertAt(EditText editText, String text, int cursorOffset) {
        Editable editable = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // A negative start means there is no cursor, so both ends move to the end and the text is
        // appended.
        if (start < 0) {
            start = end = editable.length();
        }
        editable.replace(start, end, text);
        // The cursor is placed from start, not end, because after replace the new text begins at
        // start.
        editText.setSelection(start + cursorOffset);
    }

    /**
     * "Příliš žluťoučký" gives "Prilis zlutoucky".
     */
    public static String removeAccents(String text) {
        // NFD splits each letter from its accent marks, and the regex then drops the marks;
        // characters with no decomposition stay as they are.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * A GUID in the 8-4-4-4-12 hex form, e.g. "0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public static boolean isValidGuid(String guid) {
        // matches requires the whole string to fit, so surrounding spaces or braces fail; both
        // letter cases pass.
        return guid.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }

    public static String getString(int resId) {
        // Resolves through the application context, so it works outside any Activity.
        return YApp.getInstance().getString(resId);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // This is the single-argument form, which is why the deprecation warning is suppressed.
        return Html.fromHtml(html);
    }

    /**
     * The note with each smiley code of SmileyMap shown as its image.
     */
    public static CharSequence formatNote(String note) {
        // The builder starts as a copy of note, so indexes found in the plain note are valid span
        // positions in the builder.
        SpannableStringBuilder text = new SpannableStringBuilder(note);
        for (Map.Entry<String, Integer[]> entry : SmileyMap.getSmileyEntries()) {
            String code = entry.getKey();
            // The search resumes after each match, so matches never overlap: for a four-char code,
            // "[:)][:)]" gives spans at 0 and 4.
            for (int i = note.indexOf(code); i >= 0; i = note.indexOf(code, i + code.length())) {
                // A new Drawable is made for every match, so each span holds its own; only the
                // first resource of the entry's array is used.
                Drawable drawable = ResourcesCompat.getDrawable(YApp.getInstance().getResources(), entry.getValue()[0], null);
                // Drawable bounds start empty, so they are set to the image's own size before the
                // span uses it.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * Empties the note. With preserve its first log counter stays: "Found it #123, TFTC" gives
     * "#123"; a note without a counter gives "".
     */
    public static String clearLogCounter(String note, boolean preserve) {
        if (preserve && note != null) {
            // Only the first "#" followed by digits counts, wherever it stands: "Found #12a #34"
            // gives "#12".
            Matcher m = Pattern.compile("#\\d+").matcher(note);
            if (m.find()) {
                return m.group();
            }
        }
        return "";
    }

    /**
     * Fills the template variables, matched case-insensitively: %Date is the note's time in the
     * PrefVariableDateFormat pattern, %Favorite is the PrefVariableFavorite text when the note is
     * a favourite (else empty), %CacheOwner is the owner of the geocache (empty without one).
     */
    public static String applyTemplate(String template, GeocacheEntry cache, GeocacheLog note) {
        // All values are worked out before any replacement; a missing cache or detail only leaves
        // the owner empty.
        CalendarDate date = new CalendarDate(note.getTime());
        date.setFormat(Prefs.getString("PrefVariableDateFormat", "dd.MM. yyyy HH:mm"));
        String favorite = note.isFavorite() ? Prefs.getString("PrefVariableFavorite", "FP+") : "";
        String owner = cache != null && cache.detail != null ? cache.detail.getOwner() : null;

        // Replacements run in this order and each one scans the text left by the earlier ones. A
        // favourite text that holds "%CacheOwner" would therefore be replaced too, while the owner
        // name is never scanned again.
        String text = replaceVariable(template, "%Date", date.formatDate());
        text = replaceVariable(text, "%Favorite", favorite);
        return replaceVariable(text, "%CacheOwner", owner != null ? owner : "");
    }

    private static String replaceVariable(String text, String variable, String value) {
        // quote makes the % and the name literal, CASE_INSENSITIVE also matches "%date", and
        // quoteReplacement keeps any $ or backslash in the value literal.
        return Pattern.compile(Pattern.quote(variable), Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(Matcher.quoteReplacement(value));
    }

    /**
     * The raw resource as UTF-8 text, or the R.string.err_read text when it cannot be read.
     */
    public static String readRawResource(int resId) {
        try {
            InputStream in = YApp.getInstance().getResources().openRawResource(resId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end, which stops the loop; each chunk of n bytes is
                // appended in full.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // finally closes the stream even when reading or decoding fails.
                in.close();
            }
        } catch (Exception e) {
            // This also covers a missing resource, so callers always get a string back.
            Logger.logException(e);
            return getString(R.string.err_read);
        }
    }

    /**
     * Every result starts with "LcsAdnFN_"; for example "abc" gives "LcsAdnFN_abc".
     */
    public static String addPrefix(String sticker) {
        return "LcsAdnFN_" + sticker;
    }

    /**
     * Starts as true, so a build that takes neither branch reports licensed.
     */
    public static boolean isProLicensed() {
        boolean proLicensed = true;
        if (YApp.isDebugBuild() && !Prefs.getBoolean("PrefDebugCheckLocusStore", false)) {
            // always return debug preset
            proLicensed = Prefs.getBoolean("PrefDebugSetPro", true);

        } else if (!YApp.isNotDebugBuild() || !YApp.isDemo()) {
            // run real license check
            try {
                // Only a result of exactly 1 counts as licensed; the exception forces false.
                proLicensed = a.a.a.a_2.b(YApp.getInstance(), YApp.getSession(), 5943264947470336L) == 1;
            } catch (a.a.a.b.a.a_2 e) {
                e.printStackTrace();
                proLicensed = false;
            }
        }

        return proLicensed;
    }

    public static boolean isLocusInstalled() {
        // The non-short-circuit | queries both packages; true if either is installed.
        return isPackageInstalled("menion.android.locus.pro") | isPackageInstalled("menion.android.locus");
    }

    public static void loadPageLater(final WebView webView, final int resourceId) {
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have
        // one. The page loads after the current message finishes.
        new Handler().post(new Runnable() {
            public void run() {
                String content = readRawResource(resourceId);
                loadHtml(webView, content);
            }
        });
    }

    public static void loadHtml(WebView webView, String html) {
        // The transparent colour lets whatever lies behind the view show through the page.
        int backgroundColor = Icons.getColor(android.R.color.transparent);

        WebSettings settings = webView.getSettings();
        // This cache mode plus clearCache below make every load reread the content instead of
        // using stored copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(backgroundColor);
        webView.setClickable(true);
        webView.setLongClickable(false);
        webView.setFocusable(true);
        webView.clearCache(true);

        // The base URL is null and JavaScript is off; the html string is passed as UTF-8 text.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    static public void openUrl(String url) {
        // ACTION_VIEW with the parsed URI leaves the choice of handling app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Needed because the intent is started from the application context, not an Activity.
        // ActivityNotFoundException is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        YApp.getInstance().startActivity(intent);
    }

    /**
     * Locus integration: open Field-Note Detail through Locus.
     */
    public static void openFieldNote(Context context, long id, String sticker) {
        try {
            // Ids of zero or less never reach the call; the user gets a toast instead.
            if (id > 0)
                a.a.a.a_2.a(context, YApp.getSession(), id, "cz.quanetra.android.locus.addon.fieldnotes",
                        "cz.quanetra.android.locus.addon.fieldnotes.Detail", "IntentFieldNote", sticker);
            else
                ToastUtil.showToast(R.string.err_no_listing_found);

        } catch (a.a.a.b.a.a_2 | ActivityNotFoundException ex) {
            // Failures are only printed; the user sees nothing.
            ex.printStackTrace();
        }
    }

    public static Intent createShareIntent(String body) {
        // Only builds the intent; nothing is started here.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * ids and autoRecord pass unchanged to the send call; successToast is a string resource shown
     * only when that call returns.
     */
    public static void sendLogs(Context context, long[] ids, boolean autoRecord, int successToast) {
        try {
            a.a.a.a.a.a.c.a(context, YApp.getSession(), ids, autoRecord);
            // Set only after the send call returns without throwing.
            Prefs.putBoolean("LoadData", true);

            ToastUtil.showToast(successToast);

        } catch (a.a.a.b.a.a_2 e) {
            // This exception gets the wrong-version message and any other exception gets the
            // generic send error. Both are logged, and LoadData stays unchanged.
            Logger.logException(e);
            ToastUtil.showToast(R.string.err_wrong_locus_version);
        } catch (Exception e) {
            Logger.logException(e);
            ToastUtil.showToast(R.string.err_logs_send);
        }
    }

    public static void cancelTask(AsyncTask asyncTask, boolean mayInterruptIfRunning) {
        // Null-safe; finished tasks are left alone.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(mayInterruptIfRunning);
        }
    }

    static public float roundTo(float value, int decimalPlaces) {
        // factor becomes 10 to the power of decimalPlaces, so 3 places give 1000.
        float factor = 1.0f;
        for (int i = decimalPlaces; i > 0; i--) {
            factor *= 10.0f;
        }
        // Math.round rounds half up. Example: roundTo(1.26f, 1) gives factor 10, round(12.6) = 13,
        // result 1.3. With decimalPlaces of 0 or less, factor stays 1.
        return Math.round(value * factor) / factor;
    }

    public static void refreshStore() {
        try {
            // Uses the same numeric argument as isProLicensed and needs FieldNotesList's current
            // activity.
            a.a.a.a_2.c(FieldNotesList.getCurrentActivity(), YApp.getSession(), 5943264947470336L);
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
            ToastUtil.showToast(R.string.err_locus_store);
        }
    }

    public static boolean isEvernoteInstalled() {
        // Checks only that the package is present, not whether it can handle any intent.
        return isPackageInstalled("com.evernote");
    }

    public static boolean isPackageInstalled(String packageName) {
        boolean packageExist = true;
        PackageManager pm = YApp.getInstance().getPackageManager();
        try {
            // Presence is decided only by whether NameNotFoundException is thrown.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageExist = false;
        }
        return packageExist;
    }
}
