/*
 * Shows field note statistics as either a column chart or a pie chart, using data from
 * ChartsDataTask, which calls back onStatsReady. The chosen chart type lives in the preference
 * "PreStatisticChart" (0 by date, 1 by hour, 2 by log type, 3 by favorites), and the data filter
 * lives in "PreStatisticFilter"; changing the filter loads the data again, while changing the type
 * only redraws. The date chart has two levels: chartYear 0 shows one column per year, and a year
 * value shows that year by month. Back and up navigation leave the month level before leaving the
 * screen. The year and the loaded data are saved with the instance state, so recreation redraws
 * without loading again.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.data.ChartStatistics;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.ChartsDataTask;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Charts
 */
public class Charts extends BaseActivity implements ChartsDataTask.ChartsListener {

  private ColumnChartView columnChart;
  private PieChartView pieChart;
  private Toolbar toolbar;

  /**
   * Null while no statistics are loaded; it is both the data for every chart and the sign that a
   * load is still pending.
   */
  private ChartStatistics chartData;
  /**
   * 0 means the years overview; any positive value is the year whose months are shown.
   */
  private int chartYear;
  /**
   * Copied from the preference in showChart, so it is only up to date after a chart has been
   * drawn.
   */
  private int chartType;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug(this.getClass().getSimpleName() + " # onCreate # context = " + getCurrentContext());

