/*
 * Shows the employee's packaged job swaps for a chosen date range and lets them offer, withdraw or
 * review counter offers on each package. After the view is built, a delayed post attaches the list
 * adapter and fetches packages for the range held in searchFrom and searchTo, which the date
 * labels edit through picker dialogs. Tapping a row opens a context menu whose actions post JSON
 * to the server. On success those actions call reloadData to fetch the list again. mListItems
 * backs the adapter, and the menu handlers and row renderer read it by position.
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
 * Adds its detail and trading screens into calendar_list_activity_root_layout of the host
 * activity, and casts getActivity to ESSParentActivity for messages and the progress dialog.
 */
public class MyPackagedSwapsFragment extends ESSParentFragment {

    private ImageView imgSearchIcon;
    private ListView mMyPackagedSwapsListView;
    private MyPackagedSwapsListAdapter mMyPackagedJobSwapAdapter;
    /**
     * Filled only by getMyPackagedSwaps. A position in this list is the position of the row in the
     * list view, which is how onCreateContextMenu, onContextItemSelected and getView find their
     * package.
     */
    private ArrayList<PackagedJobSwapResponse> mListItems = new ArrayList<>();

    private TextView fromLabelText;
    private TextView fromValueText;
    private TextView toLabelText;
    private TextView toValueText;

    /**
     * Current filter bounds, set in onViewCreated before any picker or fetch reads them;
     * reloadData sends exactly these values.
     */
    private DateTime searchFrom;
    private DateTime searchTo;

    private final static int DAYS_TO_LOAD_ON_STARTUP = 15;

