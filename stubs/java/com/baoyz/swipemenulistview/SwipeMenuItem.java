// Small working replacement of the swipe-menu list library for this app: one menu item's look.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    Drawable background;
    Drawable icon;
    int width;
    int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // The app sets no title, so the colour is only kept.
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
