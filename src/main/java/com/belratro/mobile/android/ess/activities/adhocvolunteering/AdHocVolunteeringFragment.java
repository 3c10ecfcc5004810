/*
 * Shows a scrollable list of schedule days for ad hoc volunteering. Each day is a section header,
 * then its events or a no-schedule row, then a footer row that opens AddAdHocVolunteeringFragment
 * for that day. Loading starts after the view is created through triggerPullToRefresh, which fills
 * the list with 15 days from today. Scrolling near the end loads the next 15 days after the last
 * footer, and adding or cancelling volunteering reloads the whole list. Every load goes through
 * getAvailabilities, which changes mListItems in its callback, and the isRefreshing flag lets only
 * one load run at a time.
 */
package com.belratro.mobile.android.ess.activities.adhocvolunteering;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarDataResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class AdHocVolunteeringFragment extends ESSParentFragment{

	private ListView mAdHocVolunteeringListView;
	private CalendarListAdapter mAdHocVolunteeringListViewAdapter;
	private View mAdHocVolunteeringListViewFooter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Row models in display order: for each day a CalendarListSectionHeader, then Event rows or
	 * one CalendarListNoScheduleItem, then an AdHocVolunteeringListFooterView. It is passed to the
	 * adapter, and each change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();
	/**
	 * Set before a request is sent and cleared in the response callbacks. Pull-to-refresh and
	 * infinite scroll both check it, so a second load cannot start while one is pending and append
	 * duplicate days.
	 */
	private boolean isRefreshing = false;

	/**
	 * Number of schedule days fetched per load, for the first page and for each infinite-scroll
	 * page. getAvailabilities also uses it as the fixed count of days it builds from a multi-day
	 * response.
	 */
	private static final int DAYS_TO_LOAD_ON_STARTUP = 15;

	public AdHocVolunteeringFragment(){}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View adHocVolunteeringFragmentView = inflater.inflate(R.layout.ad_hoc_volunteering_fragment_layout, container, false);

		//Initialize layout view items.
		this.mAdHocVolunteeringListView = ((ListView) adHocVolunteeringFragmentView.findViewById(R.id.ad_hoc_volunteering_fragment_list_view));
		this.mSwipeRefreshLayout = ((SwipeRefreshLayout) adHocVolunteeringFragmentView.findViewById(R.id.ad_hoc_volunteering_fragment_swipe_refresh_layout));
		this.mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue, android.R.color.holo_green_light, R.color.belratro_orange, android.R.color.holo_red_light);
		// SwipeRefreshLayout shows its spinner on a user swipe before this listener runs, so a
		// swipe during a pending load only hides the spinner again.
		this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh() {

			if(!isRefreshing){
				isRefreshing = true;
				pullToRefreshAction();
			}
			else{
				mSwipeRefreshLayout.setRefreshing(false);
			}

		}});
		this.mAdHocVolunteeringListViewFooter = inflater.inflate(R.layout.calendar_list_footer, null);
		// Loads the next page when the list scrolls near its end. The start is the end of the
		// schedule day of the last footer, which is the first day not yet loaded; with no footer
		// in the list it falls back to the start of today.
		this.mAdHocVolunteeringListView.setOnScrollListener(new InfiniteScrollListener(5) { @Override public void loadMore(int firstVisibleItem, int visibleItemCount) {
			try{
				if(!isRefreshing){
					isRefreshing = true;

					mAdHocVolunteeringListView.setSelection(mAdHocVolunteeringListViewAdapter.getCount()-1);

					DateTime startDate = null;
					// Scans backwards because every loaded day ends with a footer, so the first
					// footer found belongs to the latest loaded day.
					for(int i = mListItems.size()-1; i>=0; i--){
						if(mListItems.get(i) instanceof AdHocVolunteeringListFooterView){
							// Footer dates are calendar-day starts, so they are converted back to
							// schedule-day starts before the end of that day is taken.
							startDate = SSDateUtils.endOfDay(
									SSDateUtils.calendarDayStartToScheduleDayStart(((AdHocVolunteeringListFooterView)mListItems.get(i)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), 
									ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()
									);
							break;
						}
					}
					if(startDate==null){
						startDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
					}

					DateTime endDate = startDate;
					// Each endOfDay call moves the bound one schedule day forward, as the day loop
					// in getAvailabilities also assumes, so after 15 calls endDate lies 15 days
					// after startDate. This keeps the range from matching the single-day test in
					// getAvailabilities.
					for(int i = 0; i<DAYS_TO_LOAD_ON_STARTUP; i++){
						endDate = SSDateUtils.endOfDay(endDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
					}
					// false appends the new days after the existing rows instead of clearing the
					// list.
					getAvailabilities(startDate, endDate, false);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				ESSApplication.notifyForError(null);
			}
		}});
		// Needed so that view.showContextMenu() on an event row builds its menu through
		// onCreateContextMenu.
		this.registerForContextMenu(this.mAdHocVolunteeringListView);

		//Initialize list adapter.
		this.mAdHocVolunteeringListViewAdapter = new CalendarListAdapter(getActivity(), mListItems);

		// With long presses off, the context menu opens only through a tap on an event row.
		this.mAdHocVolunteeringListView.setLongClickable(false);

		this.mAdHocVolunteeringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped; in the list as built here that row is the first section
			// header. Footer rows open the add screen for their day, and event rows open the
			// context menu.
			if(position > 0 && position < mListItems.size()){
				if(mListItems.get(position) instanceof AdHocVolunteeringListFooterView){
					AdHocVolunteeringListFooterView clickedFooter = (AdHocVolunteeringListFooterView)mListItems.get(position);

					displayAddAdHocVolunteeringFragment(clickedFooter.getDate());
				}
				else if(mListItems.get(position) instanceof Event){
					view.showContextMenu();
				}
			}
		}});

		return adHocVolunteeringFragmentView;
    }
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState){

		// The list is wired up after a 200 ms delay, and the first load starts from there. The
		// footer view is added before setAdapter, and the empty view is a blank View, so nothing
		// is shown while the first page loads.
		new Handler().postDelayed(new Runnable(){ @Override public void run(){

			mAdHocVolunteeringListView.addFooterView(mAdHocVolunteeringListViewFooter);
			mAdHocVolunteeringListView.setEmptyView(new View(getActivity()));
			mAdHocVolunteeringListView.setAdapter(mAdHocVolunteeringListViewAdapter);

			triggerPullToRefresh();
			
		}}, 200);
	 
	}
	
	/**
	 * Shows the spinner and runs the same load as a user swipe. The work is posted to the layout's
	 * message queue. If a load is already pending, only the spinner is hidden again.
	 */
	private void triggerPullToRefresh(){
		
		this.mSwipeRefreshLayout.post(new Runnable() { @Override public void run() {
			
			mSwipeRefreshLayout.setRefreshing(true);

			if(!isRefreshing){
				isRefreshing = true;
				pullToRefreshAction();
			}
			else{
				mSwipeRefreshLayout.setRefreshing(false);
			}
			
		}});
	}
	
	/**
	 * Reloads 15 schedule days starting at the start of today's schedule day in the organizational
	 * unit's time zone and day offset. The list is cleared first, so it is rebuilt from scratch.
	 */
	private void pullToRefreshAction(){
		DateTime startDate = SSDateUtils.startOfDay(SSDateUtils.getNowInUTC(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

		DateTime endDate = startDate;
		for(int i = 0; i<DAYS_TO_LOAD_ON_STARTUP; i++){
			endDate = SSDateUtils.endOfDay(endDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
		}

		getAvailabilities(startDate, endDate, true);
	}
	
	/**
	 * Requests volunteering calendar data for startDate to endDate and merges it into mListItems.
	 * When endDate is exactly the end of startDate's schedule day, only that day's rows are
	 * replaced in place; otherwise 15 days of header, event and footer rows are appended.
	 * clearAdapter empties the list inside the success callback, so the old rows stay visible
	 * until data arrives.
	 */
	private void getAvailabilities(final DateTime startDate, final DateTime endDate, final boolean clearAdapter){
		try{
			ESSApplication.getHTTPRequestsHandler().getEmployeeVolunteeringCalendarData(startDate, endDate, ESSPreferences.EmployeeID(), new HTTPResponseHandler() {
	
				@Override public void onSuccess(JSONObject responseJsonObj) {
					CalendarDataResponse calendarDataResponse = JSONResponseHelper.processEmployeeVolunteeringCalendarDataResponse(responseJsonObj, startDate, endDate);
	
					// isAdded guards against a response that arrives after the fragment was
					// detached. In both branches the spinner and isRefreshing are reset.
					if((calendarDataResponse!=null) && isAdded()){
	
						if(clearAdapter){
							mListItems.clear();
						}

						if(endDate.isEqual(SSDateUtils.endOfDay(startDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))){
							ArrayList<CalendarListItem> eventsToDelete = new ArrayList<>();
							// -1 means the day is not in the list, and then the list is left as it
							// is.
							int positionToAdd = getSectionNumberForDate(startDate);
							if(positionToAdd!=-1){
								// Items of the day start right after its section header.
								positionToAdd++;
								CalendarListItem listItem = mListItems.get(positionToAdd);
								int i = positionToAdd;
	
								// Collects the run of Event rows right after the header. For
								// example, with the header at 5, events at 6 and 7 and the footer
								// at 8, rows 6 and 7 are removed and the new events are inserted
								// from index 6 on, so they stay above the footer.
								while(listItem instanceof Event){
									eventsToDelete.add(listItem);
	
									i++;
									if(i>=mListItems.size()){ break; }
									listItem = mListItems.get(i);
								}
	
								mListItems.removeAll(eventsToDelete);
	
	
								if(calendarDataResponse.getCalendarEvents().size()>0){
									for(int fi = 0; fi<calendarDataResponse.getCalendarEvents().size(); fi++){
										Event event = calendarDataResponse.getCalendarEvents().get(fi);
										event.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() { @Override public void detailsArrowClicked(Event event) {
											showEventDetails(event);
										}});
										mListItems.add(positionToAdd + fi, event);
									}
								}
								else{
									// A day without events still gets a placeholder row between
									// its header and footer.
									CalendarListNoScheduleItem noScheduleItem = new CalendarListNoScheduleItem();
									mListItems.add(positionToAdd, noScheduleItem);
								}
	
								mAdHocVolunteeringListViewAdapter.notifyDataSetChanged();
							}
	
							((ESSParentActivity)getActivity()).hideProgressDialog();
						}
						else{
							// Moves startDate to its schedule-day start, so each pass covers one
							// whole schedule day that ends where the next day starts.
							DateTime dayStart = SSDateUtils.startOfDay(startDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
	
							ArrayList<Event> overlappingEvents = new ArrayList<Event>();
							for(int i = 0; i<DAYS_TO_LOAD_ON_STARTUP; i++){
								DateTime dayEnd = SSDateUtils.endOfDay(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
								overlappingEvents.clear();
	
								for(Event event : calendarDataResponse.getCalendarEvents()){
									// Because && binds tighter than ||, an event is kept if it
									// starts exactly at dayStart or strictly inside the day. An
									// event starting exactly at dayEnd falls into the next day,
									// whose dayStart equals it. Events are grouped by start time
									// only.
									if((event.getStarts().isAfter(dayStart)) && (event.getStarts().isBefore(dayEnd)) || (event.getStarts().isEqual(dayStart)) ){
										overlappingEvents.add(event);
									}
								}
	
								if(overlappingEvents.size()>0){
									// Headers and footers store calendar-day starts converted from
									// schedule-day starts; getSectionNumberForDate and loadMore
									// convert them back.
									mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
									for(Event event : overlappingEvents){
										event.setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() { @Override public void detailsArrowClicked(Event event) {
											showEventDetails(event);
										}});
										mListItems.add(event);
									}
								}
								else{
									mListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
									CalendarListNoScheduleItem noScheduleView = new CalendarListNoScheduleItem();
									mListItems.add(noScheduleView);
								}
	
								// Every day ends with a footer whether or not it has events, and
								// loadMore relies on this to find where the next page starts.
								mListItems.add(new AdHocVolunteeringListFooterView(null, SSDateUtils.scheduleDayStartToCalendarDayStart(dayStart, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())));
	
								dayStart = dayEnd;
							}
						}
	
						mAdHocVolunteeringListViewAdapter.notifyDataSetChanged();
	
						mSwipeRefreshLayout.setRefreshing(false);
						isRefreshing = false;
					}
					else{
						mSwipeRefreshLayout.setRefreshing(false);
						isRefreshing = false;
					}

					// Hides the progress dialog shown by refreshWholeCalendar,
					// refreshSpecificDayOnline or the remove action, also when the response could
					// not be used.
					if(getActivity()!=null){
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
	
				// On failure the list keeps its rows; only the flag is reset, and the spinner is
				// hidden 100 ms later.
				@Override public void onFailure() {
					isRefreshing = false;
					new Handler().postDelayed(new Runnable() { @Override public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}}, 100);
				}
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		if(ESSLog.DEBUG){
			Log.i("ESS.Android", "Tap Location: " + info.position);
		}

		// Position 0 gets no menu. The remove action is offered only for events whose type is 11.
		if(info.position > 0){
			if(this.mListItems.get(info.position) instanceof Event){
				Event eventForContext = (Event)this.mListItems.get(info.position);

				if(eventForContext.getType() == 11){
					menu.add(R.id.ad_hoc_volunteering_fragment_action_context_menu, R.id.ad_hoc_volunteering_fragment_action_context_menu_remove_action, 0, getString(R.string.ad_hoc_volunteering_fragment_context_menu_remove_label));
				}
			}

			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group id limits handling to this fragment's menu. The cast to Event holds because
		// the menu is only filled for Event rows.
		if(item.getGroupId() == R.id.ad_hoc_volunteering_fragment_action_context_menu){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Event clickedSchedule = (Event)mListItems.get(info.position);

			if(item.getItemId() == R.id.ad_hoc_volunteering_fragment_action_context_menu_remove_action){
				contextMenuRemoveAdHocVolunteeringAction(clickedSchedule);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void showEventDetails(Event event){
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity!=null){
			// Skips the transaction when a details fragment with this tag already exists, so
			// repeated taps do not stack copies.
			Fragment f = fragmentActivity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment");

			if(f==null){
				EventDetailsFragment eventDetailsFragment = new EventDetailsFragment();
				FragmentTransaction mFragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();

				mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				// Added over the activity's root layout and put on the back stack, so Back removes
				// it again.
				mFragmentTransaction.add(R.id.calendar_list_activity_root_layout, eventDetailsFragment, "eventDetailsFragment");
				mFragmentTransaction.addToBackStack("eventDetailsFragment");

				Bundle b = new Bundle();
				b.putParcelable("event", event);
				eventDetailsFragment.setArguments(b);

				mFragmentTransaction.commit();
			}
		}
	}

	/**
	 * Shows the progress dialog and asks the server to cancel the event by its ID. When the
	 * response reports success and the fragment is still added, the whole calendar is reloaded,
	 * and that load hides the dialog; otherwise the dialog is hidden here.
	 */
	private void contextMenuRemoveAdHocVolunteeringAction(final Event event){
		((ESSParentActivity)getActivity()).showProgressDialog();

		try{
			ESSApplication.getHTTPRequestsHandler().cancelEmployeeAdHocVolunteering(event.getEventID(), new HTTPResponseHandler() {

				@Override public void onSuccess(JSONObject responseJsonObj) {
					if(JSONResponseHelper.processCancelEmployeeAdHocVolunteeringResponse(responseJsonObj)){
						if(isAdded()){
							refreshWholeCalendar();
						}
					}
					else if(getActivity()!=null){
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}

				@Override public void onFailure() { ((ESSParentActivity)getActivity()).hideProgressDialog(); }
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}

	private void displayAddAdHocVolunteeringFragment(DateTime date){
		AddAdHocVolunteeringFragment addAdHocVolunteeringFragment = new AddAdHocVolunteeringFragment();

		FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

		mFragmentTransaction.setCustomAnimations(R.anim.slide_up_animation, R.anim.slide_down_animation, R.anim.slide_up_animation, R.anim.slide_down_animation);

		Bundle b = new Bundle();
		// The footer holds a calendar-day start, so it is converted back to a schedule-day start
		// for the ScheduleDay passed to the add screen.
		b.putParcelable("scheduleDay", new ScheduleDay(
				SSDateUtils.calendarDayStartToScheduleDayStart(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
				ESSPreferences.OrganizationalUnitTimeZone(),
				ESSPreferences.ScheduleDayOffset()
		));
		addAdHocVolunteeringFragment.setArguments(b);

		// After a new entry is saved, the whole list is reloaded rather than only that day.
		addAdHocVolunteeringFragment.setOnAdHocVolunteeringAddedListener(new AddAdHocVolunteeringFragment.OnAdHocVolunteeringAddedListener() { @Override public void OnAdHocVolunteeringAdded(DateTime startDateTime, DateTime endDateTime) {
			refreshWholeCalendar();
		}});

		mFragmentTransaction.add(R.id.calendar_list_activity_root_layout, addAdHocVolunteeringFragment, "ADD_AD_HOC_VOLUNTEERING_FRAGMENT");
		mFragmentTransaction.addToBackStack("ADD_AD_HOC_VOLUNTEERING_FRAGMENT");

		mFragmentTransaction.commit();
	}

	/**
	 * The progress dialog shown here is hidden at the end of the success callback in
	 * getAvailabilities.
	 */
	private void refreshWholeCalendar(){
		((ESSParentActivity)getActivity()).showProgressDialog();

		triggerPullToRefresh();
	}

	/**
	 * Reloads one day in place. endDate is endOfDay(date), which makes getAvailabilities take its
	 * single-day branch. isRefreshing is set directly, so a swipe or scroll during the request is
	 * ignored.
	 */
	private void refreshSpecificDayOnline(DateTime date){
		((ESSParentActivity)getActivity()).showProgressDialog();

		this.isRefreshing = true;
		getAvailabilities(
				date,
				SSDateUtils.endOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()),
				false
		);
	}

	/**
	 * Returns the index of the first section header whose schedule day contains date, or -1.
	 * Header dates are calendar-day starts, so they are converted to schedule-day starts first. A
	 * header matches when dayStart equals that start or lies strictly between it and the end of
	 * that day.
	 */
	private int getSectionNumberForDate(DateTime date){
		DateTime dayStart = SSDateUtils.startOfDay(date, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());

		for(int sectionNumber = 0; sectionNumber<mListItems.size(); sectionNumber++){
			if((mListItems.get(sectionNumber) instanceof CalendarListSectionHeader)){
				DateTime sectionDate = SSDateUtils.calendarDayStartToScheduleDayStart(((CalendarListSectionHeader)mListItems.get(sectionNumber)).getDate(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
				if(dayStart.isBefore(SSDateUtils.endOfDay(sectionDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset())) && (dayStart.isAfter(sectionDate)) || dayStart.isEqual(sectionDate)){
					return sectionNumber;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Restores this screen's toolbar title and action bar, only while the fragment is attached.
	 */
	@Override
	public void onFragmentResume(){
		if(isAdded()){
			((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.ad_hoc_volunteering_fragment_title));
			((CalendarListActivity)getActivity()).setActionBarWithSideMenuAndMessagesButton();
			((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
			((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
		}
	}

	/**
	 * Sets the same toolbar state as onFragmentResume. Both cast the host activity to
	 * CalendarListActivity, so this fragment needs that activity as its host.
	 */
	@Override public void onResume(){
		super.onResume();

		((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.ad_hoc_volunteering_fragment_title));
		((CalendarListActivity)getActivity()).setActionBarWithSideMenuAndMessagesButton();
		((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
		((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
	}

}
