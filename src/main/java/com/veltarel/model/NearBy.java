package com.veltarel.model;

/**
 * One nearby place category: a drawable resource id for its icon and its title (for example
 * "gas_station").
 */
public class NearBy {
    /**
     * Drawable resource id, not a bitmap.
     */
    public int icon;
    /**
     * A key such as "gas_station", not display text.
     */
    public String title;

    public NearBy(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
