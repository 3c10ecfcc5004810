/*
 * Shows two lists of events for the date range passed in the fragment arguments: volunteering
 * opportunities the employee could take, and volunteerings already chosen. In the employee's own
 * mode, data is first read from the local database. In team schedule mode, it comes only from the
 * server. A tap or long press opens a context menu that either volunteers for or cancels an event
 * over HTTP, or opens the event details instead. Selected items can be dragged into a new order
 * and saved with a button. Every successful server change reloads both lists online and sets a
 * flag that onPause reports to the registered listener.
 */
package com.belratro.mobile.android.ess.activities.volunteeringmanagement;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.GetVolunteeringsAndVolunteeringOpportunitiesResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class VolunteeringManagementFragment extends ESSParentFragment {

    /**
     * The title and separator views are shown or hidden in drawVolunteeringManagementView
     * according to whether each list has items.
     */
    private TextView mAvailableTitleTextView;
    private TextView mSelectedTitleTextView;
    private View mSeparatorView;

    private ListView mAvailableListView;
    private DragSortListView mSelectedListView;
    /**
     * The date range comes from the "startTime" and "endTime" arguments. It is used for the
     * database query and the server request, and is handed to the listener in onPause.
     */
    private DateTime mStartTime;
    private DateTime mEndTime;

    private CalendarListAdapter mAvailableListAdapter;
    private CalendarListAdapter mSelectedListAdapter;

    /**
     * When true, the fragment shows another employee's data. Volunteering actions, the save button
     * and dragging are all turned off, and data is loaded only from the server.
     */
    private boolean mInTeamScheduleMode = false;
    /**
     * This ID is sent in the volunteer and reload requests. It is the "employeeID" argument in
     * team schedule mode, and the stored own employee ID otherwise.
     */
    private UUID mCurrentEmployeeID;

    /**
     * These lists back the two adapters. The context menu indexes them by the tapped row position,
     * so they must hold the same items, in the same order, as the lists on screen.
     */
    private ArrayList<CalendarListItem> mAvailableListItems = new ArrayList<>();
    private ArrayList<CalendarListItem> mSelectedListItems = new ArrayList<>();

    private OnVolunteeringsDidChangedListener mVolunteeringsDidChangedListener;
    /**
     * Set after a successful volunteer, cancel or order save, or after the details screen reports
     * a change. It is read only in onPause.
     */
    private boolean mVolunteeringsChanged = false;

    private RelativeLayout mSaveOrderButtonRelativeLayout;
    private TextView mSaveOrderButton;


    /**
     * Makes a list tall enough to show every row at once. It measures each row at unspecified size
     * and adds the heights, the dividers between rows and a fixed 10 px. Example: 3 rows of 60 px
     * with 2 px dividers give 180 + 2*2 + 10 = 194 px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View view = null;
        // Each row view is inflated afresh, with no recycled view, so this costs one getView call
        // per item.
        for (int i = 0 ; i < listAdapter.getCount() ; i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The count is always above zero here because both callers check that their list is not
        // empty. With zero items the divider term would become negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
        listView.setLayoutParams(params);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View volunteeringManagementFragmentView = inflater.inflate(R.layout.volunteering_management_fragment, container,
                false);
        mAvailableListView = (ListView) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_available_listView);
        mSelectedListView = (DragSortListView) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_selected_listView);
        mAvailableTitleTextView = (TextView) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_available_title_TextView);
        mSelectedTitleTextView = (TextView) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_selected_title_TextView);
        mSeparatorView = volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_separetor_view);
        mSaveOrderButtonRelativeLayout = (RelativeLayout) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_save_button_root_layout);
        mSaveOrderButton = (TextView) volunteeringManagementFragmentView.
                findViewById(R.id.volunteering_management_save_order_button);
        // Any missing argument or failed cast is caught here. The affected field stays null, and
        // the check below then skips loading entirely.
        try {
            mStartTime = (DateTime) this.getArguments().getSerializable("startTime");
            mEndTime = (DateTime) this.getArguments().getSerializable("endTime");
            mInTeamScheduleMode = this.getArguments().getBoolean("inTeamScheduleMode", false);
            if (mInTeamScheduleMode) {
                mCurrentEmployeeID = (UUID) this.getArguments().getSerializable("employeeID");
            } else {
                mCurrentEmployeeID = ESSPreferences.EmployeeID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the range or employee is missing, nothing is loaded or drawn.
        if ((mStartTime != null) && (mEndTime != null) && (mCurrentEmployeeID != null)) {
            if (!mInTeamScheduleMode) {
                // The own mode draws at once from local data. Team mode draws only when the server
                // answers, inside refreshDataOnline.
                getDataFromDB();
                drawVolunteeringManagementView();
            } else {
                refreshDataOnline(mCurrentEmployeeID);
            }
        }
        registerForContextMenu(mAvailableListView);
        registerForContextMenu(mSelectedListView);
        // A plain tap opens the same context menu as a long press, so both gestures go through
        // onCreateContextMenu.
        mAvailableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.showContextMenu();
            }
        });
        mSelectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.showContextMenu();
            }
        });
        return volunteeringManagementFragmentView;
    }

    /**
     * Chooses per list whether the row gets an action item or opens the details screen instead.
     * The view ID tells which list was tapped, and info.position indexes the matching backing
     * list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (ESSLog.DEBUG) {
                Log.i("ESS.Android", "Tap Location: " + info.position);
            }
            // Adding values to the context menu
            if (v.getId() == R.id.volunteering_management_available_listView) {
                final Event availableEvent = (Event) mAvailableListItems.get(info.position);
                // All four conditions must hold to offer volunteering: the preference allows it,
                // the event is editable, it has not ended, and this is not team schedule mode.
                if (ESSPreferences.CanVolunteerForVolunteeringOpportunities() && availableEvent.getCanEdit()
                        && (isEventInTheFuture(availableEvent)) && !mInTeamScheduleMode) {
                    menu.setHeaderTitle(availableEvent.toString());
                    menu.add(R.id.volunteering_management_available_context_menu,
                            R.id.volunteering_management_available_context_menu_volunteer_action,
                            Menu.NONE, getString(R.string.calendar_list_context_menu_overtime));
                } else {
                    // No menu item is added in this branch. The tap leads straight to the details
                    // fragment.
                    showEventDetails(availableEvent);
                }
            } else if (v.getId() == R.id.volunteering_management_selected_listView) {
                final Event selectedEvent = (Event) mSelectedListItems.get(info.position);
                if (ESSPreferences.CanVolunteerForVolunteeringOpportunities() && selectedEvent.getCanEdit()
                        && (isEventInTheFuture(selectedEvent)) && !mInTeamScheduleMode) {
                    menu.setHeaderTitle(selectedEvent.toString());
                    menu.add(R.id.volunteering_management_selected_context_menu,
                            R.id.volunteering_management_selected_context_menu_un_volunteer_action,
                            Menu.NONE, getString(R.string.calendar_list_context_menu_remove_overtime));
                }  else {
                    showEventDetails(selectedEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors such as a bad cast or an out-of-range position are reported through the
            // application error notifier instead of crashing.
            ESSApplication.notifyForError(null);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * An event with no end time counts as upcoming. Otherwise it is upcoming only while the
     * current UTC time is strictly before its end, so an event ending exactly now returns false.
     */
    private boolean isEventInTheFuture(Event currentEvent) {
        if (currentEvent.getEnds() == null) {
            return true;
        } else if (SSDateUtils.getNowInUTC().isBefore(currentEvent.getEnds())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the menu group ID to tell which list the chosen item came from, then sends the matching
     * request. On success the request reloads the lists from the server, and on failure it only
     * hides the progress dialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (item.getGroupId() == R.id.volunteering_management_available_context_menu) {
                Event event = (Event) mAvailableListItems.get(info.position);
                ((ESSParentActivity)getActivity()).showProgressDialog();
                ESSApplication.getHTTPRequestsHandler().volunteerForVolunteeringOpportunity(event.getEventID(),
                        event.getStarts(), event.getEnds(), mCurrentEmployeeID, new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                Event volunteeringEvent = JSONResponseHelper.processVolunteerForVolunteeringOpportunityResponse(object, true);
                                if (volunteeringEvent != null) {
                                    if (isAdded()) {
                                        // The lists are reloaded from the server instead of
                                        // patched locally. The isAdded check skips this work once
                                        // the fragment has been detached while the request was
                                        // running.
                                        refreshDataOnline(mCurrentEmployeeID);
                                        mVolunteeringsChanged = true;
                                    }
                                } else if (isAdded()) {
                                    ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        });
            } else if (item.getGroupId() == R.id.volunteering_management_selected_context_menu) {
                final Event selectedEvent = (Event) mSelectedListItems.get(info.position);
                ((ESSParentActivity)getActivity()).showProgressDialog();
                // Cancelling needs only the volunteering's event ID. The times and the employee
                // are not sent.
                ESSApplication.getHTTPRequestsHandler().cancelEmployeeVolunteeringWithID(selectedEvent.getEventID(), new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        boolean success = JSONResponseHelper.processCancelEmployeeVolunteeringResponse(object, selectedEvent.getEventID(), true);
                        if (success) {
                            if (isAdded()) {
                                refreshDataOnline(mCurrentEmployeeID);
                                mVolunteeringsChanged = true;
                            }
                        } else if (isAdded()) {
                            ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        // The result of the superclass is returned whichever branch ran, so this handler never
        // claims the item itself.
        return super.onContextItemSelected(item);
    }

    /**
     * Loads both lists for the given employee and the fragment's range, then redraws. Each branch
     * hides the progress dialog it showed, as long as the fragment is still added.
     */
    private void refreshDataOnline(UUID mEmployeeID) {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getVolunteeringsAndVolunteeringsOpportunities(
                mEmployeeID, mStartTime, mEndTime, new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        GetVolunteeringsAndVolunteeringOpportunitiesResponse response =
                                JSONResponseHelper.processGetVolunteeringsAndVolunteeringsOpportunitiesResponse(object);
                        if (response != null) {
                            if (isAdded()) {
                                // Both lists are replaced only when the response holds both.
                                // Otherwise the old contents stay, but the view is still redrawn.
                                if ((response.getVolunteeringOpportunities() != null) && (response.getVolunteerings() != null)) {
                                    mAvailableListItems.clear();
                                    // The lists are cleared and refilled in place, keeping the
                                    // same list objects that the other methods read.
                                    mAvailableListItems.addAll(new ArrayList<CalendarListItem>(response.
                                            getVolunteeringOpportunities()));

                                    mSelectedListItems.clear();
                                    mSelectedListItems.addAll(new ArrayList<CalendarListItem>(response.
                                            getVolunteerings()));
                                }
                                drawVolunteeringManagementView();
                                ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        } else if (isAdded()) {
                            ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            ((ESSParentActivity)getActivity()).hideProgressDialog();
                        }
                    }});
    }

    /**
     * Sends the event IDs of mSelectedListItems in their current order to the server. It always
     * uses the stored own employee ID, and the save button that calls it is shown only outside
     * team schedule mode.
     */
    private void saveVolunteeringOrder() {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        JSONArray volunteeringsIDsArray = new JSONArray();
        try {
            // If an item is not an Event, the cast fails, the error is reported, and the request
            // is still sent with the IDs gathered before it.
            for (CalendarListItem selectedListItem : mSelectedListItems) {
                Event currentSelectedEvent = (Event) selectedListItem;
                volunteeringsIDsArray.put(currentSelectedEvent.getEventID());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        ESSApplication.getHTTPRequestsHandler().storeVolunteeringsOrder(ESSPreferences.EmployeeID(), volunteeringsIDsArray, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                boolean success = JSONResponseHelper.processStoreVolunteeringsOrder(object);
                // Only a successful save marks the volunteerings as changed. The lists are not
                // reloaded afterwards.
                if (success) {
                    if (isAdded()) {
                        mVolunteeringsChanged = true;
                    }
                }
                // The dialog is hidden whether or not the save succeeded.
                if (isAdded()) {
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
     * Rebuilds both lists from the backing arrays. For each list it sets visibility, attaches
     * detail-arrow listeners, creates a new adapter and resizes the list to its full height. For
     * the selected list it also sets up the save button and drag reordering.
     */
    private void drawVolunteeringManagementView() {
        try {
            // Draw available listView and its title
            if (mAvailableListItems.size() > 0) {
                mAvailableListView.setVisibility(View.VISIBLE);
                mAvailableTitleTextView.setVisibility(View.VISIBLE);
                mSeparatorView.setVisibility(View.VISIBLE);

                for (CalendarListItem currentListItem : mAvailableListItems) {
                    Event currentEvent = (Event) currentListItem;
                    // Listeners are set again on every redraw, so events that came from a fresh
                    // reload also open the details screen.
                    currentEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event event) {
                            showEventDetails(event);
                        }
                    });
                }

                mAvailableTitleTextView.setText(getResources().getString(R.string.volunteering_management_available_title));
                mAvailableListAdapter = new CalendarListAdapter(getActivity(), mAvailableListItems);
                mAvailableListView.setAdapter(mAvailableListAdapter);
                setListViewHeightBasedOnChildren(mAvailableListView);
            } else {
                mAvailableListView.setVisibility(View.GONE);
                mAvailableTitleTextView.setVisibility(View.GONE);
                mSeparatorView.setVisibility(View.GONE);
            }

            // Draw selected listView and its title
            if (mSelectedListItems.size() > 0) {
                mSelectedListView.setVisibility(View.VISIBLE);
                mSelectedTitleTextView.setVisibility(View.VISIBLE);
                // The separator is shown only when both lists have items. An empty list hides it,
                // in the branch above or the one below.
                if (mAvailableListItems.size() > 0) {
                    mSeparatorView.setVisibility(View.VISIBLE);
                }

                // This flag stays true only if every selected event can be edited. A single
                // non-editable event turns it false, which hides the save button and disables
                // dragging.
                boolean userCantEditAnyEvent = true;
                for (CalendarListItem currentListItem : mSelectedListItems) {
                    Event currentEvent = (Event) currentListItem;
                    if (!currentEvent.getCanEdit()) {
                        userCantEditAnyEvent = false;
                        break;
                    }
                }

                // Saving needs at least two selected items, the own mode, and all items editable.
                // Example: 3 editable items in own mode show the button, but 3 items with one not
                // editable hide it.
                if ((mSelectedListItems.size() > 1) && !mInTeamScheduleMode && userCantEditAnyEvent) {
                    mSaveOrderButtonRelativeLayout.setVisibility(View.VISIBLE);
                    mSaveOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveVolunteeringOrder();
                        }
                    });
                } else {
                    mSaveOrderButtonRelativeLayout.setVisibility(View.GONE);
                }

                for (CalendarListItem currentListItem : mSelectedListItems) {
                    Event currentEvent = (Event) currentListItem;
                    currentEvent.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event event) {
                            showEventDetails(event);
                        }
                    });
                }

                mSelectedTitleTextView.setText(getResources().getString(R.string.volunteering_management_selected_title));
                mSelectedListAdapter = new CalendarListAdapter(getActivity(), mSelectedListItems);
                mSelectedListView.setAdapter(mSelectedListAdapter);

                // Setting up the reordering for selected listView
                ReorderingController dragController = new ReorderingController(mSelectedListView);
                mSelectedListView.setFloatViewManager(dragController);
                mSelectedListView.setOnTouchListener(dragController);
                if (mInTeamScheduleMode || !userCantEditAnyEvent) {
                    mSelectedListView.setDragEnabled(false);
                } else {
                    mSelectedListView.setDragEnabled(true);
                }
                // A drop only moves the item in the adapter. Nothing is sent until the save button
                // is pressed.
                mSelectedListView.setDropListener(onReorderDrop);
                setListViewHeightBasedOnChildren(mSelectedListView);
            } else {
                mSelectedListView.setVisibility(View.GONE);
                mSelectedTitleTextView.setVisibility(View.GONE);
                mSeparatorView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Connects DragSortListView dragging to the selected list's adapter.
     */
    private class ReorderingController extends DragSortController {

        /**
         * The controller keeps the list it controls, so that onCreateFloatView can build row views
         * for it.
         */
        DragSortListView mDragSortListView;

        /**
         * A drag starts only when the touch lands on the drag handle view of a row.
         */
        @Override
        public int startDragPosition(MotionEvent event) {
            return super.dragHandleHitPosition(event);
        }

        public ReorderingController(DragSortListView volunteeringManagementSelectedListView) {
            super(volunteeringManagementSelectedListView);
            // The handle is the root layout of each event cell, so the whole row acts as the
            // handle.
            setDragHandleId(R.id.calendar_list_event_cell_root_relative_layout);
            setDragInitMode(2);
            mDragSortListView = volunteeringManagementSelectedListView;
        }

        /**
         * The floating view is a fresh row from the selected adapter for the dragged position.
         * onDestroyFloatView does nothing with it, so the view is simply dropped.
         */
        @Override
        public View onCreateFloatView(int position) {
            return mSelectedListAdapter.getView(position, null, mDragSortListView);
        }

        @Override
        public void onDestroyFloatView(View view) {
        }
    }

    /**
     * Moves the dragged item by removing it and inserting it at the target index. Example: on [A,
     * B, C], drop(0, 2) removes A to give [B, C] and inserts it at 2 to give [B, C, A]. When from
     * equals to, nothing changes.
     */
    private DragSortListView.DropListener onReorderDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                CalendarListItem item = (CalendarListItem) mSelectedListAdapter.getItem(from);
                mSelectedListAdapter.remove(item);
                mSelectedListAdapter.insert(item, to);
            }
        }
    };

    /**
     * The activity is cast to CalendarListActivity, so this fragment must be hosted by that
     * activity.
     */
    @Override
    public void onResume() {
        // Set up controls properly
        ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.volunteering_management_view_title));
        super.onResume();
    }

    /**
     * Repeats the toolbar setup from onResume. It is guarded by isAdded because the activity may
     * be gone.
     */
    @Override
    public void onFragmentResume() {
        if (isAdded()) {
            ((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
            ((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
            ((CalendarListActivity)getActivity()).setToolbarTitle(getActivity().getString(R.string.volunteering_management_view_title));
        }
    }

    /**
     * Hides any progress dialog left open by a running request. If anything changed, it reports
     * the range to the listener. The flag is not reset, so every later pause reports again.
     */
    @Override
    public void onPause() {
        ((ESSParentActivity)getActivity()).hideProgressDialog();
        // Notify the listener that the employee's volunteerings may have changed
        if (mVolunteeringsChanged) {
            if (mVolunteeringsDidChangedListener != null) {
                mVolunteeringsDidChangedListener.OnVolunteeringsDidChanged(mStartTime, mEndTime);
            }
        }
        super.onPause();
    }

    /**
     * Fills both lists from the local database for the range. A SQLException leaves both lists
     * empty.
     */
    private void getDataFromDB() {
        try {
            mAvailableListItems.clear();
            ArrayList<Event> availableEvents = new ArrayList<>(ESSDatabaseManager.getInstance().getVolunteeringOpportunitiesFromDateToDate(
                    mStartTime, mEndTime));
            mAvailableListItems.addAll(availableEvents);

            mSelectedListItems.clear();
            ArrayList<Event> selectedEvents = new ArrayList<>(ESSDatabaseManager.getInstance().getVolunteeringsFromDateToDate(
                    mStartTime, mEndTime));
            mSelectedListItems.addAll(selectedEvents);
        } catch (SQLException e) {
            e.printStackTrace();
            mAvailableListItems.clear();
            mSelectedListItems.clear();
        }
    }

    /**
     * Opens the details screen for one event on top of this fragment. It is added rather than
     * replaced and put on the back stack, so going back returns here. The tag check stops a second
     * details fragment from opening while one is already present.
     */
    private void showEventDetails(Event eventForDetails) {
        FragmentActivity myFragmentActivity = getActivity();
        if (myFragmentActivity != null) {
            if (myFragmentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null) {
                Fragment eventDetailsFragment = new EventDetailsFragment();
                FragmentTransaction fragmentTransaction = myFragmentActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                fragmentTransaction.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
                fragmentTransaction.addToBackStack("eventDetailsFragment");

                Bundle extras = new Bundle();
                extras.putParcelable("event", eventForDetails);
                // Arguments and listeners are set before commit, so the details fragment has them
                // when it is created.
                eventDetailsFragment.setArguments(extras);
                ((EventDetailsFragment) eventDetailsFragment).setTeamScheduleMode(mInTeamScheduleMode);
                ((EventDetailsFragment) eventDetailsFragment).setOnEventDidChangedListener(new EventDetailsFragment.OnEventDidChangedListener() {
                    @Override
                    public void OnEventDidChanged(Event changedEvent) {
                        // A change made in the details screen marks the volunteerings as changed
                        // and reloads both lists from the server.
                        mVolunteeringsChanged = true;
                        refreshDataOnline(mCurrentEmployeeID);
                    }
                });
                fragmentTransaction.commit();
            }
        }
    }

    // Registers the listener notified when the employee's volunteerings may have changed
    public void setOnVolunteeringsDidChangedListener(OnVolunteeringsDidChangedListener mVolunteeringsDidChangedListener) {
        this.mVolunteeringsDidChangedListener = mVolunteeringsDidChangedListener;
    }

    /**
     * The listener receives the same start and end times that this fragment was opened with.
     */
    public interface OnVolunteeringsDidChangedListener {
        void OnVolunteeringsDidChanged(DateTime startTime, DateTime endTime);
    }
}
