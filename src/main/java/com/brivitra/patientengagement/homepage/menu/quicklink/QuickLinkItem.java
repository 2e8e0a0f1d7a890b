/*
 * Value holder pairing a menu action with a position and the colour used to tint its icon; the
 * position is stored but has no getter.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.MenuAction;

public class QuickLinkItem {
    private MenuAction menuItem;
    private int position;
    private int color;

    public QuickLinkItem(MenuAction menuItem, int position, int color) {
        this.menuItem = menuItem;
        this.position = position;
        this.color = color;
    }

    public MenuAction getMenuItem() {
        return this.menuItem;
    }

    public int getColor() {
        return this.color;
    }
}
