/*
 * Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz:swipemenulistview, served by no
 * registry here), written from this app's calls: fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
