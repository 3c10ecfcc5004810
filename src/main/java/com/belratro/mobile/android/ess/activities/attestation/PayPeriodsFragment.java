/*
 * Shows the employee's pay periods in a pull-to-refresh list and lets them attest a period, cancel
 * an attestation, or open a period's details. Each load calls getPayPeriodFrames and then rebuilds
 * the list and its adapter from the response. The adapter is handed attestInterface, and its
 * callbacks are how rows start an attest, a cancel or a details screen. A successful attest or
 * cancel reloads the list through triggerPullToRefresh, so the rows show the new attested state.
 * For attested rows, a tap opens a context menu whose only entry cancels the attestation. The
 * enableTouch flag blocks further detail taps until onFragmentResume clears it.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodFrameResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class PayPeriodsFragment extends ESSParentFragment{
    //region Tags
    private static final String PAY_PERIOD_DETAILS_FRAGMENT = "payPeriodDetailsFragment";
    //endregion

    //region Variables
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts empty and is replaced with a new list on each successful load, not appended to.
     */
    private ArrayList<PayPeriodFrameResponse> payPeriodsList = new ArrayList<>();
    private PayPeriodsAdapter mPayPeriodsAdapter;
    private ListView mPayPeriodsListView;
    /**
     * Built in onCreateView and passed to each new adapter. It stays null until the view is first
     * created.
     */
    private PayPeriodAttestInterface attestInterface;
    /**
     * Gate for DetailClick. It is false while a details fragment is being opened, so repeated taps
     * can't stack several details screens.
     */
    private boolean enableTouch = true;
    //endregion

    //region Class Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //region Initializations

        attestInterface = new PayPeriodAttestInterface() {

            @Override
            public void Attest(PayPeriodFrameResponse frame) {
                ((ESSParentActivity)getActivity()).showProgressDialog();
                // The request covers one pay period, from the frame's start to its end. The
                // progress dialog shown above is hidden in both callbacks.
                ESSApplication.getHTTPRequestsHandler().attestTimecard( ESSPreferences.EmployeeID(),
                        frame.getPayPeriodFrameStart(),
                        frame.getPayPeriodFrameEnd(),
                        new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                super.onSuccess(jsonObject);
                                // The activity may be gone by the time the response arrives, so it
                                // is checked before the dialog is hidden.
                                if(getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                // Reloading after success makes the row show the frame's new
                                // attested state. This is skipped if the fragment has been
                                // detached, since it touches the views.
                                if(isAdded()) triggerPullToRefresh();
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                // On failure only the dialog is hidden, and the list is left as it
                                // was.
                                if(getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        });
            }

            @Override
            public void CancelAttestation(PayPeriodFrameResponse frame) {
                ((ESSParentActivity)getActivity()).showProgressDialog();
                // Mirrors Attest but sends the cancel request for the same start and end range.
                ESSApplication.getHTTPRequestsHandler().cancelTimecardAttestation(ESSPreferences.EmployeeID(),
                        frame.getPayPeriodFrameStart(),
                        frame.getPayPeriodFrameEnd(),
                        new HTTPResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                super.onSuccess(jsonObject);
                                if(getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                                if(isAdded()) triggerPullToRefresh();
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                if(getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
                            }
                        });
            }

            @Override
            public void DetailClick(PayPeriodFrameResponse frame) {

                // Touches are cleared before the transaction and set again only in
                // onFragmentResume or in the catch block below. A second tap before then does
                // nothing.
                if(enableTouch == true) {
                    try {
                        setEnabledTouches(false);
                        PayPeriodDetailsFragment payPeriodDetailsFragment = new PayPeriodDetailsFragment();

                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

                        Bundle args = new Bundle();
                        args.putParcelable("frame", frame);

                        // Start and end are converted from schedule-day starts to calendar-day
                        // starts in the unit's time zone with its schedule day offset. "MMM d"
                        // gives the short month and an unpadded day, so day 5 shows as 5.
                        String startDate = SSDateUtils.scheduleDayStartToCalendarDayStart(frame.getPayPeriodFrameStart(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM d");
                        String endDate = SSDateUtils.scheduleDayStartToCalendarDayStart(frame.getPayPeriodFrameEnd(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM d");

                        args.putString("title", startDate + " - " + endDate);

                        payPeriodDetailsFragment.setArguments(args);

                        // add rather than replace keeps this list fragment under the details
                        // fragment. The back stack entry makes Back pop the details screen and
                        // return here.
                        fragmentTransaction.add(R.id.calendar_list_activity_root_layout, payPeriodDetailsFragment, PAY_PERIOD_DETAILS_FRAGMENT);

                        fragmentTransaction.addToBackStack(PAY_PERIOD_DETAILS_FRAGMENT);

                        fragmentTransaction.commit();
                    } catch(Exception ex){
                        // Any failure while building or committing the transaction re-enables
                        // touches, so the list stays usable.
                        setEnabledTouches(true);
                        ex.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }
        };

        View rootView = inflater.inflate(R.layout.attestation_pay_periods_fragment, container, false);

        mPayPeriodsListView = (ListView)rootView.findViewById(R.id.attestation_pay_periods_fragment_pull_to_refresh_list_view);

        // The list is registered for context menus, so a row's showContextMenu reaches
        // onCreateContextMenu with that row's position in its menu info.
        registerForContextMenu(mPayPeriodsListView);

        mSwipeRefreshLayout  = (SwipeRefreshLayout)rootView.findViewById(R.id.attestation_pay_periods_fragment_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light,
                R.color.belratro_orange, android.R.color.holo_red_light);

        //endregion

        //region Listeners
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getPayPeriods();
            }
        });

        mPayPeriodsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // A null attested flag counts as not attested, so those rows do nothing on
                        // tap.
                        Boolean isFrameAttested = ((PayPeriodFrameResponse)mPayPeriodsAdapter.getItem(position)).getPayPeriodFrameIsAttested();
                        if(isFrameAttested != null && isFrameAttested){
                            v.showContextMenu();
                        }
                    }
                }
        );
        //endregion

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load waits 200 ms after the view is created before it shows the spinner and
        // fetches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerPullToRefresh();
            }
        }, 200);
    }
    //endregion
    /**
     * Shows the refresh indicator and reloads the pay periods.
     */
    private void triggerPullToRefresh() {
        // Posting to the refresh layout runs the spinner and the request from its message queue
        // after layout, not during view creation.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getPayPeriods();
            }
        });
    }

    private void getPayPeriods(){
        ESSApplication.getHTTPRequestsHandler().getPayPeriodFrames(ESSPreferences.EmployeeID(),
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // A response that arrives after the fragment is detached is dropped,
                        // because the code below needs the activity and the views.
                        if(!isAdded()) return;
                        //Get the Frame Array
                        payPeriodsList = JSONResponseHelper.processGetPayPeriodFramesResponse(jsonObject);

                        //Create Adapter
                        mPayPeriodsAdapter = new PayPeriodsAdapter(getActivity(), R.layout.attestation_pay_period_list_view_item, payPeriodsList, attestInterface);

                        //Set Adapter
                        mPayPeriodsListView.setAdapter(mPayPeriodsAdapter);

                        // The spinner stops on both outcomes, here and in onFailure.
                        mSwipeRefreshLayout.setRefreshing(false);

                        // An empty result shows a dialog that can't be cancelled and has a single
                        // button to close it. A non-empty result jumps to the current period.
                        if(payPeriodsList.size() == 0){
                            //Show Alert Dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.attestation_pay_periods_fragment_alert_title));
                            builder.setMessage(getString(R.string.attestation_pay_periods_fragment_alert_text))
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.attestation_pay_periods_fragment_alert_ok_text), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else{
                            ScrollToActivePayPeriodFrame();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the previous list and adapter stay in place and only the
                        // spinner stops.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void setEnabledTouches(boolean value){
        enableTouch = value;
    }

    @Override
    public void onFragmentResume() {
        // Resets the toolbar and re-enables detail taps. It checks isAdded, unlike onResume,
        // because getString and getActivity need an attached fragment.
        if(isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.attestation_pay_periods_fragment_action_bar_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
            setEnabledTouches(true);
        }
    }

    /**
     * Repeats the toolbar setup from onFragmentResume but leaves enableTouch unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.attestation_pay_periods_fragment_action_bar_title));
        ((CalendarListActivity)getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        PayPeriodFrameResponse clickedPayPeriodFrame = (PayPeriodFrameResponse)mPayPeriodsAdapter.getItem(info.position);
        Boolean isFrameAttested = clickedPayPeriodFrame.getPayPeriodFrameIsAttested();
        // Rows that are not attested, or whose flag is null, get no menu items. The early return
        // also skips the superclass call.
        if(isFrameAttested == null || !isFrameAttested){
            return;
        }
        // The header uses the same schedule-day to calendar-day conversion as the details title,
        // with a zero-padded day and the year.
        menu.setHeaderTitle(SSDateUtils.scheduleDayStartToCalendarDayStart(clickedPayPeriodFrame.getPayPeriodFrameStart(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toString("MMM dd, YYYY") + " - " + SSDateUtils.scheduleDayStartToCalendarDayStart(clickedPayPeriodFrame.getPayPeriodFrameEnd(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toString("MMM dd, YYYY"));
        // The cancel entry is the only item this fragment adds.
        menu.add(R.id.pay_period_attest_context_menu_group_id, R.id.pay_period_attest_context_menu_cancel_attest, 0, R.string.attestation_pay_periods_fragment_context_menu_cancel_attest);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        PayPeriodFrameResponse clickedPayPeriodFrame = (PayPeriodFrameResponse)mPayPeriodsAdapter.getItem(info.position);

        // The item id is not checked, so choosing the entry added in onCreateContextMenu sends a
        // cancel for the row at info.position.
        if(attestInterface != null){
            attestInterface.CancelAttestation(clickedPayPeriodFrame);
        }

        return super.onContextItemSelected(item);
    }

    //region Private Class methods
    private void ScrollToActivePayPeriodFrame(){
        //Today
        DateTime now = DateTime.now();
        // A negative index means no frame was matched for the current time, so the list keeps its
        // scroll position.
        int pos = mPayPeriodsAdapter.GetActivePayPeriodFrameIndex(now);
        if(pos > -1) {
            mPayPeriodsListView.setSelection(pos);
        }
    }
    //endregion
}
