package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.text.TextUtils;

import app.document.Document;
import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class GeocacheLog extends Document implements Serializable
{
    private String originalNote;
    private long originalTime;
    private boolean originalFavorite;
    private boolean favorite2;
    private boolean selected;

    public static class ByDateComparator implements Comparator<GeocacheLog>
    {
        @Override
        public int compare(GeocacheLog c1, GeocacheLog c2)
        {
            // Orders by getTime() ascending; toCsvLine() and toExportText() also format getTime()
            // as the date.
            return Long.compare(c1.getTime(), c2.getTime());
        }
    }

    public static class ByTitleComparator implements Comparator<GeocacheLog>
    {
        @Override
        public int compare(GeocacheLog c1, GeocacheLog c2)
        {
            Locale locale = Locale.getDefault();
            // The comparison is case-insensitive by lowering both cache codes with the default
            // locale. Codes must not be null.
            return c1.getGcCode().toLowerCase(locale).compareTo(c2.getGcCode().toLowerCase(locale));
        }
    }

    public static class BySubtitleComparator implements Comparator<GeocacheLog>
    {
        @Override
        public int compare(GeocacheLog c1, GeocacheLog c2)
        {
            Locale locale = Locale.getDefault();
            return c1.getCacheName().toLowerCase(locale).compareTo(c2.getCacheName().toLowerCase(locale));
        }
    }

    public static class ByLocationComparator implements Comparator<GeocacheLog>
    {
        @Override
        public int compare(GeocacheLog c1, GeocacheLog c2)
        {
            Locale locale = Locale.getDefault();
            // Orders by the status text derived from getLogType(), compared case-insensitively.
            return GeocacheUtil.getStatusText(c1.getLogType(), false).toLowerCase(locale).compareTo(GeocacheUtil.getStatusText(c2.getLogType(), false).toLowerCase(locale));
        }
    }

    public boolean isFavorite2()
    {
        return favorite2;
    }

    public String getOriginalNote()
    {
        return originalNote;
    }

    public long getOriginalTime()
    {
        return originalTime;
    }

    public boolean isOriginalFavorite()
    {
        return originalFavorite;
    }

    public void setFavorite2(boolean favorite)
    {
        this.favorite2 = favorite;
    }

    public void setOriginalNote(String originalNote)
    {
        this.originalNote = originalNote;
    }

    public void setOriginalTime(long originalTime)
    {
        this.originalTime = originalTime;
    }

    public void setOriginalFavorite(boolean originalFavorite)
    {
        this.originalFavorite = originalFavorite;
    }

    public String getDisplayName()
    {
        // The code must not be null. An empty or null cache name leaves out the " - name" part.
        if (TextUtils.isEmpty(getCacheName()))
        {
            return getGcCode().trim();
        }
        else
        {
            return getGcCode().trim() + " - " + getCacheName().trim();
        }
    }

    /**
     * Builds one CSV record: cache code, UTC time, status, quoted note, CRLF. The format quotes a
     * literal Z after the time.
     */
    public String toCsvLine()
    {
        CalendarDate calendarDate = new CalendarDate(getTime());
        calendarDate.setFormat("yyyy-MM-dd'T'HH:mm'Z'");
        StringBuilder sb = new StringBuilder();
        sb.append(getGcCode());
        sb.append(",");
        sb.append(calendarDate.formatUtc());
        sb.append(",");
        sb.append(GeocacheUtil.getStatusText(getLogType(), true));
        sb.append(",");
        String noteText = getNote();
        sb.append("\"");
        if (!TextUtils.isEmpty(noteText))
        {
            // Double quotes become apostrophes so the note cannot end its quoted field early. Line
            // breaks become spaces so the record stays on one line. For example, He said "hi"
            // followed by a newline and bye becomes He said 'hi' bye.
            sb.append(noteText.replaceAll("\"", "'").trim().replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " "));
            if (isFavorite())
            {
                sb.append(String.format(", %s", YApp.getInstance().getString(R.string.gc_favorite)));
            }
        }
        else if (isFavorite())
        {
            sb.append(YApp.getInstance().getString(R.string.gc_favorite));
        }

        sb.append("\"").append("\r\n");
        return sb.toString();
    }

    /**
     * format is the date pattern. Output is "code - cache name", then "date, status", then an
     * optional favourite line and an optional trimmed note line, joined with CRLF and with no
     * trailing line break.
     */
    public String toExportText(String format)
    {
        CalendarDate calendarDate = new CalendarDate(getTime());
        calendarDate.setFormat(format);
        StringBuilder sb = new StringBuilder();
        sb.append(getGcCode());
        sb.append(" - ");
        sb.append(getCacheName());
        sb.append("\r\n");
        sb.append(calendarDate.formatDate());
        sb.append(", ");
        sb.append(GeocacheUtil.getStatusText(getLogType(), false));
        if (isFavorite())
        {
            sb.append("\r\n").append(YApp.getInstance().getString(R.string.gc_favorite));
        }
        if (!TextUtils.isEmpty(getNote()))
        {
            sb.append("\r\n").append(getNote().trim());
        }
        return sb.toString();
    }

    /**
     * @return {@code true} if the status code is 0 (Found it)
     */
    public boolean isFoundIt()
    {
        return getLogType() == 0;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

}
