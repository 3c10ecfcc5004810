package com.belratro.mobile.android.ess.requests.responseobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationPlanningPlanOverviewFragment;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the VacationPlanOverviewSlot object.
 */

public class VacationPlanOverviewSlot implements VacationPlanningPlanOverviewFragment.VacationPlanningOverviewListItem {
    /**
     * The unique identifier of the VacationPlanOverviewSlot.
     */
    private String mKey;

    /**
     * The number of all vacation plan preferences for the Slot.
     */
    private int mPreferencesCount;

    /**
     * The ID of the VacationPlanOverviewSlot.
     */
    private UUID mID;

    /**
     * The SlotPreferences of the VacationPlanOverviewSlot.
     */
    private List<VacationPlanOverviewSlotPreference> mSlotPreferences = new ArrayList<VacationPlanOverviewSlotPreference>();

    /**
     * The VacationPlanOverviewSlotChanged listener.
     */
    private VacationPlanOverviewSlotChangedListener mVacationPlanOverviewSlotChangedListener;

    /**
     * The Slot ID.
     */
    private UUID mSlotID;

    /**
     * The Slot VacationPlanOverviewLeaveKindRecords.
     */
    private VacationPlanOverviewLeaveKindRecords mVacationPlanOverviewLeaveKindRecord;

    /**
     * This must be set before the row is shown, because the scroll listener in getView calls it
     * without a null check.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * VacationPlanOverviewSlot basic constructor.
     */
    public VacationPlanOverviewSlot() {}

    /**
     * VacationPlanOverviewSlot constructor from JSONObject
     * @param jsonVacationPlanOverviewSlot the JSON data for the VacationPlanOverviewSlot
     * @throws JSONException
     */
    public VacationPlanOverviewSlot(JSONObject jsonVacationPlanOverviewSlot) throws JSONException {
        deserializeFromJson(jsonVacationPlanOverviewSlot);
    }

    /**
     * Sets the Slot ID .
     * @param id the Slot ID.
     */
    public void setSlotID(UUID id) {
        this.mSlotID = id;
    }

    /**
     * Sets the VacationPlanOverviewLeaveKindRecords.
     * @param vacationPlanOverviewLeaveKindRecord VacationPlanOverviewLeaveKindRecords.
     */
    public void setVacationPlanOverviewLeaveKindRecord(VacationPlanOverviewLeaveKindRecords vacationPlanOverviewLeaveKindRecord) {
        this.mVacationPlanOverviewLeaveKindRecord = vacationPlanOverviewLeaveKindRecord;
    }

    /**
     * Sets the VacationPlanOverviewSlotChanged listener.
     * @param vacationPlanOverviewSlotChangedListener VacationPlanOverviewSlotChanged listener.
     */
    public void setVacationPlanOverviewSlotChangedListener(VacationPlanOverviewSlotChangedListener vacationPlanOverviewSlotChangedListener) {
        this.mVacationPlanOverviewSlotChangedListener = vacationPlanOverviewSlotChangedListener;
    }

    /**
     * Sets the swipe refresh layout.
     * @param swipeRefreshLayout the swipe refresh layout.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Returns the preferences count of the VacationPlanOverviewSlot.
     * @return the preferences count of the VacationPlanOverviewSlot.
     */
    public int getPreferencesCount() {
        return mPreferencesCount;
    }

    /**
     * Sets the preferences count of the VacationPlanOverviewSlot.
     * @param mPreferencesCount the preferences count of the VacationPlanOverviewSlot.
     */
    public void setPreferencesCount(int mPreferencesCount) {
        this.mPreferencesCount = mPreferencesCount;
    }

    /**
     * Returns the ID of the VacationPlanOverviewSlot.
     * @return the ID of the VacationPlanOverviewSlot.
     */
    public UUID getID() {
        return mID;
    }

    /**
     * Sets the ID of the VacationPlanOverviewSlot.
     * @param mID the ID of the VacationPlanOverviewSlot.
     */
    public void setID(UUID mID) {
        this.mID = mID;
    }

    /**
     * Gets the SlotPreferences list of the VacationPlanOverviewSlot.
     * @return the SlotPreferences list of the VacationPlanOverviewSlot.
     */
    public List<VacationPlanOverviewSlotPreference> getSlotPreferences() {
        return mSlotPreferences;
    }

    /**
     * Sets the SlotPreferences list of the VacationPlanOverviewSlot.
     * @param slotPreferences the SlotPreferences of the VacationPlanOverviewSlot.
     */
    public void setSlotPreferences(List<VacationPlanOverviewSlotPreference> slotPreferences) {
        this.mSlotPreferences = slotPreferences;
    }

