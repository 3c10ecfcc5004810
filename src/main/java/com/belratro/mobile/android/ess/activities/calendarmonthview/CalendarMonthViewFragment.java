/*
 * Shows the employee's schedule as a month calendar with the selected day's events listed below
 * it, and sends taps on those events to the details, leave, call-off and volunteering screens.
 * When the calendar reports a new visible month, events for the whole visible range are read from
 * the local database if that month was fetched before, otherwise fetched from the server and then
 * reread from the database. The result goes into eventsArray, which the calendar's marked-day and
 * day-off callbacks read on every redraw. Selecting a date refills eventsListItems, the adapter's
 * backing list, for that schedule day. Context-menu actions send leave-cancellation requests or
 * open child fragments, and each successful change calls reloadCalendar to drop all cached months
 * and rows.
 */
package com.belratro.mobile.android.ess.activities.calendarmonthview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListCallOffFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListModifyLeaveFragment;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.activities.volunteeringmanagement.VolunteeringManagementFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;
import com.squareup.timessquare.CalendarPickerStaticView;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its host being a CalendarListActivity that is also an ESSParentActivity, because of
 * the casts in the lifecycle hooks and network callbacks. Every child screen is added on top of
 * calendar_list_activity_root_layout in that activity.
 */
public class CalendarMonthViewFragment extends ESSParentFragment {

