/*
 * Shows the settings screen, either as a list of sections plus one open section side by side, or
 * as a single pane that swaps between the list (page 0) and one section. OptionsHeaderFragment
 * reports the chosen section through onOptionSelected, which swaps the content fragment, sets the
 * title and rebuilds the menu. settingsPage is the shared state that back, up, the menu and
 * instance state all rely on. Page 3 handles note templates and adds menu items that write them to
 * a JSON text file and read them back into numbered preferences.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.NoteFile;
import cz.quanetra.android.locus.addon.fieldnotes.core.Prefs;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;
import cz.quanetra.android.locus.addon.fieldnotes.data.NoteTemplates;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Preferences activity
 */
public class Preferences extends BaseActivity
    implements OptionsHeaderFragment.OptionsCallback {

  /**
   * File used for both template export and import; null when it could not be set up, in which case
   * export does nothing and import shows a read error.
   */
  private NoteFile exportFile;
  /**
   * Two panes are in use when the layout has a container for the section list.
   */
  private boolean isTwoPane;
  private Toolbar toolbar;

  private OptionsHeaderFragment headersFragment;
  private OptionsFragment optionFragment;
  /**
   * 0 is the section list itself; other values select an OptionsFragment page, and the numbers
   * match the cases in updateTitle.
   */
  private int settingsPage = 0;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preferences);

    toolbar = (Toolbar)findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      assert getSupportActionBar() != null;
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    isTwoPane = findViewById(R.id.preferences_headers) != null;
    headersFragment = new OptionsHeaderFragment();

    // Starts at section 1 in two-pane mode and at the list in single-pane mode, unless instance
    // state holds the page that was open.
    int optionNo = 1;
    if (savedInstanceState != null) {
      optionNo = savedInstanceState.getInt("BundleDataPref");
    } else {
      if (!isTwoPane)
        optionNo = 0;
    }

    if (isTwoPane) {
      // In two-pane mode the list gets its own container and stays there, while onOptionSelected
      // only replaces the content pane.
      getFragmentManager().beginTransaction()
          .replace(R.id.preferences_headers, headersFragment)
          .commit();

      onOptionSelected(optionNo);

    } else {
      onOptionSelected(optionNo);
    }

    // The export file is set up last, after the first page is chosen; page 3 builds it again in
    // updateTitle.
    initExportFile();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The chosen folder path from the returned data gets a trailing separator and is handed to the
    // open option fragment, so the request must come from a page that has one.
    if (requestCode == 10100 && resultCode == RESULT_OK) {
      String path = NoteFile.withTrailingSeparator(data.getData().getPath());
      optionFragment.setExportPath(path);
    }
  }

  @Override
  public void onBackPressed() {
    // In two-pane mode, or when the list is already shown, back leaves the screen; in a
    // single-pane section it returns to the list.
    if ((settingsPage == 0) || isTwoPane) {
      super.onBackPressed();
    } else {
      onOptionSelected(0);
    }
  }

  @Override
  public void onOptionSelected(int optionNo) {
    settingsPage = optionNo;

    // Only single-pane mode shows the list in the content pane; in two-pane mode page 0 becomes an
    // OptionsFragment as well.
    if ((settingsPage == 0) && !isTwoPane) {
      getFragmentManager().beginTransaction()
          .replace(R.id.preferences_content, headersFragment, "TAG_OPTION")
          .commit();

    } else {

      optionFragment = OptionsFragment.newInstance(settingsPage);
      getFragmentManager().beginTransaction()
          .replace(R.id.preferences_content, optionFragment, "TAG_OPTION")
          .commit();
    }

    updateTitle();
    // The menu depends on settingsPage through getMenuResId, so it is rebuilt on each page change.
    invalidateOptionsMenu();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("BundleDataPref", settingsPage);
  }

  @Override
  protected String getTag() {
    return AppUtils.addPrefix(getClass().getSimpleName());
  }

  @Override
  protected int getMenuResId() {
    // Only the templates page has a menu; every other page returns Integer.MIN_VALUE.
    return settingsPage == 3 ? R.menu.menu_setting_template : Integer.MIN_VALUE;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Unlike the other activities, the flag starts false, so the home, export and import items
    // return false.
    boolean itemProcessed = false;

    switch (item.getItemId()) {
      case android.R.id.home:
        if ((settingsPage == 0) || isTwoPane) {
          super.onBackPressed();
        } else {
          onOptionSelected(0);
        }
        break;

      case R.id.menu_setting_template_export:
        exportTemplates();
        break;

      case R.id.menu_setting_template_import:
        importTemplates();
        break;

      default:
        itemProcessed = super.onOptionsItemSelected(item);
        break;
    }

    return itemProcessed;
  }

  //*** export / import ***
  private void initExportFile() {

    try {
      exportFile = new NoteFile();
      // The stored export folder is used if set, otherwise the file's base path, and in both cases
      // it ends with a separator before the file name is added.
      String path = NoteFile.withTrailingSeparator(Prefs.getString("PrefFileExportPath", exportFile.getBasePath()));
      exportFile.setFileLocation("templates.txt", path);

    } catch (a.a.a.b.a.a_2 e) {
      e.printStackTrace();
      exportFile = null;
    }
  }

  private void updateTitle() {
    if (toolbar != null) {
      switch (settingsPage) {
        case 1:
          toolbar.setTitle(R.string.options_lognotes);
          break;
        case 2:
          toolbar.setTitle(R.string.options_export);
          break;
        case 3:
          // The export file is built again each time the templates page opens, so a folder changed
          // on the export page is used.
          initExportFile();
          toolbar.setTitle(R.string.templates_title);
          break;
        case 4:
          toolbar.setTitle(R.string.options_other);
          break;
        case 5:
          toolbar.setTitle(R.string.options_debug);
          break;
        case 6:
          toolbar.setTitle(R.string.options_variables);
          break;
        case 7:
          toolbar.setTitle(R.string.options_vote);
          break;
        case 8:
          toolbar.setTitle(R.string.options_evernote);
          break;
        default:
          toolbar.setTitle(R.string.app_settings);
          break;
      }
    }
  }

  private void exportTemplates() {

    try {
      NoteTemplates templates = new NoteTemplates();
      // An empty template set or a missing export file writes nothing and shows no message.
      if (!templates.isEmpty() && (exportFile != null)) {

        Gson gson = new Gson();
        // The templates are written as one JSON array of strings, the same shape importTemplates
        // reads back.
        String json = gson.toJson(templates.getTemplates());
        exportFile.writeText(json);

        ToastUtil.showToast(String
            .format(getString(R.string.template_exported_to_file), exportFile.getAbsolutePath()));
      }
    } catch (IOException e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.err_file_write);
    }
  }

  private void importTemplates() {
    try {
      // No export file means nothing to read.
      if (exportFile == null) throw new FileNotFoundException();
      Gson gson = new Gson();
      JsonReader reader = new JsonReader(new FileReader(exportFile.getAbsolutePath()));

      List<String> fromFile = gson.fromJson(reader, new TypeToken<List<String>>() {
      }.getType());

      // The number imported is capped by connection state: at most 10 when connected and at most 5
      // when disconnected, so a file of 7 entries gives 7 when connected and 5 when disconnected.
      int importCount = fromFile.size();

      if (YApp.isConnected() && (importCount > 10)) {
        importCount = 10;

      } else {
        if (YApp.isDisconnected() && (importCount > 5)) {
          importCount = 5;
        }
      }

      NoteTemplates noteTemplates = new NoteTemplates();
      // Existing templates are cleared before the new ones are written, so none of the old ones
      // stay after the import.
      noteTemplates.clearTemplates();

      // Keys are numbered from 1 while the list starts at 0, so entry i-1 goes to Template_i.
      for (int i = 1; i <= importCount; i++) {
        Prefs.putString("Template_" + i, fromFile.get(i-1));
      }

      // The templates are loaded again from the new preferences, then the templates page is
      // rebuilt so it shows them.
      noteTemplates.loadTemplates();
      onOptionSelected(3);
      ToastUtil.showToast(String
          .format(getString(R.string.template_restored_from_file), exportFile.getAbsolutePath()));

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      ToastUtil.showToast(R.string.err_read);
    }
  }

}
