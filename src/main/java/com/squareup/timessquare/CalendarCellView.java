/*
 * A day cell whose state flags are fixed when it is built; only selection and range state can
 * change later, and each change recolours it. updateColors picks one background and one text
 * colour from the first matching state, and onDraw paints the event dot on top of the text.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import gr.belbefen.android.utils.R;

import org.joda.time.DateTime;

/**
 * One day of the month grid: the day number, coloured after the day's state. Selection comes
 * first, then approved, requested, rejected and cancellation-requested leave, then a regular day
 * off. Today is bold and days with events get a dot. Days of the neighbouring months are only
 * greyed numbers.
 */
public class CalendarCellView extends TextView {

    /**
     * Where a selected cell sits in a range. Only MIDDLE changes the colour; FIRST and LAST draw
     * like a single selected day.
     */
    public enum RangeState {
        NONE, FIRST, MIDDLE, LAST
    }

    private final DateTime date;
    private final boolean isCurrentMonth;
    private final boolean isSelectable;
    private final boolean isToday;
    private final boolean isRequestLeave;
    private final boolean isApprovedLeave;
    private final boolean isRejectedLeave;
    private final boolean isRequestedCancellation;
    private final boolean isRegularDayOff;
    private final boolean hasEvents;
    /**
     * Not final, because setRangeState can change it after the view is built.
     */
    private RangeState rangeState;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarCellView(Context context, DateTime date, boolean isCurrentMonth, boolean isSelectable, boolean isSelected,
                            boolean isToday, int value, RangeState rangeState, boolean isRequestLeave, boolean isApprovedLeave,
                            boolean isRejectedLeave, boolean isRequestedCancellation, boolean isRegularDayOff, boolean hasEvents) {
        super(context);
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isToday = isToday;
        this.rangeState = rangeState;
        this.isRequestLeave = isRequestLeave;
        this.isApprovedLeave = isApprovedLeave;
        this.isRejectedLeave = isRejectedLeave;
        this.isRequestedCancellation = isRequestedCancellation;
        this.isRegularDayOff = isRegularDayOff;
        this.hasEvents = hasEvents;
        // value is the number shown in the cell and is not checked against date.
        setText(Integer.toString(value));
        setGravity(Gravity.CENTER);
        if (isToday) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Comes last, because the overridden setSelected runs updateColors, which reads the fields
        // set above; this call is what gives the cell its first colours.
        setSelected(isSelected);
    }

    public DateTime getDate() {
        return date;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
        updateColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors();
    }

    /**
     * Example: a selected day on approved leave in the current month takes the selected branch, so
     * the approved colour is hidden. An unselectable day off gets the day-off background with the
     * unselectable text colour.
     */
    private void updateColors() {
        int background = R.color.calendar_cell_background;
        int text = R.color.calendar_cell_text;
        // Days of other months keep the plain background whatever their other flags.
        if (!isCurrentMonth) {
            text = R.color.calendar_cell_other_month_text;
        } else if (isSelected()) {
            // Only the middle of a range gets its own shade; a day selected on its own, or a
            // range's first or last day, uses the selected colour.
            background = rangeState == RangeState.MIDDLE ? R.color.calendar_cell_range_middle : R.color.calendar_cell_selected;
            text = R.color.calendar_cell_marked_text;
        } else if (isApprovedLeave) {
            background = R.color.calendar_cell_approved_leave;
            text = R.color.calendar_cell_marked_text;
        } else if (isRequestLeave) {
            background = R.color.calendar_cell_requested_leave;
            text = R.color.calendar_cell_marked_text;
        } else if (isRejectedLeave) {
            background = R.color.calendar_cell_rejected_leave;
            text = R.color.calendar_cell_marked_text;
        } else if (isRequestedCancellation) {
            background = R.color.calendar_cell_requested_cancellation;
            text = R.color.calendar_cell_marked_text;
        } else {
            if (isRegularDayOff) {
                background = R.color.calendar_cell_day_off;
            }
            if (!isSelectable) {
                text = R.color.calendar_cell_unselectable_text;
            } else if (isToday) {
                text = R.color.calendar_cell_today_text;
            }
        }
        setBackgroundColor(getResources().getColor(background));
        setTextColor(getResources().getColor(text));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasEvents && isCurrentMonth) {
            // A dot under the number, in the text colour.
            float radius = getHeight() / 16f;
            // Taken from the current text colour, so the dot follows whatever colour updateColors
            // chose.
            markerPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() - radius * 3, radius, markerPaint);
        }
    }
}
