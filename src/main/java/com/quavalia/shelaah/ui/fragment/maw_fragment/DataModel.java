package com.quavalia.shelaah.ui.fragment.maw_fragment;

/**
 * One category card: its icon resource and its title.
 */
public class DataModel {
    private int icon;
    private String title;

    public DataModel(int icon, String title) {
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
