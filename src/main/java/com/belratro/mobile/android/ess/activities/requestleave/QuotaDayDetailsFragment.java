/*
 * Shows the leave quota statuses for one schedule day, which arrives as the parcelable argument
 * "scheduleDay". The day is turned into a local date using the organizational unit time zone and
 * schedule day offset. A statistics request is then sent with that date's start of day as both
 * ends of the period. The success callback rebuilds the linear layout from the parsed list.
 * Pull-to-refresh reruns the same request, and mIsRefreshing, cleared by both callbacks, blocks a
 * second pull while one is pending. Each resume points the hosting CalendarListActivity's toolbar
 * at this day and disables its side menu.
 */
package com.belratro.mobile.android.ess.activities.requestleave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveQuotaDayStatistics;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveQuotaStatus;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class QuotaDayDetailsFragment extends ESSParentFragment {

    public static final String NAME = "QuotaDayDetailsFragment";

    /**
     * Day whose quotas are shown. It stays null when the argument is missing, in which case
     * onCreateView sends no request and the toolbar title is empty.
     */
    private ScheduleDay mScheduleDay;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True only while a pulled refresh is waiting for its response. It is set in
     * triggerPullToRefresh and reset by either callback; the first load from onCreateView runs
     * without setting it.
     */
    private boolean mIsRefreshing = false;
    
    /**
     * Container for the title and quota rows, emptied and refilled on every successful response.
     */
    private LinearLayout mLinearLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking the parcelable first keeps mScheduleDay null rather than overwriting it when
        // the key is absent.
        if (getArguments() != null && getArguments().getParcelable("scheduleDay") != null) {
            mScheduleDay = getArguments().getParcelable("scheduleDay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quota_day_details_fragment, container, false);

        mLinearLayout = rootView.findViewById(R.id.quota_day_details_fragment_linear_layout);

        mSwipeRefreshLayout = rootView.findViewById(R.id.quota_day_details_fragment__swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light, R.color.belratro_orange, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerPullToRefresh();
            }
        });

        // First load happens as soon as the view exists, so the request needs mLinearLayout and
        // mSwipeRefreshLayout already found above.
        if (mScheduleDay != null) {
            drawQuotaDayDetailsView();
        }

        return rootView;
    }

    private void triggerPullToRefresh() {
        // Posted to the layout's queue so the spinner change runs after the current gesture
        // handling. The spinner is forced on first; if a pulled refresh is already pending, this
        // second pull only turns the spinner back off and sends nothing.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                if (!mIsRefreshing) {
                    mIsRefreshing = true;
                    drawQuotaDayDetailsView();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void drawQuotaDayDetailsView() {

        // Both ends of the requested period are the same start-of-day instant, so the server is
        // asked about this single day.
        LocalDate scheduleDate = SSDateUtils.dateOfScheduleDay(mScheduleDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

        ESSApplication.getHTTPRequestsHandler().getLeaveQuotaStatisticsForPeriod(
            ESSPreferences.EmployeeID(),
            scheduleDate.toDateTimeAtStartOfDay(),
            scheduleDate.toDateTimeAtStartOfDay(),
            new HTTPResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    // A null parse result leaves the previous rows on screen and only stops the
                    // spinner below.
                    List<LeaveQuotaDayStatistics> leaveQuotaStatisticsList = JSONResponseHelper.processGetLeaveQuotaStatisticsForPeriodResponse(result);

                    // The response can arrive after the fragment has been detached. getContext and
                    // getString need it to be added, so the result is dropped in that case. The
                    // refresh flags are cleared either way.
                    if (leaveQuotaStatisticsList != null && isAdded()) {
                        
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // Old rows are removed first so repeated refreshes replace the list
                        // instead of appending to it.
                        mLinearLayout.removeAllViews();
                        
                        TextView titleRow;
                        RelativeLayout quotaRow;
                        TextView quotaRowTitleTextView;
                        TextView quotaRowDetailsTextView;
                        View quotaRowDetailsSeparator;

                        // Every statistics entry adds its own title row, then one row per quota
                        // status, or a single placeholder row when it has none. For example, two
                        // entries, the first with three statuses and the second with none, give
                        // title, three quota rows, title, placeholder: six children.
                        for (LeaveQuotaDayStatistics leaveQuotaDayStatistics : leaveQuotaStatisticsList) {

                            titleRow = (TextView) inflater.inflate(R.layout.quota_day_details_fragment_title_row, mLinearLayout, false);
                            titleRow.setText(getString(R.string.quota_day_details_fragment_quota_information_label));
                            mLinearLayout.addView(titleRow);

                            if (leaveQuotaDayStatistics.getLeaveQuotaStatuses().size() > 0) {

                                for (LeaveQuotaStatus leaveQuotaStatus : leaveQuotaDayStatistics.getLeaveQuotaStatuses()) {

                                    quotaRow = (RelativeLayout) inflater.inflate(R.layout.quota_day_details_fragment_quota_row, mLinearLayout, false);
                                    quotaRowTitleTextView = quotaRow.findViewById(R.id.quota_day_details_fragment_quota_row_tile_text_view);
                                    quotaRowDetailsTextView = quotaRow.findViewById(R.id.quota_day_details_fragment_quota_row_details_text_view);
                                    
                                    quotaRowTitleTextView.setText(leaveQuotaStatus.getLeaveQuota().getName());
                                    // Details column shows the status object's toString output as
                                    // is.
                                    quotaRowDetailsTextView.setText(leaveQuotaStatus.getStatus().toString());
                                    
                                    mLinearLayout.addView(quotaRow);
                                }

                            } else {
                                quotaRow = (RelativeLayout) inflater.inflate(R.layout.quota_day_details_fragment_quota_row, mLinearLayout, false);
                                quotaRowTitleTextView = quotaRow.findViewById(R.id.quota_day_details_fragment_quota_row_tile_text_view);
                                quotaRowDetailsTextView = quotaRow.findViewById(R.id.quota_day_details_fragment_quota_row_details_text_view);
                                quotaRowDetailsSeparator = quotaRow.findViewById(R.id.quota_day_details_fragment_quota_row_details_separator);

                                quotaRowTitleTextView.setText(getString(R.string.quota_day_details_fragment_no_quotas_available));
                                // Details text and separator are hidden so the "no quotas" message
                                // stands alone in the row.
                                quotaRowDetailsTextView.setVisibility(View.GONE);
                                quotaRowDetailsSeparator.setVisibility(View.GONE);

                                mLinearLayout.addView(quotaRow);
                            }
                            
                        }
                    }

                    // Runs outside the isAdded check, so the spinner stops and a new pull is
                    // allowed even when the result was dropped.
                    mIsRefreshing = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mIsRefreshing = false;
                }
            }
        );
    }

    /**
     * Sets the toolbar to the day formatted with the Joda pattern "MMM dd" (abbreviated month and
     * two-digit day). The casts mean this fragment can only be hosted in a CalendarListActivity;
     * any other activity throws ClassCastException here.
     */
    public void onResume() {
        if (mScheduleDay != null){
            ((CalendarListActivity)getActivity()).setToolbarTitle(SSDateUtils.dateOfScheduleDay(mScheduleDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM dd"));
        } else {
            ((CalendarListActivity)getActivity()).setToolbarTitle("");
        }

        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        super.onResume();
    }


    @Override
    public void onFragmentResume() {
        // Same toolbar setup as onResume, but skipped when the fragment is not added, since
        // getActivity would then give nothing to cast.
        if (isAdded()) {
            if (mScheduleDay != null){
                ((CalendarListActivity)getActivity()).setToolbarTitle(SSDateUtils.dateOfScheduleDay(mScheduleDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM dd"));
            } else {
                ((CalendarListActivity)getActivity()).setToolbarTitle("");
            }

            ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }


}
