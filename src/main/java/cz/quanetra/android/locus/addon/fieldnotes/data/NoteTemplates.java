/*
 * Keeps note templates in preferences under the keys Template_1 up to a limit, which is 10 when
 * YApp.isConnected() is true at construction and 5 otherwise. The constructor loads the list
 * straight away, and clearing empties both the preferences and the list.
 */
package cz.quanetra.android.locus.addon.fieldnotes.data;

import android.text.TextUtils;

import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for note templates
 */
public class NoteTemplates {

	private int 		maxTemplates = 5;
	private List<String> templates;

	public NoteTemplates() {
		if ( YApp.isConnected() ) {
			maxTemplates = 10;
		} else {
			maxTemplates = 5;
		}
		loadTemplates();
	}

	public List<String> getTemplates() {
		return templates;
	}
	
	public boolean isEmpty() {
		return (templates.size() == 0);
	}
	
	public void loadTemplates() { 
		templates = new ArrayList<String>();
		String template;
		for (int i=1; i <= maxTemplates; i++) {
			template = Prefs.getString("Template_" + i, "");
			// Empty slots are skipped, so list positions need not match key numbers.
			if (!TextUtils.isEmpty(template)){
				templates.add(template);
			}
		}
	}

	public void clearTemplates() { 
		for (int i=1; i <= maxTemplates; i++) {
			// Writing empty strings is enough, because loadTemplates treats an empty value as
			// absent.
			Prefs.putString("Template_" + i, "");
		}
		templates = new ArrayList<String>();
	}

}
