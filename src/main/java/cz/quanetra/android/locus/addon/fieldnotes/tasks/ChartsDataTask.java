/*
 * Builds chart statistics from the stored logs. A progress bar is shown on the UI thread. The
 * background step then reads the logs that match the statistics filter, oldest first, and tallies
 * counts per log type and favorites. For types 0, 11 and 14 it also fills an hour-of-day histogram
 * and per-year month histograms. On the UI thread the bar is hidden and the result goes to the
 * Charts activity. The histogram fields are filled by countLog during doInBackground and read only
 * after the loop, so each task instance collects one run.
 */
package cz.quanetra.android.locus.addon.fieldnotes.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Charts;
import cz.quanetra.android.locus.addon.fieldnotes.core.SqlFilter;
import cz.quanetra.android.locus.addon.fieldnotes.data.ChartStatistics;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ChartsDataTask extends AsyncTask<Void, Void, Void> {

    private final Charts activity;
    private ProgressBar progressBar;
    /**
     * Stays null when the query returns null, and onPostExecute passes that null to the activity
     * unchanged.
     */
    private ChartStatistics statistics = null;

    // Monthly counts per year
    private HashMap<Integer, ArrayList<Integer>> monthCountsByYear = new HashMap<Integer, ArrayList<Integer>>();

    // Hourly counts
    private ArrayList<Integer> hourCounts;

    /**
     * The cast happens at construction, so any activity other than Charts fails here rather than
     * later.
     */
    public ChartsDataTask(Activity activity) {
        this.activity = (Charts) activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // findViewById returns null if the layout has no progress_bar, and the next line would
        // then throw.
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        statistics = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FieldNoteDao dao = new FieldNoteDao();
        String where = SqlFilter.getStatisticFilter();
        List<GeocacheLog> logs = dao.query(where, null, "time ASC");
        // Rebuilt with 24 zeros before counting, so every index countLog can set (0–23 from
        // HOUR_OF_DAY) already exists.
        resetHourCounts();
        // init new counters
        int[] favoriteCounts = {0, 0}; // 0: type 0 logs, 1: favorites
        // The 18 slots are in chart order, not log type order: for example type 2 goes to slot 11
        // and type 11 to slot 1. A new type needs both a free slot here and a case below.
        int[] statusCounts = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }; // counts per log type, in chart order
        if (logs != null) {
            statistics = new ChartStatistics();
            for (GeocacheLog log : logs) {
                // count favorite logs
                if (log.isFavorite()) {
                    // Index 1 counts favorites of every type, including unknown ones, while index
                    // 0 counts only type 0 logs.
                    favoriteCounts[1]++;
                }
                // Only types 0, 11 and 14 call countLog, so only they appear in the hour and month
                // charts. Types outside 0–17 are skipped except for the favorite tally.
                switch (log.getLogType()) {
                    case 0:
                        statusCounts[0]++;
                        favoriteCounts[0]++;
                        countLog(log.getTime());
                        break;
                    case 1:
                        statusCounts[2]++;
                        break;
                    case 2:
                        statusCounts[11]++;
                        break;
                    case 3:
                        statusCounts[4]++;
                        break;
                    case 4:
                        statusCounts[5]++;
                        break;
                    case 5:
                        statusCounts[13]++;
                        break;
                    case 6:
                        statusCounts[7]++;
                        break;
                    case 7:
                        statusCounts[8]++;
                        break;
                    case 8:
                        statusCounts[9]++;
                        break;
                    case 9:
                        statusCounts[12]++;
                        break;
                    case 10:
                        statusCounts[6]++;
                        break;
                    case 11:
                        statusCounts[1]++;
                        countLog(log.getTime());
                        break;
                    case 12:
                        statusCounts[14]++;
                        break;
                    case 13:
                        statusCounts[3]++;
                        break;
                    case 14:
                        statusCounts[10]++;
                        countLog(log.getTime());
                        break;
                    case 15:
                        statusCounts[15]++;
                        break;
                    case 16:
                        statusCounts[16]++;
                        break;
                    case 17:
                        statusCounts[17]++;
                        break;
                    default:
                        break;
                }
            }
            // set result fields
            statistics.setFavoriteCounts(favoriteCounts);
            statistics.setCounts(statusCounts);
            statistics.setCountsByYear(monthCountsByYear);
            statistics.setHourCounts(hourCounts);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        // Called even when the query failed, with statistics still null.
        activity.onStatsReady(statistics);
    }

    /**
     * Uses the default time zone of Calendar.getInstance. Calendar.MONTH is zero-based, so it
     * indexes the 12-slot list directly. Example: a log at 14:30 in March gives hour index 14 and
     * month index 2 under that year's key.
     */
    private void countLog(long time) {
        // get year, month and hour from log date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // count the log
        hourCounts.set(hour, (hourCounts.get(hour) + 1));
        // find out year in hash map
        if (monthCountsByYear.get(year) != null) {
            // item for that year already exists
            ArrayList<Integer> counts = monthCountsByYear.get(year);
            // counts is the list held by the map, so setting it updates the map in place and needs
            // no put.
            counts.set(month, (counts.get(month) + 1));
        } else {
            // item for that year doesn't exist - add new one
            ArrayList<Integer> newCounts = newMonthCounts();
            newCounts.set(month, (newCounts.get(month) + 1));
            monthCountsByYear.put(year, newCounts);
        }
    }

    /**
     * Index 0 is January and 11 is December, matching Calendar.MONTH.
     */
    private ArrayList<Integer> newMonthCounts() {
        ArrayList<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; i < 12; i++) {
            // add 12 zero elements for each months
            counts.add(i, 0);
        }
        return counts;
    }

    private void resetHourCounts() {
        hourCounts = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            hourCounts.add(i, 0);
        }
    }


    // listener interface

    /**
     * Activity wich invoke loading of statistics data (=chart activity) must
     * implement this
     */
    public interface ChartsListener {
        void onStatsReady(ChartStatistics statistics);
    }

}
