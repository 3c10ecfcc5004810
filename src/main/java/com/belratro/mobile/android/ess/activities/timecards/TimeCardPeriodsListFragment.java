/*
 * Shows the employee's time card periods in a pull-to-refresh list and opens a period's time cards
 * when a row is tapped. Shortly after the view is created, and on every swipe, getTimeCardPeriods
 * asks the server for the periods. Its success callback replaces the shared list, builds a new
 * adapter over it, and then either shows an empty-result dialog or scrolls to the period
 * containing the current time. Tapping a row pushes a TimeCardsFragment onto the back stack,
 * passing the chosen frame and a "start - end" title. The inner adapter draws each period's date
 * range, total work time and approval colouring.
 */
package com.belratro.mobile.android.ess.activities.timecards;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardPeriodFrame;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class TimeCardPeriodsListFragment extends ESSParentFragment {

    public static final String NAME = "TimeCardPeriodsListFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPayPeriodsListView;
    /**
     * Shared by the tap handler and the adapter. Each successful fetch swaps in a new list object
     * rather than filling this one, so row positions always index the list the current adapter was
     * built from.
     */
    private List<TimeCardPeriodFrame> mTimeCardsPeriodsList = new ArrayList<TimeCardPeriodFrame>();
    /**
     * Rebuilt on every successful fetch, because it keeps a reference to the list it was built
     * with. ScrollToActiveTimeCardFrame reads it, and that method is only reached after the
     * adapter has been assigned.
     */
    private TimeCardPeriodsAdapter mTimeCardPeriodsAdapter;

    public TimeCardPeriodsListFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.time_card_periods_list_fragment_layout, container, false);
        mPayPeriodsListView = (ListView) rootView.findViewById(R.id.time_card_periods_list_fragment_pull_to_refresh_list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.time_card_periods_list_fragment_swipe_refresh_layout);
        // The refresh spinner cycles through these four colours in order.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light,
                R.color.belratro_orange, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe shows the spinner on its own, so this path only needs to start the
                // fetch. The success and failure callbacks hide the spinner again.
                getTimeCardPeriods();
            }
        });

        mPayPeriodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The position maps straight into the list, because the adapter shows this
                    // same list object in order.
                    TimeCardPeriodFrame desiredTimeCardPeriodFrame = mTimeCardsPeriodsList.get(position);
                    TimeCardsFragment timeCardsFragment = new TimeCardsFragment();
                    FragmentTransaction fragmentTransaction;
                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Enter and exit animations for the push, followed by the pair played in
                    // reverse when the back stack is popped.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right);

                    Bundle bundle = new Bundle();
                    String title;
                    bundle.putParcelable("frame", desiredTimeCardPeriodFrame);
                    // The title's start is the frame start, moved from a schedule-day boundary to
                    // a calendar-day start using the organisational unit's time zone and
                    // schedule-day offset, then formatted "MMM d".
                    title = SSDateUtils.scheduleDayStartToCalendarDayStart(
                            desiredTimeCardPeriodFrame.getTimeCardPeriodFrameStart(),
                            ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM d");
                    // For the end of the title, the frame end is wrapped as a ScheduleDay and
                    // stepped back one schedule day, and that day's start is converted. The label
                    // therefore names the day before the frame end, not the end boundary itself.
                    title = title + " - " + SSDateUtils.scheduleDayStartToCalendarDayStart(
                            SSDateUtils.getPreviousScheduleDay(new ScheduleDay(desiredTimeCardPeriodFrame.getTimeCardPeriodFrameEnd(),
                                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                                    ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).From(),
                            ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).toString("MMM d");
                    bundle.putString("title", title);
                    timeCardsFragment.setArguments(bundle);
                    // The new fragment is added over this one rather than replacing it, so this
                    // list stays alive underneath. The back-stack entry lets Back pop the time
                    // cards and return here.
                    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, timeCardsFragment, "TimeCardsFragment");
                    fragmentTransaction.addToBackStack("TimeCardsFragment");
                    fragmentTransaction.commit();
                }
                catch(Exception e)
                {
                    // Any failure while building the title or committing the transaction is logged
                    // and reported. The tap then does nothing more.
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The first load is deferred by 200 ms instead of running directly inside onViewCreated.
        int delayInMillisecondsToTriggerPullToRefresh = 200;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerPullToRefresh();
            }
        }, delayInMillisecondsToTriggerPullToRefresh);

    }

    /**
     * Starting a refresh from code does not show the SwipeRefreshLayout spinner, so it is switched
     * on by hand before the fetch. Posting to the layout runs this on its message queue.
     */
    private void triggerPullToRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getTimeCardPeriods();
            }
        });

    }

    /**
     * Requests the periods for the stored employee ID. The response arrives later through the
     * callbacks, possibly after this fragment has left its activity.
     */
    private void getTimeCardPeriods() {
        ESSApplication.getHTTPRequestsHandler().getTimeCardPeriod(ESSPreferences.EmployeeID(),
                new HTTPResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // If the fragment is no longer attached, getActivity and getString would
                        // have nothing to work with, so the response is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // A new list replaces the field. That is why a new adapter is built below
                        // instead of notifying the old one.
                        mTimeCardsPeriodsList = JSONResponseHelper.processGetTimeCardPeriodsResponse(response);

                        mTimeCardPeriodsAdapter = new TimeCardPeriodsAdapter(getActivity(), R.layout.time_card_period_list_view_item,
                                mTimeCardsPeriodsList);
                        mPayPeriodsListView.setAdapter(mTimeCardPeriodsAdapter);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An empty result shows a dialog that cannot be cancelled and has a single
                        // button, and skips the scroll. There is no active period to find in that
                        // case.
                        if (mTimeCardsPeriodsList.size() == 0) {
                            AlertDialog.Builder dialogBuilder;
                            dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
                            dialogBuilder.setTitle(getString(R.string.time_card_periods_fragment_alert_title));
                            dialogBuilder.setMessage(getString(R.string.time_card_periods_fragment_alert_text))
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.time_card_periods_fragment_alert_ok_text), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                        else {
                            ScrollToActiveTimeCardFrame();
                        }
                    }

                    @Override
                    public void onFailure() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onFragmentResume() {
        // Set title
        if (isAdded()) {
            ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.time_card_periods_fragment_action_bar_title));
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }
    }

    @Override
    public void onResume() {
        // Repeats the toolbar setup every time the fragment resumes, with the same
        // CalendarListActivity cast.
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.time_card_periods_fragment_action_bar_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
    }


    /**
     * setSelection scrolls the list so the matching row comes to the top. A result of -1 means no
     * period contains the current time, and the scroll position is left alone.
     */
    private void ScrollToActiveTimeCardFrame()
    {
        int activeTimeCardFrameMonthIndex;
        activeTimeCardFrameMonthIndex = mTimeCardPeriodsAdapter.GetActiveTimeCardPeriodFrameIndex(DateTime.now());
        if (activeTimeCardFrameMonthIndex > -1)
        {
            mPayPeriodsListView.setSelection(activeTimeCardFrameMonthIndex);
        }
    }

    /**
     * Shows the fragment's list of periods, one inflated row per item.
     */
    class TimeCardPeriodsAdapter extends ArrayAdapter<TimeCardPeriodFrame> {

        /**
         * Keeps the backing list so rows and the active-period scan can read frames by index.
         */
        private List<TimeCardPeriodFrame> mItems;//For reference

        /**
         * Scans the periods from the first and returns the index of the first one whose bounds
         * enclose the date strictly, or -1 if none does. For example, with start 1 Mar 00:00 and
         * end 15 Mar 00:00, a date of 5 Mar matches, but exactly 1 Mar 00:00 or 15 Mar 00:00 does
         * not.
         */
        public int GetActiveTimeCardPeriodFrameIndex(DateTime date)
        {
            int count = 0;

            for(count = 0; count < mItems.size(); count++)
            {
                DateTime timeFrameStart, timeFrameEnd;
                timeFrameStart = mItems.get(count).getTimeCardPeriodFrameStart();
                timeFrameEnd = mItems.get(count).getTimeCardPeriodFrameEnd();
                if (date.isAfter(timeFrameStart) && date.isBefore(timeFrameEnd))
                {
                    return count;
                }
            }
            return -1;
        }

        public TimeCardPeriodsAdapter(Context context, int textViewResourceId, List<TimeCardPeriodFrame> objects) {
            super(context, textViewResourceId, objects);
            mItems = objects;
        } //constructor

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ESSApplication.getAppContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.time_card_period_list_view_item, parent, false);

            final TimeCardPeriodFrame timeCardPeriodFrames;

            timeCardPeriodFrames = mItems.get(position);

            ImageView approvedImageView = (ImageView) customView.findViewById(R.id.time_card_period_list_view_item_approved_image_view);

            TextView approveAllTextView = (TextView) customView.findViewById(R.id.time_card_period_list_view_item_approve_all_button);

            TextView dateTextView = (TextView) customView.findViewById(R.id.time_card_period_list_view_item_date_text_view);

            TextView totalTimeFramesValueTextView = (TextView) customView.findViewById(R.id.time_card_period_list_view_item_total_value_text_view);

            TextView totalTimeFramesLabelTextView = (TextView) customView.findViewById(R.id.time_card_period_list_view_item_total_label_text_view);

            // First set date text view
            try
            {
                // Uses the same start conversion and step back from the end as the title built on
                // tap, but with the longer "MMM dd, YYYY" format.
                dateTextView.setText(String.format("%s - %s", SSDateUtils.scheduleDayStartToCalendarDayStart(
                        timeCardPeriodFrames.getTimeCardPeriodFrameStart(),
                        ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toString("MMM dd, YYYY"),
                        SSDateUtils.scheduleDayStartToCalendarDayStart(
                                SSDateUtils.getPreviousScheduleDay(new ScheduleDay(timeCardPeriodFrames.getTimeCardPeriodFrameEnd(),
                                        ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()),
                                        ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).From(),
                                ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()).toString("MMM dd, YYYY")));
            }
            catch(Exception e)
            {
                // If the date conversion fails, the row keeps the layout's default date text and
                // the error is reported. The rest of the row is still filled in.
                e.printStackTrace();
                ESSApplication.notifyForError(null);
            }

            // Work time is taken as a number of minutes and split with /60 and %60. For example,
            // 125 gives "2 hours & 5 minutes", 60 gives "1 hour", and 45 gives "45 minutes". A
            // null work time shows "-".
            if (timeCardPeriodFrames.getWorkTime() != null) {
                Integer hours = timeCardPeriodFrames.getWorkTime().intValue() / 60;
                Integer minutes = timeCardPeriodFrames.getWorkTime().intValue() % 60;

                String durationLabel;
                durationLabel = "";

                // The hours part is written when there is at least one hour, and also when the
                // total is zero. A zero total therefore reads "0 hours" instead of an empty label.
                if (hours > 0 || (hours == 0 && minutes == 0)) {
                    durationLabel += "" + hours;
                    if (hours == 1) {
                        durationLabel += " " + (getString(R.string.time_cards_fragment_hour_label));
                    }
                    else {
                        durationLabel += " " + (getString(R.string.time_cards_fragment_hours_label));
                    }
                }

                if (minutes > 0) {
                    // The " & " separator goes in only when an hours part was already written, so
                    // 45 minutes alone has no leading separator.
                    if (hours > 0) {
                        durationLabel += " & ";
                    }
                    durationLabel += minutes;
                    if (minutes == 1) {
                        durationLabel += " " + (getString(R.string.time_cards_fragment_minute_label));
                    }
                    else {
                        durationLabel += " " + (getString(R.string.time_cards_fragment_minutes_label));
                    }
                }

                totalTimeFramesValueTextView.setText(durationLabel);
            }
            else {
                totalTimeFramesValueTextView.setText("-");
            }

            approveAllTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Approved periods show the approved image and colour the total label and value green.
            // Unapproved periods hide the approve-all text and use orange.
            if (timeCardPeriodFrames.getApproved()) {
                approvedImageView.setVisibility(View.VISIBLE);
                totalTimeFramesLabelTextView.setTextColor(this.getContext().getResources()
                        .getColor(R.color.time_card_periods_list_fragment_time_card_green));
                totalTimeFramesValueTextView.setTextColor(this.getContext().getResources()
                        .getColor(R.color.time_card_periods_list_fragment_time_card_green));
            }//if ( time card is approved )
            else {
                approveAllTextView.setVisibility(View.GONE);
                totalTimeFramesLabelTextView.setTextColor(this.getContext().getResources()
                        .getColor(R.color.time_card_periods_list_fragment_time_card_orange));
                totalTimeFramesValueTextView.setTextColor(this.getContext().getResources()
                        .getColor(R.color.time_card_periods_list_fragment_time_card_orange));
            }

            return customView;
        }//getView
    }

}
