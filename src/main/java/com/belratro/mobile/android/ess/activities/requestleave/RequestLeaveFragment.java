/*
 * Lets an employee pick several days on a month calendar, load the leave types allowed for those
 * days, and submit a leave request with an optional note. Each month's leave data is fetched when
 * the month changes and cached in mLoadedData under its YearMonth. The calendar's listener
 * callbacks read that cache to mark days, build day menus and open detail screens. A date
 * selection starts a leave-type fetch, and a request counter makes sure only the newest reply
 * fills the list. Submitting goes through a validate-and-send call; if validation methods come
 * back, a dialog lets the user send again with warnings accepted.
 */
package com.belratro.mobile.android.ess.activities.requestleave;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.ValidationDialogFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.ValidateAndRequestLeaveResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveCalendarDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.KeyboardUtils;
import com.belratro.mobile.android.ess.utils.LeaveTypesArrayAdapter;
import com.squareup.timessquare.CalendarMenuItem;
import com.squareup.timessquare.CalendarPickerStaticView;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.YearMonth;
import org.json.JSONObject;

/**
 * Fragment shown inside CalendarListActivity, which onCreateView, onResume and onFragmentResume
 * cast getActivity() to; all view fields are set in onCreateView and initCalendar before any
 * listener can fire.
 */
public class RequestLeaveFragment extends ESSParentFragment {

	/**
	 * Calendar in multiple-selection mode; its selected dates are exactly the days sent in a
	 * leave-type fetch or a leave request.
	 */
	private CalendarPickerStaticView requestLeaveCalendar;
	private ListView leaveTypesListView;
	private TextView selectedDatesCountTextView;
	private TextView mListViewEmptyView;
	private RelativeLayout leaveTypesListProgressBarLayout;
	/**
	 * Same list instance the adapter wraps, so it is changed in place (clear/addAll) and then
	 * notifyDataSetChanged is called, never reassigned.
	 */
	private List<EmployeeLeaveType> leaveTypesList = new ArrayList<EmployeeLeaveType>();
	private LeaveTypesArrayAdapter leaveTypesListViewAdapter;
	private Button submitButton;
	private Button noteButton;
	private Button clearButton;
	/**
	 * Per-month cache of calendar data keyed by the calendar's current YearMonth; cleared after a
	 * successful request and after the day details screen closes so stale statuses are not drawn
	 * again.
	 */
	private HashMap<YearMonth, LeaveCalendarDataResponse> mLoadedData = new HashMap<YearMonth, LeaveCalendarDataResponse>();
	/**
	 * Displayed child index drives the note button label: child 0 gets the add-note text, any
	 * other child gets the back text.
	 */
	private ViewFlipper mViewFlipper;
	private TextView mNoteTitle;
	private EditText mNoteText;
	/**
	 * Incremented on every leave-type fetch; each callback compares the id it captured with this
	 * value so only the latest fetch may touch the list or the spinner.
	 */
	private int mLeaveTypesRequestId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout and wires buttons and list; initCalendar runs last because its
		// date-selection listener uses leaveTypesListViewAdapter, which is created just before it.
		View rootView = inflater.inflate(R.layout.request_leave_fragment, container, false);

		leaveTypesListProgressBarLayout = (RelativeLayout) rootView.findViewById(R.id.request_leave_view_progressBar_relative_layout);

		// The spinner stays hidden until getLeaveTypesForSelectedDates starts a fetch.
		hideLeaveTypesListProgressBar();

		((CalendarListActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.request_leave_title));
		selectedDatesCountTextView = (TextView) rootView.findViewById(R.id.request_leave_selected_dates);
		// Stays empty until refreshSelectedDaysLabel runs after the first date selection.
		selectedDatesCountTextView.setText("");

