package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import gr.belbefen.android.utils.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.YearMonth;

/**
 * Android component to populate a MonthView and Weeks titles
 */

public class CalendarPickerStaticView extends LinearLayout {



    public enum SelectionMode {
    /** Only one date will be selectable.  If there is already a selected date and you select a new one,
     * the old date will be unselected. */
    SINGLE,
    /** Multiple dates will be selectable.  Selecting an already-selected date will un-select it. */
    MULTIPLE,
    /** Allows you to select a date range.  Previous selections are cleared when you either:
     * <ul>
     *  <li>Have already selected a date range and you selection a new date.</li>
     *  <li>Have not yet selected an end date and you select an earlier date.</li>
     *</ul>
     */
    RANGE
  }
    /**
     * Calendar Menu button interface
     */
    public interface DayMenuListener{
        ArrayList<CalendarMenuItem> menuItemsForDate(DateTime date);
    }
    /**
     * Calendar Menu button interface
     */
    public interface DayMenuItemClickListener{
        void onCalendarMenuItemClick(MenuItem menuItem,DateTime date);
    }
    /**
     * Interface to be used with {@link com.squareup.timessquare.CalendarPickerStaticView#setMarkedDaysListener(CalendarPickerStaticView.MarkedDaysListener)}.
     *
     */
    public interface MarkedDaysListener{

        ArrayList<DateTime> MarkedDays( DateTime rangeStart, DateTime rangeEnd);
    }
    /**
     * Interface to be used with {@link CalendarPickerStaticView #setCustomEventListener(CustomEventListener)}.
     *
     */
    public interface CustomEventListener{
        ArrayList<DateTime> ApprovedLeaves(DateTime rangeStart, DateTime rangeEnd);
        ArrayList<DateTime> RejectedLeaves(DateTime rangeStart, DateTime rangeEnd);
        ArrayList<DateTime> RequestLeaves(DateTime rangeStart, DateTime rangeEnd);
        ArrayList<DateTime> RequestedCancellationLeaves(DateTime rangeStart, DateTime rangeEnd);
        ArrayList<DateTime> DisabledDates(DateTime rangeStart, DateTime rangeEnd);
        ArrayList<DateTime> ReguralDayOffs(DateTime rangeStart, DateTime rangeEnd);
    }
    /**
     * Interface to be used with {@link CalendarPickerStaticView #setDateSelectableFilter(DateSelectableFilter)}.
     *
     */
    public interface DateSelectableFilter {
    /**
     * Used to filter selectable dates.  The filter is called every time the user attempts to
     * select a date.
     *
     * @param day date to be checked
     *
     * @return true if date is selectable.  False otherwise.
     */
    boolean isDateSelectable(DateTime day);
  }

    /** Receives a callback when a date has been selected. */
    public interface OnDateSelectedListener {
    void onDateSelected(DateTime date);
  }

    /** Receives a callback when a month has been changed. */
    public interface OnMonthChangedListener {
    void onMonthChanged(DateTime firstDateOfNewMonth,DateTime lastDateOfNewMonth);
  }

    /** Receives a callback when an invalid date cell has been selected. */
    public interface OnInvalidDateSelectedListener {
    void onInvalidDateSelected(DateTime date);
  }

