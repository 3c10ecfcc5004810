/*
 * Shows one packaged job swap at the top and a list of matching packaged swaps below, and lets the
 * user act on the lower rows through a context menu. onCreateView reads the source package and the
 * mode from the arguments and builds both adapters. onViewCreated sets a default date range, then
 * after a short delay attaches the bottom adapter and starts the first fetch. Fetch callbacks
 * refill mBottomListItems, which the bottom adapter shares. Each successful accept, reject,
 * withdraw or offer sets shouldRefreshOnExit and reloads the list through reloadData; onDestroy
 * reports that flag to the registered listener. The mode decides the headers, which fetch runs,
 * whether the date filter shows, which menu actions appear and how row status is drawn.
 */
package com.belratro.mobile.android.ess.activities.swapping.packaged_swaps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListEventCellStatusView;
import com.belratro.mobile.android.ess.activities.eventdetails.EventDetailsFragment;
import com.belratro.mobile.android.ess.activities.swapping.OnSwapTradingFragmentDatesEditedListener;
import com.belratro.mobile.android.ess.activities.swapping.OnSwapTradingFragmentShouldRefreshListener;
import com.belratro.mobile.android.ess.adapters.PackagedJobSwapAdapter;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PackagedJobSwapResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersPackagedSwapsTradingFragment extends ESSParentFragment
{
    /**
     * Backing list of the top adapter; onCreateView adds the source package to it once, so the top
     * list shows that single package.
     */
    private ArrayList<PackagedJobSwapResponse> mTopListItems = new ArrayList<PackagedJobSwapResponse>();

    /**
     * Backing list shared by reference with the bottom adapter. Fetch callbacks clear and refill
     * it before notifying, and the context menu handlers index it by the tapped row's position, so
     * both must see the same list.
     */
    private ArrayList<PackagedJobSwapResponse> mBottomListItems = new ArrayList<PackagedJobSwapResponse>();

    private PackagedSwapsTradingTopListAdapter mTopSwapsListViewAdapter;

    /**
     * Built in onCreateView but attached to mBottomSwapsListView only inside the delayed runnable
     * in onViewCreated.
     */
    private PackagedSwapsTradingBottomListAdapter mBottomPackagedSwapsListViewAdapter;

    private ListView mTopSwapsListView;

    private ListView mBottomSwapsListView;

    private TextView mTopListHeaderTextView;

    private TextView mBottomListHeaderTextView;

    private TextView mBottomUpToHeaderTextView;

    // filter
    private TextView	  fromLabelText;
    private TextView	  fromValueText;
    private TextView	  toLabelText;
    private TextView	  toValueText;

    private ImageView imgSearchIcon;
    private FrameLayout filterFrame;
    /**
     * Current filter range; set only through setupSearchFrom/setupSearchTo so the shown text stays
     * in step. Only the my-offers fetch sends these dates to the server.
     */
    private DateTime	 searchFrom;
    private DateTime	 searchTo;

    /**
     * The package being traded, read from the "packagedJobSwapResponse" argument. Its job swapping
     * IDs go into every fetch and into the offer request.
     */
    private PackagedJobSwapResponse	 mSourcePackagedJobSwapResponse;
    /**
     * Read from the "mode" argument and used by every switch in this class; the two values swap
     * which list is fetched and which actions are offered.
     */
    private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode       mMode;
    private OnSwapTradingFragmentShouldRefreshListener mSwapTradingFragmentShouldRefreshListener;

    /**
     * Set by setRefreshOnExit after any successful accept, reject, withdraw or offer, and handed
     * to the listener in onDestroy. It never returns to false while the fragment lives.
     */
    private boolean shouldRefreshOnExit     = false;

    /**
     * set top filter
     */
    private void setTopFilter()
    {

	// Runs from onResume. The filter frame shows only in others-offer mode, the only mode whose
	// fetch (getPackagedJobSwapMyOffers) sends searchFrom and searchTo.
	switch(mMode)
	{
	    case SwapTradingFragmentModeMyOffer:
		// hide top filter
		setFilterVisibility(false);

		break;
	    case SwapTradingFragmentModeOthersOffer:
		// show filter
		setFilterVisibility(true);

		break;

	}
    }

    /**
     * validate the search
     *
     * @param from
     * @param to
     * @return boolean
     */
    public boolean validateSearchFilters(DateTime from, DateTime to)
    {
	// isAfter is strict, so equal instants pass. Example: from 12 Jun 00:00 and to 10 Jun 00:00
	// shows the message and returns false, and the caller keeps the old value.
	if (from.isAfter(to))
	{
	    // the TO date cannot be before the FROM date
	    ((ESSParentActivity)
			    getActivity()).showMessage(getString(R.string.job_swapping_from_to_filter_validation_title),
			    getString(R.string.job_swapping_from_to_filter_validation_message), null, true);

	    return false;
	}
	else
	{
	    return true;

	}
    }

    /**
     * @param onSwapTradingFragmentShouldRefreshListener
     *
     */
    public void setOnSwapTradingFragmentShouldRefreshListener(OnSwapTradingFragmentShouldRefreshListener onSwapTradingFragmentShouldRefreshListener)
    {
	// Receives the refresh flag from onDestroy; if none is set, the flag is dropped.
	this.mSwapTradingFragmentShouldRefreshListener = onSwapTradingFragmentShouldRefreshListener;
    }

    /**
     * initiate the search nodes
     */
    private void setupSearchFilter(DateTime from, DateTime to)
    {
	// Sets the "from" value first, then the "to" value; each call stores the date and writes its
	// label.
	setupSearchFrom(from);
	setupSearchTo(to);
    }

    /**
     * sets up "from" search value
     *
     * @param from
     */
    private void setupSearchFrom(DateTime from)
    {
	this.searchFrom = from;
	// Joda pattern with short day name, two-digit day and short month, for example "Mon 05 Jun" in
	// an English locale.
	fromValueText.setText(from.toString("EEE dd MMM"));
    }

    /**
     * sets up "to" search value
     *
     * @param to
     */
    private void setupSearchTo(DateTime to)
    {
	this.searchTo = to;
	toValueText.setText(to.toString("EEE dd MMM"));
    }

    /**
     * getPackagedJobSwapMyOffers
     *
     * @param from
     * @param to
     * @param listOfJobSwappingIDs
     * @param idOfCurrentEmployee
     * @param clearAdapter
     */
    private void getPackagedJobSwapMyOffers(DateTime from, DateTime to,
			    ArrayList<UUID> listOfJobSwappingIDs, UUID idOfCurrentEmployee, final boolean clearAdapter)
    {
	// Builds {From, To, JobSwappingIDs, EmployeeID}, where JobSwappingIDs is a flat array of UUID
	// strings, and posts it. The caller shows the progress dialog and both callbacks hide it. With
	// clearAdapter true the bottom list is replaced, otherwise the results are appended.
	try
	{

	    // request: From, To, JobSwappingIDs (list of ids), EmployeeID
	    JSONObject jObjectJobSwappingIDs = new JSONObject();
	    JSONArray arrayJobSwappingIDs = new JSONArray();

	    // Both dates go through SSDateUtils, so the server receives its own string format rather
	    // than Joda's default toString.
	    jObjectJobSwappingIDs.put("From", SSDateUtils.dateTimeToSSString(from));
	    jObjectJobSwappingIDs.put("To", SSDateUtils.dateTimeToSSString(to));

	    for(UUID id : listOfJobSwappingIDs)
	    {
		arrayJobSwappingIDs.put(id.toString());
	    }

	    jObjectJobSwappingIDs.put("JobSwappingIDs", arrayJobSwappingIDs);
	    jObjectJobSwappingIDs.put("EmployeeID", idOfCurrentEmployee.toString());

	    ESSApplication.getHTTPRequestsHandler().getPackagedJobSwapMyOffers(jObjectJobSwappingIDs, new HTTPResponseHandler()
	    {
		// Runs after the request; the activity may be gone by then, hence the null check before
		// hiding the dialog.
		@Override public void onSuccess(JSONObject response)
		{
		    // stop progress dialog
		    if (getActivity() != null)
			((ESSParentActivity) getActivity()).hideProgressDialog();

		    ArrayList<PackagedJobSwapResponse> responseList = JSONResponseHelper.processGetPackagedJobSwapMyOffersResponse(response);

		    // A null parse result leaves the list as it is. isAdded skips the update when the
		    // fragment has already been detached, so a late response does not touch an adapter
		    // that is no longer shown.
		    if (responseList != null && OthersPackagedSwapsTradingFragment.this.isAdded())
		    {
			// Clearing is done here rather than before the request, so the old rows stay visible
			// until new data arrives and stay if the call fails.
			if(clearAdapter)
			    mBottomListItems.clear();

			// add items
			mBottomListItems.addAll(responseList);
			mBottomPackagedSwapsListViewAdapter.notifyDataSetChanged();
		    }

		}

		@Override public void onFailure()
		{
		    // stop progress dialog
		    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

		}
	    });
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    // Any exception while building the JSON (for example a null ID list or employee ID) ends
	    // here; no request is sent, and the progress dialog the caller showed is not hidden by
	    // this method.
	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * getPackagedJobSwapOthersOffers
     *
     * @param listOfJobSwappingIDs
     * @param idOfCurrentEmployee
     * @param clearAdapter
     */
    private void getPackagedJobSwapOthersOffers(ArrayList<UUID> listOfJobSwappingIDs, UUID idOfCurrentEmployee, final boolean clearAdapter)
    {
	// Same flow as getPackagedJobSwapMyOffers, but the request has no From/To, so the date filter
	// does not affect this list.
	try
	{

	    // request: JobSwappingIDs (list of ids), EmployeeID
	    JSONObject jObjectJobSwappingIDs = new JSONObject();
	    JSONArray arrayJobSwappingIDs = new JSONArray();

	    for(UUID id : listOfJobSwappingIDs)
	    {
		arrayJobSwappingIDs.put(id.toString());
	    }

	    jObjectJobSwappingIDs.put("JobSwappingIDs", arrayJobSwappingIDs);
	    jObjectJobSwappingIDs.put("EmployeeID", idOfCurrentEmployee.toString());

	    ESSApplication.getHTTPRequestsHandler().getPackagedJobSwapOthersOffers(jObjectJobSwappingIDs, new HTTPResponseHandler()
	    {
		@Override public void onSuccess(JSONObject response)
		{
		    // stop progress dialog
		    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

		    // Parsed with the same helper as the my-offers response, so both endpoints must return
		    // the shape that helper reads for the bottom list to fill.
		    ArrayList<PackagedJobSwapResponse> responseList = JSONResponseHelper.processGetPackagedJobSwapMyOffersResponse(response);

		    if (responseList != null && OthersPackagedSwapsTradingFragment.this.isAdded())
		    {
			if(clearAdapter)
			    mBottomListItems.clear();

			// add items
			mBottomListItems.addAll(responseList);
			mBottomPackagedSwapsListViewAdapter.notifyDataSetChanged();
		    }

		}

		@Override public void onFailure()
		{
		    // stop progress dialog
		    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

		}
	    });
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * fetch needed data on demand
     */
    private void reloadData()
    {
	// Used by the search icon and after every successful context action. My-offer mode loads
	// others' offers and others-offer mode loads the user's own offers, matching the first load in
	// onViewCreated, and always with clearAdapter true so the list is replaced.
	switch(mMode)
	{
	    case SwapTradingFragmentModeMyOffer:
		// get packaged swap offers
		// then update bottom list

		reloadOthersPackagedJobSwapOffersData();
		break;
	    case SwapTradingFragmentModeOthersOffer:
		// get my packaged swap offers
		// then update bottom list

		reloadMyPackagedJobSwapOffersData();
		break;
	}
    }

    /**
     * reloadMyPackagedJobSwapOffersData
     */
    private void reloadMyPackagedJobSwapOffersData()
    {
	// start progress dialog
	((ESSParentActivity) getActivity()).showProgressDialog();

	// reload data
	getPackagedJobSwapMyOffers(searchFrom, searchTo,
		mSourcePackagedJobSwapResponse.getJobSwappingIDs(), ESSPreferences.EmployeeID(), true);
    }

    /**
     * reloadOthersPackagedJobSwapOffersData
     */
    private void reloadOthersPackagedJobSwapOffersData()
    {
	// start progress dialog
	((ESSParentActivity) getActivity()).showProgressDialog();

	// reload data

	getPackagedJobSwapOthersOffers(mSourcePackagedJobSwapResponse.getJobSwappingIDs(), ESSPreferences.EmployeeID(), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
	// onCreateView has already run, so the value text views that setupSearchFilter writes to exist
	// here.
	super.onViewCreated(view, savedInstanceState);

	// Default range runs from now to ten days later. "from" keeps the current time of day, while
	// dates picked later start at midnight.
	setupSearchFilter(DateTime.now(), DateTime.now().plusDays(10));

	// add listeners
	setupDatePickerListeners();

	// sync list view and adapter
	new Handler().postDelayed(new Runnable()
	{
	    @Override public void run()
	    {
		mBottomSwapsListView.setAdapter(mBottomPackagedSwapsListViewAdapter);

		switch(mMode)
		{
		    case SwapTradingFragmentModeMyOffer:

			// get packaged swap offers
			// then update bottom list
			getPackagedJobSwapOthersOffers(mSourcePackagedJobSwapResponse.getJobSwappingIDs(), ESSPreferences.EmployeeID(), true);

			break;
		    case SwapTradingFragmentModeOthersOffer:

			// get my packaged swap offers
			// then update bottom list
			getPackagedJobSwapMyOffers(searchFrom, searchTo, mSourcePackagedJobSwapResponse.getJobSwappingIDs(),
					ESSPreferences.EmployeeID(), true);

			break;
		}

	    }
	}, 200);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// The views from this layout are cached in fields here; the rest of the fragment reads them
	// through those fields.
	View root = inflater.inflate(R.layout.packaged_swaps_trading_fragment_layout, container, false);

	// set labels
	fromLabelText = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_from_label);
	fromValueText = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_from_value);

	toLabelText = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_to_label);
	toValueText = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_to_value);

	// frame
	filterFrame = (FrameLayout) root.findViewById(R.id.packaged_swaps_trading_fragment_filter_container);

	imgSearchIcon = (ImageView)root.findViewById(R.id.packaged_swaps_trading_fragment_search_icon);

	try
	{
	    // A missing bundle or a wrong type throws here and is reported through notifyForError; the
	    // fields then stay null and the block below is skipped.
	    mSourcePackagedJobSwapResponse = getArguments().getParcelable("packagedJobSwapResponse");
	    mMode = (OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode) getArguments().getSerializable("mode");

	}
	catch(Exception e)
	{
	    e.printStackTrace();

	    ESSApplication.notifyForError(null);
	}

	// Lists, headers and adapters are set up only when both arguments arrived; otherwise the bare
	// layout is returned.
	if(mSourcePackagedJobSwapResponse != null && mMode != null)
	{
	    mTopSwapsListView = (ListView) root.findViewById(R.id.packaged_swaps_trading_fragment_top_listview);
	    mBottomSwapsListView = (ListView) root.findViewById(R.id.packaged_swaps_trading_fragment_bottom_listview);
	    mTopListHeaderTextView = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_top_listview_header_textview);
	    mBottomListHeaderTextView = (TextView) root.findViewById(R.id.packaged_swaps_trading_fragment_bottom_listview_header_textview);
	    mBottomUpToHeaderTextView = (TextView) root.findViewById(R.id.swaps_trading_fragment_bottom_header_textview);

	    // register the bottom list with a context menu
	    registerForContextMenu(mBottomSwapsListView);

	    // top adapter
	    mTopListItems.add(mSourcePackagedJobSwapResponse);
	    mTopSwapsListViewAdapter = new PackagedSwapsTradingTopListAdapter(getActivity(), mTopListItems, mMode);
	    mTopSwapsListView.setAdapter(mTopSwapsListViewAdapter);
	    // Long press is turned off on both lists, so a tap (through the item click listener below)
	    // is the only way to open the bottom context menu.
	    mTopSwapsListView.setLongClickable(false);

	    // bottom adapter, attached to the list view later in onViewCreated
	    mBottomPackagedSwapsListViewAdapter = new PackagedSwapsTradingBottomListAdapter(getActivity(), mBottomListItems, mMode);
	    mBottomSwapsListView.setLongClickable(false);
	    mBottomSwapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		    // Opens the menu built in onCreateContextMenu for the tapped row instead of handling
		    // the click directly.
		    view.showContextMenu();
		}
	    });

	    // The two modes differ only in header texts; the search icon runs reloadData in both.
	    switch(mMode)
	    {
		case SwapTradingFragmentModeMyOffer:
		    mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_mine_label));
		    mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_others_offered_label));

		    imgSearchIcon.setOnClickListener(new View.OnClickListener()
		    {
			@Override
			public void onClick(View v)
			{
			    reloadData();
			}
		    });

		    break;
		case SwapTradingFragmentModeOthersOffer:
		    mTopListHeaderTextView.setText(getString(R.string.swap_trading_fragment_for_label));
		    mBottomListHeaderTextView.setText(getString(R.string.swap_trading_fragment_i_would_offer_from_mine));

		    imgSearchIcon.setOnClickListener(new View.OnClickListener()
		    {
			@Override
			public void onClick(View v)
			{
			    reloadData();
			}
		    });
		    break;
	    }
	}

	return root;
    }

    /**
     * Casts the host to CalendarListActivity, so this fragment must be hosted by that activity or
     * onResume throws.
     */
    @Override public void onResume()
    {
	// set fragment title
	((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.swap_trading_fragment_title));

	// hide drawer indicator
	((CalendarListActivity) getActivity()).setActionBarWithBackButtonOnly();

	// Reapplies the filter visibility on each resume, after the mode has been read in
	// onCreateView.
	setTopFilter();

	// super.onResume runs after the toolbar and filter updates.
	super.onResume();
    }

    /**
     * show event details fragment
     *
     * @param event
     */
    private void showEventDetails(Event event)
    {
	// The tag lookup keeps a second details fragment from being stacked while one is already
	// shown.
	FragmentActivity activity = getActivity();

	// - show event details fragment
	if (activity != null && activity.getSupportFragmentManager().findFragmentByTag("eventDetailsFragment") == null)
	{
	    // create the fragment
	    EventDetailsFragment fragment = new EventDetailsFragment();

	    // init fragment transaction
	    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

	    // set the animation
	    fragmentTransaction
			    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

	    // add the fragment to the activity root layout
	    fragmentTransaction.add(R.id.calendar_list_activity_root_layout, fragment, "eventDetailsFragment");

	    // add the fragment transaction to the back stack
	    fragmentTransaction.addToBackStack("eventDetailsFragment");

	    // init and bundle data for the new fragment
	    Bundle bundle = new Bundle();
	    // The details fragment reads its event from the "event" argument.
	    bundle.putParcelable("event", event);
	    fragment.setArguments(bundle);

	    // commit changes
	    fragmentTransaction.commit();

	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
	// menuInfo is an AdapterContextMenuInfo because the menu was registered on a ListView; its
	// position indexes mBottomListItems.
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	if (ESSLog.DEBUG)
	{
	    Log.i("ESS.Android", "Tap Location: " + info.position);
	}

	// set menu title
	PackagedJobSwapResponse packagedJobSwapResponse = mBottomListItems.get(info.position);

	// The header text is whatever toString of the package returns.
	menu.setHeaderTitle(packagedJobSwapResponse.toString());

	// pick the swap entry that carries the status
	int which = 0;
	if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == null &&
	    ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getJobSwapping().getStatus() != null )
	{
	    which = 1;
	}
	else
	{
	    which = 0;
	}

	switch (mMode)
	{
	    case SwapTradingFragmentModeMyOffer:
		// if it is rejected don't add context menu
		// if it is accepted add "unselect" menu action
		// if it is pending add "select" and "unselect" menu item

		if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(which)).getJobSwapping().getStatus() != null )
		{
		    if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(which)).getJobSwapping().getStatus() == 0 ) // pending
		    {
			menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu,
					R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action, 0,
					getString(R.string.swap_trading_fragment_context_menu_select));
			menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu,
					R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action, 0,
					getString(R.string.swap_trading_fragment_context_menu_unselect));
		    }
		    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(which)).getJobSwapping().getStatus() == 1 ) // accepted
		    {
			menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu,
					R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action, 0,
					getString(R.string.swap_trading_fragment_context_menu_unselect));
		    }
		}

		break;
	    case SwapTradingFragmentModeOthersOffer:
		{
		    // In others-offer mode status 6 adds no action. Any other status, including null,
		    // offers withdraw when the package was already offered and offer when it was not.
		    if(( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(which)).getJobSwapping().getStatus() != null && ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(which)).getJobSwapping().getStatus() == 6 ))
		    {
			    // denied offers have no actions
		    }
		    else
		    {
				// isOffered comes from the package object itself, so the choice between withdraw
				// and offer follows the last fetched data.
				if (packagedJobSwapResponse.isOffered()) // it has been offered before, needs "withdraw" action
				{
					menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu,
							R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action, 0,
							getString(R.string.swap_trading_fragment_context_menu_withdraw));
				} else // it has not been offered before, needs "offer" action
				{
					menu.add(R.id.swaps_trading_fragment_swaps_action_context_menu,
							R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action, 0,
							getString(R.string.swap_trading_fragment_context_menu_offer));
				}
		    }
		}

		break;
	}

	super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
	// Items from other menu groups go to super so other handlers can take them; this group's items
	// are consumed with true.
	if (item.getGroupId() == R.id.swaps_trading_fragment_swaps_action_context_menu)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    // The position refers to the current mBottomListItems; a reload that has replaced the list
	    // in between would point at a different row.
	    PackagedJobSwapResponse packagedJobSwapResponse = mBottomListItems.get(info.position);

	    // accept
	    if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_accept_action)
	    {
		contextMenuAcceptAction(packagedJobSwapResponse);
	    }
	    // reject
	    else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_reject_action)
	    {
		contextMenuRejectAction(packagedJobSwapResponse);
	    }
	    // withdraw
	    else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_withdraw_action)
	    {
		contextMenuWithdrawOfferAction(packagedJobSwapResponse);
	    }
	    // offer
	    else if(item.getItemId() == R.id.swaps_trading_fragment_swaps_action_context_menu_offer_action)
	    {
		contextMenuOfferAction(packagedJobSwapResponse);
	    }

	    // Returns true for any item of this group, even an unmatched ID.
	    return true;
	}


	return super.onContextItemSelected(item);
    }

    /**
     * contextMenuAcceptAction
     *
     * @param packagedJobSwapResponse
     */
    private void contextMenuAcceptAction(PackagedJobSwapResponse packagedJobSwapResponse)
    {
	// accept

	try {

	    // request: JobSwappingIDs (list of {ID})
	    ArrayList<UUID> listOfJobSwappingIDs = packagedJobSwapResponse.getJobSwappingIDs();

	    // Request body is {JobSwappingIDs: [{ID: "..."}, ...]}, one object per ID of the tapped
	    // package.
	    JSONObject jObjectJobSwappingIDs = new JSONObject();
	    JSONArray arrayJobSwappingIDs = new JSONArray();

	    // Each ID is wrapped in its own object, unlike the fetch requests that send plain strings.
	    // Example: two IDs give [{"ID":"a"},{"ID":"b"}].
	    for (UUID id : listOfJobSwappingIDs) {
		JSONObject jObjectJobSwapID = new JSONObject();
		jObjectJobSwapID.put("ID", id.toString());
		arrayJobSwappingIDs.put(jObjectJobSwapID);
	    }

	    jObjectJobSwappingIDs.put("JobSwappingIDs", arrayJobSwappingIDs);

	    ESSApplication.getHTTPRequestsHandler().acceptPackagedJobSwappingOffer(jObjectJobSwappingIDs,
			    new HTTPResponseHandler()
			    {
				// Order matters: the flag is set first so onDestroy reports it even if the
				// fragment is detached; reloadData then runs only while the fragment is attached.
				@Override
				public void onSuccess(JSONObject response)
				{
				    // on refresh set flag true
				    setRefreshOnExit();

				    // stop progress dialog
				    if (getActivity() != null)
					((ESSParentActivity) getActivity()).hideProgressDialog();

				    // reload data
				    if (OthersPackagedSwapsTradingFragment.this.isAdded())
					reloadData();
				}

				@Override
				public void onFailure()
				{
				    // stop progress dialog
				    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

				}
			    });
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * contextMenuRejectAction
     */
    private void contextMenuRejectAction(PackagedJobSwapResponse packagedJobSwapResponse)
    {
	// reject
	try {

	    // request: JobSwappingIDs (list of {ID})
	    ArrayList<UUID> listOfJobSwappingIDs = packagedJobSwapResponse.getJobSwappingIDs();

	    // Same body as the accept request, sent to the reject endpoint.
	    JSONObject jObjectJobSwappingIDs = new JSONObject();
	    JSONArray arrayJobSwappingIDs = new JSONArray();

	    for (UUID id : listOfJobSwappingIDs) {
		JSONObject jObjectJobSwapID = new JSONObject();
		jObjectJobSwapID.put("ID", id.toString());
		arrayJobSwappingIDs.put(jObjectJobSwapID);
	    }
	    jObjectJobSwappingIDs.put("JobSwappingIDs", arrayJobSwappingIDs);

	    // On success the same flag, dialog and reload steps run as for accept.
	    ESSApplication.getHTTPRequestsHandler().rejectPackagedJobSwappingOffer(jObjectJobSwappingIDs,
			    new HTTPResponseHandler()
			    {
				@Override
				public void onSuccess(JSONObject response)
				{
				    // on refresh set flag true
				    setRefreshOnExit();

				    // stop progress dialog
				    if (getActivity() != null)
					((ESSParentActivity) getActivity()).hideProgressDialog();

				    // reload data
				    if (OthersPackagedSwapsTradingFragment.this.isAdded())
					reloadData();
				}

				@Override
				public void onFailure()
				{
				    // stop progress dialog
				    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

				}
			    });

	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * contextMenuWithdrawOfferAction
     */
    private void contextMenuWithdrawOfferAction(PackagedJobSwapResponse packagedJobSwapResponse)
    {
	// withdraw offer
	try
	{
	    // request: IDs (list of {ID}, one per job swapping)
	    JSONArray jArray = new JSONArray();

	    // IDs are taken from each entry's JobSwapping, one per entry, under the key "IDs" rather
	    // than "JobSwappingIDs".
	    for(JobSwapResponse jobSwapResponse : packagedJobSwapResponse.getSwapListData())
	    {
		JSONObject jObject = new JSONObject();

		jObject.put("ID", jobSwapResponse.getJobSwapping().getJobSwappingID().toString());

		// add object to the array
		jArray.put(jObject);
	    }

	    JSONObject jObject = new JSONObject();

	    jObject.put("IDs", jArray);

	    // start progress dialog
	    ((ESSParentActivity) getActivity()).showProgressDialog();

	    // The dialog was shown just before this call. On the success path it is left up here,
	    // because reloadData shows it again and the fetch callbacks hide it.
	    ESSApplication.getHTTPRequestsHandler().withdrawPackagedJobSwapping(jObject, new HTTPResponseHandler()
	    {
		@Override public void onSuccess(JSONObject response)
		{
		    // on refresh set flag true
		    setRefreshOnExit();

		    // The response must pass processUpdateJobSwappingOfferResponse and the fragment must
		    // be attached for a reload; otherwise only the dialog is hidden. The refresh flag is
		    // set either way.
		    if (JSONResponseHelper.processUpdateJobSwappingOfferResponse(response) && OthersPackagedSwapsTradingFragment.this.isAdded())
		    {
			// reload data
			reloadData();
		    }
		    else if (getActivity() != null)
		    {
			// stop progress dialog
			((ESSParentActivity) getActivity()).hideProgressDialog();
		    }
		}

		@Override public void onFailure()
		{
		    // stop progress dialog
		    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
		}

	    });

	}
	catch(Exception e)
	{
	    e.printStackTrace();

	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * contextMenuOfferAction
     */
    private void contextMenuOfferAction(PackagedJobSwapResponse packagedJobSwapResponse)
    {
	// offer

	// start progress dialog
	((ESSParentActivity) getActivity()).showProgressDialog();

	// The body pairs the source package's IDs and the employee ID with one {AnchorDay, EntityID}
	// entity per swap entry of the chosen package.
	try {

			    // request: JobSwappingIDs of the source package, EmployeeID,
			    // Entities (AnchorDay, EntityID) of the offered package
			    ArrayList<UUID> listOfJobSwappingIDs = mSourcePackagedJobSwapResponse.getJobSwappingIDs();

			    // The source package's IDs are put into the array as UUID objects, not as strings
			    // as in the fetch requests.
			    JSONObject jObjectJobSwappingIDs = new JSONObject();
			    JSONArray arrayJobSwappingIDs = new JSONArray();

			    for (UUID id : listOfJobSwappingIDs) {
				arrayJobSwappingIDs.put(id);
			    }

			    jObjectJobSwappingIDs.put("JobSwappingIDs", arrayJobSwappingIDs);
			    jObjectJobSwappingIDs.put("EmployeeID", ESSPreferences.EmployeeID());

			    // build entities array

			    JSONArray jArray = new JSONArray();

			    // j walks the chosen package's entries in order, so entity j matches entry j.
			    // Example: two entries give two entity objects.
			    for(int j = 0; j<packagedJobSwapResponse.getSwapListData().size(); j++)
			    {
				JobSwapResponse jobSwapResponse = packagedJobSwapResponse.getSwapListData().get(j);

				JSONObject jObject = new JSONObject();

				// job swapping anchor day
				jObject.put("AnchorDay", packagedJobSwapResponse.getSwapListData().get(j).getJobSwapping().getAnchorDay());

				// swap entity id, empty uuid when missing

				if(jobSwapResponse.getEvent().getEventID() == null)
				{
				    jObject.put("EntityID", new UUID(0,0));
				}
				else
				{
				    jObject.put("EntityID", packagedJobSwapResponse.getSwapListData().get(j).getEvent().getEventID());
				}

				// add object to the array
				jArray.put(jObject);
			    }

			    // The entities array is added after the loop, so every entry is already in it.
			    jObjectJobSwappingIDs.put("Entities", jArray);

			    ESSApplication.getHTTPRequestsHandler().offerPackagedJobSwapping(jObjectJobSwappingIDs, new HTTPResponseHandler()
			    {
				@Override public void onSuccess(JSONObject response)
				{
				    // on refresh set flag true
				    setRefreshOnExit();

				    // Same result handling as withdraw, but checked with
				    // processOfferJobSwappingResponse.
				    if (JSONResponseHelper.processOfferJobSwappingResponse(response) && OthersPackagedSwapsTradingFragment.this.isAdded())
				    {
					// reload data
					reloadData();
				    }
				    else if (getActivity() != null)
				    {
					// stop progress dialog
					((ESSParentActivity) getActivity()).hideProgressDialog();
				    }
				}

				@Override public void onFailure()
				{
				    // stop progress dialog
				    if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();
				}

			    });
	}
	catch(Exception e)
	{
	    e.printStackTrace();

	    ESSApplication.notifyForError(null);
	}

    }

    /**
     * setup date pickers listener to show the DatePicker dialog when a label or a value is clicked
     */
    private void setupDatePickerListeners()
    {
	// Both listeners validate against the other bound before storing, so a pick that would put
	// from after to is rejected and the previous value stays.
	DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
	    @Override
	    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth)
	    {
		// Only a pick made while the picker is on screen is accepted.
		if (picker.isShown()) // only react while the picker is shown
		{
		    // DatePicker months are zero-based and Joda's are one-based. Example: choosing March
		    // gives monthOfYear 2, which becomes month 3 at 00:00.
		    DateTime dateTime = new DateTime(year, monthOfYear+1, dayOfMonth, 0, 0);

		    if(validateSearchFilters(dateTime, searchTo))
		    {
			setupSearchFrom(dateTime);
		    }
		}
	    }
	};

	DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
	    @Override
	    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth)
	    {
		if (picker.isShown()) // only react while the picker is shown
		{
		    DateTime dateTime = new DateTime(year, monthOfYear+1, dayOfMonth, 0, 0);

		    if(validateSearchFilters(searchFrom, dateTime))
		    {
			setupSearchTo(dateTime);
		    }
		}
	    }
	};

	// add listeners now
	setupDatePickerSetListener(fromLabelText, true, fromDatePickerListener);
	// Both the label and the value text open the same picker for each bound.
	setupDatePickerSetListener(fromValueText, true, fromDatePickerListener);

	setupDatePickerSetListener(toLabelText, false, toDatePickerListener);
	setupDatePickerSetListener(toValueText, false, toDatePickerListener);

    }

    /**
     * add OnClickListener to a view
     *
     * @param view
     * @param isFrom
     * @param listener
     */
    private void setupDatePickerSetListener(View view, final boolean isFrom, final DatePickerDialog.OnDateSetListener listener)
    {

	// The picker opens on the current filter date, so the user starts from the value they see.
	view.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		// get date
		DateTime dt = isFrom ? searchFrom : searchTo;

		int year, month, day;

		// set date and time
		if (dt != null)
		{

		    year = dt.getYear();
		    // Converts Joda's one-based month back to the picker's zero-based month. Example: June
		    // (6) becomes 5.
		    month = dt.getMonthOfYear()-1;
		    day = dt.getDayOfMonth();

		}
		else // set current date
		{
		    // Falls back to today when no date is set yet; Calendar.MONTH is already zero-based.
		    Calendar c = Calendar.getInstance();

		    year = c.get(Calendar.YEAR);
		    month = c.get(Calendar.MONTH);
		    day = c.get(Calendar.DAY_OF_MONTH);
		}

		// Holo light dialog theme with a transparent window background.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth,
				listener, year, month, day);

		((DatePickerDialog)datePickerDialog).getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		datePickerDialog.show();
	    }
	});
    }

    /**
     * sets the flag for refresh on exit true
     */
    private void setRefreshOnExit()
    {
	// Called from every successful action callback; onDestroy reads the flag.
	shouldRefreshOnExit = true;
    }

    /**
     * show/hide filter
     *
     * @param isVisible
     */
    private void setFilterVisibility(boolean isVisible)
    {
	// GONE also removes the frame's space from the layout, unlike INVISIBLE.
	filterFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy()
    {
	// The listener is called after super.onDestroy with whether any action changed server data
	// during this visit.
	super.onDestroy();

	if(mSwapTradingFragmentShouldRefreshListener != null)
	    mSwapTradingFragmentShouldRefreshListener.OnSwapTradingFragmentShouldRefresh(shouldRefreshOnExit);

    }

    /**
     * Draws the single source package row and wires its two event-detail arrows; the status bar is
     * always grey.
     */
    public class PackagedSwapsTradingTopListAdapter extends PackagedJobSwapAdapter
    {
	private List<PackagedJobSwapResponse> mListItems = new ArrayList<>();

	public PackagedSwapsTradingTopListAdapter(final Context context, List<PackagedJobSwapResponse> results, OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode)
	{
	    super(context, results);

	    // Keeps the same list the fragment passed in (mTopListItems), so the rows here are the
	    // fragment's items.
	    mListItems = results;
	}

	@Override
	public int getItemViewType(int position)
	{
	    // The row type comes from the item, so the base adapter can pick a layout per item.
	    return mListItems.get(position).getViewType();
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{

	    try
	    {
		// instanceof is true for any non-null element of this list; a null element goes to the
		// plain super view at the end.
		if(mListItems.get(position) instanceof PackagedJobSwapResponse)
		{
		    View currentView = super.getView(position, convertView, parent);

		    {
			// The first block fills side A from entry 0 and the second fills side B from entry 1,
			// so each package needs two entries.
			final ArrayList<JobSwapResponse> evt = mListItems.get(position).getSwapListData();
			TextView greenRoomBeforeTextView     = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_A);
			TextView greenRoomAfterTextView      = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_A);

			// hide/show gr texts
			greenRoomBeforeTextView.setVisibility(View.GONE);

			greenRoomAfterTextView.setVisibility(View.GONE);

			if (evt.get(0).mGreenRoomInfo != null)
			{
			    String textBeforeNotice = evt.get(0).mGreenRoomInfo.getBeforeText();
			    String textAfterNotice = evt.get(0).mGreenRoomInfo.getAfterText();

			    // An empty note keeps its view hidden. A null note text would throw here and end
			    // in the catch.
			    if (!textBeforeNotice.equals(""))
			    {
				greenRoomBeforeTextView.setVisibility(View.VISIBLE);
				greenRoomBeforeTextView.setText(textBeforeNotice);
			    }

			    if (!textAfterNotice.equals(""))
			    {
				greenRoomAfterTextView.setVisibility(View.VISIBLE);
				greenRoomAfterTextView.setText(textAfterNotice);
			    }
			}

			ImageView eventInfoArrowImageView = (ImageView) currentView.findViewById(R.id.calendar_list_event_cell_arrow_image_view_A);
			// The click captures this row's entry list, so the arrow opens that row's first event.
			eventInfoArrowImageView.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
				showEventDetails(evt.get(0).getEvent());
			    }
			});

		    }

		    {
			final ArrayList<JobSwapResponse> evt = mListItems.get(position).getSwapListData();
			TextView greenRoomBeforeTextView     = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_B);
			TextView greenRoomAfterTextView      = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_B);

			// hide/show gr texts
			greenRoomBeforeTextView.setVisibility(View.GONE);

			greenRoomAfterTextView.setVisibility(View.GONE);

			if (evt.get(1).mGreenRoomInfo != null)
			{
			    String textBeforeNotice = evt.get(1).mGreenRoomInfo.getBeforeText();
			    String textAfterNotice = evt.get(1).mGreenRoomInfo.getAfterText();

			    if (!textBeforeNotice.equals(""))
			    {
				greenRoomBeforeTextView.setVisibility(View.VISIBLE);
				greenRoomBeforeTextView.setText(textBeforeNotice);
			    }

			    if (!textAfterNotice.equals(""))
			    {
				greenRoomAfterTextView.setVisibility(View.VISIBLE);
				greenRoomAfterTextView.setText(textAfterNotice);
			    }
			}

			ImageView eventInfoArrowImageView = (ImageView) currentView.findViewById(R.id.calendar_list_event_cell_arrow_image_view_B);
			eventInfoArrowImageView.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
				showEventDetails(evt.get(1).getEvent());
			    }
			});

		    }

		    CalendarListEventCellStatusView statusIndicatorTextView = (CalendarListEventCellStatusView) currentView
				    .findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);

		    // The top row never shows a status colour; it is always grey.
		    statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));

		    return currentView;
		}
	    }
	    catch(Exception e)
	    {
		// Any exception while decorating reports an error and returns a plain row from the base
		// adapter.
		e.printStackTrace();

		ESSApplication.notifyForError(null);
	    }

	    return super.getView(position, convertView, parent);
	}
    }

    /**
     * Draws each offered package with two sides, A from entry 0 and B from entry 1, and marks the
     * status with a colour and a title suffix.
     */
    public class PackagedSwapsTradingBottomListAdapter extends PackagedJobSwapAdapter
    {
	private OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mMode;

	public PackagedSwapsTradingBottomListAdapter(final Context context, List<PackagedJobSwapResponse> results, OnSwapTradingFragmentDatesEditedListener.SwapTradingFragmentMode mode)
	{
	    super(context, results);

	    // Stored for the status switch in getView; it is the same mode the fragment passed in.
	    mMode = mode;
	}

	/**
	 * These overrides return the base adapter's results unchanged.
	 */
	@Override public int getCount()
	{
	    return super.getCount();
	}

	@Override public Object getItem(int position)
	{
	    return super.getItem(position);
	}

	@Override public long getItemId(int position)
	{
	    return super.getItemId(position);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
	    PackagedJobSwapResponse packagedJobSwapResponse = mListItems.get(position);

	    View currentView = super.getView(position, convertView, parent);

	    // Reads entries 0 and 1 directly, so each row needs at least two entries or getView
	    // throws.
	    final JobSwapResponse evtA = mListItems.get(position).getSwapListData().get(0);
	    final JobSwapResponse evtB = mListItems.get(position).getSwapListData().get(1);

	    TextView greenRoomBeforeTextViewA     = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_A);
	    TextView greenRoomAfterTextViewA      = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_A);
	    TextView greenRoomBeforeTextViewB     = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_before_gr_text_view_B);
	    TextView greenRoomAfterTextViewB      = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_after_gr_text_view_B);

	    ImageView eventInfoArrowImageViewA = (ImageView) currentView.findViewById(R.id.calendar_list_event_cell_arrow_image_view_A);
	    // Listeners are set again on each bind so a recycled view opens the event of its current
	    // row.
	    eventInfoArrowImageViewA.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    showEventDetails(evtA.getEvent());
		}
	    });

	    ImageView eventInfoArrowImageViewB = (ImageView) currentView.findViewById(R.id.calendar_list_event_cell_arrow_image_view_B);
	    eventInfoArrowImageViewB.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    showEventDetails(evtB.getEvent());
		}
	    });

	    // hide/show gr texts
	    greenRoomBeforeTextViewA.setVisibility(View.GONE);

	    // All four green-room texts are reset before the checks below, for the same recycling
	    // reason as in the top adapter.
	    greenRoomAfterTextViewA.setVisibility(View.GONE);

	    greenRoomBeforeTextViewB.setVisibility(View.GONE);

	    greenRoomAfterTextViewB.setVisibility(View.GONE);

	    if (mListItems.get(position).getSwapListData().get(0).mGreenRoomInfo != null)
	    {
		String textBeforeNotice = mListItems.get(position).getSwapListData().get(0).mGreenRoomInfo.getBeforeText();
		String textAfterNotice = mListItems.get(position).getSwapListData().get(0).mGreenRoomInfo.getAfterText();

		if (!textBeforeNotice.equals(""))
		{
		    greenRoomBeforeTextViewA.setVisibility(View.VISIBLE);
		    greenRoomBeforeTextViewA.setText(textBeforeNotice);
		}

		if (!textAfterNotice.equals(""))
		{
		    greenRoomAfterTextViewA.setVisibility(View.VISIBLE);
		    greenRoomAfterTextViewA.setText(textAfterNotice);
		}
	    }

	    if (mListItems.get(position).getSwapListData().get(1).mGreenRoomInfo != null)
	    {
		String textBeforeNotice = mListItems.get(position).getSwapListData().get(1).mGreenRoomInfo.getBeforeText();
		String textAfterNotice = mListItems.get(position).getSwapListData().get(1).mGreenRoomInfo.getAfterText();

		if (!textBeforeNotice.equals(""))
		{
		    greenRoomBeforeTextViewB.setVisibility(View.VISIBLE);
		    greenRoomBeforeTextViewB.setText(textBeforeNotice);
		}

		if (!textAfterNotice.equals(""))
		{
		    greenRoomAfterTextViewB.setVisibility(View.VISIBLE);
		    greenRoomAfterTextViewB.setText(textAfterNotice);
		}
	    }

	    CalendarListEventCellStatusView statusIndicatorTextView = (CalendarListEventCellStatusView) currentView
			    .findViewById(R.id.calendar_list_event_cell_status_indicator_text_view);

	    // Only entry 0's status picks the colour and the label; both sides get the label. Each
	    // case returns the decorated view at once.
	    try
	    {
		switch(mMode)
		{
		    case SwapTradingFragmentModeMyOffer:
			// In my-offer mode only entry 0 needs a status; null gives the plain grey row below.
			if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() != null )
			{
			    if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 0 ) // pending
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));

				//set pending text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				// Appends to whatever title the base adapter set. Example: title "Early shift"
				// becomes "Early shift " plus the pending label.
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));
				// Both events also get a "JobSwappingStatus" metadata value, which goes with the
				// Event when it is passed to the details screen.
				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 1 )  // accepted
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));

				//set selected text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 2 )  // rejected
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));

				//set rejected text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 6 )  // denied
			    {
					statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));

				//set denied text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
				return currentView;
				}
		    	}
			else
			{
			    // A null status gives a grey bar and no suffix.
			    statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
			    return currentView;
			}

			// Reached for a status other than 0, 1, 2 or 6; control then goes to the plain row at
			// the end.
			break;
		    case SwapTradingFragmentModeOthersOffer:
			// In others-offer mode both entries must have a status before any colour is set; the
			// value checks below still read only entry 0.
			if(((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() != null &&
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getJobSwapping().getStatus() != null)
			{
			    if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 0 ) // pending
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_orange_color));

				//set pending text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label);
				titleTextA.setText(text);

				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_pending_label);
				titleTextB.setText(text);

				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_pending_details_label)));

				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 1 )  // accepted
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_green_color));

				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_selected_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_selected_details_label)));
				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 2 )  // rejected
			    {
				statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));

				//set rejected text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_rejected_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_rejected_details_label)));
				return currentView;
			    }
			    else if( ((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getJobSwapping().getStatus() == 6 )  // denied
			    {
					statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_red_color));

				//set denied text
				TextView titleTextA = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_A);
				String text = titleTextA.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label);
				titleTextA.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(0)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));

				TextView titleTextB = (TextView) currentView.findViewById(R.id.calendar_list_event_cell_title_text_view_B);
				text = titleTextB.getText() + " " + getString(R.string.swap_trading_fragment_row_denied_label);
				titleTextB.setText(text);
				// save status in event metadata
				((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().setEventMetadata(
					((JobSwapResponse)packagedJobSwapResponse.getSwapListData().get(1)).getEvent().getEventMetadata().put("JobSwappingStatus", getString(R.string.swap_trading_fragment_row_denied_details_label)));
				return currentView;
				}
		    	}
			else
			{
			    // If either status is null, the row is grey with no suffix.
			    statusIndicatorTextView.setStatusColor(getResources().getColor(R.color.calendar_list_status_grey_color));
			    return currentView;
			}

			break;
		}
	    }
	    catch(JSONException e)
	    {
		e.printStackTrace();

		// After a JSONException, or a status with no case, the method returns a fresh base row,
		// not currentView, so suffixes already added are not shown.
		ESSApplication.notifyForError(null);
	    }

	    // unknown status: fall back to the plain row
	    return super.getView(position, convertView, parent);
	}
    }

}
