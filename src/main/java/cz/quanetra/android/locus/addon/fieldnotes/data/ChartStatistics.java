/*
 * Builds chart data for the statistics screens from counts passed in through the setters: pie
 * slices for favorites and log statuses, and column charts per year, per month of a year and per
 * hour of the day. Each getter needs its matching setter to have been called first. The slice
 * builders set the shared percentUnit, one hundredth of the pie total, before calling createSlice,
 * and both createSlice and toPercent read it. Label text and colors come from preferences and
 * resources at the time of each call.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Chart Data
 */
public class ChartStatistics implements Serializable {

	/**
	 * Label style cached at construction; getLabelStyle reloads it from preferences on every call,
	 * with 2 as the default.
	 */
	private int labelStyle;
	
	private int[] 						counts;
	private HashMap<Integer, ArrayList<Integer>> countsByYear;
	private List<Integer> 				years;
	/**
	 * One hundredth of the current pie total, set by getFavoriteSlices or getStatusSlices; for
	 * example, a total of 200 gives 2.0.
	 */
	private double 						percentUnit;
	private int[] 						favoriteCounts;
	private ArrayList<Integer> 			hourCounts;

	public ChartStatistics(){
		labelStyle = Prefs.getInt("PreStatisticShowLabelStyle", 2);
	}
	
	/**
	 * The filter preference defaults to 1; the value 4 and any unknown value both give the
	 * all-years label.
	 */
	public String getFilterLabel() {
		String label;
		switch (Prefs.getInt("PreStatisticFilter", 1)){
		case 1: label = AppUtils.getString(R.string.charts_filter_this_year); break;
		case 2: label = AppUtils.getString(R.string.charts_filter_previous_year); break;
		case 3: label = AppUtils.getString(R.string.charts_filter_last_2_year); break;
		case 4: label = AppUtils.getString(R.string.charts_filter_all); break;
		default: label = AppUtils.getString(R.string.charts_filter_all); break;
		}
		return label;
	}
	
	public int getLabelStyle(){
		// Reading the preference again here lets a changed setting show on the next chart without
		// creating a new object.
		labelStyle = Prefs.getInt("PreStatisticShowLabelStyle", 2);
		return labelStyle;
	}

	public void setFavoriteCounts(int[] favoriteCounts) {
		this.favoriteCounts = favoriteCounts;
	}
	
	/**
	 * favoriteCounts must hold the total at index 0 and the favorites at index 1. Each slice is
	 * left out when its count is zero, as createSlice gives null for it.
	 */
	public List<SliceValue> getFavoriteSlices() {
		List<SliceValue> values = new ArrayList<>();
		int totalCount = favoriteCounts[0];
		int favoriteCount = favoriteCounts[1];
		
		// Must be set before createSlice runs, because it reads this value for the percentage
		// label and the slice target.
		percentUnit = totalCount / 100.0;
		
		if (favoriteCount > 0) {
			values.add(createSlice(favoriteCount, R.color.chart_favorite, R.string.charts_label_favorites));
		}
		
		// The strict comparison keeps the other slice out when every counted item is a favorite.
		if (totalCount > favoriteCount) {
			values.add(createSlice(totalCount-favoriteCount, R.color.chart_no_favorite, R.string.charts_label_other));
		}

		return values;
	}
	
	public void setCounts(int[] counts) {
		this.counts = counts;
	}

	/**
	 * Sums all counts to get the total, then makes one slice per index, with the color and label
	 * chosen by index through getStatusColor and getStatusLabelRes; a zero count yields no slice.
	 */
	public List<SliceValue> getStatusSlices() {
		List<SliceValue> values = new ArrayList<>();
		int totalCount = 0;
		for (int count : counts) {
			totalCount += count;
		}
		
		percentUnit = totalCount / 100.0;

		for ( int index=0; index < counts.length; index++ ) {
			SliceValue slice = createSlice(counts[index], getStatusColor(index), getStatusLabelRes(index)); 
			if (slice != null){
				values.add(slice);
			}
		}
		return values;
	}
	
	public void setCountsByYear(HashMap<Integer, ArrayList<Integer>> countsByYear) {
		this.countsByYear = countsByYear;
		// Years are sorted ascending so that a column index and an axis label index refer to the
		// same year.
		this.years = new ArrayList<>(countsByYear.keySet());
		Collections.sort(this.years);
	}
	
