/*
 * Checks the date and chart rules without opening any screen. Each stored statistic filter maps to
 * a label, a SQL condition and a whole-year range. CalendarDate's month, year and week bounds are
 * checked, along with how ChartStatistics turns counts into year columns, coloured month columns
 * and pie slices. Expected times come from time(), built in the default zone and locale.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.data.ChartStatistics;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;

/**
 * The rules the charts and the date filters rest on: CalendarDate's ranges and ChartStatistics' grouping.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarChartRulesTest {

    @Test
    public void chartFilterPeriodsAreWholeCalendarYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] labels = {"All", "This year", "Previous year", "Last 2 years"};
        int[][] years = {null, {year, year}, {year - 1, year - 1}, {year - 1, year}};
        // Filter numbers 0 to 3 are stored as PreStatisticFilter and read back by ChartStatistics
        // and SqlFilter; 0 means All, so there is no condition and no range to check.
        for (int filter = 0; filter < labels.length; filter++) {
            Prefs.putInt("PreStatisticFilter", filter);
            assertEquals(labels[filter], new ChartStatistics().getFilterLabel());
            if (filter == 0) {
                assertNull(SqlFilter.getStatisticFilter());
                continue;
            }
            // Ranges run from the first millisecond of 1 January to the last, .999, of 31
            // December; e.g. filter 3 spans the previous year's start to this year's end.
            Pair<Long, Long> range = new CalendarDate().getPeriodRange(filter);
            assertEquals(time(years[filter][0], Calendar.JANUARY, 1, 0, 0, 0, 0), (long) range.first);
            assertEquals(time(years[filter][1], Calendar.DECEMBER, 31, 23, 59, 59, 999), (long) range.second);
            // The SQL condition is built from the same two bounds, and both are inclusive.
            assertEquals("time >= " + range.first + " AND time <= " + range.second, SqlFilter.getStatisticFilter());
        }
    }

    @Test
    public void monthAndYearRangesAsTheDateFiltersUseThem() {
        // February of a leap year, taken mid-month and mid-day
        CalendarDate date = new CalendarDate(time(2016, Calendar.FEBRUARY, 10, 15, 30, 0, 0));
        // Month bounds followed by start and end of day give the 1st at 00:00 and the 29th, the
        // leap day, at 23:59:59.
        CalendarDate from = new CalendarDate(date.getMonthStartMillis());
        from.setStartOfDay();
        CalendarDate to = new CalendarDate(date.getMonthEndMillis());
        to.setEndOfDay();
        assertEquals(time(2016, Calendar.FEBRUARY, 1, 0, 0, 0, 0), from.getTimeMillis());
        // The end of day checked here has 0 milliseconds, unlike the .999 that the period range
        // ends on.
        assertEquals(time(2016, Calendar.FEBRUARY, 29, 23, 59, 59, 0), to.getTimeMillis());

        // The 31st of a month still yields the full year from 1 January to 31 December.
        date = new CalendarDate(time(2015, Calendar.MARCH, 31, 8, 0, 0, 0));
        from.setTimeMillis(date.getYearStartMillis());
        from.setStartOfDay();
        to.setTimeMillis(date.getYearEndMillis());
        to.setEndOfDay();
        assertEquals(time(2015, Calendar.JANUARY, 1, 0, 0, 0, 0), from.getTimeMillis());
        assertEquals(time(2015, Calendar.DECEMBER, 31, 23, 59, 59, 0), to.getTimeMillis());

        // a Sunday in a Monday-first locale ends its week
        Locale locale = Locale.getDefault();
        // Locale.GERMANY starts weeks on Monday, so the week of Sunday the 14th runs from Monday
        // the 8th, with the time of day, 08:00, kept at both ends.
        Locale.setDefault(Locale.GERMANY);
        try {
            date = new CalendarDate(time(2016, Calendar.FEBRUARY, 14, 8, 0, 0, 0));
            assertEquals(time(2016, Calendar.FEBRUARY, 8, 8, 0, 0, 0), date.getWeekStartMillis());
            assertEquals(time(2016, Calendar.FEBRUARY, 14, 8, 0, 0, 0), date.getWeekEndMillis());
        } finally {
            // Restored in finally, so a failed assert does not leave later tests in a German
            // locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void chartStatisticsGroupsYearsMonthsAndSlices() {
        ChartStatistics stats = new ChartStatistics();
        HashMap<Integer, ArrayList<Integer>> byYear = new HashMap<>();
        byYear.put(2024, new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 40, 30, 12, 10, 5, 0)));
        byYear.put(2019, new ArrayList<>(Arrays.asList(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2)));
        // HashMap key order does not matter: the axis comes out ascending, with sums 1+2 = 3 and
        // 40+30+12+10+5 = 97.
        stats.setCountsByYear(byYear);
        // years ascending, each the sum of its months
        List<String> years = new ArrayList<>();
        for (AxisValue label : stats.getYearAxisLabels()) {
            years.add(new String(label.getLabelAsChars()));
        }
        assertEquals(Arrays.asList("2019", "2024"), years);
        assertEquals(Arrays.asList(3f, 97f), values(stats.getYearColumns()));

        // month colours by share of the busiest month: 75 % and up, 25 % and up, below, none
        int higher = Icons.getColor(R.color.chart_higher), mid = Icons.getColor(R.color.chart_mid);
        int lower = Icons.getColor(R.color.chart_lower), none = Icons.getColor(R.color.white);
        List<Integer> colours = new ArrayList<>();
        for (Column column : stats.getMonthColumns(2024)) {
            colours.add(column.getValues().get(0).getColor());
        }
        assertEquals(Arrays.asList(none, none, none, none, none, none, higher, higher, mid, mid, lower, none), colours);

        // log type slices: zero counts left out; share plus 2, 3 or 4 units by count
        int[] counts = new int[18];
        counts[0] = 500;
        counts[1] = 9;
        counts[3] = 491;
        stats.setCounts(counts);
        List<SliceValue> slices = stats.getStatusSlices();
        assertEquals(Arrays.asList("Found it (500)", "Attended (9)", "Needs archived (491)"), labels(slices));
        float[] targets = {90f, 20.9f, 79.1f};
        for (int i = 0; i < 3; i++) {
            // finish moves each slice's value to its target, which is where the computed size is
            // held.
            slices.get(i).finish();
            assertEquals(targets[i], slices.get(i).getValue(), 0.001f);
        }

        // favourites of the found logs: an empty part is left out
        stats.setFavoriteCounts(new int[]{3, 0});
        assertEquals(Arrays.asList("Other (3)"), labels(stats.getFavoriteSlices()));
        stats.setFavoriteCounts(new int[]{2, 2});
        assertEquals(Arrays.asList("Favourite (2)"), labels(stats.getFavoriteSlices()));
        stats.setFavoriteCounts(new int[]{0, 0});
        assertEquals(0, stats.getFavoriteSlices().size());
    }

    private static long time(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        // set with year to second leaves the milliseconds alone, so they are set separately to
        // drop the current clock's value.
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }

    private static List<Float> values(List<Column> columns) {
        List<Float> values = new ArrayList<>();
        for (Column column : columns) {
            values.add(column.getValues().get(0).getValue());
        }
        return values;
    }

    private static List<String> labels(List<SliceValue> slices) {
        List<String> labels = new ArrayList<>();
        for (SliceValue slice : slices) {
            labels.add(new String(slice.getLabelAsChars()));
        }
        return labels;
    }
}
