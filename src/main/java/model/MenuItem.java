package model;

/**
 * One row of the main screen's "manage" menu: its icon (which also tells the rows apart) and its
 * text.
 */
public class MenuItem {

    /**
     * The icon resource id is also the row's key, so each row needs its own.
     */
    private final int icon;
    private final String title;

    public MenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int icon() {
        return icon;
    }

    public String title() {
        return title;
    }
}
