/*
 * Drives a two-stage request for hourly leave within one schedule day. The user first picks a from
 * and to time, then picks a leave type fetched from the server for that span, then submits. The
 * parent CalendarListRequestLeaveViewPagerFragment owns the bar title and the action, note and
 * back buttons; onPageSelected and showLeaveTypesListLayout rewrite their titles, visibility and
 * listeners whenever the stage changes. mFromPeriod and mToPeriod hold the picked times of day,
 * and updateSelectedTimeFrame turns them into mLeaveRequestFrame, which the labels, list header,
 * note title and submission all read. sendEmployeeLeaveRequest may open a validation dialog and
 * then resend with validation marked as passed.
 */
package com.belratro.mobile.android.ess.activities.calendarlist.requestleave;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.ValidationDialogFragment;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateAndRequestLeaveResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;
import com.belratro.mobile.android.ess.utils.KeyboardUtils;
import com.belratro.mobile.android.ess.utils.LeaveTypesArrayAdapter;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;
import gr.belbefen.android.utils.date.TimeFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Every cast of getParentFragment() in this class assumes it is hosted by
 * CalendarListRequestLeaveViewPagerFragment, and every method other than CloseNoteKeyboard assumes
 * onCreateView has already filled the view fields.
 */
public class CalendarListHourRequestLeaveFragment extends ESSParentFragment {

    /**
     * Child index 0 is treated as the request form and any other index as the note page, which is
     * how AdjustNoteBackButton picks the note button's title.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Read from the "currentDate" argument; its From and To give the default picker times and the
     * day into which the requested span is placed.
     */
    private ScheduleDay mCurrentScheduleDay;
    /**
     * Start and end are converted with UTCTimeToLocalTime wherever they are shown, so they are
     * handled as UTC instants; the field is set by updateSelectedTimeFrame and is first filled
     * during onCreateView.
     */
    private TimeFrame mLeaveRequestFrame;

    private TextView mFromPickerLabel, mToPickerLabel;

    /**
     * Submission indexes this list by the list view's checked position, so it has to stay in step
     * with the adapter's contents, which refreshList rebuilds from it.
     */
    private List<EmployeeLeaveType> mLeaveTypesList;
    private ListView mLeaveTypesListView;
    private LeaveTypesArrayAdapter mLeaveTypesListViewAdapter;
    private RelativeLayout mTimePickersLayout, mLeaveTypesListRelativeLayout;
    private TextView mLeaveTypesListHeaderTextView;


    /**
     * Hours and minutes of a time of day rather than durations; they default from the schedule day
     * and are then overwritten by the picker callbacks.
     */
    private Period mFromPeriod, mToPeriod;
    /**
     * Each dialog is built once, so its starting time comes from the period as it stood when the
     * dialog was created.
     */
    private TimePickerDialog mFromTimePicker, mToTimePicker;

