/*
 * Counts logs in the background and delivers three numbers to the activity. These are the DAO's
 * total count, plus the type 0 or 11 logs from the start of the current year and from the start of
 * the current month, both up to the end of today. The activity must implement CountsListener,
 * because onPostExecute casts it unchecked.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;

public class CountLogsTask extends AsyncTask<Void, Void, Integer[]> {

    private final Activity activity;

    public CountLogsTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer[] doInBackground(Void... params) {
        FieldNoteDao dao = new FieldNoteDao();
        CalendarDate dateTo = new CalendarDate();
        dateTo.setEndOfDay(); // up to end of today
        CalendarDate dateFrom = new CalendarDate();
        // Moves the date to day 1 of the current month; with setStartOfDay this gives the lower
        // bound for the month count.
        dateFrom.setDate(dateFrom.getYear(), dateFrom.getMonth(), 1);
        dateFrom.setStartOfDay(); // from start of month
        String where = "(type=0 OR type=11) AND time>=? AND time<=?";
        // Both bounds are millisecond strings bound to the two placeholders, and both comparisons
        // are inclusive.
        int monthCount = dao.countWhere(where, new String[] {
                Long.toString(dateFrom.getTimeMillis()), Long.toString(dateTo.getTimeMillis())
        });
        // Reuses dateFrom, which keeps the current year, and moves it to month 0, day 1. dateTo is
        // still the end of today, so the year range always contains the month range.
        dateFrom.setDate(dateFrom.getYear(), 0, 1);
        dateFrom.setStartOfDay(); // from start of year
        int yearCount = dao.countWhere(where, new String[] {
                Long.toString(dateFrom.getTimeMillis()), Long.toString(dateTo.getTimeMillis())
        });
        // return result
        return new Integer[] {
                dao.count(), yearCount, monthCount
        };
    }

    @Override
    protected void onPostExecute(Integer[] logCounts) {
        super.onPostExecute(logCounts);
        ((CountsListener) activity).onCountsLoaded(logCounts[0], logCounts[1], logCounts[2]);
    }

    // listener interface

    /**
     * Activity wich invoke loading of data needs new data about counts of logs
     */
    public interface CountsListener {
        void onCountsLoaded(int total, int year, int month);
    }

}
