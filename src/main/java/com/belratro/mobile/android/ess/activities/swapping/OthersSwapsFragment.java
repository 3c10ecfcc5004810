/*
 * Shows a day-by-day list of shift swaps that other employees offer, and lets the user trade,
 * accept or withdraw through a per-row context menu. Every fetch goes through getOthersSwaps,
 * which fills mListItems, the list the adapter reads directly. A pull-to-refresh, also started
 * once shortly after the view is created, rebuilds the list for DAYS_TO_LOAD_ON_STARTUP schedule
 * days from today. Scrolling near the end appends the next block after the last section footer. A
 * single-day refresh, started when the trading fragment reports edited dates, replaces only that
 * day's rows under its existing header. The isRefreshing flag is shared by all these paths.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import android.content.Context;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListNoScheduleItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionFooter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class OthersSwapsFragment extends ESSParentFragment {
    /**
     * Backing list for the adapter, which receives this same reference at construction, so any
     * change followed by notifyDataSetChanged shows on screen. Each loaded day is stored as a
     * section header, then its swap rows or one no-schedule row, then a section footer carrying
     * that day's calendar date.
     */
    private ArrayList<CalendarListItem> mListItems = new ArrayList<>();

    /**
     * Created in onCreateView but attached to the list only in onViewCreated's delayed runnable,
     * after the footer has been added.
     */
    private OthersSwapsListAdapter mOthersSwapsListViewAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set to true before a fetch starts and cleared in getOthersSwaps's success and failure
     * callbacks. The swipe, startup and scroll paths check it first, so a scroll during a running
     * fetch does not start a second fetch that would interleave rows.
     */
    private boolean isRefreshing = false;

    private ListView mOthersSwapsListView;

    /**
     * Inflated once and kept so it can be added again after onFailure removes it.
     */
    private View mOthersSwapsListViewFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views and wires the swipe, scroll and tap listeners. The adapter is created
        // here but not set until onViewCreated.
        View rootView = inflater.inflate(R.layout.others_swaps_fragment_layout, container, false);

        mOthersSwapsListView = rootView.findViewById(R.id.others_swaps_fragment_list_view);
        mSwipeRefreshLayout = rootView.findViewById(R.id.others_swaps_fragment_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light,
                R.color.belratro_orange, android.R.color.holo_red_light);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Claims the flag before fetching, so the scroll listener cannot start a
                        // parallel load. If a fetch is already running, the gesture is ignored and
                        // its spinner is stopped at once, because nothing would otherwise stop it.
                        if (!isRefreshing) {
                            isRefreshing = true;
                            pullToRefreshAction();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );

        // Inflated without a parent because the ListView attaches it later as a footer.
        mOthersSwapsListViewFooter = inflater.inflate(R.layout.calendar_list_footer, null);


        // loadMore appends the next block of days below what is already shown, using the same flag
        // guard as pull-to-refresh.
        mOthersSwapsListView.setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int firstVisibleItem, int visibleItemCount) {
                try {
                    if (!isRefreshing) {
                        isRefreshing = true;

                        // The footer is missing again if an earlier fetch failed, because
                        // onFailure removes it.
                        if (mOthersSwapsListView.getFooterViewsCount() == 0) {
                            mOthersSwapsListView.addFooterView(mOthersSwapsListViewFooter);
                        }
                        // Scrolls to the last data row so the footer, which acts as the loading
                        // indicator, comes into view.
                        mOthersSwapsListView.setSelection(mOthersSwapsListViewAdapter.getCount() - 1);

                        // Get last loaded day in the list and calculate the next days that have to be loaded
                        DateTime latestDate = null;
                        // Searches backwards for the newest section footer, since footers carry
                        // the calendar date of their day. That date is mapped back to the
                        // schedule-day start and moved to its end-of-day boundary, which becomes
                        // the start of the next block to fetch.
                        for (int i = mListItems.size() - 1; i >= 0; i--) {
                            if (mListItems.get(i) instanceof CalendarListSectionFooter) {
                                latestDate = SSDateUtils.endOfDay(
                                        SSDateUtils.calendarDayStartToScheduleDayStart(
                                                ((CalendarListSectionFooter) mListItems.get(i)).getDate(),
                                                ESSPreferences.OrganizationalUnitTimeZone(),
                                                ESSPreferences.ScheduleDayOffset()
                                        ),
                                        ESSPreferences.OrganizationalUnitTimeZone(),
                                        ESSPreferences.ScheduleDayOffset()
                                );
                                break;
                            }
                        }
                        // With no footer in the list (nothing loaded yet), the block starts at the
                        // beginning of today's schedule day instead.
                        if (latestDate == null)
                            latestDate = SSDateUtils.startOfDay(
                                    SSDateUtils.getNowInUTC(),
                                    ESSPreferences.OrganizationalUnitTimeZone(),
                                    ESSPreferences.ScheduleDayOffset()
                            );
                        // Each pass moves the end to the next schedule-day boundary. With
                        // DAYS_TO_LOAD_ON_STARTUP at 15, the window spans 15 days after
                        // latestDate. That length makes getOthersSwaps take its multi-day append
                        // branch instead of the single-day branch.
                        DateTime toBeFetchedEndDate = latestDate;

                        for (int j = 0; j < DAYS_TO_LOAD_ON_STARTUP; j++) {
                            toBeFetchedEndDate = SSDateUtils.endOfDay(toBeFetchedEndDate,
                                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                        }
                        // Get the jobs to swap for others
                        getOthersSwaps(latestDate, toBeFetchedEndDate, false);

                    }
                } catch (Exception e) {
                    // Any failure while computing dates or starting the request is logged and
                    // reported instead of escaping the scroll callback.
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }

            }
        });

        // Registering the ListView is what lets view.showContextMenu in onItemClick reach
        // onCreateContextMenu with an AdapterContextMenuInfo. Long-press is turned off below, so
        // the menu opens only from a tap.
        registerForContextMenu(mOthersSwapsListView);

        // Create the adapter
        mOthersSwapsListViewAdapter = new OthersSwapsListAdapter(getActivity(), mListItems);
        mOthersSwapsListView.setLongClickable(false);
        mOthersSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions from the list map straight to mListItems. The upper bound excludes the
                // footer view, whose position equals mListItems.size(). Position 0 holds a section
                // header after a full refresh, so skipping it loses no swap row. Headers, footers
                // and no-schedule rows open nothing.
                if (position > 0 && position < mListItems.size()) {
                    if (!(mListItems.get(position) instanceof CalendarListSectionFooter)) {
                        if (mListItems.get(position) instanceof JobSwapResponse) {
                            view.showContextMenu();
                        }

                    }
                }

            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Waits 200 ms on the main thread before setting up the list. The footer is added before
        // setAdapter, the order ListView needs to wrap the adapter with footer support. The blank
        // empty view keeps anything else from showing while mListItems is empty.
        new Handler().postDelayed(new Runnable() {
            /**
             * Sets up the list and loads the others' jobs to swap
             */
            @Override
            public void run() {

                // Add footer
                mOthersSwapsListView.addFooterView(mOthersSwapsListViewFooter);

                // Adding empty view
                mOthersSwapsListView.setEmptyView(new View(getActivity()));

                //Set adapter
                mOthersSwapsListView.setAdapter(mOthersSwapsListViewAdapter);

                // Get all others jobs to swap
                triggerPullToRefresh();
            }
        }, 200);
    }

    /**
     * Posting to the SwipeRefreshLayout runs this after the layout is attached, so the spinner can
     * show. The same isRefreshing guard as a manual swipe then decides whether to fetch or to
     * cancel the spinner. This is used at startup and after accept or withdraw succeeds.
     */
    private void triggerPullToRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         mSwipeRefreshLayout.setRefreshing(true);
                                         if (!isRefreshing) {
                                             isRefreshing = true;
                                             pullToRefreshAction();
                                         } else {
                                             mSwipeRefreshLayout.setRefreshing(false);
                                         }
                                     }
                                 }
        );
    }

    /**
     * Fetches a fresh window starting at the beginning of today's schedule day. The window ends
     * DAYS_TO_LOAD_ON_STARTUP day boundaries later (15 days). true makes getOthersSwaps clear the
     * list before rebuilding it.
     */
    private void pullToRefreshAction() {
        // Start fetching shifts from now for DAYS_TO_LOAD_ON_STARTUP days
        DateTime fetchStartDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(),
                ESSPreferences.ScheduleDayOffset());
        DateTime fetchEndDate = fetchStartDate;

        for (int i = 0; i < DAYS_TO_LOAD_ON_STARTUP; i++) {
            fetchEndDate = SSDateUtils.endOfDay(fetchEndDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        }

        getOthersSwaps(fetchStartDate, fetchEndDate, true);
    }

    /**
     * Requests others' swaps between startDate and endDate and merges the result into mListItems.
     * When endDate equals endOfDay(startDate), only that day's rows under its existing header are
     * replaced. Any other range is laid out as exactly DAYS_TO_LOAD_ON_STARTUP day sections from
     * startDate, whatever endDate is. Each outcome clears isRefreshing and stops the spinner,
     * except when the request itself throws.
     */
    private void getOthersSwaps(final DateTime startDate, final DateTime endDate, final boolean isPullToRefresh) {
        try {
            ESSApplication.getHTTPRequestsHandler().getOthersJobsToSwap(ESSPreferences.EmployeeID(), startDate, endDate,
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Get response
                            ArrayList<JobSwapResponse> otherResponses = JSONResponseHelper.processGetOthersJobsToSwapResponse(jsonObject);
                            // A null parse result, or a fragment that is no longer attached,
                            // leaves the list untouched. It still stops the spinner, frees the
                            // flag and hides any single-day progress dialog.
                            if (otherResponses != null && isAdded()) {
                                // Only a pull-to-refresh replaces the list. Scroll loads pass
                                // false and append.
                                if (isPullToRefresh) {
                                    // Clear
                                    mListItems.clear();
                                }

                                // handle the return results according to the start and end DateTime
                                if (endDate.isEqual(SSDateUtils.endOfDay(startDate, ESSPreferences.OrganizationalUnitTimeZone(),
                                        ESSPreferences.ScheduleDayOffset()))) {
                                    // If this is the case then check if there is already a CalendarListSectionHeader for the provided startDate
                                    ArrayList<CalendarListItem> toDeleteItems = new ArrayList<>();
                                    // A result of -1 means that day is not currently shown.
                                    // Nothing is inserted in that case, and only the progress
                                    // dialog is hidden below.
                                    int startDateSectionNumber = getSectionNumberForDate(startDate);
                                    if (startDateSectionNumber != -1) {
                                        // Found a section header
                                        // Firstly clear shifts
                                        int counter = startDateSectionNumber + 1;
                                        // Each section the multi-day branch builds has at least a
                                        // footer after its header, so the row after a found header
                                        // exists.
                                        CalendarListItem listItem = mListItems.get(counter);
                                        // Collects the day's current swap and no-schedule rows up
                                        // to the section footer. They are removed only after the
                                        // scan, so the indices stay valid while it walks.
                                        while (listItem instanceof JobSwapResponse || listItem instanceof CalendarListNoScheduleItem) {
                                            toDeleteItems.add(listItem);
                                            counter++;

                                            if (counter < mListItems.size()) {
                                                listItem = mListItems.get(counter);
                                            } else {
                                                break;
                                            }
                                        }

                                        // Removing this section's old rows brings the header's
                                        // next index back to the footer. The inserts below then
                                        // land between the header and the footer.
                                        mListItems.removeAll(toDeleteItems);

                                        // add the received Shifts
                                        if (otherResponses.size() > 0) {
                                            for (int i = 0; i < otherResponses.size(); i++) {
                                                final JobSwapResponse response = otherResponses.get(i);
                                                response.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                                    @Override
                                                    public void detailsArrowClicked(Event thisEvent) {
                                                        showEventDetails(thisEvent);
                                                    }
                                                });
                                                // Inserting at header + 1 + i keeps the server's
                                                // order directly under the header. For example, with
                                                // the header at 10 the rows go to 11, 12, 13 and so
                                                // on, pushing the footer down.
                                                mListItems.add(startDateSectionNumber + 1 + i, response);
                                            }
                                        } else {
                                            // A day with no swaps gets one no-schedule row, so the
                                            // section is never just a header and a footer. The
                                            // next single-day refresh also finds and replaces this
                                            // row.
                                            mListItems.add(startDateSectionNumber + 1, new CalendarListNoScheduleItem());
                                        }

                                        // Notify data set changed
                                        mOthersSwapsListViewAdapter.notifyDataSetChanged();
                                    }
                                    // Hide progress dialog
                                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                                } else {
                                    // If this is the case then calculate the different days that the provided dates cover
                                    // and append a section for each one of them

                                    DateTime rangeStartDate = SSDateUtils.startOfDay(startDate, ESSPreferences.OrganizationalUnitTimeZone(),
                                            ESSPreferences.ScheduleDayOffset());
                                    DateTime rangeEndDate;
                                    // Reused for each day and cleared at the start of every pass.
                                    // It holds only that day's matches, not duplicates in any
                                    // other sense.
                                    ArrayList<JobSwapResponse> tempDuplicateResponses = new ArrayList<>();

                                    // Loop through the loaded days
                                    for (int i = 0; i < DAYS_TO_LOAD_ON_STARTUP; i++) {
                                        rangeEndDate = SSDateUtils.endOfDay(rangeStartDate,
                                                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                                        tempDuplicateResponses.clear();

                                        // Gather all available
                                        for (JobSwapResponse response : otherResponses) {
                                            // A swap belongs to a day if it starts at
                                            // rangeStartDate or strictly between that and
                                            // rangeEndDate, so the range is half-open. A swap
                                            // starting exactly at rangeEndDate falls into the
                                            // following day's pass.
                                            if ((response.getEvent().getStarts().isAfter(rangeStartDate) && response.getEvent().getStarts().isBefore(rangeEndDate))
                                                    || response.getEvent().getStarts().isEqual(rangeStartDate)) {
                                                tempDuplicateResponses.add(response);
                                            }
                                        }

                                        // Get the list size that belong to the specific schedule date
                                        if (tempDuplicateResponses.size() > 0) {
                                            // There are shifts for this day
                                            // Insert section header
                                            mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(
                                                    SSDateUtils.startOfDay(rangeStartDate, ESSPreferences.OrganizationalUnitTimeZone(),
                                                            ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(),
                                                    ESSPreferences.ScheduleDayOffset())));
                                            // Insert all the available shifts for this day
                                            for (JobSwapResponse duplicateResponse : tempDuplicateResponses) {
                                                // Each row's details arrow opens
                                                // EventDetailsFragment for that event through
                                                // showEventDetails.
                                                duplicateResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                                    @Override
                                                    public void detailsArrowClicked(Event thisEvent) {
                                                        showEventDetails(thisEvent);
                                                    }
                                                });
                                                mListItems.add(duplicateResponse);
                                            }
                                        } else {
                                            // There are no shifts for this day
                                            // Insert a header
                                            mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(
                                                    rangeStartDate, ESSPreferences.OrganizationalUnitTimeZone(),
                                                    ESSPreferences.ScheduleDayOffset())));
                                            // Insert the no schedule item
                                            mListItems.add(new CalendarListNoScheduleItem());
                                        }

                                        // Then the footer
                                        mListItems.add(new CalendarListSectionFooter(null, SSDateUtils.scheduleDayStartToCalendarDayStart(
                                                rangeStartDate, ESSPreferences.OrganizationalUnitTimeZone(),
                                                ESSPreferences.ScheduleDayOffset()), true));
                                        // The next day starts at this day's end boundary, so the
                                        // days tile without gaps.
                                        rangeStartDate = rangeEndDate;
                                    }
                                }

                                // Runs after either branch. The single-day branch may already have
                                // notified, and a second notify is harmless.
                                mOthersSwapsListViewAdapter.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);
                                isRefreshing = false;

                            } else {
                                // cancel the animation
                                mSwipeRefreshLayout.setRefreshing(false);
                                isRefreshing = false;
                                // Hides the dialog only for a single-day request, the kind that
                                // showed it.
                                hideSingleDayProgressDialog(startDate, endDate);
                            }

                        }

                        @Override
                        public void onFailure() {
                            // Just cancel the animation
                            mSwipeRefreshLayout.setRefreshing(false);
                            isRefreshing = false;
                            hideSingleDayProgressDialog(startDate, endDate);
                            // Removing the footer drops the loading indicator. loadMore adds it
                            // back on the next scroll attempt.
                            mOthersSwapsListView.removeFooterView(mOthersSwapsListViewFooter);

                        }
                    });
        } catch (Exception e) {
            // A failure to start the request is only logged and reported. The callbacks never run
            // then, so isRefreshing keeps the value the caller set.
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Shows a blocking progress dialog and asks the server to accept the semi swap, identified by
     * its JobSwappingID. The list reloads only if the response parses as successful and the
     * fragment is still attached.
     */
    private void acceptSemiSwapOffer(JobSwapResponse jobSwapResponse) {
        ((ESSParentActivity) getActivity()).showProgressDialog();

        ESSApplication.getHTTPRequestsHandler().acceptSemiJobSwappingOffer(jobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ((ESSParentActivity) getActivity()).hideProgressDialog();

                if (JSONResponseHelper.processAcceptSemiJobSwappingResponse(jsonObject)) {
                    if (isAdded()) {
                        // Refresh the shown data
                        triggerPullToRefresh();
                    }
                }
            }

            @Override
            public void onFailure() {
                // The fragment may have been detached by the time the failure arrives, so the cast
                // is guarded here.
                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    private void withdrawSemiSwapOffer(JobSwapResponse jobSwapResponse) {
        ((ESSParentActivity) getActivity()).showProgressDialog();

        // Withdraw identifies the offer by the response's JobSwappingAcceptID, not by the
        // JobSwappingID that accept uses. Success and failure handling mirror acceptSemiSwapOffer.
        ESSApplication.getHTTPRequestsHandler().withdrawJobSwapping(jobSwapResponse.getJobSwappingAcceptID(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ((ESSParentActivity) getActivity()).hideProgressDialog();

                if (JSONResponseHelper.processWithdrawJobSwappingResponse(jsonObject)) {
                    if (isAdded()) {
                        // Refresh the shown data
                        triggerPullToRefresh();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Creates the context menu for the tapped swap
     *
     * @param menu     the context menu
     * @param view     the current view
     * @param menuInfo the information about the menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because only the ListView is registered for context menus. info.position
        // indexes mListItems directly, since the list has no header views.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (ESSLog.DEBUG)
            Log.i("ESS.Android", "Tap Location: " + info.position);

        // Swap type 0 offers a trade. Type 1 offers withdraw when the user has already made an
        // offer, and accept otherwise. Other types and non-swap rows add no items. The group id
        // set here is how onContextItemSelected recognises this fragment's items.
        if (info.position > 0) {
            if (mListItems.get(info.position) instanceof JobSwapResponse) {
                JobSwapResponse jobSwapResponse = (JobSwapResponse) mListItems.get(info.position);
                menu.setHeaderTitle(jobSwapResponse.toString());
                int alternative = 0;
                Integer type_swap_id = jobSwapResponse.getJobSwapping().getSwapType();
                if (type_swap_id == 0) {
                    final int POSITION_TRADE = alternative;
                    menu.add(
                            R.id.others_swaps_fragment_swaps_action_context_menu,                           // groupID
                            R.id.others_fragment_swaps_action_context_menu_trade_action,                    // alternativeID
                            POSITION_TRADE,                                                                 // order
                            getString(R.string.others_swaps_fragment_swaps_context_menu_trade)     // alternative title
                    );
                } else if (type_swap_id == 1) {
                    if (jobSwapResponse.IHaveOffered()) {
                        final int POSITION_ACCEPT = alternative;
                        menu.add(
                                R.id.others_swaps_fragment_swaps_action_context_menu,                                   // groupID
                                R.id.others_fragment_swaps_action_context_menu_semi_swap_withdraw_action,               // alternativeID
                                POSITION_ACCEPT,                                                                        // order
                                getString(R.string.others_swaps_fragment_swaps_context_menu_withdraw)           // alternative title
                        );
                    } else {
                        final int POSITION_ACCEPT = alternative;
                        menu.add(
                                R.id.others_swaps_fragment_swaps_action_context_menu,                                   // groupID
                                R.id.others_fragment_swaps_action_context_menu_semi_swap_accept_action,                 // alternativeID
                                POSITION_ACCEPT,                                                                        // order
                                getString(R.string.others_swaps_fragment_swaps_context_menu_accept)             // alternative title
                        );
                    }
                }
            }
            super.onCreateContextMenu(menu, view, menuInfo);
        }

    }

    /**
     * Context item selections can reach every fragment in the activity. Matching the group id
     * makes this fragment handle only its own items and consume them by returning true. Anything
     * else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Check to see if it belongs to the swaps action menu
        if (item.getGroupId() == R.id.others_swaps_fragment_swaps_action_context_menu) {
            AdapterView.AdapterContextMenuInfo adaptermenu = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The cast relies on onCreateContextMenu adding items only for JobSwapResponse rows.
            JobSwapResponse jobSwapResponse = (JobSwapResponse) mListItems.get(adaptermenu.position);


            // Pick the alternative that was picked in the menu
            if (item.getItemId() == R.id.others_fragment_swaps_action_context_menu_trade_action) {

                contextMenuTradeAction(jobSwapResponse);

            } else if (item.getItemId() == R.id.others_fragment_swaps_action_context_menu_semi_swap_accept_action) {

                contextMenuAcceptSemiSwapAction(jobSwapResponse);

            } else if (item.getItemId() == R.id.others_fragment_swaps_action_context_menu_semi_swap_withdraw_action) {

                contextMenuWithdrawSemiSwapAction(jobSwapResponse);

            }


            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Opens the details screen for the event over the activity's root layout. It does nothing if a
     * fragment with the details tag already exists, so repeated taps do not stack copies. The
     * arguments are set before commit, and the back stack entry lets Back close it.
     */
    private void showEventDetails(Event thisEvent) {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null) {
            Fragment eventDetailsFragment = parentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment");
            if (eventDetailsFragment == null) {
                // Event Details fragment was not found in the fragment manager so a new one has to be created
                eventDetailsFragment = new EventDetailsFragment();
                FragmentTransaction ft = parentActivity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right);
                ft.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
                ft.addToBackStack("eventDetailsFragment");

                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putParcelable("event", thisEvent);
                eventDetailsFragment.setArguments(fragmentArguments);

                ft.commit();
            }
        }
    }

    /**
     * Opens the trading screen for others' offers, passing the swap and the mode as arguments. It
     * reuses the tag check from showEventDetails, so only one trading screen opens at a time. The
     * edit listener is set directly on the new instance rather than through the arguments bundle.
     */
    private void contextMenuTradeAction(JobSwapResponse jobSwapResponse) {
        try {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null) {
                Fragment swapsTradingFragment = parentActivity.getSupportFragmentManager().findFragmentByTag("SWAPS_TRADING_FRAGMENT");
                if (swapsTradingFragment == null) {
                    // Swap trading fragment was not found in the fragment manager so a new one has to be created
                    swapsTradingFragment = new OthersSwapsTradingFragment();
                    FragmentTransaction ft = parentActivity.getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_up_animation,
                            R.anim.slide_down_animation,
                            R.anim.slide_up_animation,
                            R.anim.slide_down_animation);
                    ft.add(R.id.calendar_list_activity_root_layout, swapsTradingFragment, "SWAPS_TRADING_FRAGMENT");
                    ft.addToBackStack("SWAPS_TRADING_FRAGMENT");

                    // Pass arguments
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putParcelable("jobSwapResponse", jobSwapResponse);
                    fragmentArguments.putSerializable("mode", OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode.SwapTradingFragmentModeOthersOffer);
                    swapsTradingFragment.setArguments(fragmentArguments);

                    ((OthersSwapsTradingFragment) swapsTradingFragment).setOnSwapTradingFragmentDatesEditedListener(new OnSwapTradingFragmentDatesEditedListener() {

                        @Override
                        public void OnSwapTradingFragmentDatesEdited(ArrayList<DateTime> datesToBeRefreshed) {

                            // refresh shifts that have been changed
                            for (DateTime thisDate : datesToBeRefreshed) {
                                // Each edited date starts its own single-day request. That request
                                // replaces only that day's rows if the day is currently shown.
                                refreshSpecificDayOnline(thisDate);
                            }
                        }

                    });

                    ft.commit();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Wraps the request so any exception thrown while starting it is reported instead of escaping
     * the menu callback.
     */
    private void contextMenuAcceptSemiSwapAction(JobSwapResponse jobSwapResponse) {
        try {
            acceptSemiSwapOffer(jobSwapResponse);
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    private void contextMenuWithdrawSemiSwapAction(JobSwapResponse jobSwapResponse) {
        try {
            withdrawSemiSwapOffer(jobSwapResponse);
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Passing endOfDay(forDate) as the end makes getOthersSwaps take its single-day replace
     * branch. The flag is set without checking it, so this runs even during another fetch, and
     * swipe and scroll loads wait until it completes. The dialog shown here is hidden by that
     * branch or by hideSingleDayProgressDialog.
     */
    private void refreshSpecificDayOnline(DateTime forDate) {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        isRefreshing = true;
        getOthersSwaps(forDate, SSDateUtils.endOfDay(forDate,
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), false);
    }

    /**
     * Recognises a single-day request by the same endDate == endOfDay(startDate) test that
     * getOthersSwaps uses. Multi-day loads never show this dialog and are left alone. The null
     * check covers a callback arriving after detachment.
     */
    private void hideSingleDayProgressDialog(DateTime startDate, DateTime endDate) {
        if (getActivity() != null && endDate.isEqual(SSDateUtils.endOfDay(startDate,
                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) {
            ((ESSParentActivity) getActivity()).hideProgressDialog();
        }
    }

    /**
     * Returns the index of the section header whose schedule day contains the given date.
     *
     * @param startDate the date in the list that we're looking for
     * @return the index of the CalendarListSectionHeader, or -1 if none is found
     */
    private int getSectionNumberForDate(DateTime startDate) {
        // Get very first time of the day of that particular startDate
        DateTime lookingDate = SSDateUtils.startOfDay(startDate, ESSPreferences.OrganizationalUnitTimeZone(),
                ESSPreferences.ScheduleDayOffset());

        // Converts each header's calendar date back to its schedule-day start. A header matches if
        // lookingDate is at that start or strictly before the day's end. Because lookingDate is
        // itself a day start, a match in practice means the header for the same schedule day.
        for (int i = 0; i < mListItems.size(); i++) {
            // Look for the item containing the searching date
            if (mListItems.get(i) instanceof CalendarListSectionHeader && ((lookingDate.isBefore(SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(),
                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && lookingDate.isAfter(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(),
                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) || lookingDate.isEqual(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(),
                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))))
                return i;
        }
        // No header covers that day, for example because it has not been loaded yet or the list
        // was cleared.
        return -1;
    }

    /**
     * Applies the same toolbar and side-menu setup as onResume, skipped when the fragment is not
     * attached, since the casts and getString need the host activity.
     */
    @Override
    public void onFragmentResume() {
        if (isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.job_swapping_view_pager_fragment_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }
    }

    @Override
    public void onResume() {
        // Casts the host to CalendarListActivity, so this fragment must be shown inside that
        // activity.
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.job_swapping_view_pager_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);

    }


    /**
     * Adapter between the listView and the items
     */
    public class OthersSwapsListAdapter extends CalendarListAdapter {
        /**
         * Shadows the outer mListItems, but the constructor assigns it the same list reference.
         * The adapter and fragment therefore always read the same rows.
         */
        List<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();

        public OthersSwapsListAdapter(Context context, List<CalendarListItem> items) {
            super(context, items);

            this.mListItems = items;
        }

        @Override
        public int getViewTypeCount() {
            // return the number of different views in the list
            return super.getViewTypeCount();
        }

        /**
         * Reads each item's own view type, so recycled rows are only reused for items of the same
         * kind.
         */
        @Override
        public int getItemViewType(int position) {
            // list of different view types is returned
            return mListItems.get(position).getViewType();
        }

        /**
         * Takes the base calendar cell and adds swap-specific labels, colours and title suffixes
         * for swap rows. It also replaces the text of no-schedule rows. Other rows, swap types
         * other than 0 and 1, and any exception fall through to the plain base view at the end.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (mListItems.get(position) instanceof JobSwapResponse) {
                    JobSwapResponse jobSwapResponse = (JobSwapResponse) mListItems.get(position);
                    View view = super.getView(position, convertView, parent);

                    // Handle Green Room Info for events
                    TextView greenRoomInfoBeforeTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
                    TextView greenRoomInfoAfterTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);

                    // Both labels are hidden first because convertView may be a recycled cell
                    // still showing another event's text. They become visible again only when this
                    // response has non-empty text.
                    greenRoomInfoBeforeTextView.setVisibility(View.GONE);
                    greenRoomInfoAfterTextView.setVisibility(View.GONE);

                    if (jobSwapResponse.mGreenRoomInfo != null) {
                        String greenRoomInfoBefore = jobSwapResponse.mGreenRoomInfo.getBeforeText();
                        String greenRoomInfoAfter = jobSwapResponse.mGreenRoomInfo.getAfterText();

                        if (!greenRoomInfoBefore.equals("")) {
                            greenRoomInfoBeforeTextView.setVisibility(View.VISIBLE);
                            greenRoomInfoBeforeTextView.setText(greenRoomInfoBefore);
                        }
                        if (!greenRoomInfoAfter.equals("")) {
                            greenRoomInfoAfterTextView.setVisibility(View.VISIBLE);
                            greenRoomInfoAfterTextView.setText(greenRoomInfoAfter);
                        }
                    }


                    // Get the view's status indicator
                    CalendarListEventCellStatusView statusView = (CalendarListEventCellStatusView) view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);

                    // Full trade (type 0): grey when there are no counter offers, green with the
                    // accepted label when any counter offer was accepted, otherwise orange with
                    // the pending label. The accepted check comes first, so it wins when both
                    // flags are set.
                    if (jobSwapResponse.getJobSwapping().getSwapType() == 0) {
                        if (!jobSwapResponse.HasAcceptedCounterOffers() && !jobSwapResponse.HasCounterOffers()) {
                            // no offer, swap marked in grey
                            statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_grey_color));
                        } else if (jobSwapResponse.HasAcceptedCounterOffers()) {
                            // accepted offer
                            // make title different
                            // move color to green
                            statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_green_color));

                            TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                            String newTitle = titleTextView.getText() + " " + getString(R.string.others_swaps_fragment_row_accepted_offer_label);
                            titleTextView.setText(newTitle);

                            // Set the swapping status in the event metadata
                            JSONObject eventMetadata = jobSwapResponse.getEvent().getEventMetadata();
                            String newSubtitle = getString(R.string.others_swaps_fragment_row_accepted_offer_details_label);
                            // JSONObject.put returns the same object. The status text is written
                            // into the event's metadata under JobSwappingStatus each time the row
                            // is drawn, overwriting the value from the previous draw.
                            eventMetadata = eventMetadata.put("JobSwappingStatus", newSubtitle);

                            jobSwapResponse.getEvent().setEventMetadata(eventMetadata);

                        } else if (jobSwapResponse.HasCounterOffers()) {
                            // pending offer
                            // make title different
                            // move color to orange
                            statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_orange_color));

                            TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                            String newTitle = titleTextView.getText() + " " + getString(R.string.others_swaps_fragment_row_pending_offer_label);
                            titleTextView.setText(newTitle);

                            // Set the swapping status in the event metadata
                            JSONObject eventMetadata = jobSwapResponse.getEvent().getEventMetadata();
                            String newSubtitle = getString(R.string.others_swaps_fragment_row_pending_offer_details_label);
                            eventMetadata = eventMetadata.put("JobSwappingStatus", newSubtitle);

                            jobSwapResponse.getEvent().setEventMetadata(eventMetadata);

                        }

                        return view;
                    } else if (jobSwapResponse.getJobSwapping().getSwapType() == 1) {
                        if (jobSwapResponse.HasCounterOffers()) {
                            // update title with the semi swap label
                            // check if my offer is pending or accepted
                            TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                            String newTitleSuffix = " " + getString(R.string.others_swaps_fragment_row_semi_label);
                            String newTitle = titleTextView.getText() + newTitleSuffix;
                            if (jobSwapResponse.IHaveOffered()) {
                                // move color to orange
                                statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_orange_color));
                                newTitle = newTitle + " " + getString(R.string.others_swaps_fragment_row_pending_offer_label);
                                titleTextView.setText(newTitle);
                            } else {
                                // move color to green
                                statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_green_color));
                                newTitle = newTitle + " " + getString(R.string.others_swaps_fragment_row_accepted_offer_label);
                                titleTextView.setText(newTitle);
                            }
                        } else {
                            // move color to grey
                            statusView.setStatusColor(OthersSwapsFragment.this.getResources().getColor(R.color.calendar_list_status_grey_color));
                            // update title with the semi swap label
                            TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                            String newTitleSuffix = " " + getString(R.string.others_swaps_fragment_row_semi_label);
                            String newTitle = titleTextView.getText() + newTitleSuffix;
                            titleTextView.setText(newTitle);
                        }

                        return view;
                    }

                } else if (mListItems.get(position) instanceof CalendarListNoScheduleItem) {
                    // No-schedule rows keep the base layout, but the base text is replaced with
                    // this fragment's nothing-to-trade message.
                    View view = super.getView(position, convertView, parent);

                    TextView textView = view.findViewById(R.id.calendar_list_no_schedule_cell_textView);
                    textView.setText(getString(R.string.others_swaps_fragment_nothing_to_trade_label));

                    return view;
                }

            } catch (Exception e) {
                // Any lookup or cast failure while decorating is reported, and the row falls back
                // to the undecorated base view below.
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }

            return super.getView(position, convertView, parent);
        }

    }

    /**
     * Length in schedule days of every multi-day window. It is used for the startup and
     * pull-to-refresh fetch, for each scroll-loaded block, and for the number of sections
     * getOthersSwaps builds. For example, 15 means each such load shows 15 day sections.
     */
    private static final int DAYS_TO_LOAD_ON_STARTUP = 15;
}
