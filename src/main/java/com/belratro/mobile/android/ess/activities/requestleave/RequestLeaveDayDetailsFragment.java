/*
 * Shows one schedule day's events in a list and lets the user act on them through a context menu
 * opened by a long press or a tap. Future leaves can be modified, and approved future leave
 * requests can get a cancellation request; any other event opens the event details screen.
 * onCreate reads the day and its events from the arguments, onCreateView builds the list, and
 * refreshCalendar turns eventsArray into rows in eventListItems, which backs the adapter. After a
 * cancellation succeeds or the modify-leave screen closes, refreshSpecificDayFromDB reloads the
 * day from the local database and sets mChangesDidHappen. On destroy, the dismissal listener is
 * told about the day only if that flag is set.
 */
package com.belratro.mobile.android.ess.activities.requestleave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListModifyLeaveFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListNoScheduleItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class RequestLeaveDayDetailsFragment extends ESSParentFragment {

    /**
     * Rows shown by the adapter. Index 0 always holds the day's section header, which is why the
     * click and menu handlers skip position 0 and read events only at positions above it.
     */
    private ArrayList<CalendarListItem> eventListItems;
    /**
     * The day's events, shown through refreshCalendar; refreshSpecificDayFromDB clears and refills
     * this list after each change.
     */
    private List<Event> eventsArray;
    private CalendarListAdapter mEventsListViewAdapter;
    private ListView mEventsListView;
    /**
     * Row currently tinted by highlightListRow; it is reset to transparent when another row is
     * highlighted.
     */
    private View highlightedRow;
    /**
     * Delayed fade for highlightedRow. Replacing this reference stops an older fade from painting,
     * because each fade step checks that it still matches.
     */
    private Runnable unHighlightRowRunnable;
    /**
     * Set after a successful cancellation or after the modify-leave screen closes; onDestroy
     * notifies the dismissal listener only when it is true.
     */
    private boolean mChangesDidHappen;
    /**
     * Created along with the fragment, so the delayed un-highlight runs on the looper of the
     * thread that built the fragment.
     */
    private Handler unHighlightRowHandler = new Handler();
    /**
     * Delay before the highlight starts fading, multiplied by 1000 for postDelayed, so 5 gives
     * 5000 ms.
     */
    private static int ROW_HIGHLIGHT_DURATION_IN_SECONDS = 5;
    /**
     * Used both as the fragment tag and as the back stack name of the modify-leave screen, so the
     * duplicate check and the pop refer to the same entry.
     */
    private static final String CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT = "calendarListModifyLeaveFragment";
    /**
     * Day whose events are shown. Its From and To bound the database reload, and it is passed to
     * the dismissal listener.
     */
    private ScheduleDay mCurrentScheduleDay;
    private RequestLeaveDayDetailsFragmentDismissedListener requestLeaveDayDetailsFragmentDismissedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the day and the events list must be present. If either is missing, neither field is
        // set and onCreateView returns the bare layout without setting up the list.
        if (getArguments() != null) {
            if (getArguments().getParcelable("scheduleDay") != null && getArguments().getParcelableArrayList("eventsArray") != null) {
                mCurrentScheduleDay = getArguments().getParcelable("scheduleDay");
                eventsArray = getArguments().getParcelableArrayList("eventsArray");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View requestLeaveDayDetailsView = inflater.inflate(R.layout.request_leave_day_details_fragment_layout, container, false);

        // Without both arguments the list gets no adapter and is not registered for a context
        // menu, so none of the handlers below can fire.
        if (mCurrentScheduleDay != null && eventsArray != null) {
            mEventsListView = (ListView) requestLeaveDayDetailsView.findViewById(R.id.request_leave_day_details_fragment_list_view);
            eventListItems = new ArrayList<>();
            // Registering the list makes long presses build the menu in onCreateContextMenu; the
            // showContextMenu call on a tap goes through the same method.
            registerForContextMenu(mEventsListView);

            // The adapter is given eventListItems itself. refreshCalendar refills that list in
            // place and then notifies the adapter.
            mEventsListViewAdapter = new CalendarListAdapter(getActivity(), eventListItems);
            mEventsListView.setAdapter(mEventsListViewAdapter);

            mEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on an event row opens the same context menu as a long press. The
                    // header at position 0 and non-event rows, such as the empty-day placeholder,
                    // are ignored.
                    if (position > 0) {
                        if (eventListItems.get(position) instanceof Event) {
                            view.showContextMenu();
                        }
                    }
                }
            });

            // Fills the rows once from the arguments; later fills follow database reloads in
            // refreshSpecificDayFromDB.
            refreshCalendar();
        }
        return requestLeaveDayDetailsView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // menuInfo is an AdapterContextMenuInfo because the menu is registered on the ListView, so
        // position is the adapter index of the pressed row.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (ESSLog.DEBUG) {
            Log.i("ESS.Android", "Tap Location: " + adapterContextMenuInfo.position);
        }

        // Position 0 is the section header, so no menu is built for it and super is not called.
        if (adapterContextMenuInfo.position > 0) {

            // Set by every branch that offers no action; such an event opens the details screen
            // instead of getting a menu item.
            boolean eventDetailsAccessed = false;

            if (eventListItems.get(adapterContextMenuInfo.position) instanceof Event) {
                final Event selectedEvent = (Event) eventListItems.get(adapterContextMenuInfo.position);
                menu.setHeaderTitle(selectedEvent.toString());

                // Past events get no actions and fall through to the details screen.
                if (isEventInTheFuture(selectedEvent)) {
                    if (selectedEvent.getType() == 7) { //EventType = Leave
                        //add actions of leave types
                        if (ESSPreferences.CanModifyLeave() || ESSPreferences.CanCancelLeave()) {
                            // Offered when either modifying or cancelling is allowed; both lead to
                            // the modify-leave screen through onContextItemSelected.
                            menu.add(R.id.request_leave_day_details_action_context_menu, R.id.request_leave_day_details_action_context_menu_modify_leave_action, 0, getString(R.string.calendar_list_context_menu_modify_leave));

                        } else {
                            eventDetailsAccessed = true;
                        }
                    } else if (selectedEvent.getType() == 2) { //EventType = LeaveRequest
                        // Stays null if reading IStatus from the metadata throws, which sends the
                        // event to the details branch.
                        Integer leaveRequestStatus = null;
                        try {
                            leaveRequestStatus = selectedEvent.getEventMetadata().getInt("IStatus");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only status 3 can get a cancellation action; any other status, or a
                        // missing one, falls to the details branch.
                        if (leaveRequestStatus != null && leaveRequestStatus.intValue() == 3) {
                            if (LeavePreferences.EnableLeaveCancellationRequest()) {
                                // Becomes non-null once the metadata holds a cancellation request
                                // time, meaning a request was already sent. A parse failure leaves
                                // it null, so the action is still offered.
                                DateTime cancellationRequestDate = null;
                                try {
                                    if (selectedEvent.getEventMetadata().has("CancellationRequestTime")) {
                                        cancellationRequestDate = SSDateUtils.ssStringtoDateTime(selectedEvent.getEventMetadata().getString("CancellationRequestTime"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (cancellationRequestDate == null) {
                                    //display the action
                                    menu.add(R.id.request_leave_day_details_action_context_menu, R.id.request_leave_day_details_action_context_menu_request_leave_cancellation_action, 0, getString(R.string.calendar_list_context_menu_request_cancellation));
                                } else {
                                    //a cancellation request has already been issued, show event details
                                    eventDetailsAccessed = true;
                                }
                            } else {
                                //leave cancellation request is disabled, show event details
                                eventDetailsAccessed = true;
                            }
                        } else {
                            //leave request is not approved, show event details
                            eventDetailsAccessed = true;
                        }
                    } else {
                        //no actions for other event types, show event details
                        eventDetailsAccessed = true;
                    }
                } else {
                    //past event, show event details
                    eventDetailsAccessed = true;
                }

                // In this case the menu gets no items, and the details fragment is added while the
                // menu is being built.
                if (eventDetailsAccessed) {
                    showEventDetails(selectedEvent);
                }
            }
            // Reached only for rows past the header, whether or not an item was added.
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Only items from this fragment's group are handled here; anything else goes to the
        // superclass. An item of this group whose id matches neither action is still consumed by
        // returning true.
        if (item.getGroupId() == R.id.request_leave_day_details_action_context_menu) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                    item.getMenuInfo();

            if (item.getItemId() == R.id.request_leave_day_details_action_context_menu_modify_leave_action) { // Modify Leave Action
                // info.position indexes eventListItems. The menu items are added only for Event
                // rows, so the cast holds for positions that reach here.
                final Event selectedEvent = (Event) eventListItems.get(info.position);

                // Scrolls first and then, after a delay, highlights and opens the screen, because
                // highlightListRow can only tint a row that currently has a view on screen.
                scrollToRow(info.position, new Runnable() {
                    @Override
                    public void run() {
                        highlightListRow(info.position);
                        displayModifyLeaveHalfScreenFragment(selectedEvent);
                    }
                });

            } else if (item.getItemId() == R.id.request_leave_day_details_action_context_menu_request_leave_cancellation_action) { // Request Cancellation Action
                final Event selectedEvent = (Event) eventListItems.get(info.position);

                // A count above 1 means the leave covers several days, so the configured policy
                // decides whether the chosen day or the entire period is cancelled, or whether the
                // user picks.
                if (selectedEvent.getApprovedLeavesCount() > 1) { // Leave spans more than 1 days
                    switch (LeavePreferences.RequestPartCancellationPolicy()) {
                        case Day: { // Request cancellation without confirmation
                            // Sends the request at once for the chosen day only, with no dialog.
                            ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {

                                    // A null result means the response was not accepted, so the
                                    // list is left unchanged.
                                    List<Event> cancelledEvent = JSONResponseHelper.processCancelEmployeeLeaveResponse(response, selectedEvent.getEventID(), true);
                                    if (cancelledEvent != null) {
                                        // The response can arrive after the fragment has left its
                                        // activity; isAdded guards the reload and the cast of
                                        // getActivity.
                                        if(isAdded()) {
                                            eventsArray.remove(selectedEvent);
                                            mChangesDidHappen = true;
                                            // Reloads the whole day from the database, which
                                            // replaces eventsArray and closes the screen if the
                                            // day is now empty.
                                            refreshSpecificDayFromDB(mCurrentScheduleDay);
                                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // getActivity returns null once the fragment is detached, so
                                    // the progress dialog is hidden only while an activity
                                    // remains.
                                    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            });
                            break;
                        }
                        case EntirePeriod: { // Cancel the entire period with confirmation
                            // Yes/No confirmation dialog; only Yes sends a cancellation for the
                            // entire period.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            String messageString = getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation);
                            builder.setMessage(messageString);
                            builder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_yes), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    ((ESSParentActivity) getActivity()).showProgressDialog();
                                    // Entire-period request. The dialog is dismissed after either
                                    // callback.
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            List<Event> cancelledEvent = JSONResponseHelper.processCancelEmployeeLeaveResponse(response, selectedEvent.getEventID(), true);
                                            // On a null result, the progress dialog is still
                                            // hidden here while an activity is attached.
                                            if (cancelledEvent != null) {
                                                if(isAdded()) {
                                                    eventsArray.remove(selectedEvent);
                                                    mChangesDidHappen = true;
                                                    refreshSpecificDayFromDB(mCurrentScheduleDay);
                                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                                }
                                            } else if (getActivity() != null) {
                                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setCancelable(false).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_no), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            break;
                        }
                        case DayOrEntirePeriod: { // Offer selected day vs entire period cancellation option
                            // Three-button dialog: the positive button cancels only the selected
                            // day, the neutral button cancels the entire period, and the negative
                            // button closes without a request.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation));
                            builder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_selected), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    ((ESSParentActivity) getActivity()).showProgressDialog();
                                    // Selected-day request, with the same result handling as the
                                    // other branches.
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            List<Event> cancelledEvent = JSONResponseHelper.processCancelEmployeeLeaveResponse(response, selectedEvent.getEventID(), true);
                                            if (cancelledEvent != null) {
                                                if(isAdded()) {
                                                    eventsArray.remove(selectedEvent);
                                                    mChangesDidHappen = true;
                                                    refreshSpecificDayFromDB(mCurrentScheduleDay);
                                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                                }
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setNeutralButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_entire), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    ((ESSParentActivity) getActivity()).showProgressDialog();
                                    // Entire-period request from the neutral button.
                                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            List<Event> cancelledEvent = JSONResponseHelper.processCancelEmployeeLeaveResponse(response, selectedEvent.getEventID(), true);
                                            if (cancelledEvent != null) {
                                                if(isAdded()) {
                                                    eventsArray.remove(selectedEvent);
                                                    mChangesDidHappen = true;
                                                    refreshSpecificDayFromDB(mCurrentScheduleDay);
                                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                                }
                                            }
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            break;
                        }
                    }

                } else { // Leave spans one day

                    // Single-day leave sends the day cancellation at once. The activity reference
                    // is taken before the request so that either callback can hide the progress
                    // dialog without calling getActivity.
                    final ESSParentActivity parentActivity = (ESSParentActivity) getActivity();
                    parentActivity.showProgressDialog();
                    ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            List<Event> cancelledEvent = JSONResponseHelper.processCancelEmployeeLeaveResponse(response, selectedEvent.getEventID(), true);
                            if (cancelledEvent != null) {
                                if(isAdded()) {
                                    eventsArray.remove(selectedEvent);
                                    mChangesDidHappen = true;
                                    refreshSpecificDayFromDB(mCurrentScheduleDay);
                                }
                            }
                            // Hidden after success whether or not the response was accepted or the
                            // fragment is still added.
                            parentActivity.hideProgressDialog();
                        }

                        @Override
                        public void onFailure() {
                            parentActivity.hideProgressDialog();
                        }
                    });
                }
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Scrolls the list so the row sits near the top, then runs the completion block 500 ms later
     * so the scroll can settle. A negative row does nothing, and the block does not run either.
     */
    private void scrollToRow(final int row, final Runnable completitionBlock) {
        if (row >= 0) {
            // Posting to the list defers the scroll until the list has handled the work already
            // queued for it, such as pending layout.
            mEventsListView.post(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        // Targets row + 1 with a 10 pixel offset from the top; for row 3 this
                        // scrolls to adapter position 4.
                        mEventsListView.smoothScrollToPositionFromTop(row + 1, 10);
                    } else if (android.os.Build.VERSION.SDK_INT >= 8) {
                        // API levels 8 to 10 jump to the row without animation. Below level 8 the
                        // list is not scrolled, but the block still runs.
                        mEventsListView.setSelection(row + 1);
                    }
                    if (completitionBlock != null) {
                        // The Handler is bound to the thread running this posted Runnable, so the
                        // block runs on the list's UI thread.
                        new Handler().postDelayed(completitionBlock, 500);
                    }
                }
            });
        }
    }

    private void refreshCalendar() {
        // Rebuilds the rows from eventsArray in place, so the list object stays the one handed to
        // the adapter in onCreateView.
        eventListItems.clear();

        //fill day events
        if (eventsArray.size() > 0) {
            // Header for the calendar day in which the schedule day starts, converted with the
            // organisational unit's time zone and the schedule day offset.
            eventListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
            for (int i = 0; i < eventsArray.size(); i++) {
                Event event = eventsArray.get(i);
                // Each event's details arrow opens the details screen. The listener is set on
                // every rebuild, so events reloaded from the database also get it.
                event.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                    @Override
                    public void detailsArrowClicked(Event event) {
                        showEventDetails(event);
                    }
                });

                eventListItems.add(event);
            }
        } else {
            //fill empty list item
            eventListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
            // An empty day still shows the header, followed by a placeholder row, so the header
            // stays at index 0.
            eventListItems.add(new CalendarListNoScheduleItem());
        }
        // Needed because the list was changed in place rather than handed to the adapter anew.
        mEventsListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the modify-leave screen over the activity's root layout for the given leave.
     */
    private void displayModifyLeaveHalfScreenFragment(final Event currentLeave) {
        final FragmentActivity callingActivity = getActivity();
        if (callingActivity != null) {
            // Only one modify-leave screen at a time: if one with this tag already exists, the
            // request does nothing.
            Fragment existingModifyLeaveFragment =
                    callingActivity.getSupportFragmentManager().
                            findFragmentByTag(CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT);
            if (existingModifyLeaveFragment == null) {
                FragmentTransaction ft = callingActivity.getSupportFragmentManager().beginTransaction();

                CalendarListModifyLeaveFragment calendarListModifyLeaveFragment = new CalendarListModifyLeaveFragment();
                // When the modify screen closes, the day is reloaded and the change is recorded
                // for onDestroy.
                calendarListModifyLeaveFragment.setOnModifyLeaveHalfScreenFragmentDismissListener(new CalendarListModifyLeaveFragment.OnModifyLeaveHalfScreenFragmentDismissListener() {
                    @Override
                    public void OnModifyLeaveHalfScreenFragmentDismiss(DateTime dateTime) {
                        mChangesDidHappen = true;
                        refreshSpecificDayFromDB(mCurrentScheduleDay);
                    }
                });

                // A back press pops this entry, which removes the modify screen.
                ft.addToBackStack(CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT);
                // Only the pop-exit animation is set, so the screen appears without animation and
                // slides down when popped. The call comes before add because custom animations
                // apply to operations added after it.
                ft.setCustomAnimations(0, 0, 0, R.anim.slide_down_animation);
                // Added on top inside calendar_list_activity_root_layout, so the host activity
                // must contain that view.
                ft.add(R.id.calendar_list_activity_root_layout, calendarListModifyLeaveFragment, CALENDAR_LIST_MODIFY_LEAVE_FRAGMENT);

                // The arguments are set before commit, which runs later, so the new fragment finds
                // the leave when it is created.
                Bundle leaveDetailsBundle = new Bundle();
                leaveDetailsBundle.putParcelable("currentLeave", currentLeave);
                calendarListModifyLeaveFragment.setArguments(leaveDetailsBundle);

                ft.commit();
            }
        }
    }

    private boolean isEventInTheFuture(Event event) {
        if (event.getEnds() == null) { //non scheduled event assume it is in the future
            return true;
        } else {
            // Compares against the current instant in UTC. An event counts as future until the
            // moment it ends, so one in progress still qualifies: ending at 17:00 with now at
            // 16:30 returns true.
            DateTime nowFromServer = SSDateUtils.getNowInUTC();
            return nowFromServer.isBefore(event.getEnds());
        }
    }

    private void showEventDetails(Event event) {
        FragmentActivity callingActivity = getActivity();
        if (callingActivity != null) {
            // At most one details screen; a request while one is already shown is ignored.
            Fragment existingDetailsFragment =
                    callingActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment");
            if (existingDetailsFragment == null) {
                EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();

                FragmentTransaction ft = callingActivity.getSupportFragmentManager().beginTransaction();
                // Enter, exit, pop-enter and pop-exit animations, in that order, so the details
                // screen slides in from the right and back out when popped.
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ft.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
                ft.addToBackStack("eventDetailsFragment");

                Bundle eventDetailsBundle = new Bundle();
                eventDetailsBundle.putParcelable("event", event);
                eventDetailsFragment.setArguments(eventDetailsBundle);

                ft.commit();
            }
        }
    }

    private void refreshSpecificDayFromDB(ScheduleDay scheduleDay) {

        //fill only array passed with EVENTS of specific day
        eventsArray.clear();
        try {

            // Loads the events between the day's From and To, excluding volunteering entries, then
            // keeps only event types 2, 7, 4 and 10.
            List<Event> tempEvents = ESSDatabaseManager.getInstance().getEventsExceptVolunteeringsAndVolunteeringOpportunitiesFromDateToDate(scheduleDay.From(), scheduleDay.To());

            for (Event event : tempEvents) {

                // Types 2 and 7 are the leave request and leave types named in the context menu
                // comments; 4 and 10 are also kept.
                if (event.getType() == 2 || event.getType() == 7 || event.getType() == 4 || event.getType() == 10) {
                    eventsArray.add(event);
                }
            }

        } catch (SQLException e) {
            // On a database error the list stays empty after the clear, so the check below also
            // closes the screen.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }

        // When the day has nothing left to show, a back press pops this screen.
        if (eventsArray.size() == 0) { //day with no events
            //go to CalendarList
            getActivity().onBackPressed();
        } else {
            refreshCalendar();
        }
    }

    private void highlightListRow(int listPosition) {
        // Converts an adapter position into a child index among the visible rows: position 5, with
        // the first visible row at 3 and no header views, gives child 2.
        int visiblePosition = listPosition - (mEventsListView.getFirstVisiblePosition() - mEventsListView.getHeaderViewsCount());

        // A row off screen has no child view, so nothing is highlighted and any earlier highlight
        // is left as it is.
        if (visiblePosition >= 0 && visiblePosition < mEventsListView.getChildCount()) {
            // Resets the previous row to transparent and cancels its pending fade before moving
            // the highlight.
            if (highlightedRow != null) {
                highlightedRow.setBackgroundColor(Color.argb(0, 1, 137, 177));
                unHighlightRowHandler.removeCallbacks(unHighlightRowRunnable);
            }

            highlightedRow = mEventsListView.getChildAt(visiblePosition);

            if (highlightedRow != null) {
                highlightedRow.setBackgroundColor(getResources().getColor(R.color.belratro_blue));

                // Bound to the current thread's looper; the background fade thread uses it to
                // apply each step on that thread.
                final Handler handler = new Handler();

                // After the delay, a background thread posts 255 steps 10 ms apart, lowering the
                // alpha from 255 to 1 over about 2.55 s.
                unHighlightRowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final Runnable fade = this;
                        new Thread() {
                            public void run() {
                                for (int i = 0; i < 255; i++) {
                                    final int alpha = i;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A newer highlight replaces unHighlightRowRunnable,
                                            // so queued steps of an older fade stop painting.
                                            if (unHighlightRowRunnable == fade) {
                                                highlightedRow.setBackgroundColor(Color.argb(255 - alpha, 1, 137, 177));
                                            }
                                        }
                                    });
                                    try {
                                        sleep(10);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }.start();
                    }
                };
                // Starts the fade ROW_HIGHLIGHT_DURATION_IN_SECONDS after highlighting, 5000 ms
                // with the current value.
                unHighlightRowHandler.postDelayed(unHighlightRowRunnable, ROW_HIGHLIGHT_DURATION_IN_SECONDS * 1000);
            }
        }

    }

    /**
     * Tells the host which day was shown when the fragment is destroyed after a change.
     */
    public interface RequestLeaveDayDetailsFragmentDismissedListener {
        void onRequestLeaveDayDetailsFragmentDismissed(ScheduleDay scheduleDay);
    }

    public void setRequestLeaveDayDetailsFragmentDismissedListener(RequestLeaveDayDetailsFragmentDismissedListener listener) {
        requestLeaveDayDetailsFragmentDismissedListener = listener;
    }

    /**
     * Sets the toolbar title and the back and messages bar, and disables the side menu. The cast
     * requires the host activity to be a CalendarListActivity.
     */
    @Override
    public void onResume() {
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.request_leave_day_details_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);//disable SideMenu
        super.onResume();
    }

    @Override
    public void onFragmentResume() {
        // Same setup as onResume. The isAdded check keeps it from casting a null activity when the
        // fragment is detached.
        if (isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.request_leave_day_details_title));
            ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);//disable SideMenu
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The listener runs after super.onDestroy and only if a change happened; it receives the
        // shown day.
        super.onDestroy();

        //call listener
        if (mChangesDidHappen) {
            if (requestLeaveDayDetailsFragmentDismissedListener != null) {
                requestLeaveDayDetailsFragmentDismissedListener.onRequestLeaveDayDetailsFragmentDismissed(mCurrentScheduleDay);
            }
        }
    }
}