	public List<Column> getYearColumns() {
		List<Column> columns = new ArrayList<>();
		for (int index=0; index<years.size(); index++){
			int year = years.get(index);
			List<SubcolumnValue> values = new ArrayList<>(); 
			// count is the sum of the monthly values of the year
			int count = 0;
			// Each year's list must hold at least 12 monthly values.
			for (int i=0; i<12; i++){
				count += countsByYear.get(year).get(i);
			}
			values.add(new SubcolumnValue(count, Icons.getColor(R.color.chart_year)));
			Column column = new Column(values).setHasLabels(true);
			columns.add(column);		
		}
		return columns;
	}

	public List<AxisValue> getYearAxisLabels() {
		List<AxisValue> axisLabels = new ArrayList<>();
		for ( int index=0; index<years.size(); index++ ) {
			axisLabels.add(new AxisValue(index).setLabel(Integer.toString(years.get(index))));
		}
		return axisLabels;
	}

	public List<Column> getMonthColumns(int year) {
		List<Column> columns = new ArrayList<>();
		ArrayList<Integer> yearCounts = countsByYear.get(year);
		// One hundredth of the busiest month, so the color bands are relative to it: with a
		// maximum of 40, counts of 30, 10 and 9 give 75, 25 and 22.5 percent, which pick the
		// higher, mid and lower colors.
		double unitPercent = Collections.max(yearCounts) / 100.0;
		
		for (int index=0; index<12; index++){
			List<SubcolumnValue> values = new ArrayList<>();
			int count = yearCounts.get(index);
			int color;
			// Testing the count first keeps zero out of the division and shows it in white, which
			// also covers a year whose maximum is zero.
			if ( count > 0 ) {
				double percent = count/unitPercent;
				if ( percent >= 75 ) {
					color = Icons.getColor(R.color.chart_higher);
				} else if ( (percent >= 25) && (percent < 75) ) {
					color = Icons.getColor(R.color.chart_mid);
				} else {
					color = Icons.getColor(R.color.chart_lower);
				}
			} else {
				color = Icons.getColor(R.color.white);
			}
			values.add(new SubcolumnValue(count, color));
			Column column = new Column(values).setHasLabels(true);
			columns.add(column);		
		}
		return columns;
	}

	public List<AxisValue> getMonthAxisLabels(){
		List<AxisValue> axisLabels = new ArrayList<>();
		for ( int index=0; index<12; index++ ) {
			axisLabels.add(new AxisValue(index).setLabel(CalendarDate.romanMonth(index)));
		}
		return axisLabels;
	}
	
	public void setHourCounts(ArrayList<Integer> hourCounts) {
		this.hourCounts = hourCounts;
	}

	public List<AxisValue> getHourAxisLabels(){
		List<AxisValue> axisLabels = new ArrayList<>();
		for ( int index=0; index<24; index++ ) {
			axisLabels.add(new AxisValue(index).setLabel(Integer.toString(index)));
		}
		return axisLabels;
	}

	public List<Column> getHourColumns() {
		List<Column> columns = new ArrayList<>();
		// Uses the same banding as the month chart, measured against the busiest hour in the whole
		// list; the list must not be empty and must hold at least 24 entries.
		double unitPercent = Collections.max(hourCounts) / 100.0;
		
		for (int index=0; index<24; index++){
			List<SubcolumnValue> values = new ArrayList<>();
			int count = hourCounts.get(index);
			int color;
			if ( count > 0 ) {
				double percent = count/unitPercent;
				if ( percent >= 75 ) {
					color = Icons.getColor(R.color.chart_higher);
				} else if ( (percent >= 25) && (percent < 75) ) {
					color = Icons.getColor(R.color.chart_mid);
				} else {
					color = Icons.getColor(R.color.chart_lower);
				}
			} else {
				color = Icons.getColor(R.color.white);
			}
			values.add(new SubcolumnValue(count, color));
			Column column = new Column(values).setHasLabels(true);
			columns.add(column);		
		}
		return columns;
	}

	/**
	 * Style 0 gives the label alone, 1 the count, 4 the percentage, and 5 the label with the
	 * percentage; 2 and every other value give the label followed by the count in brackets.
	 */
	private String formatLabel(int resLabel, int count){
		String label;
		switch (getLabelStyle()){
		case 0: 
			label = AppUtils.getString(resLabel);
			break;
		case 1: 
			label = Integer.toString(count);
			break;
		case 2:
			label = String.format(Locale.getDefault(), "%s (%s)", 
					AppUtils.getString(resLabel),
					count);
			break;
		// The percentage styles depend on percentUnit, so they give correct values only when
		// reached through createSlice after a slice method has set it.
		case 4:
			label = String.format(Locale.getDefault(), "%s %%",
					toPercent(count));
			break;
		case 5:
			label = String.format(Locale.getDefault(), "%s (%s %%)", 
					AppUtils.getString(resLabel),
					toPercent(count));
			break;
		default:
			label = String.format(Locale.getDefault(), "%s (%s)", 
					AppUtils.getString(resLabel),
					count);
			break;
		}
		return label;
	}

