/*
 * Shows the stored field notes as a scrollable list with per-row selection, sorting, filtering and
 * bulk or single-note actions, and keeps that list in step with the database. Data moves in one
 * direction: loadData starts a LoadDataTask whose result reaches onDataLoaded, which on success
 * calls refreshData, whose ApplySortTask result reaches onListReady, which builds a new adapter
 * and restores the saved scroll position. The field cacheCollection is the one list that the
 * adapter, both menus and every action task read, and each callback replaces it as a whole.
 * Context menu actions keep the tapped row in selectedPosition so later dialog callbacks can find
 * the note again. The LoadData and list position preferences carry state across lifecycle calls
 * and restarts.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.ClipboardUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.EvernoteIntents;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteDialogs;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteEnums;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteList;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.AlertDialogFragment;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ChangelogDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ConfirmDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.DatePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.ExportDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.FilterDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.GcVoteDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.NotesDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.TimePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.drawer.DrawerMenu;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.ApplySortTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.CacheLogTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.CheckWaypointTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.CountLogsTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.DeleteLogsTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.DeleteNotesTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.ExportFileTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.GcVoteTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.LoadDataTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.MarkFavoriteTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.PreloadGeocacheTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.SendLogsTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.SetAutoCheckTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.ShareFileTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.ShowListingTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.UpdateLogTask;

public class FieldNotesList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, DatePickerFragment.OnDateChosenListener, ConfirmDialog.OnChoiceListener, FilterDialog.FilterAppliedListener,
        GcVoteDialog.VoteListener, TimePickerFragment.TimeSetListener, ExportFileTask.ExportCallback,
        ShareFileTask.ShareCallback,
        LoadDataTask.DataLoadedListener,
        UpdateLogTask.ActionListener,
        ApplySortTask.SortListener,
        CountLogsTask.CountsListener {

    // Dependecies
    private FieldNoteDao logRepository;

    /**
     * Current notes shown in the list. The adapter, both menus and every action task read this
     * field, and onDataLoaded, onListReady and onRestoreInstanceState replace it rather than
     * change it in place, so the adapter always reads whichever list is current.
     */
    private FieldNoteList cacheCollection;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Index of the row whose context menu item was last chosen, kept while its dialogs are open.
     * Integer.MIN_VALUE means no row, and every callback that uses it first checks for a value of
     * at least 0.
     */
    private int selectedPosition;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerMenu drawerManager;

    private FloatingActionButton scrollTopButton;

    /**
     * Set in onCreate when the app cannot run. The views are then never built, so onResume and
     * onRestoreInstanceState skip all work that touches them.
     */
    private boolean blocked = false;

    // region Tasks
    private LoadDataTask loadDataTask;
    /**
     * This and the other task fields each hold the last task of their kind, so AppUtils.cancelTask
     * can stop it before a replacement starts and two tasks of one kind are not left running side
     * by side.
     */
    private ApplySortTask refreshTask;
    private CountLogsTask summaryTask;
    private DeleteLogsTask deleteLogsTask;
    private DeleteNotesTask deleteNotesTask;
    private ShowListingTask listingTask;
    private UpdateLogTask markLoggedTask;
    private MarkFavoriteTask markFavoriteTask;
    private SetAutoCheckTask selectTask;
    private SendLogsTask sendLogsTask;
    private ExportFileTask exportTask;
    private CacheLogTask clipboardTask;
    private ShareFileTask shareTask;
    private PreloadGeocacheTask waypointIdTask;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getClass().getSimpleName() + " # onCreate # context = " + getCurrentContext());

        // Starting with an empty list means isEmpty and size calls in the menus and onResume never
        // see null before the first load finishes; selectedPosition starts at the no-row sentinel.
        cacheCollection = new FieldNoteList(1);
        selectedPosition = Integer.MIN_VALUE;

        // Two blocking cases are checked in order: the YApp install check failing on a non-debug
        // build, then a demo build past its cutoff. Either one shows an alert, sets blocked and
        // leaves initViews uncalled.
        if (YApp.isNotLocusInstalled() && YApp.isNotDebugBuild()) {
            blocked = true;
            showError(AlertDialogFragment.AlertType.NO_LOCUS);
        } else if (YApp.isDemo() && CalendarDate.isCutoffPassed()) {
            blocked = true;
            showError(AlertDialogFragment.AlertType.EXPIRED);
        } else {
            initViews();

            // Only a fresh start forces a load here; after recreation the list comes back through
            // onRestoreInstanceState, which runs after onCreate and before onResume.
            if (savedInstanceState == null) {
                // onDataLoaded clears this flag, so if the process dies before a load finishes,
                // the next onResume loads from the database again instead of only re-sorting.
                Prefs.putBoolean("LoadData", true);

                // show change log on first run after install/update
                boolean showChangelog = Prefs.getBoolean("PrefDebugShowChangeLog", false);
                // The changelog shows once for a new version, or on every fresh start of a debug
                // build when the debug preference asks for it.
                if (YApp.isNewVersion() || (YApp.isDebugBuild() && showChangelog)) {
                    showChangeLog();
                }

                // request android storage permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getClass().getSimpleName() + " # onResume # context = " + getCurrentContext());

        // Nothing below may run when blocked, because drawerManager, the swipe layout and the list
        // view only exist after initViews.
        if (!blocked) {
            // create dependencies
            logRepository = new FieldNoteDao();

            // The drawer is rebuilt from whatever list is held now, before any load result
            // arrives; onDataLoaded rebuilds it again once the new list is known.
            drawerManager.loadItems(cacheCollection.isEmpty());
            drawerManager.updateBadges();

            // always get waypoint list if possible
            if (YApp.isConnected()) {
                // A preload left from an earlier resume is cancelled first. The thread pool
                // executor lets it run beside the tasks started with plain execute, which share
                // the serial executor.
                AppUtils.cancelTask(waypointIdTask, true);
                waypointIdTask = new PreloadGeocacheTask();
                waypointIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Because of short-circuit evaluation, getLoadingErrorCount is only called when the
            // flag is false, and it may write its stored counter as a side effect. A count above
            // zero forces a full database load instead of a re-sort of the list already held.
            if (Prefs.getBoolean("LoadData", false) || getLoadingErrorCount() > 0) {
                Logger.debug(getClass().getSimpleName() + " # onResume # exec TaskLoadData");
                loadData(true);
            } else {
                Logger.debug(getClass().getSimpleName() + " # onResume # exec TaskRefreshData");
                // Re-sorting the held list, for example one restored from the saved state, skips
                // the database read; its result still arrives in onListReady like a full load.
                refreshData();
            }

            // The summary counts are fetched on every resume and stopped again in onStop; their
            // result arrives in onCountsLoaded.
            AppUtils.cancelTask(summaryTask, true);
            summaryTask = new CountLogsTask(getCurrentActivity());
            summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(getClass().getSimpleName() + " # onPause # context = " + getCurrentContext());
        Logger.debug(getClass().getSimpleName() + " # onPause # saveListPosition");
        // Saving here lets the next onListReady, after a resume or a reload, put the user back on
        // the same row.
        saveListPosition();
    }

    @Override
    protected void onStop() {
        // cancel tasks
        super.onStop();
        Logger.debug(getClass().getSimpleName() + " # onStop # context = " + getCurrentContext());
        Logger.debug(getClass().getSimpleName() + " # onStop # cancel task's (mTaskSummary, " +
                "mTaskFindLocusWaypointIdFake)");
        // Only the summary and preload tasks are cancelled here; load, sort and action tasks are
        // not touched by onStop.
        AppUtils.cancelTask(summaryTask, true);
        AppUtils.cancelTask(waypointIdTask, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(getClass().getSimpleName() + " # onSaveInstanceState # context = "
                + getCurrentContext());

        if (cacheCollection != null && !cacheCollection.isEmpty()) {
            Logger.debug(getClass().getSimpleName() + " # onSaveInstanceState # save fieldnotes");
            // FieldNoteList must implement Serializable for this call; onRestoreInstanceState
            // reads it back under the same key.
            outState.putSerializable("BundleDataFn", cacheCollection);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // When blocked, a saved list is ignored because there are no views to show it.
        if (savedInstanceState != null && !blocked) {
            Logger.debug(getClass().getSimpleName() + " # onRestoreInstanceState # restore fieldnotes");
            // an empty list is not saved, so keep the current one then
            FieldNoteList restored = (FieldNoteList) savedInstanceState.getSerializable("BundleDataFn");
            if (restored != null) {
                cacheCollection = restored;
            }
        } else {
            Logger.debug(getClass().getSimpleName() + " # onRestoreInstanceState # NULL");
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is turned off while the load runs so a second pull cannot start another
        // one; onDataLoaded stops the spinner and turns it back on.
        swipeLayout.setRefreshing(true);
        swipeLayout.setEnabled(false);
        Logger.debug(getClass().getSimpleName() + " # onRefresh # exec TaskLoadData");
        loadData(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle stays null when blocked, because initViews never ran.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    // swallow the hardware menu key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the menu key consumes it; every other key goes to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The scroll-to-top button is shown only while the first row is scrolled away; this keeps
        // it in step during scrolling, and restoreListPosition sets it once after each list
        // rebuild.
        if (firstVisibleItem == 0) {
            scrollTopButton.setVisibility(View.GONE);
        } else {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTag() {
        // Used as the fragment tag for the dialogs shown here, except the date and time pickers,
        // which use their own TAG constants.
        return AppUtils.addPrefix(getClass().getSimpleName());
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_fieldnotes;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // menu items
        MenuItem menuLogs = menu.findItem(R.id.menu_logs);
        MenuItem menuFilters = menu.findItem(R.id.popup_filters);
        MenuItem menuSelect = menu.findItem(R.id.menu_select);
        MenuItem menuAction = menu.findItem(R.id.menu_action);
        MenuItem menuSort = menu.findItem(R.id.menu_sort);
        MenuItem menuDebug = menu.findItem(R.id.menu_debug);

        // These summary views belong to the activity layout, not the menu, and are hidden together
        // with the menu while the drawer is open.
        TextView selectedText = (TextView) findViewById(R.id.summary_selected);
        TextView foundText = (TextView) findViewById(R.id.summary_founded);

        // drawer
        if (drawerManager != null && drawerManager.isDrawerOpen()) {
            selectedText.setVisibility(View.INVISIBLE);
            foundText.setVisibility(View.INVISIBLE);
            menuLogs.setVisible(false);
            menuFilters.setVisible(false);
            menuSelect.setVisible(false);
            menuAction.setVisible(false);
            menuSort.setVisible(false);
            menuDebug.setVisible(false);
        } else {
            selectedText.setVisibility(View.VISIBLE);
            foundText.setVisibility(View.VISIBLE);
            // With no notes, only the filter entry can appear, and only when YApp.isConnected.
            if (cacheCollection == null || cacheCollection.isEmpty()) {
                menuLogs.setVisible(false);
                menuFilters.setVisible(YApp.isConnected());
                menuSelect.setVisible(false);
                menuAction.setVisible(false);
                menuSort.setVisible(false);
            } else {
                // The logs and action menus need at least one selected row, which is why the
                // checkbox listeners invalidate this menu whenever a selection changes.
                boolean selected = cacheCollection.containsSelected();
                menuLogs.setVisible(selected);
                menuFilters.setVisible(YApp.isConnected());
                menuSelect.setVisible(true);
                menuAction.setVisible(selected);
                menuSort.setVisible(true);
                menu.findItem(R.id.popup_add_notes).setVisible(YApp.isConnected());
                menu.findItem(R.id.popup_delete_selected_notes).setVisible(YApp.isConnected());

                // The stored sort code is used directly as the submenu index, so the submenu must
                // list the eight sort items in the same order as the codes set in
                // onOptionsItemSelected. Example: code 3, name descending, checks the fourth
                // submenu item.
                int sortValue = Prefs.getInt("PrefSortBy", 1);
                menuSort.getSubMenu().getItem(sortValue).setChecked(true);
            }

            // The debug menu needs both a debug build and the PrefDebugShowMeThings preference.
            if (YApp.isDebugBuild()) {
                menuDebug.setVisible(Prefs.getBoolean("PrefDebugShowMeThings", false));
            } else {
                menuDebug.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The position is saved first because most actions below end in a reload or re-sort, and
        // onListReady restores from this saved value.
        saveListPosition();

        // When the drawer toggle handles the home tap it opens or closes the drawer and no list
        // action runs.
        if (drawerManager != null && drawerManager.getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            // Reached only when the drawer toggle did not take the home tap.
            case android.R.id.home:
                finish();
                break;

            // The two send entries differ only in the NoteSource passed; both hand the task the
            // whole current list and cancel a send still running.
            case R.id.popup_logs_gc_online:
                AppUtils.cancelTask(sendLogsTask, true);
                sendLogsTask = new SendLogsTask(getCurrentActivity(), cacheCollection, NoteEnums.NoteSource.ONLINE);
                sendLogsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.popup_logs_gc_fieldnotes:
                AppUtils.cancelTask(sendLogsTask, true);
                sendLogsTask = new SendLogsTask(getCurrentActivity(), cacheCollection, NoteEnums.NoteSource.FIELDNOTES);
                sendLogsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            // The export and share tasks report back through onExported and onShareIntent.
            case R.id.popup_logs_export_fieldnotes:
                AppUtils.cancelTask(exportTask, true);
                exportTask = new ExportFileTask(getCurrentActivity(), cacheCollection);
                exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.popup_share:
                AppUtils.cancelTask(shareTask, true);
                shareTask = new ShareFileTask(getCurrentActivity(), cacheCollection);
                shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.popup_clipboard:
                AppUtils.cancelTask(clipboardTask, true);
                clipboardTask = new CacheLogTask(cacheCollection);
                clipboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.popup_filters:
                showFilters();
                break;

            // Each select entry passes its own mode code to SetAutoCheckTask: all 3, none 0, not
            // logged 2, logged 1, inverse 4. Any of them cancels a pending select first.
            case R.id.popup_select_all:
                AppUtils.cancelTask(selectTask, true);
                selectTask = new SetAutoCheckTask(getCurrentActivity(), cacheCollection, 3);
                selectTask.execute();
                break;

            case R.id.popup_select_none:
                AppUtils.cancelTask(selectTask, true);
                selectTask = new SetAutoCheckTask(getCurrentActivity(), cacheCollection, 0);
                selectTask.execute();
                break;

            case R.id.popup_select_not_logged:
                AppUtils.cancelTask(selectTask, true);
                selectTask = new SetAutoCheckTask(getCurrentActivity(), cacheCollection, 2);
                selectTask.execute();
                break;

            case R.id.popup_select_logged:
                AppUtils.cancelTask(selectTask, true);
                selectTask = new SetAutoCheckTask(getCurrentActivity(), cacheCollection, 1);
                selectTask.execute();
                break;

            case R.id.popup_select_inverse:
                AppUtils.cancelTask(selectTask, true);
                selectTask = new SetAutoCheckTask(getCurrentActivity(), cacheCollection, 4);
                selectTask.execute();
                break;

            case R.id.popup_add_notes:
                // Adding notes and deleting selected notes are only offered when YApp.isConnected,
                // as set in onPrepareOptionsMenu.
                showAddNotesDialog();
                break;

            case R.id.popup_delete_selected_notes:
                confirmDeleteNotes();
                break;

            case R.id.popup_delete_selected_logs:
                // Bulk deletes only ask here; the delete task starts in onChoice after OK.
                confirmDeleteLogs();
                break;

            case R.id.popup_mark_as_logged:
                AppUtils.cancelTask(markLoggedTask, true);
                // The activity implements UpdateLogTask.ActionListener, whose onActionFinished
                // reloads the list from the database.
                markLoggedTask = new UpdateLogTask(getCurrentActivity(), cacheCollection, NoteEnums.LogState.LOGGED);
                markLoggedTask.execute();
                break;

            case R.id.popup_mark_as_not_logged:
                AppUtils.cancelTask(markLoggedTask, true);
                markLoggedTask = new UpdateLogTask(getCurrentActivity(), cacheCollection, NoteEnums.LogState.NO_LOGGED);
                markLoggedTask.execute();
                break;

            case R.id.popup_mark_as_favorite:
                AppUtils.cancelTask(markFavoriteTask, true);
                markFavoriteTask = new MarkFavoriteTask(getCurrentActivity(), cacheCollection, NoteEnums.FavoriteState.FAVORITE);
                markFavoriteTask.execute();
                break;

            case R.id.popup_mark_as_not_favorite:
                AppUtils.cancelTask(markFavoriteTask, true);
                markFavoriteTask = new MarkFavoriteTask(getCurrentActivity(), cacheCollection, NoteEnums.FavoriteState.NO_FAVORITE);
                markFavoriteTask.execute();
                break;

            // sort order
            case R.id.popup_sort_time_asc:
                // Codes 0 to 7 pair each field, time, name, code and type, ascending then
                // descending; setSortOrder stores the code and re-sorts without a database read.
                setSortOrder(0);
                break;

            case R.id.popup_sort_time_desc:
                setSortOrder(1);
                break;

            case R.id.popup_sort_name_asc:
                setSortOrder(2);
                break;

            case R.id.popup_sort_name_desc:
                setSortOrder(3);
                break;

            case R.id.popup_sort_code_asc:
                setSortOrder(4);
                break;

            case R.id.popup_sort_code_desc:
                setSortOrder(5);
                break;

            case R.id.popup_sort_type_asc:
                setSortOrder(6);
                break;

            case R.id.popup_sort_type_desc:
                setSortOrder(7);
                break;

            // debug options
            case R.id.debug_save_adapter:
                // Debug entries can only be reached when onPrepareOptionsMenu shows the debug
                // menu.
                NoteDialogs.exportNotes(cacheCollection);
                break;

            case R.id.debug_show_changelog:
                new ChangelogDialog().show(getSupportFragmentManager(), getTag());
                break;

            case R.id.debug_show_query:
                NoteDialogs.showQueryDialog(getSupportFragmentManager(), getTag());
                break;

            case R.id.debug_clear_preferences:
                NoteDialogs.resetVoteDetailPref();
                break;

            default:
                // Unhandled items go to the base class and its result is returned; every handled
                // item falls through to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // The whole context menu is inflated first and entries are then hidden according to the
        // tapped note.
        inflater.inflate(R.menu.menu_fieldnotes_item_context, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the adapter position, and the adapter reads cacheCollection by the same
        // index, so this is the note of the tapped row.
        GeocacheLog log = cacheCollection.getNote(info.position);

        // menu item - mark as/not favorite
        if (log.getLogType() == 0 && log.isFavorite() && !log.isLogged()) {
            menu.findItem(R.id.popup_mark_as_favorite).setVisible(false);
            menu.findItem(R.id.popup_mark_as_not_favorite).setVisible(true);
        } else if (log.getLogType() == 0 && !log.isFavorite() && !log.isLogged()) {
            menu.findItem(R.id.popup_mark_as_favorite).setVisible(true);
            menu.findItem(R.id.popup_mark_as_not_favorite).setVisible(false);
        } else {
            menu.findItem(R.id.popup_mark_as_favorite).setVisible(false);
            menu.findItem(R.id.popup_mark_as_not_favorite).setVisible(false);
        }

        // menu item - mark as/not logged
        if (log.isLogged()) {
            menu.findItem(R.id.popup_mark_as_logged).setVisible(false);
        } else {
            menu.findItem(R.id.popup_mark_as_not_logged).setVisible(false);
        }

        // menu item - send notes
        if (GeocacheUtil.isValidGcCode(log.getGcCode())) {
            menu.findItem(R.id.popup_logs_gc_online).setVisible(!log.isLogged());
            menu.findItem(R.id.popup_logs_gc_fieldnotes).setVisible(!log.isLogged());
        } else {
            menu.findItem(R.id.popup_logs_gc_online).setVisible(false);
            menu.findItem(R.id.popup_logs_gc_fieldnotes).setVisible(false);
        }

        // pro only
        if (YApp.isConnected()) {
            // menu item - mark as needs maintenance
            if (log.getLogType() != 0 && log.getLogType() != 1) {
                // The duplicate entry shows only for log types 0 and 1.
                menu.findItem(R.id.popup_duplicate_needs_maintenance).setVisible(false);
            } else {
                menu.findItem(R.id.popup_duplicate_needs_maintenance).setVisible(true);
            }

            // menu item - make GC Vote
            if (GeocacheUtil.isValidGcCode(log.getGcCode()) && log.getLogType() == 0) {
                // Voting needs a valid GC code and log type 0.
                menu.findItem(R.id.popup_gc_vote).setVisible(true);
            } else {
                menu.findItem(R.id.popup_gc_vote).setVisible(false);
            }

            // menu item - change date and delete note
            if (log.isLogged()) {
                // Logged notes cannot have their date changed or their note deleted from this
                // menu.
                menu.findItem(R.id.popup_change_date).setVisible(false);
                menu.findItem(R.id.popup_delete_note).setVisible(false);
            }
        } else {
            // Without YApp.isConnected, the listing, date, note delete, duplicate and vote entries
            // are all hidden regardless of the note.
            menu.findItem(R.id.menu_show_listing).setVisible(false);
            menu.findItem(R.id.popup_change_date).setVisible(false);
            menu.findItem(R.id.popup_delete_note).setVisible(false);
            menu.findItem(R.id.popup_duplicate_needs_maintenance).setVisible(false);
            menu.findItem(R.id.popup_gc_vote).setVisible(false);
        }

        // menu item - clipboard name
        menu.findItem(R.id.popup_clipboard_name).setVisible(YApp.isDebugBuild());

        // set menu header
        menu.setHeaderTitle(log.getDisplayName());

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        saveListPosition();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored for onChoice, onDateChosen and onTimeSelected, which run after this method
        // returns and look the note up again by this index.
        selectedPosition = info.position;
        GeocacheLog log = cacheCollection.getNote(selectedPosition);

        switch (item.getItemId()) {
            case R.id.menu_show_listing:
                AppUtils.cancelTask(listingTask, true);
                listingTask = new ShowListingTask(getCurrentActivity(), log.getGcCode());
                listingTask.execute();
                return true;

            case R.id.menu_evernote_search:
                EvernoteIntents.searchEvernote(this, log.getGcCode());
                return true;

            case R.id.popup_logs_gc_online:
                // A single-note send wraps the one id in an array; the boolean picks online (true)
                // or field notes (false), and the string id is the matching done message.
                long[] onlineIds = {log.getId()};
                AppUtils.sendLogs(getCurrentContext(), onlineIds, true, R.string.done_logs_send_online);
                return true;

            case R.id.popup_logs_gc_fieldnotes:
                long[] fieldnotesIds = {log.getId()};
                AppUtils.sendLogs(getCurrentContext(), fieldnotesIds, false, R.string.done_logs_send_fieldnotes);
                return true;

            case R.id.popup_share:
                // Uses the same date format preference and default as the list rows.
                String shareBody = log.toExportText(Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm"));
                String title = getCurrentContext().getText(R.string.label_share).toString();
                Intent sendIntent = AppUtils.createShareIntent(shareBody);
                getCurrentContext().startActivity(Intent.createChooser(sendIntent, title));
                return true;

            case R.id.popup_clipboard:
                ClipboardUtil.copyToClipboard("Cache log", log.toExportText(Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm")));
                ToastUtil.showToast(R.string.done_clipboard);
                return true;

            case R.id.popup_mark_as_logged:
                // The flags are set on the in-memory note and then saved by updateCache, which
                // reloads the list only when the update succeeds.
                log.setLogged(true);
                updateCache(log);
                return true;

            case R.id.popup_mark_as_not_logged:
                log.setLogged(false);
                updateCache(log);
                return true;

            case R.id.popup_mark_as_favorite:
                log.setFavorite(true);
                updateCache(log);
                return true;

            case R.id.popup_mark_as_not_favorite:
                log.setFavorite(false);
                updateCache(log);
                return true;

            case R.id.popup_duplicate_needs_maintenance:
                markNeedsMaintenance(log);
                return true;

            case R.id.popup_clipboard_name:
                ClipboardUtil.copyToClipboard("Cache name", log.getDisplayName());
                ToastUtil.showToast(R.string.done_clipboard_name);
                return true;

            case R.id.popup_gc_vote:
                startGcVote(log.getGcCode());
                return true;

            case R.id.popup_change_date:
                // Starts the date then time dialog chain; the chosen values end in onTimeSelected,
                // which saves the new time for selectedPosition.
                showDateDialog(log.getTime());
                return true;

            case R.id.popup_delete_note:
                // Both deletes only ask here; the change happens in onChoice, with code 2 for the
                // note and 1 for the log.
                confirmDeleteNote(log.getDisplayName());
                return true;

            case R.id.popup_delete_log:
                confirmDeleteLog(log.getDisplayName());
                return true;

        }

        // Reached only for ids not listed above, since each case returns directly.
        return super.onContextItemSelected(item);
    }

    // region Private methods
    private void initViews() {
        // The layout must contain the toolbar, the swipe layout, android.R.id.list, the scroll
        // button and the summary and no-data views used elsewhere.
        setContentView(R.layout.listview);

        // listView is still null here, so getListView looks it up by android.R.id.list.
        listView = getListView();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        drawerManager = new DrawerMenu();
        drawerManager.setup();
        drawerManager.updateBadges();

        // The toggle kept from the drawer manager is what onPostCreate and onConfigurationChanged
        // forward to.
        drawerToggle = drawerManager.getDrawerToggle();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        scrollTopButton = (FloatingActionButton) findViewById(R.id.fab_action_scroll_top);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        // With the activity as scroll listener, onScroll drives the scroll-to-top button.
        listView.setOnScrollListener(this);
    }

    private void setSortOrder(int sortValue) {
        // Changing the sort resets the saved position to "0,0", so the re-sorted list opens at its
        // first row.
        Prefs.putInt("PrefSortBy", sortValue);
        Prefs.putString("PrefListViewPosition", "0,0");
        refreshData();
    }
    // endregion

    // region Common methods

    /**
     * Getter of {@link #listView}. If it's null initialize the correct list view.
     */
    public ListView getListView() {
        // Lazy lookup by android.R.id.list; it returns null until setContentView has run.
        if (listView == null) listView = (ListView) findViewById(android.R.id.list);
        return listView;
    }

    private void restoreListPosition() {
        // The position is stored as "index,offset", where offset is the top of the first visible
        // row in pixels. Example: "12,-40" puts row 12 at the top with 40 pixels scrolled out of
        // view. A negative index or one not below the item count falls back to row 0 and hides
        // the scroll-to-top button.
        String savedPosition = Prefs.getString("PrefListViewPosition", "0,0");
        String[] positionArray = savedPosition.split(",");
        // Both parts must parse as integers; the only writers here are saveListPosition and
        // setSortOrder, which store that form.
        int firstPosition = Integer.parseInt(positionArray[0]);
        int offset = Integer.parseInt(positionArray[1]);

        if (firstPosition >= 0 && firstPosition < listView.getCount()) {
            Logger.debug(getClass().getSimpleName() + " # restoreListViewPosition # restore position to "
                    + firstPosition + "," + offset);
            listView.setSelectionFromTop(firstPosition, offset);
            scrollTopButton.setVisibility(View.VISIBLE);
        } else {
            Logger.debug(getClass().getSimpleName() + " # restoreListViewPosition # restore position to 0,0");
            listView.setSelection(0);
            scrollTopButton.setVisibility(View.GONE);
        }
    }

    private void saveListPosition() {
        // Nothing is saved for a missing or empty list, so the last real position survives a load
        // that briefly shows no rows.
        if (listView != null && listView.getCount() > 0) {
            int position = listView.getFirstVisiblePosition();
            View firstChild = listView.getChildAt(0);
            // getTop of the first child is the pixel offset of the first visible row, negative
            // when it is partly scrolled off. Example: first visible row 7 drawn from -25 pixels
            // stores "7,-25".
            int offset = firstChild == null ? 0 : firstChild.getTop();
            String positionValue = position + "," + offset;
            Prefs.putString("PrefListViewPosition", positionValue);
            Logger.debug(getClass().getSimpleName() + " # saveListViewPosition # to " + positionValue);
        }
    }

    private void updateSelectedSummary() {
        TextView textView = (TextView) findViewById(R.id.summary_selected);
        // With no notes the text is cleared; otherwise it shows the selected and total counts, for
        // example 3 selected of 20 notes fills the format with "3" and "20".
        int listSize = cacheCollection.size();
        textView.setText(listSize > 0 ? String.format(getString(R.string.select_summary),
                "" + cacheCollection.countSelected(),
                "" + listSize) : "");
    }

    private void showNoDataView() {
        // Both the list and its swipe parent are hidden, so pull-to-refresh is unavailable while
        // the empty hint shows; hideNoDataView reverses each step.
        listView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        TextView noDataText = (TextView) findViewById(R.id.no_data_hint);
        // The hint text differs by YApp.isConnected.
        noDataText.setText(YApp.isConnected() ? R.string.alert_no_data_pro : R.string.alert_no_data);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        listView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);
        LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
    }

    private int getLoadingErrorCount() {
        int count = Prefs.getInt("PrefLoadingErrorCount", 0);
        // A null list returns 1 without touching the stored counter, which forces a load in
        // onResume; an empty list, or one whose first note has a normal id, returns the stored
        // count as it is.
        if (cacheCollection == null) {
            return 1;
        } else if (!cacheCollection.isEmpty() && cacheCollection.getNote(0).getId()
                == Integer.MIN_VALUE) {
            // A first note with id Integer.MIN_VALUE bumps the counter,
            // and after four bumps the next one resets it. Example: stored 4 becomes 5, which is
            // over the limit, so 0 is stored and returned, and this call no longer forces a
            // reload.
            if (++count <= 4) {
                Prefs.putInt("PrefLoadingErrorCount", count);
            } else {
                count = 0;
                Prefs.putInt("PrefLoadingErrorCount", count);
            }
        }
        return count;
    }
    // endregion

    // region Database queries
    private void updateCache(GeocacheLog log) {
        // The update runs on the calling thread. Only a true result reloads, while false keeps the
        // list but still clears selectedPosition; if the call throws, the stack trace is printed
        // and selectedPosition keeps its value.
        try {
            if (logRepository.update(log)) {
                loadData(true);
            }
            selectedPosition = Integer.MIN_VALUE;
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateCache with delete: reload on true, clear the row index, print the
     * stack trace on the exception.
     */
    private void deleteLog(GeocacheLog log) {
        try {
            if (logRepository.delete(log)) {
                loadData(true);
            }
            selectedPosition = Integer.MIN_VALUE;
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * insertCopy gets the tapped note from the duplicate menu entry and follows the same reload
     * and reset pattern.
     */
    private void markNeedsMaintenance(GeocacheLog log) {
        try {
            if (logRepository.insertCopy(log)) {
                loadData(true);
            }
            selectedPosition = Integer.MIN_VALUE;
        } catch (a.a.a.b.a.a_2 e) {
            e.printStackTrace();
        }
    }
    // endregion

    // region Data actions
    private void loadData(boolean floatDate) {
        // The flag is set before the task starts and cleared in onDataLoaded, so an interrupted
        // load repeats on the next onResume.
        Prefs.putBoolean("LoadData", true);

        // A load still running is cancelled first. onFilterApplied passes false for floatDate;
        // every other caller passes true.
        AppUtils.cancelTask(loadDataTask, true);
        loadDataTask = new LoadDataTask(getCurrentActivity(), floatDate);
        loadDataTask.execute();
    }

    private void refreshData() {
        AppUtils.cancelTask(refreshTask, true);
        // The sort task gets the current list and its sorted result arrives in onListReady.
        refreshTask = new ApplySortTask(getCurrentActivity(), cacheCollection);
        refreshTask.execute();
    }
    // endregion

    // region Dialogs
    private void confirmDeleteNotes() {
        // Bulk deletes need at least one selected row; otherwise only a toast appears.
        if (cacheCollection.countSelected() > 0) {
            ConfirmDialog dialog = new ConfirmDialog();
            // Code 4 makes onChoice start DeleteNotesTask.
            dialog.setTitleAndWhat(4,
                    getString(R.string.alert_confirm_delete_selected_notes));
            dialog.show(getSupportFragmentManager(), getTag());
        } else {
            ToastUtil.showToast(R.string.err_nothing_selected);
        }
    }

    private void confirmDeleteLogs() {
        if (cacheCollection.countSelected() > 0) {
            ConfirmDialog dialog = new ConfirmDialog();
            // Code 3 makes onChoice start DeleteLogsTask.
            dialog.setTitleAndWhat(3,
                    getString(R.string.alert_confirm_delete_selected_logs));
            dialog.show(getSupportFragmentManager(), getTag());
        } else {
            ToastUtil.showToast(R.string.err_nothing_selected);
        }
    }

    private void confirmDeleteLog(String itemName) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Code 1 makes onChoice delete the log at selectedPosition; the item name is placed into
        // the message.
        dialog.setTitleAndWhat(1,
                String.format(getResources().getString(R.string.alert_confirm_delete_log), itemName));
        dialog.show(getSupportFragmentManager(), getTag());
    }

    private void confirmDeleteNote(String itemName) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Code 2 makes onChoice clear the note at selectedPosition; the item name is placed into
        // the message.
        dialog.setTitleAndWhat(2,
                String.format(getResources().getString(R.string.alert_confirm_delete_note), itemName));
        dialog.show(getSupportFragmentManager(), getTag());
    }

    private void showChangeLog() {
        new ChangelogDialog().show(getSupportFragmentManager(), getTag());
    }

    private void showError(AlertDialogFragment.AlertType type) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setAlertType(type);
        dialog.show(getSupportFragmentManager(), getTag());
    }

    private void showFilters() {
        // A fresh DAO reads the earliest and latest note times on the calling thread so the filter
        // dialog can bound its date range; an applied filter arrives in onFilterApplied.
        FieldNoteDao repo = new FieldNoteDao();
        long minDate = repo.getAggregateTime(NoteEnums.SortOrder.MIN);
        long maxDate = repo.getAggregateTime(NoteEnums.SortOrder.MAX);

        FilterDialog dialog = new FilterDialog();
        dialog.setDateRange(minDate, maxDate);
        dialog.show(getSupportFragmentManager(), getTag());
    }

    private void showDateDialog(long dateMillis) {
        Bundle args = new Bundle();
        // The "time" argument carries the note's current time into the picker; the activity
        // implements its listener, onDateChosen.
        args.putLong("time", dateMillis);
        DialogFragment dialog = new DatePickerFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    private void showTimeDialog(long dateMillis) {
        Bundle args = new Bundle();
        // Opened after a date is chosen; the activity implements the picker's listener,
        // onTimeSelected.
        args.putLong("time", dateMillis);
        DialogFragment dialog = new TimePickerFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), TimePickerFragment.TAG);
    }

    private void showAddNotesDialog() {
        NotesDialog dialog = new NotesDialog();
        // The dialog receives the whole current list.
        dialog.setFieldNotes(cacheCollection);
        dialog.show(getSupportFragmentManager(), getTag());
    }

    private void startGcVote(String gcCode) {
        // The task is not kept in a field and gets the fragment manager and tag; a finished vote
        // reaches the activity through onVoted.
        new CheckWaypointTask(getCurrentActivity(), gcCode, getSupportFragmentManager(), getTag()).execute();
    }
    // endregion

    // region Listeners
    @Override
    public void onChoice(int what, ConfirmDialog.Choice choice) {
        // Only OK acts; any other choice leaves the list and selectedPosition as they are.
        if (choice.equals(ConfirmDialog.Choice.OK)) {
            // The what codes match the ones set by the confirm methods. 1 deletes the single log.
            // 2 answers the single note delete by rewriting the note text through clearLogCounter
            // and saving it. 3 and 4 delete logs or notes of every selected item. Codes 1 and 2
            // act on selectedPosition; 3 and 4 act on the whole list.
            switch (what) {
                case 1:
                    // The sentinel check makes a callback with no chosen row do nothing.
                    if (selectedPosition >= 0) {
                        deleteLog(cacheCollection.getNote(selectedPosition));
                    }
                    break;
                case 2:
                    if (selectedPosition >= 0) {
                        GeocacheLog log = cacheCollection.getNote(selectedPosition);
                        // The preference, true by default, is passed to clearLogCounter as its
                        // preserve flag.
                        boolean preserve = Prefs.getBoolean("PrefPreserveLogCounter", true);
                        log.setNote(AppUtils.clearLogCounter(log.getNote(), preserve));
                        updateCache(log);
                    }
                    break;
                case 3:
                    AppUtils.cancelTask(deleteLogsTask, true);
                    deleteLogsTask = new DeleteLogsTask(getCurrentActivity(), cacheCollection);
                    deleteLogsTask.execute();
                    break;
                case 4:
                    AppUtils.cancelTask(deleteNotesTask, true);
                    deleteNotesTask = new DeleteNotesTask(getCurrentActivity(), cacheCollection);
                    deleteNotesTask.execute();
                    break;
            }
        }
    }

    @Override
    public void onDataLoaded(FieldNoteList result, boolean success) {
        // The task must pass a non-null list, since isEmpty is called on it right away; the result
        // replaces the list even when success is false.
        cacheCollection = result;

        drawerManager.loadItems(cacheCollection.isEmpty());

        // Cleared once any result arrives, so the next onResume only re-sorts unless
        // getLoadingErrorCount reports errors.
        Prefs.putBoolean("LoadData", false);

        // Only a pull-to-refresh leaves the spinner running, so this turns back on the gesture
        // disabled in onRefresh.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }

        if (!success) {
            // On failure no sort pass runs; the toast and the summary update are all that happens.
            ToastUtil.showToast(R.string.err_load);
            updateSelectedSummary();
        } else if (cacheCollection.isEmpty()) {
            Logger.debug(getClass().getSimpleName() + " # onTaskCompletedLoad # NULL or EMPTY FieldNotes");
            // An empty successful load shows the hint and refreshes the menu without a sort pass.
            showNoDataView();
            updateSelectedSummary();
            supportInvalidateOptionsMenu();
        } else {
            Logger.debug(getClass().getSimpleName() + " # onTaskCompletedLoad # exec TaskRefreshData");
            // A non-empty list goes on to the sort task, whose result arrives in onListReady.
            refreshData();
        }
    }

    @Override
    public void onListReady(FieldNoteList result) {
        cacheCollection = result;

        if (!cacheCollection.isEmpty()) {
            // The adapter work is posted to the UI thread whichever thread calls back; the empty
            // branch and the summary and menu updates after it run on the calling thread without
            // waiting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("FieldNotesList # onRefreshData # refresh adapter");

                    hideNoDataView();

                    // A new adapter is built for each list; it reads cacheCollection directly, so
                    // it follows the list just stored.
                    CacheListAdapter adapter = new CacheListAdapter();
                    getListView().setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Registering here means rows only get a context menu once a non-empty list
                    // has been shown.
                    registerForContextMenu(getListView());

                    // Restores the value left by saveListPosition or setSortOrder, now that
                    // getCount reflects the new list.
                    restoreListPosition();
                }
            });
        } else {
            // The adapter is removed so no rows of an older list stay behind the hint.
            getListView().setAdapter(null);
            showNoDataView();
            ToastUtil.showToast(R.string.err_no_fieldnotes);
        }
        updateSelectedSummary();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onExported(int resultCode, String filePath) {
        // A nonzero code goes to showToast, the same call that other paths give string resource
        // ids; 0 is success.
        if (resultCode != 0) {
            ToastUtil.showToast(resultCode);
        } else if (Prefs.getBoolean("NotShowExportedInfo", false)) {
            ToastUtil.showToast(String.format(getString(R.string.done_file_write), filePath));
        } else {
            ExportDialog dialog = new ExportDialog();
            dialog.setDataPath(filePath);
            dialog.show(getSupportFragmentManager(), getTag());
        }
    }

    @Override
    public void onShareIntent(int resultCode, Intent intent) {
        // Same code rule as onExported; on success the share intent is wrapped in a chooser titled
        // with the share label.
        if (resultCode != 0) {
            ToastUtil.showToast(resultCode);
        } else {
            startActivity(Intent.createChooser(intent, YApp.getInstance().getText(R.string.label_share).toString()));
        }
    }

    @Override
    public void onActionFinished() {
        // Any finished UpdateLogTask action reloads the list from the database.
        loadData(true);
    }

    @Override
    public void onCountsLoaded(int total, int year, int month) {
        LinearLayout summaryView = (LinearLayout) findViewById(R.id.summary_layout);
        TextView textView = (TextView) findViewById(R.id.summary_founded);
        CalendarDate calendar = new CalendarDate();
        // The summary layout is only made visible once counts arrive.
        summaryView.setVisibility(View.VISIBLE);
        // Arguments fill the base summary string in order: total, current year, year count, month
        // in Roman numerals, month count.
        textView.setText(String.format(getString(R.string.base_summary),
                "" + total, "" + calendar.getYear(), "" + year, calendar.getRomanMonth(),
                "" + month));
    }

    @Override
    public void onFilterApplied() {
        Logger.debug(getClass().getSimpleName() + " # onFiltered # exec TaskLoadData");
        // Filters reload with false for floatDate; every other reload passes true.
        loadData(false);
    }

    @Override
    public void onDateChosen(long dateMillis) {
        // The date is only carried on while a row is still selected; the time picker starts from
        // the chosen date's millis.
        if (selectedPosition >= 0) {
            showTimeDialog(new CalendarDate(dateMillis).getTimeMillis());
        }
    }

    @Override
    public void onTimeSelected(long timeMillis) {
        if (selectedPosition >= 0) {
            CalendarDate userTime = new CalendarDate(timeMillis);
            GeocacheLog log = cacheCollection.getNote(selectedPosition);
            log.setTime(userTime.getTimeMillis());
            // The row index is cleared before updateCache, so it stays cleared even if the update
            // throws.
            selectedPosition = Integer.MIN_VALUE;

            updateCache(log);
        }
    }

    @Override
    public void onVoted(Marker result) {
        // Runs on the thread pool executor; the task is not kept in a field, so nothing here can
        // cancel it.
        new GcVoteTask(getCurrentActivity(), result)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // endregion

    // region Custom adapter and view holder
    /**
     * List adapter.
     */
    private class CacheListAdapter extends BaseAdapter
            implements View.OnCreateContextMenuListener {

        /**
         * Tapping a row opens Detail with the note id as a decimal string in IntentFieldNote.
         * getPositionForView maps the tapped view back to its row and returns INVALID_POSITION
         * when the view is not in the list, in which case nothing opens.
         */
        private final View.OnClickListener detailClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int position = getListView().getPositionForView(view);

                if (position != ListView.INVALID_POSITION) {
                    GeocacheLog log = cacheCollection.getNote(position);
                    Intent intent = new Intent(getCurrentContext(), Detail.class);
                    intent.putExtra("IntentFieldNote", Long.toString(log.getId()));
                    startActivity(intent);
                }
            }
        };

        /**
         * Writes a checkbox change into the note of that row, then refreshes the menu, whose logs
         * and action entries depend on the selection, and the selected summary.
         */
        private final CompoundButton.OnCheckedChangeListener checkListener
                = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                int position = getListView().getPositionForView(checkBox);

                if (position != ListView.INVALID_POSITION) {
                    cacheCollection.getNote(position).setSelected(isChecked);

                    supportInvalidateOptionsMenu();
                    updateSelectedSummary();
                }
            }
        };

        public int getCount() {
            // Reads cacheCollection on each call, so the count always comes from the field as it
            // is when the list view asks.
            return cacheCollection.size();
        }

        public Object getItem(int position) {
            return cacheCollection.getNote(position);
        }

        public long getItemId(int position) {
            // Item ids are just positions, so they do not follow a note across re-sorts.
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            GeocacheLog log = cacheCollection.getNote(position);

            // Rows are recycled: a new row is inflated and tagged with its holder only when no
            // view is given; otherwise the holder comes from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getCurrentContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout params of the row's root; the lint
                // warning for this is suppressed on the method.
                convertView = inflater.inflate(R.layout.list_item, null);

                viewHolder = createHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Every holder field is rebound for every position, because a recycled row still shows
            // the previous note's values.
            bindHolder(viewHolder, log);

            // Both listeners are attached again on each bind, so recycled and new rows behave
            // alike.
            convertView.setOnCreateContextMenuListener(this);
            convertView.setOnClickListener(detailClickListener);

            return convertView;
        }

        /* (non-Javadoc)
         * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // do nothing
        }

        // region Private methods
        private ItemViewHolder createHolder(View view) {
            // Each child is looked up once per inflated row, so recycled rows skip findViewById in
            // getView.
            ItemViewHolder holder = new ItemViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.value_code_name);
            holder.dateText = (TextView) view.findViewById(R.id.value_datetime);
            holder.typeText = (TextView) view.findViewById(R.id.value_type);
            holder.noteText = (TextView) view.findViewById(R.id.value_note);

            holder.typeImage = (ImageView) view.findViewById(R.id.img_type);
            holder.loggedLayout = view.findViewById(R.id.layout_logged);
            holder.favoriteImage = (ImageView) view.findViewById(R.id.img_favorite);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.checkLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
            holder.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

            return holder;
        }

        private void bindHolder(ItemViewHolder holder, GeocacheLog log) {
            // name text
            holder.nameText.setText(log.getDisplayName());

            // logged layout
            if (log.isLogged()) {
                // Logged notes get a green strip; others are set transparent explicitly so a
                // recycled row does not keep the green.
                holder.loggedLayout.setBackgroundColor(Icons.getColor(R.color.md_green_700));
            } else {
                holder.loggedLayout.setBackgroundColor(Icons.getColor(android.R.color.transparent));
            }

            // note text
            String note = log.getNote().trim();
            // Read as a string and parsed: 2 hides the note and 1 limits it to two lines, both
            // only when YApp.isConnected; other values leave the line limit untouched.
            int detailListValue = Integer.parseInt(Prefs.getString("PrefListDetailLogNote",
                    "0"));
            if (TextUtils.isEmpty(note)
                    || (YApp.isConnected() && detailListValue == 2)) {
                holder.noteText.setVisibility(View.GONE);
            } else {
                holder.noteText.setVisibility(View.VISIBLE);

                // set maximum lines
                if (YApp.isConnected() && detailListValue == 1) {
                    holder.noteText.setMaxLines(2);
                }

                // The output of formatNote is set as a spannable buffer.
                holder.noteText.setText(AppUtils.formatNote(note), TextView.BufferType.SPANNABLE);
            }

            // favorite icon
            if (log.isFavorite()) {
                holder.favoriteImage.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteImage.setVisibility(View.GONE);
            }

            // date text
            String dateFormat = Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm");
            CalendarDate calendarDate = new CalendarDate(log.getTime());
            calendarDate.setFormat(dateFormat);
            holder.dateText.setText(calendarDate.formatDate());

            // status icon & background
            int indicatorValue = Integer.parseInt(Prefs.getString("PrefStatusIndicator",
                    "1"));
            switch (indicatorValue) {
                case 1:
                case 2:
                    holder.typeImage.setVisibility(View.VISIBLE);
                    holder.typeImage.setImageResource(Icons.getLogIconRes(indicatorValue, log.getLogType()));
                    break;
                case 3:
                    holder.typeImage.setVisibility(View.GONE);
                    holder.mainLayout.setBackgroundColor(Icons.getLogIconRes(indicatorValue, log.getLogType()));
                    break;
                case 4:
                    holder.typeImage.setVisibility(View.VISIBLE);
                    holder.typeImage.setImageDrawable(Icons.createCircleDrawable(Icons.getLogIconRes(indicatorValue, log.getLogType())));
                    break;
                default:
                    holder.typeImage.setVisibility(View.GONE);
                    break;
            }

            // status text
            if (Prefs.getBoolean("PrefShowLogType", true)) {
                holder.typeText.setText(GeocacheUtil.getStatusText(log.getLogType(), false));
                holder.typeText.setVisibility(View.VISIBLE);

                // For modes 3 and 0 the type text is set to the main text size from resources;
                // other modes keep the size from the layout.
                if (indicatorValue == 3 || indicatorValue == 0) {
                    holder.typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCurrentContext()
                            .getResources().getDimension(R.dimen.text_size_main));
                }
            } else {
                holder.typeText.setVisibility(View.GONE);
            }

            // selection CheckBox
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(log.isSelected());
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            // Tapping the checkbox area flips the note's selection and then the checkbox found
            // inside that area, and refreshes the menu.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getListView().getPositionForView(view);

                    if (position != ListView.INVALID_POSITION) {
                        boolean isChecked = cacheCollection.getNote(position).isSelected();
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        cacheCollection.getNote(position).setSelected(!isChecked);
                        checkBox.setChecked(!isChecked);

                        supportInvalidateOptionsMenu();
                    }
                }
            });
        }
        // endregion
    }

    /**
     * View holder for list adapter.
     */
    private static class ItemViewHolder {
        /**
         * One row's child views, found once in createHolder and kept in the row's tag for reuse.
         */
        public TextView nameText;
        public TextView dateText;
        public TextView typeText;
        public TextView noteText;

        public ImageView typeImage;
        public View loggedLayout;
        public ImageView favoriteImage;
        public CheckBox checkBox;
        public LinearLayout checkLayout;
        public LinearLayout mainLayout;
    }
    // endregion
}
