/*
 * Lets the user pick a date range and a set of event types for team activity, then reports the
 * choice to a registered listener. Arguments can preload a time frame and preselected types. The
 * time frame is turned into inclusive calendar days for the two date pickers, and back into a
 * schedule-day TimeFrame with an exclusive end when the action button passes validation. Each view
 * creation fetches the available event types over HTTP and re-checks preselected ones by ID. The
 * code casts the host activity to ESSParentActivity and to CalendarListActivity.
 */
package com.belratro.mobile.android.ess.activities.teamactivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarEventType;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;
import gr.belbefen.android.utils.date.TimeFrame;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Holds its chosen dates and the fetched event list in fields that the click listeners and the
 * HTTP callback read and write.
 */
public class TeamActivityFiltersFragment extends ESSParentFragment
{

    /**
     * Callback through which the validated filters leave this fragment.
     */
    public interface OnFiltersSelectedListener
    {
        /**
         * The start of fromTimeFrame is the schedule-day start of the from date, and its end is
         * the schedule-day start of the day after the to date.
         */
        void onFiltersSelected(TimeFrame fromTimeFrame, List<CalendarEventType> eventTypes);
    }

    /**
     * Stays null until setOnFiltersSelectedListener is called; while it is null, a valid
     * submission does nothing and the fragment stays open.
     */
    private OnFiltersSelectedListener mOnFiltersSelectedListener;
    /**
     * Backs the adapter and is refilled in place, so list view positions index straight into it
     * when checked items are collected.
     */
    private List<CalendarEventType> mEventTypesArray;
    private TextView mFromLabel;
    private TextView mFromValueLabel;
    private TextView mToLabel;
    private TextView mToValueLabel;
    private TextView mActionButton;
    /**
     * Calendar-day starts in the device's default zone; null until preloaded from arguments,
     * defaulted on first picker open, or picked.
     */
    private DateTime mFromDate;
    /**
     * Inclusive last day of the range; the exclusive end is only rebuilt at submission.
     */
    private DateTime mToDate;
    private ListView mEventTypesListView;
    private EventTypesListAdapter mEventTypesListAdapter;
    /**
     * Matched against the fetched types by ID once the response arrives; null when the arguments
     * carry no "eventTypes".
     */
    private List<CalendarEventType> mPreSelectedEventTypes;
    /**
     * Both pickers are built on first click and reused afterwards.
     */
    private DatePickerDialog mFromDatePickerDialog;
    private DatePickerDialog mToDatePickerDialog;

    public void setOnFiltersSelectedListener(OnFiltersSelectedListener onFiltersSelectedListener)
    {
        this.mOnFiltersSelectedListener = onFiltersSelectedListener;
    }

    public TeamActivityFiltersFragment()
    {
        // Created here so the adapter built in onCreateView gets a non-null list to share.
        mEventTypesArray = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can hide the inherited menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.team_activity_filters_fragment, container, false);

        if (getArguments() != null)
        {
            if (getArguments().getParcelableArrayList("eventTypes") != null)
            {
                mPreSelectedEventTypes = getArguments().getParcelableArrayList("eventTypes");
            }

            if (getArguments().getParcelable("selectedTimeFrame") != null)
            {
                TimeFrame preSelectedTimeframe = getArguments().getParcelable("selectedTimeFrame");
                // Converts the schedule-day start to the matching calendar-day start using the
                // organisational unit time zone and schedule day offset.
                mFromDate = SSDateUtils.scheduleDayStartToCalendarDayStart(preSelectedTimeframe.getStart(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                // The time frame end is exclusive, so the last selected day is the one before it
                mToDate = SSDateUtils.scheduleDayStartToCalendarDayStart(preSelectedTimeframe.getEnd(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).minusDays(1);
            }
        }

        mEventTypesListView = (ListView) rootView.findViewById(R.id.team_activity_filters_fragment_event_types_listview);
        mFromLabel = (TextView) rootView.findViewById(R.id.team_activity_filters_fragment_from_label_textview);
        mFromValueLabel = (TextView) rootView.findViewById(R.id.team_activity_filters_fragment_from_value_textview);
        mToLabel = (TextView) rootView.findViewById(R.id.team_activity_filters_fragment_to_label_textview);
        mToValueLabel = (TextView) rootView.findViewById(R.id.team_activity_filters_fragment_to_value_textview);
        mActionButton = (TextView) rootView.findViewById(R.id.team_activity_filters_fragment_action_button);

        // Forwards to the value label so tapping either view opens the same picker.
        mFromLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mFromValueLabel.performClick();
            }
        });

        mFromValueLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds the dialog only once; if no from date exists yet, it first defaults to
                // the start of the current schedule day.
                if (mFromDate == null || mFromDatePickerDialog == null)
                {
                    // The default is assigned to mFromDate even if the dialog is later dismissed
                    // without a choice, while the value label stays unchanged.
                    if (mFromDate == null)
                    {
                        ScheduleDay now = new ScheduleDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                        mFromDate = SSDateUtils.scheduleDayStartToCalendarDayStart(now.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    }
                    // DatePickerDialog months are zero-based and Joda months are one-based, hence
                    // the -1 here and the +1 in onDateSet; March is Joda month 3 and picker month
                    // 2.
                    mFromDatePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
                        {
                            try
                            {
                                // Any exception while building or formatting the date is reported
                                // through notifyForError and leaves mFromDate unchanged.
                                DateTime dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                                mFromValueLabel.setText(dateTime.toString("MMM dd, YYYY"));
                                mFromDate = dateTime;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mFromDate.getYear(), mFromDate.getMonthOfYear() - 1, mFromDate.getDayOfMonth());
                }

                // Re-syncs the reused dialog with mFromDate on every show.
                mFromDatePickerDialog.updateDate(mFromDate.getYear(), mFromDate.getMonthOfYear() - 1, mFromDate.getDayOfMonth());
                mFromDatePickerDialog.setTitle("");
                mFromDatePickerDialog.show();
            }
        });

        mToLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mToValueLabel.performClick();
            }
        });

        mToValueLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the from picker, but the default comes from the end of the current
                // schedule day, now.To().
                if (mToDate == null || mToDatePickerDialog == null)
                {
                    if (mToDate == null)
                    {
                        ScheduleDay now = new ScheduleDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                        mToDate = SSDateUtils.scheduleDayStartToCalendarDayStart(now.To(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
                    }
                    mToDatePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
                        {
                            try
                            {
                                DateTime dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                                mToValueLabel.setText(dateTime.toString("MMM dd, YYYY"));
                                mToDate = dateTime;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ESSApplication.notifyForError(null);
                            }
                        }
                    }, mToDate.getYear(), mToDate.getMonthOfYear() - 1, mToDate.getDayOfMonth());
                }

                // Keeps the reused dialog in step with mToDate before it is shown.
                mToDatePickerDialog.updateDate(mToDate.getYear(), mToDate.getMonthOfYear() - 1, mToDate.getDayOfMonth());
                mToDatePickerDialog.setTitle("");
                mToDatePickerDialog.show();
            }
        });

        // Checks run in this order and the first failure shows a non-cancelable alert: missing
        // from date, missing to date, to before from, no event type checked.
        mActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mFromDate == null)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.team_activity_filters_fragment_empty_from_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(getString(R.string.team_activity_filters_fragment_empty_field_ok_button), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else if (mToDate == null)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.team_activity_filters_fragment_empty_to_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(getString(R.string.team_activity_filters_fragment_empty_field_ok_button), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else if (mToDate.isBefore(mFromDate))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.team_activity_filters_fragment_to_before_from_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(getString(R.string.team_activity_filters_fragment_empty_field_ok_button), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else if (mEventTypesListView.getCheckedItemCount() == 0)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getString(R.string.team_activity_filters_fragment_empty_events_list_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton(getString(R.string.team_activity_filters_fragment_empty_field_ok_button), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    if (mOnFiltersSelectedListener != null)
                    {
                        List<CalendarEventType> selectedEventTypes = new ArrayList<>();
                        // Position i refers to mEventTypesArray.get(i), because the adapter wraps
                        // that same list.
                        SparseBooleanArray sparseBooleanArray = mEventTypesListView.getCheckedItemPositions();

                        for (int i = 0; i < mEventTypesListAdapter.getCount(); i++)
                        {
                            if (sparseBooleanArray.get(i) == true)
                            {
                                selectedEventTypes.add(mEventTypesArray.get(i));
                            }
                        }

                        // Adding one day to mToDate gives the exclusive end; a range from Mar 5 to
                        // Mar 7 becomes a TimeFrame from the Mar 5 schedule-day start to the Mar 8
                        // schedule-day start.
                        mOnFiltersSelectedListener.onFiltersSelected(new TimeFrame(SSDateUtils.calendarDayStartToScheduleDayStart(mFromDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), SSDateUtils.calendarDayStartToScheduleDayStart(mToDate.plusDays(1), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())), selectedEventTypes);

                        // Leaves the screen only after the listener has received the filters.
                        getActivity().onBackPressed();
                    }
                }
            }
        });

        // The adapter starts empty and fills when getAvailableTeamActivityEvents succeeds.
        mEventTypesListAdapter = new EventTypesListAdapter(getActivity(), mEventTypesArray);
        // Multiple choice mode lets getCheckedItemCount and getCheckedItemPositions track several
        // checked rows.
        mEventTypesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mEventTypesListView.setAdapter(mEventTypesListAdapter);

        // Shows preloaded dates; dates defaulted on first picker open appear only after a choice
        // is made.
        if (mFromDate != null)
        {
            mFromValueLabel.setText(mFromDate.toString("MMM dd, YYYY"));
        }

        if (mToDate != null)
        {
            mToValueLabel.setText(mToDate.toString("MMM dd, YYYY"));
        }

        // Runs on every view creation, so returning to this fragment fetches the list again.
        getAvailableTeamActivityEvents();

        return rootView;
    }

    /**
     * Shows the progress dialog, requests the event types, and hides the dialog on both success
     * and failure.
     */
    private void getAvailableTeamActivityEvents()
    {
        // The cast needs the host to be an ESSParentActivity; the reference is kept final so the
        // callbacks can use it.
        final ESSParentActivity parentActivity = (ESSParentActivity) getActivity();
        parentActivity.showProgressDialog();

        ESSApplication.getHTTPRequestsHandler().getAvailableTeamActivityEvents(new HTTPResponseHandler()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                List<CalendarEventType> responseList = JSONResponseHelper.processGetAvailableTeamActivityEventsResponse(response);

                // A null parsed result keeps the current list and checks as they are, though the
                // progress dialog is still hidden.
                if (responseList != null)
                {
                    // Cleared and refilled rather than replaced, because the adapter holds this
                    // exact list instance.
                    mEventTypesArray.clear();
                    mEventTypesArray.addAll(responseList);
                    mEventTypesListAdapter.notifyDataSetChanged();

                    if (mPreSelectedEventTypes != null)
                    {
                        // Compares every fetched type with every preselected one by ID; a type
                        // matched more than once is just checked again.
                        for (int i = 0; i < responseList.size(); i++)
                        {
                            for (int j = 0; j < mPreSelectedEventTypes.size(); j++)
                            {
                                if (responseList.get(i).getID().equals(mPreSelectedEventTypes.get(j).getID()))
                                {
                                    mEventTypesListView.setItemChecked(i, true);
                                }
                            }
                        }
                    }
                }

                parentActivity.hideProgressDialog();
            }

            @Override
            public void onFailure()
            {
                parentActivity.hideProgressDialog();
                ESSApplication.notifyForError(null);
            }
        });
    }

    /**
     * Hides every item already in the menu before calling super.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            menu.getItem(i).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Skipped when the fragment is not attached; otherwise re-applies the action bar, side menu
     * and button state on the CalendarListActivity host.
     */
    @Override
    public void onFragmentResume()
    {
        if (isAdded())
        {
            ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
            ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
            ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
        }
    }

    /**
     * Sets this screen's toolbar title and the same action bar and side menu state as
     * onFragmentResume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.team_activity_filters_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Handles no item here and returns false, so the menu event can be handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                return false;
        }
    }
}
