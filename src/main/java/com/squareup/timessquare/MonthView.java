/*
 * Builds one month's view in two steps. create inflates the layout, wires the previous and next
 * buttons to their listeners and fills the weekday row. init then sets the title and adds the
 * given day cells row by row. init must follow create, because it uses the title, grid and
 * listener that create sets. A click on any cell goes to the single Listener, with the cell itself
 * as the argument.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.belbefen.android.utils.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One month: a header with the month label between previous and next buttons, the weekday titles
 * from Sunday to Saturday, and the rows of day cells.
 */
public class MonthView extends LinearLayout {

    public interface Listener {
        void handleClick(CalendarCellView cell);
    }

    public interface OnNextMonthClickedListener {
        void nextMonthClicked();
    }

    public interface OnPreviousMonthClickedListener {
        void previousMonthClicked();
    }

    private TextView title;
    private LinearLayout grid;
    private Listener listener;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * today is not used: each cell knows whether it is today.
     */
    public static MonthView create(LayoutInflater inflater, DateFormat weekdayNameFormat, Listener listener,
                                   final OnNextMonthClickedListener nextMonthClickedListener,
                                   final OnPreviousMonthClickedListener previousMonthClickedListener, DateTime today) {
        // Inflated without a parent, so the layout params are set by hand on the next line.
        MonthView view = (MonthView) inflater.inflate(R.layout.month_view, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.listener = listener;
        view.title = (TextView) view.findViewById(R.id.month_view_title);
        view.grid = (LinearLayout) view.findViewById(R.id.month_view_grid);
        view.findViewById(R.id.month_view_previous_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener captures the parameter, which is why it is declared
                // final.
                previousMonthClickedListener.previousMonthClicked();
            }
        });
        view.findViewById(R.id.month_view_next_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonthClickedListener.nextMonthClicked();
            }
        });

        LinearLayout weekdayRow = (LinearLayout) view.findViewById(R.id.month_view_weekday_row);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // Calendar.SUNDAY is 1, so i from 0 to 6 gives days 1 to 7, Sunday through Saturday,
            // whatever the locale's first weekday. Cells passed to init must follow the same order
            // to line up.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + i);
            TextView weekday = new TextView(inflater.getContext());
            weekday.setGravity(Gravity.CENTER);
            weekday.setText(weekdayNameFormat.format(calendar.getTime()));
            // Width 0 with weight 1 splits the row into seven equal columns, the same sizing init
            // gives the cells.
            weekdayRow.addView(weekday, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return view;
    }

    public void init(MonthDescriptor month, List<List<CalendarCellView>> cells) {
        title.setText(month.getLabel());
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.month_view_cell_height);
        int cellMargin = getResources().getDimensionPixelSize(R.dimen.month_view_cell_margin);
        // One listener is shared by all cells; it casts the clicked view back to CalendarCellView.
        OnClickListener cellClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleClick((CalendarCellView) v);
            }
        };
        // Each inner list becomes one horizontal row, so six weeks give six rows. Calling init
        // again adds further rows, because the grid is not emptied first.
        for (List<CalendarCellView> week : cells) {
            LinearLayout row = new LinearLayout(getContext());
            for (CalendarCellView cell : week) {
                cell.setOnClickListener(cellClickListener);
                LayoutParams params = new LayoutParams(0, cellHeight, 1);
                // The margin is set on all four sides, so neighbouring cells end up two margins
                // apart.
                params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                row.addView(cell, params);
            }
            grid.addView(row);
        }
    }
}
