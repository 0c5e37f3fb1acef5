/*
 * Shows one category of settings, chosen by an option id passed in the arguments under
 * "TAG_OPTION". onCreate calls applyOptions(true) to inflate that category's XML once. Every
 * onResume calls applyOptions(false) to prune or adjust the built entries for lite, pro or release
 * builds. refreshSummaries then copies the values stored through Prefs into the summaries, and the
 * fragment registers as a shared-preference listener so that each change refreshes them again
 * until onPause unregisters it. formatSummary gives every summary the same shape: an optional hint
 * line, then the value in bold parentheses.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.ListView;

import common.lib.tools.FileDialog;
import common.lib.tools.version.VersionUtils;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteFile;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.util.Locale;

public class OptionsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Category id from the arguments: 1 view, 2 export, 3 templates, 4 other, 5 debug, 6
     * variables, 7 vote, 8 EverNote, matching the ids sent by OptionsHeaderFragment; any other
     * value builds an empty screen.
     */
    private int optionId;

    /**
     * Set only by configureExportOptions, so it stays null outside category 2 and until that
     * category has resumed once. refreshSummaries checks for null, and setExportPath expects it to
     * be set.
     */
    private EditTextPreference exportPathPreference;

    /**
     * How many Template_N entries refreshSummaries and configureTemplates handle: 5 unless
     * configureTemplates raises it to 10 for pro.
     */
    private int templateCount = 5;

    /**
     * Create a new instance showing the given option category.
     */
    static OptionsFragment newInstance(int optionId) {
        // Keeps the id in the arguments bundle so it survives the fragment being recreated by the
        // system.
        OptionsFragment fragment = new OptionsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("TAG_OPTION", optionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt without a default yields 0 when the key is absent, which falls to the default
        // branch of applyOptions and loads nothing.
        this.optionId = getArguments().getInt("TAG_OPTION");
        // Passing true only inflates the XML; the adjustments run later from onResume, once the
        // entries exist.
        this.applyOptions(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the removal methods must cope with groups already removed on an
        // earlier pass, which is why they return when findPreference gives null. It runs before
        // refreshSummaries so that templateCount and exportPathPreference are current when the
        // summaries are built.
        this.applyOptions(false);
        this.refreshSummaries();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregisters before pausing, as the counterpart of the registration in onResume, so
        // change callbacks reach this fragment only while it is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handle preference change - refresh summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key rebuilds every summary, not only the one for key.
        this.refreshSummaries();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViewById gives null if the view holds no android.R.id.list, hence the check before
        // removing the divider.
        final ListView listView = (ListView) getView().findViewById(android.R.id.list);
        if (listView != null)
            listView.setDivider(null);
    }

    /**
     * Writes a chosen directory into the export path entry: the summary with its hint, the default
     * value and the text. setText persists the value, so while the listener is registered the
     * change also triggers refreshSummaries.
     */
    public void setExportPath(final String exportPath) {
        this.exportPathPreference.setSummary(formatSummary(R.string.pref_file_export_path_hint, exportPath));
        this.exportPathPreference.setDefaultValue(exportPath);
        this.exportPathPreference.setText(exportPath);
    }

    /**
     * Apply selected setting category - build the option view.
     */
    private void applyOptions(boolean firstTime) {
        // Each case either inflates its category's XML on the first call from onCreate, or runs
        // that category's adjustment for lite, pro or release builds on every onResume.
        switch (this.optionId) {
            case 1: { // view
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_view);
                else
                    this.configureViewOptions();
                break;
            }
            case 2: { // export/import
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_export);
                else
                    this.configureExportOptions();
                break;
            }
            case 3: { // templates
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_template);
                else
                    this.configureTemplates();
                break;
            }
            case 4: { // other options
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_other);
                else
                    this.configureOtherOptions();
                break;
            }
            case 5: { // DEBUG
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_debug);
                else
                    this.removeDebugOption();
                break;
            }
            case 6: { // Variables
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_variables);
                else
                    this.removeVariablesOption();
                break;
            }
            case 7: { // Vote
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_vote);
                else
                    this.removeVoteOption();
                break;
            }
            case 8: { // EverNote
                if (firstTime)
                    addPreferencesFromResource(R.xml.pref_option_evernote);
                else
                    this.removeEverNoteOption();
                break;
            }
            default:
                break;
        }
    }

    /**
     * With a nonzero messageId the text is the hint string, a CRLF line break, then "(param)";
     * with messageId 0 it is only "(param)", so the first "(" normally belongs to the value.
     */
    private Spannable formatSummary(final int messageId, final String param) {
        final StringBuilder sb = new StringBuilder();
        if (messageId != 0) {
            sb.append(this.getString(messageId));
            sb.append("\r\n");
            sb.append(String.format("(%s)", param));
        } else {
            sb.append(String.format("(%s)", param));
        }
        final Spannable spannable = new SpannableString(sb);
        // Bold runs from just after the first "(" to just before the last character. For "(abc)",
        // boldStart is 1 and boldEnd is 4, which bolds "abc". A "(" inside the hint text would move
        // the start of the bold text.
        final int boldStart = sb.indexOf("(") + 1;
        final int boldEnd = sb.length() - 1;
        spannable.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, 0);
        return (spannable);
    }

    /**
     * Refresh preference value in the summary field.
     */
    private void refreshSummaries() {
        // Template summaries are filled only on the template screen. The loop bound comes from
        // templateCount, which configureTemplates may have set to 10 just before in the same
        // onResume. Each Template_N entry up to that bound is expected to exist, and an empty
        // stored value clears its summary.
        if (this.optionId == 3) { // template
            for (int i = 1; i <= this.templateCount; i++) {
                EditTextPreference preference = (EditTextPreference) findPreference("Template_" + i);
                String value = Prefs.getString("Template_" + i, "");
                if (!TextUtils.isEmpty(value)) {
                    preference.setSummary(formatSummary(0, value));
                } else {
                    preference.setSummary("");
                }
            }
        }

        // Any exception in the updates below is printed and ends the refresh, so the summaries
        // after the failing entry keep their old text.
        try {
            // When nothing is stored, the NoteFile base path is shown as the export path.
            String filePath = Prefs.getString("PrefFileExportPath", new NoteFile().getBasePath());
            if (!TextUtils.isEmpty(filePath) && this.exportPathPreference != null) {
                this.exportPathPreference.setSummary(formatSummary(R.string.pref_file_export_path_hint, filePath));
                this.exportPathPreference.setText(filePath);
            }

            // Auto check logs - show selection mode
            String autoCheckLogs = Prefs.getString("PrefAutoCheckLogs", "0");
            // findPreference returns null for keys that are not on this category's screen, so each
            // block below only acts on the screen that holds its entry.
            ListPreference autoCheckLogsListPreference = (ListPreference)findPreference("PrefAutoCheckLogs");
            if (!TextUtils.isEmpty(autoCheckLogs) && autoCheckLogsListPreference != null) {
                // The stored value is mapped to its display label through the parallel arrays
                // auto_check_log and value_02.
                autoCheckLogsListPreference.setSummary(formatSummary(0, this.findArrayEntry(Preferences.getCurrentContext(), autoCheckLogs, R.array.auto_check_log, R.array.value_02)));
                autoCheckLogsListPreference.setDefaultValue(autoCheckLogs);
            }

            // StatusIndicator
            String statusIndicator = Prefs.getString("PrefStatusIndicator", "1");
            ListPreference statusIndicatorListPreference = (ListPreference)findPreference("PrefStatusIndicator");
            if (!TextUtils.isEmpty(statusIndicator) && statusIndicatorListPreference != null) {
                statusIndicatorListPreference.setSummary(formatSummary(0, this.findArrayEntry(Preferences.getCurrentContext(), statusIndicator, R.array.status_indicate, R.array.value_04)));
            }

            // set date format show
            String dateFormatShow = Prefs.getString("DateFormatShow", "dd.MM. yyyy HH:mm");
            ListPreference dateFormatShowListPreference = (ListPreference)findPreference("DateFormatShow");
            if (!TextUtils.isEmpty(dateFormatShow) && dateFormatShowListPreference != null) {
                dateFormatShowListPreference.setSummary(formatSummary(0, dateFormatShow));
            }

            // set timestamp date format
            String timestampFormat = Prefs.getString("PrefFileTimeStampFormat", "yyyyMMdd_HHmm");
            ListPreference timestampFormatListPreference = (ListPreference)findPreference("PrefFileTimeStampFormat");
            if (!TextUtils.isEmpty(timestampFormat) && timestampFormatListPreference != null) {
                timestampFormatListPreference.setSummary(formatSummary(0, timestampFormat));
                // Besides the pattern itself, a sample file name built with it is shown on the
                // PrefFileTimeStamp entry.
                this.updateTimestampSummary();
            }

            // PremiumOnly
            // PrefListDetailLogNote
            String listNoteDisplay = Prefs.getString("PrefListDetailLogNote", "0");
            ListPreference listNoteDisplayPreference = (ListPreference)findPreference("PrefListDetailLogNote");
            if (!TextUtils.isEmpty(listNoteDisplay) && listNoteDisplayPreference != null) {
                listNoteDisplayPreference.setSummary(formatSummary(0, this.findArrayEntry(Preferences.getCurrentContext(), listNoteDisplay, R.array.list_detail_log_note, R.array.value_02)));
            }

			// PremiumOnly
            // PrefFilterUseFloatDate
			String useFloatDate = Prefs.getString("PrefFilterUseFloatDate", "0");
			ListPreference useFloatDateListPreference = (ListPreference)findPreference("PrefFilterUseFloatDate");
			if (!TextUtils.isEmpty(useFloatDate) && useFloatDateListPreference != null) {
				useFloatDateListPreference.setSummary(formatSummary(R.string.pref_filter_use_float_date_hint, this.findArrayEntry(Preferences.getCurrentContext(), useFloatDate, R.array.filter_use_float_date, R.array.value_07)));
				useFloatDateListPreference.setDefaultValue(useFloatDate);
				// Every refresh with a value other than "0" sets the LoadData flag again, not only
				// when the value changes.
				if (!useFloatDate.equals(Integer.toString(0))) {
					Prefs.putBoolean("LoadData", true);
				}
			}

			// PrefVariableDateFormat
			String dateFormat = Prefs.getString("PrefVariableDateFormat", "dd.MM. yyyy HH:mm");
	        ListPreference dateFormatListPreference = (ListPreference)findPreference("PrefVariableDateFormat");
			if (!TextUtils.isEmpty(dateFormat) && dateFormatListPreference != null) {
	        	dateFormatListPreference.setSummary(formatSummary(0, dateFormat));
	        }
	        // PrefVariableFavorite
	        String favoriteText = Prefs.getString("PrefVariableFavorite", "FP+");
	        EditTextPreference favoriteTextPreference = (EditTextPreference)findPreference("PrefVariableFavorite");
	        if (!TextUtils.isEmpty(favoriteText) && favoriteTextPreference != null) {
	        	favoriteTextPreference.setSummary(formatSummary(R.string.pref_variable_favorite_hint, favoriteText));
	        }
	        // PrefVoteName
	        String loginName = Prefs.getString("PrefVoteName", "");
	        EditTextPreference loginNamePreference = (EditTextPreference)findPreference("PrefVoteName");
	        if (!TextUtils.isEmpty(loginName) && loginNamePreference != null) {
	        	loginNamePreference.setSummary(formatSummary(R.string.pref_gc_vote_name_hint, loginName));
	        }
	        // PrefVotePassword
	        String loginPassword = Prefs.getString("PrefVotePassword", "");
	        EditTextPreference loginPasswordPreference = (EditTextPreference)findPreference("PrefVotePassword");
	        if (!TextUtils.isEmpty(loginPassword) && loginPasswordPreference != null) {
	        	// Each character of the stored password becomes "*", so the summary shows its
	        	// length but not its text.
	        	loginPasswordPreference.setSummary(formatSummary(R.string.pref_gc_vote_password_hint, loginPassword.replaceAll(".", "*")));
	        }
	        // PrefEverNoteAuthor
	        String everNoteAuthor = Prefs.getString("PrefEverNoteAuthor", "");
	        EditTextPreference everNoteAuthorPreference = (EditTextPreference)findPreference("PrefEverNoteAuthor");
	        if (!TextUtils.isEmpty(everNoteAuthor) && everNoteAuthorPreference != null) {
	        	everNoteAuthorPreference.setSummary(formatSummary(0, everNoteAuthor));
	        }
	        // PrefEverNoteTags
	        String tags = Prefs.getString("PrefEverNoteTags", "");
	        EditTextPreference tagsPreference = (EditTextPreference)findPreference("PrefEverNoteTags");
	        if (!TextUtils.isEmpty(tags) && tagsPreference != null) {
	        	tagsPreference.setSummary(formatSummary(R.string.pref_evernote_tags_hint, tags));
	        }
	        // PrefEverNoteNotebookGuid
	        String notebookGuid = Prefs.getString("PrefEverNoteNotebookGuid", "");
	        EditTextPreference notebookGuidPreference = (EditTextPreference)findPreference("PrefEverNoteNotebookGuid");
	        if (!TextUtils.isEmpty(notebookGuid) && notebookGuidPreference != null) {
	        	notebookGuidPreference.setSummary(formatSummary(R.string.pref_evernote_notebook_guid_hint, notebookGuid));
	        }

        } catch(final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Find the entry of an array resource belonging to the given value.
     * @param context
     * @param value
     * @param entriesId
     * @param valuesId
     */
    private String findArrayEntry(final Context context, final String value, int entriesId, int valuesId) {
		// Walks values until a case-insensitive match and returns the entry at the same index, so
		// entriesId and valuesId must be parallel arrays. For example, values {"0","1"} and value
		// "1" stop at i = 1 and return entries[1]. The value is expected to be one of values.
		String[] entries = context.getResources().getStringArray(entriesId);
		String[] values = context.getResources().getStringArray(valuesId);
		int i=0;
		for (String item : values) {
			if (item.equalsIgnoreCase(value)) break;
			i++;
		}
		return(entries[i]);
	}

	/**
     * Display timestamp format as text with special chars.
     */
    private void updateTimestampSummary() {
        // The sample name comes from NoteFile.getFileNameWithTimestamp; nothing is shown when the
        // PrefFileTimeStamp entry is not on this screen.
        final String fullFileName = NoteFile.getFileNameWithTimestamp();
        final Preference pref = findPreference("PrefFileTimeStamp");
        if (pref != null) {
            pref.setSummary(formatSummary(R.string.pref_file_timestamp_hint, fullFileName));
        }
    }

    /**
     * DEBUG properties - odstran pro release build.
     */
    private void removeDebugOption() {
    	// Debug builds keep the debug group. Other builds take it off the screen on the first
    	// resume, and later resumes find nothing to remove.
    	if (YApp.isNotDebugBuild()) {
	    	// remove DEBUG option
	        final PreferenceScreen rootPref = this.getPreferenceScreen();
	        PreferenceGroup optionsDebug = (PreferenceGroup)findPreference("OptionsDebug");
	        if (optionsDebug == null) return;		// removed on an earlier resume
	        optionsDebug.removeAll();				// remove all elements from PreferenceGroup first
	        rootPref.removePreference(optionsDebug);// remove the group from PreferenceScreen
	    }
    }

	/**
	 * Template - pokud neni Pro verze uprav nastaveni.
	 */
	private void configureTemplates() {
		// For pro the bound becomes 10, so titles and summaries cover every template. For lite,
		// Template_6 to Template_10 are removed from the OptionsTemplate group and the bound stays
		// at 5.
		if (YApp.isConnected()) {
			this.templateCount = 10;
		} else { // remove Template_6 to Template_10, its only for PRO
			PreferenceGroup optionsTemplate = (PreferenceGroup)findPreference("OptionsTemplate");
			for (int i=6; i <= 10; i++) {
				EditTextPreference pref = (EditTextPreference) findPreference("Template_" + i);
            	if (pref != null) optionsTemplate.removePreference(pref);
			}
		}
		// Each remaining entry gets a title made of the template_title string, a space and its
		// number, formatted with the default locale.
		for (int i=1; i <= templateCount; i++) {
			final EditTextPreference pref = (EditTextPreference) findPreference("Template_" + i);
	        pref.setTitle(String.format(Locale.getDefault(), "%s %d", this.getString(R.string.template_title), i));
		}
	}

    /**
     * PREMIUM - Options Variables - odstran polozku pro Lite verzi.
     */
    private void removeVariablesOption() {
    	// Same removal pattern as removeDebugOption, but it depends on YApp.isConnected()
    	// returning false instead of on the build type.
    	if (!YApp.isConnected()) { // it is lite
        	// remove Variable option
            final PreferenceScreen rootPref = this.getPreferenceScreen();
            PreferenceGroup optionsVariables = (PreferenceGroup)findPreference("OptionsVariables");
            if (optionsVariables == null) return;		// removed on an earlier resume
            optionsVariables.removeAll();				// remove all elements from PreferenceGroup first
            rootPref.removePreference(optionsVariables);// remove the group from PreferenceScreen
        }
    }

    /**
     * PREMIUM - Options Vote - odstran polozku pro Lite verzi.
     */
    private void removeVoteOption() {
    	// Same pattern for the OptionsVote group; when YApp.isConnected() is true the group is
    	// left unchanged.
    	if (!YApp.isConnected()) { // it is lite
        	// remove Vote option
            final PreferenceScreen rootPref = this.getPreferenceScreen();
            PreferenceGroup optionsVote = (PreferenceGroup)findPreference("OptionsVote");
            if (optionsVote == null) return;		// removed on an earlier resume
            optionsVote.removeAll();					// remove all elements from PreferenceGroup first
            rootPref.removePreference(optionsVote);		// remove the group from PreferenceScreen
        }
    }

    /**
     * PREMIUM - Options EverNote - odstran polozku pro Lite verzi.
     */
    private void removeEverNoteOption() {
    	if (!YApp.isConnected()) { // it is lite
        	// remove EverNote option
            final PreferenceScreen rootPref = this.getPreferenceScreen();
            PreferenceGroup optionsEverNote = (PreferenceGroup)findPreference("OptionsEverNote");
            if (optionsEverNote == null) return;		// removed on an earlier resume
            optionsEverNote.removeAll();					// remove all elements from PreferenceGroup first
            rootPref.removePreference(optionsEverNote);		// remove the group from PreferenceScreen
        }
    }

    /**
     * PREMIUM - Option View - update polozek pro Lite verzi.
     */
    private void configureViewOptions() {
        // Pro removes the hide-logged-logs checkbox. Lite keeps it and sets LoadData on every
        // change; the listener returns true, which lets the new checkbox value be stored.
        PreferenceGroup optionsViewPref = (PreferenceGroup)findPreference("OptionsView");
		CheckBoxPreference hideLoggedLogsPref = (CheckBoxPreference)findPreference("PrefHideLoggedLogs");
        if (YApp.isConnected()) { // is premium
            if (hideLoggedLogsPref != null) optionsViewPref.removePreference(hideLoggedLogsPref);
        } else {
        	// on click load changes automatically
        	hideLoggedLogsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Prefs.putBoolean("LoadData", true);
					return(true);
				}
			});
        }

        // The list-note and float-date options are pro-only and are removed for Lite builds.
        if (!YApp.isConnected()) { // it is Lite, remove unsupported preferences
        	// PREMIUM
	        ListPreference listNoteDisplayPref = (ListPreference)findPreference("PrefListDetailLogNote");
	        if (listNoteDisplayPref != null) optionsViewPref.removePreference(listNoteDisplayPref);
		   // PREMIUM
	        ListPreference useFloatDatePref = (ListPreference)findPreference("PrefFilterUseFloatDate");
	        if (useFloatDatePref != null) optionsViewPref.removePreference(useFloatDatePref);
        }
    }

	/**
     * PREMIUM -Option Other - odstran polozku pro Lite verzi.
     */
	private void configureOtherOptions() {
		if (!YApp.isConnected()) { // it is lite
        	// remove PreserveLogCounter
            PreferenceGroup otherOptions = (PreferenceGroup)findPreference("OptionsOther");
    		CheckBoxPreference preserveCounter = (CheckBoxPreference)findPreference("PrefPreserveLogCounter");
            if (preserveCounter != null) otherOptions.removePreference(preserveCounter);
        }
	}

    /**
     * PREMIUM - Export options - odstran polozky pro Lite verzi.
     */
	private void configureExportOptions() {
		// Re-read on every resume. In lite the entry is then removed from the OptionsExport group,
		// though the field keeps pointing at it.
		exportPathPreference = ((EditTextPreference)findPreference("PrefFileExportPath"));
        if (!YApp.isConnected() && exportPathPreference != null) { // is Lite
        	PreferenceGroup exportOptionsPref = (PreferenceGroup)findPreference("OptionsExport");
        	// remove the export path, because its PRO option
            exportOptionsPref.removePreference(exportPathPreference);
        }
        if (YApp.isConnected()) { // is PRO
        	// Only when VersionUtils reports an older version for UPDATE_01 does the export path
        	// open a directory chooser in place of its text dialog.
        	if (VersionUtils.isOlderVersionNumber(Preferences.getCurrentContext(), VersionUtils.UpdateLevel.UPDATE_01)) {
	            exportPathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The framework's click handling opens the edit dialog before this
						// listener runs, so the dialog is dismissed here and the directory chooser
						// is opened with request code 10100 instead.
						exportPathPreference.getDialog().dismiss();
                        FileDialog.showDirectoryChooser(getActivity(), 10100, getString(R.string.pref_file_export_select));
		                return (false);
					}
				});
			}
		}
	}

}
