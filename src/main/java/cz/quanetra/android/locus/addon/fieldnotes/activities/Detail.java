/*
 * Shows one stored field note so it can be viewed and edited, and saves the edits when the user
 * leaves with Back or Up. The note is found by the numeric id passed in the "IntentFieldNote"
 * extra. When Locus is installed, a LoadGeocacheTask fetches the matching geocache in the
 * background, and onGeocacheLoaded stores it in waypoint. From then on, waypoint decides the vote
 * panel, the vote FAB, several menu items and any automatic vote fetch. A vote travels from
 * GcVoteDialog to onVoted, then GcVoteTask, onVoteResult, FetchVotesTask and finally
 * onVotesResult, which replaces waypoint and redraws the vote views. The note, time and favorite
 * flag captured in onCreate let saveNote skip the write when none of them changed.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.CalendarDate;
import cz.quanetra.android.locus.addon.fieldnotes.core.ClipboardUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.EvernoteIntents;
import cz.quanetra.android.locus.addon.fieldnotes.core.GeocacheUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.VoteUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.DatePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.GcVoteDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.TagsDialog;
import cz.quanetra.android.locus.addon.fieldnotes.dialog.TimePickerFragment;
import cz.quanetra.android.locus.addon.fieldnotes.data.EverNoteTags;
import cz.quanetra.android.locus.addon.fieldnotes.data.FieldNoteDao;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheEntry;
import cz.quanetra.android.locus.addon.fieldnotes.data.GeocacheLog;
import cz.quanetra.android.locus.addon.fieldnotes.data.Marker;
import cz.quanetra.android.locus.addon.fieldnotes.data.NoteTemplates;
import cz.quanetra.android.locus.addon.fieldnotes.data.SmileyMap;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.FetchVotesTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.GcVoteTask;
import cz.quanetra.android.locus.addon.fieldnotes.tasks.LoadGeocacheTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the clipboard, to its own views and to the picker, vote, tags and task callbacks
 * itself, so every result comes back to the fields below on this one activity.
 */
