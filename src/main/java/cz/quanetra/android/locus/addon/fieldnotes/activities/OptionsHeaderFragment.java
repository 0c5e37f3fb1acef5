/*
 * Shows the top-level list of settings categories and tells the hosting activity, through
 * OptionsCallback, which one was tapped. bindOwner binds the host on attach. onCreate inflates the
 * header XML, sets this fragment as the click listener, and removes the pro-only entries in lite
 * and the debug entry in release builds. onPreferenceClick turns the tapped key into the category
 * id that OptionsFragment.applyOptions switches on.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

/**
 * Poskytuje obsah header page (rozcesti na ostatni podstranky nastaveni).
 */
public class OptionsHeaderFragment
extends
    PreferenceFragment implements Preference.OnPreferenceClickListener {

	/**
	* A callback interface that all activities containing this fragment must implement.
    */
	public interface OptionsCallback {

		/**
		* Callback for when an option has been selected.
		*/
		public void onOptionSelected(int optionId);

    }

    /**
     * The hosting context, stored by bindOwner; onPreferenceClick reports every selection through
     * it.
     */
    private OptionsCallback callback;

    @TargetApi(23)
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.bindOwner(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);

        // From API 23 the framework's onAttach(Context) also calls this overload, and the Context
        // override already binds, so the check keeps the owner from being bound twice; on older
        // versions this is the only path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.bindOwner(activity);
        }
    }

    protected void bindOwner(final Context context) {
        if (!(context instanceof OptionsCallback)) {
            // A host that does not implement OptionsCallback fails at attach time rather than at
            // the first click.
            throw new IllegalStateException("Owner must implement Callback interface");
        }
        this.callback = (OptionsCallback) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the header preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_headers);

        PreferenceGroup optionsHeader = (PreferenceGroup)findPreference("OptionsHeader");
        Preference optionsView = findPreference("OptionsView");
        optionsView.setOnPreferenceClickListener(this);
        Preference optionsExport = findPreference("OptionsExport");
        optionsExport.setOnPreferenceClickListener(this);
        Preference optionsTemplate = findPreference("OptionsTemplate");
        optionsTemplate.setOnPreferenceClickListener(this);
        Preference optionsOther = findPreference("OptionsOther");
        optionsOther.setOnPreferenceClickListener(this);
        Preference optionsVariables = findPreference("OptionsVariables");
        Preference optionsVote = findPreference("OptionsVote");
        Preference optionsEverNote = findPreference("OptionsEverNote");
        
        // In lite the variables, vote and EverNote entries are removed from the header group and
        // get no listener, so their ids 6, 7 and 8 are never sent.
        if (YApp.isConnected()) { // is pro
	        optionsVariables.setOnPreferenceClickListener(this);
	        optionsVote.setOnPreferenceClickListener(this);
	        optionsEverNote.setOnPreferenceClickListener(this);
        } else {		// it is lite
        	optionsHeader.removePreference(optionsVariables);	// remove Variable options
        	optionsHeader.removePreference(optionsVote);		// remove Vote options
        	optionsHeader.removePreference(optionsEverNote);	// remove EverNote options
        }

        Preference optionsDebug = findPreference("OptionsDebug");
        // Release builds drop the debug entry, so id 5 is only sent from debug builds.
        if (YApp.isNotDebugBuild()) {
        	optionsHeader.removePreference(optionsDebug);	// remove Debug options
        } else {
        	optionsDebug.setOnPreferenceClickListener(this);
        }
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// Keys map to ids 1 view, 2 export, 3 templates, 4 other, 5 debug, 6 variables, 7 vote, 8
    	// EverNote. The checks are independent ifs, and at most one matches because the keys
    	// differ. Returning false leaves the click to the framework's default handling.
    	if (preference.getKey().equals("OptionsView")) callback.onOptionSelected(1);
    	if (preference.getKey().equals("OptionsExport")) callback.onOptionSelected(2);
    	if (preference.getKey().equals("OptionsTemplate")) callback.onOptionSelected(3);
    	if (preference.getKey().equals("OptionsVariables")) callback.onOptionSelected(6);
    	if (preference.getKey().equals("OptionsVote")) callback.onOptionSelected(7);
    	if (preference.getKey().equals("OptionsOther")) callback.onOptionSelected(4);
    	if (preference.getKey().equals("OptionsDebug")) callback.onOptionSelected(5);
    	if (preference.getKey().equals("OptionsEverNote")) callback.onOptionSelected(8);
        return false;
    }

    /**
     * Remove the divider of the preference list view.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so the framework's list can be found and its divider
        // removed.
        final ListView listView = (ListView) this.getView().findViewById(android.R.id.list);
        if (listView != null) {
            listView.setDivider(null);
        }
    }
}
