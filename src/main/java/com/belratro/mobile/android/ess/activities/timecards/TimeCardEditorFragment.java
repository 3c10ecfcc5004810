/*
 * Edits a single TimeCardEntry and writes it to the server. onCreateView takes the day from "At"
 * and an existing entry or a new one built from the preferences and "Kind", then fills the views
 * and requests the day's labor codes. The time pickers write straight into mTimeCardEntry, while
 * the note and checked labor codes are copied into it only when saving. Save and delete both end
 * in onTimeCardChanged, which tells the listener and then pops the editor. mLaborCodes and the
 * list view rows share positions, and getLaborCodes and getCheckedLaborCodes both depend on that.
 */
package com.belratro.mobile.android.ess.activities.timecards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.LaborCode;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardEntry;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.controls.datetime.TimePickerFragment;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONObject;

/**
 * Adds a time card entry or break to the day passed under "At", or edits the entry passed under
 * "TimeCardEntry": start and end time, note and labor codes. Saving or deleting tells the listener
 * and closes the editor.
 */
public class TimeCardEditorFragment extends ESSParentFragment {

    /**
     * Fired after a successful save or delete, just before the editor closes.
     */
    public interface TimeCardChangedListener {
        void onTimeCardChange();
    }

    /**
     * Not saved with the fragment, so it must be set again after recreation.
     */
    private TimeCardChangedListener mTimeCardChangedListener;

    /**
     * The entry being edited, or a new one for the day when adding.
     */
    private TimeCardEntry mTimeCardEntry;
    /**
     * The day from "At", used for the labor-code request and as the date of every picked time.
     * pickTime dereferences it, so "At" must be present.
     */
    private DateTime mAt;

    private TextView mStartTextView;
    private TextView mEndTextView;
    private EditText mNoteEditText;
    private ListView mLaborCodesListView;
    /**
     * Starts empty, so a save before the codes load sends no labor codes. It is replaced as a
     * whole when the response arrives.
     */
    private ArrayList<LaborCode> mLaborCodes = new ArrayList<>();

    public void setTimeCardChangedListener(TimeCardChangedListener listener) {
        this.mTimeCardChangedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_card_editor_fragment_layout, container, false);

        mStartTextView = (TextView) view.findViewById(R.id.time_card_editor_fragment_start_text_view);
        mEndTextView = (TextView) view.findViewById(R.id.time_card_editor_fragment_end_text_view);
        mNoteEditText = (EditText) view.findViewById(R.id.time_card_editor_fragment_note_edit_text);
        mLaborCodesListView = (ListView) view.findViewById(R.id.time_card_editor_fragment_labor_codes_list_view);
        View deleteButton = view.findViewById(R.id.time_card_editor_fragment_delete_button);

        mAt = (DateTime) getArguments().getSerializable("At");
        mTimeCardEntry = getArguments().getParcelable("TimeCardEntry");
        // Without "TimeCardEntry" a new entry is built. A missing "Kind" compares unequal to
        // BREAK, so a plain entry is added. Delete is hidden because the entry does not exist on
        // the server yet.
        if (mTimeCardEntry == null) {
            mTimeCardEntry = new TimeCardEntry();
            mTimeCardEntry.setEmployee(ESSPreferences.EmployeeID());
            mTimeCardEntry.setAnchorDay(mAt);
            mTimeCardEntry.setIsBreak(getArguments().getSerializable("Kind") == TimeCardEntry.Kind.BREAK);
            deleteButton.setVisibility(View.GONE);
        }

        // A null start or end shows the no-time placeholder.
        showTime(mStartTextView, mTimeCardEntry.getStart());
        showTime(mEndTextView, mTimeCardEntry.getEnd());
        mNoteEditText.setText(mTimeCardEntry.getNote());

        mStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        mEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        view.findViewById(R.id.time_card_editor_fragment_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTimeCardEntry();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTimeCardEntry();
            }
        });

        // Multiple choice lets isItemChecked and setItemChecked track each row on its own.
        mLaborCodesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The codes are requested on every view creation, and the list stays empty until they
        // arrive.
        getLaborCodes();

        return view;
    }

    /**
     * Loads the labor codes available on the day and checks those the entry already has.
     */
    private void getLaborCodes() {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getLaborCodesForTimeCardEntry(ESSPreferences.EmployeeID(), mAt, new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // If the fragment was detached, the response is dropped before anything touches
                // the activity or the views.
                if (!isAdded()) return;
                ((ESSParentActivity) getActivity()).hideProgressDialog();

                // Rows show each LaborCode's toString, since ArrayAdapter labels items that way.
                mLaborCodes = JSONResponseHelper.processGetLaborCodesForTimeCardEntryResponse(response);
                mLaborCodesListView.setAdapter(new ArrayAdapter<LaborCode>(getActivity(), android.R.layout.simple_list_item_multiple_choice, mLaborCodes));

                // Checks a row when its code's ID equals an ID in the entry. For example, day
                // codes [A, B, C] with entry codes [C] check row 2 only.
                if (mTimeCardEntry.getLaborCodes() != null) {
                    for (int i = 0; i < mLaborCodes.size(); i++) {
                        for (LaborCode entryCode : mTimeCardEntry.getLaborCodes()) {
                            if (entryCode.getID().equals(mLaborCodes.get(i).getID()))
                                mLaborCodesListView.setItemChecked(i, true);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Opens a time picker at the current start or end, or at the current time when it is unset.
     * The picked time is placed on the entry's day, in the organizational unit's time zone.
     */
    private void pickTime(final boolean isStart) {
        // The stored times are in UTC, so they are converted before the picker gets an hour and a
        // minute.
        DateTime current = isStart ? mTimeCardEntry.getStart() : mTimeCardEntry.getEnd();
        DateTime localTime = current != null
                ? SSDateUtils.UTCTimeToLocalTime(current, ESSPreferences.OrganizationalUnitTimeZone())
                : SSDateUtils.getNowInLocalTime(ESSPreferences.OrganizationalUnitTimeZone());

        Bundle arguments = new Bundle();
        // The picker reads its starting time from the "Hour" and "Minute" arguments.
        arguments.putInt("Hour", localTime.getHourOfDay());
        arguments.putInt("Minute", localTime.getMinuteOfHour());

        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setArguments(arguments);
        timePickerFragment.setOnTimeSelectedListener(new TimePickerFragment.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                // The day is the date the time cards list shows for "At".
                DateTime time = SSDateUtils.LocalTimeToUTCTime(mAt.toLocalDate().toDateTime(new LocalTime(hour, minute),
                        ESSPreferences.OrganizationalUnitTimeZone()));
                // Picking a new start does not move an end that is already set.
                if (isStart) {
                    mTimeCardEntry.setStart(time);
                    showTime(mStartTextView, time);
                } else {
                    // An end before the start falls on the next day.
                    if (mTimeCardEntry.getStart() != null && time.isBefore(mTimeCardEntry.getStart()))
                        time = time.plusDays(1);
                    // For example, a start of 22:00 and a picked end of 6:00 give 6:00 on the next
                    // day, an 8-hour span. An end picked before any start is kept on the entry's
                    // day.
                    mTimeCardEntry.setEnd(time);
                    showTime(mEndTextView, time);
                }
            }
        });
        timePickerFragment.show(getActivity().getSupportFragmentManager(), "frag_time_time_picker");
    }

    /**
     * Shows a UTC time in the organizational unit's zone, for example "6:05 PM".
     */
    private void showTime(TextView textView, DateTime time) {
        textView.setText(time == null ? getString(R.string.time_card_editor_fragment_no_time)
                : SSDateUtils.UTCTimeToLocalTime(time, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a"));
    }

    /**
     * Works because mLaborCodes index i is list row i.
     */
    private List<LaborCode> getCheckedLaborCodes() {
        List<LaborCode> checkedLaborCodes = new ArrayList<>();
        for (int i = 0; i < mLaborCodes.size(); i++) {
            if (mLaborCodesListView.isItemChecked(i))
                checkedLaborCodes.add(mLaborCodes.get(i));
        }
        return checkedLaborCodes;
    }

    private void saveTimeCardEntry() {
        // The note and labor codes are copied into the entry only here, just before sending.
        mTimeCardEntry.setNote(mNoteEditText.getText().toString());
        mTimeCardEntry.setLaborCodes(getCheckedLaborCodes());

        ((ESSParentActivity) getActivity()).showProgressDialog();
        // A null id creates the entry.
        ESSApplication.getHTTPRequestsHandler().createUpdateTimeCardEntry(mTimeCardEntry.serializeToJson(),
                mTimeCardEntry.getID(), mTimeCardEntry.getLaborCodes(), new HTTPResponseHandler() {
                    // On success onTimeCardChanged hides the progress dialog itself. On a rejected
                    // reply only the progress dialog is hidden and the editor stays open.
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (JSONResponseHelper.processCreateUpdateTimeCardEntryResponse(response))
                            onTimeCardChanged();
                        else if (isAdded())
                            ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
                    }
                });
    }

    private void deleteTimeCardEntry() {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        // Only reachable for an existing entry, since the button is hidden for new ones. The
        // request sends the entry's id and its labor codes.
        ESSApplication.getHTTPRequestsHandler().deleteTimeCardEntry(mTimeCardEntry.getID(), mTimeCardEntry.getLaborCodes(), new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (JSONResponseHelper.processDeleteTimeCardEntryResponse(response))
                    onTimeCardChanged();
                else if (isAdded())
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
            }

            @Override
            public void onFailure() {
                if (isAdded()) ((ESSParentActivity) getActivity()).hideProgressDialog();
            }
        });
    }

    /**
     * Closes the editor the way Back does, so the time cards list below gets its toolbar back.
     */
    private void onTimeCardChanged() {
        // If the editor is already detached, the listener is not told and nothing is popped.
        if (!isAdded()) return;
        ((ESSParentActivity) getActivity()).hideProgressDialog();

        // The listener runs before the pop, while this editor is still on screen.
        if (mTimeCardChangedListener != null)
            mTimeCardChangedListener.onTimeCardChange();
        getActivity().onBackPressed();
    }

    /**
     * Runs on every resume and sets the shared toolbar to this editor's title with only a back
     * button, with the side menu locked. The casts require a CalendarListActivity host.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.time_card_editor_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }
}
