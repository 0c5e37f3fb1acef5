/*
 * Builds and drives the side navigation drawer of the FieldNotesList screen, taking every view and
 * context from that activity. setup() must run first: it finds the list and drawer views, adds the
 * header and footer, fills the rows through loadItems() and wires the row click handler and the
 * toolbar toggle. A row click closes the drawer and dispatches on the row's menu id, and starting
 * a new screen is delayed briefly. Footer buttons open a web or store address on tap and show a
 * hint toast on long press.
 */
package cz.quanetra.android.locus.addon.fieldnotes.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.activities.About;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Charts;
import cz.quanetra.android.locus.addon.fieldnotes.activities.FieldNotesList;
import cz.quanetra.android.locus.addon.fieldnotes.activities.Preferences;
import cz.quanetra.android.locus.addon.fieldnotes.core.AppUtils;
import cz.quanetra.android.locus.addon.fieldnotes.core.ToastUtil;
import cz.quanetra.android.locus.addon.fieldnotes.core.YApp;

import java.util.ArrayList;

public class DrawerMenu
{
    /**
     * Set in setup(); updateBadges(), loadItems() and isDrawerOpen() all use it, so they fail if
     * called before setup().
     */
    private ListView listView;
    private DrawerLayout drawerLayout;
    private MenuAdapter adapter;
    private ActionBarDrawerToggle drawerToggle;