    /**
     * Initializes the views necessary for the {@link com.squareup.timessquare.CalendarPickerStaticView}.  This has to be called before showing the view.
     *
     * @param date The date whose month is shown.
     * @param today The date to mark as today.
     * @param minDate Earliest possible date to allow user to select.
     * @param maxDate Latest possible date to allow user to select.
     *
     */
    public FluentInitializer init(DateTime date, DateTime today, DateTime minDate, DateTime maxDate) {
    // The bounds are stored before the grid is built, because each cell's selectability is
    // computed from them during that build.
    mMinDate=minDate;
    mMaxDate=maxDate;
    return init(date,today,true);
  }
    /**
     * Initializes the views necessary for the {@link com.squareup.timessquare.CalendarPickerStaticView}.  This has to be called before showing the view.
     *
     * @param date The date whose month is shown.
     * @param today The date to mark as today.
     *
     */
    public FluentInitializer init(DateTime date, DateTime today) {
    return init(date,today,true);
  }
    /**
     * Initializes the views necessary for the {@link com.squareup.timessquare.CalendarPickerStaticView}.  This has to be called before showing the view.
     *
     * @param date The date whose month is shown.
     * @param today The date to mark as today.
     * @param notifyMonthListener Whether the month changed listener should be notified.
     *
     */
  public FluentInitializer init(DateTime date, DateTime today, boolean notifyMonthListener) {
    // Each call rebuilds the whole month. selectedDates is not cleared, so dates already selected
    // are drawn selected again if they fall in the new month.
    if (null == date) {
      throw new IllegalArgumentException("date must be non-null.  ");
    }
    this.today=today;

    cells.clear();
        // The month start is rebuilt at midnight UTC from the date's own year, month and day
        // fields, then moved to the 1st. The end is the last millisecond of the same month.
        startOfMonthDate=new DateTime(date.getYear(),date.getMonthOfYear(),date.getDayOfMonth(),0,0,DateTimeZone.UTC);
        startOfMonthDate=startOfMonthDate.dayOfMonth().withMinimumValue();
        endOfMonthDate=startOfMonthDate.plusMonths(1).minusMillis(1);

        month = new MonthDescriptor(startOfMonthDate.getMonthOfYear(), startOfMonthDate.getYear(),date,date.toString("MMMM YYYY"));

        cells = getMonthCells(month);
        // Selected days of this month point at their new views; those of other months stay.
        for (List<CalendarCellView> week : cells) {
            for (CalendarCellView cell : week) {
                for (int i = 0; cell.isSelected() && i < selectedCells.size(); i++) {
                    if (sameDate(selectedCells.get(i).getDate(), cell.getDate())) {
                        selectedCells.set(i, cell);
                    }
                }
            }
        }

        Logr.d("Adding month %s", month);

    // A new MonthView is created on every call, using whatever weekday format is current at this
    // moment.
    monthView= MonthView.create( LayoutInflater.from(getContext()),weekdayNameFormat, listener,nextMonthClickedListener,previousMonthClickedListener, today);
    monthView.init(month, cells);
    // Only one month view is kept as a child.
    removeAllViews();
      removeAllViewsInLayout();
    addView(monthView);
        // Told once the month is shown, as the listener may redraw it at once.
        if (monthListener != null && notifyMonthListener)
        {
            // The listener receives the first and last grid cells, which include padding days from
            // the neighbouring months. The grid always holds at least one week, so both lookups
            // succeed.
            DateTime DefaultMinDate=cells.get(0).get(0).getDate();
            DateTime lastDate=cells.get(cells.size()-1).get(cells.get(cells.size()-1).size()-1).getDate();
            monthListener.onMonthChanged(DefaultMinDate,lastDate);

        }
    return new FluentInitializer();
  }


    public class FluentInitializer {

        /**
         * Set which {@link com.squareup.timessquare.CalendarPickerStaticView.SelectionMode} is used.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            // This must be set before any date is selected, because doSelectDate switches on it
            // and a null mode throws NullPointerException there.
            selectionMode = mode;
            return this;
        }

        /**
         * Set the initially selected date.
         */
        public FluentInitializer withSelectedDate(DateTime selectedDate) {
            return withSelectedDates(Arrays.asList(selectedDate));
        }

        /**
         * Set the initially selected dates.  Can be used when selecting dates in
         * {@link com.squareup.timessquare.CalendarPickerStaticView.SelectionMode#MULTIPLE} or {@link com.squareup.timessquare.CalendarPickerStaticView.SelectionMode#RANGE} mode, otherwise
         * use {@link #withSelectedDate(org.joda.time.DateTime)}.
         *
         * If in {@link com.squareup.timessquare.CalendarPickerStaticView.SelectionMode#RANGE} mode, you need to pass two dates for the
         * first and last date being selected.
         */
        public FluentInitializer withSelectedDates(Collection<DateTime> selectedDates) {
            if (selectionMode == SelectionMode.SINGLE && selectedDates.size() > 1) {
                throw new IllegalArgumentException("SINGLE mode can't be used with multiple selectedDates");
            }

            // Each date goes through selectDate, so dates outside the shown month, or not
            // selectable, are skipped without error.
            if (null != selectedDates) {
                for (DateTime date : selectedDates) {
                    selectDate(date);
                }
            }
            return this;
        }
        public FluentInitializer withLocale(Locale locale) {
            // The month label updates at once, but the new weekday format reaches the screen only
            // when init next creates a MonthView.
            monthNameFormat = new SimpleDateFormat(getContext().getString(R.string.month_name_format), locale);
            month.setLabel(monthNameFormat.format(month.getDate()));
            weekdayNameFormat = new SimpleDateFormat(getContext().getString(R.string.day_name_format), locale);
            return this;
        }
    }
  public CalendarPickerStaticView(Context context, AttributeSet attrs) {
    super(context, attrs);
      setBackgroundColor(getResources().getColor(R.color.calendar_bg));
      // Both formats use US names until withLocale replaces them.
      monthNameFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.US);

