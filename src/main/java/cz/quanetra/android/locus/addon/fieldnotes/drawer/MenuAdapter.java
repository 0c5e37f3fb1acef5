/*
 * Supplies the drawer's rows to a ListView from a private copy of the item list. Each row shows an
 * icon and a title. The store row is picked out by its icon resource and drawn bold red, and other
 * rows get the default style back. getMenuId() gives the click handler the stable id behind a
 * position.
 */
package cz.quanetra.android.locus.addon.fieldnotes.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quanetra.android.locus.addon.fieldnotes.R;
import cz.quanetra.android.locus.addon.fieldnotes.core.Icons;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter
{
    private final ArrayList<DrawerItem> items;
    private final Context context;
    private ColorStateList titleColors;

    public MenuAdapter(Context context, ArrayList<DrawerItem> menuItems)
    {
        this.context = context;
        // Copying the list means later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(menuItems);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int pos)
    {
        // The row id is only the position; the click handler uses getMenuId() for the real menu
        // id.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // Recycled row views are reused, so every style set below must also be reset in the other
        // branch.
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_navigation_listview_item, null);
        }

        ImageView itemIcon = (ImageView) view.findViewById(R.id.icon);
        itemIcon.setImageResource(items.get(position).getIconRes());

        TextView itemTitle = (TextView) view.findViewById(R.id.title);
        // Captures the title colors of the first row bound by this adapter, before any color
        // change, to restore them on recycled rows.
        if (titleColors == null) titleColors = itemTitle.getTextColors();
        itemTitle.setText(items.get(position).getTitle());
        // The store row is recognised by its icon id, so giving another item this icon would also
        // turn it bold red.
        if (items.get(position).getIconRes() == R.drawable.ic_lock_open_grey600_24dp)
        {
            itemTitle.setTextColor(Icons.getColor(R.color.md_red_900));
            itemTitle.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            // a reused store row gets the plain look back
            itemTitle.setTextColor(titleColors);
            itemTitle.setTypeface(null, Typeface.NORMAL);
        }

        return view;
    }

    public int getMenuId(int position)
    {
        return items.get(position).getId();
    }

}