    /**
     * Gets the unique identifier of the VacationPlanOverviewSlot.
     * @return the unique identifier of the VacationPlanOverviewSlot.
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Sets the unique identifier of the VacationPlanOverviewSlot.
     * @param key the unique identifier of the VacationPlanOverviewSlot.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * Gets the VacationPlanOverviewSlot key.
     * @return the VacationPlanOverviewSlot key.
     */
    @Override
    public String toString() {
        return mKey;
    }

    /**
     * Sets the fields of the VacationPlanOverviewSlot.
     *
     * @param jsonVacationPlanOverviewSlot the JSON data for the VacationPlanOverviewSlot
     *
     * @throws JSONException
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public void deserializeFromJson(JSONObject jsonVacationPlanOverviewSlot) throws JSONException, NullPointerException, IllegalArgumentException {
        // Set the VacationPlanOverviewSlot key (text)
        mKey = jsonVacationPlanOverviewSlot.getString("Key");
        // Set the number of all vacation plan preferences for the Slot
        mPreferencesCount = jsonVacationPlanOverviewSlot.optInt("PreferencesCount");
        // Set the VacationPlanOverviewSlot ID (uuid)
        mID = UUID.fromString(jsonVacationPlanOverviewSlot.getString("ID"));
        // Set the VacationPlanOverviewSlot SlotPreferences array (array)
        JSONArray slotPreferencesJSONArray = jsonVacationPlanOverviewSlot.optJSONArray("SlotPreferences");
        mSlotPreferences = new ArrayList<VacationPlanOverviewSlotPreference>();

        if (slotPreferencesJSONArray != null)
        {
            for (int i = 0; i < slotPreferencesJSONArray.length(); i++) {
                mSlotPreferences.add(new VacationPlanOverviewSlotPreference(slotPreferencesJSONArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public int getViewType() {
        return VacationPlanningPlanOverviewFragment.RowType.SLOT.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.vacation_planning_plan_overview_slot_row_layout, null);
        } else {
            view = convertView;
        }

        TextView tv = (TextView)view.findViewById(R.id.vacation_planning_plan_overview_slot_row_name_textView);
        tv.setText(VacationPlanOverviewSlot.this.toString());

        // Every getView call attaches a new adapter, controller and listeners, and these fields
        // then refer to the list view of the most recent call.
        mSlotReorderingListView = (DragSortListView)view.findViewById(R.id.vacation_planning_plan_overview_slot_row_reordering_listView);

        // The adapter is given mSlotPreferences itself, so reordering through the adapter changes
        // this slot's list order directly.
        mSlotReorderingListAdapter = new ReorderingListAdapter(ESSApplication.getAppContext(), mSlotPreferences);

        mSlotReorderingListView.setAdapter(mSlotReorderingListAdapter);

        // Make the DragSortListView controller for manipulation
        ReorderingController controller = new ReorderingController(mSlotReorderingListView);
        // The controller is both the moving-view manager and the touch listener, so drags are
        // detected from touches on the list.
        mSlotReorderingListView.setFloatViewManager(controller);
        mSlotReorderingListView.setOnTouchListener(controller);
        mSlotReorderingListView.setDragEnabled(true);
        // Define what will happen on drop of the view to the new list position
        mSlotReorderingListView.setDropListener(onReorderDrop);

        // When an empty slot of the reordering list is clicked, forward it to the listener
        mSlotReorderingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a preference whose ID equals new UUID(0, 0) is forwarded; clicks on any
                // other preference do nothing here.
                boolean isEmptySlot = mSlotPreferences.get(i).getID().equals(new UUID((long)0, (long)0));
                if (isEmptySlot && mVacationPlanOverviewSlotChangedListener != null) {
                    // The leave kind record and slot ID are whatever the setters supplied, and
                    // they are null if the setters were never called.
                    mVacationPlanOverviewSlotChangedListener.EmptySlotPressed(view, mVacationPlanOverviewLeaveKindRecord, mSlotID, i);
                }

            }
        });

        mSlotReorderingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children there is nothing to measure, so the refresh state is left
                // unchanged.
                if (mSlotReorderingListView != null && mSlotReorderingListView.getChildCount() > 0) {
                    // Pull-to-refresh only when the list is at the top and no item is being dragged
                    boolean valueToSet = mSlotReorderingListView.getFirstVisiblePosition() == 0 && !mDragging;
                    mSwipeRefreshLayout.setEnabled(valueToSet);
                }

            }
        });

        // Fixes the list height to the total height of its items, so every preference shows at
        // once without inner scrolling.
        setListViewHeightBasedOnChildren(mSlotReorderingListView);

        return view;
    }

    /**
     * Example: three items of 40 px with a 2 px divider give 120 + 2 * 2 + 10 = 134 px. With no
     * items the height is 10 minus one divider height.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // Pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i=0; i<listAdapter.getCount(); i++) {
            // Each item is inflated fresh, with no convertView, only to be measured, and is then
            // discarded.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural height without any width constraint.
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
        // Reassigning the params makes the view request a new layout; changing the height field
        // alone would not.
        listView.setLayoutParams(params);
    }

    /**
     * The DragSortListView that holds the reordered events.
     */
    private DragSortListView mSlotReorderingListView;

