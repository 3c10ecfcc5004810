/*
 * Shows one vacation plan's overview as a single list that the user can reorder and fill, then
 * saves the slot preference order. When the view is created it loads the plan from the server and
 * flattens the response into one list: each leave kind, then its leave kind records, then each
 * record's slots. Each row draws itself through the adapter. Slots report edits, which set a
 * changes flag, and presses on empty slots, which store the request context and open a context
 * menu. A chosen menu entry goes to the registered listener, and the Done button either posts the
 * new order or just navigates back.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewLeaveKind;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewLeaveKindRecords;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewLeaveTypeRecord;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewSlot;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewSlotPreference;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class VacationPlanningPlanOverviewFragment extends ESSParentFragment {

    /**
     * Public static tag for this fragment; it is not final, so any code can reassign it.
     */
    public static String NAME = "VACATION_PLANNING_PLAN_OVERVIEW_FRAGMENT";
    private TextView mHeaderTextView;
    private TextView mDoneButton;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String mVacationPlanName;
    private UUID mVacationPlanID;
    /**
     * The adapter holds this same list instance. Clearing and refilling it, then calling
     * notifyDataSetChanged, updates the list view without creating a new adapter.
     */
    private List<VacationPlanningOverviewListItem> mVacationPlanningOverviewListItem = new ArrayList<>();
    private CustomListViewAdapter mListViewAdapter;
    /**
     * The next three fields are written by EmptySlotPressed and read later by the context menu
     * callbacks. They describe the empty slot that was last pressed.
     */
    private VacationPlanOverviewLeaveKindRecords mVacationPlanOverviewLeaveKindRecordToRequest;
    private int mOrderToRequest;
    private UUID mSlotIDToRequest;
    private OnVacationPlanningPlanOverviewRequestListener mOnVacationPlanningPlanOverviewRequestListener;
    /**
     * Set to true by any slot's change callback and never reset here. It decides whether Done
     * saves to the server or only goes back.
     */
    private boolean mChangesDidHappen = false;

    /**
     * If no listener is set, choosing a context menu entry does nothing, and there is no back
     * navigation either.
     */
    public void setOnVacationPlanningPlanOverviewRequestListener(OnVacationPlanningPlanOverviewRequestListener onVacationPlanningPlanOverviewRequestListener) {
        mOnVacationPlanningPlanOverviewRequestListener = onVacationPlanningPlanOverviewRequestListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Casts the host to CalendarListActivity, so the fragment must be hosted by that activity. It
     * sets a back-only toolbar with this screen's title and disables the side menu.
     */
    @Override
    public void onResume() {
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.vacation_planning_overview_fragment_title));
        super.onResume();
    }

    /**
     * Repeats the toolbar and side menu setup from onResume, for resumes signalled through the
     * parent fragment class.
     */
    @Override
    public void onFragmentResume() {
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        ((CalendarListActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.vacation_planning_overview_fragment_title));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wraps the shared item list, which is empty at this point, and then starts the first
        // load.
        mListViewAdapter = new CustomListViewAdapter(getActivity(), mVacationPlanningOverviewListItem);
        mListView.setAdapter(mListViewAdapter);
        triggerPullToRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vacation_planning_plan_overview_fragment_layout, container, false);

        // Both arguments are read from the fragment's arguments, so the fragment must be created
        // with a bundle.
        mVacationPlanID = (UUID) getArguments().getSerializable("vacationPlanID");
        mVacationPlanName = getArguments().getString("vacationPlanName");

        // Views, listeners and menu registration are set up only when both the plan ID and the
        // plan name are present.
        if (mVacationPlanID != null && mVacationPlanName != null) {
            mHeaderTextView = (TextView) view.findViewById(R.id.vacation_planning_plan_overview_fragment_header_textview);
            mHeaderTextView.setText(mVacationPlanName);

            mDoneButton = (TextView) view.findViewById(R.id.vacation_planning_plan_overview_fragment_submit_button);
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without edits, Done just goes back and no request is sent.
                    if (mChangesDidHappen) {
                        JSONArray slotPreferencesJsonArray = new JSONArray();
                        for (VacationPlanningOverviewListItem vacationPlanningOverviewListItem : mVacationPlanningOverviewListItem) {
                            if (vacationPlanningOverviewListItem instanceof VacationPlanOverviewSlot) {
                                VacationPlanOverviewSlot vacationPlanOverviewSlot = (VacationPlanOverviewSlot) vacationPlanningOverviewListItem;
                                for (VacationPlanOverviewSlotPreference vacationPlanOverviewSlotPreference : vacationPlanOverviewSlot.getSlotPreferences()) {
                                    // Preferences whose ID equals new UUID(0, 0) are not sent.
                                    // Each other preference gets its position in its slot's
                                    // preference list as its order. For example, with [A, zero-ID,
                                    // C], A gets order 0, C gets order 2, and the zero-ID entry is
                                    // skipped.
                                    if (!vacationPlanOverviewSlotPreference.getID().equals(new UUID(0, 0))) {
                                        vacationPlanOverviewSlotPreference.setOrder(vacationPlanOverviewSlot.getSlotPreferences().indexOf(vacationPlanOverviewSlotPreference));
                                        slotPreferencesJsonArray.put(vacationPlanOverviewSlotPreference.serialize());
                                    }
                                }
                            }
                        }
                        // The activity is captured before the asynchronous call so that the
                        // progress dialog can still be hidden when the callback runs.
                        final ESSParentActivity parentActivity = (ESSParentActivity) getActivity();
                        parentActivity.showProgressDialog();
                        ESSApplication.getHTTPRequestsHandler().storeVacationPlanLeavesSlotPreferencesOrder(slotPreferencesJsonArray, new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject responseObj) {
                                // Navigates back only when the response helper reports success and
                                // the fragment is still attached. The dialog is hidden in either
                                // case.
                                if (JSONResponseHelper.processVacationPlanLeavesSlotPreferencesOrderResponse(responseObj)) {
                                    if (isAdded()) {
                                        getActivity().onBackPressed();
                                    }
                                }
                                parentActivity.hideProgressDialog();
                            }

                            @Override
                            public void onFailure() {
                                parentActivity.hideProgressDialog();
                            }
                        });
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            mListView = (ListView) view.findViewById(R.id.vacation_planning_plan_overview_fragment_listview);

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.vacation_planning_plan_overview_fragment_swipe_refresh_layout);

            // Setting the color scheme for the swipe refresh layout
            mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light,
                    R.color.belratro_orange, android.R.color.holo_red_light);

            // Setting the on refresh action for the swipe refresh layout
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pullToRefreshAction();
                }
            });
            // Registers the list so that context menus opened from its rows, including the one
            // opened through EmptySlotPressed, are built by onCreateContextMenu.
            registerForContextMenu(mListView);
            // Needed so that onCreateOptionsMenu is called and can hide the host's menu items.
            setHasOptionsMenu(true);
        }
        return view;
    }

    public enum RowType {
        LEAVE_KIND,
        LEAVE_TYPE,
        SLOT,
        SLOT_PREFERENCE
    }
    /**
     * The contract every list row implements: it reports its own view type and creates or reuses
     * its own row view. The view type must be below the RowType count that the adapter reports.
     */
    public interface VacationPlanningOverviewListItem {

        int getViewType();
        View getView(LayoutInflater inflater, View convertView);
    }

    /**
     * Receives the chosen leave type record, the leave kind record it belongs to, the pressed
     * slot's ID and its order.
     */
    public interface OnVacationPlanningPlanOverviewRequestListener {
        void OnVacationPlanningPlanOverviewRequestListener(VacationPlanOverviewLeaveTypeRecord vacationPlanOverviewLeaveTypeRecord,
                                                           VacationPlanOverviewLeaveKindRecords vacationPlanOverviewLeaveKindRecords,
                                                           UUID mSlotIDToRequest,
                                                           int order);
    }

    /**
     * Builds the menu from the leave kind record that the last empty slot press stored. With
     * exactly one leave type there is a single request entry. Otherwise a header is added, plus
     * one entry per leave type whose order is that type's index. For three types the orders are 0,
     * 1 and 2, and onContextItemSelected maps an order back with get(order). Any exception is
     * logged and reported through notifyForError.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (mVacationPlanOverviewLeaveKindRecordToRequest.getLeaveTypeRecords().size() == 1) {
                menu.add(R.id.vacation_planning_plan_overview_context_menu,
                        R.id.vacation_planning_plan_overview_context_menu_request_action,
                        0,
                        getString(R.string.vacation_planning_overview_fragment_context_menu_request));
            } else {
                menu.setHeaderTitle(getString(R.string.vacation_planning_overview_fragment_context_menu_request));
                for (VacationPlanOverviewLeaveTypeRecord vacationPlanOverviewLeaveTypeRecord : mVacationPlanOverviewLeaveKindRecordToRequest.getLeaveTypeRecords()) {
                    menu.add(R.id.vacation_planning_plan_overview_context_menu,
                            R.id.vacation_planning_plan_overview_context_menu_leave_type_request_action,
                            mVacationPlanOverviewLeaveKindRecordToRequest.getLeaveTypeRecords().indexOf(vacationPlanOverviewLeaveTypeRecord),
                            vacationPlanOverviewLeaveTypeRecord.getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (item.getGroupId() == R.id.vacation_planning_plan_overview_context_menu) {
                if (item.getItemId() == R.id.vacation_planning_plan_overview_context_menu_request_action) {
                    if (mOnVacationPlanningPlanOverviewRequestListener != null) {
                        // The single-entry menu always requests the first and only leave type
                        // record.
                        mOnVacationPlanningPlanOverviewRequestListener.OnVacationPlanningPlanOverviewRequestListener
                                (mVacationPlanOverviewLeaveKindRecordToRequest.getLeaveTypeRecords().get(0),
                                        mVacationPlanOverviewLeaveKindRecordToRequest,
                                        mSlotIDToRequest, mOrderToRequest);
                        getActivity().onBackPressed();
                    }
                } else if (item.getItemId() == R.id.vacation_planning_plan_overview_context_menu_leave_type_request_action) {
                    if (mOnVacationPlanningPlanOverviewRequestListener != null) {
                        // The item's order was set to the leave type's index when the menu was
                        // built, so it selects the matching record.
                        mOnVacationPlanningPlanOverviewRequestListener.OnVacationPlanningPlanOverviewRequestListener
                                (mVacationPlanOverviewLeaveKindRecordToRequest.getLeaveTypeRecords().get(item.getOrder()),
                                        mVacationPlanOverviewLeaveKindRecordToRequest,
                                        mSlotIDToRequest, mOrderToRequest);
                        getActivity().onBackPressed();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        // Returns the superclass result even when the entry was handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * A list adapter that delegates each row's view to the item itself.
     */
    class CustomListViewAdapter extends BaseAdapter {
        private List<VacationPlanningOverviewListItem> mItems = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;

        public CustomListViewAdapter(Context context, List<VacationPlanningOverviewListItem> items) {
            mContext = context;
            mItems = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Returns one view type per RowType constant, so the ListView keeps a separate
            // recycling pool for each kind of row.
            return RowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getViewType();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public VacationPlanningOverviewListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so the IDs cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VacationPlanningOverviewListItem item = getItem(position);
            // convertView comes from the pool of this row's view type, so the item can reuse a
            // view built for the same kind of row.
            return item.getView(mInflater, convertView);
        }
    }

    private void triggerPullToRefresh() {
        // Posted to the layout's message queue so that the spinner is switched on after the view
        // has been laid out, then the load starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fire off refresh
                mSwipeRefreshLayout.setRefreshing(true);
                pullToRefreshAction();
            }
        });
    }

    /**
     * Both the first load and each swipe gesture come through here to refetch the overview.
     */
    private void pullToRefreshAction() {
        getVacationPlanningOverViewData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides every item already in the menu, including the host activity's items, so that this
        // screen shows no options.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requests the overview for the stored employee and plan. On success the list is rebuilt in
     * order: leave kind, then each of its records, each followed by its slots. One kind with two
     * records of two slots each gives seven rows: K, R1, S, S, R2, S, S.
     */
    private void getVacationPlanningOverViewData() {
        ESSApplication.getHTTPRequestsHandler().getVacationPlanOverview(ESSPreferences.EmployeeID(), mVacationPlanID, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                VacationPlanOverviewResponse vacationPlanOverviewResponse = JSONResponseHelper.processGetVacationPlanOverviewResponse(responseObj);
                if (vacationPlanOverviewResponse != null) {
                    // Skips the rebuild when the fragment has been detached while the request was
                    // running. The spinner is still stopped below.
                    if (isAdded()) {
                        mVacationPlanningOverviewListItem.clear();
                        for (VacationPlanOverviewLeaveKind vacationPlanOverviewLeaveKind : vacationPlanOverviewResponse.getLeaveKinds()) {
                            mVacationPlanningOverviewListItem.add(vacationPlanOverviewLeaveKind);
                            for (VacationPlanOverviewLeaveKindRecords vacationPlanOverviewLeaveKindRecords : vacationPlanOverviewLeaveKind.getLeaveKindRecords()) {
                                mVacationPlanningOverviewListItem.add(vacationPlanOverviewLeaveKindRecords);
                                for (VacationPlanOverviewSlot vacationPlanOverviewSlot : vacationPlanOverviewLeaveKindRecords.getSlotItems()) {
                                    vacationPlanOverviewSlot.setSwipeRefreshLayout(mSwipeRefreshLayout);
                                    vacationPlanOverviewSlot.setSlotID(vacationPlanOverviewSlot.getID());
                                    // Gives each slot its parent record, which the slot passes
                                    // back through EmptySlotPressed.
                                    vacationPlanOverviewSlot.setVacationPlanOverviewLeaveKindRecord(vacationPlanOverviewLeaveKindRecords);
                                    vacationPlanOverviewSlot.setVacationPlanOverviewSlotChangedListener(new VacationPlanOverviewSlot.VacationPlanOverviewSlotChangedListener() {
                                        @Override
                                        public void OnVacationPlanOverviewSlotChanged() {
                                            mChangesDidHappen = true;
                                        }

                                        @Override
                                        public void EmptySlotPressed(View selectedView, VacationPlanOverviewLeaveKindRecords vacationPlanOverviewLeaveKindRecords, UUID slotID, int order) {
                                            mVacationPlanOverviewLeaveKindRecordToRequest = vacationPlanOverviewLeaveKindRecords;
                                            mOrderToRequest = order;
                                            mSlotIDToRequest = slotID;
                                            // Opening the menu on the pressed view leads to
                                            // onCreateContextMenu, which reads the fields set just
                                            // above.
                                            selectedView.showContextMenu();
                                        }
                                    });
                                    mVacationPlanningOverviewListItem.add(vacationPlanOverviewSlot);
                                }
                            }
                        }
                        // A refresh replaces all rows. Any unsaved reordering is lost, although
                        // mChangesDidHappen stays true.
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
                // Stop refresh animation
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                // Stop refresh animation
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every options item unhandled, so normal menu processing
        // continues.
        return false;
    }
}
