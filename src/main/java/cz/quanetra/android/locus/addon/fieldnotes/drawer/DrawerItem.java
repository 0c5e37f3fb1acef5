/*
 * Holds a row's values, which the constructor sets once and which are only read afterwards.
 */
package cz.quanetra.android.locus.addon.fieldnotes.drawer;

/**
 * One drawer row. id is the action number that DrawerMenu switches on.
 */
public class DrawerItem
{
    private int id;
    private String title;
    private int iconRes;

    /**
     * menuId is stored as id, the value getId returns.
     */
    public DrawerItem(int menuId, String title, int iconRes)
    {
        this.id = menuId;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public int getId()
    {
        return id;
    }
}
