package com.belratro.mobile.android.ess.activities.teamactivity;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListNoScheduleItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionFooter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.activities.volunteeringmanagement.VolunteeringManagementFragment;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarEventType;
import com.belratro.mobile.android.ess.requests.responseobjects.TeamActivityCalendarDataDayStub;
import com.belratro.mobile.android.ess.requests.responseobjects.TeamActivityCalendarDataEmployeeStub;
import com.belratro.mobile.android.ess.requests.responseobjects.TeamActivityCalendarDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;
import gr.belbefen.android.utils.date.TimeFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used to display the team's activity
 *
 */
public class TeamActivityFragment extends ESSParentFragment {
    /**
     * Prevents overlapping infinite-scroll requests. It is lowered when a request completes or
     * fails.
     */
    private boolean mInfiniteScrollingLoads = false;
    /**
     * Days per infinite-scroll page, clamped to the selected end date.
     */
    private static int DAYS_TO_LOAD_ON_INFINITE_SCROLLING = 7;
    /**
     * Days loaded on refresh from the selected start, clamped to the selected end date.
     */
    private static int DAYS_TO_LOAD_ON_PULL_TO_REFRESH = 10;

    /** The Events' List View */
    private ListView mListView = null;
    /** The adapter used to populate the list with the team's events **/
    private CalendarListAdapter mEventListAdapter = null;
    /** The list view's data */
    private ArrayList<CalendarListItem> mEventListItems = null;
    /** A TextView used to display how up-to-date the team's schedule is */
    private TextView mPostedUpToTextView = null;
    /** This holds the swipe refresh layout */
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /** Holds the last shown ScheduleDay */
    private ScheduleDay mLastShownScheduleDay = null;
    /** Used to display the loading animation on infinite scrolling */
    private View mFooterView = null;
    /** The time frame to filter the team's activity with */
    private TimeFrame mSelectedTimeFrame = null;
    /** A list of the CalendarEventTypes that we're going to use to filter the team's activity */
    private List<CalendarEventType> mCalendarEventTypes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The filter picker opens as soon as the fragment is created. Until filters are chosen,
        // mSelectedTimeFrame and mCalendarEventTypes stay null and no request is made.
        showFiltersFragment(mCalendarEventTypes, mSelectedTimeFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout (Note that the ViewGroup is still not attached!)
        View v = inflater.inflate(R.layout.team_activity_fragment, container, false);

        mPostedUpToTextView = (TextView) v.findViewById(R.id.team_activity_fragment_posted_up_to_label_textView);

        // Initialize the swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.team_activity_fragment_swipe_refresh_layout);

        // Initialize the ListView and the adapter that'll be used to populate it
        mListView = (ListView) v.findViewById(R.id.team_activity_fragment_pull_to_refresh_list);

        // Use a blank view as the list's empty view
        mListView.setEmptyView(new View(getActivity()));

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.belratro_blue,
                android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefreshAction();
            }
        });

        mEventListItems = new ArrayList<>();

        // Inflated without a parent, because it is only attached later as a ListView footer.
        mFooterView	= inflater.inflate(R.layout.calendar_list_footer, null);

        // Attach a onScrollListener in order to load more events when scrolling down
        int visibleThreshold = 5;
        // The threshold of 5 is passed to InfiniteScrollListener, which calls loadMore as the list
        // nears its end.
        mListView.setOnScrollListener(new InfiniteScrollListener(visibleThreshold) {
            @Override
            public void loadMore(int current_page, int totalItemsCount) {
                // Loading stops when no filters are chosen, or when the last shown schedule day
                // ends at or after the selected end. It also stops while no schedule day has
                // been shown yet.
                if (mSelectedTimeFrame == null || mCalendarEventTypes == null || mLastShownScheduleDay == null || !mLastShownScheduleDay.To().isBefore(mSelectedTimeFrame.getEnd())) {
                    mListView.removeFooterView(mFooterView);
                    mEventListAdapter.notifyDataSetChanged();
                    updatePostedLabel();
                } else if (!mInfiniteScrollingLoads && (!mSwipeRefreshLayout.isRefreshing())) {
                    // The flag is raised before the request, so repeated scroll callbacks while it
                    // is in flight issue no second request. Both onSuccess and onFailure lower it
                    // again.
                    mInfiniteScrollingLoads = true;

                    // The footer is only added when none is attached, so repeated loads never
                    // stack several loading footers.
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView);
                    }

                    // Scrolls to the last row so the loading footer just added comes into view.
                    mListView.setSelection(mEventListAdapter.getCount() - 1);

                    // Fetch the next pages worth of schedule data. We also ensure that the endDate
                    // never goes past the end date that the user selected
                    DateTime startDate = SSDateUtils.startOfDay(mLastShownScheduleDay.To(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    // Passing DAYS_TO_LOAD_ON_INFINITE_SCROLLING - 1 (6) schedule days after the
                    // start gives a range of 7 schedule days counting the start day.
                    DateTime endDate = SSDateUtils.ScheduleDayStartPlusScheduleDays(startDate, ESSPreferences.OrganizationalUnitTimeZone(), DAYS_TO_LOAD_ON_INFINITE_SCROLLING - 1);

                    // The end is clamped to the selected time frame, so the last page may be
                    // shorter than 7 days.
                    if (endDate.isAfter(mSelectedTimeFrame.getEnd())) {
                        endDate = mSelectedTimeFrame.getEnd();
                    }

                    ESSApplication.getHTTPRequestsHandler().getTeamActivityCalendarData(startDate, endDate, mCalendarEventTypes, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            TeamActivityCalendarDataResponse calendarDataResponseObject = JSONResponseHelper.processTeamActivityCalendarDataResponse(jsonObject);

                            // The fragment may have been detached before the response arrives.
                            // loadAndProcessEventsFrom calls getString, which needs an attached
                            // fragment.
                            if (calendarDataResponseObject != null && isAdded()) {
                                // false appends the new days after the rows already shown.
                                loadAndProcessEventsFrom(false, calendarDataResponseObject);
                                mListView.removeFooterView(mFooterView);
                                mEventListAdapter.notifyDataSetChanged();
                                updatePostedLabel();
                            } else {
                                // Also stops any pull-to-refresh indicator, since a response
                                // arriving here ends the loading state.
                                mSwipeRefreshLayout.setRefreshing(false);
                                mListView.removeFooterView(mFooterView);
                            }

                            mInfiniteScrollingLoads = false;
                        }

                        @Override
                        public void onFailure() {
                            // Disable the refresh animation and allow further loading
                            mSwipeRefreshLayout.setRefreshing(false);
                            mInfiniteScrollingLoads = false;
                            // Delete the footer View indicating data loading
                            mListView.removeFooterView(mFooterView);
                            // Reset the indicator for the next request
                            mInfiniteScrollingLoads = false;
                        }
                    });
                }
            }
        });

        updatePostedLabel();

        mEventListAdapter = new CalendarListAdapter(getActivity(), mEventListItems);
        mListView.setAdapter(mEventListAdapter);

        // Long clicks are disabled, so the context menu only appears through v.showContextMenu()
        // from a tap.
        mListView.setLongClickable(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Tapping on an Event either opens the volunteering summary or shows the context menu
                if(position < mEventListItems.size() && mEventListItems.get(position) instanceof Event) {
                    Event e = (Event) mEventListItems.get(position);
                    // Type -1 is the volunteering summary row built in loadAndProcessEventsFrom.
                    // Its employee is the nearest subheader above it.
                    if(e.getType() == -1){
                        // Show the employee's associated volunteering events
                        // Get the employee ID to pass as a parameter
                        showVolunteeringManagementFragment(e.getStarts(), getEmployeeIDForEventAtIndexPath(position));
                    } else {
                        // Show the context menu
                        v.showContextMenu();
                    }
                }
            }
        });

        // Starts the initial load. It only requests data once filters have been chosen.
        triggerPullToRefresh();

        return v;
    }

    /**
     * Pull-to-refresh actions are defined here
     */
    private void pullToRefreshAction() {
        // Get the date range that we're going to limit our calls to
        if (mSelectedTimeFrame != null && mCalendarEventTypes != null) {
            // Limit the range to either DAYS_TO_LOAD_ON_PULL_TO_REFRESH days, or the user selected range if it's shorter
            DateTime startDate = mSelectedTimeFrame.getStart();
            DateTime endDate = SSDateUtils.ScheduleDayStartPlusScheduleDays(
                    startDate, ESSPreferences.OrganizationalUnitTimeZone(), DAYS_TO_LOAD_ON_PULL_TO_REFRESH - 1);

            if (endDate.isAfter(mSelectedTimeFrame.getEnd())) {
                endDate = mSelectedTimeFrame.getEnd();
            }

            ESSApplication.getHTTPRequestsHandler().getTeamActivityCalendarData(startDate, endDate, mCalendarEventTypes, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    TeamActivityCalendarDataResponse calendarDataResponseObject = JSONResponseHelper.processTeamActivityCalendarDataResponse(jsonObject);

                    if (calendarDataResponseObject != null && isAdded()) {
                        loadAndProcessEventsFrom(true, calendarDataResponseObject);
                        mEventListAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        updatePostedLabel();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mInfiniteScrollingLoads = false;
                        mListView.removeFooterView(mFooterView);
                    }
                }

                @Override
                public void onFailure() {
                    // Disable the refresh animation after a short delay
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Dismiss the pull to refresh indicator
                            mSwipeRefreshLayout.setRefreshing(false);

                            // Delete the footer View indicating data loading, that may be showing
                            mListView.removeFooterView(mFooterView);
                        }
                    }, 100);
                }
            });
        } else { // No range was selected
            // With no filters selected, an empty response is processed with clearExisting true, so
            // all previous rows are cleared and the spinner is stopped.
            loadAndProcessEventsFrom(true, new TeamActivityCalendarDataResponse());
            mEventListAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            updatePostedLabel();
        }
    }

    /**
     * Triggers the SwipeRefreshLayout to refresh
     */
    private void triggerPullToRefresh() {
        // Posting defers setRefreshing(true) until the layout has been processed. Calling it
        // earlier may leave the indicator invisible.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                pullToRefreshAction();
            }
        });
    }

    /**
     * After 200 ms the footer is added and the adapter set again, so the ListView wraps the
     * adapter together with its footer. A fresh load is then triggered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Add the footer, reattach the adapter and refresh after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.addFooterView(mFooterView);
                mListView.setAdapter(mEventListAdapter);
                triggerPullToRefresh();
            }
        }, 200);
    }

    /**
     * Shows the details of the tapped event
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Position 0 is skipped, and super is only called for rows after it. An Event row opens
        // its details instead of filling the menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if(ESSLog.DEBUG) {
            Log.i("ESS.Android", "Tap Location: " + info.position);
        }

        // Ignore the first row (the day's date)
        if(info.position > 0) {
            // Only events have details to show
            if (mEventListItems.get(info.position) instanceof Event) {
                showEventDetails((Event) mEventListItems.get(info.position));
            }

            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Consume items of this fragment's context menu group, otherwise defer to the parent
        return item.getGroupId()==R.id.calendar_list_event_action_context_menu ||
                super.onContextItemSelected(item);
    }

    /**
     * Shows the date up to which the schedule has been posted, read from the shared preferences
     */
    private void updatePostedLabel() {
        try {

            // The posted-up-to date comes from the default shared preferences. A missing value, an
            // empty string or the literal "null" leaves the label unchanged.
            String postedUpToDate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("SchedulePostedUpTo", null);

            if (postedUpToDate != null && (!postedUpToDate.equalsIgnoreCase("")) && (!postedUpToDate.equalsIgnoreCase("null"))) {

                // The stored value is parsed as UTC, then converted to the organizational unit's
                // time zone before display.
                DateTime dt_postedUpToDateUTF = SSDateUtils.ssStringtoDateTime(postedUpToDate);
                DateTime dt_postedUpToDate = SSDateUtils.UTCTimeToLocalTime(dt_postedUpToDateUTF, ESSPreferences.OrganizationalUnitTimeZone());

                mPostedUpToTextView.setText(getString(R.string.calendar_list_posted_up_to) + " " + dt_postedUpToDate.toString("MM.dd.YYY"));

            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the TeamActivityFiltersFragment to select the filter options users want to use
     */
    private void showFiltersFragment(List<CalendarEventType> selectedEventTypes, TimeFrame selectedTimeFrame) {
        // Open the TeamActivityFiltersFragment
        TeamActivityFiltersFragment teamActivityFiltersFragment = new TeamActivityFiltersFragment();

        // Prefill the TeamActivityFiltersFragment with the current selection
        Bundle bundle = new Bundle();
        if(selectedEventTypes != null) {
            // putParcelableArrayList requires an ArrayList, so the selection is copied into one.
            ArrayList<CalendarEventType> eventTypes = new ArrayList<>(selectedEventTypes);
            bundle.putParcelableArrayList("eventTypes", eventTypes);
        }

        if(selectedEventTypes != null) {
            bundle.putParcelable("selectedTimeFrame",selectedTimeFrame);
        }

        teamActivityFiltersFragment.setArguments(bundle);

        teamActivityFiltersFragment.setOnFiltersSelectedListener(new TeamActivityFiltersFragment.OnFiltersSelectedListener() {
            @Override
            public void onFiltersSelected(TimeFrame selectedTimeFrame, List<CalendarEventType> selectedEventTypes) {
                // Applying filters triggers a pull-to-refresh, which replaces the whole list with
                // the new range.
                mSelectedTimeFrame = selectedTimeFrame;
                mCalendarEventTypes = selectedEventTypes;
                triggerPullToRefresh();
            }
        });

        // Show the fragment
        FragmentTransaction ft;
        ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_up_animation,
                R.anim.slide_down_animation,
                R.anim.slide_up_animation,
                R.anim.slide_down_animation);
        // The filter fragment is added on top rather than replacing this one, and the back stack
        // entry lets Back dismiss it.
        ft.add(R.id.calendar_list_activity_root_layout, teamActivityFiltersFragment, "TEAM_ACTIVITY_FILTERS_FRAGMENT");
        ft.addToBackStack("TEAM_ACTIVITY_FILTERS_FRAGMENT");
        ft.commit();
    }

    /**
     * Parses and processes the team's schedule data.
     * Here, for each day that the app fetches schedule data for, we show a row with the date.
     * Beneath that row we show another row for each employee that the team has, containing
     * their name. Beneath these rows we show as many calendar events are there are visible.
     * If no events are visible for that particular employee on that day we show a message
     * indicating this
     * @param clearExisting True if the current list will empty the existing event list
     * @param calendarEventData the response object
     */
    private void loadAndProcessEventsFrom(boolean clearExisting, TeamActivityCalendarDataResponse calendarEventData) {
        // With clearExisting false, the new days are appended after the existing ones. This is how
        // infinite scrolling extends the list.
        if(clearExisting) {
            if (mEventListItems == null) {
                mEventListItems = new ArrayList<>();
            } else {
                mEventListItems.clear();
            }
        }

        // An exception stops the remaining days but keeps the rows already added.
        // mLastShownScheduleDay then names the last fully processed day.
        try {
            // Iterate through all days received from the server
             for(int d = 0 ; d < calendarEventData.getDayStubs().size() ; d++) {
                 TeamActivityCalendarDataDayStub activeDay = (TeamActivityCalendarDataDayStub) calendarEventData.getDayStubs().get(d);
                 // The same start date is used for the day's header and footer rows.
                 DateTime rowStartDate = activeDay.getScheduleDay().From();

                 // Add the date as a row
                 mEventListItems.add(new CalendarListSectionHeader(
                        null,
                        SSDateUtils.scheduleDayStartToCalendarDayStart(rowStartDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                        null,
                        null));

                 // Create a row for each employee in the stub
                 for(int e = 0 ; e < activeDay.getEmployeeStubs().size() ; e++){
                     List<Event> schedule = new ArrayList<>();
                     List<Event> availableWorks = new ArrayList<>();
                     List<Event> selectedWorks = new ArrayList<>();
                     List<Event> combinedEvents = ((TeamActivityCalendarDataEmployeeStub)activeDay.getEmployeeStubs().get(e)).getEvents();

                     // Iterate over the combined events to extract basic schedule, as well as volunteering work
                     for(int i = 0 ; i < combinedEvents.size() ; i++){
                         Event currentEvent = combinedEvents.get(i);
                         // Types 6 and 5 are only taken out when volunteering opportunities are
                         // visible. Otherwise they stay in combinedEvents, go into no bucket and
                         // are not shown.
                         if (currentEvent.getType()==6){   // Event of Type OT selected
                             if(ESSPreferences.CanSeeVolunteeringOpportunities()) {
                                 selectedWorks.add(currentEvent);
                                 // Removing while iterating forward shifts the next element into
                                 // index i, so i-- makes the loop revisit the same index. Events
                                 // are removed from the list returned by getEvents() as they are
                                 // sorted into the three buckets.
                                 combinedEvents.remove(currentEvent);
                                 i--;
                             }
                         } else if (currentEvent.getType()==5){ // Avail to Work
                             if(ESSPreferences.CanSeeVolunteeringOpportunities()) {
                                 availableWorks.add(currentEvent);
                                 combinedEvents.remove(currentEvent);
                                 i--;
                             }
                         } else {   // Basic Schedule Event
                             schedule.add(currentEvent);
                             combinedEvents.remove(currentEvent);
                             i--;
                         }
                    }

                     // Number of available work events
                     int availableWorkSize = availableWorks.size();

                     // Number of selected work events
                     int selectedWorkSize = selectedWorks.size();

                     // If the employee has nothing to show, create a dummy no schedule item
                     if(schedule.size() < 1 && availableWorks.size() < 1 && selectedWorks.size() < 1) {
                         // An employee with nothing visible gets only a no-schedule row, without
                         // the name subheader. Hidden volunteering events do not count as visible.
                         CalendarListNoScheduleItem noScheduleItem = new CalendarListNoScheduleItem();
                         mEventListItems.add(noScheduleItem);
                     } else {
                         // If the employee has events to show, create a normal entry
                         mEventListItems.add(new CalendarListSubHeaderItem(
                                 ((TeamActivityCalendarDataEmployeeStub)activeDay.getEmployeeStubs().get(e)).getEmployeeName(),
                                 ((TeamActivityCalendarDataEmployeeStub)activeDay.getEmployeeStubs().get(e)).getEmployeeID()
                                     ));
                         for (int z = 0; z < schedule.size(); z++) {
                             Event evt = schedule.get(z);

                             // Each event's details arrow opens its own details view.
                             evt.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                 @Override
                                 public void detailsArrowClicked(Event eDetails) {
                                     showEventDetails(eDetails);
                                 }
                             });

                             // Manually add the event to the list
                             mEventListItems.add(evt);
                         }

                         // Are Volunteering Work events included with the response to be shown to that
                         // particular Employee's Team
                         if (ESSPreferences.CanSeeVolunteeringOpportunities() && (availableWorkSize > 0 || selectedWorkSize > 0)) {
                             // This adds one synthetic summary event per employee per day, holding
                             // the available and selected volunteering counts in its metadata.
                             Event currentEvent = new Event();
                             JSONObject metadataJSON = new JSONObject();

                             try {
                                 String jobNameText = "";

                                 // Builds a label such as "2 <available title>, 1 <selected
                                 // title>". With only one count above zero, it gets no comma.
                                 if (availableWorkSize > 0) {
                                     jobNameText = availableWorkSize+ " " + getString(R.string.volunteering_management_list_available_title);
                                 }

                                 if (selectedWorkSize > 0) {
                                     if (jobNameText.length() > 0) {
                                         jobNameText += ", ";
                                     }

                                     jobNameText += selectedWorkSize + " " + getString(R.string.volunteering_management_list_selected_title);
                                 }

                                 metadataJSON.put("JobName", jobNameText);
                                 metadataJSON.put("OT_available", availableWorkSize);
                                 metadataJSON.put("OT_selected", selectedWorkSize);
                             } catch (JSONException e1) {
                                 e1.printStackTrace();
                             }

                             currentEvent.setEventMetadata(metadataJSON);
                             currentEvent.isAllDay(false);
                             // Type -1 marks this synthetic per-employee volunteering summary row.
                             // onItemClick checks for -1 to open volunteering management instead
                             // of the context menu.
                             currentEvent.setType(-1);
                             // The summary row starts at the schedule day's start.
                             // showVolunteeringManagementFragment derives the day's range from
                             // this value.
                             currentEvent.setStarts(activeDay.getScheduleDay().From());

                             currentEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                 @Override
                                 public void detailsArrowClicked(Event eDetails) {
                                     // The position comes from indexOf, and the employee ID from
                                     // the nearest subheader above. The summary row is always
                                     // added after its employee's subheader.
                                     showVolunteeringManagementFragment(eDetails.getStarts(), getEmployeeIDForEventAtIndexPath(mEventListItems.indexOf(eDetails)));
                                 }
                             });

                             mEventListItems.add(currentEvent);
                         }
                     }
                 }

                 // If the team has no employees, create a dummy no schedule item
                 if (activeDay.getEmployeeStubs().size() == 0) {
                     CalendarListNoScheduleItem noScheduleItem = new CalendarListNoScheduleItem();
                     mEventListItems.add(noScheduleItem);
                 }

                 // Add a row indicating the end of the day
                 mEventListItems.add(new CalendarListSectionFooter(
                    null,
                    SSDateUtils.scheduleDayStartToCalendarDayStart(rowStartDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                    true)
                 );

                 // Keep track of the latest shown schedule day
                 mLastShownScheduleDay = activeDay.getScheduleDay();
             }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks back from the given position to the nearest employee subheader and returns its employee ID
     */
    private UUID getEmployeeIDForEventAtIndexPath(int position) {
        UUID employeeID = null;
        boolean foundID = false;

        // Walks backward from position to the nearest employee subheader. It returns null if none
        // exists at or before position, which must be below the list size.
        while(position >= 0 && !foundID){
            if (mEventListItems.get(position) instanceof CalendarListSubHeaderItem) {
                CalendarListSubHeaderItem listItem = (CalendarListSubHeaderItem) mEventListItems.get(position);
                employeeID = (UUID) listItem.getObject();
                foundID = true;
            } else {
                position--;
            }
        }

        return employeeID;
    }

    /**
     * Shows the VolunteeringManagementFragment
     */
    private void showVolunteeringManagementFragment(DateTime eventStartTime, UUID employeeID) {
        FragmentActivity fragmentActivity = getActivity();

        // The tag check keeps repeated taps from stacking several volunteering fragments.
        if (fragmentActivity != null && fragmentActivity.getSupportFragmentManager().findFragmentByTag("volunteeringManagementFragment") == null) {
            FragmentTransaction ft;
            ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            VolunteeringManagementFragment volunteeringManagementFragment = new VolunteeringManagementFragment();

            // Regardless of the View and the device orientation, show the VolunteeringManagementFragment as a full screen fragment
            ft.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);

            ft.add(R.id.calendar_list_activity_root_layout, volunteeringManagementFragment, "volunteeringManagementFragment");
            ft.addToBackStack("volunteeringManagementFragment");

            Bundle args = new Bundle();
            // Start and end of the schedule day containing the event, using the organizational
            // unit's time zone and day offset.
            args.putSerializable("startTime", SSDateUtils.startOfDay(eventStartTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            args.putSerializable("endTime", SSDateUtils.endOfDay(eventStartTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            args.putSerializable("inTeamScheduleMode",true);
            args.putSerializable("employeeID", employeeID);

            volunteeringManagementFragment.setArguments(args);

            ft.commit();
        }
    }

    /**
     * Shows the EventDetailsFragment
     */
    private void showEventDetails(Event event) {
        FragmentActivity fragmentActivity = getActivity();

        // The tag check keeps repeated taps from stacking several details fragments.
        if(fragmentActivity != null && fragmentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null ) {
            EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();

            // Show the fragment
            FragmentTransaction ft;
            ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // Regardless of the View and the device orientation, show the EventDetailsFragment as a full screen fragment
            ft.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
            ft.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
            ft.addToBackStack("eventDetailsFragment");

            Bundle args = new Bundle();
            args.putParcelable("event", event);

            eventDetailsFragment.setArguments(args);
            ft.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hide all current options, since this fragment shows its own menu
        for(int i = 0 ; i < menu.size() ; i++){
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(false);
        }

        // Show the filters menu item
        MenuItem filtersMenuItem = menu.findItem(R.id.calendar_list_activity_filters_menu_item);
        filtersMenuItem.setVisible(true);

        // The filters item uses a custom action view. Taps reach this click listener, not
        // onOptionsItemSelected.
        MenuItemCompat.getActionView(filtersMenuItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFiltersFragment(mCalendarEventTypes, mSelectedTimeFrame);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the filters item as handled. Its click is dealt with by the action view
        // listener.
        boolean consumed = (item.getItemId() == R.id.calendar_list_activity_filters_menu_item);

        return consumed;
    }

    @Override
    public void onResume() {
        // The list must be registered for the context menu so that showContextMenu() reaches
        // onCreateContextMenu.
        registerForContextMenu(mListView);

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.team_activity_fragment_title));
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);

        super.onResume();
    }

    /**
     * Performs actions required from the parent fragment to resume the child fragment to execute its own actions
     */
    @Override
    public void onFragmentResume() {
        // Set the toolbar title and enable the side menu
        if(isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.team_activity_fragment_title));
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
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
