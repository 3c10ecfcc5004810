/*
 * Shows one job swap at the top and, below it, a day-grouped list of swap offers that the user
 * acts on through a context menu. The mode passed in the arguments decides what the bottom list
 * holds. One mode loads the offers others made for the source swap in a single request. The other
 * pages through the user's own candidate offers in 15-day windows as the list scrolls. Loads start
 * from onViewCreated, pull-to-refresh and the infinite-scroll listener, which share the
 * isRefreshing flag, and server flags can move the window or stop paging. Successful actions
 * record the schedule day they touched and reload the list, and those days reach the registered
 * listener when the fragment is destroyed.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListAdapter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListItem;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionFooter;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListSectionHeader;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.datamodel.JobSwappingFlags;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;
import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class OthersSwapsTradingFragment extends ESSParentFragment
{    
	private ListView mTopSwapsListView;
	private ListView mBottomSwapsListView;
	private TextView mTopListHeaderTextView;
	private TextView mBottomListHeaderTextView;
	private SwipeRefreshLayout mBottomSwapsSwipeRefreshLayout;
	/**
	 * Both adapters are built on these same list objects, so rows are changed by mutating the
	 * lists and then calling notifyDataSetChanged. Replacing the lists would leave the adapters on
	 * the old ones.
	 */
	private ArrayList<CalendarListItem> mTopListItems = new ArrayList<CalendarListItem>();
	private ArrayList<CalendarListItem> mBottomListItems = new ArrayList<CalendarListItem>();
	private OnSwapTradingFragmentDatesEditedListener mSwapTradingFragmentDatesEditedListener;
	/**
	 * Stays null until the first successful offer, withdraw, select or unselect. onDestroy uses
	 * the null check to decide whether anything is reported.
	 */
	private ArrayList<DateTime> mAffectedDates = null;
	private JobSwapResponse mSourceJobSwapResponse;
	private TextView mBottomUpToHeaderTextView;
	/**
	 * Read from the arguments in onCreateView; every switch below branches on it to pick the
	 * request, header texts and context menu entries.
	 */
	private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mMode;
	
	/**
	 * Latest flags parsed from a my-offers response. Null means no restriction is known, so
	 * CanFurtherSearch allows paging.
	 */
	private JobSwappingFlags lastFlags = null;
	
	/**
	 * Set when a load starts and cleared by setRefreshingState(false) in the request callbacks.
	 * While true, new pull-to-refresh and load-more requests are dropped.
	 */
	private boolean isRefreshing = false;
	
	private SwapsTradingTopListAdapter mTopSwapsListViewAdapter;
	private SwapsTradingBottomListAdapter mBottomSwapsListViewAdapter;
	/**
	 * Loading row shown at the end of the bottom list while a page is fetched; it is removed in
	 * both callbacks of getJobSwapMyOffers.
	 */
	private View mBottomSwapsViewFooter;
	
	public void setOnSwapTradingFragmentDatesEditedListener(OnSwapTradingFragmentDatesEditedListener listener)
	{
		this.mSwapTradingFragmentDatesEditedListener = listener;
	}
	
	final private int DAYS_TO_LOAD_ON_STARTUP = 15;
	/**
	 * Length in days of each window requested while paging through the user's own offers.
	 */
	final private int DAYS_PER_REQUEST	= 	15;
	private InfiniteScrollListener infiniteScrollListener = null;
		/**
		 * Advances the paging window so consecutive windows touch. With no window yet it starts at
		 * now: from = now, to = now + 15 days. Each later call moves from to the old end, giving
		 * [now+15, now+30], then [now+30, now+45]. If UpdateUIFromFlags replaced the bounds with
		 * server-adjusted ones, the next window continues from the adjusted end instead.
		 */
		private void SetupNextInterval() {

		if (masterFrom != null && masterTo != null) {
			masterFrom = masterTo;
			masterTo = masterTo.plusDays(DAYS_PER_REQUEST);
		} else {
			// get current date
			masterFrom = new DateTime();

			masterTo = masterFrom.plusDays(DAYS_PER_REQUEST);
		}

	}

	/**
	 * Drops the current window so the next SetupNextInterval call starts again at the current
	 * time; used before a full reload that clears the list.
	 */
	private void ResetInterval()
	{
		masterFrom = null;
		masterTo = null;
		
		SetupNextInterval();
	}

	/**
	 * Starts a full reload programmatically and shows the swipe spinner. The work is posted to the
	 * list's message queue so it runs after the view is laid out.
	 */
	private void triggerPullToRefresh()
	{
		mBottomSwapsListView.post(new Runnable() 
		{
		    @Override
		    public void run()
		    {
		    	mBottomSwapsSwipeRefreshLayout.setRefreshing(true);
		    	
		    	if(!isRefreshing)
		    	{
		    		// A full reload forgets the previous server restriction, so paging is allowed
		    		// again until new flags arrive.
		    		lastFlags = null;
		    		isRefreshing = true;			
		    		
		    		pullToRefreshAction();
		    	}
		    	else
		    	{
		    		// A load is already running, so the spinner turned on above is switched off
		    		// again instead of starting a second request.
		    		mBottomSwapsSwipeRefreshLayout.setRefreshing(false);
		    	}
		    }
		});
	}
	
	/**
	 * Current paging window, shared by SetupNextInterval, ResetInterval and UpdateUIFromFlags and
	 * passed to getJobSwapMyOffers.
	 */
	private DateTime masterFrom = null;
	private DateTime masterTo = null;
	/**
	 * Allows paging when no flags have been received or when the flags leave the field unset;
	 * otherwise the server's answer decides.
	 */
	private boolean CanFurtherSearch()
	{
		if(lastFlags == null)
			return true;
		
		if (lastFlags.getCanSearchFurther() == null)
			return true;
		else
			return lastFlags.getCanSearchFurther();
		
	}
	
	/**
	 * Shown by load-more when the last flags forbid searching further.
	 */
	private void ShowCannotSearchFurtherDialog()
	{
		Toast.makeText(getActivity(), getString(R.string.others_swaps_trading_fragment_restrict_search_message), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Finishes wiring the bottom list 200 ms after the view is created and then starts the first
	 * load. The delay relies on onCreateView having found the list and built the bottom adapter
	 * and footer.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
	
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The footer goes in before setAdapter, as ListView on older platform versions
				// only accepts footer views added before an adapter is set.
				mBottomSwapsListView.addFooterView(mBottomSwapsViewFooter);
				
				mBottomSwapsListView.setEmptyView(new View(getActivity()));
				mBottomSwapsListView.setAdapter(mBottomSwapsListViewAdapter);
				
				triggerPullToRefresh();	
			}
		}, 200);
	}

	/**
	 * Inflates the layout, reads the source swap and mode from the arguments, and wires both
	 * lists, the swipe refresh and the scroll listener. The top list gets its fixed content here,
	 * while the bottom list only gets its adapter; attaching it and loading data happen in
	 * onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.swaps_trading_fragment_layout, container, false);
		
		try 
		{
			// Both values come from the fragment arguments under the keys "jobSwapResponse" and
			// "mode"; a failure while reading them is reported and leaves them null.
			this.mSourceJobSwapResponse = getArguments().getParcelable("jobSwapResponse");
			this.mMode = (OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode) getArguments().getSerializable("mode");
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		// Without a source swap or a mode, nothing is wired and the bare layout is returned.
		if (this.mSourceJobSwapResponse == null || this.mMode == null)
		{
			return view;
		}
		
		mTopSwapsListView = (ListView) view.findViewById(R.id.swaps_trading_fragment_top_listview);
		mBottomSwapsListView = (ListView) view.findViewById(R.id.swaps_trading_fragment_bottom_listview);
		mTopListHeaderTextView = (TextView) view.findViewById(R.id.swaps_trading_fragment_top_listview_header_textview);
		mBottomListHeaderTextView = (TextView) view.findViewById(R.id.swaps_trading_fragment_bottom_listview_header_textview);
		mBottomSwapsSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swaps_trading_fragment_bottom_swipe_list_view);
		mBottomSwapsSwipeRefreshLayout.setColorSchemeResources(
				R.color.belratro_blue,
				android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light
		);
		
		// User swipe starts a reload unless one is running. Unlike triggerPullToRefresh, it keeps
		// lastFlags, so a known search restriction stays in force.
		mBottomSwapsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{				
				if(!isRefreshing)
				{
					isRefreshing = true;
					
					pullToRefreshAction();
				}
				else
				{
					mBottomSwapsSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		
		// Inflated without a parent because it is attached later with addFooterView.
		mBottomSwapsViewFooter = inflater.inflate(R.layout.calendar_list_footer, null);
		
		
		
		// loadMore is called by the scroll listener as the user nears the end of the bottom list.
		// It fetches the next window and appends it, and getJobSwapMyOffers calls UnsetLoading
		// when the request finishes so later calls can happen.
		this.infiniteScrollListener = new InfiniteScrollListener(5)
		{
			@Override
			public void loadMore(int page, int totalItemsCount) 
			{

				try
				{
					// A refresh or an earlier page is still loading, so this call is ignored.
					if(isRefreshing)
			    	{
			    		return;
			    	}
					
					if (CanFurtherSearch())
					{
						isRefreshing = true;					
						
						// The footer is removed after every page, so it is added back before the
						// next request.
						if(mBottomSwapsListView.getFooterViewsCount() == 0)
				    	{
				    		mBottomSwapsListView.addFooterView(mBottomSwapsViewFooter);
				    	}
						
						// Scrolls to the last row so the loading footer is on screen while the
						// page loads.
						mBottomSwapsListView.setSelection(mBottomSwapsListView.getCount() - 1);
						SetupNextInterval();
						getJobSwapMyOffers(masterFrom, masterTo, false);

						
					}
					else
					{
						ShowCannotSearchFurtherDialog();
					}
	
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ESSApplication.notifyForError(null);
				}

			}
				
			};
			

			
	    mBottomSwapsListView.setOnScrollListener(infiniteScrollListener);
		
		this.mBottomUpToHeaderTextView = (TextView) view.findViewById(R.id.swaps_trading_fragment_bottom_header_textview);
		
		
		// Lets rows of the bottom list open a context menu; the menu is opened on tap by the item
		// click listener below.
		registerForContextMenu(this.mBottomSwapsListView);
		
		/**
		 * Load Data for top list view 
		 */
	
	
		
		DateTime startOfDay = SSDateUtils.startOfDay(this.mSourceJobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
		// Header for the source swap's day. The event start is first snapped to its schedule-day
		// start using the unit's time zone and day offset, then turned into the calendar day that
		// the header shows.
		this.mTopListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(startOfDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue())));
		
		// Tapping the source event's details arrow opens its details screen.
		this.mSourceJobSwapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener() 
		{
			@Override
			public void detailsArrowClicked(Event event) 
			{
				showEventDetails(event);
			}
		});
		
		this.mTopListItems.add(this.mSourceJobSwapResponse);
		
	
		// The top list holds exactly two rows: the day header at position 0 and the source swap at
		// position 1.
		mTopSwapsListViewAdapter = new SwapsTradingTopListAdapter(getActivity(), mTopListItems, this.mMode);
		mTopSwapsListView.setAdapter(mTopSwapsListViewAdapter);
		mTopSwapsListView.setLongClickable(false);
		// Tapping the source swap row opens its event details; the header row does nothing.
		mTopSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) 
			{
				try
				{
					// Position 0 is the day header, so only later rows that are not footers are
					// considered.
					if (position >=1 && !(mTopListItems.get(position) instanceof CalendarListSectionFooter))
					{
						if (mTopListItems.get(position) instanceof JobSwapResponse)
						{
							JobSwapResponse item = (JobSwapResponse) mTopListItems.get(position);
							showEventDetails(item.getEvent());
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ESSApplication.notifyForError(null);
				}
			}
		});
		
		/**
		 * Load bottom listview 
		 */
		mBottomSwapsListViewAdapter = new SwapsTradingBottomListAdapter(getActivity(), mBottomListItems, this.mMode);
		// Long press is disabled, so a tap is the only way to open a row's context menu.
		mBottomSwapsListView.setLongClickable(false);
		mBottomSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// The upper bound skips the loading footer view, whose position equals the item
				// count. Position 0 is skipped, as it is always a day header after a full load.
				if (position >=1 && position < mBottomListItems.size() && !(mBottomListItems.get(position) instanceof CalendarListSectionFooter))
				{
					if (mBottomListItems.get(position) instanceof JobSwapResponse)
					{
						v.showContextMenu();
					}
				}
			}
		});
		
		
		// Sets the labels over the two lists. One mode offers the user's swap to others, and the
		// other offers from the user's own swaps.
		switch (this.mMode)
		{
			case SwapTradingFragmentModeMyOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));
			}
			break;
			case SwapTradingFragmentModeOthersOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));
			}
			default:
				break;
		}
		
		return view;
	}
	
	/**
	 * Refetches the bottom list from scratch for the current mode. In one mode it reloads the
	 * offers others made. In the other it resets the window to start at now and loads the first 15
	 * days, clearing the list.
	 */
	private void reloadBottomListView()
	{
		switch (this.mMode)
		{
			case SwapTradingFragmentModeMyOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));
				
				getJobSwapOthersOffers();
			}
			break;
			case SwapTradingFragmentModeOthersOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));
				
				// ResetInterval must run first so masterFrom and masterTo hold the fresh window
				// passed to the request.
				ResetInterval();
				getJobSwapMyOffers(masterFrom, masterTo, true);
			}
			default:
				break;
		}
	}
	
	/**
	 * Loads the offers others made for the source swap in one request and replaces the bottom list
	 * with them. A progress dialog covers the load and is hidden in both callbacks.
	 */
	private void getJobSwapOthersOffers()
	{
		((ESSParentActivity)getActivity()).showProgressDialog();
		
		try 
		{
			ESSApplication.getHTTPRequestsHandler().getJobSwapOthersOffers(ESSPreferences.EmployeeID(), this.mSourceJobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler()
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					// The refreshing state is cleared before the response is checked, so even an
					// unparsable or late response lets a new refresh start.
					setRefreshingState(false);
					
					ArrayList<JobSwapResponse> list =  JSONResponseHelper.processGetJobSwapOthersOffersResponse(jsonObject);
					// Rows are replaced only if the response parsed and the fragment is still
					// attached. Otherwise getActivity could be null, and the progress dialog stays
					// as it is.
					if (list != null && isAdded())
					{
						processSwapsResponse(list, true);
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
				
				@Override
				public void onFailure() 
				{
					setRefreshingState(false);
					if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();			
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}

	/**
	 * Keeps the swipe spinner and the isRefreshing guard in step. Every load callback calls this
	 * with false so a later refresh or load-more is not blocked.
	 */
	private void setRefreshingState(boolean refreshing)
	{
		mBottomSwapsSwipeRefreshLayout.setRefreshing(refreshing);
		isRefreshing = refreshing;
	}
	
	/**
	 * Requests the user's offers for the window from..to. clearList true replaces the list after a
	 * reset, and false appends a further page. Both callbacks remove the footer, clear the
	 * refreshing state and release the scroll listener. Skipping any of these would leave the
	 * spinner running or stop paging.
	 */
	private void getJobSwapMyOffers(DateTime from, DateTime to, boolean clearList)
	{

		try
		{
			ESSApplication.getHTTPRequestsHandler().getJobSwapMyOffersOnInterval(ESSPreferences.EmployeeID(), this.mSourceJobSwapResponse.getJobSwapping().getJobSwappingID(), from, to, new HTTPResponseHandler() 
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					ArrayList<JobSwapResponse> list = JSONResponseHelper.processGetJobSwapMyOffersOnIntervalResponse(jsonObject);
					
					// updates the flags that decide whether searching further is allowed
					processJobSwapMyOffersOnIntervalFlagResponse(jsonObject);	
					
					// Flags were processed first, so the window and the paging permission are
					// already updated before the rows are added.
					if (list != null && isAdded())
					{
						processSwapsResponse(list, clearList);
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}			

					mBottomSwapsListView.removeFooterView(mBottomSwapsViewFooter);		
											
					setRefreshingState(false);
						
					// ALWAYS DO THIS
					if (infiniteScrollListener != null)
					{
						infiniteScrollListener.UnsetLoading();
					}

				}
				
				@Override
				public void onFailure() 
				{
					// A failed page leaves the list and window unchanged, but loading is still
					// released so the user can retry by scrolling or refreshing.
					mBottomSwapsListView.removeFooterView(mBottomSwapsViewFooter);			   
				   setRefreshingState(false);				   
				   if (infiniteScrollListener != null)
				   {
					   infiniteScrollListener.UnsetLoading();
				   }
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}
	
	/**
	 * Reads the optional Flags object from the response path d._p. It only does so when d._r is
	 * zero or more, then stores the flags and applies them to the UI. On any parse error lastFlags
	 * keeps its previous value.
	 */
	private void processJobSwapMyOffersOnIntervalFlagResponse(JSONObject jsonObject)
	{
	
		if (jsonObject != null)
		{
			try
			{
				JSONObject dObject = jsonObject.getJSONObject("d");
				int resultValue = dObject.getInt("_r");
				if (resultValue >= 0)
				{
					JSONObject pObject = dObject.getJSONObject("_p");
					
					if (pObject.has("Flags"))
					{
						JSONObject flagsObject = pObject.getJSONObject("Flags");
						lastFlags = new JobSwappingFlags(flagsObject);
						 
						UpdateUIFromFlags(lastFlags);
					}
				}
			}
			catch (Exception e)
			{
				// malformed flags are ignored
			}
		}
	}
	
	/**
	 * Applies server flags to the paging window and the "posted up to" label. The window is
	 * replaced only when both adjusted bounds are present, so a single bound never changes it.
	 */
	private void UpdateUIFromFlags(JobSwappingFlags flags) 
	{
		if (flags != null)
		{
			// UPDATE "from" and "to" if the values exist
			DateTime fromUTC = flags.getAdjustedStart();
			DateTime toUTC = flags.getAdjustedEnd();
	
			if (fromUTC != null && toUTC != null)
			{
				masterFrom = fromUTC;
				masterTo = toUTC;
			}
	
			// update the "posted up to" text
			DateTime restriction = flags.getPeriodRestriction();
			// With a period restriction, the label shows it after converting the UTC value to the
			// unit's local time; without one, the label is hidden.
			if (restriction != null)
			{

				mBottomUpToHeaderTextView
						.setText(getString(R.string.calendar_list_posted_up_to)
								+ " " + SSDateUtils.UTCTimeToLocalTime(restriction, ESSPreferences.OrganizationalUnitTimeZone()).toString("MM.dd.YYY"));

				mBottomUpToHeaderTextView.setVisibility(View.VISIBLE);
			} 
			else 
			{
				mBottomUpToHeaderTextView.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	/**
	 * Turns a flat response into day sections: for each schedule day that has offers, a header,
	 * the offer rows and a footer. With clear false the sections are appended after the existing
	 * rows. An empty list adds nothing but still refreshes the adapter, which empties the list
	 * when clear is true.
	 */
	private void processSwapsResponse(ArrayList<JobSwapResponse> list, boolean clear)
	{
		if (clear)
		{
			mBottomListItems.clear();
		}
		
		/**
		 * Find the earliest and latest dates
		 */
		DateTime earliestDate = null;
		DateTime latestDate = null;
		// Finds the earliest and latest event starts, which bound the range of days to walk.
		for(JobSwapResponse response : list)
		{
			if (earliestDate == null || response.getEvent().getStarts().isBefore(earliestDate))
			{
				earliestDate = response.getEvent().getStarts();
			}
			
			if (latestDate == null || response.getEvent().getStarts().isAfter(latestDate))
			{
				latestDate = response.getEvent().getStarts();
			}
		}
		
		// Both stay null only for an empty list, so nothing is grouped.
		if (earliestDate != null && latestDate != null)
		{
			
			// The walk runs from the start of the earliest offer's schedule day to the end of the
			// latest one's, using the unit's time zone and day offset.
			DateTime dateStart = SSDateUtils.startOfDay(earliestDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
			DateTime dateEnd = SSDateUtils.endOfDay(latestDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
		
			ArrayList<JobSwapResponse> responsesOnSameDate = new ArrayList<JobSwapResponse>();
			// Each pass covers one schedule day and the next pass starts where this one ends.
			// Example: offers on day A and day C only: passes run for A, B and C, but B adds no
			// rows.
			for(DateTime currentDay = dateStart; currentDay.isBefore(dateEnd) || currentDay.isEqual(dateEnd); currentDay = SSDateUtils.endOfDay(currentDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))
			{
				DateTime endOfTheDay = SSDateUtils.endOfDay(currentDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset());
				responsesOnSameDate.clear();
				
				for(JobSwapResponse response : list)
				{
					// An offer belongs to the day when it starts exactly at currentDay or strictly
					// between currentDay and the day's end. A start that falls exactly on the end
					// therefore lands in the next day's pass.
					if ((response.getEvent().getStarts().isAfter(currentDay) && response.getEvent().getStarts().isBefore(endOfTheDay)) || response.getEvent().getStarts().isEqual(currentDay))
					{
						responsesOnSameDate.add(response);
					}
				}
				
				// Days without offers get no header or footer at all.
				if (responsesOnSameDate.size() > 0)
				{					
					// The header date is the schedule-day start converted to the calendar day, as
					// for the top list's header.
					mBottomListItems.add(new CalendarListSectionHeader(null, SSDateUtils.scheduleDayStartToCalendarDayStart(SSDateUtils.startOfDay(currentDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue())));		
					
					for (final JobSwapResponse swapResponse : responsesOnSameDate)
					{
						swapResponse.getEvent().setOnDetailsArrowClickedListener(new Event.OnDetailsArrowClickedListener()
						{
							@Override
							public void detailsArrowClicked(Event event) 
							{
								showEventDetails(event);
							}
						});
						
						mBottomListItems.add(swapResponse);
					}
					
					// Each day section is closed with a footer, and click handling and the context
					// menu skip footer rows.
					mBottomListItems.add(new CalendarListSectionFooter(null, SSDateUtils.scheduleDayStartToCalendarDayStart(currentDay, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue()), true));
					
					
				}
							
	
			}
		}
		
		// Adapters share mBottomListItems, so this redraws the list from the rows built above.
		mBottomSwapsListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the context menu for a tapped offer row. Entries depend on the mode and the offer's
	 * status, and the row's text becomes the menu title. Position 0 and non-offer rows get no
	 * entries.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		
		if (ESSLog.DEBUG)
			Log.i("ESS.Android", "Tap Location: " + position);
		
		if (position >= 1)
		{
			if (this.mBottomListItems.get(position) instanceof JobSwapResponse)
			{
				
				final JobSwapResponse jobSwapResponse = (JobSwapResponse) mBottomListItems.get(position);
				
				menu.setHeaderTitle(jobSwapResponse.toString());
				
				switch (this.mMode) 
				{
					case SwapTradingFragmentModeMyOffer:
					{
						// Status 0 gets both select and unselect; status 1 gets only unselect; any
						// other or null status gets no entries.
						Integer status = jobSwapResponse.getJobSwapping().getStatus();
						if(status != null)
						{
							if(status == 0)
							{						
								menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action, 0,getString(R.string.swap_trading_fragment_context_menu_select));
								menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action,0, getString(R.string.swap_trading_fragment_context_menu_unselect));
							}
							else if(status == 1)
							{
								menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action,0, getString(R.string.swap_trading_fragment_context_menu_unselect));
							}
						}
					}
					break;
					case SwapTradingFragmentModeOthersOffer:
					{
						// Status 6 ends the case without adding entries, so such an offer cannot
						// be offered or withdrawn.
						if (jobSwapResponse.getJobSwapping().getStatus() != null && jobSwapResponse.getJobSwapping().getStatus() == 6)
						{
							break;
						}
						
						// An offer the user already made can only be withdrawn; one not yet made
						// can only be offered.
						if (jobSwapResponse.isOffered())
						{
							menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action, 0,getString(R.string.swap_trading_fragment_context_menu_withdraw));
						}
						else
						{
							menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu, R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action,0, getString(R.string.swap_trading_fragment_context_menu_offer));
						}
					}
						break;
				default:
					break;
					
				}
			}
			
			// The parent's menu handling runs only for rows past the header position.
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		
	}
	
	/**
	 * Dispatches the context menu choice to the matching server action for the tapped offer. Items
	 * from other menu groups go to the parent handler.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{	
		if(item.getGroupId() == R.id.swaps_trading_fragment_swaps_action_context_menu)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int position = info.position;
			
			// The menu info carries the tapped position, which indexes mBottomListItems just as in
			// onCreateContextMenu.
			final JobSwapResponse jobSwapResponse = (JobSwapResponse) mBottomListItems.get(position);
			
			if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action)
			{
				contextMenuAcceptAction(jobSwapResponse);
			}
			else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action)
			{
				contextMenuRejectAction(jobSwapResponse);
			}
			else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action)
			{
				contextMenuWithdrawOfferAction(jobSwapResponse);
			}
			else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action)
			{
				contextMenuOfferAction(jobSwapResponse);
			}
			
		
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Offers the chosen swap for the source swap, sending its event ID, the employee and its
	 * anchor day. On success it records the affected day and reloads the list, and the reload's
	 * callbacks hide the progress dialog. Otherwise the dialog is hidden at once.
	 */
	private void contextMenuOfferAction(final JobSwapResponse jobSwapResponse) 
	{
		((ESSParentActivity)getActivity()).showProgressDialog();
		
		try
		{
			ESSApplication.getHTTPRequestsHandler().offerJobSwapping(this.mSourceJobSwapResponse.getJobSwapping().getJobSwappingID(), jobSwapResponse.getEvent().getEventID() != null ? jobSwapResponse.getEvent().getEventID() : new UUID(0, 0), ESSPreferences.EmployeeID(), jobSwapResponse.getJobSwapping().getAnchorDay(), new HTTPResponseHandler()
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					
					// A successful response from a detached fragment is ignored and leaves the
					// dialog to the detached activity.
					if(JSONResponseHelper.processOfferJobSwappingResponse(jsonObject) && isAdded())
					{
						// The recorded day is the event's schedule-day start, the same value the
						// other actions use, so duplicates collapse in addDateToAffectedDates.
						addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
						reloadBottomListView();
					}
					else if (isAdded())
					{
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
				
				@Override
				public void onFailure() 
				{
					if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
				}
			});
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
	}

	/**
	 * Selects the offer by its job swapping ID. It follows the same pattern as
	 * contextMenuOfferAction: record the day and reload on success, otherwise hide the dialog.
	 */
	private void contextMenuAcceptAction(final JobSwapResponse jobSwapResponse) 
	{
		((ESSParentActivity)getActivity()).showProgressDialog();
		
		try
		{
			ESSApplication.getHTTPRequestsHandler().acceptJobSwappingOffer(jobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler()
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					if (JSONResponseHelper.processAcceptJobSwappingOfferResponse(jsonObject) && isAdded())
					{
						addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
						reloadBottomListView();
					}
					else if (isAdded())
					{
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
				
				@Override
				public void onFailure() 
				{
					if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
				}
			});
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}

	/**
	 * Unselects the offer by its job swapping ID; success records the day and reloads the list,
	 * while any other outcome hides the dialog.
	 */
	private void contextMenuRejectAction(final JobSwapResponse jobSwapResponse) 
	{
		((ESSParentActivity)getActivity()).showProgressDialog();

		try 
		{
			ESSApplication.getHTTPRequestsHandler().rejectJobSwappingOffer(jobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler()
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					if (JSONResponseHelper.processRejectJobSwappingOfferResponse(jsonObject) && isAdded())
					{
						addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
						reloadBottomListView();
					}
					else if (isAdded())
					{
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
				
				@Override
				public void onFailure() 
				{
					if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();	
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}

	/**
	 * Withdraws the user's own offer by its job swapping ID; success records the day and reloads
	 * the list, while any other outcome hides the dialog.
	 */
	private void contextMenuWithdrawOfferAction(final JobSwapResponse jobSwapResponse) 
	{
		((ESSParentActivity)getActivity()).showProgressDialog();
		
		try
		{
			ESSApplication.getHTTPRequestsHandler().withdrawJobSwapping(jobSwapResponse.getJobSwapping().getJobSwappingID(), new HTTPResponseHandler()
			{
				@Override
				public void onSuccess(JSONObject jsonObject) 
				{
					if (JSONResponseHelper.processWithdrawJobSwappingResponse(jsonObject) && isAdded())
					{
						addDateToAffectedDates(SSDateUtils.startOfDay(jobSwapResponse.getEvent().getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
						reloadBottomListView();
					}
					else if (isAdded())
					{
						((ESSParentActivity)getActivity()).hideProgressDialog();
					}
				}
				
				@Override
				public void onFailure() 
				{
					if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
	}
	
	/**
	 * Opens the event details screen over the host layout. It does nothing when the fragment is
	 * detached or a details screen with the same tag is already shown. That tag check stops
	 * repeated taps from stacking several details fragments.
	 */
	private void showEventDetails(Event event)
	{
		final FragmentActivity activity = getActivity();
		if(activity == null)
			return;
		
		if (activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null)
		{
			EventDetailsFragment fragment = new EventDetailsFragment();
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			// Custom animations, in order: enter, exit, and the two used when the back stack pops.
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			transaction.add(R.id.calendar_list_activity_root_layout, fragment, "eventDetailsFragment");
			// Back-stack entry lets the back button close the details and return to this list.
			transaction.addToBackStack("eventDetailsFragment");
			Bundle args = new Bundle();
			args.putParcelable("event", event);		
			fragment.setArguments(args);
			transaction.commit();
		}
	}
	
	/**
	 * Full reload used by both refresh paths. One mode refetches others' offers directly. The
	 * other goes through reloadBottomListView, so the window restarts at the current time and the
	 * list is cleared.
	 */
	private void pullToRefreshAction()
	{
		switch (this.mMode) 
		{
			case SwapTradingFragmentModeMyOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));
				
				getJobSwapOthersOffers();
			}
			break;
			case SwapTradingFragmentModeOthersOffer:
			{
				this.mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
				this.mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));
				
				reloadBottomListView();
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Collects the distinct schedule days changed by successful actions, creating the list on
	 * first use.
	 */
	private void addDateToAffectedDates(DateTime date)
	{
		if (mAffectedDates == null)
		{
			mAffectedDates = new ArrayList<DateTime>();
		}
		
		// Repeated actions on the same day keep one entry.
		if (!mAffectedDates.contains(date))
		{
			mAffectedDates.add(date);
		}
	}
	
	/**
	 * Reports the changed days to the listener before teardown, only when at least one action
	 * succeeded and a listener was set.
	 */
	@Override
	public void onDestroy() 
	{
		if (mAffectedDates != null && mSwapTradingFragmentDatesEditedListener != null)
		{
			mSwapTradingFragmentDatesEditedListener.OnSwapTradingFragmentDatesEdited(mAffectedDates);
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Sets the toolbar title and back-only action bar each time the fragment resumes. This
	 * requires the host activity to be a CalendarListActivity.
	 */
	@Override
	public void onResume() {
		((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.swap_trading_fragment_title));
		((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
		super.onResume();
	}

	/**
	 * Same toolbar setup for the host's own resume callback, guarded so a detached fragment does
	 * not touch a null activity.
	 */
	@Override
	public void onFragmentResume() {
		if (isAdded()) {
			((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.swap_trading_fragment_title));
			((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();
		}
	}
	
	/**
	 * Renders the two top-list rows with the shared calendar cell layout, hiding empty green room
	 * texts and always painting the status grey.
	 */
	public class SwapsTradingTopListAdapter extends CalendarListAdapter
	{
		private List<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();
		
		/**
		 * The mode argument is accepted but not kept; this adapter renders the same in both modes.
		 */
		public SwapsTradingTopListAdapter(Context context, List<CalendarListItem> objects,OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode) 
		{
			super(context, objects);
			this.mListItems = objects;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			return super.getViewTypeCount();
		}
		
		/**
		 * Each item reports its own view type, which keeps header, offer and footer rows from
		 * reusing each other's recycled views.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return this.mListItems.get(position).getViewType();
		}
		
		/**
		 * Adjusts offer rows after the parent builds them. Other rows, and any row whose
		 * adjustment throws, are rendered by the parent unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				if (this.mListItems.get(position) instanceof JobSwapResponse)
				{
					View view = super.getView(position, convertView, parent);
					TextView greenRoomBeforeTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
					TextView greenRoomAfterTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);
					// Both labels are hidden first because the view may be recycled from a row
					// that showed them; only non-empty texts are shown again.
					greenRoomBeforeTextView.setVisibility(View.GONE);
					greenRoomAfterTextView.setVisibility(View.GONE);
					if (((JobSwapResponse)this.mListItems.get(position)).mGreenRoomInfo!=null) {
						String beforeText = ((JobSwapResponse)this.mListItems.get(position)).mGreenRoomInfo.getBeforeText();
						String afterText = ((JobSwapResponse)this.mListItems.get(position)).mGreenRoomInfo.getAfterText();
						if(!beforeText.equals("")) {
							greenRoomBeforeTextView.setVisibility(View.VISIBLE);
							greenRoomBeforeTextView.setText(beforeText);
						} 
						if(!afterText.equals("")) {
							greenRoomAfterTextView.setVisibility(View.VISIBLE);
							greenRoomAfterTextView.setText(afterText);
						}
					}					
					CalendarListEventCellStatusView statusIndicatorTextView = (CalendarListEventCellStatusView) view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
					// The source swap has no trade status here, so its indicator is always grey.
					statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
					
					return view;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ESSApplication.notifyForError(null);
			}
			
			return super.getView(position, convertView, parent);
		}	
	}
	
	/**
	 * Renders bottom-list rows and marks each offer with a status color, a title suffix and a
	 * status note stored in the event's metadata. It keeps the mode so the same status codes can
	 * be shown for either mode.
	 */
	public class SwapsTradingBottomListAdapter extends CalendarListAdapter
	{
		private List<CalendarListItem> mListItems = new ArrayList<CalendarListItem>();
		private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mMode;
		
		public SwapsTradingBottomListAdapter(Context context, List<CalendarListItem> objects, OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode) 
		{
			super(context, objects);
			this.mListItems = objects;
			this.mMode = mode;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			return super.getViewTypeCount();
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return this.mListItems.get(position).getViewType();
		}
		
		/**
		 * Builds the row with the parent first, resets and fills the green room texts, then
		 * decorates it by status. Header and footer rows, unmatched statuses and exceptions all
		 * end in the plain parent row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				if (this.mListItems.get(position) instanceof JobSwapResponse)
				{
					JobSwapResponse response = (JobSwapResponse) this.mListItems.get(position);
					
					View view = super.getView(position, convertView, parent);
					TextView greenRoomBeforeTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_before_gr_text_view);
					TextView greenRoomAfterTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_after_gr_text_view);
					// Reset for recycled views, as in the top adapter.
					greenRoomBeforeTextView.setVisibility(View.GONE);
					greenRoomAfterTextView.setVisibility(View.GONE);
					if (response.mGreenRoomInfo!=null) {
						String beforeText = response.mGreenRoomInfo.getBeforeText();
						String afterText = response.mGreenRoomInfo.getAfterText();
						if(!beforeText.equals("")) {
							greenRoomBeforeTextView.setVisibility(View.VISIBLE);
							greenRoomBeforeTextView.setText(beforeText);
						} 
						if(!afterText.equals("")) {
							greenRoomAfterTextView.setVisibility(View.VISIBLE);
							greenRoomAfterTextView.setText(afterText);
						}
					}					
					CalendarListEventCellStatusView statusIndicatorTextView = (CalendarListEventCellStatusView) view.findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);
					
					// unknown statuses and modes fall back to the default row
					switch (this.mMode) 
					{
						// Status codes map as 0 pending orange, 1 selected green, 2 rejected red,
						// and 6 denied red. Each adds a matching title suffix and a
						// "JobSwappingStatus" entry in the event metadata.
						case SwapTradingFragmentModeMyOffer:
						{
							if (response.getJobSwapping().getStatus() != null)
							{
								if (response.getJobSwapping().getStatus() == 0)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label));
									
									// The metadata is written into the event itself, so it
									// persists on the model after the row is drawn.
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 1)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));
									
									final TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 2)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 6)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
									return view;
								}
							}
							else
							{
								// Without a status the row is grey with no suffix or metadata.
								statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
								return view;
							}
						}
						break;
						// Uses the same status mapping as the other mode. Statuses outside 0, 1, 2
						// and 6 end at the default branch and get a second, undecorated row from
						// the parent.
						case SwapTradingFragmentModeOthersOffer:
						{
							if (response.getJobSwapping().getStatus()!= null)
							{
								if (response.getJobSwapping().getStatus() == 0)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 1)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));
									
									final TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 2)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
									return view;
								}
								else if (response.getJobSwapping().getStatus() == 6)
								{
									statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));
									
									TextView titleTextView = (TextView) view.findViewById(R.id.calendar_list_event_cell_title_text_view);
									titleTextView.setText( titleTextView.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label));
									
									response.getEvent().setEventMetadata(response.getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
									return view;
								}
							}
							else
							{
								statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
								return view;
							}
						}
					default:
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ESSApplication.notifyForError(null);
			}
			
			// Fallback for non-offer rows, unmatched statuses and errors; it builds a fresh row
			// from the parent without the adjustments above.
			return super.getView(position, convertView, parent);
		}	
	}
}
