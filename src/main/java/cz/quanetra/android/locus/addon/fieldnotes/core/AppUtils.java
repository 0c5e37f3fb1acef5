package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.data.MarkdownTemplates;
import cz.quanetra.android.locus.addon.fieldnotes.data.SmileyMap;

/**
 * Text helpers for notes, templates and resources.
 */
public class AppUtils {

    /**
     * Inserts the text at the cursor, replacing a selection, and puts the cursor after it. Without
     * a cursor the text is appended.
     */
    public static void insertText(EditText editText, String text) {
        insertAt(editText, text, text.length());
    }

    /**
     * Inserts the markdown template of the type (MarkdownTemplates) at the cursor and puts the
     * cursor at the template's offset, e.g. type 5 "**text**" with the cursor before "text".
     */
    public static void insertMarkdown(EditText editText, int type) {
        insertAt(editText, MarkdownTemplates.getMarkupTemplate(type), MarkdownTemplates.getMarkupCursorOffset(type));
    }

    private static void insertAt(EditText editText, String text, int cursorOffset) {
        Editable editable = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = editable.length();
        }
        editable.replace(start, end, text);
        editText.setSelection(start + cursorOffset);
    }

    /**
     * "Příliš žluťoučký" gives "Prilis zlutoucky".
     */
    public static String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * A GUID in the 8-4-4-4-12 hex form, e.g. "0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public static boolean isValidGuid(String guid) {
        return guid.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }

    public static String getString(int resId) {
        return YApp.getInstance().getString(resId);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * The note with each smiley code of SmileyMap shown as its image.
     */
    public static CharSequence formatNote(String note) {
        SpannableStringBuilder text = new SpannableStringBuilder(note);
        for (Map.Entry<String, Integer[]> entry : SmileyMap.getSmileyEntries()) {
            String code = entry.getKey();
            for (int i = note.indexOf(code); i >= 0; i = note.indexOf(code, i + code.length())) {
                Drawable d = ResourcesCompat.getDrawable(YApp.getInstance().getResources(), entry.getValue()[0], null);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), i, i + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        CalendarDate date = new CalendarDate(note.getTime());
        date.setFormat(Prefs.getString("PrefVariableDateFormat", "dd.MM. yyyy HH:mm"));
        String favorite = note.isFavorite() ? Prefs.getString("PrefVariableFavorite", "FP+") : "";
        String owner = cache != null && cache.detail != null ? cache.detail.getOwner() : null;

        String text = replaceVariable(template, "%Date", date.formatDate());
        text = replaceVariable(text, "%Favorite", favorite);
        return replaceVariable(text, "%CacheOwner", owner != null ? owner : "");
    }

    private static String replaceVariable(String text, String variable, String value) {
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
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return getString(R.string.err_read);
        }
    }
}
