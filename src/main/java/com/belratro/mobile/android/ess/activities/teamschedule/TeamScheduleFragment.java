/*
 * Shows a searchable, paged list of employees and opens a calendar list fragment for the one
 * tapped. Each keystroke in the search view restarts a one-second delayed search. When that search
 * fires, it clears the list, bumps the search generation and requests the first page under a
 * progress dialog. Scrolling near the end requests the next page, using the current list size as
 * offset, with a footer view as the loader. Replies are dropped if a newer search started since
 * they were sent, and mIsSearching keeps a page request from overlapping one in flight.
 */
package com.belratro.mobile.android.ess.activities.teamschedule;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListFragment;
import com.belratro.mobile.android.ess.datamodel.Employee;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.SearchEmployeesByNameResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.controls.infinitescrolllist.InfiniteScrollListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeamScheduleFragment extends ESSParentFragment {

	/**
	 * Shared with the adapter, which reads rows from this same list; its size is also the offset
	 * sent with the next page request.
	 */
	private ArrayList<Employee> mEmployeesArray = new ArrayList<Employee>();
	private TeamScheduleFragmentListAdapter mEmployeesListAdapter;

	private ListView mEmployeesListView;
	private SearchView mSearchView;

	private View mLoadingFooterView;

	/**
	 * Set once a reply shows the server has no more rows, which stops paging until the next new
	 * search resets it.
	 */
	private boolean mLastSearchResultIsShown = false;
	/**
	 * True while a request is in flight; loadMore checks it so only one page request runs at a
	 * time.
	 */
	private boolean mIsSearching;
	/**
	 * Incremented by every new search, so replies to requests of an earlier search are ignored.
	 */
	private int mSearchGeneration;
	/**
	 * Kept so later pages continue the same query that the first page used.
	 */
	private String mSearchQuery = "";

	private Handler mSearchHandler;
	private static final int AUTO_SEARCH_INTERVAL = 1000;
	private static final int ITEMS_PER_PAGE = 30;
	/**
	 * Cleared when an employee is tapped so a second tap cannot push another calendar fragment;
	 * onFragmentResume sets it again.
	 */
	private boolean enableTouch = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View theView = inflater.inflate(R.layout.team_schedule_fragment, container, false);

		mEmployeesListView = (ListView) theView.findViewById(R.id.team_schedule_fragment_pull_to_refresh_list);
		mSearchView = (SearchView) theView.findViewById(R.id.team_schedule_fragment_search_editText);
		((SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.belratro_blue));
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setQueryHint(getString(R.string.team_schedule_fragment_search_edittext_hint));
		mSearchHandler = new Handler();

		// Styles the platform's inner search text field, looked up by its system id; any failure
		// is swallowed so the view still works unstyled.
		try {
			int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			AutoCompleteTextView textView = (AutoCompleteTextView) mSearchView.findViewById(id);
			textView.setHintTextColor(getResources().getColor(R.color.team_schedule_fragment_search_edittext_text_color));
			textView.setTextColor(getResources().getColor(R.color.team_schedule_fragment_search_edittext_text_color));
		} catch (Exception e) { }

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Both branches restart the delay, since startAutoSearch already drops a pending
				// run, so each keystroke pushes the search back by AUTO_SEARCH_INTERVAL.
				if (!mIsSearching) {
					startAutoSearch(query);
				} else {
					stopAutoSearch();
					startAutoSearch(query);
				}
				return false;
			}
		});

		mLoadingFooterView = inflater.inflate(R.layout.calendar_list_footer, null);
		mEmployeesListView.setOnScrollListener(new InfiniteScrollListener(5) {
			@Override
			public void loadMore(int page, int totalItemsCount) {
				// Pages only while more rows remain and no request is running; the next page loads
				// behind the footer rather than the progress dialog.
				if (!mLastSearchResultIsShown && !mIsSearching) {
					mIsSearching = true;
					mEmployeesListView.addFooterView(mLoadingFooterView);
					mEmployeesListView
							.setSelection(mEmployeesListAdapter.getCount() - 1);
					searchEmployees(mSearchQuery, false);
				}
			}
		});

		mEmployeesListAdapter = new TeamScheduleFragmentListAdapter(getActivity(), mEmployeesArray);
		mEmployeesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
										int position, long id) {

					// Taps beyond the employee count are ignored, such as one on the loading
					// footer at position mEmployeesArray.size().
					if (enableTouch && position < mEmployeesArray.size()) {
						setEnabledTouches(false);
						mSearchView.clearFocus();
						Employee theEmployee = mEmployeesArray.get(position);

						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
								R.anim.slide_in_left, R.anim.slide_out_right);

						CalendarListFragment calendarListFragment = new CalendarListFragment();
						// The calendar fragment is added over this one and put on the back stack,
						// so pressing back removes it and shows this list again.
						transaction.add(R.id.calendar_list_activity_root_layout,
								calendarListFragment, "calendarListFragment");
						Bundle calendarListFragmentBundle = new Bundle();
						calendarListFragmentBundle.putParcelable("employee", theEmployee);
						calendarListFragment.setArguments(calendarListFragmentBundle);
						transaction.addToBackStack("calendarListFragment");
						transaction.commit();
					}
				}
			});
		mEmployeesListView.setAdapter(mEmployeesListAdapter);


		// Initial load: empty query, offset 0, with the progress dialog.
		searchEmployees(mSearchQuery, true);

		return theView;
	}

	/**
	 * Bumping mSearchGeneration first makes replies of any request still in flight be ignored.
	 * Clearing the adapter empties mEmployeesArray, the list it wraps, so the new request starts
	 * at offset 0.
	 */
	Runnable mAutoSearch = new Runnable() {
		@Override
		public void run() {
			mIsSearching = true;
			mLastSearchResultIsShown = false;
			mSearchGeneration++;
			mEmployeesListView.removeFooterView(mLoadingFooterView);
			mEmployeesListAdapter.clear();
			searchEmployees(mSearchQuery, true);
		}
	};

	public void startAutoSearch(String query) {
		this.mSearchQuery = query;
		mSearchHandler.removeCallbacks(mAutoSearch);
		mSearchHandler.postDelayed(mAutoSearch, AUTO_SEARCH_INTERVAL);
	}

	public void stopAutoSearch() {
		mSearchHandler.removeCallbacks(mAutoSearch);
	}

	private void searchEmployees(String searchQuery, final boolean showLoader) {
		// Captured at send time; both callbacks compare it with the current generation to tell a
		// stale reply.
		final int generation = mSearchGeneration;
		if (showLoader) {
			((ESSParentActivity) getActivity()).showProgressDialog();
		}

		ESSApplication.getHTTPRequestsHandler().searchEmployeesByName(
				searchQuery, ITEMS_PER_PAGE, mEmployeesArray.size(), new HTTPResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if (generation != mSearchGeneration) {
							return;
						}
						SearchEmployeesByNameResponse theResponse = JSONResponseHelper
								.processSearchEmployeesByName(response);
						if (theResponse != null) {
							if (!isAdded()) {
								return;
							}

							mEmployeesArray.addAll(theResponse.getEmployeesList());

							// Still empty after adding means the first page found nobody, so an
							// alert is shown instead of an empty list.
							if (mEmployeesArray.size() == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity(),
										android.R.style.Theme_Holo_Dialog);
								builder.setTitle(getString(R.string.team_schedule_fragment_no_employees_found_alert_title));
								builder.setMessage(getString(R.string.team_schedule_fragment_no_employees_found_alert_text))
										.setCancelable(false)
										.setNegativeButton(
												getString(R.string.team_schedule_fragment_no_employees_found_alert_ok_text),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});

								AlertDialog theAlert = builder.create();
								theAlert.show();
							} else {
								mEmployeesListAdapter.notifyDataSetChanged();
							}

							// For example, an overall size of 75, an offset of 60 and 15 results
							// give 75 == 75, so this was the last page.
							if (theResponse.getOverallSize() == theResponse.getOffset()
									+ theResponse.getResultSize()) {
								mLastSearchResultIsShown = true;
							}

							mEmployeesListAdapter.notifyDataSetChanged();

							// showLoader marks a first-page request that showed the dialog; page
							// requests showed the footer instead.
							if (showLoader) {
								((ESSParentActivity) getActivity())
										.hideProgressDialog();
							} else {
								mEmployeesListView.removeFooterView(mLoadingFooterView);
							}

							mIsSearching = false;
						} else {
							// A reply that cannot be parsed takes the failure path, so the loader
							// is removed and paging is unblocked.
							onFailure();
						}
					}

					@Override
					public void onFailure() {
						if (generation != mSearchGeneration) {
							return;
						}
						if (showLoader) {
							if (isAdded()) {
								((ESSParentActivity) getActivity())
										.hideProgressDialog();
							}
						} else {
							mEmployeesListView.removeFooterView(mLoadingFooterView);
						}
						// Clearing the flag lets a later scroll retry the same page, since the
						// offset did not change.
						mIsSearching = false;
					}
				});
	}

	private void setEnabledTouches(boolean enabled) {
		enableTouch = enabled;
	}

	@Override
	public void onFragmentResume() {
		// Restores the toolbar and side menu when this fragment shows again, and re-enables the
		// item taps that were blocked on click.
		if (isAdded()) {
			((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.team_schedule_fragment_title));
			((CalendarListActivity) getActivity())
					.setActionBarWithSideMenuAndMessagesButton();
			((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
			((CalendarListActivity) getActivity())
					.setActionBarButtonsEnabled(true);
			setEnabledTouches(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops a delayed search still pending from before the pause.
		stopAutoSearch();
		((CalendarListActivity) getActivity()).getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.team_schedule_fragment_title));
		((CalendarListActivity) getActivity())
				.setActionBarWithSideMenuAndMessagesButton();
		((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
		((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard opened for the search view when leaving the screen.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
	}

}
