/*
 * Builds SQL fragments for field-note queries from stored preferences: a sort order, a WHERE
 * clause for the note list, and one for statistics. getFilterSql uses the full clause from
 * buildFilterWhere when YApp reports a connection, and otherwise only the hide-logged condition.
 * buildFilterWhere always starts with the time range from getDateRange, then adds text, favourite
 * and logged conditions joined by AND, and ends with the type condition from buildStatusFilter. A
 * null return means no condition.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.text.TextUtils;
import android.util.Pair;

import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;

public class SqlFilter {

    /**
     * A missing PrefSortBy gives 1, newest first, but a stored value outside 0 to 7 falls back to
     * oldest first.
     */
    public static String getSortOrder() {
        String sortOrder;
        int item = Prefs.getInt("PrefSortBy", 1);
        switch (item) {
            case 0 : sortOrder = "time ASC"; break;
            case 1 : sortOrder = "time DESC"; break;
            case 2 : sortOrder = "cache_name ASC"; break;
            case 3 : sortOrder = "cache_name DESC"; break;
            case 4 : sortOrder = "cache_code ASC"; break;
            case 5 : sortOrder = "cache_code DESC"; break;
            case 6 : sortOrder = "type ASC"; break;
            case 7 : sortOrder = "type DESC"; break;
            default: sortOrder = "time ASC"; break;
        }

        return sortOrder;
    }

    /**
     * Returns null when offline with hide-logged off, so callers must accept null as no filter.
     * The floatDate argument only matters for the online branch.
     */
    public static String getFilterSql(boolean floatDate) {
        if (YApp.isConnected())
            return buildFilterWhere(floatDate);
        else return getHideLoggedFilter();
    }

    /**
     * PreStatisticFilter defaults to 1, and 0 means no limit, which returns null. Otherwise both
     * bounds are inclusive and inserted as plain numbers, for example "time >= 1000 AND time <=
     * 2000".
     */
    public static String getStatisticFilter() {
        int item = Prefs.getInt("PreStatisticFilter", 1);
        if (item != 0) {
            CalendarDate now = new CalendarDate();
            Pair<Long, Long> range = now.getPeriodRange(item);
            return "time" + " >= " + range.first  + " AND "
                    + "time" + " <= " + range.second;
        }
        else return null;
    }

    public static String buildFilterWhere(boolean floatDate) {
        StringBuilder builder = new StringBuilder();
        String gcFilter = Prefs.getString("FilterGcCode", null);
        String nameFilter = Prefs.getString("FilterName", null);
        String logFilter = Prefs.getString("FilterLog", null);
        // FilterLogged set to 1 keeps only logged notes, 2 keeps only unlogged ones, and any other
        // value adds no condition.
        int logged = Prefs.getInt("FilterLogged", 0);
        boolean emptyLogOnly = Prefs.getBoolean("FilterEmptyLog", false);
        boolean favoriteOnly = Prefs.getBoolean("FilterFavorite", false);
        Pair<Long, Long> dateRange = getDateRange(floatDate);

        // Because the time range always comes first, every later part can safely begin with " AND
        // ".
        builder.append("time").append(" >= ").append(dateRange.first)
                .append(" AND ").append("time").append(" <= ").append(dateRange.second);

        // The user text ends up inside a quoted LIKE pattern, so it must go through escapeSql. A
        // match anywhere in the code is enough, for example "12" matches "GC12AB".
        if (!TextUtils.isEmpty(gcFilter))
            builder.append(" AND ").append("cache_code").append(" LIKE ")
                    .append("'%").append(StringUtil.escapeSql(gcFilter)).append("%'");
        if (!TextUtils.isEmpty(nameFilter))
            builder.append(" AND ").append("cache_name").append(" LIKE ")
                    .append("'%").append(StringUtil.escapeSql(nameFilter)).append("%'");
        // When the empty-log filter is on, the text filter is left out, because a note cannot both
        // be empty and contain the text.
        if (!TextUtils.isEmpty(logFilter) && !emptyLogOnly)
            builder.append(" AND ").append("note").append(" LIKE ")
                    .append("'%").append(StringUtil.escapeSql(logFilter)).append("%'");
        // A NULL note gives a NULL length, which is not equal to 0, so only empty-string notes
        // match.
        if (emptyLogOnly)
            builder.append(" AND ").append("LENGTH (").append("note").append(")")
                    .append(" = 0");
        if (favoriteOnly)
            builder.append(" AND ").append("favorite").append(" = 1");
        if (logged == 1)
            builder.append(" AND ").append("logged").append(" = 1");
        if (logged == 2)
            builder.append(" AND ").append("logged").append(" = 0");

        // The status fragment already begins with " AND ", so it is appended directly.
        builder.append(buildStatusFilter());

        Logger.debug("YSql # Filter QUERY = " + builder.toString());

        return builder.toString();
    }

    private static String getHideLoggedFilter() {
        boolean hideLogged = Prefs.getBoolean("PrefHideLoggedLogs", false);
        if (hideLogged)
            return "logged = 0";
        else return null;
    }

    /**
     * The float-date type is stored as a string and parsed, so a non-numeric value throws
     * NumberFormatException. The earliest and latest note times read from the DAO are the fallback
     * bounds, so a missing custom range covers every stored note.
     */
    private static Pair<Long, Long> getDateRange(boolean floatDate) {
        String filterUseDate = Prefs.getString("PrefFilterUseFloatDate", "0");
        int filterType = Integer.parseInt(filterUseDate);

        FieldNoteDao dao = new FieldNoteDao();
        long start = dao.getAggregateTime(NoteEnums.SortOrder.MIN);
        long end = dao.getAggregateTime(NoteEnums.SortOrder.MAX);
        // 0 means a custom date range stored in the preferences
        if (floatDate && filterType != 0) {
            // Each case counts from now. Cases 1 and 2 run from the start of the day six or two
            // days ago to the end of today, a window of seven or three days including today. Case
            // 3 is all of yesterday and case 4 is today. Cases 5 to 7 cover the current week,
            // month and year. A type above 7 matches no case and keeps the note time span.
            CalendarDate startDate = new CalendarDate(), endDate = new CalendarDate();
            switch (filterType) {
                case 1:
                    startDate.setTimeMillis(startDate.getSixDaysAgoMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 2:
                    startDate.setTimeMillis(startDate.getTwoDaysAgoMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 3:
                    startDate.setTimeMillis(startDate.getYesterdayMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setTimeMillis(endDate.getYesterdayMillis());
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 4:
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 5:
                    startDate.setTimeMillis(startDate.getWeekStartMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setTimeMillis(endDate.getWeekEndMillis());
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 6:
                    startDate.setTimeMillis(startDate.getMonthStartMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setTimeMillis(endDate.getMonthEndMillis());
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
                case 7:
                    startDate.setTimeMillis(startDate.getYearStartMillis());
                    startDate.setStartOfDay();
                    start = startDate.getTimeMillis();
                    endDate.setTimeMillis(endDate.getYearEndMillis());
                    endDate.setEndOfDay();
                    end = endDate.getTimeMillis();
                    break;
            }
        } else {
            // Used when floatDate is false, even if a float type is stored, or when the type is 0.
            // A missing key keeps the earliest or latest note time.
            start = Prefs.getLong("FilterDateFrom", start);
            end = Prefs.getLong("FilterDateTo", end);
        }
        return new Pair<>(start, end);
    }

    /**
     * Each enabled type, all enabled by default, adds " OR type = n". With only found-it and
     * write-note on, the result is " AND (type = 0 OR type = 2)". With exactly one type on, there
     * are no parentheses, as in " AND type = 0".
     */
    private static String buildStatusFilter() {
        StringBuilder sql = new StringBuilder();
        int filterNum = 0;

        boolean foundIt = Prefs.getBoolean("FilterStatusFoundIt", true);
        boolean notFound = Prefs.getBoolean("FilterStatusNotFoundIt", true);
        boolean willAttend = Prefs.getBoolean("FilterStatusWillAttend", true);
        boolean attended = Prefs.getBoolean("FilterStatusAttended", true);
        boolean writeNote = Prefs.getBoolean("FilterStatusWriteNote", true);
        boolean needsArchived = Prefs.getBoolean("FilterStatusNeedsArchived", true);
        boolean needsMaintenance = Prefs.getBoolean("FilterStatusNeedsMaintenance", true);
        boolean ownerMaintenance = Prefs.getBoolean("FilterStatusOwnerMaintenance", true);
        boolean enableListing = Prefs.getBoolean("FilterStatusEnableListing", true);
        boolean disableListing = Prefs.getBoolean("FilterStatusDisableListing", true);
        boolean updateCoords = Prefs.getBoolean("FilterStatusUpdateCoordinates", true);
        boolean webCamPhotoTaken = Prefs.getBoolean("FilterStatusWebcamPhotoTaken", true);
        boolean announcement = Prefs.getBoolean("FilterStatusAnnouncement", true);

        if (foundIt) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(0);
            filterNum++;
        }
        if (notFound) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(1);
            filterNum++;
        }
        if (willAttend) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(10);
            filterNum++;
        }
        if (attended) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(11);
            filterNum++;
        }
        if (writeNote) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(2);
            filterNum++;
        }
        if (needsArchived) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(13);
            filterNum++;
        }
        if (needsMaintenance) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(3);
            filterNum++;
        }
        if (ownerMaintenance) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(4);
            filterNum++;
        }
        if (enableListing) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(6);
            filterNum++;
        }
        if (disableListing) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(7);
            filterNum++;
        }
        if (updateCoords) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(8);
            filterNum++;
        }
        if (webCamPhotoTaken) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(14);
            filterNum++;
        }
        if (announcement) {
            sql.append(" OR ").append("type").append(" = ")
                    .append(9);
            filterNum++;
        }

        // drop the leading " OR "
        sql.replace(0, 4, "");

        // The parentheses matter because AND binds tighter than OR; without them the OR terms
        // would escape the time and text conditions. When nothing was added, the replace above
        // leaves the builder empty, because StringBuilder.replace clamps the end to the length.
        if (filterNum > 1) return " AND (" + sql.toString() + ")";
        else if (filterNum == 1) return " AND " + sql.toString();
        else return buildExcludeStatusFilter();
    }

    /**
     * Used when no type is selected. It excludes all 13 known type codes, so only notes with other
     * codes, such as 5 or 12, can still match.
     */
    private static String buildExcludeStatusFilter() {
        StringBuilder sql = new StringBuilder();
        sql.append(" AND ").append("type").append(" <> ")
                .append(0);
        sql.append(" AND ").append("type").append(" <> ")
                .append(1);
        sql.append(" AND ").append("type").append(" <> ")
                .append(10);
        sql.append(" AND ").append("type").append(" <> ")
                .append(11);
        sql.append(" AND ").append("type").append(" <> ")
                .append(2);
        sql.append(" AND ").append("type").append(" <> ")
                .append(13);
        sql.append(" AND ").append("type").append(" <> ")
                .append(3);
        sql.append(" AND ").append("type").append(" <> ")
                .append(4);
        sql.append(" AND ").append("type").append(" <> ")
                .append(6);
        sql.append(" AND ").append("type").append(" <> ")
                .append(7);
        sql.append(" AND ").append("type").append(" <> ")
                .append(8);
        sql.append(" AND ").append("type").append(" <> ")
                .append(14);
        sql.append(" AND ").append("type").append(" <> ")
                .append(9);

        return sql.toString();
    }
}
