package com.veltarel.model;

/**
 * One report entry: a string resource id of its font-icon glyph and its title.
 */
public class Report {
    /**
     * A string resource id whose text is the glyph, so read it with getString, not as a drawable.
     */
    public int icon;
    public String title;

    public Report(int icon, String title) {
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
