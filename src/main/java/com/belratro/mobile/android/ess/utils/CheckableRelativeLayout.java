/*
 * Makes a RelativeLayout row checkable. ListView in a choice mode checks its rows through
 * Checkable, and mChecked is the single source of that state. setChecked stores the value,
 * refreshes the drawable state when it changed, and pushes the value down to Checkable
 * descendants. onCreateDrawableState adds state_checked while mChecked is true, so selectors on
 * the row react.
 */
package com.belratro.mobile.android.ess.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked. The checked state shows through state_checked drawables and is
 * passed on to the Checkable views inside it, such as the row's CheckBox.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * The single state merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state refreshes only on a real change. Children are synced on every call,
        // so a recycled row's CheckBox is corrected even when this row's flag already matched.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
        setChildrenChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Searches nested non-Checkable groups. It stops at the first Checkable on each path and does
     * not reach views inside a Checkable group.
     */
    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