	/**
	 * Indices 0 to 17 map to fixed colors in the same order as getStatusLabelRes; any other index
	 * gets semi-transparent black.
	 */
	private int getStatusColor(int index){
		switch (index) {
		case 0:
			return R.color.chart_found;
		case 1:
			return R.color.chart_attended;
		case 2: 				
			return R.color.chart_not_found;
		case 3: 				
			return R.color.chart_needs_archived;
		case 4: 				
			return R.color.chart_needs_maintenance;
		case 5: 				
			return R.color.chart_owner_maintenance;
		case 6: 				
			return R.color.chart_will_attend;
		case 7: 				
			return R.color.chart_enable_listing;
		case 8: 				
			return R.color.chart_temporarily_disable_listing;
		case 9: 				
			return R.color.chart_update_coordinates;
		case 10: 				
			return R.color.chart_webcam_photo_taken;
		case 11: 				
			return R.color.chart_write_note;
		case 12: 				
			return R.color.chart_announcement;
		case 13: 				
			return R.color.chart_publish_listing;
		case 14: 				
			return R.color.chart_post_reviewer_note;
		case 15: 				
			return R.color.chart_retract_listing;
		case 16: 				
			return R.color.chart_archive;
		case 17: 				
			return R.color.chart_unarchive;
		default: return R.color.black_semi_transparent;
		}
	}

	/**
	 * Must stay in step with getStatusColor so that a slice's color and label describe the same
	 * status; unknown indices get the generic other label.
	 */
	private int getStatusLabelRes(int index){
		switch (index) {
		case 0:
			return R.string.gc_status_found_it;
		case 1:
			return R.string.gc_status_attended;
		case 2: 				
			return R.string.gc_status_not_found_it;
		case 3: 				
			return R.string.gc_status_needs_archived;
		case 4: 				
			return R.string.gc_status_needs_maintenance;
		case 5: 				
			return R.string.gc_status_owner_maintenance;
		case 6: 				
			return R.string.gc_status_will_attend;
		case 7: 				
			return R.string.gc_status_enable_listing;
		case 8: 				
			return R.string.gc_status_disable_listing;
		case 9: 				
			return R.string.gc_status_update_coordinates;
		case 10: 				
			return R.string.gc_status_webcam_photo_taken;
		case 11: 				
			return R.string.gc_status_write_note;
		case 12: 				
			return R.string.gc_status_announcement;
		case 13: 				
			return R.string.gc_status_publish_listing;
		case 14: 				
			return R.string.gc_status_post_reviewer_note;
		case 15: 				
			return R.string.gc_status_retract_listing;
		case 16: 				
			return R.string.gc_status_archived;
		case 17: 				
			return R.string.gc_status_unarchive;
		default: return R.string.gc_status_other;
		}
	}

	private SliceValue createSlice(int count, int resColor, int resLabel){
		SliceValue slice = null;
		// label is counted as 2, 3 or 4 percent depending on the count
		if (count > 0) {
			double percent;
			// The thresholds are below 10, below 500, and 500 or more.
			if ( count < 10 ) {
				percent = percentUnit*2;
			} else if ( count < 500 ) {
				percent = percentUnit*3;
			} else {
				percent = percentUnit*4;
			}
			slice = new SliceValue(count, Icons.getColor(resColor));  
			slice.setLabel(formatLabel(resLabel, count));
			// The target is the share plus that extra: with a total of 200 and a count of 50,
			// percentUnit is 2.0, the extra is 6.0 and toPercent gives 25.0, so the target is
			// 31.0.
			slice.setTarget((float) (percent + toPercent(count)));
		}
		return slice;
	}

	/**
	 * The value 1 against a total of 300 gives 1 / 3.0 * 100 = 33.33, which rounds to 33 and then
	 * becomes 0.33.
	 */
	private double toPercent(int value){
		// adjust to value*100%/total
		// round value on 2 decimals
		return Math.round( value/percentUnit*100 )/100.0;
	}
	
}
