/*
 * Shows the help screen: a toolbar with an up arrow above a tabbed pager whose pages come from
 * AboutPagerAdapter, with a tab strip drawn in the dark primary color. The options menu from
 * getMenuResId offers up navigation, which closes the screen, and three entries that each open an
 * external help or community page through AppUtils.openUrl. Any other item goes to the base class.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;
import cz.quanetra.android.locus.addon.fieldnotes.core.Logger;

/**
 * App help
 */
public class About extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug(this.getClass().getSimpleName() + " # onCreate # context = " + getCurrentContext());

    setContentView(R.layout.about);

    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      // The action bar was set from the toolbar on the line above, so it should not be null; the
      // assert only fires when assertions are enabled.
      assert getSupportActionBar() != null;
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // FragmentPagerAdapter from the support library needs the support fragment manager, not the
    // platform one.
    AboutPagerAdapter adapter = new AboutPagerAdapter(getSupportFragmentManager());
    ViewPager pager = (ViewPager) findViewById(R.id.pager);

    // The strip gets its tab labels from the adapter's getPageTitle once the adapter is attached.
    PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
    tabStrip.setDrawFullUnderline(true);
    tabStrip.setTextColor(Icons.getColor(R.color.primary_dark));
    tabStrip.setTabIndicatorColor(Icons.getColor(R.color.primary_dark));

    // The adapter is attached last, after the tab strip has its colors, so the first pages are
    // drawn already styled.
    pager.setAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.debug(this.getClass().getSimpleName() + " # onResume # context = " + getCurrentContext());
  }


  @Override
  protected String getTag() {
    return AppUtils.addPrefix(getClass().getSimpleName());
  }

  @Override
  protected int getMenuResId() {
    return R.menu.menu_about;
  }


  //*** Options menu ***
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Every explicit case handles its item, so the flag stays true unless the default case hands
    // over to the base class.
    boolean itemProcessed = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Up navigation just closes this screen instead of rebuilding a parent activity.
        finish();
        break;

      case R.id.menu_social_google:
        AppUtils.openUrl("https://plus.google.com/u/0/communities/116912083345036647185");
        break;

      case R.id.menu_help_desk:
        AppUtils.openUrl("http://help.locusmap.eu/topics/all/status/all/category/add-on-field-notes/sort/all/page/1");
        break;

      case R.id.menu_help:
        AppUtils.openUrl("http://docs.locusmap.eu/doku.php?id=manual:geocaching:how_to_work_with_fieldnotes");
        break;

      default:
        itemProcessed = super.onOptionsItemSelected(item);
        break;
    }

    return itemProcessed;
  }

}
