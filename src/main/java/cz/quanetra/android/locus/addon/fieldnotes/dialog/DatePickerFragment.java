/*
 * Shows a date picker that starts at a stored time and reports the chosen day to the hosting
 * activity as epoch milliseconds. The stored time is the current moment unless setArguments
 * provides a "time" value. The returned value keeps the hour and minute of the stored time.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;

import java.util.Calendar;

/**
 * Dialog for picking date/time of cached found
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public final static String TAG = DatePickerFragment.class.getSimpleName();

    private CalendarDate time = null;

    /**
     * Counts onDateSet calls; only calls made while the count is even (0, 2, 4, ...) are reported,
     * so the 1st, 3rd and 5th calls are handled and the others are ignored.
     */
    int dateSetCount = 0;

    public interface OnDateChosenListener {
        void onDateChosen(long date);
    }

    public DatePickerFragment() {
        // Use the current date as the default date for the picker
        final Calendar c = Calendar.getInstance();
        time = new CalendarDate(c.getTimeInMillis());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The "time" entry is read as epoch milliseconds; when it is absent, getLong returns 0 and
        // the picker starts at that instant.
        time.setTimeMillis(args.getLong("time"));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog and return it
        int year = time.getYear();

        int month = time.getMonth();
        int day = time.getDayOfMonth();
        return new DatePickerDialog(getActivity(), R.style.AppThemeAlertDialog, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Handle only every other callback
        if (dateSetCount % 2 == 0) {
            // Calendar.getInstance starts from the current moment, so milliseconds are kept from
            // now while seconds are set to 0 and hour and minute come from the stored time.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, time.getHour());
            c.set(Calendar.MINUTE, time.getMinute());
            c.set(Calendar.SECOND, 0);

            // The hosting activity must implement OnDateChosenListener, otherwise this cast throws
            // ClassCastException.
            OnDateChosenListener listener = (OnDateChosenListener) getActivity();
            listener.onDateChosen(c.getTimeInMillis());
        }
        dateSetCount++;
    }
}