    /**
     * Returns false and shows a message only when from lies after to, so equal instants pass. Both
     * picker listeners keep the old bound when this fails: with an end on the 18th, picking a
     * start on the 20th leaves searchFrom unchanged.
     */
    public boolean validateSearchFilters(DateTime from, DateTime to){
        if(from.isAfter(to)){
            ((ESSParentActivity)getActivity()).showMessage(getString(R.string.job_swapping_from_to_filter_validation_title), getString(R.string.job_swapping_from_to_filter_validation_message), null, true);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires listeners here; the adapter is created now but attached to
        // the list later, in onViewCreated.
        View rootView = inflater.inflate(R.layout.my_packaged_swaps_fragment_layout, container, false);

        mMyPackagedSwapsListView = rootView.findViewById(R.id.my_packaged_swaps_fragment_list_view);
        View emptyListView = rootView.findViewById(R.id.my_packaged_swaps_fragment_empty_list_view);
        // ListView shows this view in place of rows while the adapter reports no items.
        mMyPackagedSwapsListView.setEmptyView(emptyListView);

        fromLabelText = rootView.findViewById(R.id.my_packaged_swaps_fragment_from_label);
        fromValueText = rootView.findViewById(R.id.my_packaged_swaps_fragment_from_value);
        toLabelText = rootView.findViewById(R.id.my_packaged_swaps_fragment_to_label);
        toValueText = rootView.findViewById(R.id.my_packaged_swaps_fragment_to_value);

        imgSearchIcon = rootView.findViewById(R.id.my_packaged_swaps_fragment_search_icon);

        // Built over mListItems, the same list that getMyPackagedSwaps fills and that the menu
        // handlers read by position.
        mMyPackagedJobSwapAdapter = new MyPackagedSwapsListAdapter(getContext(), mListItems);

        // Long press is turned off, so the item click below is the only way to open a row's menu.
        // Registration is still needed so that showContextMenu reaches onCreateContextMenu with
        // the row's AdapterContextMenuInfo.
        registerForContextMenu(mMyPackagedSwapsListView);
        mMyPackagedSwapsListView.setLongClickable(false);
        mMyPackagedSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.showContextMenu();
            }
        });

        // The search icon refetches the current range with the progress dialog shown and the old
        // rows cleared.
        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        return rootView;
    }

    /**
     * Sets both bounds together with their labels, each formatted as weekday abbreviation,
     * two-digit day and month abbreviation.
     */
    private void setupSearchFilter(DateTime from, DateTime to){
        setupSearchFrom(from);
        setupSearchTo(to);
    }

    /**
     * Stores the bound and rewrites its label in the same step, so the shown text matches what the
     * next fetch sends.
     */
    private void setupSearchFrom(DateTime from){
        searchFrom = from;
        fromValueText.setText(from.toString("EEE dd MMM"));
    }

    private void setupSearchTo(DateTime to){
        searchTo = to;
        toValueText.setText(to.toString("EEE dd MMM"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The default range runs from now to ten days ahead and keeps the current time of day,
        // while picker choices set midnight.
        setupSearchFilter(DateTime.now(), DateTime.now().plusDays(10));
        setupDatePickerListeners();

        // The adapter is attached and the first fetch sent 200 ms later on the main thread's
        // looper. This first load clears the list but shows no progress dialog, unlike reloadData.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyPackagedSwapsListView.setAdapter(mMyPackagedJobSwapAdapter);
                getMyPackagedSwaps(searchFrom, searchTo, true);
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
     * Builds the menu for the tapped row from its offer state. An offered package gets a withdraw
     * item, plus a counter-offers item when it has counter offers, accepted or pending. A package
     * not yet offered gets offer items chosen by the SwapType preference: 0 adds only the full
     * offer, 1 only the semi offer, 2 both, and any other value adds none.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (ESSLog.DEBUG) {
            Log.i("ESS.Android", "Tap Location: " + info.position);
        }

        // info.position indexes mListItems directly, relying on the list view showing that list in
        // order with no header rows.
        PackagedJobSwapResponse selectedItem = mListItems.get(info.position);
        menu.setHeaderTitle(selectedItem.toString());

        if (selectedItem.isOffered()) {
            menu.add(R.id.my_packaged_swaps_fragment_swaps_action_context_menu, R.id.my_packaged_swaps_fragment_swaps_action_context_menu_withdraw_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_withdraw_offer));
            if(selectedItem.HasAcceptedCounterOffers() || selectedItem.HasCounterOffers())
                menu.add(R.id.my_packaged_swaps_fragment_swaps_action_context_menu, R.id.my_packaged_swaps_fragment_swaps_action_context_menu_counteroffers_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_counteroffers));
        } else {
            Integer swapType = ESSPreferences.SwapType();
            if(swapType == 2 || swapType == 0){
                menu.add(R.id.my_packaged_swaps_fragment_swaps_action_context_menu, R.id.my_packaged_swaps_fragment_swaps_action_context_menu_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_offer));
            }
            if(swapType == 2 || swapType == 1){
                menu.add(R.id.my_packaged_swaps_fragment_swaps_action_context_menu, R.id.my_packaged_swaps_fragment_swaps_action_context_menu_semi_offer_action, 0, getString(R.string.my_swaps_fragment_swaps_context_menu_offer_semi));
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Handles only items in this fragment's menu group and reports them consumed; other groups
     * fall through to the default handling. Withdraw and both offer actions send every swap of the
     * package, while counter offers passes the whole package object.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getGroupId() == R.id.my_packaged_swaps_fragment_swaps_action_context_menu) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            PackagedJobSwapResponse selectedItem = mListItems.get(info.position);
            if (item.getItemId() == R.id.my_packaged_swaps_fragment_swaps_action_context_menu_withdraw_offer_action) {
                contextMenuWithdrawOfferAction(selectedItem.getSwapListData());
            }
            else if(item.getItemId() == R.id.my_packaged_swaps_fragment_swaps_action_context_menu_counteroffers_action) {
                contextMenuCounterOffersAction(selectedItem);
            }
            else if(item.getItemId() == R.id.my_packaged_swaps_fragment_swaps_action_context_menu_offer_action) {
                contextMenuOfferAction(selectedItem.getSwapListData(), ESSConstants.JOB_SWAP_TYPE.JS_FULL);
            }
            else if(item.getItemId() == R.id.my_packaged_swaps_fragment_swaps_action_context_menu_semi_offer_action) {
                contextMenuOfferAction(selectedItem.getSwapListData(), ESSConstants.JOB_SWAP_TYPE.JS_SEMI);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Fetches packages for the employee between from and to. On success it hides the progress
     * dialog before anything else, then parses the response; a null parse leaves the current rows
     * untouched. With clearAdapter false the new rows would be appended after the old ones, and
     * both callers here pass true.
     */
    private void getMyPackagedSwaps(DateTime from, DateTime to, boolean clearAdapter) {
        try {
            ESSApplication.getHTTPRequestsHandler().getMyPackagedJobsToSwap(ESSPreferences.EmployeeID(), from, to, new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    ESSParentActivity activity = (ESSParentActivity) getActivity();
                    if(activity != null) {
                        activity.hideProgressDialog();
                    }
                    // Parsing runs before the attachment check, so a detached fragment still
                    // parses the response but then discards the result.
                    ArrayList<PackagedJobSwapResponse> responseData = JSONResponseHelper.processGetMyPackagedJobsToSwapResponse(response);
                    if(responseData != null) {
                        // Stops once the fragment is no longer attached, so a late response does
                        // not change the list behind a view that is gone.
                        if(!isAdded()) {
                            return;
                        }

                        if(clearAdapter){
                            mListItems.clear();
                        }
                        mListItems.addAll(responseData);
                        // Asks the list view to redraw from the adapter after mListItems has been
                        // refilled.
                        mMyPackagedJobSwapAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onFailure() {
                    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                }
            });
        } catch (Exception ex) {
            // Errors raised while starting the request are printed and passed to the app's error
            // notifier instead of reaching the caller.
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Shows the progress dialog, which either callback of getMyPackagedSwaps hides, and refetches
     * the current range into a cleared list. The search icon, a successful offer or withdraw, and
     * a refresh request from the trading screen all end here.
     */
    private void reloadData(){
        ((ESSParentActivity)getActivity()).showProgressDialog();
        getMyPackagedSwaps(searchFrom, searchTo, true);
    }

    /**
     * Opens event details for one swap entry unless a fragment tagged eventDetailsFragment already
     * exists, so repeated taps add only one. It slides in from the right and goes on the back
     * stack, so Back removes it and returns to this list.
     */
    private void showEventDetails(Event event) {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        Fragment existingFragment = activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment");

        if (existingFragment == null) {
            EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();

            FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            t.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
            t.addToBackStack("eventDetailsFragment");

            // The arguments are attached before commit, so the new fragment can read the event
            // once it is created.
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("event", event);
            eventDetailsFragment.setArguments(fragmentArguments);

            t.commit();
        }
    }

    /**
     * Sends an offer for every swap in the package in one request, after first showing the
     * progress dialog. Each entry carries its swapping ID, status or JSON null, event ID or JSON
     * null, anchor day as an SS date string, the employee ID and a SwapType. For example, a
     * two-swap package offered as semi posts two objects, each with SwapType 1, under
     * PackagedJobSwappingData.
     */
    private void contextMenuOfferAction(ArrayList<JobSwapResponse> list, ESSConstants.JOB_SWAP_TYPE swapTypeIn) {

        ((ESSParentActivity) getActivity()).showProgressDialog();

            try {
                JSONArray data = new JSONArray();
                for (JobSwapResponse item : list) {
                    JSONObject itemData = new JSONObject();
                    itemData.put("ID", item.getJobSwapping().getJobSwappingID().toString());
                    itemData.put("Status", item.getJobSwapping().getStatus() == null ? JSONObject.NULL : item.getJobSwapping().getStatus());
                    itemData.put("EntityID", item.getEvent().getEventID() == null ? JSONObject.NULL : item.getEvent().getEventID().toString());
                    itemData.put("AnchorDay", SSDateUtils.dateTimeToSSString(item.getJobSwapping().getAnchorDay()));
                    itemData.put("EmployeeID", ESSPreferences.EmployeeID().toString());
                    // JS_FULL maps to 0 and JS_SEMI to 1; any other enum value adds no SwapType
                    // key.
                    switch (swapTypeIn){
                        case JS_FULL:{
                            itemData.put("SwapType", 0);
                        }
                        break;
                        case JS_SEMI:{
                            itemData.put("SwapType", 1);
                        }
                        break;
                    }
                    data.put(itemData);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PackagedJobSwappingData", data);

                ESSApplication.getHTTPRequestsHandler().updatePackagedJobSwappingOffer(jsonObject, new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // An accepted result calls reloadData, which shows the dialog again and
                        // redraws the list with the new offer state. A rejected result only hides
                        // the dialog, and only while the fragment is attached.
                        if(JSONResponseHelper.processUpdateJobSwappingOfferResponse(response)){
                            if(!isAdded()) {
                                return;
                            }

                            reloadData();
                        } else if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }
                    @Override
                    public void onFailure() {
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                ESSApplication.notifyForError(null);
            }
    }

    /**
     * Opens the trading screen for this package in my-offer mode, with slide-up animations and a
     * back-stack entry. The listener is set on the new fragment before commit. When that screen
     * reports shouldRefresh true this list reloads, and false leaves it as it is.
     */
    private void contextMenuCounterOffersAction(PackagedJobSwapResponse item) {
        try {
            FragmentActivity activity = getActivity();
            if(activity == null){
                return;
            }
            // The tag lookup means a second tap while the trading screen is open adds nothing.
            Fragment existingFragment = activity.getSupportFragmentManager().findFragmentByTag("PACKAGED_SWAPS_TRADING_FRAGMENT");

            if (existingFragment == null) {
                OthersPackagedSwapsTradingFragment newFragment = new OthersPackagedSwapsTradingFragment();

                FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();

                t.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
                t.add(R.id.calendar_list_activity_root_layout, newFragment, "PACKAGED_SWAPS_TRADING_FRAGMENT");
                t.addToBackStack("PACKAGED_SWAPS_TRADING_FRAGMENT");

                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putParcelable("packagedJobSwapResponse", item);
                fragmentArguments.putSerializable("mode", OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode.SwapTradingFragmentModeMyOffer);
                newFragment.setArguments(fragmentArguments);

                newFragment.setOnSwapTradingFragmentShouldRefreshListener(new OnSwapTradingFragmentShouldRefreshListener() {
                    @Override
                    public void OnSwapTradingFragmentShouldRefresh(boolean shouldRefresh) {
                        if(shouldRefresh){
                            reloadData();
                        }
                    }
                });

                t.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ESSApplication.notifyForError(null);
        }
    }

    /**
     * Withdraws every swap in the package in one request whose body is an IDs array holding one
     * object with just the swapping ID per swap, so a two-swap package sends two objects. The
     * dialog is shown only after the payload is built, and the result is checked with the same
     * parser used for offers.
     */
    private void contextMenuWithdrawOfferAction(ArrayList<JobSwapResponse> list) {
            try {

                JSONArray idsArray = new JSONArray();
                for (JobSwapResponse item : list) {
                    JSONObject object = new JSONObject();
                    object.put("ID", item.getJobSwapping().getJobSwappingID().toString());
                    idsArray.put(object);
                }

                JSONObject data = new JSONObject();
                data.put("IDs", idsArray);

                ((ESSParentActivity) getActivity()).showProgressDialog();

                ESSApplication.getHTTPRequestsHandler().withdrawPackagedJobSwapping(data, new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if(JSONResponseHelper.processUpdateJobSwappingOfferResponse(response)){
                            if(!isAdded()) {
                                return;
                            }

                            reloadData();
                        } else if (isAdded()) {
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                ESSApplication.notifyForError(null);
            }

    }

    /**
     * Wires the from and to labels and values to date pickers. Each listener builds a midnight
     * DateTime from the picked date, adding one to the picker's zero-based month, so monthOfYear 0
     * becomes month 1. The pick is kept only if it stays on or before the other bound. A pick
     * changes only the filter and its label; the list refreshes when the search icon is tapped.
     */
    private void setupDatePickerListeners(){
        DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The pick is acted on only while the picker view is on screen.
                if (view.isShown()) {
                    DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                    if(validateSearchFilters(selectedDate, searchTo)){
                        setupSearchFrom(selectedDate);
                    }
                }
            }
        };

        DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if (view.isShown()) {
                    DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                    if(validateSearchFilters(searchFrom, selectedDate)){
                        setupSearchTo(selectedDate);
                    }
                }
            }
        };

        // Label and value share one listener, so tapping either one edits the same bound.
        setupDatePickerSetListener(fromLabelText, true, fromDateSetListener);
        setupDatePickerSetListener(fromValueText, true, fromDateSetListener);

        setupDatePickerSetListener(toLabelText, false, toDateSetListener);
        setupDatePickerSetListener(toValueText, false, toDateSetListener);
    }

    /**
     * On click, opens a picker preset to the current bound, or to today when that bound is null.
     * DatePickerDialog takes a zero-based month, so Joda's month is reduced by one, e.g. month 3
     * opens at index 2; Calendar.MONTH is already zero-based and is passed as is.
     */
    private void setupDatePickerSetListener(View v, final boolean isStartDate, DatePickerDialog.OnDateSetListener listener){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            final DateTime currentDate = isStartDate ? searchFrom : searchTo;

            final int year;
            final int month;
            final int day;

            if(currentDate != null) {
                year = currentDate.getYear();
                month = currentDate.getMonthOfYear() - 1;
                day = currentDate.getDayOfMonth();
            } else {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                    listener,
                    year,
                    month,
                    day);
            // Clears the window background behind the Holo light dialog theme before the dialog is
            // shown.
            datePickerDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            datePickerDialog.show();
            }
        });
    }

    /**
     * Row renderer over mListItems. Its count, item and ID methods only defer to
     * PackagedJobSwapAdapter, while getView draws the two swaps and the status marking on top of
     * the base row.
     */
    public class MyPackagedSwapsListAdapter extends PackagedJobSwapAdapter {

        public MyPackagedSwapsListAdapter(Context context, List<PackagedJobSwapResponse> objects) {
            super(context, objects);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter builds or recycles the row first; every step below adjusts that
            // view.
            final View view = super.getView(position, convertView, parent);

            try
            {
                PackagedJobSwapResponse jobSwapPackagedResponseItemA = mListItems.get(position);

                // A row reads the first two swaps of its package, so each package needs at least
                // two entries, and only indexes 0 and 1 are drawn here.
                final JobSwapResponse jobSwapResponseItemA = mListItems.get(position).getSwapListData().get(0);
                final JobSwapResponse jobSwapResponseItemB = mListItems.get(position).getSwapListData().get(1);

                TextView tvBeforeA = view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_A);
                TextView tvAfterA = view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_A);
                // Both green room texts are hidden first and shown only when non-empty, because a
                // recycled row may still carry text from another package.
                tvBeforeA.setVisibility(View.GONE);
                tvAfterA.setVisibility(View.GONE);

                ImageView arrowA = view.findViewById(R.id.calendar_list_event_cell_arrow_image_view_A);

                if (jobSwapResponseItemA.mGreenRoomInfo != null) {
                    String beforeText = jobSwapResponseItemA.mGreenRoomInfo.getBeforeText();
                    String afterText = jobSwapResponseItemA.mGreenRoomInfo.getAfterText();
                    if (!beforeText.equals("")) {
                        tvBeforeA.setVisibility(View.VISIBLE);
                        tvBeforeA.setText(beforeText);
                    }
                    if (!afterText.equals("")) {
                        tvAfterA.setVisibility(View.VISIBLE);
                        tvAfterA.setText(afterText);
                    }
                }

                // The arrow opens details for this swap's own event, captured as final for the
                // listener.
                arrowA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //redirect to job details...
                        showEventDetails(jobSwapResponseItemA.getEvent());
                    }
                });

                TextView tvBeforeB = view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_B);
                TextView tvAfterB = view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_B);
                tvBeforeB.setVisibility(View.GONE);
                tvAfterB.setVisibility(View.GONE);

                ImageView arrowB = view.findViewById(R.id.calendar_list_event_cell_arrow_image_view_B);

                if (jobSwapResponseItemB.mGreenRoomInfo != null) {
                    String beforeText = jobSwapResponseItemB.mGreenRoomInfo.getBeforeText();
                    String afterText = jobSwapResponseItemB.mGreenRoomInfo.getAfterText();
                    if (!beforeText.equals("")) {
                        tvBeforeB.setVisibility(View.VISIBLE);
                        tvBeforeB.setText(beforeText);
                    }
                    if (!afterText.equals("")) {
                        tvAfterB.setVisibility(View.VISIBLE);
                        tvAfterB.setText(afterText);
                    }
                }

                arrowB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //redirect to job details...
                        showEventDetails(jobSwapResponseItemB.getEvent());
                    }
                });

                // Status colour and title suffix follow the package's offer state. A package not
                // offered gets grey and returns early, leaving titles and event metadata
                // unchanged.
                final CalendarListEventCellStatusView statusIndicator = view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
                if(!jobSwapPackagedResponseItemA.isOffered()){
                    statusIndicator.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
                    return view;
                }

                // Swap type is read from the first swap only and applies to both. For full swaps,
                // accepted counter offers win over pending ones: green with the approved label,
                // otherwise orange with the counter-offers label. Any type other than 0 or 1 keeps
                // the base colour and titles.
                if(jobSwapResponseItemA.getJobSwapping().getSwapType() == 0){ //if Job swap full type
                    if(jobSwapPackagedResponseItemA.HasAcceptedCounterOffers() || jobSwapPackagedResponseItemA.HasCounterOffers()){

                        if(jobSwapPackagedResponseItemA.HasAcceptedCounterOffers()){
                            statusIndicator.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));

                            TextView tvTitleA = view.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
                            // The label is appended to whatever title text the view already holds,
                            // with one space between.
                            String existingTitle = tvTitleA.getText() + " ";
                            tvTitleA.setText(existingTitle + getString(R.string.my_swaps_fragment_row_approved_offer_label));
                            // JSONObject.put returns the same metadata object, so this stores a
                            // JobSwappingStatus entry on the very event that the arrow later
                            // passes to showEventDetails.
                            jobSwapResponseItemA.getEvent().setEventMetadata(jobSwapResponseItemA.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_approved_offer_details_label)));

                            TextView tvTitleB = view.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
                            existingTitle = tvTitleB.getText() + " ";
                            tvTitleB.setText(existingTitle + getString(R.string.my_swaps_fragment_row_approved_offer_label));
                            jobSwapResponseItemB.getEvent().setEventMetadata(jobSwapResponseItemB.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_approved_offer_details_label)));

                        } else if(jobSwapPackagedResponseItemA.HasCounterOffers()){

                            statusIndicator.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));

                            TextView tvTitleA = view.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
                            String existingTitle = tvTitleA.getText() + " ";
                            tvTitleA.setText(existingTitle + getString(R.string.my_swaps_fragment_row_counteroffers_label));
                            jobSwapResponseItemA.getEvent().setEventMetadata(jobSwapResponseItemA.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_counteroffers_details_label)));

                            TextView tvTitleB = view.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
                            existingTitle = tvTitleB.getText() + " ";
                            tvTitleB.setText(existingTitle + getString(R.string.my_swaps_fragment_row_counteroffers_label));
                            jobSwapResponseItemB.getEvent().setEventMetadata(jobSwapResponseItemB.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_counteroffers_details_label)));

                        }

                    } else {
                        // Offered with no counter offers of either kind: offered grey and the
                        // offered label on both titles.
                        statusIndicator.setStatusColor(getResources().getColor(R.color.my_swaps_fragment_offered_status_grey_color));
                        TextView tvTitleA = view.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
                        String existingTitle = tvTitleA.getText() + " ";
                        tvTitleA.setText(existingTitle + getString(R.string.my_swaps_fragment_row_offered_label));
                        jobSwapResponseItemA.getEvent().setEventMetadata(jobSwapResponseItemA.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_details_label)));

                        TextView tvTitleB = view.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
                        existingTitle = tvTitleB.getText() + " ";
                        tvTitleB.setText(existingTitle + getString(R.string.my_swaps_fragment_row_offered_label));
                        jobSwapResponseItemB.getEvent().setEventMetadata(jobSwapResponseItemB.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_details_label)));
                    }
                } else if(jobSwapResponseItemA.getJobSwapping().getSwapType() == 1){ //if Job swap semi type
                    // Semi offers use the offered grey and put the semi details string into both
                    // the titles and the event metadata.
                    statusIndicator.setStatusColor(getResources().getColor(R.color.my_swaps_fragment_offered_status_grey_color));

                    TextView tvTitleA = view.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
                    String existingTitle = tvTitleA.getText() + " ";
                    tvTitleA.setText(existingTitle + getString(R.string.my_swaps_fragment_row_offered_semi_details_label));
                    jobSwapResponseItemA.getEvent().setEventMetadata(jobSwapResponseItemA.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_semi_details_label)));

                    TextView tvTitleB = view.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
                    existingTitle = tvTitleB.getText() + " ";
                    tvTitleB.setText(existingTitle + getString(R.string.my_swaps_fragment_row_offered_semi_details_label));
                    jobSwapResponseItemB.getEvent().setEventMetadata(jobSwapResponseItemB.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.my_swaps_fragment_row_offered_semi_details_label)));
                }
            }
            catch (JSONException ex) {
                // Only JSON errors from the metadata writes are caught here; they are reported,
                // and the row is still returned.
                ex.printStackTrace();
                ESSApplication.notifyForError(null);
            }

            return view;
        }
    }
}
