/*
 * Supplies the five pages of the About screen. Titles are read once from string resources and
 * upper-cased with the default locale, and each page is an AboutFragment made for its index, so
 * the order of titles here must match the order in which AboutFragment picks its content.
 */
package cz.quanetra.android.locus.addon.fieldnotes.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.util.Locale;

/**
 * FragmentPagerAdapter for the about pages.
 */
public class AboutPagerAdapter extends FragmentPagerAdapter {

  private final String[] titles;

  public AboutPagerAdapter(FragmentManager fm) {
    super(fm);

    Locale locale = Locale.getDefault();
    // The array length is the page count, so adding a page means adding its title here in the
    // right position.
    titles = new String[] {
        YApp.getInstance().getString(R.string.app_about).toUpperCase(locale),
        YApp.getInstance().getString(R.string.about_changelog).toUpperCase(locale),
        YApp.getInstance().getString(R.string.about_thanks).toUpperCase(locale),
        YApp.getInstance().getString(R.string.about_licence).toUpperCase(locale),
        YApp.getInstance().getString(R.string.about_privacy_policy).toUpperCase(locale)
    };
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  @Override
  public Fragment getItem(int position) {
    // Position runs from 0 to 4, the same index that getPageTitle uses for the title.
    return AboutFragment.newInstance(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The pager only asks for positions below getCount, so the index stays inside the array.
    return titles[position];
  }
}
