/*
 * Shows the days of one pay period. It reads the "frame" parcelable and the "title" string from
 * its arguments, sets the toolbar title, and requests the employee's attestation data from the
 * frame start to the frame end. On success the response fills the list through
 * PayPeriodDaysAdapter. A progress dialog is shown before the request and hidden in either
 * callback, unless the fragment has already lost its activity. The host activity is cast to
 * CalendarListActivity and ESSParentActivity, so it must be both.
 */
package com.belratro.mobile.android.ess.activities.attestation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodFrameResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayPeriodDetailsFragment extends ESSParentFragment {

    /**
     * Filled with an adapter only once the request succeeds; until then it stays empty.
     */
    private ListView payPeriodDaysListView;
    private PayPeriodDaysAdapter adapter;
    private ArrayList<PayPeriodDayResponse> payPeriodDaysList;

    public PayPeriodDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.attestation_pay_period_details_fragment, container, false);

        payPeriodDaysListView = (ListView) rootView.findViewById(R.id.attestation_pay_period_details_fragment_list_view);

        // The arguments must hold both "frame" and "title", because neither lookup is guarded.
        PayPeriodFrameResponse payPeriodFrame = getArguments().getParcelable("frame");
        ((CalendarListActivity) getActivity()).setToolbarTitle(getArguments().getString("title"));

        // Runs on every view creation, so returning from the back stack fetches the days again and
        // builds a new adapter with all scroll offsets reset to zero.
        getPayPeriodDays(payPeriodFrame);

        return rootView;
    }

    private void getPayPeriodDays(PayPeriodFrameResponse payPeriodFrameResponse){
        ((ESSParentActivity) getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getEmployeeAttestationData(
                ESSPreferences.EmployeeID(),
                payPeriodFrameResponse.getPayPeriodFrameStart(),
                payPeriodFrameResponse.getPayPeriodFrameEnd(),
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // The response can arrive after the fragment has detached. The early
                        // return skips list setup and dialog hiding, because no activity is left
                        // to use.
                        if (getActivity() == null) {
                            return;
                        }
                        // Parsed into day objects that the adapter uses both for its rows and for
                        // sizing its scroll offset array.
                        payPeriodDaysList = JSONResponseHelper.processGetEmployeeAttestationDataResponse(responseObject);

                        adapter = new PayPeriodDaysAdapter(getActivity(), R.layout.attestation_pay_period_day_layout, payPeriodDaysList);
                        payPeriodDaysListView.setAdapter(adapter);
                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        // Re-applies the title, the back-and-messages action bar and the disabled side menu every
        // time this fragment becomes visible, so changes made by other screens in the same
        // activity are undone here.
        super.onResume();

        ((CalendarListActivity) getActivity()).setToolbarTitle(getArguments().getString("title"));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }
}
