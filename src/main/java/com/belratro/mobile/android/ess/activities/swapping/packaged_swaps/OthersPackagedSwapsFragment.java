/*
 * Shows a list of packaged job swaps, fetched for the employee ID in ESSPreferences within a
 * from/to date range, and lets the user act on one package through a context menu opened by
 * tapping a row. onCreateView builds the views and the row adapter over mListItems. onViewCreated
 * sets a default range of now to ten days ahead, wires date-picker dialogs to the from/to labels,
 * and 200 ms later attaches the adapter and runs the first fetch. Each successful fetch clears and
 * refills mListItems and notifies the adapter; the context menu and the row renderer both index
 * that list by adapter position. Depending on the first swap's type, the menu opens a trading
 * fragment or accepts or withdraws every swap of a semi package, and either path ends by reloading
 * the list with the current searchFrom and searchTo.
 */
package com.belratro.mobile.android.ess.activities.swapping.packaged_swaps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.activities.swapping.OnSwapTradingFragmentDatesEditedListener;
import com.belratro.mobile.android.ess.activities.swapping.OnSwapTradingFragmentShouldRefreshListener;
import com.belratro.mobile.android.ess.adapters.PackagedJobSwapAdapter;
import com.belratro.mobile.android.ess.constants.ESSConstants;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PackagedJobSwapResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list, the filter views and the current search range as shared fields. Every network
 * callback and menu handler reads searchFrom, searchTo and mListItems from here rather than taking
 * them as arguments.
 */
public class OthersPackagedSwapsFragment extends ESSParentFragment {

    private OnSwapTradingFragmentDatesEditedListener
            mSwapTradingFragmentDatesEditedListener;

    private ListView mOthersPackagedSwapsListView;
    private OthersPackagedSwapsListAdapter mOthersPackagedJobSwapAdapter;
    /**
     * Rows of the list in adapter order. onCreateContextMenu, onContextItemSelected and the
     * adapter's getView all look items up here by the ListView position, so this list and the
     * adapter's rows must stay in the same order.
     */
    private ArrayList<PackagedJobSwapResponse> mListItems;

    private TextView fromLabelText;
    private TextView fromValueText;

    private TextView toLabelText;
    private TextView toValueText;

    private ImageView imgSearchIcon;

    /**
     * Current filter bounds. They are written only through setupSearchFrom and setupSearchTo,
     * which also refresh the matching value label, so the text on screen always matches the range
     * a reload sends.
     */
    private DateTime searchFrom;
    private DateTime searchTo;

    /**
     * Creates the backing list up front so that it already exists when onCreateView hands it to
     * the adapter. The framework recreates fragments through this public no-argument constructor.
     */
    public OthersPackagedSwapsFragment() {
        mListItems = new ArrayList<>();
    }

    /**
     * Rejects a range whose start is strictly after its end, showing the validation dialog and
     * returning false; equal instants pass. Dates chosen in the pickers are at midnight, so
     * picking a "to" on the same day as a "from" chosen in the picker passes. When "from" still
     * holds the default DateTime.now(), which carries the current time of day, choosing today as
     * "to" fails because midnight is earlier. Both arguments must be non-null, because isAfter is
     * called on searchFrom.
     */
    public boolean validateSearchFilters(DateTime searchFrom, DateTime searchTo) {
        if (searchFrom.isAfter(searchTo)) {
            ((ESSParentActivity)getActivity()).showMessage(
                    getString(R.string.job_swapping_from_to_filter_validation_title),
                    getString(R.string.job_swapping_from_to_filter_validation_message),
                    null,
                    true
            );
            // On false the callers leave the stored bound and its label unchanged.
            return false;
        }
        return true;
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.others_packaged_swaps_fragment_layout, container, false);

        mOthersPackagedSwapsListView = (ListView)v.findViewById(R.id.others_packaged_swaps_fragment_list_view);

        // A ListView shows its empty view while its adapter is null or empty, so this view is also
        // visible during the 200 ms before onViewCreated attaches the adapter.
        mOthersPackagedSwapsListView.setEmptyView(
                v.findViewById(R.id.others_packaged_swaps_fragment_empty_list_view));

        fromLabelText = (TextView)v.findViewById(
                R.id.others_packaged_swaps_fragment_from_label);
        fromValueText = (TextView)v.findViewById(
                        R.id.others_packaged_swaps_fragment_from_value);


        toLabelText = (TextView)v.findViewById(
                R.id.others_packaged_swaps_fragment_to_label);
        toValueText = (TextView)v.findViewById(
                        R.id.others_packaged_swaps_fragment_to_value);

