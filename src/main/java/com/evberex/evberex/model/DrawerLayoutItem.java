package com.evberex.evberex.model;

/**
 * One row of the drawer: id is the view id its click is told by, icon a string resource holding
 * an icon-font glyph.
 */
public class DrawerLayoutItem {
    private int id;
    private int icon;
    private String title;

    public DrawerLayoutItem(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
