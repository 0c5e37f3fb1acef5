/*
 * Builds a filter form inside a MaterialDialog: text fields for code, name and log text, a
 * three-way logged spinner, a favorite and an empty-log checkbox, thirteen status checkboxes and a
 * from/to date range. On first creation the values come from Prefs. After recreation they come
 * from a nested saved-state bundle, whose array layouts are shared by onSaveInstanceState and the
 * restore methods. Popup menus and date pickers change the in-memory state through onClick,
 * onMenuItemClick and onDateSet, which all write to the same two CalendarDate fields and refresh
 * the labels. Only the positive button writes everything to Prefs and notifies the host activity;
 * cancel discards the edits, and refresh resets the form without saving.
 */
package cz.quanetra.android.locus.addon.fieldnotes.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog to display list filter.
 */
public class FilterDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

	/**
	 * Interface to notify that filter was applied.
	 */
	public interface FilterAppliedListener {
		/**
		 * Called once, after saveFilters has written every value to Prefs. The host activity must
		 * implement this interface, because saveFilters casts getActivity() to it without a check.
		 */
		void onFilterApplied();
	}

	/**
	 * Keys for saved state: bundleFilter names the nested Bundle, and the other four keys address
	 * the entries inside it.
	 */
	private static final String bundleFilterCheckboxes = "BundleFilterCheckboxes";
	private static final String bundleFilterDates = "BundleFilterDates";
	private static final String bundleCodeName = "BundleFilterCodeName";
	private static final String bundleLogs = "BundleFilterLogs";
	private static final String bundleFilter = "BundleFilter";
	/**
	 * Values of pickedDateTarget that tell onDateSet which bound the open picker edits; 0 means no
	 * bound.
	 */
	private static final int DATE_FROM = 1;
	private static final int DATE_TO = 2;

	private EditText gcCodeField;
	private EditText nameField;
	private EditText logField;
	private Spinner loggedSpinner;
	private CheckBox favoriteBox;
	private CheckBox emptyLogBox;
	private CheckBox foundItBox;
	private CheckBox notFoundItBox;
	private CheckBox willAttendBox;
	private CheckBox attendedBox;
	private CheckBox writeNoteBox;
	private CheckBox needsArchivedBox;
	private CheckBox needsMaintenanceBox;
	private CheckBox ownerMaintenanceBox;
	private CheckBox enableListingBox;
	private CheckBox disableListingBox;
	private CheckBox updateCoordinatesBox;
	private CheckBox webcamPhotoTakenBox;
	private CheckBox announcementBox;

	private ImageButton datePopupButton;
	private ImageButton logTypePopupButton;
	private TextView dateFromView;
	private TextView dateToView;

	/**
	 * Working copies of the range bounds. Every edit path changes these objects in place and
	 * updateDateLabels displays them, but only saveFilters stores them.
	 */
	private CalendarDate dateFromFilter = null;
	private CalendarDate dateToFilter = null;

	/**
	 * Set just before a DatePickerDialog opens and cleared in onDateSet, so each picker result
	 * goes to the bound whose label was tapped.
	 */
	private int pickedDateTarget = 0;

	/**
	 * Full span supplied by setDateRange or a restore; it stays 0 until one of them runs. The
	 * "all" preset and reset return to it, and loadFilters falls back to it when no dates are
	 * stored.
	 */
	private long minDate;
	private long maxDate;

	/**
	 * Default constructor.
	 */
	public FilterDialog() {
		//last 7 days until now by default
		Calendar calendar = Calendar.getInstance();
		// This default is replaced once setDateRange, loadFilters or a restore runs.
		dateFromFilter = new CalendarDate(calendar.getTimeInMillis() - DateUtils.WEEK_IN_MILLIS); //7 days ago
		// Both labels show the date as day, month and four-digit year, separated by dots.
		dateFromFilter.setFormat("dd.MM.yyyy");
		dateToFilter = new CalendarDate(calendar.getTimeInMillis());
		dateToFilter.setFormat("dd.MM.yyyy");
	}

	/**
	 * Sets min and max dates filter.
	 *
	 * @param fromDate minimal date in millis
	 * @param toDate   maximal date in millis
	 */
	public void setDateRange(long fromDate, long toDate) {
		// Sets both the limits and the current selection to the full span. Call it before the
		// dialog is created so that loadFilters has real defaults. It does not refresh the labels,
		// so any call made after creation must be followed by updateDateLabels.
		minDate = fromDate;
		dateFromFilter.setTimeMillis(minDate);

		maxDate = toDate;
		dateToFilter.setTimeMillis(maxDate);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Packs the whole form into one nested Bundle. The values are read straight from the
		// views, so this relies on onCreateDialog having run.
		Bundle state = new Bundle();
		// Fifteen booleans: the thirteen status boxes in field order, then favorite and empty-log.
		// restoreCheckboxStates expects exactly this order and length.
		state.putBooleanArray(bundleFilterCheckboxes, getCheckboxStates());
		// Four longs in the order from, to, minDate, maxDate; restoreDateValues checks for this
		// length.
		state.putLongArray(bundleFilterDates, getDateValues());
		// Trimmed code, name and log text, in that order.
		state.putStringArray(bundleCodeName, getTextValues());
		state.putInt(bundleLogs, loggedSpinner.getSelectedItemPosition());

		outState.putBundle(bundleFilter, state);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With autoDismiss(false), the neutral refresh button leaves the dialog open; the positive
		// and negative callbacks close it themselves.
		final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.filter_menu)
				.customView(R.layout.dialog_filters, true)
				.positiveText(android.R.string.yes)
				.negativeText(android.R.string.cancel)
				.neutralText(R.string.label_refresh)
				.autoDismiss(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dlg, DialogAction which) {
						// Saving and notifying the activity happen before the dialog closes.
						saveFilters();
						dlg.dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dlg, DialogAction which) {
						dlg.dismiss();
					}
				})
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dlg, DialogAction which) {
						// Reset changes only the form; nothing is stored until the positive button
						// is pressed.
						resetFilters();
					}
				})
				.build();

		View v = dialog.getCustomView();
		assert v != null;

		dateFromView = (TextView) v.findViewById(R.id.filter_date_from);
		dateFromView.setOnClickListener(this);

		dateToView = (TextView) v.findViewById(R.id.filter_date_to);
		dateToView.setOnClickListener(this);

		loggedSpinner = (Spinner) v.findViewById(R.id.filter_logged);
		List<String> loggedList = new ArrayList<String>();
		// The selected position is persisted under FilterLogged, so the order of these three
		// entries is part of the stored format.
		loggedList.add(getString(R.string.filter_all)); //All - 0
		loggedList.add(getString(R.string.filter_logged)); //Logged - 1
		loggedList.add(getString(R.string.filter_not_logged)); //Not-logged - 2
		ArrayAdapter<String> loggedAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, loggedList);
		loggedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loggedSpinner.setAdapter(loggedAdapter);

		gcCodeField = (EditText) v.findViewById(R.id.filter_gc_code);
		nameField = (EditText) v.findViewById(R.id.filter_name);
		logField = (EditText) v.findViewById(R.id.filter_log);
		// Placeholder text. loadFilters always replaces it, but restoreTextValues replaces it only
		// when the saved text is non-empty.
		logField.setText(R.string.gc);

		favoriteBox = (CheckBox) v.findViewById(R.id.filter_favorite);
		// The checkboxes share this listener only so that a tap takes focus from the text fields;
		// onClick has no case for them.
		favoriteBox.setOnClickListener(this);

		emptyLogBox = (CheckBox) v.findViewById(R.id.filter_empty_log);
		emptyLogBox.setOnClickListener(this);

		foundItBox = (CheckBox) v.findViewById(R.id.filter_gc_status_found_it);
		foundItBox.setOnClickListener(this);

		notFoundItBox = (CheckBox) v.findViewById(R.id.filter_gc_status_not_found_it);
		notFoundItBox.setOnClickListener(this);

		willAttendBox = (CheckBox) v.findViewById(R.id.filter_gc_status_will_attend);
		willAttendBox.setOnClickListener(this);

		attendedBox = (CheckBox) v.findViewById(R.id.filter_gc_status_attended);
		attendedBox.setOnClickListener(this);

		writeNoteBox = (CheckBox) v.findViewById(R.id.filter_gc_status_write_note);
		writeNoteBox.setOnClickListener(this);

		needsArchivedBox = (CheckBox) v.findViewById(R.id.filter_gc_status_needs_archived);
		needsArchivedBox.setOnClickListener(this);

		needsMaintenanceBox = (CheckBox) v.findViewById(R.id.filter_gc_status_needs_maintenance);
		needsMaintenanceBox.setOnClickListener(this);

		ownerMaintenanceBox = (CheckBox) v.findViewById(R.id.filter_gc_status_owner_maintenance);
		ownerMaintenanceBox.setOnClickListener(this);

		enableListingBox = (CheckBox) v.findViewById(R.id.filter_gc_status_enable_listing);
		enableListingBox.setOnClickListener(this);

		disableListingBox = (CheckBox) v.findViewById(R.id.filter_gc_status_disable_listing);
		disableListingBox.setOnClickListener(this);

		updateCoordinatesBox = (CheckBox) v.findViewById(R.id.filter_gc_status_update_coordinates);
		updateCoordinatesBox.setOnClickListener(this);

		webcamPhotoTakenBox = (CheckBox) v.findViewById(R.id.filter_gc_status_webcam_photo_taken);
		webcamPhotoTakenBox.setOnClickListener(this);

		announcementBox = (CheckBox) v.findViewById(R.id.filter_gc_status_announcement);
		announcementBox.setOnClickListener(this);

		datePopupButton = (ImageButton) v.findViewById(R.id.popup_date);
		datePopupButton.setOnClickListener(this);

		logTypePopupButton = (ImageButton) v.findViewById(R.id.popup_log_type);
		logTypePopupButton.setOnClickListener(this);

		// Saved state takes priority over Prefs, so after recreation the unsaved edits come back
		// instead of the stored filter.
		if (savedInstanceState != null && savedInstanceState.containsKey(bundleFilter)) {
			Bundle state = savedInstanceState.getBundle(bundleFilter);
			if (state != null) {
				restoreCheckboxStates(state.getBooleanArray(bundleFilterCheckboxes));
				restoreDateValues(state.getLongArray(bundleFilterDates));
				restoreTextValues(state.getStringArray(bundleCodeName));
				loggedSpinner.setSelection(state.getInt(bundleLogs));
			}
		} else {
			// Load saved filter values
			loadFilters();
		}

		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.popup_date:
				// The popup is anchored to its button and aligned to the button's end edge; item
				// clicks go to onMenuItemClick.
				PopupMenu dateMenu = new PopupMenu(getActivity(), datePopupButton, Gravity.END);
				dateMenu.inflate(R.menu.menu_popup_date);
				dateMenu.setOnMenuItemClickListener(this);
				dateMenu.show();
				break;

			case R.id.filter_date_from:
				// The picker opens on the current from date, and onDateSet later reads this target
				// to know where to write.
				pickedDateTarget = DATE_FROM;
				new DatePickerDialog(getActivity(),
						R.style.AppThemeAlertDialog, this, dateFromFilter.getYear(),
						dateFromFilter.getMonth(), dateFromFilter.getDayOfMonth())
						.show();
				break;

			case R.id.filter_date_to:
				pickedDateTarget = DATE_TO;
				new DatePickerDialog(getActivity(),
						R.style.AppThemeAlertDialog, this, dateToFilter.getYear(),
						dateToFilter.getMonth(), dateToFilter.getDayOfMonth())
						.show();
				break;

			case R.id.popup_log_type:
				PopupMenu logMenu = new PopupMenu(getActivity(), logTypePopupButton, Gravity.END);
				logMenu.inflate(R.menu.menu_popup_log_type);
				logMenu.setOnMenuItemClickListener(this);
				logMenu.show();
				break;
		}

		// Any click other than on the three text fields, including the checkbox clicks that
		// matched no case above, takes focus away from those fields.
		if (v.getId() != R.id.filter_gc_code
				&& v.getId() != R.id.filter_name
				&& v.getId() != R.id.filter_log) {
			//clear focus from the input fields
			gcCodeField.clearFocus();
			nameField.clearFocus();
			logField.clearFocus();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.popup_date_last_7_days:
				applyDatePreset(R.id.popup_date_last_7_days);
				break;

			case R.id.popup_date_last_3_days:
				applyDatePreset(R.id.popup_date_last_3_days);
				break;

			case R.id.popup_date_yesterday:
				applyDatePreset(R.id.popup_date_yesterday);
				break;

			case R.id.popup_date_today:
				applyDatePreset(R.id.popup_date_today);
				break;

			case R.id.popup_date_this_week:
				applyDatePreset(R.id.popup_date_this_week);
				break;

			case R.id.popup_date_this_month:
				applyDatePreset(R.id.popup_date_this_month);
				break;

			case R.id.popup_date_this_year:
				applyDatePreset(R.id.popup_date_this_year);
				break;

			// Restores the full span from minDate and maxDate, which also overwrites the working
			// bounds.
			case R.id.popup_date_all:
				setDateRange(minDate, maxDate);
				updateDateLabels();
				break;

			case R.id.popup_log_type_all:
				setAllStatusChecked(true);
				break;

			case R.id.popup_log_type_nothing:
				setAllStatusChecked(false);
				break;

			// Clears all thirteen status boxes, then checks only found it, not found it, will
			// attend, attended and write note.
			case R.id.popup_log_type_usual:
				setAllStatusChecked(false);
				foundItBox.setChecked(true);
				notFoundItBox.setChecked(true);
				willAttendBox.setChecked(true);
				attendedBox.setChecked(true);
				writeNoteBox.setChecked(true);
				break;

			// Flips each of the thirteen status boxes; favorite and empty-log are left as they
			// are.
			case R.id.popup_log_type_inverse:
				foundItBox.setChecked(!foundItBox.isChecked());
				notFoundItBox.setChecked(!notFoundItBox.isChecked());
				willAttendBox.setChecked(!willAttendBox.isChecked());
				attendedBox.setChecked(!attendedBox.isChecked());
				writeNoteBox.setChecked(!writeNoteBox.isChecked());
				needsArchivedBox.setChecked(!needsArchivedBox.isChecked());
				needsMaintenanceBox.setChecked(!needsMaintenanceBox.isChecked());
				ownerMaintenanceBox.setChecked(!ownerMaintenanceBox.isChecked());
				enableListingBox.setChecked(!enableListingBox.isChecked());
				disableListingBox.setChecked(!disableListingBox.isChecked());
				updateCoordinatesBox.setChecked(!updateCoordinatesBox.isChecked());
				webcamPhotoTakenBox.setChecked(!webcamPhotoTakenBox.isChecked());
				announcementBox.setChecked(!announcementBox.isChecked());
				break;
		}

		//clear focus from the input fields
		gcCodeField.clearFocus();
		nameField.clearFocus();
		logField.clearFocus();

		// Returning false tells PopupMenu that the click was not consumed.
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		// Starts from the current moment and replaces only year, month and day, so the time of day
		// stays the current clock time until saveFilters moves it. monthOfYear is zero-based like
		// Calendar.MONTH; for example, March arrives as 2.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		switch (pickedDateTarget) {
			case DATE_FROM:
				dateFromFilter.setTimeMillis(c.getTimeInMillis());
				break;

			case DATE_TO:
				dateToFilter.setTimeMillis(c.getTimeInMillis());
				break;
		}

		// Clearing the target means a callback with no preceding label tap changes neither bound.
		pickedDateTarget = 0;
		updateDateLabels();
	}

	/**
	 * Update UI of the labels with the formatted filter dates (one and two)
	 */
	private void updateDateLabels() {
		dateFromView.setText(dateFromFilter.formatDate());
		dateToView.setText(dateToFilter.formatDate());
	}

	/**
	 * Reset filter values.
	 */
	private void resetFilters() {
		// Reset reproduces the defaults that loadFilters uses when Prefs holds nothing: full
		// range, every status box checked, spinner on All, empty text fields, favorite and
		// empty-log unchecked.
		setDateRange(minDate, maxDate);
		updateDateLabels();
		setAllStatusChecked(true);
		// The second argument asks the spinner to animate the change.
		loggedSpinner.setSelection(0, true);
		gcCodeField.setText("");
		gcCodeField.clearFocus();
		nameField.setText("");
		nameField.clearFocus();
		logField.setText("");
		logField.clearFocus();
		favoriteBox.setChecked(false);
		emptyLogBox.setChecked(false);
	}

	/**
	 * Load saved filters
	 */
	private void loadFilters() {
		// Each key and default here pairs with a put in saveFilters; renaming either side loses
		// the stored value.
		gcCodeField.setText(Prefs.getString("FilterGcCode", ""));
		nameField.setText(Prefs.getString("FilterName", ""));
		logField.setText(Prefs.getString("FilterLog", ""));
		loggedSpinner.setSelection(Prefs.getInt("FilterLogged", 0));

		// With no stored dates, the bounds fall back to the full span from setDateRange.
		long dateFrom = Prefs.getLong("FilterDateFrom", minDate);
		dateFromFilter.setTimeMillis(dateFrom);

		long dateTo = Prefs.getLong("FilterDateTo", maxDate);
		dateToFilter.setTimeMillis(dateTo);

		updateDateLabels();

		favoriteBox.setChecked(Prefs.getBoolean("FilterFavorite", false));
		emptyLogBox.setChecked(Prefs.getBoolean("FilterEmptyLog", false));
		foundItBox.setChecked(Prefs.getBoolean("FilterStatusFoundIt", true));
		notFoundItBox.setChecked(Prefs.getBoolean("FilterStatusNotFoundIt", true));
		willAttendBox.setChecked(Prefs.getBoolean("FilterStatusWillAttend", true));
		attendedBox.setChecked(Prefs.getBoolean("FilterStatusAttended", true));
		writeNoteBox.setChecked(Prefs.getBoolean("FilterStatusWriteNote", true));
		needsArchivedBox.setChecked(Prefs.getBoolean("FilterStatusNeedsArchived", true));
		needsMaintenanceBox.setChecked(Prefs.getBoolean("FilterStatusNeedsMaintenance", true));
		ownerMaintenanceBox.setChecked(Prefs.getBoolean("FilterStatusOwnerMaintenance", true));
		enableListingBox.setChecked(Prefs.getBoolean("FilterStatusEnableListing", true));
		disableListingBox.setChecked(Prefs.getBoolean("FilterStatusDisableListing", true));
		updateCoordinatesBox.setChecked(Prefs.getBoolean("FilterStatusUpdateCoordinates", true));
		webcamPhotoTakenBox.setChecked(Prefs.getBoolean("FilterStatusWebcamPhotoTaken", true));
		announcementBox.setChecked(Prefs.getBoolean("FilterStatusAnnouncement", true));
	}

	/**
	 * Save filter settings and apply.
	 */
	private void saveFilters() {
		// Before storing, the from bound is moved to the start of its day and the to bound to the
		// end of its day. This also changes the working copies, but the labels show the same days.
		dateFromFilter.setStartOfDay();
		dateToFilter.setEndOfDay();

		Prefs.putLong("FilterDateFrom", dateFromFilter.getTimeMillis());
		Prefs.putLong("FilterDateTo", dateToFilter.getTimeMillis());

		// Text is trimmed before storing, so surrounding spaces are never saved.
		Prefs.putString("FilterGcCode", gcCodeField.getText().toString().trim());
		Prefs.putString("FilterName", nameField.getText().toString().trim());
		Prefs.putString("FilterLog", logField.getText().toString().trim());

		Prefs.putInt("FilterLogged", loggedSpinner.getSelectedItemPosition());
		Prefs.putBoolean("FilterFavorite", favoriteBox.isChecked());
		Prefs.putBoolean("FilterEmptyLog", emptyLogBox.isChecked());

		Prefs.putBoolean("FilterStatusFoundIt", foundItBox.isChecked());
		Prefs.putBoolean("FilterStatusNotFoundIt", notFoundItBox.isChecked());
		Prefs.putBoolean("FilterStatusWillAttend", willAttendBox.isChecked());
		Prefs.putBoolean("FilterStatusAttended", attendedBox.isChecked());
		Prefs.putBoolean("FilterStatusWriteNote", writeNoteBox.isChecked());
		Prefs.putBoolean("FilterStatusNeedsArchived", needsArchivedBox.isChecked());
		Prefs.putBoolean("FilterStatusNeedsMaintenance", needsMaintenanceBox.isChecked());
		Prefs.putBoolean("FilterStatusOwnerMaintenance", ownerMaintenanceBox.isChecked());
		Prefs.putBoolean("FilterStatusEnableListing", enableListingBox.isChecked());
		Prefs.putBoolean("FilterStatusDisableListing", disableListingBox.isChecked());
		Prefs.putBoolean("FilterStatusUpdateCoordinates", updateCoordinatesBox.isChecked());
		Prefs.putBoolean("FilterStatusWebcamPhotoTaken", webcamPhotoTakenBox.isChecked());
		Prefs.putBoolean("FilterStatusAnnouncement", announcementBox.isChecked());

		((FilterAppliedListener) getActivity()).onFilterApplied();
	}

	/**
	 * Apply date preset and update UI.
	 *
	 * @param id resource id of the preset
	 */
	private void applyDatePreset(int id) {
		// A fresh CalendarDate is the reference point for every preset, and both bounds are copied
		// from it in millis.
		CalendarDate c = new CalendarDate();
		switch (id) {
			case R.id.popup_date_last_7_days:
				// Starts six days back and ends at the reference time, so the range spans seven
				// days counting today.
				dateFromFilter.setTimeMillis(c.getSixDaysAgoMillis());
				dateToFilter.setTimeMillis(c.getTimeMillis());
				break;

			case R.id.popup_date_last_3_days:
				dateFromFilter.setTimeMillis(c.getTwoDaysAgoMillis());
				dateToFilter.setTimeMillis(c.getTimeMillis());
				break;

			case R.id.popup_date_yesterday:
				// Both bounds are set to the same day; saveFilters later spreads them to that
				// day's start and end.
				dateFromFilter.setTimeMillis(c.getYesterdayMillis());
				dateToFilter.setTimeMillis(c.getYesterdayMillis());
				break;

			case R.id.popup_date_today:
				dateFromFilter.setTimeMillis(c.getTimeMillis());
				dateToFilter.setTimeMillis(c.getTimeMillis());
				break;

			case R.id.popup_date_this_week:
				dateFromFilter.setTimeMillis(c.getWeekStartMillis());
				dateToFilter.setTimeMillis(c.getWeekEndMillis());
				break;

			case R.id.popup_date_this_month:
				dateFromFilter.setTimeMillis(c.getMonthStartMillis());
				dateToFilter.setTimeMillis(c.getMonthEndMillis());
				break;

			case R.id.popup_date_this_year:
				dateFromFilter.setTimeMillis(c.getYearStartMillis());
				dateToFilter.setTimeMillis(c.getYearEndMillis());
				break;
		}

		// The labels are refreshed even when the id matched no preset.
		updateDateLabels();
	}

	/**
	 * Changes state of all status filter checkboxes to match the main argument.
	 *
	 * @param checked true to check all, false to uncheck all
	 */
	private void setAllStatusChecked(boolean checked) {
		// Covers only the thirteen status boxes; favorite and empty-log are never changed here.
		foundItBox.setChecked(checked);
		notFoundItBox.setChecked(checked);
		willAttendBox.setChecked(checked);
		attendedBox.setChecked(checked);
		writeNoteBox.setChecked(checked);
		needsArchivedBox.setChecked(checked);
		needsMaintenanceBox.setChecked(checked);
		ownerMaintenanceBox.setChecked(checked);
		enableListingBox.setChecked(checked);
		disableListingBox.setChecked(checked);
		updateCoordinatesBox.setChecked(checked);
		webcamPhotoTakenBox.setChecked(checked);
		announcementBox.setChecked(checked);
	}

	private boolean[] getCheckboxStates() {
		// The order of this array is the saved-state format that restoreCheckboxStates reads index
		// by index.
		return new boolean[]{
				foundItBox.isChecked(), notFoundItBox.isChecked(),
				willAttendBox.isChecked(), attendedBox.isChecked(),
				writeNoteBox.isChecked(), needsArchivedBox.isChecked(),
				needsMaintenanceBox.isChecked(), ownerMaintenanceBox.isChecked(),
				enableListingBox.isChecked(), disableListingBox.isChecked(),
				updateCoordinatesBox.isChecked(), webcamPhotoTakenBox.isChecked(),
				announcementBox.isChecked(),
				favoriteBox.isChecked(), emptyLogBox.isChecked()
		};
	}

	private long[] getDateValues() {
		// Includes minDate and maxDate, so a recreated dialog still resets to the same full span.
		return new long[]{
				dateFromFilter.getTimeMillis(), dateToFilter.getTimeMillis(),
				minDate, maxDate
		};
	}

	private String[] getTextValues() {
		return new String[]{
				gcCodeField.getText().toString().trim(),
				nameField.getText().toString().trim(),
				logField.getText().toString().trim()
		};
	}

	private void restoreCheckboxStates(boolean[] states) {
		// A null array, or one of any other length, leaves all fifteen boxes unchanged.
		if (states != null && states.length == 15) {
			foundItBox.setChecked(states[0]);
			notFoundItBox.setChecked(states[1]);
			willAttendBox.setChecked(states[2]);
			attendedBox.setChecked(states[3]);
			writeNoteBox.setChecked(states[4]);
			needsArchivedBox.setChecked(states[5]);
			needsMaintenanceBox.setChecked(states[6]);
			ownerMaintenanceBox.setChecked(states[7]);
			enableListingBox.setChecked(states[8]);
			disableListingBox.setChecked(states[9]);
			updateCoordinatesBox.setChecked(states[10]);
			webcamPhotoTakenBox.setChecked(states[11]);
			announcementBox.setChecked(states[12]);
			favoriteBox.setChecked(states[13]);
			emptyLogBox.setChecked(states[14]);
		}
	}

	private void restoreDateValues(long[] dates) {
		// Restores the limits along with the bounds, so a later reset or "all" preset uses the
		// span from before recreation.
		if (dates.length == 4) {
			dateFromFilter.setTimeMillis(dates[0]);
			dateToFilter.setTimeMillis(dates[1]);
			minDate = dates[2];
			maxDate = dates[3];
			updateDateLabels();
		}
	}

	private void restoreTextValues(String[] texts) {
		// An empty saved value leaves the field with the text set earlier in onCreateDialog.
		if (texts.length == 3) {
			if (!TextUtils.isEmpty(texts[0])) gcCodeField.setText(texts[0]);
			if (!TextUtils.isEmpty(texts[1])) nameField.setText(texts[1]);
			if (!TextUtils.isEmpty(texts[2])) logField.setText(texts[2]);
		}
	}

}