    private class MenuItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The header counts as list position 0, so the offset is removed to turn a list
            // position into an adapter index. With one header, a tap on list position 1 selects
            // adapter row 0.
            position -= listView.getHeaderViewsCount();
            selectItem(position);
        }

        private void selectItem(int position)
        {
            drawerLayout.closeDrawers();
            // Dispatches on the menu id stored in the row, not on its position, because the store
            // and charts rows are optional and positions shift. Ids 1–4 match those given in
            // loadItems().
            switch (adapter.getMenuId(position))
            {
                case 1:
                    // settings
                    Intent intent = new Intent(FieldNotesList.getCurrentContext(), Preferences.class);
                    startActivityDelayed(FieldNotesList.getCurrentActivity(), intent);
                    break;
                case 2:
                    // about
                    intent = new Intent(FieldNotesList.getCurrentContext(), About.class);
                    startActivityDelayed(FieldNotesList.getCurrentActivity(), intent);
                    break;
                case 3:
                    // locus store
                    AppUtils.refreshStore();
                    break;
                case 4:
                    // charts
                    intent = new Intent(FieldNotesList.getCurrentContext(), Charts.class);
                    startActivityDelayed(FieldNotesList.getCurrentActivity(), intent);
                    break;
                default:
                    break;
            }
        }

        /**
         * The start waits 250 ms after closeDrawers() was called. The Handler binds to the calling
         * thread's looper, which here is the click-handling thread.
         */
        private void startActivityDelayed(final Activity activity, final Intent intent)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    activity.startActivity(intent);
                }
            }, 250);
        }
    }

    public void setup()
    {
        listView = (ListView)FieldNotesList.getCurrentActivity().findViewById(R.id.list_slider_menu);
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        // Header and footer are added as non-selectable views, before the adapter is set in
        // loadItems().
        listView.addHeaderView(createHeaderView(), null, false);
        listView.addFooterView(createFooterView(), null, false);
        // The drawer starts with the charts row hidden; showing it needs a later loadItems(false).
        loadItems(true);
        listView.setOnItemClickListener(new MenuItemClickListener());

        drawerLayout = (DrawerLayout)FieldNotesList.getCurrentActivity().findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) FieldNotesList.getCurrentActivity().findViewById(R.id.toolbar);
        drawerToggle = new ActionBarDrawerToggle(FieldNotesList.getCurrentActivity(),
                drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close)
        {

            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                // Both drawer callbacks invalidate the options menu so it is rebuilt for the new
                // open or closed state.
                FieldNotesList.getCurrentActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                FieldNotesList.getCurrentActivity().invalidateOptionsMenu();
            }
        };

        // Set Drawer Toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public void updateBadges()
    {
        // The pro badge follows YApp.isConnected() at call time, so this must be called again
        // whenever that state changes.
        TextView pro = (TextView) listView.findViewById(R.id.pro);
        if (YApp.isConnected())
        {
            pro.setVisibility(View.VISIBLE);
        }
        else
        {
            pro.setVisibility(View.INVISIBLE);
        }
        TextView beta = (TextView) listView.findViewById(R.id.beta);
        // The beta badge is hidden unconditionally.
        beta.setVisibility(View.INVISIBLE);

        // debug badge
        TextView debug = (TextView) listView.findViewById(R.id.debug);
        if (YApp.isDebugBuild())
        {
            debug.setVisibility(View.VISIBLE);
        }
        else
        {
            debug.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Load items to drawer menu
     * @param hideCharts if true, the charts item is left out
     */
    public void loadItems(boolean hideCharts)
    {
        // Rows appear in this order: store (only while not connected), charts (only when
        // hideCharts is false), settings, about. Each call replaces the adapter.
        ArrayList<DrawerItem> items = new ArrayList<>();
        if (!YApp.isConnected())
        {
            items.add(new DrawerItem(3,
                    FieldNotesList.getCurrentContext().getString(R.string.app_locus_store),
                    R.drawable.ic_lock_open_grey600_24dp));
        }
        if (!hideCharts)
        {
            items.add(new DrawerItem(4,
                    FieldNotesList.getCurrentContext().getString(R.string.app_charts),
                    R.drawable.ic_chart_pie_grey600_24dp));
        }
        items.add(new DrawerItem(1,
                FieldNotesList.getCurrentContext().getString(R.string.app_settings),
                R.drawable.ic_settings_grey600_24dp));
        items.add(new DrawerItem(2,
                FieldNotesList.getCurrentContext().getString(R.string.app_about),
                R.drawable.ic_information_grey600_24dp));

        // A new adapter is created on every call. Any setup() or updateBadges() work on the list
        // survives, but row views are rebound.
        adapter = new MenuAdapter(FieldNotesList.getCurrentContext(), items);
        listView.setAdapter(adapter);
    }

    public ActionBarDrawerToggle getDrawerToggle()
    {
        return drawerToggle;
    }

    public boolean isDrawerOpen()
    {
        // Asks about the drawer whose view is the menu list itself.
        return drawerLayout.isDrawerOpen(listView);
    }

    @SuppressLint("InflateParams")
    private View createHeaderView()
    {
        LayoutInflater inflater = FieldNotesList.getCurrentActivity().getLayoutInflater();
        return inflater.inflate(R.layout.drawer_header, null);
    }

    /**
     * Create footer view with icon buttons
     * @return footer view
     */
    @SuppressLint("InflateParams")
    private View createFooterView()
    {
        LayoutInflater inflater = FieldNotesList.getCurrentActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.drawer_footer, null);

        ImageButton googlePlus = (ImageButton) view.findViewById(R.id.link_google_plus);
        // A tap opens the address; a long press shows the hint string. Each button gets two
        // separate listener instances, one per role.
        googlePlus.setOnClickListener(new LinkClickListener("https://community.example/"));
        googlePlus.setOnLongClickListener(new LinkClickListener(R.string.social_google));

        ImageButton helpDesk = (ImageButton) view.findViewById(R.id.link_help_desk);
        helpDesk.setOnClickListener(new LinkClickListener("http://help.locusmap.eu/topics/all/status/all/category/add-on-field-notes/sort/all/page/1"));
        helpDesk.setOnLongClickListener(new LinkClickListener(R.string.about_help_desk));

        ImageButton help = (ImageButton) view.findViewById(R.id.link_help);
        help.setOnClickListener(new LinkClickListener("http://docs.locusmap.eu/doku.php?id=manual:geocaching:how_to_work_with_fieldnotes"));
        help.setOnLongClickListener(new LinkClickListener(R.string.about_help));

        ImageButton rate = (ImageButton) view.findViewById(R.id.link_rate_us);
        // Picks a store-scheme address when the named package is installed, otherwise the web
        // address of the same listing.
        String rateUrl = AppUtils.isPackageInstalled("com.android.vending") ? "market://details?id=cz.quanetra.android.locus.addon.fieldnotes"
                : "https://play.google.com/store/apps/details?id=cz.quanetra.android.locus.addon.fieldnotes";
        rate.setOnClickListener(new LinkClickListener(rateUrl));
        rate.setOnLongClickListener(new LinkClickListener(R.string.rate_us));

        return view;
    }

    /**
     * Each instance is built with only one field set: url for taps, messageRes for long presses.
     * The other field keeps its default of null or 0.
     */
    private class LinkClickListener implements View.OnClickListener, View.OnLongClickListener
    {
        private String url;
        private int messageRes;

        public LinkClickListener(String url)
        {
            this.url = url;
        }

        public LinkClickListener(int messageRes)
        {
            this.messageRes = messageRes;
        }

        @Override
        public void onClick(View v)
        {
            // The drawer is closed before the address is opened.
            drawerLayout.closeDrawer(listView);
            AppUtils.openUrl(url);
        }

        @Override
        public boolean onLongClick(View v)
        {
            ToastUtil.showToast(messageRes);
            // Returning false leaves the long press unconsumed, so the view's default long-press
            // handling may still follow the toast.
            return false;
        }
    }
}