    setContentView(R.layout.chart);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      assert getSupportActionBar() != null;
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setSubtitleTextColor(Icons.getColor(R.color.white));
    }
    // A fresh screen always starts at the years overview; a saved year is put back later by
    // onRestoreInstanceState.
    chartYear = 0;
  }

  @Override
  protected void onResume() {
    super.onResume();

    //*** Chart view ***
    if (pieChart == null) {
      pieChart = (PieChartView) findViewById(R.id.pie_chart);
    }
    if (columnChart == null) {
      columnChart = (ColumnChartView) findViewById(R.id.column_chart);
    }

    columnChart.setValueSelectionEnabled(true);

    // Instance state is restored before onResume runs, so after recreation the saved data is drawn
    // directly and no new task starts.
    if (chartData == null)
      reloadData();
    else
      showChart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the reference to the loaded statistics when the activity is destroyed.
    chartData = null;
  }


  @Override
  public void onBackPressed() {
    // In the month level of the date chart, back returns to the years overview instead of closing
    // the screen.
    if ((chartType == 0) && (chartYear > 0)) {
      showYearsChart();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("BundleChartYear", chartYear);
    // ChartStatistics is stored as a Serializable, so it must stay serializable for this to work;
    // null is stored when nothing has loaded yet.
    outState.putSerializable("BundleChartData", chartData);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {

      // Each key is checked on its own, so a bundle holding only one of them still restores that
      // value.
      if (savedInstanceState.containsKey("BundleChartYear"))
        chartYear = savedInstanceState.getInt("BundleChartYear", 0);

      if (savedInstanceState.containsKey("BundleChartData"))
        chartData = (ChartStatistics) savedInstanceState.getSerializable("BundleChartData");
    }
  }


  @Override
  protected String getTag() {
    return AppUtils.addPrefix(getClass().getSimpleName());
  }

  @Override
  protected int getMenuResId() {
    return R.menu.menu_charts;
  }


  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem itemChart = menu.findItem(R.id.menu_charts);
    MenuItem itemFilter = menu.findItem(R.id.menu_charts_filters);

    // Chart and filter menus are hidden while loading and while the months of one year are shown;
    // they come back at the years overview or any other chart type.
    if ((chartData == null) || ((chartType == 0) && (chartYear > 0))) {
      itemChart.setVisible(false);
      itemFilter.setVisible(false);
    } else {
      itemChart.setVisible(true);
      itemFilter.setVisible(true);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  //*** Options menu ***
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean itemProcessed = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Same rule as onBackPressed: up from the month level returns to the years overview.
        if ((chartType == 0) && (chartYear > 0))
          showYearsChart();
        else
          finish();
        break;

      case R.id.menu_chart_date:
        // The chart type is only stored and the current data redrawn; no reload is needed because
        // one data set serves every chart type.
        Prefs.putInt("PreStatisticChart", 0);
        showChart();
        break;

      case R.id.menu_chart_hour:
        Prefs.putInt("PreStatisticChart", 1);
        showChart();
        break;

      case R.id.menu_chart_log_type:
        Prefs.putInt("PreStatisticChart", 2);
        showChart();
        break;

      case R.id.menu_chart_favorites:
        Prefs.putInt("PreStatisticChart", 3);
        showChart();
        break;

      case R.id.menu_charts_filters_all:
        // A filter change clears the data and starts a new load, since the statistics are computed
        // for one filter.
        Prefs.putInt("PreStatisticFilter", 0);
        reloadData();
        break;

      case R.id.menu_charts_filters_this_year:
        Prefs.putInt("PreStatisticFilter", 1);
        reloadData();
        break;

      case R.id.menu_charts_filters_previous_year:
        Prefs.putInt("PreStatisticFilter", 2);
        reloadData();
        break;

      case R.id.menu_charts_filters_last_2_year:
        Prefs.putInt("PreStatisticFilter", 3);
        reloadData();
        break;

      default:
        itemProcessed =  super.onOptionsItemSelected(item);
        break;
    }

    return itemProcessed;
  }


  //*** Data handling ***
  @Override
  public void onStatsReady(ChartStatistics stats) {

    chartData = stats;
    // Menu visibility depends on chartData, so it is rebuilt before drawing.
    invalidateOptionsMenu();
    // Null means no field notes matched; both charts stay hidden because reloadData already hid
    // them.
    if (chartData != null)
      showChart();
    else
      ToastUtil.showToast(R.string.err_no_fieldnotes);
  }

  private void reloadData() {
    // Both charts are hidden and the data cleared while the task runs, so stale data is not shown
    // and a touch on a chart cannot reach it.
    pieChart.setVisibility(View.GONE);
    columnChart.setVisibility(View.GONE);
    chartData = null;

    new ChartsDataTask(this).execute();
  }


  //*** Charts view ***
  private void showChart() {

    // Read again on every draw so that a menu choice, stored in preferences first, takes effect
    // here.
    chartType = Prefs.getInt("PreStatisticChart", 0);
    // The subtitle shows the active filter; the month chart later replaces it with the year.
    toolbar.setSubtitle(chartData.getFilterLabel());

    // Values outside 0 to 3 match no case, which leaves the title and charts unchanged.
    switch (chartType) {
      case 0:
        toolbar.setTitle(getString(R.string.charts_date));
        showDateChart();
        break;

      case 1:
        toolbar.setTitle(getString(R.string.charts_hour));
        showHourChart();
        break;

      case 2:
        toolbar.setTitle(getString(R.string.charts_log_type));
        showPieChart(chartType);
        break;

      case 3:
        toolbar.setTitle(getString(R.string.charts_favorites));
        showPieChart(chartType);
        break;
    }
  }

  private void showPieChart(int pieType) {
    pieChart.setVisibility(View.GONE);
    columnChart.setVisibility(View.GONE);
    // Redraws the menu so the chart and filter entries show again after leaving the month level.
    supportInvalidateOptionsMenu();

    PieChartData data = null;

    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    // Label style 3 shows a slice's label only when that slice is selected, which is why selection
    // is turned on below only in that case.
    boolean labelsOnSelection = chartData.getLabelStyle() == 3;
    float ratio;
    // The dimension is read in pixels and turned into sp with the scaled density; for example 24
    // px at a scaled density of 2.0 gives 12 sp.
    int textSize = ChartUtils.px2sp
        (getResources().getDisplayMetrics().scaledDensity,
            (int) getResources().getDimension(R.dimen.pie_chart_label_size));

    // Styles 2 and 5 draw a small center hole at 0.3 of the radius; every other style uses 0.6, a
    // thicker ring.
    if ((chartData.getLabelStyle() == 2)
        || (chartData.getLabelStyle() == 5))
      ratio = 0.3f;
    else
      ratio = 0.6f;

    // Only pie types 2 and 3 build data. Any other type leaves both charts hidden.
    if (pieType == 3)
      data = new PieChartData(chartData.getFavoriteSlices());

    if (pieType == 2)
      data = new PieChartData(chartData.getStatusSlices());

    if (data != null) {
      data.setHasLabels(!labelsOnSelection);
      data.setHasLabelsOnlyForSelected(labelsOnSelection);

      // In landscape, labels are drawn outside the pie, where there is more room beside it.
      data.setHasLabelsOutside(landscape);
      data.setHasCenterCircle(true);
      data.setCenterCircleScale(ratio);

      data.setSlicesSpacing(1);
      data.setValueLabelTextSize(textSize);

      pieChart.setVisibility(View.VISIBLE);
      pieChart.setValueSelectionEnabled(labelsOnSelection);

      pieChart.setInteractive(true);
      pieChart.setCircleFillRatio(1.0f);
      pieChart.setPieChartData(data);
      pieChart.startDataAnimation();
    }
  }

  private void showDateChart() {
    pieChart.setVisibility(View.GONE);
    // The date chart always uses the column view, whichever level is shown.
    columnChart.setVisibility(View.VISIBLE);

    // chartYear decides the level, so a year restored from instance state reopens the same month
    // chart.
    if (chartYear == 0) {
      showYearsChart();
    } else {
      showMonthChart();
    }

  }

  private void showYearsChart() {
    // Resetting the year here is what makes back, up and the touch listener treat the screen as
    // the years overview again.
    chartYear = 0;
    toolbar.setSubtitle(chartData.getFilterLabel());
    supportInvalidateOptionsMenu();

    ColumnChartData data = new ColumnChartData(chartData.getYearColumns());
    data.setAxisXBottom(new Axis(chartData.getYearAxisLabels()).setHasLines(false));

    columnChart.setColumnChartData(data);
    columnChart.setValueSelectionEnabled(true);
    // The listener is only attached here; the month chart keeps it, but the listener checks
    // chartYear and ignores touches there.
    columnChart.setOnValueTouchListener(new ColumnTouchListener());
    columnChart.setZoomEnabled(false);
    columnChart.startDataAnimation();
  }

  private void showMonthChart() {
    // The subtitle shows the selected year instead of the filter label while months are shown.
    toolbar.setSubtitle("" + chartYear);
    supportInvalidateOptionsMenu();

    // Months are taken for the year chosen in the years overview, so chartYear must be positive
    // here.
    ColumnChartData data = new ColumnChartData(chartData.getMonthColumns(chartYear));
    data.setAxisXBottom(new Axis(chartData.getMonthAxisLabels()).setHasLines(false));

    columnChart.setColumnChartData(data);
    columnChart.setZoomEnabled(false);
    columnChart.startDataAnimation();
  }

  private void showHourChart() {
    pieChart.setVisibility(View.GONE);
    columnChart.setVisibility(View.VISIBLE);

    ColumnChartData data = new ColumnChartData(chartData.getHourColumns());
    data.setAxisXBottom(new Axis(chartData.getHourAxisLabels()).setHasLines(false));

    columnChart.setColumnChartData(data);
    // Selection is turned off so a tap on an hour column does not act as a year selection.
    columnChart.setValueSelectionEnabled(false);
    columnChart.setZoomEnabled(false);
    columnChart.startDataAnimation();
  }

  private class ColumnTouchListener implements ColumnChartOnValueSelectListener {
    @Override
    public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

      // Acts only in the years overview of the date chart; in every other chart or level a tap is
      // ignored.
      if ((chartType == 0) && (chartYear == 0)) {
        // The year is read back from the label of the bottom axis at the tapped column, so the
        // year axis labels must be plain numbers; a label of 2015 makes chartYear 2015 and opens
        // that year's months.
        String label = String.valueOf(columnChart.getColumnChartData().getAxisXBottom()
            .getValues().get(columnIndex).getLabelAsChars());

        chartYear = Integer.parseInt(label);
        showMonthChart();
      }
    }

    @Override
    public void onValueDeselected() {
    }
  }
}
