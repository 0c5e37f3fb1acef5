/*
 * Wraps a Calendar holding one instant and derives from it formatted strings, date fields, Roman
 * month numerals and millisecond bounds of days, weeks, months and years. The mutators
 * (setTimeMillis, setDate, setStartOfDay, setEndOfDay, setFormat) change the shared calendar and
 * format in place. Every get...Millis bound works on a clone, so reading a bound never moves the
 * stored instant. The bounds keep the stored time of day, so callers wanting whole-day ranges set
 * the start or end of day before reading them. getPeriodRange, formatNow and isCutoffPassed ignore
 * the stored calendar and read the current clock.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDate {
    /**
     * SimpleDateFormat pattern used by formatDate and formatUtc; every constructor sets it to
     * day.month. year hours:minutes on a 24-hour clock.
     */
    private String format;
    private Calendar now;
    private Calendar calendar;

    /**
     * Starts at the current instant in the device's default time zone.
     */
    public CalendarDate() {
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(new Date());
        this.now = Calendar.getInstance();
        this.now.setTime(new Date());
        this.format = "dd.MM. yyyy HH:mm";
    }

    public CalendarDate(Date date) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
        this.now = Calendar.getInstance();
        this.now.setTime(new Date());
        this.format = "dd.MM. yyyy HH:mm";
    }

    public CalendarDate(long timeMillis) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(timeMillis);
        this.now = Calendar.getInstance();
        this.now.setTime(new Date());
        this.format = "dd.MM. yyyy HH:mm";
    }

    /**
     * Null is accepted here but makes formatDate and formatUtc throw.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public void setTimeMillis(long timeMillis) {
        this.calendar.setTimeInMillis(timeMillis);
    }

    /**
     * Formats the stored instant in the default time zone and locale. A new SimpleDateFormat is
     * built on each call, so an invalid pattern from setFormat only surfaces here, as an
     * IllegalArgumentException.
     */
    public String formatDate() {
        if(this.calendar != null && this.format != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(this.format, Locale.getDefault());
            return dateFormat.format(this.calendar.getTimeInMillis());
        } else {
            throw new NullPointerException("Date or Format is null.");
        }
    }

    /**
     * Same pattern, but rendered in UTC: an instant that formatDate shows as 14:30 in a UTC+2 zone
     * prints as 12:30 here.
     */
    public String formatUtc() {
        if(this.calendar != null && this.format != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(this.format, Locale.getDefault());
            TimeZone utc = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(utc);
            return dateFormat.format(this.calendar.getTimeInMillis());
        } else {
            throw new NullPointerException("Date or Format is null.");
        }
    }

    public int getYear() {
        return this.calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Zero-based as in Calendar: January is 0 and December is 11.
        return this.calendar.get(Calendar.MONTH);
    }

    /**
     * Maps the zero-based month to its Roman numeral, so month 3 gives IV. The first switch only
     * forwards 0 to 11 and leaves -1 for anything else, which the second switch turns into an
     * empty string.
     */
    public String getRomanMonth() {
        byte monthIndex = -1;
        switch(this.getMonth()) {
        case 0:
            monthIndex = 0;
            break;
        case 1:
            monthIndex = 1;
            break;
        case 2:
            monthIndex = 2;
            break;
        case 3:
            monthIndex = 3;
            break;
        case 4:
            monthIndex = 4;
            break;
        case 5:
            monthIndex = 5;
            break;
        case 6:
            monthIndex = 6;
            break;
        case 7:
            monthIndex = 7;
            break;
        case 8:
            monthIndex = 8;
            break;
        case 9:
            monthIndex = 9;
            break;
        case 10:
            monthIndex = 10;
            break;
        case 11:
            monthIndex = 11;
        }

        String roman;
        switch(monthIndex) {
        case 0:
            roman = "I";
            break;
        case 1:
            roman = "II";
            break;
        case 2:
            roman = "III";
            break;
        case 3:
            roman = "IV";
            break;
        case 4:
            roman = "V";
            break;
        case 5:
            roman = "VI";
            break;
        case 6:
            roman = "VII";
            break;
        case 7:
            roman = "VIII";
            break;
        case 8:
            roman = "IX";
            break;
        case 9:
            roman = "X";
            break;
        case 10:
            roman = "XI";
            break;
        case 11:
            roman = "XII";
            break;
        default:
            roman = "";
        }

        return roman;
    }

    public int getDayOfMonth() {
        return this.calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        // 24-hour value, 0 to 23.
        return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return this.calendar.get(Calendar.MINUTE);
    }

    public long getTimeMillis() {
        return this.calendar.getTimeInMillis();
    }

    /**
     * Moves a copy back by calendar days, so the time of day is kept even when a daylight-saving
     * change falls in between; the one-day and six-day variants behave the same way.
     */
    public long getTwoDaysAgoMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.add(Calendar.DAY_OF_MONTH, -2);
        return copy.getTimeInMillis();
    }

    public long getSixDaysAgoMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.add(Calendar.DAY_OF_MONTH, -6);
        return copy.getTimeInMillis();
    }

    public long getYesterdayMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.add(Calendar.DAY_OF_MONTH, -1);
        return copy.getTimeInMillis();
    }

    /**
     * Steps back to the locale's first day of week. With Monday first (2) and a Thursday (5), it
     * adds -3 days; with Monday first and a Sunday (1), it adds -6 days.
     */
    public long getWeekStartMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.add(Calendar.DAY_OF_WEEK, -((copy.get(Calendar.DAY_OF_WEEK) - copy.getFirstDayOfWeek() + 7) % 7));
        return copy.getTimeInMillis();
    }

    /**
     * Steps back to the first day of the week as getWeekStartMillis does, then forward six days.
     * With Monday first and a Thursday this is -3 then +6, ending on Sunday at the same time of
     * day.
     */
    public long getWeekEndMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.add(Calendar.DAY_OF_WEEK, -((copy.get(Calendar.DAY_OF_WEEK) - copy.getFirstDayOfWeek() + 7) % 7));
        copy.add(Calendar.DAY_OF_YEAR, 6);
        return copy.getTimeInMillis();
    }

    public long getMonthStartMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.set(Calendar.DAY_OF_MONTH, 1);
        return copy.getTimeInMillis();
    }

    /**
     * Ends on the month's last day at the stored time of day; in a leap-year February
     * getActualMaximum gives 29, and in April it gives 30.
     */
    public long getMonthEndMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.set(Calendar.DAY_OF_MONTH, 1);
        copy.set(Calendar.DAY_OF_MONTH, copy.getActualMaximum(Calendar.DAY_OF_MONTH));
        return copy.getTimeInMillis();
    }

    public long getYearStartMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.set(Calendar.MONTH, Calendar.JANUARY);
        copy.set(Calendar.DAY_OF_MONTH, 1);
        return copy.getTimeInMillis();
    }

    /**
     * December has 31 days in every year, so the fixed day is always valid; the time of day stays
     * as stored.
     */
    public long getYearEndMillis() {
        Calendar copy = (Calendar)this.calendar.clone();
        copy.set(Calendar.MONTH, Calendar.DECEMBER);
        copy.set(Calendar.DAY_OF_MONTH, 31);
        return copy.getTimeInMillis();
    }

    /**
     * Month is zero-based like getMonth. Hours and minutes stay as they were, and the calendar's
     * default leniency rolls out-of-range values over, so month 1 with day 30 resolves into March.
     */
    public void setDate(int year, int month, int day) {
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        this.calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Milliseconds are not reset, so the result can lie up to 999 ms past midnight; getPeriodRange
     * clears them itself.
     */
    public void setStartOfDay() {
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Sets 23:59:59 and leaves milliseconds as they were.
     */
    public void setEndOfDay() {
        this.calendar.set(Calendar.HOUR_OF_DAY, 23);
        this.calendar.set(Calendar.MINUTE, 59);
        this.calendar.set(Calendar.SECOND, 59);
    }

    // period 2: last year, 3: last and current year, otherwise: current year
    Pair<Long, Long> getPeriodRange(int period) {
        // Based on the current date, not this.calendar; whole days, from 00:00:00.000 of the first
        // to 23:59:59.999 of the last. Called in May 2016: period 2 gives 1 Jan to 31 Dec 2015, 3
        // gives 1 Jan 2015 to 31 Dec 2016, and anything else gives 1 Jan to 31 Dec 2016.
        long start = 0L;
        long end = 0L;
        // A fresh calendar at the current moment; only the time fields are cleared here, and each
        // case below sets the date fields.
        Calendar range = Calendar.getInstance();
        range.set(Calendar.HOUR_OF_DAY, 0);
        range.set(Calendar.MINUTE, 0);
        range.set(Calendar.SECOND, 0);
        range.set(Calendar.MILLISECOND, 0);
        switch(period) {
        case 2:
            range.add(Calendar.YEAR, -1);
            range.set(Calendar.DAY_OF_MONTH, 1);
            range.set(Calendar.MONTH, Calendar.JANUARY);
            start = range.getTimeInMillis();
            range.set(Calendar.DAY_OF_MONTH, 31);
            range.set(Calendar.MONTH, Calendar.DECEMBER);
            // 86399999 ms is 24 x 60 x 60 x 1000 - 1, which moves midnight of 31 December to
            // 23:59:59.999 of that day.
            end = range.getTimeInMillis() + 86399999L;
            break;
        case 3:
            // The end is taken while range is still in the current year; stepping back a year
            // afterwards gives the start of the previous year.
            range.set(Calendar.DAY_OF_MONTH, 31);
            range.set(Calendar.MONTH, Calendar.DECEMBER);
            end = range.getTimeInMillis() + 86399999L;
            range.add(Calendar.YEAR, -1);
            range.set(Calendar.DAY_OF_MONTH, 1);
            range.set(Calendar.MONTH, Calendar.JANUARY);
            start = range.getTimeInMillis();
            break;
        default:
            range.set(Calendar.DAY_OF_MONTH, 1);
            range.set(Calendar.MONTH, Calendar.JANUARY);
            start = range.getTimeInMillis();
            range.set(Calendar.DAY_OF_MONTH, 31);
            range.set(Calendar.MONTH, Calendar.DECEMBER);
            end = range.getTimeInMillis() + 86399999L;
        }

        return new Pair<>(start, end);
    }

    /**
     * Formats the current moment with the given pattern in the default locale and time zone;
     * NoteFile uses it for file-name stamps.
     */
    public static String formatNow(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(new Date());
    }

    // true once 31 March 2016 23:59:59 has passed
    public static boolean isCutoffPassed() {
        byte day = 31;
        byte month = 2;
        short year = 2016;
        // set() with date and time leaves the MILLISECOND field from getInstance in place, so the
        // cutoff carries the current milliseconds.
        Calendar cutoff = Calendar.getInstance();
        cutoff.set(year, month, day, 23, 59, 59);
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        return cutoff.getTimeInMillis() < current.getTimeInMillis();
    }

    /**
     * Static form of getRomanMonth for any zero-based month index: romanMonth(0) gives I,
     * romanMonth(11) gives XII, and 12 or -1 give an empty string.
     */
    public static String romanMonth(int month) {
        byte monthIndex = -1;
        switch(month) {
        case 0:
            monthIndex = 0;
            break;
        case 1:
            monthIndex = 1;
            break;
        case 2:
            monthIndex = 2;
            break;
        case 3:
            monthIndex = 3;
            break;
        case 4:
            monthIndex = 4;
            break;
        case 5:
            monthIndex = 5;
            break;
        case 6:
            monthIndex = 6;
            break;
        case 7:
            monthIndex = 7;
            break;
        case 8:
            monthIndex = 8;
            break;
        case 9:
            monthIndex = 9;
            break;
        case 10:
            monthIndex = 10;
            break;
        case 11:
            monthIndex = 11;
        }

        String roman;
        switch(monthIndex) {
        case 0:
            roman = "I";
            break;
        case 1:
            roman = "II";
            break;
        case 2:
            roman = "III";
            break;
        case 3:
            roman = "IV";
            break;
        case 4:
            roman = "V";
            break;
        case 5:
            roman = "VI";
            break;
        case 6:
            roman = "VII";
            break;
        case 7:
            roman = "VIII";
            break;
        case 8:
            roman = "IX";
            break;
        case 9:
            roman = "X";
            break;
        case 10:
            roman = "XI";
            break;
        case 11:
            roman = "XII";
            break;
        default:
            roman = "";
        }

        return roman;
    }
}
