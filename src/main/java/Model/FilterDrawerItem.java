/*
 * One row of a filter drawer: a title, two icon resource ids, and flags for whether a separator
 * shows and whether the row is selected. Title and both icon ids are fixed by the constructor;
 * only the separator and selected flags change later, through their setters.
 */
package Model;

public class FilterDrawerItem {

    private int icon_selected;
    private int icon_normal;
    private String title;
    private boolean visibleSeparator;
    private boolean selected;

    public FilterDrawerItem(int icon_selected, int icon_normal, String title, boolean visibleSeparator, boolean selected) {
        this.icon_selected = icon_selected;
        this.icon_normal = icon_normal;
        this.title = title;
        this.visibleSeparator = visibleSeparator;
        this.selected = selected;
    }

    public int getIcon_selected() {
        return icon_selected;
    }

    public int getIcon_normal() {
        return icon_normal;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisibleSeparator() {
        return visibleSeparator;
    }

    public void setVisibleSeparator(boolean visibleSeparator) {
        this.visibleSeparator = visibleSeparator;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
