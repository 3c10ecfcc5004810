/*
 * Shows a half-screen overlay that lists the events stored for one day, lets the user check
 * several of them and sends one volunteer request for each checked row. onCreateView reads the day
 * from the "currentDate" argument and loads that day's events from the local database into
 * overtimesList, which backs OvertimeArrayAdapter. It also wires the list, the submit button and
 * the dismissing areas. The submit handler shares a reply counter and a success flag across all
 * request callbacks. When the last reply arrives, it hides the progress dialog and, if any request
 * succeeded, notifies the dismiss listener and closes the overlay through the activity's back
 * handling.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.CheckableRelativeLayout;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * onResume casts the host to CalendarListActivity, so it must be one. The dismiss listener must be
 * set with setOnOvertimeHalfScreenFragmentDismissListener before any submission succeeds, because
 * it is called without a null check.
 */
public class CalendarListOvertimeFragment extends ESSParentFragment
{
	private View                                    topTransparentView;
	private View                                    barView;
	private Button                                    submitButton;
	private OvertimeArrayAdapter                      adapter;
	/**
	 * Holds the loaded events. Checked row positions index straight into this list when
	 * submitting.
	 */
	private ArrayList<Event>                          overtimesList;
	private ListView                                  listView;
	
	/**
	 * The day shown, parsed from the "currentDate" argument. It bounds the database query and is
	 * passed back to the dismiss listener.
	 */
	private DateTime                                 currentDate;
	
