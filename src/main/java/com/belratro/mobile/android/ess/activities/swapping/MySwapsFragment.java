/*
 * Shows the employee's own jobs that can be offered for swapping, as a list of schedule-day
 * sections, and lets them offer, withdraw or review counteroffers through a context menu. Every
 * load goes through getMySwaps, which fetches a date range from the server. A one-day range
 * replaces the rows of that day's existing section; any other range adds fifteen new day sections,
 * each with a header, swap rows or a placeholder, and a footer. Pull-to-refresh and the automatic
 * refresh after view creation load fifteen days from today and clear the list first, while
 * infinite scrolling appends the fifteen days after the last footer. The isRefreshing flag keeps
 * swipe, scroll and startup loads from starting while a request is pending, and only getMySwaps'
 * callbacks reset it. The fragment's row list is shared by reference with MySwapsListAdapter,
 * which colours and labels each swap row from its offer state.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import android.content.Context;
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
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListNoScheduleItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionFooter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.constants.ESSConstants;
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

public class MySwapsFragment extends ESSParentFragment {

    /**
     * Number of schedule days fetched per request, for both the full refresh and each
     * infinite-scroll page. getMySwaps also loops this many days when it groups a multi-day
     * result, so request ranges and grouping must use the same count.
     */
    private static final int        DAYS_TO_LOAD_ON_STARTUP = 15;

    private SwipeRefreshLayout      mSwipeRefreshLayout;

    private ListView                mMySwapsListView;
    private View                    mMySwapsListViewFooter;
    /**
     * Flat row list in day order: each day is a CalendarListSectionHeader, then JobSwapResponse
     * rows or one CalendarListNoScheduleItem, then a CalendarListSectionFooter. The adapter holds
     * this same list object, so each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<CalendarListItem> mListItems = new ArrayList<>();
    private MySwapsListAdapter      mMySwapsListViewAdapter;
    /**
     * Set before a range request starts and cleared in getMySwaps' success and failure callbacks.
     * Swipe, scroll and startup refresh skip their work while it is true.
     */
    private boolean                 isRefreshing = false;

    // ==========================================================
    // VIEW LIFECYCLE
    // ==========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_swaps_fragment_layout, container, false);

        mMySwapsListView = (ListView) rootView.findViewById(R.id.my_swaps_fragment_list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swaps_fragment_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue,
                android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light);
        // A swipe while a load is pending only hides the spinner and does not queue a second
        // request; the pending request's callback clears isRefreshing later.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    pullToRefreshAction();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Loading-indicator row shown under the list while a further page is fetched; onFailure
        // removes it again.
        mMySwapsListViewFooter = inflater.inflate(R.layout.calendar_list_footer, null);
        mMySwapsListView.setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                try {
                    if (!isRefreshing) {
                        isRefreshing = true;

						/* Add footer view to list view for showing a loading indicator */
                        if (mMySwapsListView.getFooterViewsCount() == 0) {
                            // Added only when absent, because onFailure removes it and a later
                            // page has to add it back.
                            mMySwapsListView.addFooterView(mMySwapsListViewFooter);
                        }
                        // Scrolls to the last row so the loading footer just added comes into
                        // view.
                        mMySwapsListView.setSelection(mMySwapsListViewAdapter.getCount() - 1);

                        // Find last loaded date
                        DateTime lastLoadedDate = null;
                        // Scans backwards because the newest day is at the end. The last footer's
                        // calendar date is mapped back to its schedule-day start, and endOfDay of
                        // that becomes the start of the next page.
                        for (int i = mListItems.size()-1; i >= 0; i-- ) {
                            if (mListItems.get(i) instanceof CalendarListSectionFooter) {
                                lastLoadedDate = SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionFooter) mListItems.get(i)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
                                                                      ESSPreferences.OrganizationalUnitTimeZone(),
                                                                      ESSPreferences.ScheduleDayOffset());
                                break;
                            }
                        }
                        // A list with no footers, such as an empty one, starts paging from the
                        // start of today's schedule day in the organisational unit's time zone.
                        if (lastLoadedDate == null) {
                            lastLoadedDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(),
                                                                    ESSPreferences.OrganizationalUnitTimeZone(),
                                                                    ESSPreferences.ScheduleDayOffset());
                        }

                        DateTime fromDate = lastLoadedDate;
                        DateTime toDate = fromDate;
                        // Each pass feeds the previous result back into endOfDay, so the range
                        // spans fifteen steps. The grouping loop in getMySwaps walks the same
                        // fifteen steps from fromDate.
                        for (int i = 0; i < DAYS_TO_LOAD_ON_STARTUP; i++) {
                            lastLoadedDate = SSDateUtils.endOfDay(lastLoadedDate,
                                                                  ESSPreferences.OrganizationalUnitTimeZone(),
                                                                  ESSPreferences.ScheduleDayOffset());
                            toDate = lastLoadedDate;
                        }

                        // clearAdapter false keeps the loaded days and appends the new sections
                        // after them. Because the range is longer than one endOfDay step,
                        // getMySwaps takes its multi-day branch.
                        getMySwaps(fromDate, toDate, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }
            }
        });
        // Registering the list makes showContextMenu on a row call onCreateContextMenu below.
        registerForContextMenu(mMySwapsListView);

        mMySwapsListViewAdapter = new MySwapsListAdapter(getActivity(), mListItems);
        // Long presses are disabled, so the context menu opens only through the single-tap handler
        // below.
        mMySwapsListView.setLongClickable(false);
        mMySwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 and day footers are ignored, and only JobSwapResponse rows open the menu;
                // taps on headers and placeholders do nothing.
                if (position >= 1 && position < mListItems.size() && !(mListItems.get(position) instanceof CalendarListSectionFooter)) {
                    if (mListItems.get(position) instanceof JobSwapResponse) {
                        view.showContextMenu();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Handler handler = new Handler();
        // Setup runs on the main thread after a 200 ms delay. The footer is added before
        // setAdapter because ListView on older Android versions accepts footers only before an
        // adapter is set. The first load starts only once the adapter is attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //stuff that updates ui
                mMySwapsListView.addFooterView(mMySwapsListViewFooter);

                // Attach empty view to avoid circular progress to protrude on the content
                mMySwapsListView.setEmptyView(new View(getActivity()));

                mMySwapsListView.setAdapter(mMySwapsListViewAdapter);

                // Starts the first fifteen-day load with the spinner showing.
                triggerPullToRefresh();
            }
        }, 200);
    }

    /**
     * Shows the refresh spinner in code and then runs the same guarded refresh that a swipe
     * triggers. Posting to the layout runs this from its message queue rather than right away.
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
        });
    }

    /**
     * Loads fifteen schedule days starting at the start of today's schedule day and replaces the
     * whole list (clearAdapter true).
     */
    private void pullToRefreshAction() {
        DateTime fromDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        DateTime lastLoadedDate = fromDate;
        DateTime toDate = fromDate;
        for (int i = 0; i < DAYS_TO_LOAD_ON_STARTUP; i++) {
            lastLoadedDate = SSDateUtils.endOfDay(lastLoadedDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
            toDate = lastLoadedDate;
        }
        getMySwaps(fromDate, toDate, true);
    }

    /** Makes request to get my jobs to swap for the given date range.
     *
     * @param fromDate the first day to start the range
     * @param toDate the last day to finish the range
     * @param clearAdapter If the adapter is to be refreshed completely
     */
    private void getMySwaps(final DateTime fromDate, final DateTime toDate, final boolean clearAdapter) {
        // Result handling depends on the range. A range exactly one endOfDay step long, as sent by
        // refreshSpecificDayOnline, updates that day's section in place; any other range is split
        // into fifteen day sections appended to the list. Both callbacks stop the spinner and
        // reset isRefreshing.
        try {
            ESSApplication.getHTTPRequestsHandler().getMyJobsToSwap(ESSPreferences.EmployeeID(), fromDate, toDate, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    ArrayList<JobSwapResponse> jobSwaps = JSONResponseHelper.processGetMyJobsToSwapResponse(result);
                    // A null parse result or a detached fragment skips all list changes but still
                    // clears the refresh state, so later refreshes are not blocked.
                    if (jobSwaps != null && isAdded()) {
                        if (clearAdapter) {
                            // Only full refreshes clear here; paging and one-day updates keep the
                            // existing rows.
                            mListItems.clear();
                        }

                        // One-day test: refreshSpecificDayOnline passes endOfDay(date) as toDate,
                        // so refreshes after offer, withdraw or counteroffer edits take this
                        // branch.
                        if (toDate.isEqual(SSDateUtils.endOfDay(fromDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) {

                            // Replace "No content" item for the given day
                            ArrayList<CalendarListItem> listItemsToRemove = new ArrayList<>();
                            // Returns -1 when no loaded header covers the day; then the response
                            // changes nothing in the list.
                            int sectionNumber = getSectionNumberForDate(fromDate);
                            if (sectionNumber != -1) {
                                // Find "No jobs to swap" item for the given day
                                int insertPosition = sectionNumber+1;
                                // A day's rows start right after its header.
                                int itemPosition = insertPosition;

                                CalendarListItem noScheduleItem = mListItems.get(itemPosition);
                                // Collects the run of swap rows and placeholders after the header,
                                // stopping at the day's footer or at the end of the list. Example:
                                // header at 10, swaps at 11 and 12, footer at 13 collects rows 11
                                // and 12.
                                while (noScheduleItem instanceof JobSwapResponse || noScheduleItem instanceof CalendarListNoScheduleItem) {
                                    listItemsToRemove.add(noScheduleItem);

                                    itemPosition++;
                                    if (itemPosition >= mListItems.size()) {
                                        break;
                                    }
                                    noScheduleItem = mListItems.get(itemPosition);
                                }
                                // After removal the footer moves up to insertPosition, and the new
                                // rows are inserted in front of it.
                                mListItems.removeAll(listItemsToRemove);

                                // Add data received from server
                                if (jobSwaps.size() > 0) {
                                    // Inserts in server order at insertPosition + i. Continuing
                                    // the example, two returned swaps land at 11 and 12 and the
                                    // footer moves back to 13.
                                    for (int i = 0; i < jobSwaps.size(); i++) {
                                        JobSwapResponse jobSwapResponse = jobSwaps.get(i);
                                        // Each swap's details arrow opens the event details
                                        // overlay through showEventDetails.
                                        jobSwapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                            @Override
                                            public void detailsArrowClicked(Event event) {
                                                showEventDetails(event);
                                            }
                                        });

                                        mListItems.add(insertPosition + i, jobSwapResponse);
                                    }
                                } else {
                                    // An empty result puts back a single placeholder, so a section
                                    // always has at least one row between header and footer.
                                    mListItems.add(insertPosition, new CalendarListNoScheduleItem());
                                }

                                // The progress dialog closed after this belongs to
                                // refreshSpecificDayOnline, which opened it for the one-day
                                // request.
                                mMySwapsListViewAdapter.notifyDataSetChanged();
                            }

                            ((ESSParentActivity)getActivity()).hideProgressDialog();

                        } else {

                            // Group results per day and compose list items
                            DateTime dayStart = SSDateUtils.startOfDay(fromDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                            // dayStart is the schedule-day start of fromDate. dayEnd moves one
                            // endOfDay step per pass and then becomes the next dayStart, so
                            // consecutive days share a boundary.
                            DateTime dayEnd = dayStart;

                            // One day's swaps; the buffer is reused and cleared on each pass.
                            ArrayList<JobSwapResponse> daysJobSwaps = new ArrayList<>();
                            for (int i = 0; i < DAYS_TO_LOAD_ON_STARTUP; i++) {
                                dayEnd = SSDateUtils.endOfDay(dayEnd, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

                                // Filter responses by current day
                                daysJobSwaps.clear();
                                for (JobSwapResponse jobSwapResponse : jobSwaps) {
                                    // Half-open day window: a swap starting exactly at dayStart
                                    // belongs to this day, and one starting exactly at dayEnd
                                    // falls into the next. The whole result is scanned again for
                                    // each of the fifteen days.
                                    if ((jobSwapResponse.getEvent().getStarts().isAfter(dayStart) && jobSwapResponse.getEvent().getStarts().isBefore(dayEnd)) ||
                                            jobSwapResponse.getEvent().getStarts().isEqual(dayStart)) {
                                        daysJobSwaps.add(jobSwapResponse);
                                    }
                                }

                                // Each day gets a header and a footer whether or not it has swaps,
                                // so getSectionNumberForDate can later find any loaded day and
                                // loadMore can find the last footer. Headers and footers store the
                                // calendar-day date converted from the schedule-day start; readers
                                // convert it back with calendarDayStartToScheduleDayStart.
                                if (daysJobSwaps.size() > 0) {
                                    // Add header for day
                                    mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));

                                    // Add job swaps for day
                                    for (JobSwapResponse jobSwapResponse : daysJobSwaps) {
                                        jobSwapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                                            @Override
                                            public void detailsArrowClicked(Event event) {
                                                showEventDetails(event);
                                            }
                                        });
                                        // Appended in server order within the day.
                                        mListItems.add(jobSwapResponse);
                                    }
                                } else {
                                    // Add header for day
                                    mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));

                                    // Add "No jobs to swap" item for the day
                                    mListItems.add(new CalendarListNoScheduleItem());
                                }

                                // Add footer for the day
                                mListItems.add(new CalendarListSectionFooter(null, SSDateUtils.scheduleDayStartToCalendarDayStart(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), true));

                                // Moves to the next day. The footer added above carries this day's
                                // date, which loadMore reads to find where the next page starts.
                                dayStart = dayEnd;
                            }
                        }
                        // Runs after both branches; in the one-day branch the adapter has already
                        // been notified once.
                        mMySwapsListViewAdapter.notifyDataSetChanged();
                        // Clearing the flag here is what lets the next swipe or page load start.
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefreshing = false;
                    }  else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefreshing = false;
                    }
                }

                @Override
                public void onFailure() {
                    // On failure the spinner and flag are reset. The progress dialog is closed
                    // only for one-day requests, which follow an action that opened it. The paging
                    // footer is removed as well.
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefreshing = false;
                    if (isAdded() && toDate.isEqual(SSDateUtils.endOfDay(fromDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                    mMySwapsListView.removeFooterView(mMySwapsListViewFooter);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    // ==========================================================
    // CONTEXT MENU
    // ==========================================================
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info is the AdapterContextMenuInfo of the tapped list row; its position indexes
        // mListItems directly, the same index the click handler checked.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (ESSLog.DEBUG)
            Log.i("ESS.Android", "Tap Location: "+info.position);

        // Row 0 never gets menu items, matching the click handler's check.
        if (info.position > 0) {
            if (mListItems.get(info.position) instanceof JobSwapResponse) {
                JobSwapResponse jobResponse = (JobSwapResponse) mListItems.get(info.position);
                menu.setHeaderTitle(jobResponse.toString());

                // Offered swaps can be withdrawn and, when any counteroffer exists (accepted or
                // not), reviewed; swaps not yet offered can be offered.
                if (jobResponse.isOffered()) {
                    menu.add(R.id.my_swaps_fragment_swaps_action_context_menu, R.id.my_swaps_fragment_swaps_action_context_menu_withdraw_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_withdraw_offer));

                    if (jobResponse.HasAcceptedCounterOffers() || jobResponse.HasCounterOffers()) {
                        menu.add(R.id.my_swaps_fragment_swaps_action_context_menu, R.id.my_swaps_fragment_swaps_action_context_menu_counteroffers_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_counteroffers));
                    }
                } else {
                    // The SwapType preference limits which offer kinds appear: 0 shows only the
                    // full offer, 1 only the semi offer, 2 both, and any other value neither.
                    Integer swapType = ESSPreferences.SwapType();
                    if (swapType == 2 || swapType == 0)
                        menu.add(R.id.my_swaps_fragment_swaps_action_context_menu, R.id.my_swaps_fragment_swaps_action_context_menu_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_offer));
                    if (swapType == 2 || swapType == 1)
                        menu.add(R.id.my_swaps_fragment_swaps_action_context_menu, R.id.my_swaps_fragment_swaps_action_context_menu_semi_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_offer_semi));
                }

            }

            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only items of this fragment's menu group are handled here; others go to the superclass
        // so other context menus keep working.
        if (item.getGroupId() == R.id.my_swaps_fragment_swaps_action_context_menu) {

            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The cast holds because items in this group are added only for JobSwapResponse rows.
            JobSwapResponse jobSwapResponse = (JobSwapResponse) mListItems.get(menuInfo.position);

            if (item.getItemId() == R.id.my_swaps_fragment_swaps_action_context_menu_withdraw_offer_action) {
                contextMenuWithdrawOfferAction(jobSwapResponse);
            } else if (item.getItemId() == R.id.my_swaps_fragment_swaps_action_context_menu_counteroffers_action) {
                contextMenuCounteroffersAction(jobSwapResponse);
            } else if (item.getItemId() == R.id.my_swaps_fragment_swaps_action_context_menu_offer_action) {
                // The full offer item sends JS_FULL and the semi offer item sends JS_SEMI to
                // contextMenuOfferAction.
                contextMenuOfferAction(jobSwapResponse, ESSConstants.JOB_SWAP_TYPE.JS_FULL);
            } else if (item.getItemId() == R.id.my_swaps_fragment_swaps_action_context_menu_semi_offer_action) {
                contextMenuOfferAction(jobSwapResponse, ESSConstants.JOB_SWAP_TYPE.JS_SEMI);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    // ==========================================================
    // EVENT ACTIONS
    // ==========================================================

    private void showEventDetails(Event event) {
        // Adds EventDetailsFragment over the activity's root layout with a slide animation and a
        // back-stack entry. The tag lookup skips this when details are already shown, so a double
        // tap does not stack two copies. The event goes in as a Parcelable argument.
        FragmentActivity activity = getActivity();
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null) {
            EventDetailsFragment fragment = new EventDetailsFragment();

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.add(R.id.calendar_list_activity_root_layout, fragment, "eventDetailsFragment");
            ft.addToBackStack("eventDetailsFragment");

            Bundle args = new Bundle();
            args.putParcelable("event", event);
            fragment.setArguments(args);

            ft.commit();
        }
    }

    /** Starts a WS call to offer a job we can swap
     *
     * @param jobSwapResponse The request for swap
     * @param swapType The type of swapping offer -> ESSConstants.JOB_SWAP_TYPE
     */
    private void contextMenuOfferAction(final JobSwapResponse jobSwapResponse, ESSConstants.JOB_SWAP_TYPE swapType) {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        // The progress dialog opened above stays up on success until the one-day refresh in
        // getMySwaps closes it; a rejected response or a failure closes it here.
        try {
            PreferenceManager.getDefaultSharedPreferences(getActivity());

            JSONObject requestObject = new JSONObject();
            requestObject.put("ID", jobSwapResponse.getJobSwapping().getJobSwappingID().toString());
            // JSONObject.NULL keeps the key in the request with a JSON null value, whereas putting
            // a Java null would drop the key.
            requestObject.put("Status", jobSwapResponse.getJobSwapping().getStatus() == null? JSONObject.NULL : jobSwapResponse.getJobSwapping().getStatus());
            requestObject.put("EntityID", jobSwapResponse.getEvent().getEventID() == null? JSONObject.NULL : jobSwapResponse.getEvent().getEventID().toString());
            requestObject.put("AnchorDay", SSDateUtils.dateTimeToSSString(jobSwapResponse.getJobSwapping().getAnchorDay()));
            requestObject.put("EmployeeID", ESSPreferences.EmployeeID().toString());
            // Swap type codes sent to the server: 0 for a full swap, 1 for a semi swap. The
            // adapter reads the same codes back through getSwapType when colouring rows.
            switch (swapType) {
                case JS_FULL:
                    requestObject.put("SwapType", 0);
                    break;
                case JS_SEMI:
                    requestObject.put("SwapType", 1);
                    break;
            }

            ESSApplication.getHTTPRequestsHandler().updateJobSwappingOffer(requestObject, new HTTPResponseHandler() {

                @Override
                public void onSuccess(JSONObject result) {
                    boolean isSuccess = JSONResponseHelper.processUpdateJobSwappingOfferResponse(result);
                    if (isSuccess && isAdded()) {
                        // Refreshes only the schedule day that contains the event's start, so that
                        // day's section is rebuilt with the new offer state.
                        refreshSpecificDayOnline(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                    } else if (isAdded()) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                }

                @Override
                public void onFailure() {
                    // The activity check guards against a callback that arrives after the fragment
                    // has been detached.
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Withdraws the offer by its swapping ID and, on success, refreshes the event's day in the
     * same way as an offer.
     */
    private void contextMenuWithdrawOfferAction(final JobSwapResponse jobSwapResponse) {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        try {

            ESSApplication.getHTTPRequestsHandler().withdrawJobSwapping(jobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    boolean isSuccess = JSONResponseHelper.processWithdrawJobSwappingResponse(result);
                    if (isSuccess && isAdded()) {
                        refreshSpecificDayOnline(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                    } else if (isAdded()) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                    }
                }

                @Override
                public void onFailure() {
                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Opens MySwapsTradingFragment for this swap in SwapTradingFragmentModeMyOffer mode, sliding
     * up over the root layout; the tag check keeps only one instance. Each date reported as edited
     * there is refreshed with its own one-day request.
     */
    private void contextMenuCounteroffersAction(JobSwapResponse jobSwapResponse) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null &&
                    activity.getSupportFragmentManager().findFragmentByTag("SWAPS_TRADING_FRAGMENT") == null) {

                MySwapsTradingFragment fragment = new MySwapsTradingFragment();

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
                ft.add(R.id.calendar_list_activity_root_layout, fragment, "SWAPS_TRADING_FRAGMENT");
                ft.addToBackStack("SWAPS_TRADING_FRAGMENT");

                Bundle args = new Bundle();
                args.putParcelable("jobSwapResponse", jobSwapResponse);
                args.putSerializable("mode", OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode.SwapTradingFragmentModeMyOffer);
                fragment.setArguments(args);

                fragment.setOnSwapTradingFragmentDatesEditedListener(new OnSwapTradingFragmentDatesEditedListener() {
                    @Override
                    public void OnSwapTradingFragmentDatesEdited(ArrayList<DateTime> dates) {
                        for (DateTime date : dates) {
                            // Each call opens the progress dialog and starts a separate request,
                            // whose callback resets isRefreshing when it completes.
                            refreshSpecificDayOnline(date);
                        }
                    }
                });

                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Forces a one-day load without checking isRefreshing. Passing endOfDay(date) as toDate is
     * what sends getMySwaps into its in-place section update, and getSectionNumberForDate
     * normalises date to its schedule-day start.
     */
    private void refreshSpecificDayOnline(DateTime date) {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        isRefreshing = true;
        getMySwaps(date, SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), false);
    }

    /**
     * Returns the index of the first section header whose schedule day contains date, or -1. Each
     * header's calendar date is turned into a schedule-day start S, and the header matches when
     * the normalised date lies in [S, endOfDay(S)). Example: with header, row and footer for day 1
     * at 0 to 2 and day 2's header at 3, a date on day 2 returns 3.
     */
    private int getSectionNumberForDate(DateTime date) {
        int result = -1;

        DateTime fromDate = SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

        for (int i = 0; i < mListItems.size(); i++) {
            if (!(mListItems.get(i) instanceof CalendarListSectionHeader)) continue;

            if ((fromDate.isBefore(SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && fromDate.isAfter(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) ||
                    (fromDate.isEqual(SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader) mListItems.get(i)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())))) {
                result = i;
                break;
            }
        }

        return result;
    }

    // ==========================================================
    // FRAGMENT LIFECYCLE
    // ==========================================================
    @Override
    public void onFragmentResume() {
        // Guarded by isAdded because it reads the activity; it sets the same toolbar state as
        // onResume.
        if (isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.job_swapping_view_pager_fragment_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }
    }

    /**
     * Restores the toolbar title, side menu and action bar buttons on each resume. It casts the
     * host to CalendarListActivity, so the fragment has to run inside that activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.job_swapping_view_pager_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
    }

    /**
     * Uses CalendarListAdapter's rendering, then marks swap rows with offer-state colours and
     * title suffixes and gives placeholders the nothing-to-offer text.
     */
    public class MySwapsListAdapter extends CalendarListAdapter {

        List<CalendarListItem> mListItems = new ArrayList<>();

        public MySwapsListAdapter(Context context, List<CalendarListItem> items) {
            super(context, items);
            // Holds the same list object the fragment changes, which is why the fragment's
            // notifyDataSetChanged calls pick up its edits.
            this.mListItems = items;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from each item, so headers, footers, placeholders and swap rows
            // reuse only views of their own kind.
            return mListItems.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (mListItems.get(position) instanceof JobSwapResponse)  {
                    JobSwapResponse offerSwapResponse = (JobSwapResponse)mListItems.get(position);

                    // The base adapter builds the event cell; the code below only adjusts its
                    // sub-views.
                    View view = super.getView(position, convertView, parent);

                    // Handle GR info
                    TextView beforeGrTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
                    TextView afterGrTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);

                    // Both labels are hidden first because a reused view may still show text from
                    // another row.
                    beforeGrTextView.setVisibility(View.GONE);
                    afterGrTextView.setVisibility(View.GONE);
                    if (offerSwapResponse.mGreenRoomInfo != null) {
                        String beforeText = offerSwapResponse.mGreenRoomInfo.getBeforeText();
                        String afterText = offerSwapResponse.mGreenRoomInfo.getAfterText();

                        // Empty text leaves a label hidden; equals is called on both strings, so
                        // they must be non-null.
                        if (!beforeText.equals("")) {
                            beforeGrTextView.setVisibility(View.VISIBLE);
                            beforeGrTextView.setText(beforeText);
                        }

                        if (!afterText.equals("")) {
                            afterGrTextView.setVisibility(View.VISIBLE);
                            afterGrTextView.setText(afterText);
                        }
                    }

                    // Status indicator
                    CalendarListEventCellStatusView statusIndicatorTextView = (CalendarListEventCellStatusView) view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
                    // Status mapping: not offered is grey. A full swap (type 0) with no
                    // counteroffers is offered grey with the offered label, with an accepted
                    // counteroffer green (approved), and with only pending counteroffers orange. A
                    // semi swap (type 1) is offered grey with the semi label. Accepted is checked
                    // before pending, so a swap with both shows as approved.
                    if (!offerSwapResponse.isOffered()) {
                        // Not offered
                        statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
                        return view;
                    } else {
                        if (offerSwapResponse.getJobSwapping().getSwapType() == 0) {
                            if (!offerSwapResponse.HasAcceptedCounterOffers() && !offerSwapResponse.HasCounterOffers()) {
                                // Offered
                                statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.my_swaps_fragment_offered_status_grey_color));
                                TextView tv = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                // The suffix is appended to the title the base adapter set, and
                                // the same status is written into the event's metadata under
                                // JobSwappingStatus each time the row is drawn.
                                tv.setText(tv.getText() + " " + getString(R.string.my_swaps_fragment_row_offered_label));
                                offerSwapResponse.getEvent().setEventMetadata(offerSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_details_label)));
                                return view;
                            }

                            if (offerSwapResponse.HasAcceptedCounterOffers()) {
                                // Approved
                                statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));
                                TextView tv = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                tv.setText(tv.getText() + " " + getString(R.string.my_swaps_fragment_row_approved_offer_label));
                                offerSwapResponse.getEvent().setEventMetadata(offerSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_approved_offer_details_label)));
                                return view;
                            } else if (offerSwapResponse.HasCounterOffers()) {
                                // Counteroffers
                                statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));
                                TextView tv = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                tv.setText(tv.getText() + " " + getString(R.string.my_swaps_fragment_row_counteroffers_label));
                                offerSwapResponse.getEvent().setEventMetadata(offerSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_counteroffers_details_label)));
                                return view;
                            }
                        } else if (offerSwapResponse.getJobSwapping().getSwapType() == 1) {
                            // Offered for semi swapping
                            statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.my_swaps_fragment_offered_status_grey_color));
                            // Semi offers skip the counteroffer checks and always show the offered
                            // colour with the semi label.
                            TextView tv = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
                            tv.setText(tv.getText() + " " + getString(R.string.my_swaps_fragment_row_offered_semi_details_label));
                            offerSwapResponse.getEvent().setEventMetadata(offerSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_semi_details_label)));
                            return view;
                        }
                    }
                } else if (mListItems.get(position) instanceof CalendarListNoScheduleItem) {
                    View view = super.getView(position, convertView, parent);

                    TextView noScheduleTV = (TextView) view.findViewById(R.id.calendar_list_no_schedule_cell_textView);
                    // Replaces the base placeholder text with the swap-specific nothing-to-offer
                    // message.
                    noScheduleTV.setText(getString(R.string.my_swaps_fragment_nothing_to_offer));

                    return view;
                }
            } catch (Exception e) {
                // Any exception while marking a row falls through to a plain super.getView below,
                // so the row is still drawn.
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }
            // Headers, footers and any offered swap whose type is neither 0 nor 1 get the base
            // rendering unchanged.
            return super.getView(position, convertView, parent);
        }
    }
}
