/*
 * Holds a menu entry's group ID, item ID, order and title, fixed in the constructor. The calendar
 * view copies these, in that order, into its popup menu when a day is clicked.
 */
package com.squareup.timessquare;

public class CalendarMenuItem {

    private int mGroupID;
    private int mItemID;
    private int mOrder;
    private CharSequence mTitle;

    public CalendarMenuItem(int mGroupID,int mItemID,int mOrder,CharSequence mTitle){
        this.mGroupID=mGroupID;
        this.mItemID=mItemID;
        this.mOrder=mOrder;
        this.mTitle=mTitle;
    }

    public int getGroupID() {
        return mGroupID;
    }

    public int getItemID() {
        return mItemID;
    }

    public int getOrder() {
        return mOrder;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
