// Small working replacement of the swipe-menu list library for this app: builds a row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