    private CalendarPickerStaticView monthCalendar;
    private TextView postedUpToTextView;
    private ListView listView;
    /**
     * Backing list handed to eventListAdapter in onCreateView, so it is only cleared and refilled
     * and never reassigned. Rows are cast to Event wherever they are read, and position indexes
     * from clicks and context menus point into it.
     */
    private ArrayList<CalendarListItem> eventsListItems = new ArrayList<>();
    /**
     * Events of the currently visible month range, replaced on each month change and cleared by
     * reloadCalendar; the calendar callbacks read it whenever the grid is redrawn.
     */
    private List<Event> eventsArray = new ArrayList<>();
    /**
     * First visible day of each month already fetched from the server; onMonthChanged serves those
     * months from the database. Compared with containsDate, and emptied by reloadCalendar to force
     * refetching.
     */
    private ArrayList<DateTime> mLoadedDates = new ArrayList<>();
    private CalendarListAdapter eventListAdapter;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; arguments
     * would have to go through a Bundle rather than constructor parameters.
     */
    public CalendarMonthViewFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.calendar_month_view_fragment, container, false);

        postedUpToTextView = (TextView)rootView.findViewById(R.id.month_view_calendar_fragment_posted_up_to_label_textView);
        listView = (ListView)rootView.findViewById(R.id.month_view_calendar_listView);
        // The adapter keeps the eventsListItems instance, so any refill of that list becomes
        // visible only after refreshList calls notifyDataSetChanged.
        eventListAdapter = new CalendarListAdapter(getActivity(), eventsListItems);

        View emptyView = rootView.findViewById(R.id.month_view_calendar_listView_empty_view);
        // Empty click listener on the empty view
        emptyView.setOnClickListener(new View.OnClickListener() {
            // Setting any click listener makes the empty view clickable, so taps on it are
            // consumed by this no-op rather than passed to views underneath.
            @Override
            public void onClick(View view) {

            }
        });

        // Set the empty view
        listView.setEmptyView(emptyView);
        listView.setAdapter(eventListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The instanceof check guards the cast; non-Event rows ignore the tap.
                if(eventsListItems.get(position) instanceof Event) {

                    Event tmpEvent = (Event) eventsListItems.get(position);

                    // Type -1 is only set on the synthetic volunteering summary row built in
                    // onDateSelected, and its start is that schedule day, which the volunteering
                    // screen turns into a day range.
                    if(tmpEvent.getType() == -1){
                        showVolunteeringManagementFragment(tmpEvent.getStarts());
                    } else {
                        // Real events open the context menu, which only works because onResume
                        // registers listView; onCreateContextMenu then builds the actions for this
                        // row.
                        view.showContextMenu();
                    }
                }
            }
        });

        // The posted-up-to value is a string stored in the default shared preferences; if the key
        // is absent the label keeps whatever text the layout gives it.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String postedUpToTextString = sharedPref.getString("SchedulePostedUpTo", null);

        // Any parse or conversion exception is printed and the label is left unchanged, so a
        // malformed stored value does not stop the view from being created.
        if(postedUpToTextString != null) try {
            DateTime postedUpToDate = SSDateUtils.ssStringtoDateTime(postedUpToTextString);
            // The stored value is treated as UTC and shifted to the organizational unit time zone
            // before being formatted.
            postedUpToDate = SSDateUtils.UTCTimeToLocalTime(postedUpToDate, ESSPreferences.OrganizationalUnitTimeZone());
            postedUpToTextView.setText(getString(R.string.calendar_list_posted_up_to) + " " + postedUpToDate.toString("MM.dd.YYY"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after listView and the adapter exist, because the calendar listeners refill
        // eventsListItems and call refreshList.
        initCalendar(rootView);

        return rootView;
    }

    /**
     * Must run on the UI thread after eventsListItems changes; it is the single point that makes
     * the list redraw.
     */
    public void refreshList() {
        eventListAdapter.notifyDataSetChanged();
    }

    /**
     * Wires every calendar listener; the listeners share eventsArray and eventsListItems with the
     * rest of the fragment.
     */
    public void initCalendar(View rootView) {
        // Monthly view calendar
        monthCalendar = (CalendarPickerStaticView)rootView.findViewById(R.id.month_view_calendar);

        // Today is derived in three steps: UTC now, then the start of the schedule day that
        // contains it in the organizational unit time zone with the schedule day offset, then the
        // matching calendar day start that the calendar cells use.
        DateTime now = SSDateUtils.getNowInUTC(); // this is UTC
        now = SSDateUtils.startOfDay(now, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        now = SSDateUtils.scheduleDayStartToCalendarDayStart(now, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

        //customizing the calendar
        monthCalendar.init(new DateTime(), now)
                .inMode(CalendarPickerStaticView.SelectionMode.SINGLE);

        //Set Listener for calendar paint
        // returns the days that are marked
        monthCalendar.setMarkedDaysListener(new CalendarPickerStaticView.MarkedDaysListener() {
            // The displayed range is ignored; eventsArray already holds only the visible range,
            // and each event yields one entry, so a day with three events appears three times.
            @Override
            public ArrayList<DateTime> MarkedDays(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return getDaysWithEvents(eventsArray);
            }
        });

        // Of all the categories, only regular days off are supplied; the leave-status and
        // disabled-date callbacks return empty lists, so this view draws none of them.
        monthCalendar.setCustomEventListener(new CalendarPickerStaticView.CustomEventListener() {
            @Override
            public ArrayList<DateTime> RequestLeaves(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return new ArrayList<DateTime>();
            }

            @Override
            public ArrayList<DateTime> ApprovedLeaves(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return new ArrayList<DateTime>();
            }

            @Override
            public ArrayList<DateTime> RejectedLeaves(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return new ArrayList<DateTime>();
            }

            @Override
            public ArrayList<DateTime> RequestedCancellationLeaves(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return new ArrayList<DateTime>();
            }

            // Days off come from the same eventsArray as the marked days, filtered by event type.
            @Override
            public ArrayList<DateTime> ReguralDayOffs(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                // returns the regular days off
                return getRegularDayOffsFrom(eventsArray);
            }

            @Override
            public ArrayList<DateTime> DisabledDates(DateTime displayedMonthStart, DateTime displayedMonthEnd) {
                return new ArrayList<DateTime>();
            }
        });

        // Rebuilds the day list from the database each time a date is tapped; nothing here goes to
        // the server.
        monthCalendar.setOnDateSelectedListener(new CalendarPickerStaticView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime selectedDate) {

                // Cleared first so rows from the previously selected day never mix with the new
                // ones.
                eventsListItems.clear();

                // Only the year, month and day of the tapped cell are kept, as midnight UTC, so
                // the conversion to a schedule day start depends on the calendar date alone and
                // not on the time zone the calendar produced.
                DateTime startDateTime = new DateTime (selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth(), 0, 0, DateTimeZone.UTC);
                // From here on selectedDate is a schedule day start, and startOfDay and endOfDay
                // below bound the query to that schedule day.
                selectedDate = SSDateUtils.calendarDayStartToScheduleDayStart(startDateTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

                // Start as empty lists so that, without the volunteering permission or after a
                // database error, the summary check below sees zero counts and adds no row.
                List<Event> volunteeringOpportunitiesEventsList = new ArrayList<>();
                List<Event> volunteeringsEventsList = new ArrayList<>();

                try {
                    // Loads every event of the day except the two volunteering kinds, which are
                    // summarized in a single row further down instead of listed.
                    eventsListItems.addAll(ESSDatabaseManager.getInstance().getEventsExceptVolunteeringsAndVolunteeringOpportunitiesFromDateToDate(SSDateUtils.startOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), SSDateUtils.endOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));

                    if (ESSPreferences.CanSeeVolunteeringOpportunities()){
                        volunteeringOpportunitiesEventsList = ESSDatabaseManager.getInstance().getVolunteeringOpportunitiesFromDateToDate(SSDateUtils.startOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), SSDateUtils.endOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                        volunteeringsEventsList = ESSDatabaseManager.getInstance().getVolunteeringsFromDateToDate(SSDateUtils.startOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), SSDateUtils.endOfDay(selectedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                    }
                } catch (SQLException e) {
                    // On a database error any rows already added stay in the list and are still
                    // shown.
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }

                // At this point the list holds only database Events, so each cast succeeds; every
                // row's details arrow opens the event details screen.
                for (int i = 0; i < eventsListItems.size(); i++){
                    ((Event) eventsListItems.get(i)).setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event shiftEvent) {
                            showEventDetails(shiftEvent);
                        }
                    });
                }

                // The summary row is added only with the permission and when at least one list has
                // entries; two empty lists add nothing.
                if (ESSPreferences.CanSeeVolunteeringOpportunities() && volunteeringOpportunitiesEventsList != null && volunteeringsEventsList != null && (volunteeringOpportunitiesEventsList.size() > 0 || volunteeringsEventsList.size() > 0)){

                    Event volunteeringOpportunitiesFakeEvent = new Event();
                    JSONObject metadata = new JSONObject();

                    try {
                        String jobName = "";

                        // Builds the row title from the counts: 2 available and 1 selected give "2
                        // <available title>, 1 <selected title>", while 0 available and 3 selected
                        // give just "3 <selected title>" because the separator is added only when
                        // jobName is already non-empty.
                        if(volunteeringOpportunitiesEventsList.size() > 0) jobName += volunteeringOpportunitiesEventsList.size() + " " + getString(R.string.volunteering_management_list_available_title);
                        if(volunteeringsEventsList.size() > 0) {
                            if(jobName.length() > 0) jobName += ", ";

                            jobName += volunteeringsEventsList.size() + " " + getString(R.string.volunteering_management_list_selected_title);
                        }

                        // The title and both counts go into the event metadata; if a put fails,
                        // the partially filled metadata is still attached.
                        metadata.put("JobName", jobName);
                        metadata.put("OT_available", volunteeringOpportunitiesEventsList.size());
                        metadata.put("OT_selected", volunteeringsEventsList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    volunteeringOpportunitiesFakeEvent.setEventMetadata(metadata);
                    volunteeringOpportunitiesFakeEvent.isAllDay(false);
                    // Type -1 is what the item click listener checks to open volunteering
                    // management instead of the context menu.
                    volunteeringOpportunitiesFakeEvent.setType(-1);
                    // Starts is the schedule day start, so the volunteering screen receives the
                    // same day the list was built for.
                    volunteeringOpportunitiesFakeEvent.setStarts(selectedDate);
                    volunteeringOpportunitiesFakeEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event shiftEvent) {
                            showVolunteeringManagementFragment(shiftEvent.getStarts());
                        }
                    });

                    // Added last, so the summary row always sits below the day's regular events.
                    eventsListItems.add(volunteeringOpportunitiesFakeEvent);
                }

                // Without this notify the adapter keeps drawing the cleared or stale list.
                refreshList();
            }
        });

        // Called by the calendar with the first and last day of the visible grid, so the range can
        // reach into the neighbouring months.
        monthCalendar.setOnMonthChangedListener(new CalendarPickerStaticView.OnMonthChangedListener() {
            @Override
            public void onMonthChanged(DateTime firstMonthVisibleDay, DateTime lastMonthVisibleDay) {

                // start is the schedule day start of the first visible calendar day, built from
                // its year, month and day as midnight UTC, the same way onDateSelected builds its
                // date.
                final DateTime start = SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime (firstMonthVisibleDay.getYear(), firstMonthVisibleDay.getMonthOfYear(), firstMonthVisibleDay.getDayOfMonth(), 0, 0, DateTimeZone.UTC), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                // end is the end of the schedule day of the last visible calendar day, so the
                // range covers the whole visible grid.
                final DateTime end = SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime (lastMonthVisibleDay.getYear(), lastMonthVisibleDay.getMonthOfYear(), lastMonthVisibleDay.getDayOfMonth(), 0, 0, DateTimeZone.UTC), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Already loaded month (or hidden fragment): read from the database, on error fall back to the server
                if(containsDate(mLoadedDates, firstMonthVisibleDay) || !isVisible()){

                    // On success this returns without a network call; on a database error it falls
                    // through to the server request below.
                    try {
                        eventsArray.clear();
                        // Refilled in place and then redrawn, so the marked-day and day-off
                        // callbacks read the new range.
                        eventsArray.addAll(ESSDatabaseManager.getInstance().getEventsFromDateToDate(start, end));

                        monthCalendar.reDrawCalendar();
                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                        refreshList();
                        return;

                    } catch (SQLException e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }

                ((ESSParentActivity)getActivity()).showProgressDialog();

                // The progress dialog shown just above is hidden in onSuccess and onFailure, but
                // only while the fragment is attached.
                ESSApplication.getHTTPRequestsHandler().getEmployeeCalendarData(start, end, ESSPreferences.EmployeeID(), new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The returned data is only checked for null; the events shown are reread
                        // from the database for the same start..end range.
                        CalendarDataResponse calendarDataResponse = JSONResponseHelper.processEmployeeCalendarDataResponse(jsonObject, start, end, true);

                        // A null result means the response was not processed; the dialog is closed
                        // and the visible data is left as it was.
                        if(calendarDataResponse != null) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity would be null, so all further work is skipped.
                            if(!isAdded()) return;

                            try {

                                eventsArray.clear();
                                eventsArray.addAll(ESSDatabaseManager.getInstance().getEventsFromDateToDate(start, end));

                                monthCalendar.reDrawCalendar();
                                // The month is recorded only after the database reread succeeds,
                                // so if that read throws, the next visit to this month goes to the
                                // server again.
                                mLoadedDates.add(firstMonthVisibleDay);

                                ((ESSParentActivity)getActivity()).hideProgressDialog();

                                refreshList();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        } else if(isAdded()) {
                            ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Leaves eventsArray and the calendar unchanged, so the previous month's
                        // markings stay until the next successful load.
                        if(isAdded()) ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                });
            }
        });

    }

    /**
     * Builds the actions for a tapped event; whenever no action applies, it opens the details
     * screen instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo context) {

        // The menu info is assumed to come from listView, which is the only view registered in
        // onResume.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) context;

        if (ESSLog.DEBUG) Log.i("ESS.Android", "Tap Location: " + adapterContextMenuInfo.position);

        // A negative position has no matching row, so nothing is shown.
        if (adapterContextMenuInfo.position < 0) return;

        Event event;
        boolean handled = false;

        // Non-Event rows get only what the superclass adds.
        if(eventsListItems.get(adapterContextMenuInfo.position) instanceof Event)
            event = (Event)eventsListItems.get(adapterContextMenuInfo.position);
        else {
            super.onCreateContextMenu(menu, view, context);
            return;
        }

        // Only events whose end is after now, or that have no end, are offered actions; past
        // events always fall through to the details screen.
        if (isEventInTheFuture(event)) {
            // Set the title/header to the stringified event object
            menu.setHeaderTitle(event.toString());

            // Type 7 events get a single modify entry when either the modify or the cancel
            // permission is granted.
            if (event.getType() == 7) {

                if (ESSPreferences.CanModifyLeave() || ESSPreferences.CanCancelLeave()) {
                    handled = true;

                    menu.add(R.id.month_calendar_event_action_context_menu,
                            R.id.month_calendar_event_action_context_menu_modify_leave_action,
                            0,
                            getString(R.string.calendar_list_context_menu_modify_leave));
                }

            } else if (event.getType() == 2) {

                Integer iStatus = null;
                DateTime cancellationRequestTime = null;

                try {
                    // A missing or non-integer IStatus throws, is printed, and leaves iStatus
                    // null, which rules out the cancellation entry.
                    iStatus = event.getEventMetadata().getInt("IStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(iStatus != null && iStatus == 3 && LeavePreferences.EnableLeaveCancellationRequest()) {
                    try {
                        // A null or absent CancellationRequestTime leaves cancellationRequestTime
                        // null, and so does a parse failure, which still allows the entry.
                        if(!event.getEventMetadata().isNull("CancellationRequestTime")) cancellationRequestTime = SSDateUtils.ssStringtoDateTime(event.getEventMetadata().getString("CancellationRequestTime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The cancellation-request entry needs IStatus 3, the preference enabled, and no
                // parsed CancellationRequestTime in the metadata.
                if(cancellationRequestTime == null && iStatus != null && iStatus == 3 && LeavePreferences.EnableLeaveCancellationRequest()){
                    handled = true;

                    menu.add(R.id.month_calendar_event_action_context_menu,
                            R.id.month_calendar_event_action_context_menu_request_leave_cancellation_action,
                            0,
                            getString(R.string.calendar_list_context_menu_request_cancellation));
                }
            }

            // Can be added next to a leave entry, so one event may carry more than one action.
            if (ESSPreferences.CanCallOff()) {
                UUID nextEventId = null;
                try {
                    nextEventId = ESSDatabaseManager.getInstance().getNextAssignmentID();

                    // Call-off is offered only for the event whose ID equals the database's next
                    // assignment ID, and never when that ID is null.
                    if (nextEventId != null && event.getEventID().equals(nextEventId)) {
                        handled = true;

                        menu.add(R.id.month_calendar_event_action_context_menu,
                                R.id.month_calendar_event_action_context_menu_call_off_action,
                                0,
                                getString(R.string.calendar_list_context_menu_call_off));  // groupId, itemId, order, title
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }

            }
        }

        // handled stays false when no entry was added, so the details screen is opened for this
        // event.
        if (!handled) {
            showEventDetails(event);
        }

        super.onCreateContextMenu(menu, view, context);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only items from this fragment's menu group are handled; everything else goes to the
        // superclass.
        if (item.getGroupId() == R.id.month_calendar_event_action_context_menu) {

            // info.position indexes eventsListItems, which must not have changed since the menu
            // was built.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // The call-off screen receives no event here; its dismissal triggers reloadCalendar.
            if (item.getItemId() == R.id.month_calendar_event_action_context_menu_call_off_action) {
                displayCallOffHalfScreenFragment();
            } else if (item.getItemId() == R.id.month_calendar_event_action_context_menu_modify_leave_action) {
                Event event = (Event)eventsListItems.get(info.position);
                displayModifyLeaveHalfScreenFragment(event);

            } else if (item.getItemId() == R.id.month_calendar_event_action_context_menu_request_leave_cancellation_action) {

                final Event selectedEvent = (Event) eventsListItems.get(info.position);

                // With more than one approved leave, the part-cancellation policy decides whether
                // to ask; a single leave is always sent with the Day behaviour and no prompt.
                if(selectedEvent.getApprovedLeavesCount() > 1) {

                    // Day sends at once, EntirePeriod asks for confirmation first, and
                    // DayOrEntirePeriod lets the user pick; any other policy value does nothing.
                    switch (LeavePreferences.RequestPartCancellationPolicy()) {
                        case Day:
                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {

                                    // Only a non-null processed result reloads the calendar; a
                                    // null result leaves both the calendar and the progress dialog
                                    // as they are.
                                    List<Event> processCancelEmployeeLeaveResponseList = JSONResponseHelper.processCancelEmployeeLeaveResponse(jsonObject, selectedEvent.getEventID(), true);

                                    if(processCancelEmployeeLeaveResponseList != null) {
                                        if(!isAdded()) return;

                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                        reloadCalendar();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    if(isAdded()) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            });
                            break;

                        // The yes button sends the EntirePeriod request, while the no button and
                        // the non-cancelable dialog mean the choice must be made explicitly.
                        case EntirePeriod:
                            AlertDialog.Builder entirePeriodDialogBuilder = new AlertDialog.Builder(getActivity());

                            entirePeriodDialogBuilder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation));
                            entirePeriodDialogBuilder.setCancelable(false)
                                    .setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface parentDialogInterface, int id) {

                                            ((ESSParentActivity) getActivity()).showProgressDialog();

                                            // The parent dialog is dismissed in both callbacks
                                            // whatever the outcome of the request.
                                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                                @Override
                                                public void onSuccess(JSONObject jsonObject) {

                                                    List<Event> processCancelEmployeeLeaveResponseList = JSONResponseHelper.processCancelEmployeeLeaveResponse(jsonObject, selectedEvent.getEventID(), true);

                                                    if (processCancelEmployeeLeaveResponseList != null && isAdded()) {
                                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                                        reloadCalendar();
                                                    }

                                                    parentDialogInterface.dismiss();
                                                }

                                                @Override
                                                public void onFailure() {
                                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                                    parentDialogInterface.dismiss();
                                                }
                                            });

                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog entireAlert = entirePeriodDialogBuilder.create();
                            entireAlert.show();

                            break;

                        // The positive button cancels only the selected day, the neutral button
                        // the entire period, and the negative button sends nothing.
                        case DayOrEntirePeriod:
                            AlertDialog.Builder dayOrPeriodDialogBuilder = new AlertDialog.Builder(getActivity());

                            dayOrPeriodDialogBuilder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation));
                            dayOrPeriodDialogBuilder.setCancelable(false)
                                    .setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_selected), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface parentDialogInterface, int id) {

                                            ((ESSParentActivity) getActivity()).showProgressDialog();

                                            // Same handling as the EntirePeriod branch, but with
                                            // the Day behaviour.
                                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                                @Override
                                                public void onSuccess(JSONObject jsonObject) {
                                                    List<Event> processCancelEmployeeLeaveResponseList = JSONResponseHelper.processCancelEmployeeLeaveResponse(jsonObject, selectedEvent.getEventID(), true);

                                                    if (processCancelEmployeeLeaveResponseList != null && isAdded()) {
                                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                                        reloadCalendar();
                                                    }

                                                    parentDialogInterface.dismiss();
                                                }

                                                @Override
                                                public void onFailure() {
                                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                                    parentDialogInterface.dismiss();
                                                }
                                            });

                                        }
                                    })
                                    .setNeutralButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_entire), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface parentDialogInterface, int id) {

                                            ((ESSParentActivity) getActivity()).showProgressDialog();

                                            // Same handling as the positive button, but with the
                                            // EntirePeriod behaviour.
                                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                                @Override
                                                public void onSuccess(JSONObject jsonObject) {

                                                    List<Event> processCancelEmployeeLeaveResponseList = JSONResponseHelper.processCancelEmployeeLeaveResponse(jsonObject, selectedEvent.getEventID(), true);

                                                    if (processCancelEmployeeLeaveResponseList != null && isAdded()) {
                                                        ((ESSParentActivity)getActivity()).hideProgressDialog();

                                                        reloadCalendar();
                                                    }

                                                    parentDialogInterface.dismiss();
                                                }

                                                @Override
                                                public void onFailure() {
                                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                                    parentDialogInterface.dismiss();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog dayOrPeriodDialog = dayOrPeriodDialogBuilder.create();
                            dayOrPeriodDialog.show();

                            break;
                    }
                } else {
                    ((ESSParentActivity)getActivity()).showProgressDialog();
                    // The single-leave case: the progress dialog is shown first and hidden on
                    // success when the fragment is attached, or on failure while an activity
                    // exists.
                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            List<Event> processCancelEmployeeLeaveResponseList = JSONResponseHelper.processCancelEmployeeLeaveResponse(jsonObject, selectedEvent.getEventID(), true);

                            if (processCancelEmployeeLeaveResponseList != null) {
                                if(!isAdded()) return;

                                ((ESSParentActivity) getActivity()).hideProgressDialog();

                                reloadCalendar();
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
                }
            }
            // Every action in this group reports the selection as consumed, including branches
            // that send nothing.
            return true;
        } else  {
            return super.onContextItemSelected(item);
        }
    }

    private boolean isEventInTheFuture(Event event){
        // An event without an end is treated as ongoing, so it keeps its actions.
        if(event.getEnds() == null) return true;

        // Both sides are absolute instants, so the time zone of the event's end does not affect
        // the comparison.
        return (SSDateUtils.getNowInUTC().isBefore(event.getEnds()));
    }

    /**
     * Called after every successful leave cancellation and on each child-screen callback, so every
     * month has to be fetched from the server again.
     */
    private void reloadCalendar(){
        // With the list empty, the next onMonthChanged for any month takes the server path instead
        // of the database.
        mLoadedDates.clear();
        // After the refresh the selection and both lists are cleared, so no stale day rows or
        // markings remain until new data arrives.
        monthCalendar.refreshCalendar();
        monthCalendar.clearSelectedDates();
        eventsArray.clear();
        eventsListItems.clear();
        refreshList();
    }

    /**
     * Opens the details screen for one event, or does nothing when the fragment is detached.
     */
    private void showEventDetails(Event event){

        FragmentActivity currentActivity = getActivity();

        if(currentActivity != null) {

            // The tag check stops a second tap from stacking another copy while one is already on
            // screen.
            if (currentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null) {
                EventDetailsFragment fragment = new EventDetailsFragment();
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();

                transaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);

                // Added on top rather than replacing, so this fragment stays underneath; the back
                // stack entry lets Back remove the details screen.
                transaction.add(R.id.calendar_list_activity_root_layout, fragment, "eventDetailsFragment");
                transaction.addToBackStack("eventDetailsFragment");
                // The event is passed as a Parcelable under the key "event".
                Bundle args = new Bundle();
                args.putParcelable("event", event);

                fragment.setArguments(args);
                transaction.commit();
            }
        }
    }

    /**
     * Opens the call-off half-screen once per tag, and reloads the calendar when it is dismissed.
     */
    private void displayCallOffHalfScreenFragment(){

        FragmentActivity currentActivity = getActivity();

        if(currentActivity != null) {

            if (currentActivity.getSupportFragmentManager().findFragmentByTag("calendarListCallOffFragment") == null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                CalendarListCallOffFragment fragment = new CalendarListCallOffFragment();
                // The dismiss callback ignores the schedule date and always reloads everything.
                fragment.setOnCallOffHalfScreenFragmentDismissListener(new CalendarListCallOffFragment.OnCallOffHalfScreenFragmentDismissListener() {
                    @Override
                    public void OnCallOffHalfScreenFragmentDismiss(DateTime scheduleDate) {
                        reloadCalendar();
                    }
                });

                transaction.addToBackStack("calendarListCallOffFragment");
                // Only the pop-exit animation is set, so the screen appears without animation and
                // slides down when popped; it is set before add so it applies to that add.
                transaction.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
                transaction.add(R.id.calendar_list_activity_root_layout, fragment, "calendarListCallOffFragment");

                transaction.commit();
            }
        }
    }

    /**
     * Opens the modify-leave half-screen for one event, guarded by its tag, and reloads the
     * calendar when it is dismissed.
     */
    private void displayModifyLeaveHalfScreenFragment(Event event){

        FragmentActivity currentActivity = getActivity();

        if(currentActivity != null) {

            if (currentActivity.getSupportFragmentManager().findFragmentByTag("calendarListModifyLeaveFragment") == null) {
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();
                CalendarListModifyLeaveFragment fragment = new CalendarListModifyLeaveFragment();
                fragment.setOnModifyLeaveHalfScreenFragmentDismissListener(new CalendarListModifyLeaveFragment.OnModifyLeaveHalfScreenFragmentDismissListener() {
                    @Override
                    public void OnModifyLeaveHalfScreenFragmentDismiss(DateTime scheduleDate) {
                        reloadCalendar();
                    }
                });
                transaction.addToBackStack("calendarListModifyLeaveFragment");
                transaction.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
                transaction.add(R.id.calendar_list_activity_root_layout, fragment, "calendarListModifyLeaveFragment");

                Bundle bundle = new Bundle();
                // The leave is identified by the event ID as a string under "currentLeaveID".
                bundle.putString("currentLeaveID", event.getEventID().toString());

                fragment.setArguments(bundle);

                transaction.commit();
            }
        }
    }

    /**
     * Opens volunteering management for the schedule day containing date, and reloads the calendar
     * whenever volunteerings change.
     */
    private void showVolunteeringManagementFragment(DateTime date){

        FragmentActivity currentActivity = getActivity();

        if(currentActivity != null) {

            if (currentActivity.getSupportFragmentManager().findFragmentByTag("volunteeringManagementFragment") == null) {
                FragmentTransaction transaction = currentActivity.getSupportFragmentManager().beginTransaction();

                VolunteeringManagementFragment fragment = new VolunteeringManagementFragment();
                fragment.setOnVolunteeringsDidChangedListener(new VolunteeringManagementFragment.OnVolunteeringsDidChangedListener() {
                    @Override
                    public void OnVolunteeringsDidChanged(DateTime startData, DateTime endDate) {
                        reloadCalendar();
                    }
                });

                transaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);

                transaction.add(R.id.calendar_list_activity_root_layout, fragment, "volunteeringManagementFragment");
                transaction.addToBackStack("volunteeringManagementFragment");

                Bundle args = new Bundle();
                // Both bounds come from the same day, time zone and offset as the list query in
                // onDateSelected, so the screen covers the same day the summary row counted.
                args.putSerializable("startTime", SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                args.putSerializable("endTime", SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                // Stored through putSerializable even though it is a boolean, so the reader has to
                // fetch it under the same key.
                args.putSerializable("inTeamScheduleMode", false);

                fragment.setArguments(args);

                transaction.commit();
            }
        }
    }

    //returns start dates of the days off
    private ArrayList<DateTime> getRegularDayOffsFrom(List<Event> eventsArrayList){

        // Returns the calendar day start of each event of type 4 or 10, one entry per matching
        // event.
        ArrayList<DateTime> dayOffs = new ArrayList<DateTime>();

        for(Event event : eventsArrayList){
            // Other types are not day offs; they still appear among the marked days from
            // getDaysWithEvents.
            if(event.getType() == 4 || event.getType() == 10){
                dayOffs.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            }
        }

        return dayOffs;
    }

    /**
     * Maps every event to the calendar day of its schedule day without filtering or removing
     * duplicates.
     */
    private ArrayList<DateTime> getDaysWithEvents(List<Event> eventsArrayList){

        ArrayList<DateTime> days = new ArrayList<DateTime>();

        for(Event event : eventsArrayList){
            // Same two-step conversion as today's date in initCalendar: schedule day start first,
            // then the calendar day start the cells use.
            days.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(event.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
        }

        return days;
    }

    /**
     * Linear search over the loaded months; an empty list returns false, so the first visit to any
     * month goes to the server.
     */
    private boolean containsDate(ArrayList<DateTime> list, DateTime date) {

        for (DateTime d : list) {
            // isEqual compares instants, so two DateTimes for the same moment in different zones
            // still match.
            if(d.isEqual(date)) return true;
        }
        return false;
    }

    /**
     * Toggles the static Event.DisplayVerticalOrientation flag, which is shared with any other
     * code that reads it: false while this page is visible, true otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Event.DisplayVerticalOrientation = false;
            // Redraws when the page becomes visible so the markings reflect the current
            // eventsArray.
            monthCalendar.refreshCalendar();
        } else {
            Event.DisplayVerticalOrientation = true;
        }
    }

    /**
     * Puts the shared flag back to true so that screens shown after this one see the value set for
     * the hidden case.
     */
    @Override
    public void onPause() {
        Event.DisplayVerticalOrientation = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        ((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.calendar_month_title));
        // Required for view.showContextMenu in the item click listener to reach
        // onCreateContextMenu.
        registerForContextMenu(listView);
        super.onResume();
    }

    /**
     * Re-applies the toolbar title, side menu and action bar state when the host reports this
     * fragment as resumed.
     */
    @Override
    public void onFragmentResume() {
        // Skipped when detached because every following call needs getActivity.
        if(!isAdded()) return;

        ((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.calendar_month_title));
        ((CalendarListActivity)getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
    }
}