		//region Note Handling
		mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.request_leave_view_view_flipper);
		// These animations play on every showNext call that switches between calendar and note
		// views.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_animation));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_animation));

		mNoteTitle = (TextView) rootView.findViewById(R.id.request_leave_view_note_title);
		mNoteText = (EditText) rootView.findViewById(R.id.request_leave_view_note_text);

		submitButton = (Button) rootView.findViewById(R.id.request_leave_submit_button);
		submitButton.setText(getActivity().getString(R.string.request_leave_submit_request_button));
		// Submit and note stay hidden until there is at least one selected date and a checked
		// leave type (set in onItemClick).
		submitButton.setVisibility(View.GONE);

		noteButton = (Button) rootView.findViewById(R.id.request_leave_note_button);
		noteButton.setText(getActivity().getString(R.string.request_leave_add_note_button));
		noteButton.setVisibility(View.GONE);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					List<DateTime> selectedDates = new ArrayList<DateTime>();
					// Each selected day is rebuilt as midnight UTC with the same year, month and
					// day, then shifted to its schedule-day start using the organizational unit
					// time zone and schedule day offset; three selected days give three DateTimes
					// in the same order.
					for (int i = 0; i < requestLeaveCalendar.getSelectedDates().size(); i++) {
						DateTime calendarDateStart = new DateTime(requestLeaveCalendar.getSelectedDates().get(i).getYear(), requestLeaveCalendar.getSelectedDates().get(i).getMonthOfYear(), requestLeaveCalendar.getSelectedDates().get(i).getDayOfMonth(), 0, 0, DateTimeZone.UTC);
						selectedDates.add(SSDateUtils.calendarDayStartToScheduleDayStart(calendarDateStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
					}

					((ESSParentActivity) getActivity()).showProgressDialog();

					// An empty string means no note was typed; sendEmployeeLeaveRequest then uses
					// the call without notes.
					String annotation = GetAnnotationIfExists();
					// Submit is only made visible after a row is checked, so the checked position
					// indexes leaveTypesList; any exception from this block is reported through
					// notifyForError.
					sendEmployeeLeaveRequest(selectedDates, leaveTypesList.get(getCheckedListItemPosition()).getLeaveTypeID(), ESSPreferences.EmployeeID(), annotation, false);
				} catch (Exception ex) {
					ex.printStackTrace();
					ESSApplication.notifyForError(null);
				}
			}
		});

		noteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true flips the view and also closes the keyboard before the label is
				// updated.
				AdjustNoteView(true);
			}
		});

		//Set the note button title for the currently displayed view
		AdjustNoteView(false);

		clearButton = (Button) rootView.findViewById(R.id.request_leave_clear_seletion_button);
		clearButton.setText(getActivity().getString(R.string.request_leave_clear_all_button));
		// Disabled until refreshSelectedDaysLabel sees at least one selected date.
		clearButton.setEnabled(false);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCalendarAndLeaveTypesList();
			}
		});

		leaveTypesListView = (ListView) rootView.findViewById(R.id.request_leave_view_calendar_listView);
		// Single choice mode makes getCheckedItemPosition return the one chosen leave type.
		leaveTypesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListViewEmptyView = (TextView) rootView.findViewById(R.id.request_leave_view_listView_empty_view);
		mListViewEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The empty view shows whenever leaveTypesList has no rows; its text is switched between
		// the select-dates prompt and the no-types message in getLeaveTypesForSelectedDates.
		leaveTypesListView.setEmptyView(mListViewEmptyView);

		leaveTypesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ESSLog.DEBUG) {
					Log.i("ESS.Android", "Leave Type Selected: " + getCheckedListItemPosition());
				}

				try {
					// Marks the tapped row as the single checked leave type that submit reads.
					checkListItemAtPosition(position);

					// With no selected dates the buttons stay hidden even after a type is tapped.
					if (requestLeaveCalendar.getSelectedDates().size() >= 1) {
						submitButton.setVisibility(View.VISIBLE);
						noteButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ESSApplication.notifyForError(null);
				}
			}
		});

		// Adapter and fragment share leaveTypesList, so responses fill the list view by changing
		// this list.
		leaveTypesListViewAdapter = new LeaveTypesArrayAdapter(getActivity(), leaveTypesList);
		leaveTypesListView.setAdapter(leaveTypesListViewAdapter);

		initCalendar(rootView);

		return rootView;
	}


	/**
	 * Clears the note title and text, returns the flipper to child 0 and restores the add-note
	 * label; called on every selection change and month change so a note never carries over to a
	 * different request.
	 */
	public void ResetNote() {
		mNoteTitle.setText("");
		mNoteText.setText("");
		mViewFlipper.setDisplayedChild(0);

		AdjustNoteView(false);
	}

	/**
	 * When toggleView is true the flipper advances with showNext, which wraps after the last
	 * child, and the keyboard is closed; in both cases the button label is then chosen from the
	 * displayed child index.
	 */
	public void AdjustNoteView(boolean toggleView) {
		//Toggle between note view and calendar view
		if (toggleView) {
			mViewFlipper.showNext();

			//Call close keyboard on the note text edittext
			CloseNoteKeyboard();
		}

		//Adjust the note button title based on view
		if (mViewFlipper.getDisplayedChild() == 0) {
			noteButton.setText(getString(R.string.request_leave_add_note_button));
		} else  {
			noteButton.setText(getString(R.string.request_leave_add_note_back_button));
		}
	}

	/**
	 * Finds the calendar, empties the leave-type list, registers every calendar listener and then
	 * initializes the calendar on today in multiple-selection mode; the listeners are set before
	 * init.
	 */
	public void initCalendar(View view) {
		requestLeaveCalendar = (CalendarPickerStaticView) view.findViewById(R.id.request_leave_view_calendar);

		leaveTypesList.clear();

		// Each tap that changes the selection makes the list checkable, updates the day count and
		// starts a new leave-type fetch.
		requestLeaveCalendar.setOnDateSelectedListener(new CalendarPickerStaticView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(DateTime date) {
				leaveTypesListViewAdapter.listIsChechable(true);

				refreshSelectedDaysLabel();
				getLeaveTypesForSelectedDates();

				// Buttons are hidden because the fetch just cleared the checked row; they reappear
				// when a type is tapped in the new list.
				submitButton.setVisibility(View.GONE);
				noteButton.setVisibility(View.GONE);
			}
		});

		// Every callback answers from the cache entry for the calendar's current month and ignores
		// date1 and date2; if that month is not cached yet it returns an empty list, so days draw
		// unmarked until the fetch stores data and reDrawCalendar runs.
		requestLeaveCalendar.setCustomEventListener(new CalendarPickerStaticView.CustomEventListener() {
			@Override
			public ArrayList<DateTime> RequestLeaves(DateTime date1, DateTime date2) {
				ArrayList<DateTime> result = new ArrayList<DateTime>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					result = getRequestedLeavesFrom(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents());
				}

				return result;
			}

			@Override
			public ArrayList<DateTime> ApprovedLeaves(DateTime date1, DateTime date2) {
				ArrayList<DateTime> result = new ArrayList<DateTime>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					result = getApprovedLeavesFrom(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents());
				}

				return result;
			}

			@Override
			public ArrayList<DateTime> RejectedLeaves(DateTime date1, DateTime date2) {
				ArrayList<DateTime> result = new ArrayList<DateTime>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					result = getRejectedLeavesFrom(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents());
				}

				return result;
			}

			@Override
			public ArrayList<DateTime> RequestedCancellationLeaves(DateTime date1, DateTime date2) {
				ArrayList<DateTime> result = new ArrayList<DateTime>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					result = getRequestedCancellationLeavesFrom(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents());
				}

				return result;
			}

			@Override
			public ArrayList<DateTime> ReguralDayOffs(DateTime date1, DateTime date2) {
				ArrayList<DateTime> result = new ArrayList<DateTime>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					result = getRegularDayOffsFrom(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents());
				}

				return result;
			}

			@Override
			public ArrayList<DateTime> DisabledDates(DateTime date1, DateTime date2) {
				List<LocalDate> filledQuotasList = new ArrayList<LocalDate>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					// Days whose quota is full are returned as disabled dates, so they cannot be
					// selected.
					filledQuotasList = mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getFilledQuotaDays();
				}

				ArrayList<DateTime> result = new ArrayList<DateTime>();
				for (LocalDate date : filledQuotasList) {
					// Joda's toDateTimeAtStartOfDay uses the default time zone, turning each
					// LocalDate into that day's midnight.
					result.add(date.toDateTimeAtStartOfDay());
				}
				return result;
			}
		});

		// Offers a details item only when the month is cached and the day has events, and a quota
		// item only when the preference allows it; with neither it returns null instead of an
		// empty list.
		requestLeaveCalendar.setDayMenuListener(new CalendarPickerStaticView.DayMenuListener() {
			@Override
			public ArrayList<CalendarMenuItem> menuItemsForDate(DateTime date) {
				// The tapped calendar day is converted to its schedule-day start, and the
				// ScheduleDay built from it gives the From and To bounds used to find that day's
				// events.
				ScheduleDay currentScheduleDay = new ScheduleDay(SSDateUtils.calendarDayStartToScheduleDayStart(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue());

				ArrayList<CalendarMenuItem> calendarMenuItemsList = new ArrayList<CalendarMenuItem>();

				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth()) && getEvents(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents(), currentScheduleDay.From(), currentScheduleDay.To()).size() > 0) {
					// Order values 0 and 1 put the details item before the quota item.
					calendarMenuItemsList.add(new CalendarMenuItem(R.id.request_leave_calendar_day_action_context_menu, R.id.request_leave_calendar_day_action_context_menu_details_action, 0, getString(R.string.request_leave_details_button)));
				}

				if (ESSPreferences.ShowQuotaInformationOnLeaveCalendar()) {
					calendarMenuItemsList.add(new CalendarMenuItem(R.id.request_leave_calendar_day_action_context_menu, R.id.request_leave_calendar_day_action_context_menu_quotas_action, 1, getString(R.string.request_leave_quota_info_button)));
				}

				if (calendarMenuItemsList.size() > 0) {
					return calendarMenuItemsList;
				} else {
					return null;
				}
			}
		});

		requestLeaveCalendar.setDayMenuItemClick(new CalendarPickerStaticView.DayMenuItemClickListener() {
			@Override
			public void onCalendarMenuItemClick(MenuItem item, DateTime date) {
				// Same calendar-day to schedule-day conversion as menuItemsForDate, so the screens
				// opened here get the same day bounds the menu was built from.
				ScheduleDay currentScheduleDay = new ScheduleDay(SSDateUtils.calendarDayStartToScheduleDayStart(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue());

				if (item.getGroupId() == R.id.request_leave_calendar_day_action_context_menu) {
					if (item.getItemId() == R.id.request_leave_calendar_day_action_context_menu_details_action) {
						// The details item is only offered when the current month is in
						// mLoadedData, which this lookup relies on.
						displayDayDetailsScreenFragment(currentScheduleDay, getEvents(mLoadedData.get(requestLeaveCalendar.getCurrentMonth()).getCalendarEvents(), currentScheduleDay.From(), currentScheduleDay.To()));
					}

					if (item.getItemId() == R.id.request_leave_calendar_day_action_context_menu_quotas_action) {
						displayQuotaDetailsFragment(currentScheduleDay);
					}
				}
			}
		});

		requestLeaveCalendar.setOnMonthChangedListener(new CalendarPickerStaticView.OnMonthChangedListener() {
			@Override
			public void onMonthChanged(DateTime month1, DateTime month2) {
				// On each month change the keyboard closes, the range for the visible span is
				// computed and the note is reset; a cached month is just redrawn, otherwise the
				// data is fetched.
				CloseNoteKeyboard();

				// month1 becomes the start of its schedule day and month2 the end of its schedule
				// day, so the request covers whole schedule days from the first to the last shown
				// date.
				DateTime month1_schedule_date_start = SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime(month1.getYear(), month1.getMonthOfYear(), month1.getDayOfMonth(), 0, 0, DateTimeZone.UTC), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
				DateTime month2_schedule_date_end = SSDateUtils.endOfDay(SSDateUtils.calendarDayStartToScheduleDayStart(new DateTime(month2.getYear(), month2.getMonthOfYear(), month2.getDayOfMonth(), 0, 0, DateTimeZone.UTC), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

				PreferenceManager.getDefaultSharedPreferences(getActivity());

				//Clear existing note data
				ResetNote();

				// A cached month redraws without a request and returns; if the redraw throws,
				// control falls through and the month is fetched again.
				if (mLoadedData.containsKey(requestLeaveCalendar.getCurrentMonth())) {
					try {
						requestLeaveCalendar.reDrawCalendar();

						((ESSParentActivity) getActivity()).hideProgressDialog();
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						ESSApplication.notifyForError(null);
					}
				}

				((ESSParentActivity) getActivity()).showProgressDialog();

				// Captured before the async call so a reply is cached under the month it was
				// fetched for even if the user has paged away by the time it arrives.
				final YearMonth requestedMonth = requestLeaveCalendar.getCurrentMonth();

				ESSApplication.getHTTPRequestsHandler().getLeaveCalendarData(month1_schedule_date_start, month2_schedule_date_end, ESSPreferences.EmployeeID(), new HTTPResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						LeaveCalendarDataResponse leaveCalendarDataResponse = JSONResponseHelper.processLeaveCalendarDataResponse(response);

						// A null parse result stores nothing, so the month is fetched again the
						// next time it is shown.
						if (leaveCalendarDataResponse != null) {
							// isAdded skips the work when the fragment is no longer attached,
							// since getActivity would then be null.
							if (isAdded()) {
								try {
									// The response is stored under the month it was requested
									// for, and the shown month is redrawn.
									mLoadedData.put(requestedMonth, leaveCalendarDataResponse);

									// Redrawing makes the calendar call the CustomEventListener
									// callbacks again, which now find the cached month.
									requestLeaveCalendar.reDrawCalendar();

									((ESSParentActivity) getActivity()).hideProgressDialog();
								} catch (Exception ex) {
									ex.printStackTrace();
									ESSApplication.notifyForError(null);
								}
							}
						}
					}

					@Override
					public void onFailure() {
						// Nothing is cached on failure, so returning to this month starts a new
						// fetch.
						if (isAdded()) {
							((ESSParentActivity) getActivity()).hideProgressDialog();
						}
					}
				});
			}
		});

		// Today is the start of the current schedule day, computed from UTC now, converted back to
		// a calendar-day start, so the highlighted day follows the schedule day offset rather than
		// device midnight.
		DateTime today = SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
		requestLeaveCalendar.init(today, today, today, null).inMode(CalendarPickerStaticView.SelectionMode.MULTIPLE);
	}

	/**
	 * Clears and refetches the leave types valid for the whole current selection; with no dates
	 * selected it shows the select-dates prompt and sends no request.
	 */
	private void getLeaveTypesForSelectedDates() {
		// Example: two quick taps create ids 1 and 2; if reply 1 arrives after the second fetch
		// started, 1 differs from mLeaveTypesRequestId 2 and reply 1 is ignored.
		final int requestId = ++mLeaveTypesRequestId;
		leaveTypesList.clear();

		// Empties the visible list and its checked row right away, so no type from the old
		// selection can be submitted while the fetch runs.
		refreshLeaveTypesList();

		List<DateTime> selectedDates = new ArrayList<DateTime>();
		for (int i = 0; i < requestLeaveCalendar.getSelectedDates().size(); i++) {
			DateTime calendarDateStart = new DateTime(requestLeaveCalendar.getSelectedDates().get(i).getYear(), requestLeaveCalendar.getSelectedDates().get(i).getMonthOfYear(), requestLeaveCalendar.getSelectedDates().get(i).getDayOfMonth(), 0, 0, DateTimeZone.UTC);
			// Same UTC-midnight to schedule-day-start conversion as the submit handler, so the
			// types are fetched for the same instants later sent in the request.
			selectedDates.add(SSDateUtils.calendarDayStartToScheduleDayStart(calendarDateStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
		}

		showLeaveTypesListProgressBar();

		//Clear existing note data
		ResetNote();
		// Closing the keyboard follows the note reset because the note field may have had focus.
		CloseNoteKeyboard();

		if (selectedDates.size() > 0) {
			mListViewEmptyView.setText(getString(R.string.request_leave_leave_types_list_empty_cell_text));
			ESSApplication.getHTTPRequestsHandler().getEmployeeLeaveTypes(selectedDates, ESSPreferences.EmployeeID(), true, true, new HTTPResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					ArrayList<EmployeeLeaveType> leaveTypesToAddArrayList = JSONResponseHelper.processEmployeeLeaveTypesResponse(response);

					if (leaveTypesToAddArrayList != null) {
						// Only the newest fetch, with the fragment still attached, replaces the
						// list contents.
						if (isAdded() && requestId == mLeaveTypesRequestId) {
							leaveTypesList.clear();
							leaveTypesList.addAll(leaveTypesToAddArrayList);
							refreshLeaveTypesList();

							if (leaveTypesList.size() > 0 && leaveTypesListView.getCheckedItemPositions().size() > 0) {
								submitButton.setVisibility(View.VISIBLE);
								noteButton.setVisibility(View.VISIBLE);
							}

							hideLeaveTypesListProgressBar();
						}
					} else if (isAdded() && requestId == mLeaveTypesRequestId) {
						hideLeaveTypesListProgressBar();
					}
				}

				@Override
				public void onFailure() {
					if (isAdded() && requestId == mLeaveTypesRequestId) {
						hideLeaveTypesListProgressBar();
					}
				}
			});
		} else {
			// Reached when the last selected date is removed: the prompt replaces the no-types
			// message and the list is emptied.
			mListViewEmptyView.setText(getString(R.string.request_leave_leave_types_list_empty_cell_please_select_text));
			leaveTypesList.clear();
			refreshLeaveTypesList();
			hideLeaveTypesListProgressBar();
		}
	}

	/**
	 * Shows the selected day count with a singular or plural label and enables Clear only when at
	 * least one date is selected; for example three dates give "3 " followed by the plural label.
	 */
	private void refreshSelectedDaysLabel() {
		if (requestLeaveCalendar.getSelectedDates().size() == 0) {
			selectedDatesCountTextView.setText("");
			clearButton.setEnabled(false);
		} else if (requestLeaveCalendar.getSelectedDates().size() == 1) {
			selectedDatesCountTextView.setText(requestLeaveCalendar.getSelectedDates().size() + " " + getString(R.string.request_leave_day_label));
			clearButton.setEnabled(true);
		} else {
			selectedDatesCountTextView.setText(requestLeaveCalendar.getSelectedDates().size() + " " + getString(R.string.request_leave_days_label));
			clearButton.setEnabled(true);
		}
	}

	/**
	 * Restores toolbar title, side menu and action bar buttons each time the fragment resumes,
	 * since another screen may have changed them.
	 */
	@Override
	public void onResume() {
		((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.request_leave_title));
		((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
		((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
		((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);

		super.onResume();
	}

	@Override
	public void onFragmentResume() {
		// Same toolbar setup as onResume, but guarded because this hook may run while the fragment
		// is not attached to an activity.
		if (isAdded()) {
			((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.request_leave_title));
			((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
			((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
			((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Choices are cleared before notifying so a checked position from the old contents never
	 * points into the new list.
	 */
	private void refreshLeaveTypesList() {
		leaveTypesListView.clearChoices();
		leaveTypesListViewAdapter.notifyDataSetChanged();
	}

	private void hideLeaveTypesListProgressBar() {
		leaveTypesListProgressBarLayout.setVisibility(View.GONE);
	}

	private void showLeaveTypesListProgressBar() {
		leaveTypesListProgressBarLayout.setVisibility(View.VISIBLE);
		// bringToFront keeps the spinner drawn above the list while a fetch runs.
		leaveTypesListProgressBarLayout.bringToFront();
	}

	/**
	 * Resets the selection, label, leave-type list and buttons; used by the Clear button and after
	 * a request is created. The note text is not touched here.
	 */
	private void clearCalendarAndLeaveTypesList() {
		requestLeaveCalendar.clearSelectedDates();
		selectedDatesCountTextView.setText("");
		leaveTypesList.clear();
		leaveTypesListView.clearChoices();
		leaveTypesListViewAdapter.notifyDataSetChanged();
		clearButton.setEnabled(false);
		submitButton.setVisibility(View.GONE);
		noteButton.setVisibility(View.GONE);
	}

	/**
	 * Returns the typed note, or an empty string when the field is blank.
	 */
	public String GetAnnotationIfExists() {
		return mNoteText.getText().toString();
	}

	/**
	 * Sends the request through the call with or without notes, and both replies are handled the
	 * same way. A successful reply with no validation methods means the request was created, so
	 * the cache and selection are reset. One with validation methods opens
	 * ValidationDialogFragment, whose pass result sends again with acceptWarnings true. Parameters
	 * are final so the callbacks can reuse them for that resend.
	 */
	private void sendEmployeeLeaveRequest(final List<DateTime> selectedDates, final UUID leaveTypeID, final UUID employeeID, final String annotation, final boolean acceptWarnings) {
		//Close keyboard prior to sending
		CloseNoteKeyboard();

		((ESSParentActivity) getActivity()).showProgressDialog();

		// A null or empty note selects the call that sends no annotation.
		if (annotation == null || annotation.equals(""))
			ESSApplication.getHTTPRequestsHandler().validateAndSendEmployeeLeaveRequest(selectedDates, leaveTypeID, employeeID, acceptWarnings, new HTTPResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processValidateAndSendEmployeeLeaveRequestResponse(response);

					if (validateAndRequestLeaveResponse.wasSuccessfull()) {
						if (isAdded()) {
							//If there are no validation methods in the response it means that the leave request was successfully created
							if (validateAndRequestLeaveResponse.getValidationMethods() == null || validateAndRequestLeaveResponse.getValidationMethods().size() <= 0) {
								((ESSParentActivity) getActivity()).hideProgressDialog();

								// Clearing the cache forces month data to be fetched again so the
								// new request shows on the calendar.
								mLoadedData.clear();

								requestLeaveCalendar.refreshCalendar();

								// Clearing the selection hides submit and note again, which blocks
								// a second submit of the same days.
								clearCalendarAndLeaveTypesList();
							} else {
								((ESSParentActivity) getActivity()).hideProgressDialog();

								//Means that the leave request was not created because some kind of warnings/errors were encountered
								ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
								FragmentManager fm = getFragmentManager();

								Bundle args = new Bundle();
								// The top error level and validation methods from the reply are
								// passed to the dialog as its arguments.
								args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
								args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
								validationDialogFragment.setArguments(args);

								//This is the code used for asynchronously handling the users choice
								validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
									@Override
									public void OnValidationDialogFragmentDismiss(int result, String resultData) {
										//If the user chooses to proceed we create the leave request ignoring existing warnings
										if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
											// Example: the first call goes out with acceptWarnings
											// false, the reply carries warnings, the user
											// proceeds, and this second call repeats the same
											// dates, type, employee and note with acceptWarnings
											// true.
											sendEmployeeLeaveRequest(selectedDates, leaveTypeID, employeeID, annotation, true);
										}
									}
								});

								validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
							}
						}
					} else if (isAdded()) {
						((ESSParentActivity) getActivity()).hideProgressDialog();
						// A reply that was not successful hides the dialog and reports a generic
						// error; no data is reset.
						ESSApplication.notifyForError(null);
					}
				}

				@Override
				public void onFailure() {
					if (isAdded()) {
						((ESSParentActivity) getActivity()).hideProgressDialog();
					}
				}
			});
		else
			ESSApplication.getHTTPRequestsHandler().validateAndSendEmployeeLeaveRequestWithNotes(selectedDates, leaveTypeID, employeeID, annotation, acceptWarnings, new HTTPResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					ValidateAndRequestLeaveResponse validateAndRequestLeaveResponse = JSONResponseHelper.processValidateAndSendEmployeeLeaveRequestResponse(response);

					if (validateAndRequestLeaveResponse.wasSuccessfull()) {
						if (isAdded()) {
							//If there are no validation methods in the response it means that the leave request was successfully created
							if (validateAndRequestLeaveResponse.getValidationMethods() == null || validateAndRequestLeaveResponse.getValidationMethods().size() <= 0) {
								((ESSParentActivity) getActivity()).hideProgressDialog();

								mLoadedData.clear();

								requestLeaveCalendar.refreshCalendar();

								clearCalendarAndLeaveTypesList();
							} else {
								((ESSParentActivity) getActivity()).hideProgressDialog();

								//Means that the leave request was not created because some kind of warnings/errors were encountered
								ValidationDialogFragment validationDialogFragment = new ValidationDialogFragment();
								FragmentManager fm = getFragmentManager();

								Bundle args = new Bundle();
								args.putInt("topErrorLevel", validateAndRequestLeaveResponse.getTopErrorLevel());
								args.putParcelableArrayList("validationMethods", validateAndRequestLeaveResponse.getValidationMethods());
								validationDialogFragment.setArguments(args);

								//This is the code used for asynchronously handling the users choice
								validationDialogFragment.setOnValidationDialogFragmentDismissListener(new ValidationDialogFragment.OnValidationDialogFragmentDismissListener() {
									@Override
									public void OnValidationDialogFragmentDismiss(int result, String resultData) {
										//If the user chooses to proceed we create the leave request ignoring existing warnings
										if (result == ValidationDialogFragment.VALIDATION_RESULT_PASSED) {
											sendEmployeeLeaveRequest(selectedDates, leaveTypeID, employeeID, annotation, true);
										}
									}
								});

								validationDialogFragment.show(fm, "VALIDATION_DIALOG_FRAGMENT");
							}
						}
					} else if (isAdded()) {
						((ESSParentActivity) getActivity()).hideProgressDialog();
						ESSApplication.notifyForError(null);
					}
				}

				@Override
				public void onFailure() {
					if (isAdded()) {
						((ESSParentActivity) getActivity()).hideProgressDialog();
					}
				}
			});
	}

	/**
	 * Drops all cached months, refreshes the calendar and clears the selected dates; callers
	 * refresh the leave-type list and day label afterwards.
	 */
	private void reloadCalendar() {
		//Clear previously loaded data
		mLoadedData.clear();
		requestLeaveCalendar.refreshCalendar();
		requestLeaveCalendar.clearSelectedDates();
	}

	/**
	 * Adds the day details screen over the activity root on the back stack, passing the
	 * ScheduleDay and its events; closing it reloads the calendar, because the screen may have
	 * changed that day's data.
	 */
	private void displayDayDetailsScreenFragment(ScheduleDay currentDay, ArrayList<Event> list) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		RequestLeaveDayDetailsFragment requestLeaveDayDetailsFragment = new RequestLeaveDayDetailsFragment();

		requestLeaveDayDetailsFragment.setRequestLeaveDayDetailsFragmentDismissedListener(new RequestLeaveDayDetailsFragment.RequestLeaveDayDetailsFragmentDismissedListener() {
			@Override
			public void onRequestLeaveDayDetailsFragmentDismissed(ScheduleDay newScheduleDay) {
				//Clear the loaded data cache and reload the calendar
				reloadCalendar();
				// After the reload the selection is empty, so this clears the list's checked row
				// and the label goes blank.
				refreshLeaveTypesList();
				refreshSelectedDaysLabel();
			}
		});

		// Using add with a back stack entry keeps this fragment underneath, so Back removes only
		// the details screen.
		ft.addToBackStack("REQUEST_LEAVE_DAY_DETAILS_FRAGMENT");
		ft.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
		ft.add(R.id.calendar_list_activity_root_layout, requestLeaveDayDetailsFragment, "REQUEST_LEAVE_DAY_DETAILS_FRAGMENT");

		Bundle args = new Bundle();
		args.putParcelable("scheduleDay", currentDay);
		args.putParcelableArrayList("eventsArray", list);
		// Arguments are set before commit so the new fragment can read them when it is created.
		requestLeaveDayDetailsFragment.setArguments(args);

		ft.commit();
	}

	/**
	 * Adds the quota screen for the given day over the activity root under the same back stack
	 * name as the details screen; nothing is reloaded when it closes.
	 */
	private void displayQuotaDetailsFragment(ScheduleDay currentDay) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		QuotaDayDetailsFragment quotaDayDetailsFragment = new QuotaDayDetailsFragment();

		ft.addToBackStack("REQUEST_LEAVE_DAY_DETAILS_FRAGMENT");
		ft.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);
		ft.add(R.id.calendar_list_activity_root_layout, quotaDayDetailsFragment, "QuotaDayDetailsFragment");

		Bundle args = new Bundle();
		args.putParcelable("scheduleDay", currentDay);
		quotaDayDetailsFragment.setArguments(args);

		ft.commit();
	}

	//Returns the events starting between two dates
	//Important to remember that 'end' is not included to the returned events which represent the day being examined
	private ArrayList<Event> getEvents(ArrayList<Event> events, DateTime start, DateTime end) {
		// Start is inclusive and end exclusive: for a day bounded by 00:00 and the next 00:00, an
		// event starting at 00:00 is kept and one starting at the next 00:00 belongs to the
		// following day.
		ArrayList<Event> result = new ArrayList<Event>();
		for (Event e : events) {
			if ((e.getStarts().isAfter(start) && e.getStarts().isBefore(end)) || e.getStarts().isEqual(start)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Collects events of type 4 or 10; each matching event adds one date, so several such events
	 * on one day give repeated dates.
	 */
	private ArrayList<DateTime> getRegularDayOffsFrom(List<Event> events) {
		ArrayList<DateTime> result = new ArrayList<DateTime>();

		for (Event e : events) {
			if ((e.getType() == 4) || (e.getType() == 10)) {
				// The event start is snapped to the start of its schedule day and then converted
				// to the calendar-day start, the form the calendar uses for its cells.
				result.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
			}
		}
		return result;
	}

	/**
	 * Collects type 7 events, converted to calendar days the same way as getRegularDayOffsFrom.
	 */
	private ArrayList<DateTime> getRequestedLeavesFrom(List<Event> events) {
		ArrayList<DateTime> result = new ArrayList<DateTime>();
		for (Event e : events) {
			if (e.getType() == 7) {
				result.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
			}
		}
		return result;
	}

	/**
	 * Keeps type 2 events with IStatus 3 and a null CancellationRequestTime;
	 * getRequestedCancellationLeavesFrom takes the same events with a non-null one, so each such
	 * event lands in exactly one of the two lists.
	 */
	private ArrayList<DateTime> getApprovedLeavesFrom(List<Event> events) {
		ArrayList<DateTime> result = new ArrayList<DateTime>();

		try {
			for (Event e : events) {
				if (e.getType() == 2) {
					if (e.getEventMetadata().getInt("IStatus") == 3) {
						if (e.getEventMetadata().isNull("CancellationRequestTime")) {
							result.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
						}
					}
				}
			}
		} catch (Exception ex) {
			// JSONObject.getInt throws when IStatus is missing or not numeric, which ends the
			// loop; the dates gathered before it are still returned.
			ex.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return result;
	}

	/**
	 * Mirror of getApprovedLeavesFrom with the CancellationRequestTime check inverted.
	 */
	private ArrayList<DateTime> getRequestedCancellationLeavesFrom(List<Event> events) {
		ArrayList<DateTime> result = new ArrayList<DateTime>();

		try {
			for (Event e : events) {
				if (e.getType() == 2) {
					if (e.getEventMetadata().getInt("IStatus") == 3) {
						if (!e.getEventMetadata().isNull("CancellationRequestTime")) {
							result.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return result;
	}

	/**
	 * Keeps type 2 events with IStatus 1 regardless of CancellationRequestTime; a metadata error
	 * ends the loop early as in the other filters.
	 */
	private ArrayList<DateTime> getRejectedLeavesFrom(List<Event> events) {
		ArrayList<DateTime> result = new ArrayList<DateTime>();

		try {
			for (Event e : events) {
				if (e.getType() == 2) {
					if (e.getEventMetadata().getInt("IStatus") == 1) {
						result.add(SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(e.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return result;
	}

	/**
	 * Compares instants with isEqual instead of a map lookup, because Joda DateTime.equals also
	 * requires the same zone and chronology, while isEqual compares only milliseconds.
	 */
	private boolean containsDate(HashMap<DateTime, ArrayList<Event>> hashMap, DateTime date) {
		for (DateTime d : hashMap.keySet()) {
			if (d.isEqual(date))
				return true;
		}
		return false;
	}

	private void checkListItemAtPosition(int position) {
		// In single choice mode checking this row unchecks any other.
		leaveTypesListView.setItemChecked(position, true);
	}

	/**
	 * Only hides the keyboard once mNoteText exists, meaning onCreateView has run.
	 */
	private void CloseNoteKeyboard() {
		//Close the keyboard if is open
		if (mNoteText != null)
			KeyboardUtils.HideKeyboard(getActivity());
	}

	private int getCheckedListItemPosition() {
		// ListView returns INVALID_POSITION (-1) when no row is checked.
		return leaveTypesListView.getCheckedItemPosition();
	}
}
