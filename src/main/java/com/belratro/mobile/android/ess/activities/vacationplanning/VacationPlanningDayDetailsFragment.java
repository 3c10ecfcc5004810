/*
 * Shows the events of one schedule day and lets the user cancel future leave from a per-event
 * context menu. The day and its events arrive as fragment arguments and are turned into a list
 * with a date header followed by the events, or by a no-schedule placeholder when there are none.
 * A tap or long-press on an event builds a menu from the event's type, status and the leave
 * preferences; when no action applies, it opens the event details fragment instead. Chosen actions
 * send cancellation requests through the shared HTTP handler. A confirmed cancellation removes the
 * event, sets the change flag and pops this fragment, and onDestroy then reports the day to the
 * registered listener. The host must be a CalendarListActivity, which is also used as an
 * ESSParentActivity.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListNoScheduleItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class VacationPlanningDayDetailsFragment extends ESSParentFragment {

	/**
	 * Callback used only from onDestroy, and only after at least one cancellation in this fragment
	 * was confirmed by the server.
	 */
	public interface VacationPlanningDayDetailsFragmentDismissedListener {
		void onVacationPlanningDayDetailsFragmentDismissed(ScheduleDay scheduleDay);
	}

	/**
	 * Set only inside success callbacks whose server result was non-null while the fragment was
	 * still added; read once in onDestroy.
	 */
	private boolean mChangesDidHappen;
	private ScheduleDay mCurrentScheduleDay;
	private ListView mEventsListView;
	/**
	 * Backing list for the adapter. Index 0 is always the date header written by refreshCalendar,
	 * so the event rows start at position 1.
	 */
	private ArrayList<CalendarListItem> eventListItems;
	/**
	 * Events of the day taken from the arguments; a confirmed cancellation removes the cancelled
	 * event from this list.
	 */
	private List<Event> eventsArray;
	private CalendarListAdapter mEventsListViewAdapter;
	private VacationPlanningDayDetailsFragmentDismissedListener vacationPlanningDayDetailsFragmentDismissedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both arguments are required. If either is missing, the fields stay null and onCreateView
		// returns the bare layout with no list, menu or listeners.
		if ((getArguments() != null) && (getArguments().getParcelable("scheduleDay") != null) && (getArguments().getParcelableArrayList("eventsArray") != null)) {
			this.mCurrentScheduleDay = getArguments().getParcelable("scheduleDay");
			this.eventsArray = getArguments().getParcelableArrayList("eventsArray");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.vacation_planning_day_details_fragment_layout, container, false);

		// The same guard as in onCreate, so refreshCalendar never runs with a null day or event
		// list.
		if ((this.mCurrentScheduleDay != null) && (this.eventsArray != null)) {
			// --List View of scheduled events
			this.mEventsListView = (ListView) fragmentView.findViewById(R.id.vacation_planning_day_details_fragment_list_view);

			eventListItems = new ArrayList<CalendarListItem>();
			// Registering the ListView routes long-presses and the showContextMenu call below to
			// onCreateContextMenu, where the menuInfo is an AdapterContextMenuInfo.
			registerForContextMenu(this.mEventsListView);
			this.mEventsListViewAdapter = new CalendarListAdapter(getActivity(), this.eventListItems);
			this.mEventsListView.setAdapter(this.mEventsListViewAdapter);
			this.mEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the header and a placeholder is not an Event, so only event
					// rows react; a plain tap opens the same context menu as a long-press.
					if (position > 0 && (VacationPlanningDayDetailsFragment.this.eventListItems.get(position) instanceof Event)) {
						view.showContextMenu();
					}
				}
			});
			// Must run after the adapter is created, since refreshCalendar ends by notifying it.
			refreshCalendar();

			// Needed so that onCreateOptionsMenu below is called and can hide the host's menu
			// items.
			setHasOptionsMenu(true);
		}
		return fragmentView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because only the ListView was registered for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		boolean shouldOpenDetails = false;
		if (ESSLog.DEBUG) {
			Log.i("ESS.Android", "Tap Location: " + info.position);
		}
		// The header at position 0 gets no menu, and the superclass is not called for it either.
		if (info.position > 0) {
			if (this.eventListItems.get(info.position) instanceof Event) {
				final Event event = (Event) this.eventListItems.get(info.position);

				menu.setHeaderTitle(event.toString());

				// Events that have already ended never get actions; they fall through to the
				// details screen.
				if (this.isEventInTheFuture(event))
				{
					// --Creation of menu for future events start (events in the past only show their details)
					if (event.getType() == 7) // --simple leave
					{
						boolean canCancel = false;
						if (ESSPreferences.CanCancelLeave()) {
							canCancel = true;
							menu.add(R.id.vacation_planning_day_details_action_context_menu, R.id.vacation_planning_day_details_action_context_menu_remove_leave_action, 0,
									getString(R.string.vacation_planning_day_detials_fragment_remove_action));
						}
						shouldOpenDetails = !canCancel;
					} else if (event.getType() == 2) // leave
					{
						boolean canCancel = false;
						// Stays null when the metadata lacks IStatus or reading fails; the
						// exception is swallowed, so such an event only opens details.
						Integer statusID = null;
						try {
							statusID = event.getEventMetadata().getInt("IStatus");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Only an IStatus of 3 can qualify, and only while cancellation requests
						// are enabled.
						if (statusID != null && statusID == 3) {
							// the option is offered only if no cancellation has been requested yet
							if (LeavePreferences.EnableLeaveCancellationRequest()) {
								// A present CancellationRequestTime means a request was already
								// made, so no second one is offered. If the value is absent, or
								// reading or parsing it fails, this stays null and the option is
								// shown.
								DateTime leaveCancellationRequestTimeInUTC = null;
								try {
									if (event.getEventMetadata().has("CancellationRequestTime")) {
										leaveCancellationRequestTimeInUTC = SSDateUtils.ssStringtoDateTime(event.getEventMetadata().getString("CancellationRequestTime"));
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								if (leaveCancellationRequestTimeInUTC == null) {
									canCancel = true;
									menu.add(R.id.vacation_planning_day_details_action_context_menu, R.id.vacation_planning_day_details_action_context_menu_request_leave_cancellation_action, 0,
											getString(R.string.calendar_list_context_menu_request_cancellation));
								}
							}
						}
						// For example, a future type 2 event with IStatus 3, requests enabled and
						// no request time gets the request item and no details. The same event
						// with a request time set has nothing added, so it opens details.
						shouldOpenDetails = !canCancel;
					} else {
						shouldOpenDetails = true;
					}
				} else {
					shouldOpenDetails = true;
				}

				// Details are opened only when no action item was added for this event.
				if (shouldOpenDetails) {
					showEventDetails(event);
				}
			}
			super.onCreateContextMenu(menu, view, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only items of this fragment's own group are handled here; everything else goes to the
		// superclass.
		if (item.getGroupId() == R.id.vacation_planning_day_details_action_context_menu) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (item.getItemId() == R.id.vacation_planning_day_details_action_context_menu_remove_leave_action) {
				// info.position indexes eventListItems exactly as it did when the menu was built,
				// so it points at the same Event.
				final Event selectedEvent = (Event) this.eventListItems.get(info.position);

				((ESSParentActivity) getActivity()).showProgressDialog();
				// Removing a simple leave always uses the Day expansion and asks for no
				// confirmation.
				ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
					@Override
					public void onSuccess(JSONObject responseJSONObject) {
						// A null result means the server did not confirm the removal. In that case the
						// list and the change flag stay untouched. isAdded guards against the
						// fragment being detached while the request ran.
						List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
						if (cancelledEvents != null && isAdded()) {
							VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
							VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
							((ESSParentActivity) getActivity()).hideProgressDialog();
							// Popping this fragment leads to onDestroy, which passes the change on
							// to the listener.
							getActivity().onBackPressed();
						} else if (isAdded()) {
							((ESSParentActivity) getActivity()).hideProgressDialog();
						}
					}

					@Override
					public void onFailure() {
						// After detachment getActivity is null, so the progress dialog can only be
						// hidden while the fragment is attached.
						if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
					}
				});

			} else if (item.getItemId() == R.id.vacation_planning_day_details_action_context_menu_request_leave_cancellation_action) {
				final Event selectedEvent = (Event) this.eventListItems.get(info.position);

				// --multi-day event - cancellation may be needed
				if (selectedEvent.getApprovedLeavesCount() > 1) {
					switch (LeavePreferences.RequestPartCancellationPolicy()) {
						case Day: {
							((ESSParentActivity) getActivity()).showProgressDialog();
							ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
								@Override
								public void onSuccess(JSONObject responseJSONObject) {
									List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
									if (cancelledEvents != null && isAdded()) {
										VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
										VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
										((ESSParentActivity) getActivity()).hideProgressDialog();
										getActivity().onBackPressed();
									} else if (isAdded()) {
										((ESSParentActivity) getActivity()).hideProgressDialog();
									}
								}

								@Override
								public void onFailure() {
									if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
								}
							});
						}
						break;
						case EntirePeriod: {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation));
							builder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((ESSParentActivity) getActivity()).showProgressDialog();
									// The request only starts after the user confirms; the
									// negative button just closes the dialog.
									ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
										@Override
										public void onSuccess(JSONObject responseJSONObject) {
											List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
											if (cancelledEvents != null && isAdded()) {
												VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
												VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
												((ESSParentActivity) getActivity()).hideProgressDialog();
												getActivity().onBackPressed();
											} else if (isAdded()) {
												((ESSParentActivity) getActivity()).hideProgressDialog();
											}
											// The dialog captured from onClick is dismissed
											// whatever the server answered.
											dialog.dismiss();
										}

										@Override
										public void onFailure() {
											if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
											dialog.dismiss();
										}
									});
								}
							}).setCancelable(false).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_period_confirmation_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();

							alert.show();
						}
						break;
						case DayOrEntirePeriod: {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation));
							// The positive button cancels the selected day (Day expansion), the
							// neutral button the entire period, and the negative button sends
							// nothing.
							builder.setCancelable(false).setPositiveButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_selected), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((ESSParentActivity) getActivity()).showProgressDialog();
									ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
										@Override
										public void onSuccess(JSONObject responseJSONObject) {
											List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
											if (cancelledEvents != null && isAdded()) {
												VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
												VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
												((ESSParentActivity) getActivity()).hideProgressDialog();
												getActivity().onBackPressed();
											} else if (isAdded()) {
												((ESSParentActivity) getActivity()).hideProgressDialog();
											}
											dialog.dismiss();
										}

										@Override
										public void onFailure() {
											if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
											dialog.dismiss();
										}
									});
								}
							}).setNeutralButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_entire), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((ESSParentActivity) getActivity()).showProgressDialog();
									ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.EntirePeriod, new HTTPResponseHandler() {
										@Override
										public void onSuccess(JSONObject responseJSONObject) {
											List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
											if (cancelledEvents != null && isAdded()) {
												VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
												VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
												((ESSParentActivity) getActivity()).hideProgressDialog();
												getActivity().onBackPressed();
											} else if (isAdded()) {
												((ESSParentActivity) getActivity()).hideProgressDialog();
											}
											dialog.dismiss();
										}

										@Override
										public void onFailure() {
											if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
											dialog.dismiss();
										}
									});
								}
							}).setNegativeButton(getString(R.string.calendar_list_cancellation_request_multi_day_entire_or_selected_period_confirmation_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						break;
					}
				} else
				{
					((ESSParentActivity) getActivity()).showProgressDialog();
					// A leave with at most one approved part is cancelled with the Day expansion
					// and no dialog.
					ESSApplication.getHTTPRequestsHandler().cancelEmployeeLeave(selectedEvent.getEventID(), Enums.LeaveWithdrawalExpansionBehaviour.Day, new HTTPResponseHandler() {
						@Override
						public void onSuccess(JSONObject responseJSONObject) {
							List<Event> cancelledEvents = JSONResponseHelper.processCancelEmployeeLeaveResponse(responseJSONObject, selectedEvent.getEventID(), true);
							if (cancelledEvents != null && isAdded()) {
								VacationPlanningDayDetailsFragment.this.eventsArray.remove(selectedEvent);
								VacationPlanningDayDetailsFragment.this.mChangesDidHappen = true;
								((ESSParentActivity) getActivity()).hideProgressDialog();
								getActivity().onBackPressed();
							} else if (isAdded()) {
								((ESSParentActivity) getActivity()).hideProgressDialog();
							}
						}

						@Override
						public void onFailure() {
							if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
						}
					});
				}
			}

			// Any item of this group counts as handled, even an item id matching neither action.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds the whole item list from eventsArray. It requires the adapter to be set and both
	 * argument fields to be non-null, which onCreateView ensures. The header date is the schedule
	 * day's start converted to a calendar day with the unit's time zone and day offset. An empty
	 * day yields exactly two rows, the header and the no-schedule placeholder, so index 0 is a
	 * header in both branches.
	 */
	private void refreshCalendar() {
		this.eventListItems.clear();

		if (this.eventsArray.size() > 0) {
			{
				this.eventListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(this.mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
				for (int i = 0; i < eventsArray.size(); i++) {
					Event e = eventsArray.get(i);
					// Each refresh sets a new listener on each event, replacing any earlier one,
					// so tapping the details arrow opens the details screen.
					e.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() {
						@Override
						public void detailsArrowClicked(Event event) {
							showEventDetails(event);
						}
					});
					this.eventListItems.add(e);
				}
			}
		} else {
			this.eventListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(this.mCurrentScheduleDay.From(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
			this.eventListItems.add(new CalendarListNoScheduleItem());
		}
		this.mEventsListViewAdapter.notifyDataSetChanged();
	}

	private boolean isEventInTheFuture(Event event) {
		// An event with no end time is treated as still upcoming, so it can get cancellation
		// actions.
		if (event.getEnds() == null)
		{
			return true;
		} else
			return (SSDateUtils.getNowInUTC().isBefore(event.getEnds()));
	}

	private void showEventDetails(Event event) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The tag check stops repeated taps from stacking several details fragments.
			if (activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null) {
				EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
				final FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				// The details fragment is added over calendar_list_activity_root_layout, which the
				// host layout must contain; the back-stack entry lets Back return to this list.
				fragmentTransaction.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
				fragmentTransaction.addToBackStack("eventDetailsFragment");
				Bundle bundle = new Bundle();
				// Arguments are attached before commit, so the details fragment finds the event
				// when it is created.
				bundle.putParcelable("event", event);
				eventDetailsFragment.setArguments(bundle);
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * The listener has to be set before this fragment is destroyed, or a confirmed change is never
	 * reported.
	 */
	public void setVacationPlanningDayDetailsFragmentDismissedListener(VacationPlanningDayDetailsFragmentDismissedListener listener) {
		this.vacationPlanningDayDetailsFragmentDismissedListener = listener;
	}

	@Override
	public void onResume() {
		((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.vacation_planning_day_details_fragment_title));
		((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
		((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
		super.onResume();
	}

	@Override
	public void onFragmentResume() {
		// Repeats the toolbar setup from onResume but skips it while detached, since getActivity
		// would then be null.
		if (isAdded()) {
			((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.vacation_planning_day_details_fragment_title));
			((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
			((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false means this fragment handles no options items.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides every item already in the menu while this screen is shown, after which the
		// superclass is called.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nothing is reported when no cancellation succeeded, and the callback receives the same
		// schedule day the fragment was opened with.
		if (this.mChangesDidHappen == true) {
			if (this.vacationPlanningDayDetailsFragmentDismissedListener != null) {
				this.vacationPlanningDayDetailsFragmentDismissedListener.onVacationPlanningDayDetailsFragmentDismissed(this.mCurrentScheduleDay);
			}
		}
	}

}
