/*
 * Shows one employee's schedule as a scrolling list of schedule-day sections. The list is either
 * the signed-in employee's, with rows read from the local database after each server fetch, or, in
 * team schedule mode, a chosen employee's, with rows taken straight from the server response. Pull
 * to refresh rebuilds the list from the current schedule day, infinite scrolling appends days
 * after lastShownDate, and single-day refreshes replace one section in place. Taps and context
 * menu items open child panels for leave, call-off, volunteering and event details, and closing
 * those panels refreshes the matching day.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.requestleave.CalendarListRequestLeaveViewPagerFragment;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.activities.messages.MessagesDialogFragment;
import com.belratro.mobile.android.ess.activities.volunteeringmanagement.VolunteeringManagementFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Employee;
import com.belratro.mobile.android.ess.datamodel.EmployeePeriodNote;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a CalendarListActivity, which is also cast to ESSParentActivity for the
 * progress dialog. The casts in onResume, onCreateView and the network callbacks throw with any
 * other host.
 */
public final class CalendarListFragment extends ESSParentFragment {

    private ListView mListView;
    private TextView postedUpToTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set while an infinite-scroll request is in flight so loadMore does not start a second one.
     * That request's handlers clear it, and so does the null-response branch of pull to refresh.
     */
    private boolean mInfiniteScrollingLoads = false;
    /**
     * Set from the inCallOffMode argument. The first successful pull to refresh then scrolls to
     * the next assignment and opens the call-off panel, and clears this flag so later refreshes do
     * not repeat it.
     */
    private boolean inCallOffMode = false;
    /**
     * True when an employee argument was passed. Rows then come from server responses instead of
     * the database, context menu actions are off, and the toolbar shows a back button with the
     * side menu disabled.
     */
    private boolean mInTeamScheduleMode = false;

    private CalendarListAdapter eventListAdapter;

    /**
     * Flat adapter data. Each loaded schedule day adds a CalendarListSectionHeader, then either
     * one CalendarListNoScheduleItem or the day's events plus an optional synthetic volunteering
     * event, then a CalendarListSectionFooter. getSectionNumberForItem, getSectionNumberForDate
     * and refreshSpecificDayFromDB depend on this header, body, footer order.
     */
    private ArrayList<CalendarListItem> eventListItems;
    /**
     * Scratch list reused for each day while sections are built, and by refreshSpecificDayFromDB.
     * Its contents only mean something inside those methods.
     */
    private List<Event> eventsArray;
    /**
     * Notes keyed by schedule day, filled by loadAndProcessEventsFrom and cleared on a first load.
     */
    private HashMap<ScheduleDay,ArrayList<EmployeePeriodNote>> mEmployeePeriodNotes;

    /**
     * Start of the last schedule day appended to the list. Infinite scrolling loads from the end
     * of that day.
     */
    private DateTime lastShownDate;

    private Employee mSelectedEmployeeForTeamSchedule;

    /**
     * Employee whose calendar is requested from the server. This is either the team schedule
     * employee or the employee ID from ESSPreferences, read in onCreateView.
     */
    private UUID mSelectedEmployeeID;
    /**
     * The row view currently coloured by highlightListRow. unHighlightRowRunnable is the pending
     * fade for it and also the token each fade step compares against, so a newer highlight
     * silences an older fade.
     */
    private View highlightedRow;
    private Handler unHighlightRowHandler = new Handler();
    private Runnable unHighlightRowRunnable;

    /**
     * Message waiting for the running pull to refresh; presented and cleared in that refresh's
     * success handler.
     */
    private Message messageToPresent;

    /**
     * Loading row shown below the list during loads and removed when they finish or fail.
     */
    private View footerView;

    /**
     * Number of schedule days built for the initial database load, for each infinite-scroll page,
     * and for each pull to refresh.
     */
    private static int DAYS_TO_LOAD_ON_STARTUP = 10;
    private static int DAYS_TO_LOAD_ON_INFINITE_SCROLLING = 7;
    private static int DAYS_TO_LOAD_ON_PULL_TO_REFRESH = 10;

    /**
     * Seconds a highlighted row keeps its full colour before the fade starts; multiplied by 1000
     * for postDelayed.
     */
    private static int ROW_HIGHLIGHT_DURATION_IN_SECONDS = 5;

    /**
     * Back stack names and fragment tags. The display methods look a tag up first so that a second
     * copy of the same panel is not stacked on top.
     */
    private static final String CALENDAR_LIST_REQUEST_LEAVE_FRAGMENT = "calendarListRequestLeaveFragment";
    public static final String CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT = "calendarListModifyLeaveFragment";
    public static final String CALENDAR_LIST_CALL_OFF_FRAGMENT = "calendarListCallOffFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three arguments select the mode: inCallOffMode, an Employee parcelable for team schedule
        // mode, and a messageID string for a message to fetch and show.
        if(getArguments() != null)
        {
            if(getArguments().getBoolean("inCallOffMode", false))
            {
                inCallOffMode = true;
            }
            if(getArguments().getParcelable("employee") != null)
            {
                mSelectedEmployeeForTeamSchedule = getArguments().getParcelable("employee");
                if(mSelectedEmployeeForTeamSchedule != null)
                {
                    mInTeamScheduleMode = true;
                    mSelectedEmployeeID = mSelectedEmployeeForTeamSchedule.getEmployeeID();
                }
            }
            // A messageID that is not a valid UUID makes UUID.fromString throw. The exception is
            // caught and printed, and no message is fetched.
            if(getArguments().getString("messageID") != null)
            {
                try
                {
                    UUID messageID = UUID.fromString(getArguments().getString("messageID"));
                    getMessageAndPresentIt(messageID);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Removing the ID from the arguments stops a recreated fragment with the same
                // arguments from fetching and showing the message again.
                getArguments().remove("messageID");
            }
        }
    }