	private OnOvertimeHalfScreenFragmentDismissListener overtimeHalfScreenFragmentDismiss;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.calendar_list_overtime_fragment, container, false);
            
            // The arguments must carry a "currentDate" string in the form that
            // SSDateUtils.ssStringtoDateTime parses.
            this.currentDate = SSDateUtils.ssStringtoDateTime(getArguments().getString("currentDate"));
            
            listView = (ListView)view.findViewById(R.id.calendar_list_overtime_listView);
            // Starts empty, so if the query below throws, the adapter still gets a list and the
            // empty view is shown.
            overtimesList = new ArrayList<Event>();
            
            // Multiple choice mode lets the ListView itself track which rows are checked. Both
            // getCheckedListItemPositions and the adapter read that state.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            
            try
            {
                    // Queries from the start to the end of currentDate. Both bounds are computed
                    // with the organizational unit's time zone and the schedule day offset, so
                    // both depend on those preferences.
                    overtimesList = (ArrayList<Event>) ESSDatabaseManager.getInstance().getVolunteeringOpportunitiesFromDateToDate(SSDateUtils.startOfDay(currentDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()), SSDateUtils.endOfDay(currentDate, ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
            }
            catch (SQLException e)
            {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
            }
            
            View emptyView = view.findViewById(R.id.calendar_list_overtime_listView_empty_view);
            // Registering a listener, even an empty one, makes the view clickable, so taps on it
            // are consumed here instead of passing to whatever lies beneath.
            emptyView.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View v) 
                    {
                    }
            });
            
            listView.setEmptyView(emptyView);
            
            adapter = new OvertimeArrayAdapter(getActivity(), overtimesList);
            listView.setAdapter(adapter);
            
            TextView dialogTitleTextView = (TextView)view.findViewById(R.id.calendar_list_overtime_bar_title);
            dialogTitleTextView.setText(this.getString(R.string.calendar_list_overtime_view_title));
            
            submitButton = (Button)view.findViewById(R.id.calendar_list_overtime_submit_button);
            submitButton.setVisibility(View.GONE);
            submitButton.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View v) 
                    {
                            // Single-element arrays let the anonymous callbacks below change these
                            // shared values. For example, with 3 rows checked, remaining starts at
                            // 3 and each reply, success or failure, counts it down to 2, 1 and
                            // then 0. Only the reply that reaches 0 finishes the submission.
                            final int[] remaining = {getCheckedListItemPositions().size()};
                            final boolean[] anySucceeded = {false};
                            for (int i=0 ; i<getCheckedListItemPositions().size() ; i++)
                            {
                                    // Checked positions are ascending row indexes. They match
                                    // indexes in overtimesList because the adapter is built
                                    // directly on that list.
                                    Event volunterringEvent = overtimesList.get(getCheckedListItemPositions().get(i));

                                    ((ESSParentActivity)getActivity()).showProgressDialog();

                                    (ESSApplication.getHTTPRequestsHandler()).volunteerForVolunteeringOpportunity(volunterringEvent.getEventID(), volunterringEvent.getStarts(), volunterringEvent.getEnds(), ESSPreferences.EmployeeID(), new HTTPResponseHandler()
                                    {
                                            @Override
                                            public void onSuccess(JSONObject response)
                                            {
                                                    // A non-null result from the response helper counts
                                                    // as success. A null result does not set the flag
                                                    // but still counts as a reply.
                                                    if (JSONResponseHelper.processVolunteerForVolunteeringOpportunityResponse(response, true) != null)
                                                    {
                                                            anySucceeded[0] = true;
                                                    }
                                                    replyArrived();
                                            }

                                            // Called from both onSuccess and onFailure, so every
                                            // reply is counted toward the total.
                                            private void replyArrived()
                                            {
                                                            // The pre-decrement runs on every reply, even while
                                                            // the fragment is detached, so the counter reaches 0
                                                            // just once. If the fragment is not added at that
                                                            // moment, nothing further happens and getActivity()
                                                            // is not touched.
                                                            if (--remaining[0] == 0 && isAdded())
                                                            {
                                                                    ((ESSParentActivity)getActivity()).hideProgressDialog();

                                                                    // Close only once every checked item has a reply and one has succeeded
                                                                    if (anySucceeded[0])
                                                                    {

                                                                            // Reached only when at least one reply succeeded. If
                                                                            // all failed, the dialog is hidden but the overlay
                                                                            // stays open with its rows still checked.
                                                                            overtimeHalfScreenFragmentDismiss.OnOvertimeHalfScreenFragmentDismiss(currentDate);

                                                                            exitFragment();
                                                                    }
                                                            }
                                            }

                                            @Override
                                            public void onFailure() 
                                            {
                                                    // Failures only count down and leave anySucceeded
                                                    // untouched.
                                                    replyArrived();
                                            }
                                    }); 
                            }
                    }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                            // The ListView updates the row's checked state before calling this
                            // listener, so the count already includes the tap. The submit button
                            // stays visible only while at least one row is checked.
                            if (getCheckedListItemPositions().size() == 0)
                            {
                                    submitButton.setVisibility(View.GONE);
                            }
                            else
                            {
                                    submitButton.setVisibility(View.VISIBLE);
                            }
                    }
            });
            
            topTransparentView = view.findViewById(R.id.calendar_list_overtime_tranparent_view);
            // Tapping the area above the panel closes the overlay without submitting anything.
            topTransparentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    exitFragment();
                }
            });
            
            barView = view.findViewById(R.id.calendar_list_overtime_bar_view);
            // The empty listener keeps taps on the title bar from falling through to views beneath
            // it.
            barView.setOnClickListener(new View.OnClickListener()
            {
                    @Override
                    public void onClick(View v) 
                    {
                    }
            });
            
            // The slide-in is started on the freshly inflated view before it is returned.
            this.animateEnter(view);
            
            return view;
        }
	
	/**
	 * Builds the list of checked positions by probing every row index below getCount().
	 * SparseBooleanArray.get returns false for indexes never recorded, so rows that are unchecked
	 * and rows never touched are both skipped. For example, with rows 0 and 2 checked out of 4,
	 * the result is [0, 2]. Each call builds a new list.
	 */
	private ArrayList<Integer> getCheckedListItemPositions()
	{
		int i = 0, count = listView.getCount();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		SparseBooleanArray checkedPos = listView.getCheckedItemPositions();
		for (i=0;i<count;i++)
		{	
		    if (checkedPos.get(i))
		    {
		    	positions.add(i);
		    }
		}
		
		return positions;
	}
	
		/**
		 * Registers the callback run after a submission where at least one request succeeded. It
		 * replaces any earlier callback.
		 */
		public void setOnOvertimeHalfScreenFragmentDismissListener(OnOvertimeHalfScreenFragmentDismissListener dialog) 
		{
			this.overtimeHalfScreenFragmentDismiss = dialog;
		}
		
		/**
		 * Closes the overlay through the activity's back handling, the same path the device back
		 * key takes.
		 */
		private void exitFragment()
		{ 
			getActivity().onBackPressed();
		}
		
    /**
     * Slides the view vertically from an offset of getAnimationShift() pixels to its laid-out
     * position over 200 ms. Only when the animation ends does the top area get its translucent
     * background.
     */
    private void animateEnter(View fragmentView)
    {
        Animation a = new TranslateAnimation(0, 0, ((ESSParentActivity)getActivity()).getAnimationShift(), 0);
        a.setDuration(200);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                topTransparentView.setBackgroundColor(getResources().getColor(R.color.calendar_list_half_screen_views_transparent_background_color));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        fragmentView.startAnimation(a);
    }
	
	/**
	 * Called with the overlay's day once every checked row has a reply and one of them succeeded.
	 */
	public interface OnOvertimeHalfScreenFragmentDismissListener 
	{
		public void OnOvertimeHalfScreenFragmentDismiss(DateTime overtimecurrentDate);
	}
	
	/**
	 * Adapter over the same list that the submit handler reads. It draws each event as two lines
	 * and mirrors the ListView's check state.
	 */
	public class OvertimeArrayAdapter extends ArrayAdapter<Event>
	{
		private LayoutInflater li;
		
		public OvertimeArrayAdapter(Context context, List<Event> overtimeEvents)
		{
			super(context, 0, overtimeEvents);
			li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Ids are the row positions themselves, declared stable, so the ListView's position-keyed
		 * check state lines up with the rows while the list is unchanged.
		 */
		@Override
		public boolean hasStableIds() 
		{
			return true;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Caches a row's three child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
		    public TextView titleTextView;
		    public TextView subTitleTextView;
		    public CheckableRelativeLayout layout;
		 
		    public ViewHolder(View v)
		    {
		    	titleTextView = (TextView) v.findViewById(R.id.list_cell_with_two_lines_and_checkbox_first_line_textView);
		    	subTitleTextView = (TextView) v.findViewById(R.id.list_cell_with_two_lines_and_checkbox_second_line_textView);
		    	layout = (CheckableRelativeLayout)v.findViewById(R.id.list_cell_with_two_lines_and_checkbox);
		    }
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
			Event singleEvent = getItem(position);
			
			ViewHolder holder;
			
			if (convertView == null) 
			{
	            // Inflated with no parent. Later binds reuse it through the ViewHolder stored in
	            // its tag.
	            convertView = li.inflate(R.layout.list_cell_with_two_lines_and_checkbox_layout, null);
	 
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } 
            else 
            {
            	holder = (ViewHolder) convertView.getTag();
            }
			
			// The first line shows the event's timeToString text, and the second line shows its
			// toString text.
			String currentDateStartString = singleEvent.timeToString();

			holder.titleTextView.setText(currentDateStartString);

			String singleEventString = singleEvent.toString();

			holder.subTitleTextView.setText(singleEventString);
			
			// Check state is read from the ListView on every bind, so a recycled row never keeps
			// the mark of the row it showed before. The parent must be a ListView for this cast to
			// work.
			holder.layout.setChecked(((ListView)parent).isItemChecked(position));
			
			return convertView;
		}
	}

	/**
	 * Disables the activity's action bar buttons while the overlay is showing.
	 */
	@Override
	public void onResume() 
	{
		((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(false);
		
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Resets the top area to fully transparent. Only the end of the enter animation sets the
		// translucent color again.
		topTransparentView.setBackgroundResource(android.R.color.transparent);
	}
}
