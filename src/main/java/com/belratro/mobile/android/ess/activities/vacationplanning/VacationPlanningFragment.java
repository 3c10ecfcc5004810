/*
 * Shows an employee's vacation plan periods in a single-choice list and a static calendar, and
 * lets the employee file a vacation request for a day. On creation the active plan periods are
 * fetched; a non-empty result fills the list, marks the days between periods as disabled and calls
 * initCalendar, which installs the calendar's month, styling, day-menu and menu-click listeners.
 * Each month change fetches that month's events or reuses them from mLoadedMonths, and the styling
 * callbacks filter mEventsArray into status-specific day lists. Request mode is entered from the
 * plan overview fragment opened through the options menu; in it, disabled days come from the
 * server per month and the day menu offers a request action that posts the request, clears the
 * cache and leaves request mode. The fields mEventsArray, mDisabledDates, mLoadedMonths,
 * mSelectedIndex and the request fields are shared by all of these callbacks.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.datamodel.VacationPlanning;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeVacationPlanErrorDaysDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeVacationPlanningDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewLeaveKindRecords;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewLeaveTypeRecord;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.JSONUtils;
import com.squareup.timessquare.CalendarMenuItem;
import com.squareup.timessquare.CalendarPickerStaticView;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts getActivity() to ESSParentActivity for the progress dialog and to CalendarListActivity for
 * toolbar setup, so it must be hosted by a CalendarListActivity, whose layout also provides the
 * root id used for the overlay fragments.
 */
public class VacationPlanningFragment extends ESSParentFragment
{
    /**
     * Single-choice list of mAvailablePlans; the checked row's position is mirrored in
     * mSelectedIndex by the item click listener.
     */
    private ListView                                         mVacationPlansListView;
    /**
     * Gets its listeners only in initCalendar, which runs after the plan periods arrive; each
     * reDrawCalendar makes it query the styling callbacks again, which read mEventsArray and
     * mDisabledDates.
     */
    private CalendarPickerStaticView                         mVacationPlanningCalendar;
    /**
     * Stays hidden unless the server returns at least one plan period.
     */
    private TextView                                         mAvailablePlansHeaderTextView;
    /**
     * Shows the leave kind and type being requested; made visible when request mode starts and
     * hidden by setRequestMode(false).
     */
    private TextView                                         mHeaderTextView;
    /**
     * Events of the month last loaded, replaced as a whole on each month load or cache hit; the
     * styling callbacks, the day menu and the details screen all filter this list.
     */
    private ArrayList<Event>                                 mEventsArray           = new ArrayList<>();
    /**
     * Calendar-day starts drawn as disabled; first filled with the days between plan periods,
     * cleared on a cached month switch, and replaced by server invalid days in request mode.
     */
    private ArrayList<DateTime>                              mDisabledDates         = new ArrayList<>();
    /**
     * Month data cached by schedule-day month start; lookups go through containsDate and
     * getEmployeeVacationPlanningDataResponseForKey, which compare keys with isEqual, because
     * Joda's equals and hashCode also compare the chronology and zone.
     */
    private HashMap<DateTime, EmployeeVacationPlanningDataResponse> mLoadedMonths = new HashMap<>();
    /**
     * Index into mAvailablePlans of the plan chosen in the list; the default 0 matches the row
     * checked once the plans are loaded.
     */
    private int                                              mSelectedIndex         = 0;
    /**
     * Boxed Boolean, unboxed automatically in every if test; it is only set through
     * setRequestMode.
     */
    private Boolean                                          mInRequestMode         = Boolean.FALSE;
    /**
     * Never null once onCreateView has run: it is set to an empty list there and again when the
     * server result cannot be parsed, so showVacationPlanOverViewFragment can read size() safely.
     */
    private ArrayList<VacationPlanning>                      mAvailablePlans;
    /**
     * The selection fields below are set together by the overview fragment's callback and cleared
     * together by setRequestMode(false); the error-days fetch only runs when the type, kind and
     * slot are all non-null.
     */
    private VacationPlanOverviewLeaveTypeRecord              mVacationPlanOverviewLeaveTypeRecordForRequest;
    private VacationPlanOverviewLeaveKindRecords             mVacationPlanOverviewLeaveKindRecordForRequest;
    /**
     * Slot sent as "SlotID" in the stored request.
     */
    private UUID                                             mSlotIDForRequest;
    /**
     * Sent as "Order" in the request; reset to 0 when request mode ends.
     */
    private int                                              mOrderForRequest;

