package ru.gallarex.discount.views.drawer;

/**
 * One drawer row: title, icon and the badge count shown beside it (0 hides the badge).
 */
public class DrawerItem {
    private String title;
    private int iconRes;
    private int count;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