    @Override
    public void onResume() {
        // Registration links the list to onCreateContextMenu, which builds the menu, and
        // onContextItemSelected, which handles the chosen item.
        registerForContextMenu(mListView);
        // Team schedule mode shows the employee's name with a back button and a locked side menu.
        // Otherwise the normal title and the side menu are shown; onFragmentResume repeats this
        // setup.
        if(mInTeamScheduleMode)
        {
            ((CalendarListActivity) getActivity()).setToolbarTitle(mSelectedEmployeeForTeamSchedule.getEmployeeName() + getString(R.string.calendar_list_team_schedule_mode_title));
            ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
            ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
        }
        else
        {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.calendar_list_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
        }

        super.onResume();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.calendar_list_fragment, container, false);
        postedUpToTextView = (TextView)rootView.findViewById(R.id.calendar_list_fragment_posted_up_to_label_textView);

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.calendar_list_fragment_swipe_refresh_layout);

        mListView = (ListView)rootView.findViewById(R.id.calendar_list_pull_to_refresh_list);
        // A blank plain View as the empty view means nothing extra is shown when the adapter has
        // no rows.
        mListView.setEmptyView(new View(getActivity()));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light, R.color.belratro_orange, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefreshAction();
            }
        });

        // Create the events array
        eventListItems = new ArrayList<>();

        // In team schedule mode mSelectedEmployeeID is already set from the selected employee
        if(!mInTeamScheduleMode)
        {
            // Outside team schedule mode the calendar belongs to the signed-in employee.
            try
            {
                mSelectedEmployeeID = ESSPreferences.EmployeeID();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Without an employee ID the view is returned before the scroll, click and push
                // listeners and the adapter are set up.
                return rootView;
            }
        }

        // Inflated once and reused. Loads add it with addFooterView, and their handlers remove it.
        footerView = inflater.inflate(R.layout.calendar_list_footer, null);
        mListView.setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount)
            {
                // Paging is skipped while a page or a pull to refresh is already loading, so the
                // two never append to or rebuild the list at the same time.
                if(!mInfiniteScrollingLoads && !mSwipeRefreshLayout.isRefreshing())
                {
                    mInfiniteScrollingLoads = true;

                    // Add the footer view if not added yet...
                    if(mListView.getFooterViewsCount() == 0)
                    {
                        mListView.addFooterView(footerView);
                    }
                    // Move the list to underline the footer view
                    mListView.setSelection(eventListAdapter.getCount() - 1);

                    // Get the last displayed date from the last seeked date and fetch more data...
                    final DateTime startDate = SSDateUtils.endOfDay(lastShownDate,
                            ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    // startDate is the end of the last loaded day, which the day loop in
                    // loadAndProcessEventsFrom also uses as the next day's start. For example,
                    // after ten days from day D, lastShownDate is D+9, so this page requests D+10
                    // through the end of D+16.
                    if(startDate == null) return;
                    final DateTime endDate = SSDateUtils.ScheduleDayStartPlusScheduleDays(startDate,
                            ESSPreferences.OrganizationalUnitTimeZone(), DAYS_TO_LOAD_ON_INFINITE_SCROLLING);
                    if(endDate == null) return;

                    ESSApplication.getHTTPRequestsHandler().getEmployeeCalendarData(startDate, endDate, mSelectedEmployeeID, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject responseObject) {

                            // The last argument is true only outside team schedule mode. A null
                            // result or a detached fragment takes the else branch. Outside team
                            // mode a non-null response only signals success, and the new days are
                            // then read from the database.
                            CalendarDataResponse calendarDataResponse = JSONResponseHelper.processEmployeeCalendarDataResponse(responseObject, startDate, endDate, !mInTeamScheduleMode);
                            if(calendarDataResponse != null && isAdded())
                            {
                                // With firstLoad false the new days are appended after the
                                // existing sections. In team schedule mode the response's events
                                // and notes are passed in, because there are no database rows to
                                // read.
                                loadAndProcessEventsFrom(startDate, DAYS_TO_LOAD_ON_INFINITE_SCROLLING, false,
                                    (mInTeamScheduleMode) ? calendarDataResponse.getCalendarEvents() : null,
                                    (mInTeamScheduleMode) ? calendarDataResponse.getEmployeePeriodNotes() : null);

                                mListView.removeFooterView(footerView);
                                eventListAdapter.notifyDataSetChanged();

                                // Update the posted bar again just in case the post was updated on the database, though...
                                updatePostedLabel();
                            }
                            else
                            {
                                // Response processor returns null on error.
                                // Just stop the Swipe Refresh Layout animation and that's it...
                                mSwipeRefreshLayout.setRefreshing(false);
                                mListView.removeFooterView(footerView);
                            }

                            // Reset on both branches so the next loadMore can run.
                            mInfiniteScrollingLoads = false;
                        }

                        @Override
                        public void onFailure() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mInfiniteScrollingLoads = false;
                            mListView.removeFooterView(footerView);
                            mInfiniteScrollingLoads = false;
                        }
                    });
                }
            }
        });

        // Update the posted label in the beginning
        updatePostedLabel();

        // Create the listview's data source adapter
        eventListAdapter = new CalendarListAdapter(getActivity(), eventListItems);
        // The adapter wraps eventListItems, so every change to that list has to be followed by
        // notifyDataSetChanged.
        mListView.setAdapter(eventListAdapter);
        mListView.setLongClickable(false);

        // Register listeners...
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions at or past the item count belong to the footer view and are ignored. A
            // section footer scrolls to its day's header and then opens the leave request panel
            // for that day. The synthetic type -1 row opens volunteering management, and any other
            // event opens the context menu as if it had been long-pressed.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A section footer was clicked, so a leave can be requested for that day
                if(position >= eventListItems.size()) return;
                if(eventListItems.get(position) instanceof CalendarListSectionFooter)
                {
                    final CalendarListSectionFooter selectedFooter = (CalendarListSectionFooter)eventListItems.get(position);

                    scrollToRow(getSectionNumberForItem(position), new Runnable() {
                        @Override
                        public void run() {
                            displayRequestLeaveHalfScreenFragment(selectedFooter.getDate());
                        }
                    });
                }
                else if(eventListItems.get(position) instanceof Event)
                {
                    Event tappedEvent = (Event)eventListItems.get(position);
                    if(tappedEvent.getType() == -1) // A volunteering event was clicked...
                    {
                        showVolunteeringManagementFragment(tappedEvent.getStarts());
                    }
                    else
                    {
                        // Simulate a long press on the event row to show the long click menu...
                        view.showContextMenu();
                    }
                }
            }
        });

        // Outside team schedule mode the cached database rows appear at once and a pull to refresh
        // starts unless one is already running. Team schedule mode has no local rows and waits for
        // the refresh.
        if(!mInTeamScheduleMode)
        {
            loadCalendarListView();
        }

        // Start pull to refresh from the very beginning
        if(!mSwipeRefreshLayout.isRefreshing())
            triggerPullToRefresh();

        ((CalendarListActivity)getActivity()).setOnPushNotificationReceivedListener(new CalendarListActivity.OnPushNotificationReceivedListener() {
            // A push notification linked to an event refreshes that event's schedule day from the
            // server. The day is found through the event stored in the database, so an event ID
            // unknown to the database refreshes nothing.
            @Override
            public void OnPushNotificationReceived(Message notificationMessage) {
                try
                {
                    ((ESSParentActivity)getActivity()).hideProgressDialog();

                    // Here we have to update the day of the event associated with the notification, since it
                    // was just received in real time.
                    UUID associatedEventID = notificationMessage.getAssociatedEventID();
                    if(associatedEventID != null)
                    {
                        Event associatedEvent = ESSDatabaseManager.getInstance().getEventWithUniqueID(associatedEventID);
                        if(associatedEvent != null)
                        {
                            refreshSpecificDayOnline(associatedEvent.getStarts());
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }
            }
        });

        ((CalendarListActivity)getActivity()).setOnMessageFromMessagesListSelectedListener(new CalendarListActivity.OnMessageFromMessagesListSelectedListener() {
            // Selecting a message in the messages list either scrolls to and highlights its event
            // or shows the message in a dialog.
            @Override
            public void OnMessageFromMessagesListSelected(Message selectedMessage) {
                presentNotificationMessage(selectedMessage);
            }
        });

        return rootView;
    }

    /**
     * Requests DAYS_TO_LOAD_ON_PULL_TO_REFRESH schedule days starting at the current schedule day,
     * and on success rebuilds the whole list from now. It also finishes the one-shot call-off flow
     * and presents any deferred message. It is called with the spinner already on, either by the
     * swipe gesture or by triggerPullToRefresh.
     */
    private void pullToRefreshAction()
    {
        // Get the next schedule days starting at the beginning of this schedule day...
        final DateTime startDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(),
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        // A null from either date helper ends the refresh before any request is sent.
        if(startDate == null) return;
        final DateTime endDate = SSDateUtils.ScheduleDayStartPlusScheduleDays(startDate,
                ESSPreferences.OrganizationalUnitTimeZone(), DAYS_TO_LOAD_ON_PULL_TO_REFRESH);
        if(endDate == null) return;

        ESSApplication.getHTTPRequestsHandler().getEmployeeCalendarData(startDate, endDate, mSelectedEmployeeID, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseObject) {

                CalendarDataResponse calendarDataResponse = JSONResponseHelper.processEmployeeCalendarDataResponse(responseObject, startDate, endDate, !mInTeamScheduleMode);
                if(calendarDataResponse != null && isAdded())
                {
                    // With firstLoad true, eventListItems, eventsArray and the notes map are
                    // cleared before the days are rebuilt, so the list is replaced rather than
                    // extended.
                    loadAndProcessEventsFrom(SSDateUtils.getNowInUTC(), DAYS_TO_LOAD_ON_PULL_TO_REFRESH, true,
                        (mInTeamScheduleMode) ? calendarDataResponse.getCalendarEvents() : null,
                        (mInTeamScheduleMode) ? calendarDataResponse.getEmployeePeriodNotes() : null);

                    eventListAdapter.notifyDataSetChanged();
                    // The footer may have been added by onViewCreated or loadMore, so it is
                    // removed once the list is rebuilt.
                    mListView.removeFooterView(footerView);

                    mSwipeRefreshLayout.setRefreshing(false);

                    // Call the posted label update from Pull to Refresh method
                    updatePostedLabel();

                    // Hide the progress dialog in team schedule mode
                    if(mInTeamScheduleMode)
                    {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }

                    // Things that shall be done only once
                    if(inCallOffMode)
                    {
                        // getNextAssignmentID reads the database and may throw SQLException, which
                        // is reported through notifyForError.
                        try
                        {
                            UUID nextAssignmentID = ESSDatabaseManager.getInstance().getNextAssignmentID();
                            if(nextAssignmentID != null)
                            {
                                // Scroll to the next assignment row specified by the UUID...
                                int position = -1;
                                // Finds the first event row whose ID equals the next assignment.
                                // Rows with a null ID are skipped.
                                for(int i = 0 ; i < eventListItems.size() ; i++)
                                {
                                    if(eventListItems.get(i) instanceof Event)
                                    {
                                        if(((Event)eventListItems.get(i)).getEventID() != null && ((Event)eventListItems.get(i)).getEventID().equals(nextAssignmentID))
                                        {
                                            position = i;
                                            break;
                                        }
                                    }
                                }

                                // When the assignment is not among the loaded days nothing is
                                // shown, and the flag is still cleared below.
                                if(position != -1)
                                {
                                    final int finalPosition = position;
                                    // scrollToRow receives the day's header position. After its
                                    // 500 ms delay, the event row itself is highlighted and the
                                    // call-off panel opens.
                                    scrollToRow(getSectionNumberForItem(position), new Runnable() {
                                        @Override
                                        public void run() {
                                            highlightListRow(finalPosition);
                                            displayCallOffHalfScreenFragment();
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // Non-cancelable alert with a single button that only closes it,
                                // shown when there is no next assignment.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.calendar_list_call_off_mode_no_events_to_call_off));
                                builder.setCancelable(false).setNeutralButton(getString(R.string.calendar_list_call_off_mode_ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                        catch(SQLException e)
                        {
                            e.printStackTrace();
                            ESSApplication.notifyForError(null);
                        }

                        // Cleared only on a successful, non-null response, so a failed first
                        // refresh leaves call-off mode waiting for the next one.
                        inCallOffMode = false;
                    }
                }
                else
                {
                    // Response processor returns null on error.
                    // Just stop the Swipe Refresh Layout animation and that's it...
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The paging flag is cleared here as well, so loadMore can run again after
                    // this refresh.
                    mInfiniteScrollingLoads = false;
                    mListView.removeFooterView(footerView);
                }

                // If there is a message to be presented use the data that we fetched on pull to refresh to present it..
                if(messageToPresent != null)
                {
                    // A message deferred by setMessageToPresent or getMessageAndPresentIt is shown
                    // after either success branch, even when the response was null. A failed
                    // request keeps it waiting for the next successful refresh.
                    try
                    {
                        presentNotificationMessage(messageToPresent);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }

                    messageToPresent = null;
                }
            }

            @Override
            public void onFailure() {
                // After a 100 ms delay on a new Handler, the spinner stops and the footer is
                // removed; the rows shown are left untouched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mListView.removeFooterView(footerView);
                    }
                }, 100);
            }
        });
    }

    /**
     * Posting to the swipe layout runs the body later on the main thread, once the layout is
     * attached. The spinner is therefore on before pullToRefreshAction runs, so loadMore and
     * setMessageToPresent see isRefreshing as true during the refresh.
     */
    private void triggerPullToRefresh()
    {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                pullToRefreshAction();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // This is to load data on first load
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 200 ms after the view is created, the footer is added, the adapter is set again
                // and another pull to refresh starts. Setting the adapter after addFooterView lets
                // the list wrap it with the footer on older platforms, which require footers to be
                // added before the adapter.
                mListView.addFooterView(footerView);
                mListView.setAdapter(eventListAdapter);
                triggerPullToRefresh();
            }
        }, 200);
    }

    /**
     * Builds DAYS_TO_LOAD_ON_STARTUP days from the database only; in team schedule mode it does
     * nothing.
     */
    private void loadCalendarListView()
    {
        if(!mInTeamScheduleMode)
        {
            loadAndProcessEventsFrom(SSDateUtils.getNowInUTC(), DAYS_TO_LOAD_ON_STARTUP, true, null, null);
        }
    }

    /**
     * Builds the menu for the row at info.position, and opens the event details instead when the
     * row gets no items. Modify leave is offered for type 7 events when modification or
     * cancellation is allowed. Request cancellation is offered for type 2 events with IStatus 3,
     * the cancellation preference on and no CancellationRequestTime. Call off is offered for the
     * next assignment within the first two days.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if(ESSLog.DEBUG) Log.i("ESS.Android", "Tap Location: " + info.position);

        // Check that clicked item is a event and not a section start/footer
        if(info.position > 0)
        {
            // Position 0 is always the first section header, so it is skipped. Headers, footers
            // and no-schedule rows fail the Event check and get no items.
            if(eventListItems.get(info.position) instanceof Event)
            {
                final Event selectedEvent = (Event)eventListItems.get(info.position);

                // Show context menu only for events in future.
                // Do not show them if in team schedule mode...
                if(!isEventInTheFuture(selectedEvent) || mInTeamScheduleMode)
                {
                    // Past events, and every event in team schedule mode, only open their details.
                    // isEventInTheFuture counts an event still in progress as future.
                    showEventDetails(selectedEvent);
                    super.onCreateContextMenu(menu, v, menuInfo);
                    return;
                }

                menu.setHeaderTitle(selectedEvent.toString());

                // Stays true until an item is added. If it is still true at the end, the details
                // open instead of any actions.
                boolean shouldDisplayEventDetailsOnLongPressAfterTheMenuDisplays = true;

                // If the event is leave, check its type and show the buttons that apply for this type.
                if(selectedEvent.getType() == 7)
                {
                    // Add the modify leave menu item if leave modification or leave cancellation is allowed
                    if(ESSPreferences.CanModifyLeave() || ESSPreferences.CanCancelLeave())
                    {
                        menu.add(R.id.calendar_list_event_action_context_menu, R.id.calendar_list_event_action_context_menu_modify_leave_action, 0, getString(R.string.calendar_list_context_menu_modify_leave));
                        shouldDisplayEventDetailsOnLongPressAfterTheMenuDisplays = false;
                    }
                }
                else if(selectedEvent.getType() == 2)
                {
                    // If the event has status 3 and its cancellation was not requested (yet) show request cancellation menu item
                    Integer eventStatus = null;
                    try
                    {
                        // A missing or non-integer IStatus throws, and the catch leaves the status
                        // null, so no cancellation item is offered.
                        eventStatus = selectedEvent.getEventMetadata().getInt("IStatus");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        eventStatus = null;
                    }

                    if(eventStatus != null && eventStatus == 3 && LeavePreferences.EnableLeaveCancellationRequest())
                    {
                        DateTime cancellationRequestTime = null;
                        try
                        {
                            // A present CancellationRequestTime means cancellation was already
                            // requested. A parse failure is treated as no request, so the item is
                            // still offered.
                            if(!selectedEvent.getEventMetadata().isNull("CancellationRequestTime"))
                            {
                                cancellationRequestTime = SSDateUtils.ssStringtoDateTime(selectedEvent.getEventMetadata().getString("CancellationRequestTime"));
                            }

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            cancellationRequestTime = null;
                        }

                        // Only if the cancellation is not requested yet...
                        if(cancellationRequestTime == null)
                        {
                            menu.add(R.id.calendar_list_event_action_context_menu , R.id.calendar_list_event_action_context_menu_request_leave_cancellation_action, 0, getString(R.string.calendar_list_context_menu_request_cancellation));
                            shouldDisplayEventDetailsOnLongPressAfterTheMenuDisplays = false;
                        }
                    }
                }

                // Call off is limited to the first two section headers and to the event whose ID
                // matches the database's next assignment. After a pull to refresh, those two
                // sections are the current schedule day and the one after it.
                int sectionNumberForTheSelectedEvent = getSectionNumberForItem(info.position);
                // Now check if the event is call off-able...
                if(ESSPreferences.CanCallOff() && getSectionsThatTheEmployeeCanCallOff().contains(sectionNumberForTheSelectedEvent))
                {
                    try
                    {
                        UUID nextAssignmentID = ESSDatabaseManager.getInstance().getNextAssignmentID();
                        if(nextAssignmentID != null && selectedEvent.getEventID().equals(nextAssignmentID))
                        {
                            menu.add(R.id.calendar_list_event_action_context_menu, R.id.calendar_list_event_action_context_menu_call_off_action, 0, getString(R.string.calendar_list_context_menu_call_off));
                            shouldDisplayEventDetailsOnLongPressAfterTheMenuDisplays = false;
                        }
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }

                // Show the event details if no specific context menu item was added...
                if(shouldDisplayEventDetailsOnLongPressAfterTheMenuDisplays)
                {
                    // Details open while the menu is being built. With no items added, the menu
                    // has nothing to show.
                    showEventDetails(selectedEvent);
                }
            }

            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Handles the three action items in the event action group; other groups go to the superclass.
     * Call off and modify leave scroll to the event's day, highlight the row and open a panel.
     * Request cancellation either withdraws a single approved day directly or follows
     * LeavePreferences.RequestPartCancellationPolicy for longer leaves. Every successful
     * withdrawal response rebuilds each affected day from the database.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if(item.getGroupId() == R.id.calendar_list_event_action_context_menu)
        {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if(item.getItemId() == R.id.calendar_list_event_action_context_menu_call_off_action)
            {
                scrollToRow(getSectionNumberForItem(info.position), new Runnable() {
                    @Override
                    public void run() {
                        highlightListRow(info.position);
                        displayCallOffHalfScreenFragment();
                    }
                });
            }
            else if(item.getItemId() == R.id.calendar_list_event_action_context_menu_modify_leave_action)
            {
                final Event selectedEvent = (Event)eventListItems.get(info.position);
                scrollToRow(getSectionNumberForItem(info.position), new Runnable() {
                    @Override
                    public void run() {
                        highlightListRow(info.position);
                        displayModifyLeaveHalfScreenFragment(selectedEvent);
                    }
                });
            }
            else if(item.getItemId() == R.id.calendar_list_event_action_context_menu_request_leave_cancellation_action)
            {
                final Event selectedEvent = (Event)eventListItems.get(info.position);

                // Check that leave is multiday greater than 1 and show relevant alert to the user...
                if(selectedEvent.getApprovedLeavesCount() > 1)
                {
                    // With more than one approved leave day, the policy decides. Day withdraws
                    // only this day at once, EntirePeriod asks to confirm the whole period,
                    // DayOrEntirePeriod lets the user pick either, and any other value does
                    // nothing.
                    AlertDialog.Builder alertBuilder;
                    switch (LeavePreferences.RequestPartCancellationPolicy())
                    {
                        // Withdraw only the selected day
                        case Day:
                            // Send the request to cancel the leave
                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject responseObject) {

                                    // Each affected event's day is rebuilt from the database. A
                                    // null list or a detached fragment skips the rebuild.
                                    List<Event> affectedEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseObject, selectedEvent.getEventID(), true);
                                    if(affectedEvents != null && isAdded())
                                    {
                                        for(Event aEvent : affectedEvents)
                                        {
                                            refreshSpecificDayFromDB(aEvent.getStarts());
                                        }

                                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            });
                            break;

                        // Always empty entire period
                        case EntirePeriod:
                            // Show alert to the user asking to empty the entire period...
                            alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation));
                            alertBuilder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                    ((ESSParentActivity)getActivity()).showProgressDialog();
                                    // The dialog stays open until the request finishes, and is
                                    // dismissed on both success and failure.
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject responseObject) {

                                            List<Event> affectedEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseObject, selectedEvent.getEventID(), true);
                                            if(affectedEvents != null && isAdded())
                                            {
                                                for(Event aEvent : affectedEvents)
                                                {
                                                    refreshSpecificDayFromDB(aEvent.getStarts());
                                                }

                                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setCancelable(false).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog entirePeriodEmptyOrCancelDialog = alertBuilder.create();
                            entirePeriodEmptyOrCancelDialog.show();
                            break;

                        // Ask the user if he wants to withdraw the entire period or just the selected day...
                        case DayOrEntirePeriod:
                            // Show alert to the user asking if he wants to empty the entire period or just the selected day...
                            alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation));
                            alertBuilder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_selected), new DialogInterface.OnClickListener() {

                                // The positive button withdraws only the selected day, the neutral
                                // button withdraws the entire period, and the negative button just
                                // closes the dialog.
                                public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                    ((ESSParentActivity)getActivity()).showProgressDialog();
                                    // Send the request to cancel the leave
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject responseObject) {

                                            List<Event> affectedEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseObject, selectedEvent.getEventID(), true);
                                            if(affectedEvents != null && isAdded())
                                            {
                                                for(Event aEvent : affectedEvents)
                                                {
                                                    refreshSpecificDayFromDB(aEvent.getStarts());
                                                }

                                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setNeutralButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_entire), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                    ((ESSParentActivity)getActivity()).showProgressDialog();
                                    // Send the request to cancel the leave
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject responseObject) {

                                            List<Event> affectedEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseObject, selectedEvent.getEventID(), true);
                                            if(affectedEvents != null && isAdded())
                                            {
                                                for(Event aEvent : affectedEvents)
                                                {
                                                    refreshSpecificDayFromDB(aEvent.getStarts());
                                                }

                                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                            break;

                        default:
                            // Nothing to do
                            break;
                    }
                }
                else // If the approved leave is one day show the progress dialog and send the request without warnings...
                {
                    ((ESSParentActivity)getActivity()).showProgressDialog();
                    // Send the request to cancel the leave
                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                        // For a single-day leave, the progress dialog is hidden after both null
                        // and non-null responses, as long as the fragment is still added.
                        @Override
                        public void onSuccess(JSONObject responseObject) {

                            List<Event> affectedEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseObject, selectedEvent.getEventID(), true);
                            if(affectedEvents != null && isAdded())
                            {
                                for(Event aEvent : affectedEvents)
                                {
                                    refreshSpecificDayFromDB(aEvent.getStarts());
                                }

                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                            else if(isAdded())
                            {
                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    });
                }
            }

            // Returns true for any item of the group, including IDs not handled above.
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Shows the SchedulePostedUpTo value from the default shared preferences, converted to the
     * organizational unit's time zone and formatted with the Joda pattern MM.dd.YYY. The label is
     * left unchanged when the value is missing, empty or the text null, and when parsing or
     * formatting throws.
     */
    private void updatePostedLabel()
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String dateString = prefs.getString("SchedulePostedUpTo", null);
            if(dateString != null && !dateString.equalsIgnoreCase("") && !dateString.equalsIgnoreCase("null"))
            {
                DateTime posted = SSDateUtils.ssStringtoDateTime(dateString);
                postedUpToTextView.setText(getString(R.string.calendar_list_posted_up_to) + " " +
                        SSDateUtils.UTCTimeToLocalTime(posted, ESSPreferences.OrganizationalUnitTimeZone()).toString("MM.dd.YYY"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds one schedule day's section in place from the database without touching the other
     * sections. The header is found with getSectionNumberForDate, and the body rows after it are
     * removed and re-inserted, so the header and footer objects stay. A date with no loaded
     * section does nothing.
     */
    private void refreshSpecificDayFromDB(DateTime date)
    {
        // Firstly remove all the saved data for the selected day from the list view's adapter...
        ArrayList<CalendarListItem> itemsToRemoveFromListView = new ArrayList<>();
        int selectedDayHeaderPosition = getSectionNumberForDate(date);
        if(selectedDayHeaderPosition != -1)
        {
            // The body starts right after the header. Every header is followed by at least one
            // body row and a footer, so this index is inside the list.
            int itemPositionToRemove = selectedDayHeaderPosition + 1;
            int nextItemPosition = itemPositionToRemove;

            CalendarListItem itemToRemove = eventListItems.get(itemPositionToRemove);
            // Collects body rows until the first item that is neither an Event nor a
            // CalendarListNoScheduleItem, normally the day's footer. For example, a header at 10
            // with events at 11 and 12 and the footer at 13 collects 11 and 12.
            while(itemToRemove instanceof Event || itemToRemove instanceof CalendarListNoScheduleItem)
            {
                itemsToRemoveFromListView.add(itemToRemove);
                nextItemPosition++;
                // Stop at the end of the list
                if(nextItemPosition >= eventListItems.size())
                {
                    break;
                }
                itemToRemove = eventListItems.get(nextItemPosition);
            }
            eventListItems.removeAll(itemsToRemoveFromListView);

            // Now we load the events of the day from the database and we present the schedules
            // even if the events are null - (no schedule)

            eventsArray.clear();
            try {
                // Volunteering events and opportunities are left out here and counted separately
                // below, as in loadAndProcessEventsFrom.
                eventsArray = ESSDatabaseManager.getInstance().getEventsExceptVolunteeringsAndVolunteeringOpportunitiesFromDateToDate(
                    SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                        SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            } catch (SQLException e) {
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }

            List<Event> availableOpportunities = new ArrayList<>();
            List<Event> selectedVolunteerings = new ArrayList<>();
            // Both volunteering lists stay empty unless the employee may see opportunities, so the
            // synthetic row below appears only in that case.
            if(ESSPreferences.CanSeeVolunteeringOpportunities())
            {
                try {
                    availableOpportunities = ESSDatabaseManager.getInstance().getVolunteeringOpportunitiesFromDateToDate(
                            SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                            SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));

                    selectedVolunteerings = ESSDatabaseManager.getInstance().getVolunteeringsFromDateToDate(
                            SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                            SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                } catch (SQLException e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }
            }

            // An empty day gets a single no-schedule row, the same as in loadAndProcessEventsFrom.
            if(eventsArray.size() < 1 && availableOpportunities.size() < 1 && selectedVolunteerings.size() < 1)
            {
                // No schedule view...
                eventListItems.add(itemPositionToRemove, new CalendarListNoScheduleItem());
            }
            else {

                // Add event rows
                for (int i = 0; i < eventsArray.size(); i++) {
                    Event event = eventsArray.get(i);
                    event.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event selectedEvent) {
                            showEventDetails(selectedEvent);
                        }
                    });
                    // Inserting at header + 1 + i keeps the database order of the events.
                    eventListItems.add(itemPositionToRemove + i, event);
                }

                // Add the volunteering local Event if there are volunteerings or opportunities
                if (availableOpportunities != null && selectedVolunteerings != null && (availableOpportunities.size() > 0 || selectedVolunteerings.size() > 0)) {
                    // The synthetic row has type -1, which onItemClick routes to volunteering
                    // management. Its JobName is the available count with its title string, then a
                    // comma and the selected count with its title string; the counts are also
                    // stored as OT_available and OT_selected.
                    Event volunteeringEvent = new Event();
                    JSONObject eventMetadata = new JSONObject();
                    String volunteeringsJobName = "";
                    if (availableOpportunities.size() > 0)
                        volunteeringsJobName = availableOpportunities.size() + " " + getString(R.string.volunteering_management_list_available_title);
                    if (selectedVolunteerings.size() > 0) {
                        if (volunteeringsJobName.length() > 0)
                            volunteeringsJobName += ", ";
                        volunteeringsJobName += selectedVolunteerings.size() + " " + getString(R.string.volunteering_management_list_selected_title);
                    }
                    try {
                        eventMetadata.put("JobName", volunteeringsJobName);
                        eventMetadata.put("OT_available", availableOpportunities.size());
                        eventMetadata.put("OT_selected", selectedVolunteerings.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    volunteeringEvent.setEventMetadata(eventMetadata);
                    volunteeringEvent.isAllDay(false);
                    volunteeringEvent.setType(-1);
                    volunteeringEvent.setStarts(date);
                    volunteeringEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event selectedEvent) {
                            showVolunteeringManagementFragment(selectedEvent.getStarts());
                        }
                    });
                    // header + events + 1 is the slot right after the last inserted event; for
                    // example, header 10 with two events gives 13.
                    eventListItems.add(selectedDayHeaderPosition + eventsArray.size() + 1, volunteeringEvent);
                }
            }

            // Update the list view's adapter
            eventListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one schedule day for mSelectedEmployeeID from the server, then rebuilds that day's
     * rows from the database, or in team schedule mode reloads the list from the server.
     */
    private void refreshSpecificDayOnline(final DateTime date)
    {
        // HTTP request to the server
        ((ESSParentActivity)getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getEmployeeCalendarData(SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
            SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), mSelectedEmployeeID, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject responseObject) {

                    CalendarDataResponse calendarDataResponse = JSONResponseHelper.processEmployeeCalendarDataResponse(responseObject,
                            SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                            SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), !mInTeamScheduleMode);

                    if(calendarDataResponse != null && isAdded())
                    {
                        // In team schedule mode the rows come from responses, not the database, so
                        // the whole list is refreshed instead of one day.
                        if(mInTeamScheduleMode)
                        {
                            triggerPullToRefresh();
                        }
                        else
                        {
                            refreshSpecificDayFromDB(SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                        }
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                    else if(isAdded())
                    {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                }

                @Override
                public void onFailure() {
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });
    }

    /**
     * Returns the index of the header whose schedule day contains date, or -1 when no loaded
     * section matches. Headers hold calendar-day starts made with
     * scheduleDayStartToCalendarDayStart, so both sides are normalized back to schedule-day starts
     * before comparing.
     */
    private int getSectionNumberForDate(DateTime date)
    {
        // Normalize the date first..
        DateTime scheduleDayStart = SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

        int selectedDayHeaderPosition = 0;

        for(int i = 0 ; i < eventListItems.size() ; i++)
        {
            if(eventListItems.get(i) instanceof CalendarListSectionHeader)
            {
                CalendarListSectionHeader header = (CalendarListSectionHeader)eventListItems.get(i);

                // Matches when the normalized date equals the header's schedule-day start or lies
                // strictly between that start and the same day's end, i.e. within [start, end).
                // The first matching header is returned.
                if ((scheduleDayStart.isBefore(SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(header.getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                        ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue())) &&
                        (scheduleDayStart.isAfter(SSDateUtils.calendarDayStartToScheduleDayStart(header.getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue())))) ||
                        (scheduleDayStart.isEqual(SSDateUtils.calendarDayStartToScheduleDayStart(header.getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()))))
                {
                    selectedDayHeaderPosition = i;

                    return selectedDayHeaderPosition;
                }
            }
        }

        return -1;
    }

    /**
     * While the spinner is on, the message is kept until pull to refresh succeeds, so its event
     * can be found in the rebuilt list. Otherwise it is shown at once.
     */
    public void setMessageToPresent(Message message)
    {
        if(mSwipeRefreshLayout.isRefreshing())
        {
            messageToPresent = message;
        }
        else
        {
            presentNotificationMessage(message);
        }
    }

    /**
     * Searches the loaded rows for the event linked to the message. When found outside team
     * schedule mode, the list scrolls to its day and highlights it, and the message dialog opens
     * only for an unread message that needs a response. In every other case the dialog opens at
     * once; a message with no associated event ID matches no row and goes straight to the dialog.
     */
    private void presentNotificationMessage(final Message notificationMessage)
    {
        int position = -1;
        for(int i = 0 ; i < eventListItems.size() ; i++)
        {
            if(eventListItems.get(i) instanceof Event)
            {
                if(((Event)eventListItems.get(i)).getEventID() != null &&
                        ((Event)eventListItems.get(i)).getEventID().equals(notificationMessage.getAssociatedEventID()))
                {
                    position = i;
                    break;
                }
            }
        }

        // Check if the position is within the range of the loaded data
        if(position != -1 && !mInTeamScheduleMode)
        {
            eventListAdapter.notifyDataSetChanged();
            final int finalPosition = position;
            int sectionNumberForPosition = getSectionNumberForItem(position);
            scrollToRow(sectionNumberForPosition, new Runnable() {
                @Override
                public void run() {
                    highlightListRow(finalPosition);

                    if(notificationMessage.isUnread() && notificationMessage.needsResponse())
                    {
                        MessagesDialogFragment messagesDialogFragment = new MessagesDialogFragment();
                        Bundle argsBundle = new Bundle();
                        argsBundle.putParcelable("message", notificationMessage);
                        messagesDialogFragment.setArguments(argsBundle);
                        messagesDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialog");
                    }
                }
            });
        }
        else
        {
            MessagesDialogFragment messagesDialogFragment = new MessagesDialogFragment();
            Bundle argsBundle = new Bundle();
            argsBundle.putParcelable("message", notificationMessage);
            messagesDialogFragment.setArguments(argsBundle);
            messagesDialogFragment.show(getActivity().getSupportFragmentManager(), "messageDialog");
        }
    }

    /**
     * Scrolls so that the row sits 10 pixels below the top, then runs completitionBlock 500 ms
     * later on a new Handler. That fixed delay is not tied to the real end of the scroll. A
     * negative row, such as -1 from getSectionNumberForItem, does nothing and the block never
     * runs.
     */
    private void scrollToRow(final int row, final Runnable completitionBlock)
    {
        if(row >= 0)
        {
            mListView.post(new Runnable() {
                public void run() {
                    // API 11 and newer scroll smoothly, API 8 to 10 jump with setSelection, and
                    // older versions do not scroll but still run the block.
                    if (Build.VERSION.SDK_INT >= 11) {
                        mListView.smoothScrollToPositionFromTop(row, 10);
                    } else if (Build.VERSION.SDK_INT >= 8) {
                        mListView.setSelection(row);
                    }

                    // Run the completion block after the scroll has finished
                    if (completitionBlock != null) {
                        new Handler().postDelayed(completitionBlock, 500);
                    }
                }
            });

        }
    }

    /**
     * Builds daysCount schedule-day sections starting at the schedule day that contains
     * dateToLoadFrom, and appends them to eventListItems; with firstLoad the list, eventsArray and
     * the notes map are cleared first. Outside team schedule mode, events and notes for the whole
     * range come from the database; in team schedule mode the given lists are used. The caller
     * must call notifyDataSetChanged afterwards. Any exception stops the build and leaves the days
     * already added.
     */
    private void loadAndProcessEventsFrom(DateTime dateToLoadFrom, int daysCount, boolean firstLoad,
                                          ArrayList<Event> teamScheduleEvents, ArrayList<EmployeePeriodNote> teamScheduleEmployeePeriodNotes)
    {
        // Normalize the date first..
        DateTime scheduleDayStart = SSDateUtils.startOfDay(dateToLoadFrom, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        // A null from either date helper leaves the list as it is.
        if(scheduleDayStart == null) return;
        DateTime scheduleDayEnd = SSDateUtils.ScheduleDayStartPlusScheduleDays(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), daysCount);
        if(scheduleDayEnd == null) return;

        if(firstLoad)
        // Clear the eventsArray before adding new items to the list
        {
            // First init the array (do it once)
            if (eventListItems == null) {
                // Create the events array
                eventListItems = new ArrayList<CalendarListItem>();
            } else
            // Clear the previous states first to avoid overlap
            {
                eventListItems.clear();
            }

            // First init the array (do it once)
            if (eventsArray == null) {
                // Create the events array
                eventsArray = new ArrayList<Event>();
            } else
            // Clear the previous states first to avoid overlap
            {
                eventsArray.clear();
            }

            if(mEmployeePeriodNotes == null)
            {
                mEmployeePeriodNotes = new HashMap<>();
            }
            else
            {
                mEmployeePeriodNotes.clear();
            }
        }

        // Each pass of the day loop records lastShownDate, moves that day's events and notes out
        // of the range lists, and appends a header, a body and a footer. For example, daysCount 3
        // from day D adds sections for D, D+1 and D+2 and leaves lastShownDate at the start of
        // D+2.
        try {
            // In team schedule mode the passed events are used, otherwise the database ones...

            List<Event> allEvents = new ArrayList<>();
            // Employee period notes
            List<EmployeePeriodNote> allEmployeePeriodNotes = new ArrayList<>();

            if(!mInTeamScheduleMode)
            {
                // Get the events of the whole range from the database
                allEvents.addAll(ESSDatabaseManager.getInstance().getEventsFromDateToDate(scheduleDayStart, scheduleDayEnd));

                // Employee period notes
                allEmployeePeriodNotes.addAll(ESSDatabaseManager.getInstance().getEmployeePeriodNotesFromDateToDate(scheduleDayStart, scheduleDayEnd));
            }
            else
            {
                // teamScheduleEvents must be non-null here; a null list throws, and the catch
                // below ends the build with no section added.
                allEvents.addAll(teamScheduleEvents);
                if(teamScheduleEmployeePeriodNotes != null)
                {
                    allEmployeePeriodNotes.addAll(teamScheduleEmployeePeriodNotes);
                }
            }

            // List the events per day with a header that will mark the day.
            for (int i = 0; i < daysCount; i++)
            {
                // Get the last show date
                lastShownDate = scheduleDayStart;

                // Clear the events array for re-use...
                eventsArray.clear();

                // Filter the events now
                List<Event> opportunities = new ArrayList<>();
                List<Event> volunteerings = new ArrayList<>();

                // Attach events
                DateTime dayEnd = SSDateUtils.endOfDay(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                // Here we filter events that begin after the start of the day and before the end of the day and events that are equal with the start of the day... This will return the events for the specific day...
                for (int j = 0; j < allEvents.size(); j++)
                {
                    Event localEvent = allEvents.get(j);

                    // An event belongs to the day when its start is in [day start, day end). A
                    // matched event is removed from allEvents and j steps back, so the next
                    // element, now shifted down, is not skipped. For example, with [A, B] and A
                    // matching, j goes to -1 and then 0, and B is checked.
                    if((localEvent.getStarts().isAfter(scheduleDayStart) && localEvent.getStarts().isBefore(dayEnd)) || (localEvent.getStarts().isEqual(scheduleDayStart)))
                    {
                        // Type 6 goes to volunteerings and type 5 to opportunities, but only when
                        // opportunities may be seen. Otherwise those events stay in allEvents and
                        // are never shown. Every other type becomes a normal row.
                        if(localEvent.getType() == 6) // Volunteering event
                        {
                            if(ESSPreferences.CanSeeVolunteeringOpportunities())
                            {
                                volunteerings.add(localEvent);
                                allEvents.remove(localEvent);
                                j--;
                            }
                        }
                        else if(localEvent.getType() == 5) // Volunteering opportunity event
                        {
                            if(ESSPreferences.CanSeeVolunteeringOpportunities())
                            {
                                opportunities.add(localEvent);
                                allEvents.remove(localEvent);
                                j--;
                            }
                        }
                        else
                        {
                            eventsArray.add(localEvent);
                            allEvents.remove(localEvent);
                            j--;
                        }
                    }
                }

                // Process the notes of the employee...
                ArrayList<EmployeePeriodNote> employeePeriodNotesForTheDay = new ArrayList<>();
                for (int j = 0; j < allEmployeePeriodNotes.size(); j++)
                {
                    EmployeePeriodNote employeePeriodNote = allEmployeePeriodNotes.get(j);

                    // Notes use the same [day start, day end) test on getValidFrom, with the same
                    // remove-and-step-back loop.
                    if((employeePeriodNote.getValidFrom().isAfter(scheduleDayStart) && employeePeriodNote.getValidFrom().isBefore(dayEnd)) || (employeePeriodNote.getValidFrom().isEqual(scheduleDayStart)))
                    {
                        employeePeriodNotesForTheDay.add(employeePeriodNote);
                        allEmployeePeriodNotes.remove(employeePeriodNote);
                        j--;
                    }
                }
                // Every built day gets an entry, which is empty when the day has no notes.
                mEmployeePeriodNotes.put(new ScheduleDay(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), employeePeriodNotesForTheDay);

                // A day with no events, opportunities or volunteerings gets a header and a single
                // no-schedule row.
                if((eventsArray.size() < 1) &&
                   (opportunities.size() < 1) &&
                   (volunteerings.size() < 1))
                {
                    // The header date is the calendar-day start for this schedule day. Tapping its
                    // indicator opens the notes dialog with that day's notes.
                    eventListItems.add(new CalendarListSectionHeader(null,
                            SSDateUtils.scheduleDayStartToCalendarDayStart(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                            employeePeriodNotesForTheDay,
                            new CalendarListSectionHeader.OnIndicatorSelectedListener() {
                                @Override
                                public void OnIndicatorSelected(ArrayList<EmployeePeriodNote> employeePeriodNotes) {

                                    EmployeePeriodNotesDialogFragment employeePeriodNotesDialogFragment = new EmployeePeriodNotesDialogFragment();
                                    Bundle argsBundle = new Bundle();
                                    argsBundle.putParcelableArrayList("employeePeriodNotes", employeePeriodNotes);
                                    employeePeriodNotesDialogFragment.setArguments(argsBundle);
                                    employeePeriodNotesDialogFragment.show(getActivity().getSupportFragmentManager(), "employeePeriodNotesDialog");
                                }
                            }));
                    eventListItems.add(new CalendarListNoScheduleItem());
                }
                else
                {
                    eventListItems.add(new CalendarListSectionHeader(null,
                            SSDateUtils.scheduleDayStartToCalendarDayStart(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                            employeePeriodNotesForTheDay, new CalendarListSectionHeader.OnIndicatorSelectedListener() {
                                @Override
                                public void OnIndicatorSelected(ArrayList<EmployeePeriodNote> employeePeriodNotes) {

                                    EmployeePeriodNotesDialogFragment employeePeriodNotesDialogFragment = new EmployeePeriodNotesDialogFragment();
                                    Bundle argsBundle = new Bundle();
                                    argsBundle.putParcelableArrayList("employeePeriodNotes", employeePeriodNotes);
                                    employeePeriodNotesDialogFragment.setArguments(argsBundle);
                                    employeePeriodNotesDialogFragment.show(getActivity().getSupportFragmentManager(), "employeePeriodNotesDialog");
                                }
                            }));
                    // Each event row's detail arrow opens EventDetailsFragment for that event.
                    for(int j = 0 ; j < eventsArray.size() ; j++)
                    {
                        Event event = eventsArray.get(j);
                        event.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                            @Override
                            public void detailsArrowClicked(Event selectedEvent) {
                                showEventDetails(selectedEvent);
                            }
                        });
                        eventListItems.add(event);
                    }

                    if(ESSPreferences.CanSeeVolunteeringOpportunities())
                    {
                        // Add the volunteering local Event
                        if(opportunities != null && volunteerings != null && (opportunities.size() > 0 || volunteerings.size() > 0))
                        {
                            // The same synthetic type -1 row as in refreshSpecificDayFromDB,
                            // placed after the day's events. It starts at the schedule-day start,
                            // so volunteering management opens for this day.
                            Event volunteeringEvent = new Event();
                            JSONObject eventMetadata = new JSONObject();
                            String volunteeringsJobName = "";
                            if(opportunities.size() > 0)
                                volunteeringsJobName = opportunities.size() + " " + getString(R.string.volunteering_management_list_available_title);
                            if(volunteerings.size() > 0)
                            {
                                if(volunteeringsJobName.length() > 0)
                                    volunteeringsJobName += ", ";
                                volunteeringsJobName += volunteerings.size() + " " + getString(R.string.volunteering_management_list_selected_title);
                            }
                            try
                            {
                                eventMetadata.put("JobName", volunteeringsJobName);
                                eventMetadata.put("OT_available", opportunities.size());
                                eventMetadata.put("OT_selected", volunteerings.size());
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                            volunteeringEvent.setEventMetadata(eventMetadata);
                            volunteeringEvent.isAllDay(false);
                            volunteeringEvent.setType(-1);
                            volunteeringEvent.setStarts(scheduleDayStart);
                            volunteeringEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                @Override
                                public void detailsArrowClicked(final Event selectedEvent) {
                                    showVolunteeringManagementFragment(selectedEvent.getStarts());
                                }
                            });
                            eventListItems.add(volunteeringEvent);
                        }
                    }
                }

                // Every section ends with a footer, and tapping it in onItemClick opens a leave
                // request for the day; the team mode flag is passed to the footer.
                eventListItems.add(new CalendarListSectionFooter(null,
                        SSDateUtils.scheduleDayStartToCalendarDayStart(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                        mInTeamScheduleMode));

                // The end of this schedule day becomes the start of the next one.
                scheduleDayStart = SSDateUtils.endOfDay(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
            }
        } catch (Exception e) {
            // Exceptions are only printed, and the sections already appended remain.
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the section header at or before itemPosition, or -1 for a position past
     * the items, such as the footer view. It walks backwards until it finds a header, so the list
     * must begin with one; for example, an event at 12 under a header at 10 returns 10.
     */
    private int getSectionNumberForItem(int itemPosition)
    {
        if(itemPosition < eventListItems.size())
        {
            if(eventListItems.get(itemPosition) instanceof CalendarListSectionHeader)
            {
                return itemPosition;
            }
            else
            {
                CalendarListItem nextItem = eventListItems.get(itemPosition);
                while(!(nextItem instanceof CalendarListSectionHeader))
                {
                    nextItem = eventListItems.get(--itemPosition);
                }

                return itemPosition;
            }
        }
        return -1;
    }

    /**
     * Returns the positions of at most the first two section headers, the only days on which
     * onCreateContextMenu offers call off.
     */
    private List<Integer> getSectionsThatTheEmployeeCanCallOff()
    {
        List<Integer> callOffSectionsPositions = new ArrayList<Integer>();
        for(int i = 0 ; i < eventListItems.size() ; i++)
        {
            if(eventListItems.get(i) instanceof CalendarListSectionHeader)
            {
                callOffSectionsPositions.add(i);
                if(callOffSectionsPositions.size() == 2)
                {
                    return callOffSectionsPositions;
                }
            }
        }

        return callOffSectionsPositions;
    }

    /**
     * Opens the call-off panel over the activity root layout unless one with the same tag already
     * exists. Closing it refreshes the affected day from the server.
     */
    private void displayCallOffHalfScreenFragment()
    {
        // Be sure that activity is not null...
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null)
        {
            return;
        }

        // If another schedule request.. is displayed do not show another one on top...
        if (parentActivity.getSupportFragmentManager().findFragmentByTag(CALENDAR_LIST_CALL_OFF_FRAGMENT) != null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        CalendarListCallOffFragment callOffFragment = new CalendarListCallOffFragment();
        callOffFragment.setOnCallOffHalfScreenFragmentDismissListener(new CalendarListCallOffFragment.OnCallOffHalfScreenFragmentDismissListener() {
            @Override
            public void OnCallOffHalfScreenFragmentDismiss(DateTime eventDate) {
                refreshSpecificDayOnline(eventDate);
            }
        });
        fragmentTransaction.addToBackStack(CALENDAR_LIST_CALL_OFF_FRAGMENT);
        // Only the pop exit animation is set, so the panel appears without animation and slides
        // down when it is popped off the back stack.
        fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, callOffFragment, CALENDAR_LIST_CALL_OFF_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Opens the leave request panel for the day of a tapped footer. When it closes, the chosen day
     * is rebuilt from the database.
     */
    private void displayRequestLeaveHalfScreenFragment(final DateTime date)
    {
        // Be sure that activity is not null...
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null)
        {
            return;
        }

        // If another schedule request.. is displayed do not show another one on top...
        if (parentActivity.getSupportFragmentManager().findFragmentByTag(CALENDAR_LIST_REQUEST_LEAVE_FRAGMENT) != null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
        CalendarListRequestLeaveViewPagerFragment requestLeaveFragment = new CalendarListRequestLeaveViewPagerFragment();
        requestLeaveFragment.setOnRequestLeaveHalfScreenFragmentDismissListener(new CalendarListRequestLeaveViewPagerFragment.OnRequestLeaveHalfScreenFragmentDismissListener() {
            @Override
            public void OnRequestLeaveHalfScreenFragmentDismiss(ScheduleDay date) {
                refreshSpecificDayFromDB(date.From());
            }
        });
        fragmentTransaction.addToBackStack(CALENDAR_LIST_REQUEST_LEAVE_FRAGMENT);
        fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, requestLeaveFragment, CALENDAR_LIST_REQUEST_LEAVE_FRAGMENT);

        // Pass arguments
        Bundle args = new Bundle();
        // The footer holds a calendar-day start, so it is converted back to a schedule-day start
        // before being serialized into currentDate.
        args.putString("currentDate", SSDateUtils.dateTimeToSSString(SSDateUtils.calendarDayStartToScheduleDayStart(date,
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
        requestLeaveFragment.setArguments(args);

        fragmentTransaction.commit();
    }

    /**
     * Opens the panel for changing the selected leave, passed as currentLeaveID. When it closes,
     * the event's day is rebuilt from the database.
     */
    private void displayModifyLeaveHalfScreenFragment(final Event event)
    {
        // Be sure that activity is not null...
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null)
        {
            return;
        }

        // If another schedule request.. is displayed do not show another one on top...
        if (parentActivity.getSupportFragmentManager().findFragmentByTag(CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT) != null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
        CalendarListModifyLeaveFragment modifyLeaveHalfScreenFragment = new CalendarListModifyLeaveFragment();
        modifyLeaveHalfScreenFragment.setOnModifyLeaveHalfScreenFragmentDismissListener(new CalendarListModifyLeaveFragment.OnModifyLeaveHalfScreenFragmentDismissListener() {
            @Override
            public void OnModifyLeaveHalfScreenFragmentDismiss(DateTime eventDate) {
                refreshSpecificDayFromDB(eventDate);
            }
        });
        fragmentTransaction.addToBackStack(CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT);
        fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, modifyLeaveHalfScreenFragment, CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT);

        // Pass arguments
        Bundle args = new Bundle();
        args.putString("currentLeaveID", event.getEventID().toString());
        modifyLeaveHalfScreenFragment.setArguments(args);

        fragmentTransaction.commit();
    }

    /**
     * Opens volunteering management for one schedule day, sliding in from the right. Changes made
     * there refresh fromDate's day from the server, which in team schedule mode reloads the whole
     * list.
     */
    private void showVolunteeringManagementFragment(final DateTime date)
    {
        // Be sure that activity is not null...
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null)
        {
            return;
        }

        // If another schedule request.. is displayed do not show another one on top...
        if (parentActivity.getSupportFragmentManager().findFragmentByTag("volunteeringManagementFragment") != null)
        {
            return;
        }

        FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
        VolunteeringManagementFragment volunteeringManagementFragment = new VolunteeringManagementFragment();
        volunteeringManagementFragment.setOnVolunteeringsDidChangedListener(new VolunteeringManagementFragment.OnVolunteeringsDidChangedListener() {
            @Override
            public void OnVolunteeringsDidChanged(DateTime fromDate, DateTime toDate) {
                refreshSpecificDayOnline(fromDate);
            }
        });
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, volunteeringManagementFragment, "volunteeringManagementFragment");
        fragmentTransaction.addToBackStack("volunteeringManagementFragment");

        // Pass arguments
        Bundle args = new Bundle();
        // startTime and endTime are the schedule-day bounds around date. The employee ID and the
        // mode flag let the panel act for the employee shown.
        args.putSerializable("startTime", SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
        args.putSerializable("endTime", SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
        args.putSerializable("inTeamScheduleMode", mInTeamScheduleMode);
        args.putSerializable("employeeID", mSelectedEmployeeID);
        volunteeringManagementFragment.setArguments(args);

        fragmentTransaction.commit();
    }

    /**
     * Opens EventDetailsFragment for event unless one is already shown. It is called from row
     * detail arrows and as the context menu fallback.
     */
    private void showEventDetails(final Event event)
    {
        // Be sure that activity is not null...
        FragmentActivity parentActivity = getActivity();
        if(parentActivity == null)
        {
            return;
        }

        // If another schedule request.. is displayed do not show another one on top...
        if (parentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") != null)
        {
            return;
        }

        EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();

        FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
        fragmentTransaction.addToBackStack("eventDetailsFragment");

        // Pass arguments
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        eventDetailsFragment.setArguments(args);

        fragmentTransaction.commit();
    }

    /**
     * Colours a visible row and fades it out after ROW_HIGHLIGHT_DURATION_IN_SECONDS. Rows outside
     * the visible range are not highlighted.
     */
    private void highlightListRow(int position)
    {
        // Get the visible list view child and highlight it
        int yourPosition = position;
        // The visible range in adapter positions; for example, first visible 8 with 6 children
        // covers 8 to 13, so position 15 returns early.
        int firstListItemPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;

        if (yourPosition < firstListItemPosition || yourPosition > lastListItemPosition )
        {
            return;
        }

        // The previous row turns transparent at once and its pending fade is cancelled before the
        // new row is coloured.
        if(highlightedRow != null)
        {
            highlightedRow.setBackgroundColor(Color.argb(0, 1, 137, 177));

            // Remove the callbacks so the next highlighted row will not be un-highlighted on timeout...
            unHighlightRowHandler.removeCallbacks(unHighlightRowRunnable);
        }

        // The child index is the adapter position minus the first visible position; for example,
        // 11 - 8 gives child 3.
        final View yourView = mListView.getChildAt(yourPosition - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount()));

        highlightedRow = yourView;

        if(yourView != null)
        {
            yourView.setBackgroundColor(getResources().getColor(R.color.belratro_blue));

            // Make it fully transparent after a period of time....
            final Handler handler = new Handler();
            unHighlightRowRunnable = new Runnable() {
                @Override
                public void run()
                {
                    final Runnable fade = this;
                    // The fade runs on a background thread that only sleeps and posts. It makes
                    // 255 steps 10 ms apart, about 2.55 seconds in all, each posting alpha 255 - k
                    // to the main thread through handler, and ends at alpha 1.
                    Thread highlightingThread = new Thread()
                    {
                        public void run()
                        {
                            for (int k = 0; k < 255; k++)
                            {
                                final int alpha = k;
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        // A step is applied only while unHighlightRowRunnable is
                                        // still this fade. Once another row is highlighted, the
                                        // old fade's remaining steps do nothing.
                                        if (unHighlightRowRunnable == fade) {
                                            highlightedRow.setBackgroundColor(Color.argb(255 - alpha, 1, 137, 177));
                                        }
                                    }
                                };
                                handler.post(run);
                                try
                                {
                                    Thread.sleep(10);
                                }
                                catch (Exception ex)
                                {
                                    // Nothing...
                                }
                            }
                        }
                    };
                    highlightingThread.start();
                }
            };
            // 5 × 1000 = 5000 ms of full colour before the fade starts.
            unHighlightRowHandler.postDelayed(unHighlightRowRunnable, ROW_HIGHLIGHT_DURATION_IN_SECONDS * 1000);
        }
    }

    /**
     * Fetches the full message from the server. If the spinner is on when the response arrives,
     * the message waits for pull to refresh; otherwise it is presented at once. A null ID does
     * nothing, and only the success callback is handled.
     */
    public void getMessageAndPresentIt(UUID messageID)
    {
        if(messageID != null)
        {
            ESSApplication.getHTTPRequestsHandler().getMessage(messageID, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject responseObject) {
                    // The parsed message goes to presentNotificationMessage directly, or to it
                    // later through the pull to refresh success handler.
                    Message fullMessage = JSONResponseHelper.processGetMessageResponse(responseObject);

                    // Check if the pull to refresh animation is on
                    if(mSwipeRefreshLayout.isRefreshing())
                    {
                        messageToPresent = fullMessage;
                    }
                    else
                    {
                        presentNotificationMessage(fullMessage);
                    }
                }
            });
        }
    }

    /**
     * An event without an end time counts as future. One that has started but not yet ended also
     * counts, because only the end is compared with the current UTC time.
     */
    private boolean isEventInTheFuture(Event selectedEvent)
    {
        if(selectedEvent.getEnds() == null)
        {
            return true;
        }
        else
        {
            return SSDateUtils.getNowInUTC().isBefore(selectedEvent.getEnds());
        }
    }

    /**
     * Repeats onResume's toolbar setup when the fragment becomes current again, but only while it
     * is attached to its activity.
     */
    @Override
    public void onFragmentResume()
    {
        if(isAdded())
        {
            if(mInTeamScheduleMode)
            {
                ((CalendarListActivity) getActivity()).setToolbarTitle(mSelectedEmployeeForTeamSchedule.getEmployeeName() + getString(R.string.calendar_list_team_schedule_mode_title));
                ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
                ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
            }
            else
            {
                ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.calendar_list_title));
                ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
                ((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
                ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
