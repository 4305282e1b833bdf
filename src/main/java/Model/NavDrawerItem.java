/*
 * One navigation drawer entry read by NavDrawerListAdapter: a title, an icon resource id passed to
 * setImageResource, and whether its separator is visible, all fixed by the constructor.
 */
package Model;

public class NavDrawerItem {

    private String title;
    private int icon;
    private boolean visibleSeparator;

    public NavDrawerItem(String title, int icon, boolean visibleSeparator) {
        this.title = title;
        this.icon = icon;
        this.visibleSeparator = visibleSeparator;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    /** true for the first and last menu items (MainActivity). */
    public boolean isVisibleSeparator() {
        return visibleSeparator;
    }
}
