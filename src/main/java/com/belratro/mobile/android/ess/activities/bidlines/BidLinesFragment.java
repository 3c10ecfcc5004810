/*
 * Shows the employee's posted bid lines as a grouped list that can be sorted by dragging. The user
 * can mark lines as selected and reorder them inside their own group, then send the result to the
 * server. A swipe-refresh, or the post in triggerPullToRefresh, calls getBidLineGroups. That
 * method refills the shared mBidLinesGroups list and then builds a fresh adapter and
 * SectionController around it, because both read the group header positions only once, when built.
 * Row taps flip a line's selected flag, and the save button walks the same list to number the
 * selected lines and post them. The mDragging flag links the drag controller to the scroll
 * listener, so pull-to-refresh stays off during a drag.
 */
package com.belratro.mobile.android.ess.activities.bidlines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.BidLine;
import com.belratro.mobile.android.ess.datamodel.BidLineGroup;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidLinesFragment extends ESSParentFragment {

    private DragSortListView mBidLineListView;
    private BidLinesFragmentListViewAdapter mBidLineListViewAdapter;
    private TextView mSaveButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Cleared on the first details-arrow tap and set back to true only in onFragmentResume, so
     * further arrow taps are ignored until then.
     */
    private boolean enableTouch = true;

    /**
     * Shared model list. Each adapter is built on this same instance, so the clear and addAll in
     * getBidLineGroups, the selection toggles and the drag reorders all act on the data the list
     * shows and the save button sends.
     */
    private ArrayList<BidLineGroup> mBidLinesGroups = new ArrayList<>();

    /**
     * True from the controller's onCreateFloatView until its onDestroyFloatView. The scroll
     * listener reads it to keep pull-to-refresh off while a row is being dragged.
     */
    private boolean mDragging = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bid_lines_fragment_layout,
                container, false);

        mBidLineListView = (DragSortListView) rootView.findViewById(R.id.bid_lines_fragment_listview);
        mSaveButton = (TextView) rootView.findViewById(R.id.bid_lines_fragment_save_button);

        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout)
                rootView.findViewById(R.id.bid_lines_fragment_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue,
                android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                                                     @Override
                                                     public void onRefresh() {

                                                         getBidLineGroups();
                                                     }
                                                 }
        );

        // Check if save button should be visible or not
        if (!ESSPreferences.CanBidForBidLines()) {

            mSaveButton.setVisibility(View.GONE);
        }

        // At this point mBidLinesGroups is still empty, so this adapter has no header positions.
        // getBidLineGroups replaces both it and the controller once data arrives.
        mBidLineListViewAdapter = new BidLinesFragmentListViewAdapter(getActivity(), mBidLinesGroups);
        mBidLineListView.setAdapter(mBidLineListViewAdapter);
        mBidLineListView.setDropListener(mBidLineListViewAdapter);

        // Set as both float view manager and touch listener, so this one object decides which
        // touches start a drag and where the floating row may go.
        SectionController controller = new SectionController(mBidLineListView, mBidLineListViewAdapter);
        controller.setDragHandleId(R.id.bid_lines_fragment_listview_item_reorder_handle);
        controller.setDragInitMode(0);

        mBidLineListView.setFloatViewManager(controller);
        mBidLineListView.setOnTouchListener(controller);

        mBidLineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int groupPosition = mBidLineListViewAdapter.getGroupNumberForItemPosition(position);

                BidLine item = mBidLinesGroups.get(groupPosition).getBidLines()
                        .get(position - mBidLineListViewAdapter.getSeparatorPositions()
                                .get(groupPosition) - 1);

                // Only the model flag changes here. getView copies it onto the list's checked
                // state, and the save button reads it to decide which lines get an order number.
                item.setSelected(!item.isSelected());
            }
        });

        mBidLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Allow pull to refresh only at the top of the list and while not dragging
                if (mBidLineListView == null || mBidLineListView.getChildCount() <= 0) {
                    return;
                }
                // Refresh is allowed only while row 0 is the first visible row and mDragging is
                // false, so vertical movement of a dragged row is not taken as a pull gesture.
                // With no rows laid out, the early return above keeps the previous state.
                boolean enabled = mBidLineListView.getFirstVisiblePosition() == 0 && !mDragging;

                mSwipeRefreshLayout.setEnabled(enabled);
            }
        });

        // Save Button OnClick Listener
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty list nothing is sent and no progress dialog is shown.
                if (mBidLinesGroups.size() > 0) {

                    // Show progress dialog
                    ((ESSParentActivity) getActivity()).showProgressDialog();

                    JSONArray jsonArray = new JSONArray();

                    // Iterate groups of bid lines
                    for (BidLineGroup bidLineGroup : mBidLinesGroups) {

                        // Numbering restarts at 1 for each group and follows the current on-screen
                        // order. Only selected lines are numbered: for lines A (selected), B (not
                        // selected) and C (selected), A gets 1, C gets 2, and B keeps the order it
                        // already had.
                        int selectedOrder = 1;

                        // Iterate bid lines of group and add them to serialized array
                        for (BidLine bidLine : bidLineGroup.getBidLines()) {

                            // If the bid line is selected set the order
                            if (bidLine.isSelected()) {

                                bidLine.setOrder(selectedOrder);
                                selectedOrder += 1;
                            }

                            // Every line is serialized whether selected or not, so the request
                            // carries the whole set with each line's flags and orders.
                            jsonArray.put(bidLine.serializeToJson());
                        }
                    }

                    ESSApplication.getHTTPRequestsHandler().updateEmployeeBidLineActivations(ESSPreferences.EmployeeID(),
                            jsonArray, new HTTPResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {

                                    // Only a response the helper accepts triggers a reload from
                                    // the server; the dialog is hidden in both cases.
                                    if (JSONResponseHelper.processUpdateEmployeeBidLineActivations(response)) {

                                        // Fetch data source
                                        triggerPullToRefresh();
                                    }

                                    // Hide progress dialog
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }

                                @Override
                                public void onFailure() {

                                    // Hide progress dialog
                                    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                                }
                            });
                }
            }
        });

        // Return the view of the fragment
        return rootView;
    }

    /**
     * Loading starts once the view exists, because triggerPullToRefresh posts to
     * mSwipeRefreshLayout, which onCreateView has just assigned.
     */
    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {

        // Fetch data source
        triggerPullToRefresh();
    }

    // Notify user for update from server and get bid lines
    private void triggerPullToRefresh() {

        // Posting queues the body on the layout's message queue instead of running it now, so the
        // spinner is switched on after the current creation pass. Used both for the first load and
        // after a successful save.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {


                mSwipeRefreshLayout.setRefreshing(true);

                // getBidLineGroups stops the spinner itself in every outcome: a parsed list, an
                // unparseable response, or a failure.
                getBidLineGroups();
            }
        });
    }

    /**
     * Fetches the employee's posted bid lines and rebuilds the list from them. A null parse result
     * leaves the list as it was. An empty result clears it and shows an alert. A non-empty result
     * builds a new adapter and drag controller, since both take the header positions only when
     * constructed.
     */
    private void getBidLineGroups() {

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        ESSApplication.getHTTPRequestsHandler().getEmployeePostedBidLines(ESSPreferences.EmployeeID(), new HTTPResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                final ArrayList<BidLineGroup> newBidLineGroupList = JSONResponseHelper.processGetEmployeePostedBidLinesResponse(response);

                if (newBidLineGroupList != null) {

                    // Cleared and refilled in place instead of being replaced, because the current
                    // adapter holds this same list instance.
                    mBidLinesGroups.clear();
                    mBidLinesGroups.addAll(newBidLineGroupList);

                    // In this branch the previous adapter is kept. It reads the now-empty shared
                    // list, so the notifyDataSetChanged posted below redraws it with no rows.
                    if (newBidLineGroupList.size() == 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(getString(R.string.bid_lines_fragment_no_jobs_available_alert_title));
                        builder.setMessage(getString(R.string.bid_lines_fragment_no_jobs_available_alert_text))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.bid_lines_fragment_no_jobs_available_alert_ok_text), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // Hide progress dialog
                        ((ESSParentActivity) getActivity()).hideProgressDialog();

                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {

                        // Set list view adapter
                        mBidLineListViewAdapter = new BidLinesFragmentListViewAdapter(getActivity(), mBidLinesGroups);
                        mBidLineListViewAdapter.setOnBidLineDetailsArrowClickedListener(new BidLinesFragmentListViewAdapter.OnBidLineDetailsArrowClickedListener() {

                            @Override
                            public void OnBidLineDetailsArrowClicked(BidLine bidLine) {

                                // The flag is cleared before anything else, so a quick second tap
                                // on any arrow is ignored.
                                if (enableTouch) {

                                    setEnabledTouches(false);

                                    // Get activity reference
                                    FragmentActivity activity = getActivity();

                                    // If activity is null return immediately
                                    if (activity == null) {
                                        return;
                                    }

                                    // Check if already exists a bid line details fragment
                                    // can show only one per activity
                                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bidLineDetailsFragment");
                                    // The same tag is used to look up, add and back-stack the
                                    // fragment, so while one details fragment is present a tap
                                    // adds nothing.
                                    if (prev == null) {

                                        // Create and show the bid line details fragment
                                        BidLineDetailsFragment newFragment = new BidLineDetailsFragment();

                                        // Start animations
                                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                                        // Added on top of the activity's root layout and pushed on
                                        // the back stack, so Back removes it and plays the last
                                        // two animations given above.
                                        ft.add(R.id.calendar_list_activity_root_layout, newFragment, "bidLineDetailsFragment");
                                        ft.addToBackStack("bidLineDetailsFragment");


                                        Bundle args = new Bundle();
                                        // The details fragment receives only the activation ID, as
                                        // a string under the activationID key.
                                        args.putString("activationID", bidLine.getActivationID().toString());
                                        newFragment.setArguments(args);

                                        // Commit transaction
                                        ft.commit();
                                    }
                                }
                            }
                        });
                        // The drop listener has to be this same adapter, because drop edits the
                        // group lists using this adapter's header positions.
                        mBidLineListView.setAdapter(mBidLineListViewAdapter);
                        mBidLineListView.setDropListener(mBidLineListViewAdapter);

                        // A new controller is required because SectionController copies the
                        // adapter's header positions when built. The one from onCreateView still
                        // holds the empty list from the first adapter.
                        SectionController controller = new SectionController(mBidLineListView, mBidLineListViewAdapter);
                        controller.setDragHandleId(R.id.bid_lines_fragment_listview_item_reorder_handle);
                        controller.setDragInitMode(0);

                        mBidLineListView.setFloatViewManager(controller);
                        mBidLineListView.setOnTouchListener(controller);

                        // Set scrollable view part for dragging listview (height * value = offset)
                        mBidLineListView.setDragScrollStart(0.33f);

                        // Enable dragging listview
                        mBidLineListView.setDragEnabled(true);

                        // Set alpha of moving view to 0.6
                        mBidLineListView.setFloatAlpha(0.6f);
                    }

                    // Notify dataset change
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Queued on the looper of the thread that created the Handler, so it
                            // runs after this response callback returns. getActivity is checked
                            // because the fragment may be detached by then.
                            mBidLineListViewAdapter.notifyDataSetChanged();

                            mSwipeRefreshLayout.setRefreshing(false);

                            // Hide progress dialog
                            if (getActivity() != null) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }
                    });
                } else {

                    final ArrayList<BidLineGroup> emptyBidLineGroups = new ArrayList<>();

                    mSwipeRefreshLayout.setRefreshing(false);

                    // Hide progress dialog
                    if (getActivity() != null) {
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure() {

                // On failure the list keeps its previous data; only the spinner and dialog are
                // cleared, after a 100 ms delay.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        mSwipeRefreshLayout.setRefreshing(false);


                        // Hide progress dialog
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                };
                handler.postDelayed(runnable, 100);
            }
        });

    }

    private void setEnabledTouches(boolean enable) {

        // Reset Enable touch
        enableTouch = enable;
    }

    /**
     * Runs only while the fragment is added. It is the only place that sets enableTouch back to
     * true, which re-enables the details arrow.
     */
    @Override
    public void onFragmentResume() {

        if (isAdded()) {

            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.bid_lines_fragment_title));

            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();

            // Enable side menu
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);

            // Enable action bar buttons
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);

            // Enabled touches
            setEnabledTouches(true);
        }
    }

    @Override
    public void onResume() {
        // Casts the host to CalendarListActivity, so this fragment must be shown inside one.
        super.onResume();

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.bid_lines_fragment_title));

        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();

        // Enable side menu
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);

        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Drag controller that keeps every drag inside one group. It refuses to start on header rows,
     * sets mDragging for the drag's duration, and clamps the floating row between the header above
     * and the header below the row it started from.
     */
    private class SectionController extends DragSortController {

        private int position;
        /**
         * The float view's height at the first drag callback. It is kept for the controller's
         * whole life and used as the minimum when the row is stretched.
         */
        private int origHeight = -1;
        DragSortListView listview;
        private BidLinesFragmentListViewAdapter listAdapter;
        /**
         * Taken from the adapter when built, which is why getBidLineGroups makes a new controller
         * each time it replaces the adapter.
         */
        private List<Integer> separatorPositions;

        public SectionController(DragSortListView listview,
                                 BidLinesFragmentListViewAdapter listAdapter) {
            super(listview, R.id.bid_lines_fragment_listview_item_reorder_handle, 0, 0);
            // Rows can only be moved, never removed.
            setRemoveEnabled(false);

            this.listview = listview;
            this.listAdapter = listAdapter;

            this.separatorPositions = listAdapter.getSeparatorPositions();
        }

        @Override
        public int startDragPosition(MotionEvent event) {
            int res = super.dragHandleHitPosition(event);
            // dragHandleHitPosition gives -1 when no handle was hit. Header rows are refused here
            // as well, so a header never moves.
            if (separatorPositions.contains(res)) {
                return -1;
            }

            // Only start dragging from the left third of the row
            int viewWidth = listview.getWidth();
            int x = (int) event.getX();

            // With a list 900 pixels wide, width / 3 is 300, so a touch at x 250 on the handle
            // starts a drag and one at x 400 does not.
            if (x < viewWidth / 3) {
                return res;
            }

            return -1;
        }

        @Override
        public View onCreateFloatView(int position) {

            // Set dragging boolean variable to true
            mDragging = true;

            this.position = position;
            // Passing null as convertView makes getView inflate a new row, so the floating copy is
            // separate from the row still shown in the list.
            View v = listAdapter.getView(position, null, listview);

            if (!separatorPositions.contains(position)) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bid_lines_fragment_listview_dragging_item_backgroung));
            }

            v.getBackground().setLevel(10000);
            return v;
        }

        @Override
        public void onDragFloatView(View view, Point movingPoint, Point touchPoint) {

            int firstVisible = listview.getFirstVisiblePosition();
            int dividerHeight = listview.getDividerHeight();

            // Measured only once, because the code below may change the float view's height on
            // later calls.
            if (origHeight == -1) {
                origHeight = view.getHeight();
            }

            // Both bounds come from the row where the drag started, not from where it is now, so
            // they stay those of its original group. With headers at 0 and 4, a drag from row 2 is
            // bounded by 0 and 4; in the last group indexDown is -1.
            int indexUp = mBidLineListViewAdapter.getCloserSeparatorPositionUp(this.position);
            int indexDown = mBidLineListViewAdapter.getCloserSeparatorPositionDown(this.position);

            View onboundUp = null;
            if (indexUp != -1) {
                // getChildAt takes an index among the visible children, so the flat position is
                // shifted by firstVisible. A header scrolled off screen gives null and sets no
                // bound on that side.
                onboundUp = listview.getChildAt(indexUp - firstVisible);
            }
            View onboundDown = null;
            if (indexDown != -1) {
                onboundDown = listview.getChildAt(indexDown - firstVisible);
            }

            if (touchPoint.x > listview.getWidth() / 2) {

                // With a width of 1000 and touch x 800, a is (800 - 500) / 200 = 1.5, so the
                // target height is 1.5 times the original. At x 600, a is 0.5, and the max below
                // keeps the original height.
                float a = (float) (touchPoint.x - listview.getWidth() / 2) / (float) (listview.getWidth() / 5);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                int targetHeight = (int) (a * origHeight);
                params.height = Math.max(origHeight, targetHeight);

                view.setLayoutParams(params);
            }

            // Keep the moving view inside its own group
            if (onboundUp != null) {

                // The float view's top may not rise above the upper header's bottom plus one
                // divider.
                int checkUp = onboundUp.getBottom() + dividerHeight;
                if (movingPoint.y < checkUp) {
                    movingPoint.y = checkUp;
                }
            }
            if (onboundDown != null) {

                // The float view's top may go no lower than the next header's top minus one
                // divider and its own height, so its bottom stops just above that header.
                int checkDown = onboundDown.getTop() - dividerHeight - view.getHeight();

                if (movingPoint.y > checkDown) {
                    movingPoint.y = checkDown;
                }
            }
        }

        @Override
        public void onDestroyFloatView(View view) {

            // Set dragging boolean variable to false
            mDragging = false;

        }

    }
}