        imgSearchIcon = (ImageView)v.findViewById(
                R.id.others_packaged_swaps_fragment_search_icon);

        // The adapter is created here but attached only in the delayed task of onViewCreated.
        mOthersPackagedJobSwapAdapter = new
                OthersPackagedSwapsListAdapter(getContext(), mListItems);

        // registerForContextMenu makes this fragment build the ListView's menu, and
        // setLongClickable(false) stops a long press from opening it. The menu therefore opens
        // only through the single-tap listener below.
        registerForContextMenu(mOthersPackagedSwapsListView);
        mOthersPackagedSwapsListView.setLongClickable(false);
        mOthersPackagedSwapsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> parent
                            , View view
                            , int position
                            , long id) {
                        // showContextMenu on the row view is passed up to the ListView. The
                        // ListView supplies an AdapterContextMenuInfo carrying this row's
                        // position, which onCreateContextMenu and onContextItemSelected use to
                        // find the item in mListItems.
                        view.showContextMenu();
                    }
                });

        imgSearchIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking dates does not fetch anything by itself; the list is refreshed
                        // with the chosen range only when the search icon is tapped.
                        reloadData();
                    }
                }
        );

        return v;
    }

    /**
     * Sets both bounds through their individual setters, so each field and its label are updated
     * together.
     */
    private void setupSearchFilter(DateTime searchFrom, DateTime searchTo) {

        setupSearchFrom(searchFrom);
        setupSearchTo(searchTo);

    }

    private void setupSearchFrom(DateTime from) {

        this.searchFrom = from;
        // Formats with Joda's pattern in the default locale: a short weekday, a two-digit day and
        // a short month name. The time part is not shown, so a bound at the current time and one
        // at midnight look the same on screen.
        fromValueText.setText(from.toString("EEE dd MMM"));
    }

    private void setupSearchTo(DateTime to) {

        this.searchTo = to;
        toValueText.setText(to.toString("EEE dd MMM"));
    }

    /**
     * Stores the given listener, replacing any earlier one; passing null clears it.
     */
    public void setOnSwapTradingFragmentDatesEditedListener(
            OnSwapTradingFragmentDatesEditedListener listener) {
        mSwapTradingFragmentDatesEditedListener = listener;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The default range starts at the current instant, time of day included, and ends exactly
        // ten days later at the same time.
        setupSearchFilter(DateTime.now(), DateTime.now().plusDays(10));

        // Must run after setupSearchFilter. The click handlers read searchFrom and searchTo to
        // preselect the dialogs' dates, and the date-set handlers validate against the bound that
        // is not being edited.
        setupDatePickerListeners();

        Handler h = new Handler();

        // The Handler is created on the main thread, so the task runs there, which is required for
        // setAdapter and for the list updates done in the response callback. This first load shows
        // no progress dialog, unlike reloadData, and passes clearAdapter true so the list starts
        // from the server result.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOthersPackagedSwapsListView.setAdapter(mOthersPackagedJobSwapAdapter);
                getOthersPackagedSwaps(searchFrom, searchTo, true);
            }

        }, 200);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the menu for the tapped package from the swap type of its first JobSwapResponse. Type
     * 0 gets a single trade entry. Type 1 gets a withdraw entry if IHaveOffered() is true and an
     * accept entry otherwise. Any other type gets only the header, so the menu has no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo container =
                (AdapterView.AdapterContextMenuInfo)menuInfo;

        if (ESSLog.DEBUG) {
            Log.i("ESS.Android", "Tap Location: " + container.position);
        }

        // The position comes from the AdapterContextMenuInfo supplied by the ListView, so it
        // indexes mListItems directly.
        PackagedJobSwapResponse tapLocationObj =
                mListItems.get(container.position);

        menu.setHeaderTitle(tapLocationObj.toString());

        // The Integer is unboxed by the == comparisons below, so the first swap's type must be
        // non-null and its swap list must have at least one entry.
        Integer swapType = tapLocationObj.getSwapListData().get(0)
                .getJobSwapping().getSwapType();

        if (swapType == 0) {
            menu.add(R.id.others_swaps_fragment_swaps_action_context_menu
                    , R.id.others_fragment_swaps_action_context_menu_trade_action
                    , 0
                    , getString(R.string.others_swaps_fragment_swaps_context_menu_trade)
            );
        } else if (swapType == 1) {
            if (tapLocationObj.IHaveOffered()) {
                menu.add(R.id.others_swaps_fragment_swaps_action_context_menu
                        , R.id.others_fragment_swaps_action_context_menu_semi_swap_withdraw_action
                        , 0
                        , getString(R.string.others_swaps_fragment_swaps_context_menu_withdraw)
                );
            } else {
                menu.add(R.id.others_swaps_fragment_swaps_action_context_menu
                        , R.id.others_fragment_swaps_action_context_menu_semi_swap_accept_action
                        , 0
                        , getString(R.string.others_swaps_fragment_swaps_context_menu_accept)
                );
            }
        }

        // Each entry is added with the group ID that onContextItemSelected checks before it
        // handles the entry.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Handles only entries of this fragment's swap-action group and passes all others to the
     * superclass, so menus built elsewhere keep their own handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemGroupID = item.getGroupId();
        int itemID = item.getItemId();

        if (itemGroupID == R.id.others_swaps_fragment_swaps_action_context_menu) {
            // The position is read again from the selected item's menu info instead of being kept
            // from onCreateContextMenu, so the action applies to the row that opened this menu.
            AdapterView.AdapterContextMenuInfo containerOffersTo =
                    (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            PackagedJobSwapResponse tapLocationObjOffersTo =
                    mListItems.get(containerOffersTo.position);

            if (itemID == R.id.others_fragment_swaps_action_context_menu_trade_action) {
                contextMenuTradeAction(tapLocationObjOffersTo);
            } else if (itemID == R.id.others_fragment_swaps_action_context_menu_semi_swap_accept_action
                    || itemID == R.id.others_fragment_swaps_action_context_menu_semi_swap_withdraw_action) {
                // One method serves both semi actions; the boolean is true only for the accept
                // entry.
                contextMenuSemiSwapAction(tapLocationObjOffersTo.getSwapListData(),
                        itemID == R.id.others_fragment_swaps_action_context_menu_semi_swap_accept_action);
            }

            // Returning true marks every item of this group as handled.
            return true;

        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Accepts or withdraws each swap of a semi package, as OthersSwapsFragment does for one swap,
     * and reloads the list once every swap has been answered.
     */
    private void contextMenuSemiSwapAction(final ArrayList<JobSwapResponse> subItems, final boolean accept) {
        ((ESSParentActivity)getActivity()).showProgressDialog();

        // The count of unanswered requests is kept in a one-element array so that the anonymous
        // handler can decrement it while the variable itself stays effectively final. With two
        // swaps, two requests go out: the first reply takes the count from 2 to 1 and the second
        // from 1 to 0, and only the second hides the dialog and reloads. With an empty list no
        // request is sent and answered never runs, so the progress dialog stays up.
        final int[] pending = {subItems.size()};
        // A single handler instance is shared by all the requests of this batch, so every reply
        // decrements the same counter.
        HTTPResponseHandler handler = new HTTPResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                // A refused reply shows its error; the list is reloaded either way.
                if (accept) {
                    JSONResponseHelper.processAcceptSemiJobSwappingResponse(response);
                } else {
                    JSONResponseHelper.processWithdrawJobSwappingResponse(response);
                }
                answered();
            }

            @Override
            public void onFailure() {
                // A failed request still counts as answered, so the reload happens once every
                // request has finished, whatever the outcome.
                answered();
            }

            private void answered() {
                if (--pending[0] == 0) {
                    // Once the fragment is detached, getActivity can return null, so both hiding
                    // the dialog and reloading are skipped.
                    if (isAdded()) {
                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                        reloadData();
                    }
                }
            }
        };

        // The requests are fired back to back without waiting for each other, and their replies
        // may arrive in any order.
        for (JobSwapResponse response : subItems) {
            if (accept) {
                // Accepting sends the swap's own jobSwappingID, while withdrawing sends
                // getJobSwappingAcceptID(), the ID of the acceptance being taken back.
                ESSApplication.getHTTPRequestsHandler().acceptSemiJobSwappingOffer(response.getJobSwapping().getJobSwappingID(), handler);
            } else {
                ESSApplication.getHTTPRequestsHandler().withdrawSemiJobSwappingOffer(response.getJobSwappingAcceptID(), handler);
            }
        }
    }

    /**
     * Requests the packages for the current employee ID in the given range. On success it hides
     * the progress dialog if the fragment is attached, then parses the reply. A null parse result
     * leaves the list as it was. Otherwise the list is cleared, when clearAdapter is true, and the
     * new items are added. Only exceptions thrown while sending the request reach the catch block;
     * errors in the response arrive through onFailure.
     */
    private void getOthersPackagedSwaps(
            DateTime from
            , DateTime to
            , final boolean clearAdapter) {
        try {
            ESSApplication.getHTTPRequestsHandler()
                    .getOthersPackagedJobsToSwap(
                            ESSPreferences.EmployeeID()
                            , from
                            , to
                            , new HTTPResponseHandler() {

                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (isAdded()) {
                                        ((ESSParentActivity)getActivity()).hideProgressDialog();
                                    }

                                    // Replies are parsed with the same helper used for the user's
                                    // own packaged swaps, so both screens share one response
                                    // format.
                                    ArrayList<PackagedJobSwapResponse> mPackaged =
                                            JSONResponseHelper.processGetMyPackagedJobsToSwapResponse(response);

                                    if (mPackaged != null) {
                                        // The list is changed only while the fragment is attached.
                                        // A reply that arrives after the fragment has left the
                                        // screen is dropped.
                                        if (isAdded()) {
                                            if (clearAdapter) {
                                                mListItems.clear();
                                            }
                                            mListItems.addAll(mPackaged);
                                            // Called after both clear and addAll, so the ListView
                                            // redraws once per reply and never shows the cleared
                                            // state on its own.
                                            mOthersPackagedJobSwapAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // Checks getActivity() instead of isAdded(), so the dialog is
                                    // also hidden while the fragment is being detached but the
                                    // activity is still present.
                                    if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the error to the application with no details; the progress dialog shown by
            // reloadData is not hidden on this path.
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Shows the progress dialog before fetching, and the fetch callbacks hide it again. It casts
     * getActivity() without a null check, so it must run while the fragment is attached; the
     * asynchronous callers check isAdded() first.
     */
    private void reloadData() {
        ((ESSParentActivity)getActivity()).showProgressDialog();
        getOthersPackagedSwaps(searchFrom, searchTo, true);
    }

    /**
     * Opens EventDetailsFragment for the given event on top of the host activity's
     * calendar_list_activity_root_layout. It does nothing when no activity is attached, or when a
     * fragment tagged "eventDetailsFragment" already exists, so repeated taps do not stack a
     * second copy. The transaction is put on the back stack, so pressing back removes it with the
     * reverse slide animations.
     */
    private void showEventDetails(Event selectedEvent) {

        FragmentActivity fa = getActivity();

        if (fa != null) {

            Fragment eventDetailsFragment =
                    fa.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment");

            if (eventDetailsFragment == null) {

                eventDetailsFragment = new EventDetailsFragment();

                FragmentTransaction ft = fa.getSupportFragmentManager()
                        .beginTransaction();

                // Custom animations for showing/hiding of the EventDetailsFragment.
                ft.setCustomAnimations(
                        R.anim.slide_in_right
                        , R.anim.slide_out_left
                        , R.anim.slide_in_left
                        , R.anim.slide_out_right
                );

                ft.add(R.id.calendar_list_activity_root_layout
                        , eventDetailsFragment
                        , "eventDetailsFragment");

                ft.addToBackStack("eventDetailsFragment");

                // The arguments are attached before commit. commit only schedules the transaction,
                // so the new fragment finds them when it is created. The event must be Parcelable
                // to be stored under "event".
                Bundle args = new Bundle();
                args.putParcelable("event", selectedEvent);
                eventDetailsFragment.setArguments(args);
                ft.commit();
            }
        }
    }

    /**
     * Builds one JSON object per swap and sends them together as PackagedJobSwappingData in a
     * single update request. On an accepted reply it reloads the list while the fragment is
     * attached. On failure it only hides the progress dialog.
     */
    private void contextMenuOfferAction(
            final ArrayList<JobSwapResponse> subItems
            , final ESSConstants.JOB_SWAP_TYPE swapType) {

        ((ESSParentActivity)getActivity()).showProgressDialog();

        try {
            JSONArray requestData = new JSONArray();

            for(JobSwapResponse response : subItems) {
                JSONObject data = new JSONObject();

                data.put("ID", response.getJobSwapping().getJobSwappingID().toString());
                // A null status or event ID is sent as JSONObject.NULL, because org.json's put
                // removes the key when given a Java null. This way the field is still sent, as an
                // explicit JSON null.
                data.put("Status",
                        response.getJobSwapping().getStatus() == null ?
                                JSONObject.NULL : response.getJobSwapping().getStatus());
                data.put("EntityID",
                        response.getEvent().getEventID() == null ?
                                JSONObject.NULL : response.getEvent().getEventID().toString());
                // SSDateUtils supplies the date-string format that the request expects for
                // AnchorDay.
                data.put("AnchorDay", SSDateUtils
                        .dateTimeToSSString(response.getJobSwapping().getAnchorDay()));
                data.put("EmployeeID", ESSPreferences.EmployeeID().toString());
                // Only JS_FULL and JS_SEMI are mapped, to 0 and 1, the same codes
                // onCreateContextMenu and getView read back from getSwapType(). Any other enum
                // value leaves SwapType out of the object.
                switch (swapType) {
                    case JS_FULL:
                        data.put("SwapType", 0);
                        break;
                    case JS_SEMI:
                        data.put("SwapType", 1);
                        break;
                }

                requestData.put(data);
            }

            JSONObject request = new JSONObject()
                    .put("PackagedJobSwappingData", requestData);

            ESSApplication.getHTTPRequestsHandler()
                    .updatePackagedJobSwappingOffer(request, new HTTPResponseHandler(){

                        @Override
                        public void onSuccess(JSONObject response) {

                            boolean success = JSONResponseHelper
                                    .processUpdateJobSwappingOfferResponse(response);

                            // A reply that parses as unsuccessful neither reloads the list nor
                            // hides the progress dialog here. The parser receives the response and
                            // returns the success flag.
                            if (success) {
                                if (isAdded()) {
                                    reloadData();
                                }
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
     * Sends the IDs of all swaps in one request shaped as {"IDs":[{"ID":...},...]}, and its reply
     * is parsed with the same helper as an offer update. On success it reloads the list while the
     * fragment is attached; on failure it hides the progress dialog.
     */
    private void contextMenuWithdrawOfferAction(final ArrayList<JobSwapResponse> subItems) {

        try {
            JSONArray requestArray = new JSONArray();

            for(JobSwapResponse response : subItems) {
                JSONObject obj = new JSONObject();
                obj.put("ID", response.getJobSwapping().getJobSwappingID().toString());

                requestArray.put(obj);
            }

            JSONObject request = new JSONObject();
            request.put("IDs", requestArray);

            ((ESSParentActivity)getActivity()).showProgressDialog();

            ESSApplication.getHTTPRequestsHandler()
                    .withdrawPackagedJobSwapping(request, new HTTPResponseHandler(){

                        @Override
                        public void onSuccess(JSONObject response) {

                            boolean success = JSONResponseHelper
                                    .processUpdateJobSwappingOfferResponse(response);

                            if (success) {
                                if (isAdded()) {
                                    reloadData();
                                }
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
     * Creates one date-set handler per bound and gives each handler both the label and the value
     * text of its bound, so tapping either view opens the same dialog. Picking a date only updates
     * the stored bound and its label; the list is refreshed only from the search icon.
     */
    private void setupDatePickerListeners() {

        DatePickerDialog.OnDateSetListener fromDialogSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(
                            DatePicker view
                            , int year
                            , int monthOfYear
                            , int dayOfMonth) {

                        // Returns without any change when the picker view is not on screen at the
                        // moment the callback runs.
                        if (!view.isShown())
                            return;

                        // DatePicker months are zero-based and Joda months are one-based, hence
                        // the +1: a picker month of 2 becomes Joda month 3. The time is set to
                        // midnight in the default time zone.
                        DateTime from = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);

                        // The new start is checked against the current end. If the check fails,
                        // the validation dialog is shown and the old start stays.
                        if (validateSearchFilters(from, searchTo)) {
                            setupSearchFrom(from);
                        }
                    }
                };
        DatePickerDialog.OnDateSetListener toDialogSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(
                            DatePicker view
                            , int year
                            , int monthOfYear
                            , int dayOfMonth) {

                        if (!view.isShown())
                            return;

                        DateTime to = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);

                        // The new end is checked against the current start, the mirror of the
                        // check made for the start.
                        if (validateSearchFilters(searchFrom, to)) {
                            setupSearchTo(to);
                        }
                    }
                };


        setupDatePickerSetListener(fromLabelText, true, fromDialogSetListener);
        setupDatePickerSetListener(fromValueText, true, fromDialogSetListener);
        setupDatePickerSetListener(toLabelText, false, toDialogSetListener);
        setupDatePickerSetListener(toValueText, false, toDialogSetListener);
    }

    /**
     * Opens a Holo light date dialog for one bound, preselected on that bound's current value.
     * When the bound is null it falls back to today's date from Calendar.
     */
    private void setupDatePickerSetListener(
            View targetView
            , final boolean fromDate
            , final DatePickerDialog.OnDateSetListener onDateSetListener) {

        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year;
                int monthOfYear;
                int dayOfMonth;

                DateTime dtRef = fromDate ? searchFrom : searchTo;

                // Calendar.MONTH is already zero-based like the picker's month, so only the Joda
                // branch needs the -1 conversion.
                if(dtRef == null)
                {
                    final Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    monthOfYear = c.get(Calendar.MONTH);
                    dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                }
                else
                {
                    year = dtRef.getYear();
                    // Converts Joda's one-based month back to the picker's zero-based month: Joda
                    // month 3 opens the picker on month index 2.
                    monthOfYear = dtRef.getMonthOfYear() - 1;
                    dayOfMonth = dtRef.getDayOfMonth();
                }

                DatePickerDialog d = new DatePickerDialog(
                        OthersPackagedSwapsFragment.this.getActivity()
                        , android.R.style.Theme_Holo_Light_Dialog_MinWidth
                        , onDateSetListener
                        , year
                        , monthOfYear
                        , dayOfMonth
                );

                // Replaces the window background with a transparent one, so only the themed dialog
                // content is drawn.
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.show();
            }
        });
    }

    /**
     * Opens OthersPackagedSwapsTradingFragment over the host layout for the chosen package, with
     * slide-up and slide-down animations, and puts it on the back stack. Nothing happens when a
     * fragment tagged "PACKAGED_SWAPS_TRADING_FRAGMENT" already exists or no activity is attached.
     */
    private void contextMenuTradeAction(PackagedJobSwapResponse packagedJobSwapResponse) {

        try {
            FragmentActivity fa = getActivity();

            if (fa != null) {

                Fragment swapTradingFragment =
                        fa.getSupportFragmentManager()
                                .findFragmentByTag("PACKAGED_SWAPS_TRADING_FRAGMENT");

                if (swapTradingFragment == null) {

                    swapTradingFragment = new OthersPackagedSwapsTradingFragment();

                    FragmentTransaction ft = fa
                            .getSupportFragmentManager()
                            .beginTransaction();

                    // Custom animations for showing/hiding of the OthersPackagedSwapsTradingFragment.
                    ft.setCustomAnimations(
                            R.anim.slide_up_animation
                            , R.anim.slide_down_animation
                            , R.anim.slide_up_animation
                            , R.anim.slide_down_animation
                    );

                    ft.add(
                            R.id.calendar_list_activity_root_layout
                            , swapTradingFragment
                            , "PACKAGED_SWAPS_TRADING_FRAGMENT");

                    ft.addToBackStack("PACKAGED_SWAPS_TRADING_FRAGMENT");

                    Bundle args = new Bundle();
                    args.putParcelable(
                            "packagedJobSwapResponse",
                            packagedJobSwapResponse);
                    // The mode tells the trading fragment that it was opened from this screen to
                    // answer an offer made by others.
                    args.putSerializable(
                            "mode",
                            OnSwapTradingFragmentDatesEditedListener
                                    .SwapTradingFragmentMode
                                    .SwapTradingFragmentModeOthersOffer);

                    swapTradingFragment.setArguments(args);
                    ((OthersPackagedSwapsTradingFragment)swapTradingFragment)
                            .setOnSwapTradingFragmentShouldRefreshListener(
                                    new OnSwapTradingFragmentShouldRefreshListener() {
                                        @Override
                                        public void OnSwapTradingFragmentShouldRefresh(
                                                boolean shouldRefresh) {
                                            if (shouldRefresh) {
                                                reloadData();
                                            }
                                        }
                                    }
                            );

                    ft.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * An inner, non-static class, so getView can read the outer mListItems and call
     * showEventDetails. The count, item and ID overrides only delegate to PackagedJobSwapAdapter.
     */
    public class OthersPackagedSwapsListAdapter extends PackagedJobSwapAdapter {

        public OthersPackagedSwapsListAdapter(Context context, List<PackagedJobSwapResponse> mEntries) {
            super(context, mEntries);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Lets PackagedJobSwapAdapter build the row for both events of a package, then adds
         * green-room labels and detail-arrow clicks for events A and B, a status colour and title
         * suffixes. The row is returned even when a JSONException is caught along the way.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View generatedView;

            generatedView = super.getView(position, convertView, parent);

            try {
                PackagedJobSwapResponse ownerItem = mListItems.get(position);

                // Reads the first two swaps of the package as events A and B, so each package
                // shown is expected to hold at least two entries.
                final JobSwapResponse evtA = mListItems.get(position).getSwapListData().get(0);
                final JobSwapResponse evtB = mListItems.get(position).getSwapListData().get(1);

                // GreenRoom labels A
                TextView rowBeforeGrTextView =
                        (TextView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_before_gr_text_view_A);

                TextView rowAfterGrTextView =
                        (TextView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_after_gr_text_view_A);

                // Rows are recycled through convertView, so both labels are hidden first and shown
                // again only when this item has text for them. Without this, a reused row could
                // keep labels from an earlier item.
                rowBeforeGrTextView.setVisibility(View.GONE);
                rowAfterGrTextView.setVisibility(View.GONE);

                // Visual information of event A
                ImageView rowArrowImageView =
                        (ImageView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_arrow_image_view_A);

                if (evtA.mGreenRoomInfo != null) {

                    String beforeText = evtA.mGreenRoomInfo.getBeforeText();
                    String afterText = evtA.mGreenRoomInfo.getAfterText();

                    // Compares with equals on the returned text, so getBeforeText and getAfterText
                    // must not return null when mGreenRoomInfo is set.
                    if (!beforeText.equals("")) {
                        rowBeforeGrTextView.setVisibility(View.VISIBLE);
                        rowBeforeGrTextView.setText(beforeText);
                    }

                    if (!afterText.equals("")) {
                        rowAfterGrTextView.setVisibility(View.VISIBLE);
                        rowAfterGrTextView.setText(afterText);
                    }
                }

                // The click listener is replaced on every bind, so a recycled arrow always opens
                // the event of the item it currently shows.
                rowArrowImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showEventDetails(evtA.getEvent());
                    }
                });

                // GreenRoom labels B
                rowBeforeGrTextView =
                        (TextView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_before_gr_text_view_B);

                rowAfterGrTextView =
                        (TextView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_after_gr_text_view_B);

                // The same reset is repeated for B's views, which are separate from A's, for the
                // same recycling reason.
                rowBeforeGrTextView.setVisibility(View.GONE);
                rowAfterGrTextView.setVisibility(View.GONE);

                // Visual information of event B
                rowArrowImageView =
                        (ImageView)generatedView.findViewById(
                                R.id.calendar_list_event_cell_arrow_image_view_B);

                if (evtB.mGreenRoomInfo != null) {

                    String beforeText = evtB.mGreenRoomInfo.getBeforeText();
                    String afterText = evtB.mGreenRoomInfo.getAfterText();

                    if (!beforeText.equals("")) {
                        rowBeforeGrTextView.setVisibility(View.VISIBLE);
                        rowBeforeGrTextView.setText(beforeText);
                    }

                    if (!afterText.equals("")) {
                        rowAfterGrTextView.setVisibility(View.VISIBLE);
                        rowAfterGrTextView.setText(afterText);
                    }
                }

                // Captures evtB for this bind, so tapping B's arrow opens B's event and not A's.
                rowArrowImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showEventDetails(evtB.getEvent());
                    }
                });

                // The status colour is set in every path except one: an offered package whose swap
                // type is neither 0 nor 1 keeps whatever colour the row view already had.
                CalendarListEventCellStatusView statusLed =
                        (CalendarListEventCellStatusView)generatedView
                                .findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);

                // Check which one of the two bearing events has the job swap attribute.
                final JobSwapResponse userEventData = evtA.getJobSwapping().getStatus() != null ?
                        evtA : evtB;

                // Status mapping: a package that is not offered is grey. For swap type 0, accepted
                // counter-offers give green and an accepted label, any other counter-offers give
                // orange and a pending label, and none give grey. For swap type 1, no
                // counter-offers give grey and the semi label; otherwise the semi label is
                // followed by a pending label in orange when IHaveOffered() is true, or by an
                // accepted label in green.
                if (!ownerItem.isOffered()) {
                    // Job is not offered yet.
                    statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                            .getResources()
                            .getColor(R.color.calendar_list_status_grey_color));
                } else {
                    // Job has been offered.
                    // Lets check the type of the offer.
                    if (userEventData.getJobSwapping().getSwapType() == 0) {
                        // Full swap offer.
                        if (ownerItem.HasAcceptedCounterOffers()) {

                            statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                    .getResources()
                                    .getColor(R.color.calendar_list_status_green_color));

                            // Each suffix is appended to whatever text super.getView left in the
                            // title view, preceded by a space.
                            String currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .getText() + " " +
                                    OthersPackagedSwapsFragment.this.getString(
                                            R.string
                                                    .others_swaps_fragment_row_accepted_offer_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .setText(currentTitle);

                            currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .getText() + " " +
                                    OthersPackagedSwapsFragment.this.getString(
                                            R.string.others_swaps_fragment_row_accepted_offer_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .setText(currentTitle);

                            // org.json's put returns the same metadata object, so setEventMetadata
                            // gets back the object that has just been changed, now holding the
                            // JobSwappingStatus entry that the event carries into
                            // showEventDetails. A JSONException thrown by put is caught at the end
                            // of the method.
                            evtA.getEvent().setEventMetadata(
                                    evtA.getEvent().getEventMetadata().put("JobSwappingStatus",
                                            OthersPackagedSwapsFragment.this
                                                    .getString(R.string
                                                            .others_swaps_fragment_row_accepted_offer_details_label)));

                            evtB.getEvent().setEventMetadata(
                                    evtB.getEvent().getEventMetadata().put("JobSwappingStatus",
                                            OthersPackagedSwapsFragment.this
                                                    .getString(R.string
                                                            .others_swaps_fragment_row_accepted_offer_details_label)));

                        } else if (ownerItem.HasCounterOffers()) {
                            statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                    .getResources()
                                    .getColor(R.color.calendar_list_status_orange_color));

                            String currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_pending_offer_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .setText(currentTitle);

                            currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_pending_offer_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .setText(currentTitle);

                            // The pending case records the pending details label under the same
                            // JobSwappingStatus key used in the accepted case.
                            evtA.getEvent().setEventMetadata(
                                    evtA.getEvent().getEventMetadata().put("JobSwappingStatus",
                                            OthersPackagedSwapsFragment.this
                                                    .getString(R.string
                                                            .others_swaps_fragment_row_pending_offer_details_label)));

                            evtB.getEvent().setEventMetadata(
                                    evtB.getEvent().getEventMetadata().put("JobSwappingStatus",
                                            OthersPackagedSwapsFragment.this
                                                    .getString(R.string
                                                            .others_swaps_fragment_row_pending_offer_details_label)));
                        } else {
                            statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                    .getResources()
                                    .getColor(R.color.calendar_list_status_grey_color));
                        }
                    } else if (userEventData.getJobSwapping().getSwapType() == 1) {
                        // Semi swap offer
                        if (!ownerItem.HasCounterOffers()) {

                            statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                    .getResources()
                                    .getColor(R.color.calendar_list_status_grey_color));

                            String currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_semi_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .setText(currentTitle);


                            currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_semi_label);

                            ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .setText(currentTitle);

                        } else {

                            // Both titles get the semi label first. The pending or accepted label
                            // is then added after it, so a semi package shows two suffixes.
                            String currentTitle = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_semi_label);

                            String currentTitleB = ((TextView)generatedView
                                    .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                    .getText() + " " + OthersPackagedSwapsFragment.this
                                    .getString(R.string
                                            .others_swaps_fragment_row_semi_label);

                            // IHaveOffered() decides the colour and the second suffix here, just
                            // as it decides between the withdraw and accept entries in
                            // onCreateContextMenu.
                            if (ownerItem.IHaveOffered()) {
                                statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                        .getResources()
                                        .getColor(R.color.calendar_list_status_orange_color));

                                currentTitle += " " + OthersPackagedSwapsFragment.this
                                        .getString(R.string
                                                .others_swaps_fragment_row_pending_offer_label);

                                ((TextView)generatedView
                                        .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                        .setText(currentTitle);

                                currentTitleB += " " + OthersPackagedSwapsFragment.this
                                        .getString(R.string
                                                .others_swaps_fragment_row_pending_offer_label);

                                ((TextView)generatedView
                                        .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                        .setText(currentTitleB);

                            } else {
                                statusLed.setStatusColor(OthersPackagedSwapsFragment.this
                                        .getResources()
                                        .getColor(R.color.calendar_list_status_green_color));

                                currentTitle += " " + OthersPackagedSwapsFragment.this
                                        .getString(R.string
                                                .others_swaps_fragment_row_accepted_offer_label);

                                ((TextView)generatedView
                                        .findViewById(R.id.calendar_list_event_cell_title_text_view_A))
                                        .setText(currentTitle);

                                currentTitleB += " " + OthersPackagedSwapsFragment.this
                                        .getString(R.string
                                                .others_swaps_fragment_row_accepted_offer_label);

                                ((TextView)generatedView
                                        .findViewById(R.id.calendar_list_event_cell_title_text_view_B))
                                        .setText(currentTitleB);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Reports the error with no details and still returns the row, keeping whatever
                // changes were made before the exception.
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }
            return generatedView;
        }
    }
}