      // Weekday title format
      weekdayNameFormat = new SimpleDateFormat(context.getString(R.string.day_name_format), Locale.US);

      if (isInEditMode()) {
          init(new DateTime(), today)
                  .inMode(SelectionMode.SINGLE)
                  .withSelectedDate(new DateTime());
      }
  }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

    /**
     * @return the {@link DateTime} currently selected.
     */
    public DateTime getSelectedDate() {
    // Returns the first date added, which in RANGE mode is the range start. Returns null when
    // nothing is selected.
    return selectedDates.size() > 0 ? selectedDates.get(0) : null;
  }

    /**
     * Returns all selected dates as a sorted array.
     *
     * @return List of Dates
     */
    public List<DateTime> getSelectedDates() {
    // Built from selectedCells, so in RANGE mode the days between start and end are included,
    // unlike in selectedDates.
    List<DateTime> dates = new ArrayList<>();
    for (CalendarCellView cell : selectedCells) {
      dates.add(cell.getDate());
    }
    Collections.sort(dates);
    return dates;
  }

    /**
     * @return current month represented in this view.
     */
    public YearMonth getCurrentMonth() {
    return new YearMonth(month.getYear(),month.getMonth());
  }

    /**
     * Select a new date and update the list of highlighted dates.  Will clear and prior selected
     * dates if in {@link com.squareup.timessquare.CalendarPickerStaticView.SelectionMode#SINGLE} mode.
     *
     *
     * @param date Date to select.
     *
     * @return true if the date was selected, false if it was invalid.
     */
    public boolean selectDate(DateTime date) {
    // This is the programmatic path and never notifies the date selected listener.
    if (null == date) {
      throw new IllegalArgumentException("Selected date must be non-null.  " + date);
    }

    // Dates outside the visible month return false and leave the selection unchanged.
    if (date.isBefore(startOfMonthDate) || date.isAfter(endOfMonthDate)) {
          return false;
      }

    MonthCellWithMonthIndex monthCellWithMonthIndex = getMonthCellWithIndexByDate(date);
    if (null == monthCellWithMonthIndex || !isDateSelectable(date)) {
          return false;
      }

    return doSelectDate(date, monthCellWithMonthIndex.cell);
  }

    /**
     * Set a listener to receive a callback when the user selects a date.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
    this.dateListener = listener;
  }

    /**
     * Set a listener to receive a callback when the user selects an invalid date.
     */
    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener invalidDateListener) {
    this.invalidDateListener = invalidDateListener;
  }
    /**
     * Interface set a dates filter, use this method to set which dates can be selected.
     *
     */
    public void setDateSelectableFilter(DateSelectableFilter listener) {
        this.dateConfiguredListener=listener;
    }
    /**
     * A listener for changes in month.
     *
     */
    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener =listener;
    }
    /**
     * Set a custom data to special event dates.
     *
     */
    public void setCustomEventListener(CustomEventListener listener) {
        this.customEventListener =listener;
    }
    /**
     * Set a listener to set any marked days.
     *
     */
    public void setMarkedDaysListener(MarkedDaysListener listener) {
        this.markedDaysListener =listener;
    }
    /**
     * Set a listener to show a popup menu for date when button clicked.
     *
     */
    public void setDayMenuListener(DayMenuListener listener) {
        this.dayMenuListener =listener;
    }
    /**
     * Set a listener for popup menu item on click.
     *
     */
    public void setDayMenuItemClick(DayMenuItemClickListener listener) {
        this.dayMenuItemClickListener =listener;
    }
    DateTime today=new DateTime();
    /** Cells of the visible month, grouped by week */
    private List<List<CalendarCellView>> cells=new ArrayList<List<CalendarCellView>>();
    /** List of dates that have been selected */
    final List<DateTime> selectedDates=new ArrayList<DateTime>();
    /** List of cells that have been selected */
    final List<CalendarCellView> selectedCells = new ArrayList<>();
    /** The view for the current visible month */
    private MonthView monthView;
    /**
     * Description for the currently visible month.
     */
    private MonthDescriptor month;
    /** The start date of the range of cells */
    private DateTime startOfMonthDate=new DateTime();
    /** The end date of the range of cells */
    private DateTime endOfMonthDate=new DateTime();
    /**
     * Null until inMode is called.
     */
    SelectionMode selectionMode ;
    private DateTime mMinDate;
    private DateTime mMaxDate;
    /** Click listener for any date cell view */
    private final MonthView.Listener listener = new CellClickedListener();
    /** Listener for custom menu item */
    private DayMenuItemClickListener dayMenuItemClickListener;
    /** Listener for custom menu */
    private DayMenuListener dayMenuListener;
    /** Marked days listener */
    private MarkedDaysListener markedDaysListener;
    /** Custom event date listener */
    private CustomEventListener customEventListener;
    /** Listener that gets fired on next month click */
    private final MonthView.OnNextMonthClickedListener nextMonthClickedListener=new OnNextMonthClickedListener();
    /** Listener that gets fired on previous month click */
    private final MonthView.OnPreviousMonthClickedListener previousMonthClickedListener=new OnPreviousMonthClickedListener();
    /** User specified listener. */
    private OnInvalidDateSelectedListener invalidDateListener =
            new DefaultOnInvalidDateSelectedListener();
    /** User specified listener. */
    private DateSelectableFilter dateConfiguredListener;
    /** User specified listener. */
    private OnDateSelectedListener dateListener;
    /** User specified listener. */
    private OnMonthChangedListener monthListener;
    /**
     * These are replaced on every grid build. Lists returned by the listeners must be non-null,
     * since containsDate iterates them.
     */
    private List<DateTime> mRequestLeavesDates =new ArrayList<>();
    private List<DateTime> mApprovedLeavesDates =new ArrayList<>();
    private List<DateTime> mRejectedLeavesDates =new ArrayList<>();
    private List<DateTime> mRequestedCancellationDates =new ArrayList<>();
    private List<DateTime> mRegularDayOffDates =new ArrayList<>();
    private List<DateTime> mDaysWithEvents =new ArrayList<>();
    private List<DateTime> mDisabledDates =new ArrayList<>();
    private DateFormat monthNameFormat;


    /** Formatter for the weekday titles. */
    private DateFormat weekdayNameFormat;


    /**
     * Matches on calendar day only, ignoring the time of day.
     */
    private static boolean containsDate(List<DateTime> selectedDates, DateTime cal) {
    for (DateTime selectedCal : selectedDates) {
      if (sameDate(cal, selectedCal)) {
        return true;
      }
    }
    return false;
  }
    private class OnNextMonthClickedListener implements MonthView.OnNextMonthClickedListener
    {


        @Override
        public void nextMonthClicked() {
            monthView.removeAllViews();
            monthView.removeAllViewsInLayout();
            // Moves to the 1st of the adjacent month. The month changed listener fires because the
            // two-argument init passes true.
            init(startOfMonthDate.plusMonths(1).withDayOfMonth(1), today);
        }
    }

    private class OnPreviousMonthClickedListener implements MonthView.OnPreviousMonthClickedListener
    {


        @Override
        public void previousMonthClicked() {
            monthView.removeAllViews();
            monthView.removeAllViewsInLayout();
            init(startOfMonthDate.plusMonths(-1).withDayOfMonth(1), today);
        }
    }
    /**
     * Compares each value's own year, month and day fields, so instants in different zones can
     * match or miss by a day.
     */
    private static boolean sameDate(DateTime cal, DateTime selectedDate) {
        if( cal.getMonthOfYear()==selectedDate.getMonthOfYear() &&
                cal.getYear()==selectedDate.getYear() &&
                cal.getDayOfMonth()==selectedDate.getDayOfMonth()
        )
            return true;
        return false;
    }
    /**
     * The minimum is inclusive and the maximum exclusive. A null bound leaves that side open.
     */
    static boolean betweenDates(DateTime date, DateTime minCal, DateTime maxCal) {
        DateTime comparedDate=date;
        if(minCal==null && maxCal==null)
            return true;
        else if(minCal==null && maxCal!=null)
            return comparedDate.isBefore(maxCal);

        else if(minCal!=null && maxCal==null)
            return comparedDate.isEqual(minCal)||comparedDate.isAfter(minCal);
        else
            return (comparedDate.isEqual(minCal)||comparedDate.isAfter(minCal)) && comparedDate.isBefore(maxCal);
    }
    private class DefaultOnInvalidDateSelectedListener implements OnInvalidDateSelectedListener {
        @Override
        public void onInvalidDateSelected(DateTime date) {

  }

  }
    private static class MonthCellWithMonthIndex {
        public CalendarCellView cell;


        public MonthCellWithMonthIndex(CalendarCellView cell, int monthIndex) {
      this.cell = cell;

    }
  }
    /**
     * Resets the cells and state and reloads the calendar, keeping only the first selected date.
     * Use with caution, as it will also kick off a month changed event.
     */
    public void refreshCalendar() {
          monthView.removeAllViews();
          monthView.removeAllViewsInLayout();
          init(startOfMonthDate, today);
          // init keeps selectedDates, so the first of them is still available here, and only that
          // one is selected again.
          DateTime selectedDate = getSelectedDate();
          if (selectedDate != null) {
              clearSelectedDates();
              selectDate(selectedDate);
          }
      }
      public void reDrawCalendar() {
          monthView.removeAllViews();
          monthView.removeAllViewsInLayout();
          // The same rebuild, but the month changed listener is not notified.
          init(startOfMonthDate, today,false);
      }

      public void goToMonthForDate(DateTime date) {
          monthView.removeAllViews();
          monthView.removeAllViewsInLayout();
          // This path also fires the month changed listener.
          init(date, today);
      }

    /**
     * Clear currently selected dates.
     */
    public void clearSelectedDates() {
        for (int i = 0; i < selectedCells.size(); i++) {
            CalendarCellView cell = selectedCells.get(i);
            cell.setSelected(false);
  }
    selectedCells.clear();
    selectedDates.clear();
  }

  /**
   * When a filter is set, it fully replaces the disabled dates check.
   */
  private boolean isDateSelectable(DateTime date) {
    if (dateConfiguredListener == null) {
      // Without a filter, any date that is not disabled is selectable

      return !containsDate(mDisabledDates,date);
    }
    return dateConfiguredListener.isDateSelectable(date);
  }
    private class CellClickedListener implements MonthView.Listener {

        @Override
        public void handleClick(final CalendarCellView cell) {

            final DateTime clickedDate = cell.getDate();


            // The menu appears only for cells not already selected. The click still goes on to the
            // selection logic below, whether or not a menu was shown.
            if (dayMenuListener!=null && !cell.isSelected())
            {

                ArrayList<CalendarMenuItem> menuItems=new ArrayList<>();
                menuItems = dayMenuListener.menuItemsForDate(clickedDate);
                if(menuItems!=null && !menuItems.isEmpty()) {
                    final PopupMenu popupMenu = new PopupMenu(getContext(), cell);

                    for(CalendarMenuItem menuItem : menuItems) {
                        popupMenu.getMenu().add(menuItem.getGroupID(),menuItem.getItemID(),menuItem.getOrder(),menuItem.getTitle());

                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (dayMenuItemClickListener!=null)
                            dayMenuItemClickListener.onCalendarMenuItemClick(item,clickedDate);
                            // Reports the menu click as not handled here.
                            return false;
                        }
                    });
                    popupMenu.show();
                }

            }
            // The maximum is stretched to 23:59 of its day so the midnight cell of that day passes
            // the exclusive upper check. For example, a maximum of day 10 at 09:00 becomes day 10
            // at 23:59, and day 10's cell passes.
            if (betweenDates(clickedDate, mMinDate==null ? null : new DateTime(mMinDate.getYear(),mMinDate.getMonthOfYear(),mMinDate.getDayOfMonth(),0,0,DateTimeZone.UTC),mMaxDate==null ? null: mMaxDate.hourOfDay().withMaximumValue().minuteOfHour().withMaximumValue()) && isDateSelectable(clickedDate)) {
                doSelectDate(clickedDate, cell);

                if (dateListener != null) {
                    dateListener.onDateSelected(clickedDate);
                }
            } else {
                if (invalidDateListener != null) {
                    invalidDateListener.onInvalidDateSelected(clickedDate);

                }
            }
    }
  }

    /**
     * selectedDates holds the picked dates. selectedCells holds their views and, in RANGE mode,
     * the cells between them, with indexes 0 and 1 as the endpoints.
     */
    private boolean doSelectDate(DateTime date, CalendarCellView cell) {

        // Only hour and minute are zeroed. Seconds and milliseconds of the given value are kept.
        DateTime selectedCal=date.hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue();
    // Range marks are cleared first, and the range branch below reapplies FIRST, MIDDLE and LAST.
    for (CalendarCellView selectedCell : selectedCells) {
      // Reset the range state of the selected cells; valid cells are re-highlighted later.
      selectedCell.setRangeState(CalendarCellView.RangeState.NONE);
    }
    switch (selectionMode) {
      case RANGE:
        // A third pick starts a new range, and a pick before the current start restarts the range
        // at that day. A later day, or the same day, becomes the end.
        if (selectedDates.size() > 1) {
          // We've already got a range selected: clear the old selection.

          clearOldSelections();
        } else if (selectedDates.size() == 1 && selectedCal.isBefore(selectedDates.get(0))) {
          // We're in the middle of selecting a range, and the user just clicked a date
          // before the start.  So treat it as if they really meant to start the range
          // at this new date.

          clearOldSelections();
        }
        break;
      case MULTIPLE:
          // Returns null when the date was already selected. This turns the call into a deselect
          // and makes it return false.
          date = applyMultiSelect(date, selectedCal);
        break;
      case SINGLE:

        clearOldSelections();
        break;
      default:
        throw new IllegalStateException("Unknown selectionMode " + selectionMode);
    }

    if (date != null) {
      // Picking the range start again adds no second cell but still records a second date, so the
      // next pick starts a new range.
      if (selectedCells.size() == 0 || !selectedCells.get(0).equals(cell)) {
        selectedCells.add(cell);
        cell.setSelected(true);
      }
      selectedDates.add(selectedCal);

      if (selectionMode == SelectionMode.RANGE && selectedCells.size() > 1) {
        // Select all days in between start and end.
          DateTime startCal=selectedCells.get(0).getDate();
          DateTime endCal=selectedCells.get(1).getDate();
          selectedCells.get(0).setRangeState(CalendarCellView.RangeState.FIRST);
        selectedCells.get(1).setRangeState(CalendarCellView.RangeState.LAST);

        for (List<CalendarCellView> month : cells) {
          for (CalendarCellView singleCell : month) {
              // Only selectable cells strictly between the endpoints are filled, and they are
              // appended after the endpoints.
              if (singleCell.getDate().isAfter(startCal) //
                && singleCell.getDate().isBefore(endCal) //
                && singleCell.isSelectable()) {
              singleCell.setSelected(true);
              singleCell.setRangeState(CalendarCellView.RangeState.MIDDLE);
              selectedCells.add(singleCell);
            }
          }
        }
      }
    }

    return date != null;
  }

    private void clearOldSelections() {
        for (CalendarCellView selectedCell : selectedCells) {
            selectedCell.setSelected(false);

        }
        selectedCells.clear();
        selectedDates.clear();
    }

    private DateTime applyMultiSelect(DateTime date, DateTime selectedCal) {
        for (CalendarCellView selectedCell : selectedCells) {
            // Cells are matched by exact DateTime equality, while dates are matched by calendar
            // day.
            if (selectedCell.getDate().equals(date)) {
                // De-select the currently-selected cell.
                selectedCell.setSelected(false);
                selectedCells.remove(selectedCell);
                date = null;
                // Leaving the loop right after removal avoids a ConcurrentModificationException
                // from the for-each iterator.
                break;
            }
        }
        for (DateTime cal : selectedDates) {
            if (sameDate(cal, selectedCal)) {

                selectedDates.remove(cal);
                // Same early exit after removal.
                break;
            }
        }
        return date;
    }

    private MonthCellWithMonthIndex getMonthCellWithIndexByDate(DateTime date) {
    for (int i = 0; i < cells.size(); i++) {
      List<CalendarCellView> week = cells.get(i);
      for (CalendarCellView singleCell : week) {
          // Cells that are not selectable are never returned, and this includes every padding day
          // outside the month.
          if (sameDate(singleCell.getDate(), date) && singleCell.isSelectable()) {

          return new MonthCellWithMonthIndex(singleCell, i);
        }
      }
    }
    return null;
  }



    /**
     * Return a nested set of cells for a given month.
     */
    List<List<CalendarCellView>> getMonthCells(MonthDescriptor month) {
    DateTime firstMonthDay = startOfMonthDate.dayOfMonth().withMinimumValue();
    List<List<CalendarCellView>> cells = new ArrayList<List<CalendarCellView>>();

    // Joda numbers Monday 1 through Sunday 7. Stepping back by that number lands on the previous
    // Sunday, so rows start on Sunday. For example, a 1st on Wednesday (3) steps back three days.
    int firstDayOfWeek = firstMonthDay.getDayOfWeek();
        if (firstDayOfWeek>0 && firstDayOfWeek<7) // if is not sunday
            firstMonthDay = firstMonthDay.plusDays(-firstDayOfWeek);
        DateTime currentDay;

        currentDay = firstMonthDay;
        // Stops at the 1st of the following month. For December, the year check carries it on to
        // January 1st.
        while((currentDay.getMonthOfYear()<month.getMonth()+1 || currentDay.getYear()<month.getYear()) && currentDay.getYear()<=month.getYear())  {
            currentDay = currentDay.plusDays(1);
        }
        currentDay.minusDays(1);
        // The listeners get a range from the first grid Sunday to that 1st of the next month.
        if (customEventListener!=null)
        {
           mApprovedLeavesDates = customEventListener.ApprovedLeaves(firstMonthDay,currentDay);
            mRejectedLeavesDates = customEventListener.RejectedLeaves(firstMonthDay,currentDay);
            mRequestLeavesDates = customEventListener.RequestLeaves(firstMonthDay,currentDay);
            mRequestedCancellationDates = customEventListener.RequestedCancellationLeaves(firstMonthDay,currentDay);
            mRegularDayOffDates = customEventListener.ReguralDayOffs(firstMonthDay,currentDay);
            mDisabledDates = customEventListener.DisabledDates(firstMonthDay,currentDay);
        }
        else
        {
            // Empty lists keep marks from a previous month from carrying over when no listener is
            // set.
            mApprovedLeavesDates = new ArrayList<>();
            mRejectedLeavesDates = new ArrayList<>();
            mRequestLeavesDates = new ArrayList<>();
            mRequestedCancellationDates = new ArrayList<>();
            mRegularDayOffDates = new ArrayList<>();
            mDisabledDates = new ArrayList<>();

        }
        if(markedDaysListener!=null)
        {
           mDaysWithEvents = markedDaysListener.MarkedDays(firstMonthDay,currentDay);
        }
        else
        {
            mDaysWithEvents = new ArrayList<>();
        }

    currentDay = firstMonthDay;
    // A row starts while its first day is still before the next month, and each row is filled to
    // seven days. The last row therefore ends with next-month padding, giving four to six rows.
    while ((currentDay.getMonthOfYear()<month.getMonth()+1 || currentDay.getYear()<month.getYear()) && currentDay.getYear()<=month.getYear()) {
        Logr.d("Building week row starting at %s", currentDay);
      List<CalendarCellView> weekCells = new ArrayList<>();
      cells.add(weekCells);
      for (int c = 0; c < 7 ; c++) {
        MonthDescriptor cellMonth = month;
        // Only the month number is compared. The grid never spans beyond the adjacent months, so
        // this is enough.
        boolean inMonth = currentDay.getMonthOfYear() == cellMonth.getMonth();
        // Padding days outside the month are never shown as selected or selectable.
        boolean isSelected = inMonth && containsDate(selectedDates, currentDay);
          boolean isSelectable =
                  inMonth && betweenDates(currentDay, mMinDate==null ? null : new DateTime(mMinDate.getYear(),mMinDate.getMonthOfYear(),mMinDate.getDayOfMonth(),0,0,DateTimeZone.UTC), mMaxDate==null ? null: mMaxDate.hourOfDay().withMaximumValue().minuteOfHour().withMaximumValue()) && isDateSelectable(currentDay);
          CalendarCellView.RangeState rangeState = CalendarCellView.RangeState.NONE;
          weekCells.add(new CalendarCellView(getContext(), currentDay,
                  inMonth, isSelectable, isSelected, sameDate(currentDay, today), currentDay.getDayOfMonth(), rangeState,
                  containsDate(mRequestLeavesDates, currentDay),
                  containsDate(mApprovedLeavesDates, currentDay),
                  containsDate(mRejectedLeavesDates, currentDay),
                  containsDate(mRequestedCancellationDates, currentDay),
                  containsDate(mRegularDayOffDates, currentDay),
                  containsDate(mDaysWithEvents, currentDay)));
          currentDay = currentDay.plusDays(1);

      }
    }
    return cells;
  }
}
