/*
 * Pairs an int logo, fixed by the constructor, with a title that setTitle can replace later.
 */
package com.obvinia.hxz.model;

/**
 * 侧边栏的一项
 */
public class DrawerItem {
    private int logo;
    private String title;

    public DrawerItem(int logo, String title) {
        this.logo = logo;
        this.title = title;
    }

    public int getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
