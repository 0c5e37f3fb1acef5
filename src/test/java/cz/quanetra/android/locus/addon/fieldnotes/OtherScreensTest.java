/*
 * Drives the preferences, about and charts screens through Robolectric against the data Host sets
 * up, and checks the preferences backup agent. Each test opens its screen with setup, then idles
 * the main looper after every action, so inline AsyncTask results arrive before the asserts. The
 * helpers at the bottom find the shown PreferenceFragment by tag, tap its rows through the list,
 * insert notes through the host provider, and read chart columns and slices back as plain lists.
 * setUp swaps the default time zone before Host starts, and tearDown restores it after Host stops.
 */
package cz.quanetra.android.locus.addon.fieldnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import cz.quanetra.android.locus.addon.fieldnotes.activities.About;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Charts;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Preferences;
import cz.quanetra.android.locus.addon.fieldnotes.backup.PrefsBackupAgent;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import host.HostProvider;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Preferences, about, charts and the preferences backup agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class OtherScreensTest {

    /**
     * The same id is set to PAID in the preferences test and expected as the store item that the
     * about screen's unlock label asks for.
     */
    private static final long PRO = 5943264947470336L;
    /**
     * Holds the zone found before setUp; tearDown puts it back so later test classes see the usual
     * default.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // the stand-in's note times are UTC; the hour chart counts in the default zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
        // Restored after Host.tearDown, so nothing Host stops still runs under UTC.
        TimeZone.setDefault(zone);
    }

    @Test
    public void preferencesPagesFolderPickerAndTemplatesRoundTrip() {
        // The first pass runs without the paid state, so the header lists only the four lite
        // pages.
        ActivityController<Preferences> liteScreen = Robolectric.buildActivity(Preferences.class).setup();
        Preferences lite = liteScreen.get();
        Host.idle();
        assertEquals("Settings", lite.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("OptionsView", "OptionsExport", "OptionsTemplate", "OptionsOther"),
                keys(page(lite), "OptionsHeader"));
        // lite: the other options page has no log counter option, also when shown again
        click(lite, "OptionsOther");
        // Pausing and resuming the screen checks that the counter option stays out after the
        // screen comes back.
        liteScreen.pause().resume();
        assertNull(page(lite).findPreference("PrefPreserveLogCounter"));

        // The paid state and the seeded settings are put in place before a fresh screen is built,
        // so the new screen opens with them.
        a.a.a.a_2.setPurchaseState(PRO, a.a.a.a_2.PAID);
        Prefs.putString("PrefStatusIndicator", "3");
        // Two templates with empty slots between them; the import below shows how they come back.
        Prefs.putString("Template_1", "TFTC %CacheName");
        Prefs.putString("Template_7", "Thanks!");
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        Host.idle();
        // release build: no debug page; pro: variables, vote and Evernote
        assertEquals(Arrays.asList("OptionsView", "OptionsExport", "OptionsTemplate", "OptionsVariables",
                "OptionsVote", "OptionsEverNote", "OptionsOther"), keys(page(prefs), "OptionsHeader"));

        click(prefs, "OptionsView");
        // With the indicator stored as 3, the summary must name the row colour choice.
        assertTrue(page(prefs).findPreference("PrefStatusIndicator").getSummary().toString().contains("Row colour"));

        // Back returns to the header, so the next page can be tapped.
        prefs.onBackPressed();
        Host.idle();
        click(prefs, "OptionsExport");
        click(prefs, "PrefFileExportPath");
        ShadowActivity.IntentForResult picker = shadowOf(prefs).getNextStartedActivityForResult();
        // The request code and the action tie the returned result to the path option.
        assertEquals(10100, picker.requestCode);
        assertEquals("host.standin.PICK_DIRECTORY", picker.intent.getAction());
        // Created so that the later template export has a real folder to write into.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "exports");
        folder.mkdirs();
        shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        // The stored path is the folder's absolute path with a trailing separator, e.g. ending in
        // exports/.
        String path = folder.getAbsolutePath() + File.separator;
        assertEquals(path, Prefs.getString("PrefFileExportPath", null));
        assertTrue(page(prefs).findPreference("PrefFileExportPath").getSummary().toString().contains(path));

        prefs.onBackPressed();
        Host.idle();
        click(prefs, "OptionsTemplate");
        assertTrue(page(prefs).findPreference("Template_7").getSummary().toString().contains("Thanks!"));
        // Export writes templates.txt into the picked export folder and reports the full path in a
        // toast.
        prefs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting_template_export));
        File file = new File(folder, "templates.txt");
        assertEquals("Templates saved to " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // Both templates are changed before the import, which proves the values that come back are
        // read from the file.
        Prefs.putString("Template_1", "");
        Prefs.putString("Template_7", "changed");
        prefs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting_template_import));
        // The import completes through a posted result, so the looper is drained before the toast
        // and values are checked.
        Host.idle();
        assertEquals("Templates loaded from " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The imported templates are packed from slot 1 in order: the text saved from slot 7 lands
        // in slot 2, and slot 7 ends empty.
        assertEquals("TFTC %CacheName", Prefs.getString("Template_1", null));
        assertEquals("Thanks!", Prefs.getString("Template_2", null));
        assertEquals("", Prefs.getString("Template_7", null));
        // The page summary must show the imported text without reopening the page.
        assertTrue(page(prefs).findPreference("Template_1").getSummary().toString().contains("TFTC %CacheName"));
    }

    @Test
    public void aboutTabsUnlockLabelAndMenuLinks() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        Host.idle();
        ViewPager pager = about.findViewById(R.id.pager);
        // Page order is fixed; page 0 is the description with its own WebView id, and the rest
        // share about_view.
        int[] pages = {R.raw.description, R.raw.changelog, R.raw.thanks, R.raw.licence, R.raw.privacypolicy};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            Host.idle();
            // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which is
            // how a page's fragment is reached here.
            View page = about.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
            WebView web = page.findViewById(i == 0 ? R.id.about_description : R.id.about_view);
            // The \A delimiter makes next return the whole raw file, which must equal the HTML the
            // WebView was loaded with.
            String raw = new Scanner(about.getResources().openRawResource(pages[i]), "UTF-8").useDelimiter("\\A").next();
            assertEquals(raw, shadowOf(web).getLastLoadDataWithBaseURL().data);
        }

        pager.setCurrentItem(0, false);
        Host.idle();
        View info = about.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.label_version)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.label_copyright)).getText().toString()
                .contains(Integer.toString(Calendar.getInstance().get(Calendar.YEAR))));
        // The unlock label must start the store action naming the PRO item.
        info.findViewById(R.id.label_unlock_pro).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(a.a.a.a_2.ACTION_STORE_ITEM, store.getAction());
        assertEquals(PRO, store.getLongExtra(a.a.a.a_2.EXTRA_ITEM_ID, 0));

        // Each menu item must open an http or https link; the distinct count catches two items
        // that share one link.
        List<Uri> links = new ArrayList<>();
        for (int id : new int[]{R.id.menu_social_google, R.id.menu_help_desk, R.id.menu_help}) {
            about.onOptionsItemSelected(new RoboMenuItem(id));
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getScheme().startsWith("http"));
            links.add(view.getData());
        }
        assertEquals(3, links.stream().distinct().count());
    }

    @Test
    public void chartsByDateHourTypeAndFavouritesWithFilters() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The added notes sit at 12:00 on the 15th of June of this year and the previous one, so
        // each date filter picks a different one.
        addNote(year, 0, true);        // found it, favourite, this year
        addNote(year - 1, 14, false);  // webcam photo, previous year
        Charts charts = Robolectric.buildActivity(Charts.class).setup().get();
        Host.idle();
        ColumnChartView columns = charts.findViewById(R.id.column_chart);
        PieChartView pie = charts.findViewById(R.id.pie_chart);
        // the default filter is this year
        assertEquals(Arrays.asList(year + "=1"), years(columns));

        select(charts, R.id.menu_chart_favorites);
        assertEquals(Arrays.asList("Favourite (1)"), labels(pie));

        select(charts, R.id.menu_charts_filters_previous_year);
        select(charts, R.id.menu_chart_date);
        assertEquals(Arrays.asList((year - 1) + "=1"), years(columns));
        select(charts, R.id.menu_charts_filters_last_2_year);
        assertEquals(Arrays.asList((year - 1) + "=1", year + "=1"), years(columns));

        // all: found it, attended and webcam logs count by date and hour
        select(charts, R.id.menu_charts_filters_all);
        // The two earlier columns come from the data file, two notes each; with the added notes,
        // six notes are counted by date.
        assertEquals(Arrays.asList("2023=2", "2024=2", (year - 1) + "=1", year + "=1"), years(columns));
        // Selecting column 1, the second year, drills into its months: the subtitle becomes that
        // year, and its two notes both fall in month index 6, July.
        columns.getOnValueTouchListener().onValueSelected(1, 0, null);
        assertEquals("2024", charts.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 2f, 0f, 0f, 0f, 0f, 0f), values(columns));
        // Back leaves the month view and restores the four year columns.
        charts.onBackPressed();
        assertEquals(4, values(columns).size());

        select(charts, R.id.menu_chart_hour);
        // Both added notes are at 12:00 UTC, so hour 12 holds 2; the data file's four notes fall
        // at 9, 10, 14 and 18, six in all, as in the date chart.
        List<Float> hours = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            hours.add(h == 12 ? 2f : h == 9 || h == 10 || h == 14 || h == 18 ? 1f : 0f);
        }
        assertEquals(hours, values(columns));

        select(charts, R.id.menu_chart_log_type);
        // The log type pie counts every type, nine logs, not only the three types the date and
        // hour charts use.
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(Arrays.asList("Found it (4)", "Attended (1)", "Didn't find it (1)", "Needs maintenance (1)",
                "Webcam photo taken (1)", "Write note (1)"), labels(pie));
        select(charts, R.id.menu_chart_favorites);
        // Under All, the four found-it logs split into three favourites and one other; under This
        // year only the added favourite counted.
        assertEquals(Arrays.asList("Favourite (3)", "Other (1)"), labels(pie));
    }

    @Test
    public void backupAgentBacksUpThePreferencesFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest must name PrefsBackupAgent, or the platform would never call it.
        assertEquals(PrefsBackupAgent.class.getName(),
                app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName);
        PrefsBackupAgent agent = new PrefsBackupAgent();
        // attach is hidden API, so it is called by reflection to give the agent its context before
        // onCreate registers its helpers.
        ReflectionHelpers.callInstanceMethod(agent, "attach", ReflectionHelpers.ClassParameter.from(Context.class, app));
        agent.onCreate();
        // mDispatcher and mHelpers are BackupAgentHelper internals; the helper added under the key
        // prefs must cover exactly one preferences file.
        Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertEquals(1, files.length);
        Prefs.putString("PrefVoteName", "tester");
        // A value written through Prefs must be readable from that file, so Prefs and the agent
        // use the same one.
        assertEquals("tester", app.getSharedPreferences(files[0], Context.MODE_PRIVATE).getString("PrefVoteName", null));
    }

    private static PreferenceFragment page(Activity activity) {
        // Every options page is shown in the one fragment tagged TAG_OPTION, so this returns
        // whichever page is current.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("TAG_OPTION");
    }

    private static List<String> keys(PreferenceFragment page, String group) {
        PreferenceGroup preferenceGroup = (PreferenceGroup) page.findPreference(group);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            keys.add(preferenceGroup.getPreference(i).getKey());
        }
        // Checked on every call: no page offers the debug options.
        assertNull(page.findPreference("OptionsDebug"));
        return keys;
    }

    /** Taps the preference's row in the shown page's list, as the user does. */
    private static void click(Activity activity, String key) {
        PreferenceFragment page = page(activity);
        Preference preference = page.findPreference(key);
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity, since the adapter holds the page's own Preference objects.
            if (adapter.getItem(i) == preference) {
                // An item click on the list goes through the same handling as a user tap; the
                // position doubles as the id.
                list.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        // Fails when the preference exists but has no row shown on the current page.
        throw new AssertionError("No row for " + key);
    }

    private static void addNote(int year, int type, boolean favourite) {
        Calendar time = Calendar.getInstance();
        // Noon on the 15th of June in the default zone, which is UTC during these tests; the
        // milliseconds keep the current clock's value.
        time.set(year, Calendar.JUNE, 15, 12, 0, 0);
        ContentValues values = new ContentValues();
        // The code and name are derived from the type, so the two added notes get distinct codes.
        values.put("cache_code", "GC9" + type);
        values.put("cache_name", "Added " + type);
        values.put("type", type);
        values.put("time", time.getTimeInMillis());
        values.put("note", "");
        values.put("favorite", favourite ? 1 : 0);
        // Inserted through the host provider, so the charts read these notes the same way as the
        // data file's notes.
        RuntimeEnvironment.getApplication().getContentResolver().insert(HostProvider.uri(HostProvider.FIELD_NOTES), values);
    }

    private static void select(Charts charts, int id) {
        charts.onOptionsItemSelected(new RoboMenuItem(id));
        Host.idle();
    }

    private static List<String> years(ColumnChartView chart) {
        List<String> years = new ArrayList<>();
        List<AxisValue> labels = chart.getColumnChartData().getAxisXBottom().getValues();
        List<Float> values = values(chart);
        for (int i = 0; i < labels.size(); i++) {
            // Pairs each x-axis label with its column's count, e.g. <year>=2.
            years.add(new String(labels.get(i).getLabelAsChars()) + "=" + values.get(i).intValue());
        }
        return years;
    }

    private static List<Float> values(ColumnChartView chart) {
        List<Float> values = new ArrayList<>();
        for (Column column : chart.getColumnChartData().getColumns()) {
            // Each column holds one value, the count, so only the first is read.
            values.add(column.getValues().get(0).getValue());
        }
        return values;
    }

    private static List<String> labels(PieChartView chart) {
        List<String> labels = new ArrayList<>();
        for (SliceValue slice : chart.getPieChartData().getValues()) {
            labels.add(new String(slice.getLabelAsChars()));
        }
        return labels;
    }
}
