/*
 * Shows a time picker that starts at a given moment and reports the picked time on that moment's
 * date back to the host activity, which must implement TimeSetListener. The moment comes from the
 * "time" argument, or the current time when no arguments are set.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;

import java.util.Calendar;

/**
 * Time picker dialog fragment.
 */
public class TimePickerFragment extends android.support.v4.app.DialogFragment implements
    android.app.TimePickerDialog.OnTimeSetListener {

  public final static String TAG = TimePickerFragment.class.getSimpleName();

  public interface TimeSetListener {
    void onTimeSelected(long time);
  }

  /**
   * Holds the date to keep and the starting hour and minute; replaced from the arguments in
   * setArguments.
   */
  private CalendarDate time = null;
  /**
   * Counts onTimeSet calls and decides which of them reach the activity.
   */
  int timeSetCount = 0;

  public TimePickerFragment() {
    Calendar now = Calendar.getInstance();
    time = new CalendarDate(now.getTimeInMillis());
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
    // A "time" entry that is missing reads as 0.
    time.setTimeMillis(args.getLong("time"));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int hour = time.getHour();
    int minute = time.getMinute();
    return new android.app.TimePickerDialog(getActivity(),
        R.style.AppThemeAlertDialog, this,
        hour, minute, android.text.format.DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    // Only every other call is passed on to the activity
    if (timeSetCount % 2 == 0) {
      Calendar c = Calendar.getInstance();
      // The date parts come from the stored time, only hour and minute come from the picker, and
      // seconds are set to zero; a stored time of 09:30 picked as 17:05 gives the same day at
      // 17:05:00.
      c.set(Calendar.YEAR, time.getYear());
      c.set(Calendar.MONTH, time.getMonth());
      c.set(Calendar.DAY_OF_MONTH, time.getDayOfMonth());
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, minute);
      c.set(Calendar.SECOND, 0);

      ((TimeSetListener) getActivity()).onTimeSelected(c.getTimeInMillis());
    }

    timeSetCount++;
  }
}