    /**
     * Inflates the layout, binds the views and starts the plan-period request before returning;
     * the calendar stays uninitialized until that asynchronous response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vacation_planning_fragment_layout, container, false);

        // Setup the listView for the available planningVacationPeriods
        mVacationPlansListView        = view.findViewById(R.id.vacation_planning_fragment_available_plans_listView);
        mVacationPlanningCalendar     = view.findViewById(R.id.vacation_planning_fragment_calendar);
        mAvailablePlansHeaderTextView = view.findViewById(R.id.vacation_planning_fragment_available_plans_header_textView);
        mHeaderTextView               = view.findViewById(R.id.vacation_planning_fragment_header_textView);
        // Empty list for the time before the plan response, so the options menu action finds size
        // 0 and does nothing.
        mAvailablePlans               = new ArrayList<>();

        // Single choice lets setItemChecked(0, true) after loading highlight exactly one row,
        // drawn with the dark gray selector.
        mVacationPlansListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mVacationPlansListView.setSelector(android.R.color.darker_gray);

        // getActivity() is already attached at this point, so the progress dialog cast inside this
        // call succeeds.
        getEmployeeActiveVacationPlanPeriods();

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Initializes the CalendarPickerStaticView along with its month, event, day menu and menu click listeners.
     *
     * @param minDate  Vacation planning minimum available date.
     * @param maxDate  Vacation planning maximum available date.
     */
    public void initCalendar(DateTime minDate, DateTime maxDate)
    {
        // Runs whenever the calendar shows a month; it turns the month's first and last grid dates
        // into a schedule-day range that serves both as the server query range and, through its
        // start, as the cache key.
        mVacationPlanningCalendar.setOnMonthChangedListener(new CalendarPickerStaticView.OnMonthChangedListener()
        {
            @Override
            public void onMonthChanged(DateTime firstOfMonth, DateTime lastOfMonth)
            {
                // Rebuilds the date as UTC midnight from its year, month and day, which drops
                // whatever zone and time the picker gave, then shifts it to the matching
                // schedule-day start using the organizational time zone and day offset.
                DateTime monthStart = SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime(firstOfMonth.getYear(),
                                                                                                 firstOfMonth.getMonthOfYear(),
                                                                                                 firstOfMonth.getDayOfMonth(),
                                                                                                 0,
                                                                                                 0,
                                                                                                 DateTimeZone.UTC),
                                                                                    ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                    ESSPreferences.ScheduleDayOffset());

                // Same conversion for the last day of the month, giving the start of its schedule
                // day.
                DateTime monthEnd = SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime(lastOfMonth.getYear(),
                                                                                                lastOfMonth.getMonthOfYear(),
                                                                                                lastOfMonth.getDayOfMonth(),
                                                                                                0,
                                                                                                0,
                                                                                                DateTimeZone.UTC),
                                                                                   ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                   ESSPreferences.ScheduleDayOffset());

                // Moves the upper bound to the end of that last schedule day so the range covers
                // the whole month, not just up to the start of its last day.
                monthEnd = SSDateUtils.endOfDay(monthEnd,
                                                ESSPreferences.OrganizationalUnitTimeZone(),
                                                ESSPreferences.ScheduleDayOffset());

                // Cache hit: the month's events are reused and no event request is made; only the
                // request-mode invalid days are fetched again.
                if(containsDate(mLoadedMonths, monthStart))
                {
                    try
                    {
                        // containsDate has just matched the key with isEqual, so the lookup finds
                        // the entry; any exception here is handled by the catch below.
                        mEventsArray = getEmployeeVacationPlanningDataResponseForKey(mLoadedMonths,
                                                                                     monthStart)
                                       .getEvents();

                        // Drops the previous disabled days before the redraw; in request mode the
                        // fetch below fills the list again for this month.
                        mDisabledDates.clear();
                        mVacationPlanningCalendar.reDrawCalendar();

                        // Invalid days depend on the chosen leave kind and plan, so they are
                        // fetched only when request mode is on and every request selection field
                        // is set.
                        if(mInRequestMode && mVacationPlanOverviewLeaveKindRecordForRequest != null && mVacationPlanOverviewLeaveTypeRecordForRequest != null && mSlotIDForRequest != null)
                        {
                            ((ESSParentActivity) getActivity()).showProgressDialog();

                            // Asks the server which days in this month range cannot take the
                            // chosen leave type definition in the chosen vacation plan.
                            ESSApplication.getHTTPRequestsHandler().getEmployeeVacationPlanErrorDaysData(ESSPreferences.EmployeeID(), monthStart, monthEnd, mVacationPlanOverviewLeaveKindRecordForRequest.getLeaveTypeDefinitionID(), mVacationPlanOverviewLeaveKindRecordForRequest.getVacationPlanID(), new HTTPResponseHandler()
                            {
                                @Override
                                public void onSuccess(JSONObject response)
                                {
                                    EmployeeVacationPlanErrorDaysDataResponse result = JSONResponseHelper.processGetEmployeeVacationPlanErrorDaysDataResponse(response);

                                    // isAdded guards against the response arriving after the
                                    // fragment was detached, when getActivity() and the views can
                                    // no longer be used.
                                    if(result != null && isAdded())
                                    {
                                        // A new list replaces the field; the DisabledDates
                                        // callback returns the field itself, so the redraw below
                                        // picks up the new list.
                                        mDisabledDates = new ArrayList<>();

                                        for(DateTime invalidDay : result.getInvalidDays())
                                        {
                                            // The server gives schedule-day starts; converting
                                            // them to calendar-day starts makes them equal to the
                                            // dates the picker passes, which isDisabledDate
                                            // compares with equals.
                                            mDisabledDates.add(SSDateUtils.scheduleDayStartToCalendarDayStart(invalidDay,
                                                                                                              ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                              ESSPreferences.ScheduleDayOffset().intValue()));
                                        }

                                        mVacationPlanningCalendar.reDrawCalendar();
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure()
                                {
                                    // On failure the activity may already be gone, so the dialog
                                    // is hidden only if it is still attached.
                                    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            });
                        }

                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                    catch(Exception e)
                    {
                        // Any exception on the cache path is logged and reported through the
                        // application's error notifier.
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
                else
                {
                    // Cache miss: getEmployeeVacationPlanningData fetches the events and stores
                    // them under monthStart, so switching back to this month later hits the cache.
                    getEmployeeVacationPlanningData(monthStart,
                                                    monthEnd);
                }
            }
        });

        // The picker calls these methods with a date range, but every method ignores that range
        // and works on the month currently loaded in mEventsArray.
        mVacationPlanningCalendar.setCustomEventListener(new CalendarPickerStaticView.CustomEventListener()
        {
            /**
             * Returns any day of the loaded events that has a REQUEST leave, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the matching calendar days.
             */
            @Override
            public ArrayList<DateTime> RequestLeaves(DateTime minDate, DateTime maxDate)
            {
                return getRequestedLeavesFrom(mEventsArray);
            }

            /**
             * Returns any day of the loaded events that has an APPROVED leave, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the matching calendar days.
             */
            @Override
            public ArrayList<DateTime> ApprovedLeaves(DateTime minDate, DateTime maxDate)
            {
                return getApprovedLeavesFrom(mEventsArray);
            }

            /**
             * Returns any day of the loaded events that has a REJECTED leave, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the matching calendar days.
             */
            @Override
            public ArrayList<DateTime> RejectedLeaves(DateTime minDate, DateTime maxDate)
            {
                return getRejectedLeavesFrom(mEventsArray);
            }

            /**
             * Returns any day of the loaded events that has a REQUESTED_CANCELLATION leave, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the matching calendar days.
             */
            @Override
            public ArrayList<DateTime> RequestedCancellationLeaves(DateTime minDate, DateTime maxDate)
            {
                return getRequestedCancellationLeavesFrom(mEventsArray);
            }

            /**
             * Returns any day of the loaded events that has a day off, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the matching calendar days.
             */
            @Override
            public ArrayList<DateTime> ReguralDayOffs(DateTime minDate, DateTime maxDate)
            {
                return getRegularDayOffsFrom(mEventsArray);
            }

            /**
             * Returns any day that has a DISABLED state, so that the proper styling is applied.
             *
             * @param minDate Vacation planning minimum available date.
             * @param maxDate Vacation planning maximum available date.
             * @return an ArrayList containing the disabled dates.
             */
            @Override
            public ArrayList<DateTime> DisabledDates(DateTime minDate, DateTime maxDate)
            {
                // Returns the live list without copying, so it reflects whatever the field holds
                // at the time of the redraw.
                return mDisabledDates;
            }
        });

        // Builds the long-press menu of a calendar day: a details action when the day has events,
        // and a request action in request mode for enabled days within the selected plan period.
        mVacationPlanningCalendar.setDayMenuListener(new CalendarPickerStaticView.DayMenuListener()
        {
            /**
             * Called when creating a context menu for a CalendarDayView.
             *
             * @param date   The DateTime that corresponds the current calendar day view.
             * @return The calendar day context menu items.
             */
            @Override
            public ArrayList<CalendarMenuItem> menuItemsForDate(DateTime date)
            {
                // The picker's calendar-day date becomes a schedule-day start, and the ScheduleDay
                // built from it gives the From and To bounds used to match events.
                DateTime fromTime = SSDateUtils.calendarDayStartToScheduleDayStart(date,
                                                                                   ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                   ESSPreferences.ScheduleDayOffset().intValue());

                ScheduleDay scheduleDay = new ScheduleDay(fromTime,
                                                          ESSPreferences.OrganizationalUnitTimeZone(),
                                                          ESSPreferences.ScheduleDayOffset().intValue());

                ArrayList<CalendarMenuItem> menuItemsArray = new ArrayList<>();

                // getEvents counts events starting at From or after it and before To, so an event
                // starting exactly at To belongs to the next day and does not add a details action
                // here.
                if(getEvents(mEventsArray, scheduleDay.From(), scheduleDay.To()).size() > 0)
                {
                    menuItemsArray.add(new CalendarMenuItem(R.id.vacation_planning_calendar_day_action_context_menu,
                                                            R.id.vacation_planning_calendar_day_action_context_menu_details_action,
                                                            0,
                                                            getString(R.string.vacation_planning_details_button)));
                }

                // This initial value is overwritten in the request branch before it is read and is
                // never read outside it.
                boolean appliesToRequest = true;

                // Disabled days (gaps between periods or server invalid days) never get the
                // request action, even inside the plan period.
                if(mInRequestMode && !isDisabledDate(date))
                {
                    // Only the plan selected in the list counts; a day inside a different plan
                    // period gets no request action.
                    VacationPlanning vacationPlanning = mAvailablePlans.get(mSelectedIndex);

                    // A day is inside when its start equals the period start or lies strictly
                    // between start and end. Example, period start 1 June and end 30 June at
                    // 00:00: 1 June matches the equality test, 15 June is between the bounds, and
                    // 30 June fails because it is not before the end.
                    if( (scheduleDay.From().isBefore(vacationPlanning.getPeriodEnd()) &&
                         scheduleDay.From().isAfter(vacationPlanning.getPeriodStart())) ||
                         scheduleDay.From().isEqual(vacationPlanning.getPeriodStart()))
                    {
                        appliesToRequest = true;
                    }
                    else
                    {
                        appliesToRequest = false;
                    }

                    if(appliesToRequest)
                    {
                        menuItemsArray.add(new CalendarMenuItem(R.id.vacation_planning_calendar_day_action_context_menu,
                                                                R.id.vacation_planning_calendar_day_action_context_menu_request_action,
                                                                0,
                                                                getString(R.string.vacation_planning_request_button)));
                    }
                }

                // Returns null rather than an empty list when neither action applies to the day.
                return (menuItemsArray.size() == 0)?null:menuItemsArray;
            }
        });

        // Handles the two actions offered by the day menu; the clicked date is converted to a
        // schedule day again, in the same way as in menuItemsForDate.
        mVacationPlanningCalendar.setDayMenuItemClick(new CalendarPickerStaticView.DayMenuItemClickListener()
        {
            /**
             * Called when a CalendarMenuItem is clicked.
             * The MenuItem provides all the necessary info to divert to the appropriate screen.
             *
             * @param menuItem The callendar day context menu item.
             * @param date     The DateTime that corresponds to the selected callendar day view.
             */
            @Override
            public void onCalendarMenuItemClick(MenuItem menuItem, DateTime date)
            {
                DateTime fromTime = SSDateUtils.calendarDayStartToScheduleDayStart(date,
                                                                                   ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                   ESSPreferences.ScheduleDayOffset().intValue());

                ScheduleDay scheduleDay = new ScheduleDay(fromTime,
                                                          ESSPreferences.OrganizationalUnitTimeZone(),
                                                          ESSPreferences.ScheduleDayOffset().intValue());

                // Items from any other menu group are ignored.
                if(menuItem.getGroupId() == R.id.vacation_planning_calendar_day_action_context_menu)
                {
                    if(menuItem.getItemId() == R.id.vacation_planning_calendar_day_action_context_menu_details_action)
                    {
                        // Passes the same filtered events that decided whether the details action
                        // was shown.
                        displayDayDetailsScreenFragment(scheduleDay, getEvents(mEventsArray, scheduleDay.From(), scheduleDay.To()));
                    }
                    else if(menuItem.getItemId() == R.id.vacation_planning_calendar_day_action_context_menu_request_action)
                    {
                        ((ESSParentActivity) getActivity()).showProgressDialog();

                        try
                        {
                            JSONObject params = new JSONObject();

                            // The request fields are all non-null here because the request action
                            // is only offered in request mode, and every path that sets request
                            // mode to true also sets them.
                            params.put("VacationPlanID",   mVacationPlanOverviewLeaveKindRecordForRequest.getVacationPlanID().toString());
                            // When the leave kind has exactly one leave type record, that record's
                            // ID is sent; otherwise the type chosen in the overview is used.
                            // Example: a kind with the single record A sends A's ID, and a kind
                            // with records A and B sends whichever one was chosen.
                            params.put("LeaveTypeID",     (mVacationPlanOverviewLeaveKindRecordForRequest.getLeaveTypeRecords().size() == 1)?((VacationPlanOverviewLeaveTypeRecord) mVacationPlanOverviewLeaveKindRecordForRequest.getLeaveTypeRecords().get(0)).getID().toString():mVacationPlanOverviewLeaveTypeRecordForRequest.getID().toString());
                            params.put("EmployeeID",       ESSPreferences.EmployeeID().toString());
                            params.put("SlotID",           mSlotIDForRequest.toString());
                            params.put("PreferencesNumber",mVacationPlanOverviewLeaveKindRecordForRequest.getSlotPreferences());
                            // Sends the schedule-day start of the clicked day, formatted by
                            // SSDateUtils, not the calendar date that the picker passed in.
                            params.put("At",               SSDateUtils.dateTimeToSSString(scheduleDay.From()));
                            // Enum-like values are sent as their numeric getValue() codes.
                            params.put("WeekIType",        mVacationPlanOverviewLeaveKindRecordForRequest.getWeekType().getValue());
                            params.put("Count",            mVacationPlanOverviewLeaveKindRecordForRequest.getCount());
                            params.put("LeaveDurationType",mVacationPlanOverviewLeaveKindRecordForRequest.getLeaveDurationAccountingType().getValue());
                            params.put("Order",            mOrderForRequest);

                            ((ESSParentActivity)getActivity()).showProgressDialog();

                            // The parameters are wrapped by JSONUtils.createWSRequest before being
                            // posted.
                            ESSApplication.getHTTPRequestsHandler().storeVacationRequest(JSONUtils.createWSRequest(params),
                                                                                         new HTTPResponseHandler()
                                                                                         {
                                                                                             @Override
                                                                                             public void onSuccess(JSONObject response)
                                                                                             {
                                                                                                 // Only a response that
                                                                                                 // processStoreVacationRequestResponse reports as
                                                                                                 // successful, for a fragment that is still added,
                                                                                                 // changes the screen.
                                                                                                 boolean result = JSONResponseHelper.processStoreVacationRequestResponse(response);

                                                                                                 if(result && isAdded())
                                                                                                 {
                                                                                                     // Emptying the cache before the refresh means the
                                                                                                     // month loads that follow fetch new data that
                                                                                                     // includes the new request, not the stale cached
                                                                                                     // events.
                                                                                                     mLoadedMonths.clear();
                                                                                                     // Leaving request mode hides the header and clears
                                                                                                     // the request selection, so the request action
                                                                                                     // disappears from the day menus.
                                                                                                     setRequestMode(false);
                                                                                                     mVacationPlanningCalendar.refreshCalendar();
                                                                                                     ((ESSParentActivity)getActivity()).hideProgressDialog();
                                                                                                 }
                                                                                             }

                                                                                             @Override
                                                                                             public void onFailure()
                                                                                             {
                                                                                                 if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                                                                             }
                                                                                         });
                        }
                        catch(JSONException e)
                        {
                            // A failure while building the JSON parameters is only logged; no
                            // request is sent.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Today is taken in UTC, rounded to the start of its schedule day, then converted to a
        // calendar day, giving the picker's today in the same form as its other dates.
        DateTime nowSSDateTime        = SSDateUtils.getNowInUTC();

        nowSSDateTime                 = SSDateUtils.startOfDay(nowSSDateTime,
                                                               ESSPreferences.OrganizationalUnitTimeZone(),
                                                               ESSPreferences.ScheduleDayOffset());

        DateTime nowCalendarDateTime  = SSDateUtils.scheduleDayStartToCalendarDayStart(nowSSDateTime,
                                                                                       ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                       ESSPreferences.ScheduleDayOffset());

        // minDate is converted directly to a calendar day for the first selectable date.
        DateTime minDateCalendarDay   = SSDateUtils.scheduleDayStartToCalendarDayStart(minDate,
                                                                                       ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                       ESSPreferences.ScheduleDayOffset().intValue());

        // For the first month shown, minDate is first rounded to the start of its schedule day and
        // then converted to a calendar day.
        DateTime minDateSSDateTime    = SSDateUtils.startOfDay(minDate,
                                                               ESSPreferences.OrganizationalUnitTimeZone(),
                                                               ESSPreferences.ScheduleDayOffset().intValue());

        DateTime minMonthCalendarDay  = SSDateUtils.scheduleDayStartToCalendarDayStart(minDateSSDateTime,
                                                                                       ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                       ESSPreferences.ScheduleDayOffset().intValue());

        // The upper bound of the picker range, derived from the latest plan period end.
        DateTime maxDateCalendarDay   = SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.scheduleDayStartToCalendarDayStart(maxDate,
                                                                                                                                      ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                                                      ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                       ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                       ESSPreferences.ScheduleDayOffset().intValue());

        // Init the CalendarPickerStaticView and supply it with a selection model that indicates only one date can be selected.
        mVacationPlanningCalendar.init(minDateCalendarDay,
                                       nowCalendarDateTime,
                                       minMonthCalendarDay,
                                       maxDateCalendarDay)
                                 .inMode(CalendarPickerStaticView.SelectionMode.SINGLE);
    }

    /**
     * Method that retrieves the active vacation plan periods that the employee participates in.
     * If there are none, a special alert is fired up to indicate user the problem.
     * In case there's at least one, the vacation plans list is populated and the calendar initialized.
     */
    private void getEmployeeActiveVacationPlanPeriods()
    {
        ((ESSParentActivity) getActivity()).showProgressDialog();

        // Fetches the plan periods the employee takes part in; the progress dialog shown just
        // before is hidden on failure and in the no-plans case.
        ESSApplication.getHTTPRequestsHandler().getEmployeeActiveVacationPlanPeriods(ESSPreferences.EmployeeID(), new HTTPResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Retrieve the list of valid vacation planning periods .
                mAvailablePlans = JSONResponseHelper.processGetEmployeeActiveVacationPlanPeriodsResponse(response);

                // A null result means the response could not be processed; the else branch then
                // falls back to an empty list.
                if(mAvailablePlans != null && isAdded())
                {
                    // With no plans an alert that can only be closed with its button is shown and
                    // the method returns before initCalendar, so the calendar never gets its
                    // listeners or range.
                    if(mAvailablePlans.size() == 0)
                    {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

                        alertBuilder.setTitle(getString(R.string.vacation_planning_fragment_no_vacation_plan_alert_title));
                        alertBuilder.setMessage(getString(R.string.vacation_planning_fragment_no_vacation_plan_alert_text))
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.vacation_planning_fragment_no_vacation_plan_alert_ok_text), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            // Closing the alert only dismisses it; the fragment
                                            // stays on screen without a calendar.
                                            dialog.cancel();
                                        }
                                    });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();

                        ((ESSParentActivity) getActivity()).hideProgressDialog();

                        // If there are none avialable, return.
                        return;
                    }

                    // Show the header text view of the available vacation planning periods.
                    // Then setup the listview adapter for the listview.
                    mAvailablePlansHeaderTextView.setVisibility(View.VISIBLE);
                    // The adapter shows mAvailablePlans in the order the server returned them, so
                    // list positions match indexes into mAvailablePlans.
                    mVacationPlansListView.setAdapter(new VacationPlanningActivePlansListViewAdapter(getActivity(), mAvailablePlans));

                    // Selecting a plan updates mSelectedIndex, jumps the calendar to the month of
                    // that plan's start, and ends request mode if it is on.
                    mVacationPlansListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            try
                            {
                                // When the user changes vacation planning period selection, move the calendar to the latter's start month.
                                mSelectedIndex = position;

                                // The period start is a schedule-day start, so it is converted to
                                // a calendar day before the calendar navigates to it.
                                mVacationPlanningCalendar.goToMonthForDate(SSDateUtils.scheduleDayStartToCalendarDayStart(mAvailablePlans.get(position).getPeriodStart(),
                                                                                                                          ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                                          ESSPreferences.ScheduleDayOffset()));

                                // The stored request selection came from the overview of the
                                // previously selected plan, so it is cleared together with the
                                // header.
                                if(mInRequestMode)
                                {
                                    setRequestMode(false);
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    });

                    // Init local calendar variables to hold the total min & max valid vacation planning dates
                    // between which the user can choose to make a vacation request.
                    DateTime minDate = null;
                    // minDate becomes the earliest period start and maxDate the latest period end.
                    // Example: plans of 1–31 January and 1–31 March give 1 January and 31 March.
                    DateTime maxDate = null;
                    for(VacationPlanning vacationPlanning : mAvailablePlans)
                    {
                        if(minDate == null || vacationPlanning.getPeriodStart().isBefore(minDate))
                        {
                            minDate = vacationPlanning.getPeriodStart();
                        }

                        if(maxDate == null || vacationPlanning.getPeriodEnd().isAfter(maxDate))
                        {
                            maxDate = vacationPlanning.getPeriodEnd();
                        }
                    }

                    // Now that we know the earliest and latest dates, we need to build up a collection of disabled
                    // dates, in order to cover the gaps between our valid periods,  so that the user only gets the
                    // chance to select a day if it falls inside one of our available periods.
                    DateTime month = minDate;
                    // Walks one schedule day at a time from minDate up to maxDate, collecting days
                    // that fall in no plan period. Continuing the example, every February day is
                    // added, while 1 January and 1 March are kept enabled because they equal a
                    // period start.
                    while(month.isBefore(maxDate))
                    {
                        boolean result = true;
                        for(VacationPlanning vacationPlanning : mAvailablePlans)
                        {
                            // Same inclusion test as the day menu: equal to a period start, or
                            // strictly between a start and its end.
                            if( (month.isBefore(vacationPlanning.getPeriodEnd()) &&
                                 month.isAfter(vacationPlanning.getPeriodStart()))||
                                 month.isEqual(vacationPlanning.getPeriodStart()))
                            {
                                result = false;
                                break;
                            }
                        }

                        if(result)
                        {
                            // These values are schedule-day starts taken straight from the period
                            // start, not converted to calendar days.
                            mDisabledDates.add(month);
                        }

                        // Advances the loop variable to the end of its schedule day as computed by
                        // endOfDay, which moves the walk toward maxDate.
                        month = SSDateUtils.endOfDay(month,
                                                     ESSPreferences.OrganizationalUnitTimeZone(),
                                                     ESSPreferences.ScheduleDayOffset());
                    }

                    // Initialize the Vacation Planning Calendar.
                    initCalendar(minDate, maxDate);

                    // Post the following action on the main thread message queue so that it waits for the
                    // listTview item to finish its layout & data setup, and then sets the first cell active,
                    // so that it is styled accordingly. This is done because otherwise the item is set as
                    // active, but has lost all of its styling when the item is rendered by the system.
                    Handler handler = new Handler();
                    // The Handler is created on the thread that runs onSuccess and posts to its
                    // looper, so the check runs after the list has laid out its rows.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Row 0 is checked because mSelectedIndex starts at 0 and the list has
                            // at least one item at this point.
                            mVacationPlansListView.setItemChecked(0, true);
                        }
                    });

                }
                else
                {
                    // Keeps the field non-null so later size checks do not fail.
                    mAvailablePlans = new ArrayList<>();
                }
            }

            @Override
            public void onFailure()
            {
                // Failure only hides the dialog; the list stays empty and the calendar is not
                // initialized.
                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Calls the web service to retrieve the employee's vacation planning data for the provided date range.
     */
    private void getEmployeeVacationPlanningData(final DateTime minDate, final DateTime maxDate)
    {
        ((ESSParentActivity)getActivity()).showProgressDialog();

        // Fetches the events for one month range; minDate doubles as the cache key, so it must be
        // the same monthStart value that the month listener tests with containsDate.
        ESSApplication.getHTTPRequestsHandler().getEmployeeVacationPlanningData(ESSPreferences.EmployeeID(), minDate, maxDate, new HTTPResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Process response JSON data.
                EmployeeVacationPlanningDataResponse result = JSONResponseHelper.processGetEmployeeVacationPlanningDataResponse(response);

                if(result != null && isAdded())
                {
                    // The loaded month becomes the current one for the styling callbacks and is
                    // cached for later switches back to it.
                    mEventsArray = result.getEvents();
                    mLoadedMonths.put(minDate, result);

                    // Redraws with the new events at once, before any request-mode invalid days
                    // arrive.
                    mVacationPlanningCalendar.reDrawCalendar();

                    // Same request-mode rule as on the cached path; outside request mode the
                    // dialog is hidden right away in the else branch.
                    if(mInRequestMode && mVacationPlanOverviewLeaveKindRecordForRequest != null && mVacationPlanOverviewLeaveTypeRecordForRequest != null && mSlotIDForRequest != null)
                    {
                        ((ESSParentActivity) getActivity()).showProgressDialog();

                        // Uses the same range as the event request, so the invalid days cover
                        // exactly the month that was loaded.
                        ESSApplication.getHTTPRequestsHandler().getEmployeeVacationPlanErrorDaysData(ESSPreferences.EmployeeID(), minDate, maxDate, mVacationPlanOverviewLeaveKindRecordForRequest.getLeaveTypeDefinitionID(), mVacationPlanOverviewLeaveKindRecordForRequest.getVacationPlanID(), new HTTPResponseHandler()
                        {
                            @Override
                            public void onSuccess(JSONObject response)
                            {
                                EmployeeVacationPlanErrorDaysDataResponse result = JSONResponseHelper.processGetEmployeeVacationPlanErrorDaysDataResponse(response);

                                if(result != null && isAdded())
                                {
                                    // Replaces the disabled days with this month's invalid days,
                                    // converted to calendar-day starts so the picker's dates match
                                    // them.
                                    mDisabledDates = new ArrayList<>();

                                    for(DateTime invalidDay : result.getInvalidDays())
                                    {
                                        mDisabledDates.add(SSDateUtils.scheduleDayStartToCalendarDayStart(invalidDay,
                                                                                                          ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                          ESSPreferences.ScheduleDayOffset().intValue()));
                                    }

                                    mVacationPlanningCalendar.reDrawCalendar();
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure()
                            {
                                // Hides the dialog only while an activity is still attached.
                                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        });
                    }
                    else
                    {
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure()
            {
                // On failure nothing is cached, so the next visit to this month tries the request
                // again.
                if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Shows the VacationPlanningDayDetailsFragment for the selected SSDay.
     */
    private void displayDayDetailsScreenFragment(ScheduleDay scheduleDay, ArrayList<Event> events)
    {
        // Create & bind the Fragment.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The details fragment is created here and shown over the calendar; closing it triggers a
        // full calendar reload.
        VacationPlanningDayDetailsFragment vacationPlanningDayDetailsFragment = new VacationPlanningDayDetailsFragment();

        // Changes made in the details screen, such as a request cancellation, are not in the
        // cache, so on dismissal everything cached is dropped and reloaded.
        vacationPlanningDayDetailsFragment.setVacationPlanningDayDetailsFragmentDismissedListener(new VacationPlanningDayDetailsFragment.VacationPlanningDayDetailsFragmentDismissedListener()
        {
            @Override
            public void onVacationPlanningDayDetailsFragmentDismissed(ScheduleDay scheduleDay)
            {
                // Reload the calendar to reflect any changes made in the VacationPlanningDayDetailsFragment.
                reloadCalendar();
            }
        });

        // On the back stack, so pressing back removes the details fragment and restores the
        // calendar screen under it.
        transaction.addToBackStack("VACATION_PLANNING_DAY_DETAILS_FRAGMENT");
        transaction.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
        // Added on top of CalendarListActivity's root layout, not in place of this fragment, so
        // this fragment keeps its state while the details are shown.
        transaction.add(R.id.calendar_list_activity_root_layout, vacationPlanningDayDetailsFragment, "VACATION_PLANNING_DAY_DETAILS_FRAGMENT");

        // Arguments are attached before commit; the day and its events travel as Parcelables under
        // the keys "scheduleDay" and "eventsArray".
        Bundle args = new Bundle();
        args.putParcelable("scheduleDay", scheduleDay);
        args.putParcelableArrayList("eventsArray", events);
        vacationPlanningDayDetailsFragment.setArguments(args);

        // Do the transaction.
        transaction.commit();
    }

    /**
     * Method that filters provided events for those that fall within the given range.
     *
     * @param events           The events collection to filter.
     * @param from             The lower range of dates to include.
     * @param to               The upper range of dates to include.
     * @return the events that start within the range.
     */
    private ArrayList<Event> getEvents(ArrayList<Event> events, DateTime from, DateTime to)
    {
        // Keeps events whose start equals from or lies strictly between from and to. Example, from
        // 00:00 and to 24:00: events at 00:00 and 13:00 are kept, while one at exactly 24:00 is
        // left out. An empty input gives an empty list.
        ArrayList<Event> filteredEventsArray = new ArrayList<>();

        for(Event event : events)
        {
            if( (event.getStarts().isAfter(from) && event.getStarts().isBefore(to)) ||
                 event.getStarts().isEqual(from))
            {
                filteredEventsArray.add(event);
            }
        }

        return filteredEventsArray;
    }

    /**
     * Collects the days of events of type 4 or 10; like the other filters, each start is rounded
     * to its schedule-day start and converted to a calendar-day start so it equals the date the
     * picker draws. Several events on one day give duplicate entries.
     */
    private ArrayList<DateTime> getRegularDayOffsFrom(List<Event> events)
    {
        ArrayList<DateTime> regularDayOffsArray = new ArrayList<>();

        // Loop though the events and add the appropriate event days to the regular day offs array.
        for(Event event : events)
        {
            if(event.getType() == 4 || event.getType() == 10)
            {
                regularDayOffsArray.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(),
                                                                                                              ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                              ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                       ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                       ESSPreferences.ScheduleDayOffset().intValue()));
            }
        }

        return regularDayOffsArray;
    }

    /**
     * Collects the days of events of type 7, converted in the same way.
     */
    private ArrayList<DateTime> getRequestedLeavesFrom(List<Event> events)
    {
        ArrayList<DateTime> requestedLeavesArray = new ArrayList<>();

        // Loop though the events and add the appropriate event days to the requested leaves array.
        for(Event event : events)
        {
            if(event.getType() == 7)
            {
                requestedLeavesArray.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(),
                                                                                                              ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                              ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                        ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                        ESSPreferences.ScheduleDayOffset().intValue()));
            }
        }

        return requestedLeavesArray;
    }

    /**
     * Collects the days of type 2 events whose IStatus is 3 and that either have no cancellation
     * request or have an approval time that is neither empty nor the text "null". Example: a
     * status 3 leave with a cancellation request and an approval time of "null" is left out here
     * and shown by getRequestedCancellationLeavesFrom instead.
     */
    private ArrayList<DateTime> getApprovedLeavesFrom(List<Event> events)
    {
        ArrayList<DateTime> approvedLeavesArray = new ArrayList<>();

        // A missing metadata key makes getInt or getString throw; the catch then stops the loop,
        // and only the days collected before that event are returned.
        try
        {
            // Loop though the events and add the appropriate event days to the approved leaves array.
            for(Event event : events)
            {
                if(event.getType() == 2 &&
                   event.getEventMetadata().getInt("IStatus") ==  3 && //APPROVED_LEAVE
                   (event.getEventMetadata().isNull("CancellationRequestTime") ||
                    (event.getEventMetadata().getString("CancellationApprovalTime").length() != 0 &&
                    !event.getEventMetadata().getString("CancellationApprovalTime").equals("null"))))
                {
                    approvedLeavesArray.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(),
                                                                                                                  ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                                  ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                           ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                           ESSPreferences.ScheduleDayOffset().intValue()));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return approvedLeavesArray;
    }

    /**
     * Collects the days of type 2 events with a pending cancellation; unlike the approved filter,
     * it does not look at IStatus.
     */
    private ArrayList<DateTime> getRequestedCancellationLeavesFrom(List<Event> events)
    {
        ArrayList<DateTime> requestedCancellationLeavesArray = new ArrayList<>();

        try
        {
            // Loop though the events and add the appropriate event days to the cancellation leaves array.
            for(Event event : events)
            {
                // A leave with a cancellation request time and an empty or "null" approval time
                // waits for its cancellation: it is listed here and left out of the approved list.
                if(event.getType() == 2 &&
                   !event.getEventMetadata().isNull("CancellationRequestTime") &&
                   (event.getEventMetadata().getString("CancellationApprovalTime").equals("null") ||
                   event.getEventMetadata().getString("CancellationApprovalTime").length() == 0))
                {
                    requestedCancellationLeavesArray.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(),
                                                                                                                              ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                                              ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                                        ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                        ESSPreferences.ScheduleDayOffset().intValue()));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return requestedCancellationLeavesArray;
    }

    /**
     * Collects the days of type 2 events whose IStatus is 1; as in the other filters, an exception
     * ends the loop early and returns what was collected so far.
     */
    private ArrayList<DateTime> getRejectedLeavesFrom(List<Event> events)
    {
        ArrayList<DateTime> rejectedLeavesArray = new ArrayList<>();

        try
        {
            // Loop though the events and add the appropriate event days to the rejected leaves array.
            for(Event event : events)
            {
                if(event.getType() == 2 &&
                   event.getEventMetadata().getInt("IStatus") ==  1)
                {
                    rejectedLeavesArray.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(),
                                                                                                                  ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                                                  ESSPreferences.ScheduleDayOffset().intValue()),
                                                                                           ESSPreferences.OrganizationalUnitTimeZone(),
                                                                                           ESSPreferences.ScheduleDayOffset().intValue()));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return rejectedLeavesArray;
    }

    /**
     * Uses equals, which in Joda compares both the instant and the chronology, so the dates stored
     * in mDisabledDates must be built in the same zone as the dates the picker passes.
     */
    private boolean isDisabledDate(DateTime day)
    {
        try
        {
            for(DateTime date : mDisabledDates)
            {
                if(date.equals(day))
                {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        return false;
    }

    /**
     * Scans every key with isEqual, which compares instants only, so a key built in a different
     * zone still matches; a plain containsKey would compare chronologies too.
     */
    private boolean containsDate(HashMap<DateTime, EmployeeVacationPlanningDataResponse> loadedMonthsMap, DateTime date)
    {
        for(DateTime key : loadedMonthsMap.keySet())
        {
            if(key.isEqual(date))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the key by the same isEqual scan and returns its entry, or null when no key matches.
     */
    private EmployeeVacationPlanningDataResponse getEmployeeVacationPlanningDataResponseForKey(HashMap<DateTime, EmployeeVacationPlanningDataResponse> loadedMonthsMap, DateTime date)
    {
        for(DateTime key : loadedMonthsMap.keySet())
        {
            if(key.isEqual(date))
            {
                return mLoadedMonths.get(key);
            }
        }

        return null;
    }

    /**
     * Sets-up the reloading & refreshing of the calendar.
     */
    private void reloadCalendar()
    {
        // Emptying the cache before refreshCalendar makes the months that reload fetch new data
        // instead of reusing old events.
        mLoadedMonths.clear();
        mVacationPlanningCalendar.refreshCalendar();
        // Clears the selection and the in-memory events and disabled days as well, so nothing from
        // before the reload stays drawn or clickable.
        mVacationPlanningCalendar.clearSelectedDates();

        mEventsArray.clear();
        mDisabledDates.clear();
    }

    /**
     * The VacationPlanOverview screen contains information about this VacationPlanning Plan, as well as a summary
     * of leaves of each kind available, through which leave requests can be issued.
     */
    private void showVacationPlanOverViewFragment()
    {
        // Without loaded plans the menu action does nothing, since there is no selected plan to
        // pass on.
        if(mAvailablePlans.size() > 0)
        {
            VacationPlanningPlanOverviewFragment planOverviewFragment = new VacationPlanningPlanOverviewFragment();

            // The overview reports the leave kind, leave type, slot and order the employee chose;
            // they are stored for the request and request mode starts.
            planOverviewFragment.setOnVacationPlanningPlanOverviewRequestListener(new VacationPlanningPlanOverviewFragment.OnVacationPlanningPlanOverviewRequestListener()
            {
                @Override
                public void OnVacationPlanningPlanOverviewRequestListener(VacationPlanOverviewLeaveTypeRecord vacationPlanOverviewLeaveTypeRecord, VacationPlanOverviewLeaveKindRecords vacationPlanOverviewLeaveKindRecords, UUID slotID, int order)
                {
                    // Header text such as "Requesting <kind name> <type name> leave", built from
                    // the two string resources and the names of the chosen records.
                    mHeaderTextView.setText(getString(R.string.vacation_planning_requesting_label) + " " + vacationPlanOverviewLeaveKindRecords.getName() + " " + vacationPlanOverviewLeaveTypeRecord.getName() + " " + getString(R.string.vacation_planning_leave_label));
                    mHeaderTextView.setVisibility(View.VISIBLE);

                    mVacationPlanOverviewLeaveKindRecordForRequest = vacationPlanOverviewLeaveKindRecords;
                    mVacationPlanOverviewLeaveTypeRecordForRequest = vacationPlanOverviewLeaveTypeRecord;
                    mSlotIDForRequest = slotID;
                    mOrderForRequest  = order;

                    // Set after the fields because both month-load paths test the mode flag
                    // together with those fields.
                    setRequestMode(true);
                }
            });

            // Do the transaction.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Added over the root layout and put on the back stack under the fragment's NAME, so
            // back closes the overview and returns to the calendar.
            transaction.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
            transaction.add(R.id.calendar_list_activity_root_layout, planOverviewFragment, VacationPlanningPlanOverviewFragment.NAME);
            transaction.addToBackStack(VacationPlanningPlanOverviewFragment.NAME);

            // Fill up the fragment arguments with the selected vacation plan's ID and name.
            Bundle args = new Bundle();
            // The overview gets the ID and the display text of the plan currently selected in the
            // list.
            args.putSerializable("vacationPlanID", mAvailablePlans.get(mSelectedIndex).getVacationPlanningID());
            args.putString("vacationPlanName", mAvailablePlans.get(mSelectedIndex).toString());
            planOverviewFragment.setArguments(args);

            transaction.commit();
        }
    }

    /**
     * Turning request mode on only sets the flag; turning it off also hides the header and clears
     * the stored selection, so the month loads and the day menu stop using it.
     */
    private void setRequestMode(boolean requestMode)
    {
        mInRequestMode = requestMode;

        if(!requestMode)
        {
            mHeaderTextView.setVisibility(View.GONE);

            mVacationPlanOverviewLeaveKindRecordForRequest = null;
            mVacationPlanOverviewLeaveTypeRecordForRequest = null;
            mSlotIDForRequest = null;
            mOrderForRequest  = 0;
        }
    }

    /**
     * Hides every item already in the menu, then shows only the vacation plan overview item;
     * findItem expects that item to be in the menu inflated by the host activity.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clear the menu items and only show the correct menu item.
        for(int i = 0; i < menu.size(); i++)
        {
            menu.getItem(i).setVisible(false);
        }

        menu.findItem(R.id.calendar_list_activity_vacation_planning_overview_menu_item).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();

        // The overview item opens the plan overview; any other id returns false and is left to
        // other handlers.
        if(id == R.id.calendar_list_activity_vacation_planning_overview_menu_item)
        {
            showVacationPlanOverViewFragment();

            return true;
        }

        return false;
    }

    /**
     * Sets up the same title, action bar, side menu and buttons as onResume, but only while the
     * fragment is added, because it may be called when no activity is attached.
     */
    @Override
    public void onFragmentResume()
    {
        if(isAdded())
        {
            // Set the toolbar title.
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.vacation_planning_fragment_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }
    }

    @Override
    public void onResume()
    {
        // On every resume, including coming back from another screen, the toolbar title and action
        // bar of the host CalendarListActivity are set for this screen again.
        super.onResume();

        // Set the toolbar title.
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.vacation_planning_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
    }
}
