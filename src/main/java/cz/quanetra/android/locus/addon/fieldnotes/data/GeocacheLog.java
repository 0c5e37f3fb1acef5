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
    private String name;
    private long date;
    private boolean found;
    private boolean favorite2;

    public static class ByDateComparator implements java.util.Comparator<Object>
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            GeocacheLog c1 = (GeocacheLog) obj1;
            GeocacheLog c2 = (GeocacheLog) obj2;
            // Orders by getSize() ascending; toCsvLine() and toExportText() also format getSize()
            // as the date.
            return Long.valueOf(c1.getSize()).compareTo(c2.getSize());
        }
    }

    public static class ByTitleComparator implements java.util.Comparator<Object>
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            GeocacheLog c1 = (GeocacheLog) obj1;
            GeocacheLog c2 = (GeocacheLog) obj2;
            Locale locale = Locale.getDefault();
            // The comparison is case-insensitive by lowering both titles with the default locale.
            // Titles must not be null.
            return c1.getTitle().toLowerCase(locale).compareTo(c2.getTitle().toLowerCase(locale));
        }
    }

    public static class BySubtitleComparator implements java.util.Comparator<Object>
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            GeocacheLog c1 = (GeocacheLog) obj1;
            GeocacheLog c2 = (GeocacheLog) obj2;
            Locale locale = Locale.getDefault();
            return c1.getAuthor().toLowerCase(locale).compareTo(c2.getAuthor().toLowerCase(locale));
        }
    }

    public static class ByLocationComparator implements java.util.Comparator<Object>
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            GeocacheLog c1 = (GeocacheLog) obj1;
            GeocacheLog c2 = (GeocacheLog) obj2;
            Locale locale = Locale.getDefault();
            // Orders by the status text derived from getPageCount(), compared case-insensitively.
            return GeocacheUtil.getStatusText(c1.getPageCount(), false).toLowerCase(locale).compareTo(GeocacheUtil.getStatusText(c2.getPageCount(), false).toLowerCase(locale));
        }
    }

    public boolean isFavorite2()
    {
        return favorite2;
    }

    public String getName()
    {
        return name;
    }

    public long getDate()
    {
        return date;
    }

    public boolean isFound()
    {
        return found;
    }

    public void setFavorite2(boolean favorite)
    {
        this.favorite2 = favorite;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setFound(boolean found)
    {
        this.found = found;
    }

    public String getDisplayName()
    {
        // Title must not be null. An empty or null author leaves out the " - author" part.
        if (TextUtils.isEmpty(getAuthor()))
        {
            return getTitle().trim();
        }
        else
        {
            return getTitle().trim() + " - " + getAuthor().trim();
        }
    }

    /**
     * Builds one CSV record: title, UTC time, status, quoted note, CRLF. The format quotes a
     * literal Z after the time.
     */
    public String toCsvLine()
    {
        CalendarDate calendarDate = new CalendarDate(getSize());
        calendarDate.setFormat("yyyy-MM-dd'T'HH:mm'Z'");
        StringBuilder sb = new StringBuilder();
        sb.append(getTitle());
        sb.append(",");
        sb.append(calendarDate.formatUtc());
        sb.append(",");
        sb.append(GeocacheUtil.getStatusText(getPageCount(), true));
        sb.append(",");
        String noteText = getLanguage();
        sb.append("\"");
        if (!TextUtils.isEmpty(noteText))
        {
            // Double quotes become apostrophes so the note cannot end its quoted field early. Line
            // breaks become spaces so the record stays on one line. For example, He said "hi"
            // followed by a newline and bye becomes He said 'hi' bye.
            sb.append(noteText.replaceAll("\"", "'").trim().replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " "));
            if (isLocked())
            {
                sb.append(String.format(", %s", YApp.getInstance().getString(R.string.gc_favorite)));
            }
        }
        else if (TextUtils.isEmpty(noteText) && isLocked())
        {
            sb.append(YApp.getInstance().getString(R.string.gc_favorite));
        }

        sb.append("\"").append("\r\n");
        return sb.toString();
    }

    /**
     * format is the date pattern. Output is "title - author", then "date, status", then an
     * optional favourite line and an optional trimmed note line, joined with CRLF and with no
     * trailing line break.
     */
    public String toExportText(String format)
    {
        CalendarDate calendarDate = new CalendarDate(getSize());
        calendarDate.setFormat(format);
        StringBuilder sb = new StringBuilder();
        sb.append(getTitle());
        sb.append(" - ");
        sb.append(getAuthor());
        sb.append("\r\n");
        sb.append(calendarDate.formatDate());
        sb.append(", ");
        sb.append(GeocacheUtil.getStatusText(getPageCount(), false));
        if (isLocked())
        {
            sb.append("\r\n").append(YApp.getInstance().getString(R.string.gc_favorite));
        }
        if (!TextUtils.isEmpty(getLanguage()))
        {
            sb.append("\r\n").append(getLanguage().trim());
        }
        return sb.toString();
    }

    /**
     * @return {@code true} if the status code is 0
     */
    public boolean isPlaceholder()
    {
        return getPageCount() == 0;
    }

}