    // Temporary events for ordering
    private ReorderingListAdapter mSlotReorderingListAdapter;

    /**
     * Defines what will happen on drop of the view to the new list position.
     */
    private DragSortListView.DropListener onReorderDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // Cannot drop in same place
            if(from != to){
                // Moving is just a remove+insert in the adapter
                VacationPlanOverviewSlotPreference item = mSlotReorderingListAdapter.getItem(from);
                // The item is removed before it is inserted, so `to` is an index into the
                // shortened list. Example: [A, B, C] with drop(0, 2) becomes [B, C] and then [B,
                // C, A].
                mSlotReorderingListAdapter.remove(item);
                mSlotReorderingListAdapter.insert(item, to);
            }
        }
    };

    /**
     * This is true from the creation of the dragged view until its destruction, and it keeps
     * pull-to-refresh disabled during a drag.
     */
    private boolean mDragging = false;

    /**
     * Drag behaviour for the reordering list. Drags start only from the handle view and show a
     * copy of the row while moving.
     */
    private class ReorderingController extends DragSortController {

        DragSortListView mDragSortListView;

        public ReorderingController(DragSortListView dragSortListView) {
            super(dragSortListView);

            setDragHandleId(R.id.vacation_request_fragment_reordering_listview_item_reorder_handle);
            setDragInitMode(0);
            mDragSortListView = dragSortListView;
        }

        @Override
        public View onCreateFloatView(int position) {
            if (mVacationPlanOverviewSlotChangedListener != null) {
                // Fires when the drag starts, before any drop has reordered the list, so the
                // listener sees the old order.
                mVacationPlanOverviewSlotChangedListener.OnVacationPlanOverviewSlotChanged();
            }

            mDragging = true;

            // The moving view is a fresh view built by the adapter for that position, not the row
            // itself.
            return mSlotReorderingListAdapter.getView(position, null, mDragSortListView);
        }

        @Override
        public void onDestroyFloatView(View itemView) {
            mDragging = false;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Returns the position of the row whose drag handle was touched; a touch outside a
            // handle does not start a drag.
            return super.dragHandleHitPosition(ev);
        }
    }

    /**
     * Shows each preference's name. Because it wraps the slot's own list, remove and insert act on
     * mSlotPreferences.
     */
    class ReorderingListAdapter extends ArrayAdapter<VacationPlanOverviewSlotPreference> {

        Context context;

        List<VacationPlanOverviewSlotPreference> eventList = new ArrayList<VacationPlanOverviewSlotPreference>();

        private LayoutInflater mInflater;

        public ReorderingListAdapter(Context context, List<VacationPlanOverviewSlotPreference> objects) {
            super(context, 0, objects);

            this.context     = context;
            // This is the same list object passed to the ArrayAdapter, so after a remove or insert
            // eventList reads in the new order.
            this.eventList     = objects;
            this.mInflater    = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            return eventList.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if(view == null) {
                // Inflated against the parent without attaching it, so the list's layout params
                // apply to the item.
                view = mInflater.inflate(R.layout.vacation_request_fragment_reording_listview_item_layout, parent, false);
            }

            TextView holodayHalfTextView = (TextView)view.findViewById(R.id.vacation_request_fragment_reordering_listview_item_title_textview);
            holodayHalfTextView.setText(eventList.get(position).getName());
            return view;
        }
    }

    /**
     * Interface definition for callbacks invoked by the VacationPlanOverviewSlot.
     */
    public interface VacationPlanOverviewSlotChangedListener {
        /**
         * Called when an empty slot preference is pressed.
         */
        public void EmptySlotPressed(View view, VacationPlanOverviewLeaveKindRecords leaveKindRecords, UUID slotUuid, int position);

        /**
         * Called when a slot preference starts being dragged.
         */
        public void OnVacationPlanOverviewSlotChanged();
    }
}