    private TextView mNoteTitle;
    private TextView mNoteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar_list_request_hour_leave_fragment, container, false);

        try {

            // A missing argument bundle throws here and is caught below, which still returns the
            // inflated view.
            mCurrentScheduleDay = getArguments().getParcelable("currentDate");

            mLeaveTypesListView = (ListView) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_listView);
            mTimePickersLayout = (RelativeLayout) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_time_pickers_relative_layout);
            mLeaveTypesListRelativeLayout = (RelativeLayout) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_leave_type_picker_relative_layout);


            mFromPickerLabel = (TextView) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_from_value_textView);
            mToPickerLabel = (TextView) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_to_value_textView);
            mLeaveTypesListHeaderTextView = (TextView) v.findViewById(R.id.calendar_list_request_hour_leave_fragment_listview_header_textview);
            mViewFlipper = (ViewFlipper) v.findViewById(R.id.calendar_list_request_hour_leave_view_flipper);

            mNoteTitle = (TextView) v.findViewById(R.id.calendar_list_request_hour_leave_note_title);
            mNoteText = (EditText) v.findViewById(R.id.calendar_list_request_hour_leave_note_text);

            // Sliding up on entry and down on exit animates the flip between the form and the note
            // page.
            Animation slide_in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_animation);
            Animation slide_out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_animation);
            mViewFlipper.setInAnimation(slide_in);
            mViewFlipper.setOutAnimation(slide_out);

            mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
            mLeaveTypesListViewAdapter = new LeaveTypesArrayAdapter(getActivity(), mLeaveTypesList);

            View empty = v.findViewById(R.id.calendar_list_request_hour_leave_fragment_listView_empty_view);
            // Registering even an empty listener makes the empty view clickable, so taps on it
            // stop at that view.
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            mLeaveTypesListView.setEmptyView(empty);
            // Single choice keeps at most one checked position, so a non-empty
            // getCheckedItemPositions() means exactly one leave type is selected.
            mLeaveTypesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            mLeaveTypesListView.setAdapter(mLeaveTypesListViewAdapter);
            mLeaveTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The first selection reveals the submit and note buttons, which
                    // showLeaveTypesListLayout hid while the list loaded; the isActionButtonShown
                    // check skips resetting them on later taps.
                    if (mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
                        if (!((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).isActionButtonShown()) {
                            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionButtonVisible(true);
                            ((CalendarListRequestLeaveViewPagerFragment)getParentFragment()).setActionNoteButtonVisible(true);
                        }
                    }

                }
            });

            // Every new view starts at the time-picker stage, and this call also computes the
            // first mLeaveRequestFrame.
            showHourPickersLayout();

            // Only when hours is the default duration type does the fragment take over the
            // parent's bar and buttons right away; otherwise they stay as they are until
            // onPageSelected is called.
            if (LeavePreferences.DefaultLeaveRequestDurationType() == Enums.LeaveRequestDurationType.Hours) {
                onPageSelected();
            }

            AdjustNoteBackButton();

        } catch (Exception e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }


        return v;
    }

    /**
     * Shows the time pickers, defaults the two periods, builds the picker dialogs once, rebinds
     * the label taps and refreshes both labels from the recomputed frame.
     */
    private void showHourPickersLayout() {
        mTimePickersLayout.setVisibility(View.VISIBLE);
        mLeaveTypesListRelativeLayout.setVisibility(View.GONE);


        // This is the calendar day on which the schedule day starts, found with the unit's time
        // zone and the schedule-day offset; the pickers use it only to format the chosen time.
        final DateTime calendarDate = SSDateUtils.
                scheduleDayStartToCalendarDayStart(mCurrentScheduleDay.From(),
                        ESSPreferences.OrganizationalUnitTimeZone(),
                        ESSPreferences.ScheduleDayOffset());

        // Defaults are applied only while the period is still null, so going back from the
        // leave-type list keeps the user's last picks. For example, a schedule day running from
        // 09:00 to 17:00 local time gives a from period of 9h 0m and a to period of 17h 0m.
        if (mFromPeriod == null) {
            DateTime calendarTime = SSDateUtils.UTCTimeToLocalTime(mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone());
            mFromPeriod = new Period(calendarTime.hourOfDay().get(), calendarTime.minuteOfHour().get(), 0, 0);
        }

        if (mToPeriod == null) {
            DateTime calendarTime = SSDateUtils.UTCTimeToLocalTime(mCurrentScheduleDay.To(), ESSPreferences.OrganizationalUnitTimeZone());
            mToPeriod = new Period(calendarTime.hourOfDay().get(), calendarTime.minuteOfHour().get(), 0, 0);
        }

        if (mFromTimePicker == null) {
            // The last argument, false, opens the dialog in 12-hour mode, which matches the "h:mm
            // a" labels.
            mFromTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int min) {
                    try {

                        // Picking 14:05 labels the field "2:05 PM". Only the period is updated
                        // here; mLeaveRequestFrame is recomputed when Next is pressed or when this
                        // method runs again.
                        DateTime calendarTime = new DateTime(calendarDate.getYear(), calendarDate.getMonthOfYear(), calendarDate.getDayOfMonth(), hour, min, ESSPreferences.OrganizationalUnitTimeZone());
                        mFromPickerLabel.setText(calendarTime.toString("h:mm a"));

                        mFromPeriod = new Period(hour, min, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }, mFromPeriod.getHours(), mFromPeriod.getMinutes(), false);
        }

        // The listener is reattached on every call and replaces the previous one, so the label
        // keeps opening the same dialog instance.
        mFromPickerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFromTimePicker.show();

            }
        });

        if (mToTimePicker == null) {
            mToTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int min) {
                    try {

                        // Works the same way as the from picker, writing to the end label and
                        // mToPeriod.
                        DateTime calendarTime = new DateTime(calendarDate.getYear(), calendarDate.getMonthOfYear(), calendarDate.getDayOfMonth(), hour, min, ESSPreferences.OrganizationalUnitTimeZone());
                        mToPickerLabel.setText(calendarTime.toString("h:mm a"));

                        mToPeriod = new Period(hour, min, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ESSApplication.notifyForError(null);
                    }
                }
            }, mToPeriod.getHours(), mToPeriod.getMinutes(), false);
        }

        mToPickerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToTimePicker.show();

            }
        });

        // The labels are filled from the placed frame rather than from the periods, so they show
        // the times as placeTimeInDay resolved them.
        updateSelectedTimeFrame();
        mFromPickerLabel.setText(SSDateUtils.UTCTimeToLocalTime(mLeaveRequestFrame.getStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
        mToPickerLabel.setText(SSDateUtils.UTCTimeToLocalTime(mLeaveRequestFrame.getEnd(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
    }

    /**
     * Switches to the leave-type stage for the given frame, loads the allowed types for it, and
     * rewires the parent's buttons into submit and back.
     */
    private void showLeaveTypesListLayout(final TimeFrame frame) {
        mLeaveTypesListRelativeLayout.setVisibility(View.VISIBLE);
        mTimePickersLayout.setVisibility(View.GONE);


        // Both ends show month/day as well as time, because a span can run past midnight into the
        // next calendar day.
        mLeaveTypesListHeaderTextView.setText(
                SSDateUtils.UTCTimeToLocalTime(frame.getStart()
                        , ESSPreferences.OrganizationalUnitTimeZone())
                        .toString("M/d h:mm a") + " - " +

                        SSDateUtils.UTCTimeToLocalTime(frame.getEnd()
                                , ESSPreferences.OrganizationalUnitTimeZone())
                                .toString("M/d h:mm a")

        );

        // Send getEmployeeLeaveTypesRequest
        ((ESSParentActivity) getActivity()).showProgressDialog();

        // Asks the server which leave types this employee can use for the frame, measured in
        // hours; the progress dialog shown just above is hidden in each callback.
        ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypesForEmployee(
                frame.getStart(), frame.getEnd(), ESSPreferences.EmployeeID(), Enums.LeaveRequestDurationType.Hours, new UUID(0, 0), true, true,
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        // A null parse result becomes an empty list, so the list view falls back
                        // to its empty view. isAdded() guards against a reply that arrives after
                        // the fragment has left its activity.
                        mLeaveTypesList = JSONResponseHelper.processEmployeeLeaveTypesResponse(response);
                        if (mLeaveTypesList != null && isAdded()) {
                            refreshList();
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                        } else {
                            mLeaveTypesList = new ArrayList<EmployeeLeaveType>();
                            if (isAdded()) {
                                refreshList();
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the dialog is hidden, and the list keeps whatever the
                        // adapter last held.
                        if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                }
        );


        // UI Integration
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(false);
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submit is hidden until the item click listener sees a checked row, so a checked
                // position is expected to exist here.
                if (ESSLog.DEBUG) {
                    Log.i("ESS.Android", "Leave Type Selected: " + mLeaveTypesListView.getCheckedItemPosition());
                }

                ((ESSParentActivity) getActivity()).showProgressDialog();
                final EmployeeLeaveType leaveType = mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPosition());

                // Uses the frame captured when this stage opened. An empty note from
                // GetNoteIfExists sends the request without notes.
                sendEmployeeLeaveRequest(frame.getStart(), frame.getEnd(), leaveType.getLeaveTypeID(), ESSPreferences.EmployeeID(), GetNoteIfExists(), false);
            }
        });
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(true);
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonListener(new View.OnClickListener() {
            // Clearing the choice first means a stale selection cannot be submitted after
            // returning. onPageSelected then finds the pickers shown and restores the Next button.
            @Override
            public void onClick(View view) {
                mLeaveTypesListView.clearChoices();
                mLeaveTypesListViewAdapter.notifyDataSetChanged();
                mLeaveTypesListViewAdapter.notifyDataSetInvalidated();
                mLeaveTypesListView.refreshDrawableState();
                showHourPickersLayout();
                onPageSelected();
            }
        });

    }


    /**
     * Clears the adapter and refills it in list order, so adapter position i is mLeaveTypesList
     * index i, which the submit handlers rely on.
     */
    private void refreshList() {

        mLeaveTypesListViewAdapter.clear();

        for (int i = 0; i < mLeaveTypesList.size(); i++) {
            mLeaveTypesListViewAdapter.add(mLeaveTypesList.get(i));
        }

        mLeaveTypesListViewAdapter.notifyDataSetChanged();
    }


    /**
     * Stores the leave request and handles the reply. If the server returns validation methods, a
     * dialog lists them, and passing it calls this method again with the same arguments and
     * validationPassed set to true. Otherwise the parent's dismiss listener is told and the screen
     * is popped.
     */
    private void sendEmployeeLeaveRequest(final DateTime from, final DateTime to, final UUID leaveTypeID, final UUID employeeID, final String annotation, final boolean validationPassed) {

        // Hides the keyboard the note field may have opened before the progress dialog covers the
        // screen.
        CloseNoteKeyboard();

        ((ESSParentActivity) getActivity()).showProgressDialog();

        // A null or empty note picks the request without notes; apart from the note, the two
        // branches handle the reply the same way.
        if (annotation == null || annotation.equals("")) {
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequest(from, to, leaveTypeID, employeeID,
                    Enums.LeaveRequestDurationType.Hours, new UUID(0, 0), validationPassed,
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processStoreEmployeeLeaveRequestResponse(response);
                            if (validateAndRequestLeaveResponse.wasSuccessfull()) {
                                if (isAdded()) {
                                    // A successful reply that still carries validation methods
                                    // needs the user's confirmation before the request counts as
                                    // done.
                                    if (validateAndRequestLeaveResponse.getValidationMethods() != null && validateAndRequestLeaveResponse.getValidationMethods().size() > 0) {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle args = new Bundle();
                                        args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
                                        args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
                                        validationDialogFragment.setArguments(args);

                                        validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                            @Override
                                            public void OnValidationDialogFragmentDismiss(int result, String resultMessage) {
                                                if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                    // Resending with validationPassed true reuses the
                                                    // same span, leave type, employee and note.
                                                    sendEmployeeLeaveRequest(from, to, leaveTypeID, employeeID, annotation, true);
                                                }
                                            }
                                        });

                                        validationDialogFragment.show(fragmentManager, "VALIDATION_DIALOG_FRAGMENT");

                                    } else {
                                        // The parent's listener gets the schedule day so it can
                                        // refresh it, and onBackPressed then closes this screen.
                                        // Any exception here is reported instead of crashing.
                                        try {
                                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                            getActivity().onBackPressed();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ESSApplication.notifyForError(null);
                                        }
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                ESSApplication.notifyForError(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }
            );
        } else {
            // Same flow as the branch above, with the note text sent along.
            ESSApplication.getHTTPRequestsHandler().storeEmployeeLeaveRequestWithNotes(from, to, leaveTypeID, employeeID,
                    Enums.LeaveRequestDurationType.Hours, new UUID(0, 0), annotation, validationPassed,
                    new HTTPResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processStoreEmployeeLeaveRequestResponse(response);
                            if (validateAndRequestLeaveResponse.wasSuccessfull()) {
                                if (isAdded()) {
                                    // Validation methods in the reply lead to the confirmation
                                    // dialog, just as in the branch without notes.
                                    if (validateAndRequestLeaveResponse.getValidationMethods() != null && validateAndRequestLeaveResponse.getValidationMethods().size() > 0) {
                                        ((ESSParentActivity) getActivity()).hideProgressDialog();
                                        ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle args = new Bundle();
                                        args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
                                        args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
                                        validationDialogFragment.setArguments(args);

                                        validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
                                            @Override
                                            public void OnValidationDialogFragmentDismiss(int result, String resultMessage) {
                                                if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
                                                    // After confirmation the call repeats with the same
                                                    // note and validationPassed set to true.
                                                    sendEmployeeLeaveRequest(from, to, leaveTypeID, employeeID, annotation, true);
                                                }
                                            }
                                        });

                                        validationDialogFragment.show(fragmentManager, "VALIDATION_DIALOG_FRAGMENT");

                                    } else {
                                        // With no validation needed, the parent is notified and
                                        // the screen is popped, as in the branch without notes.
                                        try {
                                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                                            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).getOnRequestLeaveHalfScreenFragmentDismissListener().OnRequestLeaveHalfScreenFragmentDismiss(mCurrentScheduleDay);
                                            getActivity().onBackPressed();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ESSApplication.notifyForError(null);
                                        }
                                    }
                                }
                            } else if (isAdded()) {
                                ((ESSParentActivity) getActivity()).hideProgressDialog();
                                ESSApplication.notifyForError(null);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Transport failure only hides the dialog, leaving the user on the
                            // leave-type stage.
                            if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
                        }
                    }
            );
        }
    }

    /**
     * Turns the two picked times into a start and a duration and places them in the schedule day
     * through placeTimeInDay. The result is stored in mLeaveRequestFrame and also returned.
     */
    private TimeFrame updateSelectedTimeFrame() {

        Period durationPeriod;
        Period fromPeriod;

        // When from is earlier, the duration is to minus from, field by field: from 9h 15m to 11h
        // 45m gives 2h 30m.
        if (mFromPeriod.toStandardMinutes().isLessThan(mToPeriod.toStandardMinutes())) {
            durationPeriod = mToPeriod;
            fromPeriod = mFromPeriod;
        } else {
            // When to is not later than from, the duration is the schedule day's own span minus
            // (from − to). With equal times, for example both 09:00, (from − to) is zero and the
            // request covers the whole schedule-day span.
            durationPeriod = new Period(mCurrentScheduleDay.From(), mCurrentScheduleDay.To());
            fromPeriod = mFromPeriod.minus(mToPeriod);
        }
        durationPeriod = durationPeriod.minus(fromPeriod);

        // The start passed in is mFromPeriod itself; the local fromPeriod only feeds into the
        // duration.
        mLeaveRequestFrame = SSDateUtils.placeTimeInDay(mCurrentScheduleDay, mFromPeriod, durationPeriod, ESSPreferences.OrganizationalUnitTimeZone());

        return mLeaveRequestFrame;
    }

    /**
     * Configures the parent's bar and buttons for whichever stage is showing. It is called when
     * the page is selected and again after going back from the leave-type list.
     */
    public void onPageSelected() {
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBarTitle(getString(R.string.calendar_list_request_leave_view_title));
        ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the flipper, retitles the note button by the child now shown, and
                // refreshes the note page's title from the current type and span.
                mViewFlipper.showNext();
                AdjustNoteBackButton();
                setNoteTitleText();
            }
        });
        // isShown() is true only when the pickers layout and all its ancestors are visible, which
        // after showHourPickersLayout means the time stage.
        if (mTimePickersLayout.isShown()) {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_hour_request_leave_fragment_next_button));
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The frame is recomputed here because the picker callbacks update only the
                    // periods.
                    updateSelectedTimeFrame();
                    showLeaveTypesListLayout(mLeaveRequestFrame);
                }
            });
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(false);
        } else {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonTitle(getString(R.string.calendar_list_request_leave_view_submit_button));
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ESSLog.DEBUG) {
                        Log.i("ESS.Android", "Leave Type Selected: " + mLeaveTypesListView.getCheckedItemPosition());
                    }

                    ((ESSParentActivity) getActivity()).showProgressDialog();
                    // Same submit path as in showLeaveTypesListLayout, but it reads
                    // mLeaveRequestFrame when tapped.
                    final EmployeeLeaveType leaveType = mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPosition());

                    sendEmployeeLeaveRequest(mLeaveRequestFrame.getStart(), mLeaveRequestFrame.getEnd(),
                            leaveType.getLeaveTypeID(), ESSPreferences.EmployeeID(), GetNoteIfExists(), false);
                }
            });
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonVisible(true);
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same reset as the back button set in showLeaveTypesListLayout.
                    mLeaveTypesListView.clearChoices();
                    mLeaveTypesListViewAdapter.notifyDataSetChanged();
                    mLeaveTypesListViewAdapter.notifyDataSetInvalidated();
                    mLeaveTypesListView.refreshDrawableState();
                    showHourPickersLayout();
                    onPageSelected();
                }
            });

            // Submit and note buttons show only while a leave type is checked, so re-entering the
            // page keeps them in step with the list.
            if (mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(true);
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(true);
            } else {
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionButtonVisible(false);
                ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonVisible(false);
            }

            AdjustNoteBackButton();
        }
    }

    /**
     * Titles the note page with the checked leave type's name and the span as local "M/d h:mm a"
     * times, or clears it when nothing is checked. It reads mLeaveRequestFrame, so it relies on
     * that frame having been computed.
     */
    public void setNoteTitleText() {
        DateTimeFormat.forPattern("dd/MM");
        final String dateRange = SSDateUtils.UTCTimeToLocalTime(mLeaveRequestFrame.getStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("M/d h:mm a") + " - " +
                SSDateUtils.UTCTimeToLocalTime(mLeaveRequestFrame.getEnd(), ESSPreferences.OrganizationalUnitTimeZone()).toString("M/d h:mm a");
        if (mLeaveTypesListView.getCheckedItemPositions().size() > 0) {
            // With single choice, the first key of the checked array is the one selected position,
            // and it indexes mLeaveTypesList the same way the adapter does.
            mNoteTitle.setText(mLeaveTypesList.get(mLeaveTypesListView.getCheckedItemPositions().keyAt(0)).getLeaveTypeName() + "  " + dateRange);
        } else {
            mNoteTitle.setText("");
        }
    }

    /**
     * Hides the keyboard and then names the note button after the page showing: the note label on
     * the form, the back label on the note page.
     */
    public void AdjustNoteBackButton() {
        CloseNoteKeyboard();
        if (mViewFlipper.getDisplayedChild() == 0) {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_button));
        } else {
            ((CalendarListRequestLeaveViewPagerFragment) getParentFragment()).setActionNoteButtonTitle(getString(R.string.calendar_list_request_leave_view_note_back_button));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The null check lets this run before onCreateView has bound the note field.
     */
    public void CloseNoteKeyboard() {
        if (mNoteText != null) {
            KeyboardUtils.HideKeyboard(getActivity());
        }
    }

    /**
     * Returns the note's text as typed; an empty string makes sendEmployeeLeaveRequest choose the
     * request without notes.
     */
    public String GetNoteIfExists() {
        return mNoteText.getText().toString();
    }
}
