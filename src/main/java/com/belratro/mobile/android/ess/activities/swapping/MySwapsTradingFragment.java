/*
 * Shows one job swap at the top and the swap offers tied to it at the bottom, grouped by schedule
 * day, and lets the user act on each offer. onCreateView reads the source swap and a mode from the
 * arguments, fills the top list and starts the fetch. processSwapsResponse then rebuilds the
 * bottom list in place inside the list its adapter already holds. Tapping an offer opens a context
 * menu whose items depend on the mode and the offer status; each action posts a request and then
 * refetches the offers. The start of day of each successful action is collected and handed to the
 * listener in onDestroy.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import android.content.Context;
import android.os.Bundle;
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
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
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

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class MySwapsTradingFragment extends ESSParentFragment {
    /**
     * Read once from the "mode" argument. It picks the header texts, the context menu items and
     * how the bottom adapter colours rows.
     */
    private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mMode;
    /**
     * After onCreateView it holds exactly two items: a section header at index 0 and the source
     * swap at index 1.
     */
    private ArrayList<CalendarListItem> mTopListItems = new ArrayList<CalendarListItem>();
    /**
     * The bottom adapter is given this same list instance, so processSwapsResponse clears and
     * refills it and then only notifies the adapter. Context menu positions are used as indexes
     * into it directly, so adapter positions must keep matching list indexes.
     */
    private ArrayList<CalendarListItem> mBottomListItems = new ArrayList<CalendarListItem>();
    private ListView mTopSwapsListView, mBottomSwapsListView;
    /**
     * The swap this screen is about. Its job swapping ID keys the offer fetch and the offer
     * action, and its event supplies the day shown in the top header.
     */
    private JobSwapResponse mSourceJobSwapResponse;
    private SwapsTradingTopListAdapter mTopSwapsListViewAdapter;
    private SwapsTradingBottomListAdapter mBottomSwapsListViewAdapter;
    /**
     * Optional. When it is null, onDestroy delivers nothing.
     */
    private OnSwapTradingFragmentDatesEditedListener mSwapTradingFragmentDatesEditedListener;
    /**
     * Stays null until an action succeeds. onDestroy tests for null, so an empty list is never
     * delivered.
     */
    private ArrayList<DateTime> mAffectedDates = null;
    private TextView mTopListHeaderTextView, mBottomListHeaderTextView;

    /**
     * Has to be set before the fragment is destroyed, because the collected dates are delivered
     * only from onDestroy.
     */
    public void setOnSwapTradingFragmentDatesEditedListener(OnSwapTradingFragmentDatesEditedListener swapTradingFragmentDatesEditedListener) {
        mSwapTradingFragmentDatesEditedListener = swapTradingFragmentDatesEditedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the arguments are read, so that even a fragment with broken arguments
        // returns a view.
        View view = inflater.inflate(R.layout.swaps_trading_fragment_no_swipe_layout, container, false);
        //get the arguments (job swap response and mode) which created the fragment
        try {
            // Both the parcelable and the serializable are read in one try block. A missing bundle
            // makes getArguments() return null, and the NullPointerException is reported through
            // notifyForError.
            mSourceJobSwapResponse = getArguments().getParcelable("jobSwapResponse");
            mMode = (OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode) getArguments().getSerializable("mode");
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        // Without both values the empty layout is returned and no list, listener or request is set
        // up, so every later method assumes these fields are non-null.
        if (mSourceJobSwapResponse == null || mMode == null) {
            return view;
        }
        //get layout fields
        mTopSwapsListView = (ListView) view.findViewById(R.id.swaps_trading_fragment_top_listview);
        mBottomSwapsListView = (ListView) view.findViewById(R.id.swaps_trading_fragment_bottom_listview);
        mTopListHeaderTextView = (TextView) view.findViewById(R.id.swaps_trading_fragment_top_listview_header_textview);
        mBottomListHeaderTextView = (TextView) view.findViewById(R.id.swaps_trading_fragment_bottom_listview_header_textview);
        // Only the bottom list gets a context menu. Its long press is turned off below, so the
        // menu opens only through the item click handler.
        registerForContextMenu(mBottomSwapsListView);
        //populate top list
        DateTime scheduleDayStart = SSDateUtils.startOfDay(mSourceJobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        mTopListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(scheduleDayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
        // The arrow opens details through showEventDetails, the same path the top row click uses.
        mSourceJobSwapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
            @Override
            public void detailsArrowClicked(Event event) {
                showEventDetails(event);
            }
        });
        mTopListItems.add(mSourceJobSwapResponse);
        // The mode is passed, but this adapter does not use it; top rows always get the grey
        // status colour.
        mTopSwapsListViewAdapter = new SwapsTradingTopListAdapter(getActivity(), mTopListItems, mMode);
        mTopSwapsListView.setAdapter(mTopSwapsListViewAdapter);
        mTopSwapsListView.setLongClickable(false); //need to be set at false to prevent context menu trigger
        mTopSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                try {
                    // Position 0 is the header. Only a JobSwapResponse row leads anywhere, and any
                    // exception here is reported through notifyForError without ending the app.
                    if (position < 1 || mTopListItems.get(position) instanceof CalendarListSectionFooter) {
                        return;
                    }
                    if (mTopListItems.get(position) instanceof JobSwapResponse) {
                        showEventDetails(((JobSwapResponse) mTopListItems.get(position)).getEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }
            }
        });
        //populate bottom list
        mBottomSwapsListViewAdapter = new SwapsTradingBottomListAdapter(getActivity(), mBottomListItems, mMode);
        mBottomSwapsListView.setAdapter(mBottomSwapsListViewAdapter);
        mBottomSwapsListView.setLongClickable(false); //need to be set at false to prevent context menu trigger
        mBottomSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Skips position 0 and footers. Position 0 is always a header whenever the list is
                // non-empty.
                if (position < 1 || mBottomListItems.get(position) instanceof CalendarListSectionFooter) {
                    return;
                }
                if (mBottomListItems.get(position) instanceof JobSwapResponse) {
                    // Tapping an offer row is the only way the menu opens. The request goes up to
                    // the ListView, which builds the menu with the AdapterContextMenuInfo that
                    // onCreateContextMenu and onContextItemSelected read.
                    view.showContextMenu();
                }
            }
        });

        // Sets the header texts and starts the first fetch of offers.
        reloadBottomListView();
        return view;
    }

    /**
     * Also used after every successful action, which makes it the single refresh path for the
     * bottom list. In OthersOffer mode the bottom list shows the user's own shifts that can be
     * offered; otherwise it shows what others offered.
     */
    private void reloadBottomListView() {
        if (mMode == OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode.SwapTradingFragmentModeOthersOffer) {
            mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
            mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));
        } else {
            mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
            mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));
        }
        // The progress dialog shown by this fetch is hidden by its own callbacks.
        getJobSwapOthersOffers();
    }

    /**
     * Shows the progress dialog before the request. The callbacks must hide it, and they skip all
     * UI work once the fragment is detached.
     */
    private void getJobSwapOthersOffers() {
        //show progress
        ((ESSParentActivity) getActivity()).showProgressDialog();
        try {
            // The request uses the employee ID from preferences and the source swap's job swapping
            // ID. An exception thrown while building the request is reported, and the dialog stays
            // up in that case.
            ESSApplication.getHTTPRequestsHandler().getJobSwapOthersOffers(ESSPreferences.EmployeeID(), mSourceJobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The response is parsed before the attachment check, so a late response is
                    // parsed and then dropped.
                    ArrayList<JobSwapResponse> responses = JSONResponseHelper.processGetJobSwapOthersOffersResponse(json);
                    // The dialog is hidden here whenever the fragment is still attached, and the
                    // list is rebuilt only when the response parses to a non-null list. If the
                    // fragment is detached, the callback returns before it touches getActivity().
                    if (!isAdded()) {
                        return;
                    }
                    // A null result leaves the previous bottom list untouched, and the dialog is
                    // still hidden.
                    if (responses != null) {
                        processSwapsResponse(responses);
                    }
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                }

                @Override
                public void onFailure() {
                    //hide progress
                    if (isAdded()) {
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Finds the earliest and latest offer start, walks schedule days from the first to the last,
     * and for each day that has offers adds a header, the offers in input order, and a footer.
     * Example: offers on day 1 at 10:00 and 14:00 and on day 3 at 09:00 give seven items: header,
     * two rows and a footer for day 1, then header, one row and a footer for day 3. Day 2 adds
     * nothing.
     */
    private void processSwapsResponse(ArrayList<JobSwapResponse> jobSwapResponses) {
        // Cleared first, so a repeat fetch replaces the old rows instead of appending to them.
        mBottomListItems.clear();
        DateTime earliestDate = null;
        DateTime latestDate = null;
        // A single pass finds the minimum and maximum start. With one offer, both end up as its
        // start.
        for (JobSwapResponse jobSwapResponse : jobSwapResponses) {
            if (earliestDate == null || jobSwapResponse.getEvent().getStarts().isBefore(earliestDate)) {
                earliestDate = jobSwapResponse.getEvent().getStarts();
            }
            if (latestDate == null || jobSwapResponse.getEvent().getStarts().isAfter(latestDate)) {
                latestDate = jobSwapResponse.getEvent().getStarts();
            }
        }
        // Both stay null only when the response list is empty; the cleared list is then shown as
        // empty.
        if (earliestDate == null || latestDate == null) {
            //no offers: just refresh the empty list
            mBottomSwapsListViewAdapter.notifyDataSetChanged();
            return;
        }
        // The walk runs from the start of the earliest offer's schedule day to the end of the
        // latest offer's schedule day, so the first and last offers are always inside the range.
        DateTime startDateTime = SSDateUtils.startOfDay(earliestDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        DateTime endDateTime = SSDateUtils.endOfDay(latestDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
        DateTime loopDateTime = startDateTime;
        DateTime loopEndDateTime;
        ArrayList<JobSwapResponse> dayResponses = new ArrayList<JobSwapResponse>();
        // The end is inclusive. Each pass covers one schedule day, from loopDateTime up to its
        // endOfDay value.
        while (loopDateTime.isBefore(endDateTime) || loopDateTime.isEqual(endDateTime)) {
            loopEndDateTime = SSDateUtils.endOfDay(loopDateTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
            dayResponses.clear();
            for (JobSwapResponse jobSwapResponse : jobSwapResponses) {
                // An offer belongs to the day if it starts exactly at the day start, or strictly
                // between the start and the end. Each response is tested against every day, so the
                // work grows with the number of days times the number of offers.
                if ((jobSwapResponse.getEvent().getStarts().isAfter(loopDateTime) && jobSwapResponse.getEvent().getStarts().isBefore(loopEndDateTime)) || jobSwapResponse.getEvent().getStarts().isEqual(loopDateTime)) {
                    dayResponses.add(jobSwapResponse);
                }
            }
            //add a section only for days that have offers
            if (dayResponses.size() > 0) {
                // The day start is normalised again before conversion, and this call passes the
                // offset as an int through intValue().
                mBottomListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(loopDateTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
                for (JobSwapResponse jobSwapResponse : dayResponses) {
                    // Each listed offer's details arrow opens showEventDetails, the same handler
                    // the top item uses.
                    jobSwapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
                        @Override
                        public void detailsArrowClicked(Event event) {
                            showEventDetails(event);
                        }
                    });
                    mBottomListItems.add(jobSwapResponse);
                }
                // The footer is built from loopDateTime converted directly, not from a normalised
                // start of day as the header is. The trailing true flag is passed on to
                // CalendarListSectionFooter.
                mBottomListItems.add(new CalendarListSectionFooter(null, SSDateUtils.scheduleDayStartToCalendarDayStart(loopDateTime, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), true));
            }
            // The next day begins at this day's end value, so the loop moves forward by one
            // schedule day per pass.
            loopDateTime = loopEndDateTime;
        }
        // A single notify after the rebuild; the adapter reads the shared list, so it shows the
        // new rows.
        mBottomSwapsListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes the menu comes from an AdapterView. This holds because only the bottom
        // ListView is registered.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (ESSLog.DEBUG) {
            Log.i("ESS.Android", "Tap Location: " + info.position);
        }
        // Position 0 is the first section header; other headers and footers fail the instanceof
        // check below and get no items.
        if (info.position < 1) {
            //avoids section header
            return;
        }
        if (mBottomListItems.get(info.position) instanceof JobSwapResponse) {
            JobSwapResponse jobSwapResponse = (JobSwapResponse) mBottomListItems.get(info.position);
            // The menu title is the offer's toString() text.
            menu.setHeaderTitle(jobSwapResponse.toString());
            // Every item goes into one menu group, which onContextItemSelected uses to tell these
            // items apart from other menus.
            switch (mMode) {
                case SwapTradingFragmentModeMyOffer:
                    //show accept and reject action
                    if (jobSwapResponse.getJobSwapping().getStatus() != null) {
                        if (jobSwapResponse.getJobSwapping().getStatus() == 0) {
                            //show accept and reject options
                            menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action, 0, getString(R.string.swap_trading_fragment_context_menu_select)); //order of occurence
                            menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action, 0, getString(R.string.swap_trading_fragment_context_menu_unselect)); //order of occurence
                        } else if (jobSwapResponse.getJobSwapping().getStatus() == 1) {
                            //show reject option only
                            menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action, 0, getString(R.string.swap_trading_fragment_context_menu_unselect)); //order of occurence
                        }
                    }
                    break;
                case SwapTradingFragmentModeOthersOffer:
                    //unless denied, show withdraw option when already offered, else show offer option
                    if (jobSwapResponse.getJobSwapping().getStatus() == null || jobSwapResponse.getJobSwapping().getStatus() != 6) {
                        if (jobSwapResponse.isOffered()) {
                            //show withdraw option only
                            menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action, 0, getString(R.string.swap_trading_fragment_context_menu_withdraw)); //order of occurence
                        } else {
                            //show offer option only
                            menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action, 0, getString(R.string.swap_trading_fragment_context_menu_offer)); //order of occurence
                        }
                    }
                    break;
            }
        }
        // Called after the items are added.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups go to the default handling.
        if (item.getGroupId() == R.id.swaps_trading_fragment_swaps_action_context_menu) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The cast is safe only because items in this group are added solely for
            // JobSwapResponse positions. Position and list must still match when the item is
            // chosen.
            JobSwapResponse jobSwapResponse = (JobSwapResponse) mBottomListItems.get(info.position);
            if (item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action) {
                contextMenuAcceptAction(jobSwapResponse);
            } else if (item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action) {
                contextMenuRejectAction(jobSwapResponse);
            } else if (item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action) {
                contextMenuWithdrawOfferAction(jobSwapResponse);
            } else if (item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action) {
                contextMenuOfferAction(jobSwapResponse);
            }
            // Returns true for every item in the group, even when no ID matches, so the event is
            // consumed.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Offers one of the user's shifts against the source swap. The request carries the source job
     * swapping ID, the offered event's ID, the employee ID and the offer's anchor day. On success
     * the offer's schedule day start goes into mAffectedDates and the bottom list is fetched
     * again; that fetch hides the dialog. When no event ID is present, a UUID built from two zero
     * halves is sent in its place.
     */
    private void contextMenuOfferAction(final JobSwapResponse jobSwapResponse) {
        //show progress
        ((ESSParentActivity) getActivity()).showProgressDialog();
        try {
            ESSApplication.getHTTPRequestsHandler().offerJobSwapping(
                    mSourceJobSwapResponse.getJobSwapping().getJobSwappingID(),
                    jobSwapResponse.getEvent().getEventID() == null ? new UUID(0, 0) : jobSwapResponse.getEvent().getEventID(),
                    ESSPreferences.EmployeeID(),
                    jobSwapResponse.getJobSwapping().getAnchorDay(),
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            boolean success = JSONResponseHelper.processOfferJobSwappingResponse(json);
                            // On success the dialog is left up and reloadBottomListView's fetch
                            // hides it. When the server reports no success, it is hidden here. A
                            // detached fragment touches nothing.
                            if (success && isAdded()) {
                                //add the date to the affected dates list
                                addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                                // Reloading instead of editing the row in place makes the next
                                // status and isOffered value come from the server.
                                reloadBottomListView();
                            } else if (isAdded()) {
                                //hide progress
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            //hide progress
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Accepts one offer by its own job swapping ID. The flow matches the offer action: record the
     * day, refetch, and hide the dialog through the refetch or the failure path.
     */
    private void contextMenuAcceptAction(final JobSwapResponse jobSwapResponse) {
        //show progress
        ((ESSParentActivity) getActivity()).showProgressDialog();
        try {
            ESSApplication.getHTTPRequestsHandler().acceptJobSwappingOffer(
                    jobSwapResponse.getJobSwapping().getJobSwappingID(),
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            boolean success = JSONResponseHelper.processAcceptJobSwappingOfferResponse(json);
                            if (success && isAdded()) {
                                //add the date to the affected dates list
                                addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                                reloadBottomListView();
                            } else if (isAdded()) {
                                //hide progress
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            //hide progress
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Rejects one offer by its job swapping ID. It follows the same success and failure handling
     * as accept, including recording the offer's day.
     */
    private void contextMenuRejectAction(final JobSwapResponse jobSwapResponse) {
        //show progress
        ((ESSParentActivity) getActivity()).showProgressDialog();
        try {
            ESSApplication.getHTTPRequestsHandler().rejectJobSwappingOffer(
                    jobSwapResponse.getJobSwapping().getJobSwappingID(),
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            boolean success = JSONResponseHelper.processRejectJobSwappingOfferResponse(json);
                            if (success && isAdded()) {
                                //add the date to the affected dates list
                                addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                                reloadBottomListView();
                            } else if (isAdded()) {
                                //hide progress
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            //hide progress
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Withdraws an offer the user made before, identified by that offer's job swapping ID. It
     * records the day and refreshes like the other actions.
     */
    private void contextMenuWithdrawOfferAction(final JobSwapResponse jobSwapResponse) {
        //show progress
        ((ESSParentActivity) getActivity()).showProgressDialog();
        try {
            ESSApplication.getHTTPRequestsHandler().withdrawJobSwapping(
                    jobSwapResponse.getJobSwapping().getJobSwappingID(),
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            boolean success = JSONResponseHelper.processWithdrawJobSwappingResponse(json);
                            if (success && isAdded()) {
                                //add the date to the affected dates list
                                addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
                                reloadBottomListView();
                            } else if (isAdded()) {
                                //hide progress
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure() {
                            //hide progress
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    //region Events Details Fragment
    private void showEventDetails(Event eventObject) {
        // Both detail entry points, the arrow and the top row, come through here. A detached
        // fragment does nothing.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // If a details fragment with this tag already exists, the call returns, so quick repeated
        // taps cannot stack a second one.
        if (activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") != null) {
            return;
        }
        EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // Added on top of the host's root layout instead of replacing anything, so this screen
        // stays underneath. The back stack entry lets Back remove the details.
        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
        fragmentTransaction.addToBackStack("eventDetailsFragment");
        Bundle args = new Bundle();
        args.putParcelable("event", eventObject);
        // Arguments are attached to the fragment before the transaction is committed.
        eventDetailsFragment.setArguments(args);
        fragmentTransaction.commit();
    }

    //endregion

    private void pullToRefreshAction() {
        // MyOffer mode sets the headers and fetches directly. OthersOffer mode sets the headers
        // and then calls reloadBottomListView, which sets the same texts again before it fetches.
        switch (mMode) {
            case SwapTradingFragmentModeMyOffer:
                mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
                mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));
                getJobSwapOthersOffers();
                break;
            case SwapTradingFragmentModeOthersOffer:
                mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
                mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));
                reloadBottomListView();
                break;
        }
    }

    /**
     * Creates the list lazily. Duplicates are dropped by equals, which for Joda DateTime compares
     * the instant and the chronology, so two equal day starts in different zones stay separate.
     */
    private void addDateToAffectedDates(DateTime date) {
        if (mAffectedDates == null) {
            mAffectedDates = new ArrayList<DateTime>();
        }
        if (!mAffectedDates.contains(date)) {
            mAffectedDates.add(date);
        }
    }

    @Override
    public void onDestroy() {
        //will call delegate method
        if (mAffectedDates != null && mSwapTradingFragmentDatesEditedListener != null) {
            mSwapTradingFragmentDatesEditedListener.OnSwapTradingFragmentDatesEdited(mAffectedDates);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        //set tool bar title
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.swap_trading_fragment_title));
        //Set toolbar buttons
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        super.onResume();
    }

    @Override
    public void onFragmentResume() {
        // Does the same toolbar setup as onResume but checks that the fragment is attached first.
        // The method is called from outside this file.
        if (isAdded()) {
            //set tool bar title
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.swap_trading_fragment_title));
            //Set toolbar buttons
            ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        }
    }

    /**
     * Renders the top list with the shared calendar cells. Headers come from the superclass; swap
     * rows get their green room texts and a grey status marker.
     */
    public class SwapsTradingTopListAdapter extends CalendarListAdapter {

        private List<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();

        public SwapsTradingTopListAdapter(Context context, List<CalendarListItem> aItems, OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode) {
            super(context, aItems);
            // Keeps the caller's list reference, the same mTopListItems the fragment filled, so
            // this adapter reads the fragment's items.
            mListItems = aItems;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from each item, so headers, rows and footers each reuse matching
            // recycled cells.
            return mListItems.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup aListView) {
            try {
                // Only JobSwapResponse rows are changed. Any other item, or a row that throws,
                // falls through to the plain superclass cell.
                if (mListItems.get(position) instanceof JobSwapResponse) {
                    //job swap response
                    View cellObject = super.getView(position, convertView, aListView);
                    TextView greenRoomBeforeTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
                    TextView greenRoomAfterTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);
                    // Both green room views are hidden first, because a recycled cell can keep the
                    // visibility of the row it showed before.
                    greenRoomBeforeTextView.setVisibility(View.GONE);
                    greenRoomAfterTextView.setVisibility(View.GONE);
                    //add green room informationn to layout
                    if (((JobSwapResponse) mListItems.get(position)).mGreenRoomInfo != null) {
                        String beforeText = ((JobSwapResponse) mListItems.get(position)).mGreenRoomInfo.getBeforeText();
                        String afterText = ((JobSwapResponse) mListItems.get(position)).mGreenRoomInfo.getAfterText();
                        // Each text view is shown only for a non-empty text; a null text would
                        // throw here and fall back to the plain cell after reporting.
                        if (!beforeText.equals("")) {
                            greenRoomBeforeTextView.setVisibility(View.VISIBLE);
                            greenRoomBeforeTextView.setText(beforeText);
                        }
                        if (!afterText.equals("")) {
                            greenRoomAfterTextView.setVisibility(View.VISIBLE);
                            greenRoomAfterTextView.setText(afterText);
                        }
                    }
                    CalendarListEventCellStatusView statusView = (CalendarListEventCellStatusView) cellObject.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
                    // Top rows always get grey, whatever the status.
                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
                    return cellObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }
            return super.getView(position, convertView, aListView);
        }
    }

    /**
     * Renders the offers. Like the top adapter it shows green room texts, and it also colours the
     * status marker and suffixes the title according to the job swapping status and the mode.
     */
    public class SwapsTradingBottomListAdapter extends CalendarListAdapter {
        private List<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();
        /**
         * A separate copy of the mode passed in at construction. It shadows the fragment's field
         * of the same name.
         */
        private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mMode;

        public SwapsTradingBottomListAdapter(Context context, List<CalendarListItem> aItems, OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode) {
            super(context, aItems);
            mListItems = aItems;
            mMode = mode;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mListItems.get(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup aListView) {
            try {
                if (mListItems.get(position) instanceof JobSwapResponse) {
                    //job swap response
                    JobSwapResponse jobSwapResponse = (JobSwapResponse) mListItems.get(position);
                    View cellObject = super.getView(position, convertView, aListView);
                    TextView greenRoomBeforeTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
                    TextView greenRoomAfterTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);
                    // Reset for the same reason as in the top adapter: recycled cells keep earlier
                    // visibility.
                    greenRoomBeforeTextView.setVisibility(View.GONE);
                    greenRoomAfterTextView.setVisibility(View.GONE);
                    //add green room informationn to layout
                    if (jobSwapResponse.mGreenRoomInfo != null) {
                        String beforeText = jobSwapResponse.mGreenRoomInfo.getBeforeText();
                        String afterText = jobSwapResponse.mGreenRoomInfo.getAfterText();
                        if (!beforeText.equals("")) {
                            greenRoomBeforeTextView.setVisibility(View.VISIBLE);
                            greenRoomBeforeTextView.setText(beforeText);
                        }
                        if (!afterText.equals("")) {
                            greenRoomAfterTextView.setVisibility(View.VISIBLE);
                            greenRoomAfterTextView.setText(afterText);
                        }
                    }
                    CalendarListEventCellStatusView statusView = (CalendarListEventCellStatusView) cellObject.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
                    TextView titleTextView;
                    // Both mode branches map statuses the same way: null gives grey; 0 orange, 1
                    // green, 2 and 6 red, each with a title suffix and a metadata entry.
                    switch (mMode) {
                        case SwapTradingFragmentModeMyOffer:
                            if (jobSwapResponse.getJobSwapping().getStatus() == null) {
                                statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
                            } else {
                                if (jobSwapResponse.getJobSwapping().getStatus() == 0) {
                                    //Pending
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    // The suffix is added to the title text that super.getView
                                    // just set for this position.
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label));
                                    // The status details text is written into the event's metadata
                                    // under "JobSwappingStatus" each time the row is drawn, and
                                    // the result of put is stored back as the event's metadata.
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 1) {
                                    //Selected
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 2) {
                                    //Rejected
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 6) {
                                    //Denied
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
                                } else {
                                    //unknown status: fall back to the plain cell
                                    break;
                                }
                            }
                            // Reached for a null status and for the four known statuses. An
                            // unknown status breaks out of the switch and gets a new superclass
                            // cell at the end.
                            return cellObject;
                        case SwapTradingFragmentModeOthersOffer:
                            if (jobSwapResponse.getJobSwapping().getStatus() == null) {
                                statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
                            } else {
                                if (jobSwapResponse.getJobSwapping().getStatus() == 0) {
                                    //Pending
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 1) {
                                    //Selected
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 2) {
                                    //Rejected
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
                                } else if (jobSwapResponse.getJobSwapping().getStatus() == 6) {
                                    //Denied
                                    statusView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
                                    titleTextView = (TextView) cellObject.findViewById(R.id.calendar_list_event_cell_title_text_view);
                                    titleTextView.setText(titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label));
                                    jobSwapResponse.getEvent().setEventMetadata(jobSwapResponse.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
                                } else {
                                    //unknown status: fall back to the plain cell
                                    break;
                                }
                            }
                            // Same outcome for OthersOffer mode: a styled cell for null and known
                            // statuses, a plain one otherwise.
                            return cellObject;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }
            // Reached for headers, footers, unknown statuses and any caught exception. Position
            // and convertView are passed to the superclass again.
            return super.getView(position, convertView, aListView);
        }
    }
}