public class Detail extends BaseActivity
        implements ClipboardManager.OnPrimaryClipChangedListener,
        View.OnClickListener,
        DatePickerFragment.OnDateChosenListener,
        GcVoteDialog.VoteListener,
        TagsDialog.TagsListener,
        TimePickerFragment.TimeSetListener,
        LoadGeocacheTask.LoadCallback,
        FetchVotesTask.VotesCallback,
        GcVoteTask.VoteListener {

    /**
     * Data.
     */
    private GeocacheLog fieldNote;
    /**
     * Holds the editable note text. It is disabled for logged notes, and saveNote and
     * onSaveInstanceState both read the text from here.
     */
    private EditText noteEdit;
    /**
     * Stays null until onGeocacheLoaded, onVotesResult or a state restore fills it. Every vote
     * view, vote FAB and listing menu item checks it before use.
     */
    private GeocacheEntry waypoint;
    /**
     * Created once in onCreate from the GC code and handed to GcVoteDialog; updateVoteDialogArgs
     * reloads its coordinate fields with vote values whenever waypoint changes.
     */
    private Marker voteSelector;

    /**
     * UI.
     */
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabFavorite, fabVote, fabChangeDate;
    private TextView valueCodeName;
    private ImageView imgFavorite;

    /**
     * Both task handles are kept so onStop can cancel them and onResume can tell, through
     * isCancelled, whether the geocache loader was stopped before it delivered.
     */
    private LoadGeocacheTask taskFindLocusWaypointId;
    private FetchVotesTask taskGcVoteGet;

    /**
     * Loads the note from the database before any view is touched; on any failure it finishes
     * early, before setContentView, so none of the view fields below are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getClass().getSimpleName() + " # onCreate # context = " + getCurrentContext());

        waypoint = null;
        fieldNote = null;

        // When the extra is missing or empty, id stays 0, no database read happens, fieldNote
        // stays null, and the error toast then ends the activity.
        long id = 0;
        final Intent intent = getCurrentIntent();
        final String fieldNoteExtra = intent.getStringExtra("IntentFieldNote");
        // This marker value closes the screen at once, without a layout or a database read.
        if ("ListingFromListView".equalsIgnoreCase(fieldNoteExtra)) {
            finish();
        } else {
            // Zkusit načíst z databáze/z tabulky
            if (!TextUtils.isEmpty(fieldNoteExtra)) {
                // The extra carries the note id as decimal text, for example "42" reads note 42.
                id = Long.parseLong(fieldNoteExtra);
            }
            if (id > 0) {
                fieldNote = new FieldNoteDao().getById(id);
            }

            if (fieldNote == null) {
                ToastUtil.showToast(R.string.err_load_item);
                finish();
            } else {
                // Nový layout
                setContentView(R.layout.detail);

                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (null != toolbar) {
                    // Set toolbar.
                    setSupportActionBar(toolbar);
                    assert getSupportActionBar() != null;
                    // Enable the Up button.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }

                // Without Locus the loader never starts, so waypoint stays null, the vote UI stays
                // hidden and valueCodeName never gets its click listener.
                if (YApp.isLocusInstalled()) {
                    taskFindLocusWaypointId = new LoadGeocacheTask(getCurrentActivity(), fieldNote.getGcCode());
                    taskFindLocusWaypointId.execute();
                }

                // UI
                fabMenu = (FloatingActionMenu) findViewById(R.id.fab_multiple_actions);
                fabFavorite = (FloatingActionButton) findViewById(R.id.fab_action_set_favorite);
                fabChangeDate = (FloatingActionButton) findViewById(R.id.fab_action_change_date);
                fabVote = (FloatingActionButton) findViewById(R.id.fab_action_vote);
                valueCodeName = (TextView) findViewById(R.id.value_code_name);
                imgFavorite = (ImageView) findViewById(R.id.img_favorite);
                noteEdit = (EditText) findViewById(R.id.edit_note);

                // Clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Each clip change rebuilds the options menu so the clipboard entry in the
                // templates submenu shows the current text; onDestroy removes this listener.
                clipboard.addPrimaryClipChangedListener(this);

                installKeyboardListener();

                // Dotyk mimo FAB zavre fabMenu
                final LinearLayout layout = (LinearLayout) findViewById(R.id.root);
                // Returning true consumes every touch on the root layout; the only effect is
                // closing an open FAB menu with animation.
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Silent user action ...
                        if (fabMenu.isOpened()) {
                            fabMenu.close(true);
                        }
                        return true;
                    }
                });

                valueCodeName.setText(fieldNote.getDisplayName());

                // The note is trimmed once here. This trimmed text becomes the original note, and
                // saveNote compares it with the trimmed editor text.
                final String note = fieldNote.getNote().trim();
                // A logged note is shown formatted and read-only; an unlogged one shows its raw
                // text with the cursor placed after the last character.
                if (fieldNote.isLogged()) {
                    noteEdit.setText(AppUtils.formatNote(note));
                    noteEdit.setEnabled(false);
                } else {
                    noteEdit.setText(note);
                    noteEdit.setSelection(note.length());
                    noteEdit.setEnabled(true);
                }

                // Defaultni hodnoty k ulozeni
                fieldNote.setOriginalNote(note);
                // These snapshots, together with the original note set just above, are what
                // saveNote compares against. For example, toggling favorite twice brings
                // isFavorite back to its original value, and if nothing else changed no write
                // happens.
                fieldNote.setOriginalTime(fieldNote.getTime());
                fieldNote.setOriginalFavorite(fieldNote.isFavorite());

                voteSelector = new Marker(fieldNote.getGcCode());
            }
        }
    }

    /**
     * Redraws the date, vote panel, FABs, type text and status icon on every resume, so preference
     * changes made elsewhere take effect on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getClass().getSimpleName() + " # onResume # context = " + getCurrentContext());
        // A geocache loader that onStop cancelled before the waypoint arrived starts again.
        if (waypoint == null && taskFindLocusWaypointId != null && taskFindLocusWaypointId.isCancelled()) {
            taskFindLocusWaypointId = new LoadGeocacheTask(getCurrentActivity(), fieldNote.getGcCode());
            taskFindLocusWaypointId.execute();
        }

        // Načíst a zobrazit typ
        final TextView valueType = (TextView) findViewById(R.id.value_type);
        // The same value_datetime view is rewritten later by onTimeSelected after the user picks a
        // new time.
        TextView valueDateTime = (TextView) findViewById(R.id.value_datetime);
        ImageView status = (ImageView) findViewById(R.id.img_type);

        // Zobrazit datum a cas
        String dateFormat = Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm");
        // The display pattern comes from the DateFormatShow preference, which defaults to "dd.MM.
        // yyyy HH:mm".
        CalendarDate cd = new CalendarDate(fieldNote.getTime());
        cd.setFormat(dateFormat);
        valueDateTime.setText(cd.formatDate());

        // Zobrazit info o GC Voting
        updateVoteInfo();

        // FAB
        updateVoteFab();
        updateFavoriteFab();

        // Typ
        int indicatorValue = Integer.parseInt(Prefs.getString("PrefStatusIndicator", "1"));
        valueType.setText(GeocacheUtil.getStatusText(fieldNote.getLogType(), false));

        // PrefStatusIndicator is stored as text and parsed. Values 1 and 2 go straight to
        // Icons.getLogDrawable, 4 draws a filled circle, and any other value, such as "3", falls
        // back to style 1.
        if (indicatorValue == 2 || indicatorValue == 1) {
            status.setImageDrawable(Icons.getLogDrawable(indicatorValue, fieldNote.getLogType()));
        } else if(indicatorValue == 4) {
            // The int returned for style 4 is passed on as the circle's color.
            int color = Icons.getLogIconRes(4, fieldNote.getLogType());
            status.setImageDrawable(Icons.createCircleDrawable(color));
        } else {
            status.setImageDrawable(Icons.getLogDrawable(1, fieldNote.getLogType()));
        }

        final View layoutLogged = findViewById(R.id.layout_logged);
        // A logged note gets a green band behind the logged layout; otherwise the band is
        // transparent, which also clears a green band left from an earlier resume.
        if (fieldNote.isLogged()) {
            layoutLogged.setBackgroundColor(Icons.getColor(R.color.md_green_700));
        } else {
            layoutLogged.setBackgroundColor(Icons.getColor(android.R.color.transparent));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(getClass().getSimpleName() + " # onStop # context = " + getCurrentContext());

        // Nechceme nechat viset Context ... vypnout tasky
        Logger.debug(getClass().getSimpleName() + " # onStop # cancel task's (mTaskFindLocusWaypointId, mTaskGcVoteGet)");
        // Both tasks are cancelled so their callbacks do not reach a stopped activity. onResume
        // starts the geocache loader again when it had not delivered the waypoint.
        AppUtils.cancelTask(taskFindLocusWaypointId, true);
        AppUtils.cancelTask(taskGcVoteGet, true);
    }

    @Override
    protected void onDestroy() {
        // The clipboard listener added in onCreate is removed, so the clipboard no longer holds
        // this activity.
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    /**
     * Copies the current editor text into fieldNote before serializing, so unsaved edits survive a
     * rebuild. The text is stored untrimmed here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(getClass().getSimpleName() + " # onSaveInstanceState # context = " + getCurrentContext());

        if (fieldNote != null) {
            Logger.debug(getClass().getSimpleName() + " # onSaveInstanceState # save fieldnote");
            fieldNote.setNote(noteEdit.getText().toString());
            outState.putSerializable("BundleDetailData", fieldNote);
        }

        if (waypoint != null) {
            Logger.debug(getClass().getSimpleName() + " # onSaveInstanceState # save waypoint");
            // The waypoint is saved as bytes through toBytes and rebuilt in onRestoreInstanceState
            // by the GeocacheEntry byte constructor.
            outState.putByteArray("BundleWpt", waypoint.toBytes());
        }
    }

    /**
     * Runs after onCreate, so a restored note replaces the copy onCreate read from the database.
     * The loader started in onCreate can still overwrite a restored waypoint when it finishes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            Logger.debug(getClass().getSimpleName() + " # onRestoreInstanceState # restore fieldnote and waypoint");
            if (savedInstanceState.containsKey("BundleDetailData")) {
                fieldNote = (GeocacheLog) savedInstanceState.getSerializable("BundleDetailData");
            }
            if (savedInstanceState.containsKey("BundleWpt")) {
                try {
                    waypoint = new GeocacheEntry(savedInstanceState.getByteArray("BundleWpt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches clicks by view id. The listeners are attached in onGeocacheLoaded,
     * updateVoteInfo, updateFavoriteFab, updateVoteFab and updateFabLayout, only for views those
     * methods make visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.value_code_name:
                Logger.debug(getClass().getSimpleName() + " # onClick # getCacheName");
                // Provedeme manualně při kliknutí na popsaný element ...
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pozor - aktuální plný název cache uložím jen do FieldNote
                        if (GeocacheUtil.isValidGcCode(fieldNote.getGcCode())) {
                            if (waypoint != null) {
                                String gcGeocacheName = waypoint.detail.getCacheName();
                                // Mám název cache?
                                if (!TextUtils.isEmpty(gcGeocacheName)) {
                                    fieldNote.setCacheName(gcGeocacheName);
                                    valueCodeName.setText(fieldNote.getDisplayName());
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.vote_logo_gc_vote:
            case R.id.vote_value_gc_vote:
            case R.id.vote_value_gc_vote_my:
                // Show info about voting
                if (waypoint != null) {
                    // Negative counts and votes are clamped to 0, and the average passes through
                    // AppUtils.roundTo with precision 1 before being turned into rating text for
                    // the toast.
                    int votesCount = waypoint.detail.getVoteCount() > 0 ? waypoint.detail.getVoteCount() : 0;
                    float votesGlobal = waypoint.detail.getVoteAverage() > 0 ? AppUtils.roundTo(waypoint.detail.getVoteAverage(), 1) : 0;
                    String strGlobal = VoteUtil.getRatingText(votesGlobal);
                    float votesMy = waypoint.detail.getMyVote() > 0 ? waypoint.detail.getMyVote() : 0;
                    String strVotesMy = VoteUtil.getRatingText(votesMy);
                    if(votesCount >= 0 || votesMy >= 0) {
                        ToastUtil.showToast(String.format(getString(R.string.gc_vote_info), "" + votesGlobal, strGlobal, "" + votesCount, "" + votesMy, strVotesMy));
                    }
                }
                break;

            case R.id.fab_action_vote:
                fabMenu.close(false);
                showVoteDialog();
                break;

            case R.id.fab_action_set_favorite:
                fabMenu.close(false);
                // The favorite flag changes in memory only; saveNote writes it later because
                // isFavorite then differs from isOriginalFavorite.
                boolean favorite = !fieldNote.isFavorite();
                fieldNote.setFavorite(favorite);
                updateFavoriteFab();
                if (fieldNote.isFavorite()) {
                    ToastUtil.showToast(R.string.checked_as_favorite);
                } else {
                    ToastUtil.showToast(R.string.checked_as_not_favorite);
                }
                break;

            case R.id.fab_action_change_date:
                fabMenu.close(false);
                showDatePicker();
                break;
        }
    }

    /**
     * A logged note closes without saving, since its editor is read-only; an unlogged note is
     * saved first.
     */
    @Override
    public void onBackPressed() {
        if (fieldNote.isLogged()) {
            finish();
        } else {
            saveAndFinish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, @SuppressWarnings("NullableProblems") KeyEvent event) {
        // Vypnout MENU button
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            // Pro ostatni klavesy nechat provest vychozi chovani
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clipboard manager callback.
     */
    @Override
    public void onPrimaryClipChanged() {
        // Forces onPrepareOptionsMenu to run again so the clipboard item in the templates submenu
        // matches the new clip.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected String getTag() {
        // Also serves as the fragment tag for the vote and tags dialogs.
        return AppUtils.addPrefix(this.getClass().getSimpleName());
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_detail;
    }

    /**
     * Rebuilds the menu visibility from the current state each time the menu is prepared: Locus
     * and Evernote availability, the loaded waypoint, the logged flag and the log type.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemTemplates = menu.findItem(R.id.menu_templates);
        SubMenu subMenuTemplates = itemTemplates.getSubMenu();
        // The submenu is cleared first because this method runs again on each invalidation, and
        // the items would otherwise pile up as duplicates.
        subMenuTemplates.clear();

        // Stays null outside the Locus branch, which the template check below treats the same as
        // an empty clipboard.
        String clipboardText = null;
        if (YApp.isLocusInstalled()) {
            // Show listing option only if attached to some listing
            if (waypoint != null && waypoint.getLocusId() > 0) {
                menu.findItem(R.id.menu_show_listing).setVisible(true);
                menu.findItem(R.id.menu_update_gc_vote).setVisible(waypoint.isGeocache());
                menu.findItem(R.id.menu_evernote_new).setVisible(true);
            } else {
                menu.findItem(R.id.menu_show_listing).setVisible(false);
                menu.findItem(R.id.menu_update_gc_vote).setVisible(false);
                menu.findItem(R.id.menu_evernote_new).setVisible(false);
            }

            // Nahrat text do clipboardu
            if (Prefs.getBoolean("PrefAddClipboardToMenu", true)) {
                clipboardText = ClipboardUtil.getText();
                if (!TextUtils.isEmpty(clipboardText)) {
                    // The clipboard entry uses item id 99 with order Menu.NONE, so it sorts ahead
                    // of the templates numbered from 1. onOptionsItemSelected inserts its title
                    // into the note.
                    subMenuTemplates.add(Menu.NONE, 99, Menu.NONE, clipboardText)
                            .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clipboard_outline_white_24dp, null));
                }
            }

            // Evernote items are hidden last, which overrides the visibility that was set for
            // menu_evernote_new above.
            if (!YApp.isEvernoteInstalled()) {
                menu.findItem(R.id.menu_evernote_search).setVisible(false);
                menu.findItem(R.id.menu_evernote_new).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_update_gc_vote).setVisible(false);
            menu.findItem(R.id.menu_show_listing).setVisible(false);
            menu.findItem(R.id.menu_evernote_search).setVisible(false);
            menu.findItem(R.id.menu_evernote_new).setVisible(false);
        }

        if (!fieldNote.isLogged()) {
            // Nahrat sablony pro poznamky
            final NoteTemplates items = new NoteTemplates();
            // clipboardText is null or empty when Locus is unavailable, when the preference is off or
            // when the clipboard is empty. The submenu is hidden only if there are also no
            // templates.
            if (items.isEmpty() && TextUtils.isEmpty(clipboardText)) {
                itemTemplates.setVisible(false);
            } else {
                // Every template gets the shared id 100 and order i + 1, keeping the stored order.
                // Its title is what is inserted, and it gets a smiley icon when SmileyMap finds a
                // smiley in the text.
                List<String> templates = items.getTemplates();
                for (int i = 0; i < templates.size(); i++) {
                    String tag = templates.get(i);
                    MenuItem item = subMenuTemplates.add(Menu.NONE, 100, i + 1, tag);
                    if (SmileyMap.containsSmiley(tag)) {
                        item.setIcon(SmileyMap.getSmileyDrawable(getCurrentContext(), tag));
                    } else {
                        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tag_text_outline_white_24dp, null));
                    }
                }
            }
        } else {
            // A logged note is read-only, so every editing item is removed.
            menu.findItem(R.id.menu_markdown).setVisible(false);
            menu.findItem(R.id.menu_link_gc_how_to_format_markdown).setVisible(false);
            menu.findItem(R.id.menu_templates).setVisible(false);
            menu.findItem(R.id.menu_smiles).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        }

        // Only active cache have vote
        if (fieldNote.getLogType() != 0) {
            // Only log type 0 may refresh votes; this overrides the visibility chosen in the Locus
            // branch.
            menu.findItem(R.id.menu_update_gc_vote).setVisible(false);
        }

        // Hide = schovat MENU FAB pri ukazani menu
        if (hasWindowFocus() && fabMenu.isOpened()) {
            // The FAB menu is closed without animation when the options menu is prepared while the
            // window has focus, so the two menus never show together.
            fabMenu.close(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always returns true, which also consumes ids not matched below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Silent user action - zavrit MENU FAB, pokud je zobrazene
        if (fabMenu.isOpened()) {
            fabMenu.close(false);
        }

        final int menuId = item.getItemId();
        switch (menuId) {
            // Ids 99 and 100 are the dynamic clipboard and template items from
            // onPrepareOptionsMenu; their titles are inserted at the cursor.
            case 99:
                AppUtils.insertText(noteEdit, item.getTitle().toString());
                break;

            case 100:
                AppUtils.insertText(noteEdit, item.getTitle().toString());
                break;

            case android.R.id.home:
                // Up saves for logged notes too; saveNote still writes nothing when the note, time
                // and favorite are unchanged.
                saveAndFinish();
                break;

            case R.id.menu_markdown_header_1:
                // Each markdown item passes its own style number to AppUtils.insertMarkdown, which
                // edits noteEdit in place.
                AppUtils.insertMarkdown(noteEdit, 1);
                break;

            case R.id.menu_markdown_header_2:
                AppUtils.insertMarkdown(noteEdit, 2);
                break;

            case R.id.menu_markdown_header_3:
                AppUtils.insertMarkdown(noteEdit, 3);
                break;

            case R.id.menu_markdown_italic:
                AppUtils.insertMarkdown(noteEdit, 4);
                break;

            case R.id.menu_markdown_bold:
                AppUtils.insertMarkdown(noteEdit, 5);
                break;

            case R.id.menu_markdown_bold_italic:
                AppUtils.insertMarkdown(noteEdit, 9);
                break;

            case R.id.menu_markdown_hyperlink:
                AppUtils.insertMarkdown(noteEdit, 6);
                break;

            case R.id.menu_markdown_line:
                AppUtils.insertMarkdown(noteEdit, 7);
                break;

            case R.id.menu_smile_smile:
                // Each smiley item inserts its bracketed code at the cursor.
                AppUtils.insertText(noteEdit, "[:)]");
                break;

            case R.id.menu_smile_frown:
                AppUtils.insertText(noteEdit, "[:(]");
                break;

            case R.id.menu_smile_big_smile:
                AppUtils.insertText(noteEdit, "[:D]");
                break;

            case R.id.menu_smile_tongue:
                AppUtils.insertText(noteEdit, "[:P]");
                break;

            case R.id.menu_smile_wink:
                AppUtils.insertText(noteEdit, "[;)]");
                break;

            case R.id.menu_smile_question:
                AppUtils.insertText(noteEdit, "[?]");
                break;

            case R.id.menu_smile_cool:
                AppUtils.insertText(noteEdit, "[8D]");
                break;

            case R.id.menu_smile_blush:
                AppUtils.insertText(noteEdit, "[:I]");
                break;

            case R.id.menu_smile_evil:
                AppUtils.insertText(noteEdit, "[}:)]");
                break;

            case R.id.menu_smile_clown:
                AppUtils.insertText(noteEdit, "[:o)]");
                break;

            case R.id.menu_smile_black_eye:
                AppUtils.insertText(noteEdit, "[B)]");
                break;

            case R.id.menu_smile_shy:
                AppUtils.insertText(noteEdit, "[8)]");
                break;

            case R.id.menu_smile_shocked:
                AppUtils.insertText(noteEdit, "[:O]");
                break;

            case R.id.menu_smile_angry:
                AppUtils.insertText(noteEdit, "[:(!]");
                break;

            case R.id.menu_smile_dead:
                AppUtils.insertText(noteEdit, "[xx(]");
                break;

            case R.id.menu_smile_sleepy:
                AppUtils.insertText(noteEdit, "[|)]");
                break;

            case R.id.menu_smile_kisses:
                AppUtils.insertText(noteEdit, "[:X]");
                break;

            case R.id.menu_smile_approve:
                AppUtils.insertText(noteEdit, "[^]");
                break;

            case R.id.menu_smile_disapprove:
                AppUtils.insertText(noteEdit, "[V]");
                break;

            case R.id.menu_smile_eightball:
                AppUtils.insertText(noteEdit, "[8]");
                break;

            case R.id.menu_show_listing:
                Logger.debug(getClass().getSimpleName() + " # onOptionsItemSelected # show listing");
                if (waypoint != null) {
                    // The note is saved before the listing opens, so edits are stored even if this
                    // screen is not resumed. The Locus id and the note id, as text, are passed on.
                    saveNote();
                    AppUtils.openFieldNote(getCurrentContext(), waypoint.getLocusId(), Long.toString(fieldNote.getId()));
                }
                break;

            case R.id.menu_update_gc_vote:
                // A refresh from the menu shows a toast; the automatic refresh from
                // onGeocacheLoaded passes false.
                fetchGcVote(true);
                break;

            case R.id.menu_evernote_search:
                EvernoteIntents.searchEvernote(this, fieldNote.getGcCode());
                break;

            case R.id.menu_evernote_new:
                final EverNoteTags tags = new EverNoteTags();
                // When tags are stored, the user chooses them in TagsDialog and onTagsSelected
                // creates the note; otherwise the note is created at once with null tags.
                if (tags.hasTags()) {
                    showEvernoteNewDialog();
                } else {
                    EvernoteIntents.createEvernoteNote(this, fieldNote, null, waypoint);
                }
                break;

            case R.id.menu_clear_note:
                boolean preserveCounter = Prefs.getBoolean("PrefPreserveLogCounter", true);
                // The PrefPreserveLogCounter preference, true by default, decides whether
                // AppUtils.clearLogCounter keeps the log counter while clearing the text.
                final String note = AppUtils.clearLogCounter(noteEdit.getText().toString(), preserveCounter);
                noteEdit.setText(note);
                break;

            case R.id.menu_remove_accents:
                removeAccents();
                break;

            case R.id.menu_clear_clipboard:
                ClipboardUtil.clearClipboard();
                break;

            case R.id.menu_link_gc_how_to_format_markdown:
                AppUtils.openUrl("https://support.groundspeak.com/index.php?pg=file&from=2&id=789");
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Callback volany pri zmene data.
     */
    @Override
    public void onDateChosen(long date) {
        // Picking a date only opens the time picker, seeded with the chosen day's millis. The
        // note's time changes in onTimeSelected, so cancelling the time picker leaves it
        // untouched.
        showTimePicker(new CalendarDate(date).getTimeMillis());
    }

    /**
     * Callback volany po vybrani casu.
     */
    @Override
    public void onTimeSelected(long time) {
        // Writing the new millis into fieldNote makes getTime differ from getOriginalTime, so the
        // next saveNote writes the note even if the text did not change.
        CalendarDate cd = new CalendarDate(time);
        TextView valueDateTime = (TextView) findViewById(R.id.value_datetime);
        fieldNote.setTime(cd.getTimeMillis());
        cd.setFormat(Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm"));
        valueDateTime.setText(cd.formatDate());
    }

    /**
     * Callback volany po vybrani votu v dialogu.
     */
    @Override
    public void onVoted(Marker data) {
        // Sends the chosen vote in the background; the task reports back through onVoteResult.
        new GcVoteTask(getCurrentActivity(), data).execute();
    }

    /**
     * Callback volany po odeslani votu.
     */
    @Override
    public void onVoteResult(int result) {
        // Dotazovat se na webu, zda uz se vote uspesne ulozil?
        if (result == 0) {
            // Result 0 means the vote was sent. Any running fetch is cancelled and a new one, with
            // a toast, reloads the votes, so only the newest result reaches onVotesResult. Other
            // results leave the screen as it is.
            AppUtils.cancelTask(taskGcVoteGet, true);
            taskGcVoteGet = new FetchVotesTask(getCurrentActivity(), waypoint, true);
            taskGcVoteGet.execute();
        }
    }

    /**
     * Callback volany po dokonceni ziskani hodnot z webu.
     */
    @Override
    public void onVotesResult(int result, GeocacheEntry data) {
        // Only a successful fetch with data replaces waypoint; on failure the current vote values
        // stay.
        if (result == 0 && data != null) {
            // Ulozit zmenene informace o votu do waypointu
            waypoint = data;

            // Zobrazit nove informace o votu
            updateVoteDialogArgs();
            updateVoteInfo();
        }
    }

    /**
     * Callback volany po nacteni geocache z LM.
     */
    @Override
    public void onGeocacheLoaded(GeocacheEntry data) {
        // Ulozit nacteny waypoint
        waypoint = data;

        // Zobrazit informace o votu
        valueCodeName.setOnClickListener(this);
        // The vote dialog arguments are refreshed before the FAB and panel are redrawn, so a vote
        // opened right after loading shows the loaded values.
        updateVoteDialogArgs();
        updateVoteFab();
        updateVoteInfo();

        // Obnovit pouze vybrane polozky
        supportInvalidateOptionsMenu();

        // With PrefVoteAutoUpdate on, which is off by default, votes are fetched again quietly as
        // soon as the geocache arrives.
        boolean autoUpdate = Prefs.getBoolean("PrefVoteAutoUpdate", false);
        if (waypoint != null && autoUpdate) {
            fetchGcVote(false);
        }
    }

    /**
     * Callback volany z dialogu po nastaveni taggu k evernote.
     */
    @Override
    public void onTagsSelected(ArrayList<String> tags) {
        // Completes the tagged branch of menu_evernote_new with the tags the user chose.
        EvernoteIntents.createEvernoteNote(this, fieldNote, tags, waypoint);
    }

    /**
     * Zobrazit dialog.
     */
    private void showDatePicker() {
        // The picker reads the note's current time from the "time" argument; onDateChosen receives
        // the result.
        Bundle args = new Bundle();
        args.putLong("time", fieldNote.getTime());
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * Zobrazit dialog.
     */
    private void showTimePicker(long date) {
        // Takes the millis of the chosen date so the time picker keeps the new day.
        Bundle args = new Bundle();
        args.putLong("time", date);
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), TimePickerFragment.TAG);
    }

    /**
     * Zobrazit dialog.
     */
    private void showVoteDialog() {
        // The dialog receives the shared voteSelector instance, holding whatever
        // updateVoteDialogArgs last wrote; the chosen vote comes back through onVoted.
        GcVoteDialog dialog = new GcVoteDialog();
        dialog.setGcVote(voteSelector);
        dialog.show(getSupportFragmentManager(), getTag());
    }

    /**
     * Zobrazit dialog.
     */
    private void showEvernoteNewDialog() {
        TagsDialog dialog = new TagsDialog();
        // This dialog is shown through getFragmentManager, unlike the other dialogs, which use
        // getSupportFragmentManager.
        dialog.show(getFragmentManager(), getTag());
    }

    // ============================= UI & misc =================================

    private void updateVoteInfo() {
        // The vote panel is shown only when Locus is installed, PrefShowVoteInDetail is on, a
        // waypoint is loaded, the note is found-it and the waypoint is a geocache. Otherwise every
        // vote view is hidden.
        final LinearLayout info = (LinearLayout) findViewById(R.id.vote_info);
        final LinearLayout vote = (LinearLayout) findViewById(R.id.vote_values_gc_vote);
        final TextView votes = (TextView) findViewById(R.id.vote_value_favorite);
        final ImageView imgFav = (ImageView) findViewById(R.id.vote_logo_gc_vote);
        final ImageView gcVote = (ImageView) findViewById(R.id.vote_value_gc_vote);
        final ImageView gcVoteMy = (ImageView) findViewById(R.id.vote_value_gc_vote_my);

        // Dle nastaveni
        boolean showVote = true;
        if (!Prefs.getBoolean("PrefShowVoteInDetail", true)) {
            showVote = false;
        }

        if (!YApp.isLocusInstalled()) {
            showVote = false;
        }

        // Jinak chceme zobrazit vote
        if (YApp.isLocusInstalled() && waypoint != null && showVote && fieldNote.isFoundIt() && waypoint.isGeocache()) {
            info.setVisibility(View.VISIBLE);
            vote.setVisibility(View.VISIBLE);
            imgFav.setVisibility(View.VISIBLE);
            imgFav.setOnClickListener(this);
            gcVote.setVisibility(View.VISIBLE);
            gcVote.setOnClickListener(this);
            gcVoteMy.setVisibility(View.VISIBLE);
            gcVoteMy.setOnClickListener(this);
            votes.setVisibility(View.VISIBLE);
            gcVote.setImageDrawable(Icons.createRatingDrawable(waypoint.detail.getVoteAverage()));
            gcVoteMy.setImageDrawable(Icons.createRatingDrawable(waypoint.detail.getMyVote()));
            // Favorite points appear as a count with an "x", for example 12 gives "12x"; zero or a
            // negative value gives "0x".
            votes.setText(waypoint.detail.getFavoritePoints() > 0 ? waypoint.detail.getFavoritePoints() + "x" : "0x");
        } else {
            info.setVisibility(View.GONE);
            vote.setVisibility(View.GONE);
            imgFav.setVisibility(View.GONE);
            gcVote.setVisibility(View.GONE);
            gcVoteMy.setVisibility(View.GONE);
            votes.setVisibility(View.GONE);
        }
    }

    /**
     * Remove accents from the note text.
     */
    private void removeAccents() {
        // An empty note is left as it is; otherwise the whole text is replaced, so the cursor
        // position is not kept.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = noteEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    noteEdit.setText(AppUtils.removeAccents(text));
                }
            }
        });
    }

    /**
     * Save fieldnote.
     */
    private void saveNote() {
        // Writes only when the text, time or favorite flag differs from the snapshot taken in
        // onCreate; saving an unchanged note does nothing.
        Logger.debug(getClass().getSimpleName() + " # save() # save fieldnote");

        // The editor text is trimmed to match the trimmed original from onCreate, so added leading
        // or trailing spaces alone do not count as a change.
        final String editedNote = noteEdit.getText().toString().trim();

        // Jen pokud se neco zmenilo
        if (!fieldNote.getOriginalNote().equals(editedNote) ||
                fieldNote.getOriginalTime() != fieldNote.getTime() ||
                fieldNote.isOriginalFavorite() != fieldNote.isFavorite()) {

            // The template is applied with the current waypoint, which may still be null when no
            // geocache was loaded.
            String userNote = AppUtils.applyTemplate(editedNote, waypoint, fieldNote);
            fieldNote.setNote(userNote);

            try {
                // On success LoadData is set to true. If the call throws either caught exception,
                // an error toast shows and LoadData is left unchanged.
                FieldNoteDao.b(getCurrentContext(), YApp.getSession(), fieldNote);
                Prefs.putBoolean("LoadData", true);
            } catch (a.a.a.b.a.a_2 | SQLiteException e) {
                e.printStackTrace();
                ToastUtil.showToast(R.string.err_fieldnote_saved);
            }
        }
    }

    /**
     * Save & finish.
     */
    private void saveAndFinish() {
        // Finishes even when saveNote failed and showed its error toast.
        Logger.debug(getClass().getSimpleName() + " # saveAndFinish() # save fieldnote and finish");
        saveNote();
        finish();
    }

    /**
     * Update UI.
     */
    private void updateFavoriteFab() {
        // With PrefFabHideLabels on, each visible FAB here loses its label.
        final boolean hide = Prefs.getBoolean("PrefFabHideLabels", false);

        // The favorite FAB is offered only for found-it, unlogged notes. The star image is shown only
        // while the note is marked favorite.
        if (fieldNote.isFoundIt() && fieldNote.isFavorite() && !fieldNote.isLogged()) {
            imgFavorite.setVisibility(View.VISIBLE);
            fabFavorite.setVisibility(View.VISIBLE);
            fabFavorite.setLabelText(getString(R.string.cancel_as_favorite));
            fabFavorite.setOnClickListener(this);
            if (hide) {
                fabFavorite.setLabelVisibility(View.GONE);
            }
        } else if (fieldNote.isFoundIt() && !fieldNote.isFavorite() && !fieldNote.isLogged()) {
            imgFavorite.setVisibility(View.GONE);
            fabFavorite.setVisibility(View.VISIBLE);
            fabFavorite.setLabelText(getString(R.string.check_as_favorite));
            fabFavorite.setOnClickListener(this);
            if (hide) {
                fabFavorite.setLabelVisibility(View.GONE);
            }
        } else {
            imgFavorite.setVisibility(View.GONE);
            fabFavorite.setVisibility(View.GONE);
        }

        // Each FAB update ends by re-checking whether any FAB is still visible, so the container
        // is hidden when all three are gone.
        updateFabLayout();
    }

    /**
     * Update UI.
     */
    private void updateVoteFab() {
        // Reads the same PrefFabHideLabels preference as the other FAB methods, so their labels
        // hide together.
        final boolean hide = Prefs.getBoolean("PrefFabHideLabels", false);

        // Voting needs Locus, a loaded votable geocache with voting enabled and a found-it note. If
        // any of these is missing, the button is hidden.
        boolean canVote = YApp.isLocusInstalled() && waypoint != null && fieldNote.isFoundIt() && waypoint.isSupportedCacheType() && waypoint.isGeocache() && waypoint.isCacheValid();

        if (canVote) {
            fabVote.setVisibility(View.VISIBLE);
            fabVote.setOnClickListener(this);
            if (hide) {
                fabVote.setLabelVisibility(View.GONE);
            }
        } else {
            fabVote.setVisibility(View.GONE);
        }

        updateFabLayout();
    }

    // Skryt - jsou skryte vsechny tlacitka
    private void updateFabLayout() {
        // The date FAB needs Locus and an unlogged note. For example, a logged note hides both the
        // favorite and date FABs, and without a loaded votable geocache the vote FAB is gone too,
        // so the whole FAB layout disappears.
        RelativeLayout fabLayout = (RelativeLayout) findViewById(R.id.layout_fab);
        final boolean hide = Prefs.getBoolean("PrefFabHideLabels", false);

        if (YApp.isLocusInstalled() && !fieldNote.isLogged()) {
            fabChangeDate.setVisibility(View.VISIBLE);
            fabChangeDate.setOnClickListener(this);
            if (hide) {
                fabChangeDate.setLabelVisibility(View.GONE);
            }
        } else {
            fabChangeDate.setVisibility(View.GONE);
        }

        if (fabVote.getVisibility() == View.GONE &&
                fabFavorite.getVisibility() == View.GONE &&
                fabChangeDate.getVisibility() == View.GONE) {
            fabLayout.setVisibility(View.GONE);
            fabMenu.setVisibility(View.GONE);
        } else {
            fabLayout.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoke FAB menu close on keyboard show.
     */
    private void installKeyboardListener() {
        // Runs on every layout pass of the note editor and infers the soft keyboard's state from
        // how much of the window is covered.
        noteEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                noteEdit.getWindowVisibleDisplayFrame(r);
                int screenHeight = noteEdit.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.

                final LinearLayout layout = (LinearLayout) findViewById(R.id.header_info);

                // The keyboard counts as open when more than 15% of the root height is covered.
                // For example, with a height of 2000 and r.bottom at 1200, 800 exceeds 300, so the
                // FAB menu and header hide to give the note more room.
                if (screenHeight - r.bottom > screenHeight * 0.15) {
                    // ted je klavesnice otevrena
                    if (fabMenu.isOpened()) {
                        fabMenu.close(false);
                    }
                    fabMenu.setVisibility(View.GONE);
                    // schovat, abych mel vic mista pro Note
                    layout.setVisibility(View.GONE);
                } else {
                    // ted je klavesnice zavrena
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After a 200 ms delay the FAB menu returns only if it holds more than
                            // one child view; the header always returns.
                            if (fabMenu.getChildCount() > 1) {
                                fabMenu.setVisibility(View.VISIBLE);
                            }
                            layout.setVisibility(View.VISIBLE);
                        }
                    }, 200L);
                }
            }
        });
    }

    /**
     * Called whenever waypoint is replaced, so the next vote dialog opens with current values;
     * with no waypoint, the marker keeps whatever it held before.
     */
    private void updateVoteDialogArgs() {
        if (waypoint != null) {
            // The marker's coordinate fields are reused to carry vote values to the dialog:
            // altitude holds my vote (GcVoteDialog reads it so, as the list's CheckWaypointTask
            // fills it), latitude holds the average and longitude holds the vote count.
            voteSelector.setLongitude(waypoint.detail.getVoteCount());
            voteSelector.setLatitude(waypoint.detail.getVoteAverage());
            voteSelector.setAltitude(waypoint.detail.getMyVote());
        }
    }

    /**
     * The running fetch is cancelled before a new one starts, so at most one fetch reports to
     * onVotesResult; showToast is passed to the task.
     */
    private void fetchGcVote(boolean showToast) {
        // Zrusit predchozi dotaz a spustit novy
        AppUtils.cancelTask(taskGcVoteGet, true);
        taskGcVoteGet = new FetchVotesTask(getCurrentActivity(), waypoint, showToast);
        taskGcVoteGet.execute();
    }
}
