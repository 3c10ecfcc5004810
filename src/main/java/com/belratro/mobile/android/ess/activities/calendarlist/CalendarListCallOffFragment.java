/*
 * Shows a half-screen panel that lists call-off excuses fetched from the server, lets the user
 * pick one or type a custom one, and sends a call-off for the next assignment's event.
 * onCreateView starts the excuse request, looks up the event in the local database, wires the
 * list, the submit button and the tap-outside area, then slides the panel in. The adapter's text
 * watcher writes the shared customExcuse field, and the submit handler reads it. On an accepted
 * call-off, the dismiss listener receives the event's start time and the fragment leaves through
 * the activity's back handling. The listener must therefore be set before a submit can succeed.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.datamodel.CallOffExcuse;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.utils.CheckableRelativeLayout;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class CalendarListCallOffFragment extends ESSParentFragment {

	/**
	 * Receives the start time of the called-off event once the server response is accepted.
	 */
	public interface OnCallOffHalfScreenFragmentDismissListener {
		public void OnCallOffHalfScreenFragmentDismiss(DateTime calledOffSchedule);
	}

	/**
	 * Renders two layouts: an editable cell for the custom excuse and a plain text row for all
	 * other excuses. Both show the check state held by the ListView.
	 */
	public class CallOfExcusesArrayAdapter extends ArrayAdapter<CallOffExcuse> {

		private LayoutInflater li;

		/**
		 * Holds the position of the last custom row drawn, or -1 until one is drawn. The item
		 * click listener compares clicks against it to decide whether to open the keyboard.
		 */
		private int customExcuseCellPosition = -1;

		public CallOfExcusesArrayAdapter(Context context, List<CallOffExcuse> objects) {
			super(context, 0, objects);
			li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Item ids are plain positions, reported as stable.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallOffExcuse excuse = (CallOffExcuse) getItem(position);
			if (excuse.isCustom()) {
				ViewHolderWithEditText viewHolder;
				customExcuseCellPosition = position;
				// The adapter reports a single view type, so a recycled view may carry the other
				// holder. In that case it is discarded and the custom layout is inflated fresh.
				if (convertView == null || convertView.getTag() instanceof ViewHolder) {
					convertView = li.inflate(R.layout.list_cell_with_edit_text_and_checkbox_layout, null);
					viewHolder = new ViewHolderWithEditText(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderWithEditText) convertView.getTag();
				}
				viewHolder.customExcuseEditText.setHint(getString(R.string.calendar_list_call_off_view_custom_excuse_hint));
				viewHolder.customExcuseEditText.setHintTextColor(getResources().getColor(R.color.belratro_blue));
				// Copies every edit into the fragment's customExcuse field, which the submit
				// handler reads through getCustomExcuse.
				viewHolder.customExcuseEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						customExcuse = s.toString();
					}
				});
				// The check state comes from the list's single-choice state, so a recycled row
				// shows the mark of its new position rather than its old one.
				ListView lv = (ListView) parent;
				viewHolder.layout.setChecked(lv.isItemChecked(position));

			} else {
				ViewHolder viewHolder;
				// This is the mirror of the custom branch: a recycled custom-excuse cell is not
				// reused for a plain row.
				if (convertView == null || convertView.getTag() instanceof ViewHolderWithEditText) {
					convertView = li.inflate(R.layout.calendar_list_half_screen_views_listview_row, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.titleTextView.setText(excuse.toString());
				ListView lv = (ListView) parent;
				viewHolder.layout.setChecked(lv.isItemChecked(position));
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView titleTextView;
			public CheckableRelativeLayout layout;

			public ViewHolder(View v) {
				titleTextView = (TextView) v
						.findViewById(R.id.calendar_list_half_screen_views_listview_row_with_single_textview_and_checkbox_title_textView);
				layout = (CheckableRelativeLayout) v
						.findViewById(R.id.calendar_list_half_screen_views_listview_row_with_single_textview_and_checkbox);
			}
		}

		private class ViewHolderWithEditText {
			public EditText customExcuseEditText;
			public CheckableRelativeLayout layout;

			public ViewHolderWithEditText(View v) {
				customExcuseEditText = (EditText) v.findViewById(R.id.list_cell_with_edit_text_layout_editText);
				layout = (CheckableRelativeLayout) v.findViewById(R.id.list_cell_with_edit_text_layout);
			}
		}

		public int getCustomExcuseCellPosition() {
			return customExcuseCellPosition;
		}

		public String getCustomExcuse() {
			return customExcuse;
		}

	}

	private OnCallOffHalfScreenFragmentDismissListener callOffHalfScreenFragmentDismiss;
	/**
	 * Replaced by the parsed response. The adapter keeps the list it was built with, and
	 * refreshList copies the new items into it in the same order, so positions here match list
	 * positions.
	 */
	private List<CallOffExcuse> callOffExcusesList;

	private CallOfExcusesArrayAdapter adapter;
	private ListView listView;
	private Button submitButton;
	private View topTransparentView;
	private View barView;
	/**
	 * Stays null if the database lookup fails, and submit then sends nothing.
	 */
	private Event eventToCallOff;
	private String customExcuse;
	/**
	 * Set on the first click on the custom row. It is used later to hide the keyboard when another
	 * row is picked or the fragment exits.
	 */
	private EditText customExcuseCellEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.calendar_list_call_off_fragment, container, false);
		listView = (ListView) root.findViewById(R.id.calendar_list_call_off_listView);
		// Single choice lets getCheckedItemPosition identify the one selected excuse.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		callOffExcusesList = new ArrayList<CallOffExcuse>();
		((ESSParentActivity) getActivity()).showProgressDialog();

		// The request is asynchronous and the response may arrive after the fragment is gone, so
		// the list refresh and the dialog hiding run only while the fragment is added. A null
		// parse result becomes an empty list.
		ESSApplication.getHTTPRequestsHandler().getCallOffExcuses(new HTTPResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				callOffExcusesList = JSONResponseHelper.processCallOffExcusesResponse(response);
				if (callOffExcusesList == null) {
					callOffExcusesList = new ArrayList<CallOffExcuse>();
				}
				if (isAdded()) {
					refreshList();
					((ESSParentActivity) getActivity()).hideProgressDialog();
				}
			}

			@Override
			public void onFailure() {
				// Only the progress dialog is hidden, and only while an activity is still
				// attached.
				if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

			}
		});

		// The event to call off is the first event carrying the next assignment's unique ID from
		// the local database.
		try {
			UUID nextAssignmentID;
			nextAssignmentID = ESSDatabaseManager.getInstance().getNextAssignmentID();
			eventToCallOff = ESSDatabaseManager.getInstance().getFirstEventWithUniqueID(nextAssignmentID);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		View emptyView = root.findViewById(R.id.calendar_list_call_off_listView_empty_view);
		// A click listener makes the empty view consume taps instead of letting them pass to views
		// beneath it.
		emptyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Absorb
			}
		});
		listView.setEmptyView(emptyView);
		listView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {

			}
		});

		// Built over the initial empty list, because excuses arrive later through refreshList.
		adapter = new CallOfExcusesArrayAdapter(getActivity(), callOffExcusesList);

		listView.setAdapter(adapter);

		TextView titleTextView = (TextView) root.findViewById(R.id.calendar_list_call_off_bar_title);
		titleTextView.setText(getString(R.string.calendar_list_call_off_view_title));

		submitButton = (Button) root.findViewById(R.id.calendar_list_call_off_submit_button);
		// Hidden until the user clicks a row in the list.
		submitButton.setVisibility(View.GONE);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ESSLog.DEBUG) {
					Log.i("ESS.Android", "Call Off Selected: " + getCheckedListItemPosition());
				}

				if (eventToCallOff == null) {
					return;
				}
				// The checked list position indexes the excuse list directly, which relies on
				// refreshList keeping the same order.
				final CallOffExcuse excuse = callOffExcusesList.get(getCheckedListItemPosition());
				PreferenceManager.getDefaultSharedPreferences(getActivity());
				// A custom excuse sends the typed text from the adapter, while a predefined excuse
				// sends an empty string. Both branches otherwise make the same request and handle
				// the response identically.
				if (excuse.isCustom()) {
					((ESSParentActivity) getActivity()).showProgressDialog();
					ESSApplication.getHTTPRequestsHandler().sendCallOff(eventToCallOff.getEventID(),
							excuse.getUniqueID(), adapter.getCustomExcuse(), ESSPreferences.EmployeeID(), false,
							new HTTPResponseHandler() {

								@Override
								public void onSuccess(JSONObject response) {
									// Success requires a non-null result from
									// processCallOffEmployeeResponse and an attached fragment. The
									// listener then gets the event's start, the dialog closes and
									// the panel exits. Otherwise only the dialog is hidden.
									if (JSONResponseHelper.processCallOffEmployeeResponse(response, true) != null
											&& isAdded()) {
										callOffHalfScreenFragmentDismiss.OnCallOffHalfScreenFragmentDismiss(eventToCallOff
												.getStarts());
										((ESSParentActivity) getActivity()).hideProgressDialog();
										exitFragment();
									} else if (isAdded()) {
										((ESSParentActivity) getActivity()).hideProgressDialog();
									}
								}

								@Override
								public void onFailure() {
									if (getActivity() != null) ((ESSParentActivity) getActivity()).hideProgressDialog();

								}
							});
				} else {
					((ESSParentActivity) getActivity()).showProgressDialog();
					ESSApplication.getHTTPRequestsHandler().sendCallOff(eventToCallOff.getEventID(),
							excuse.getUniqueID(), "", ESSPreferences.EmployeeID(), false, new HTTPResponseHandler() {

								@Override
								public void onSuccess(JSONObject response) {
									if (JSONResponseHelper.processCallOffEmployeeResponse(response, true) != null
											&& isAdded()) {
										callOffHalfScreenFragmentDismiss.OnCallOffHalfScreenFragmentDismiss(eventToCallOff
												.getStarts());
										((ESSParentActivity) getActivity()).hideProgressDialog();
										exitFragment();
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
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Clicking the custom row makes its edit text focusable, focuses it and shows the
				// keyboard. Clicking any other row removes focusability from that edit text and
				// hides the keyboard.
				if (position == adapter.getCustomExcuseCellPosition()) {

					RelativeLayout layout = (RelativeLayout) view;
					customExcuseCellEditText = (EditText) layout.findViewById(R.id.list_cell_with_edit_text_layout_editText);
					customExcuseCellEditText.setFocusable(true);
					customExcuseCellEditText.setFocusableInTouchMode(true);
					customExcuseCellEditText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(customExcuseCellEditText, InputMethodManager.SHOW_IMPLICIT);
				} else {
					if (customExcuseCellEditText != null) {
						customExcuseCellEditText.setFocusable(false);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(customExcuseCellEditText.getWindowToken(), 0);
					}
				}
				if (listView.getCheckedItemPositions().size() >= 0) {
					submitButton.setVisibility(View.VISIBLE);
				} else {
					submitButton.setVisibility(View.GONE);
				}
			}
		});

		// Tapping the area above the panel dismisses it without calling off.
		topTransparentView = root.findViewById(R.id.calendar_list_call_off_tranparent_view);
		topTransparentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitFragment();
			}
		});
		barView = root.findViewById(R.id.calendar_list_call_off_bar_view);
		// The empty listener makes the title bar consume taps instead of passing them through.
		barView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		animateEnter(root);
		return root;
	}

	private int getCheckedListItemPosition() {
		return listView.getCheckedItemPosition();
	}

	/**
	 * Clears the adapter and re-adds every excuse from the field, so the adapter's own backing
	 * list receives the server data.
	 */
	protected void refreshList() {
		adapter.clear();

		for (int i = 0; i < callOffExcusesList.size(); i++) {
			adapter.add(callOffExcusesList.get(i));

		}
		adapter.notifyDataSetChanged();

	}

	public void setOnCallOffHalfScreenFragmentDismissListener(OnCallOffHalfScreenFragmentDismissListener listener) {
		callOffHalfScreenFragmentDismiss = listener;
	}

	/**
	 * The keyboard is hidden before leaving so it does not stay open over the activity.
	 */
	private void exitFragment() {
		if (customExcuseCellEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customExcuseCellEditText.getWindowToken(), 0);
		}
		getActivity().onBackPressed();
	}

	private void animateEnter(View root) {
		// Slides the root from the activity's animation shift up to its resting position over 200
		// ms.
		TranslateAnimation bounceUp = new TranslateAnimation(0, 0, ((ESSParentActivity) getActivity()).getAnimationShift(), 0);

		bounceUp.setDuration(200);
		bounceUp.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dimming tint is applied only after the slide finishes, so the background
				// darkens once the panel is in place.
				topTransparentView.setBackgroundColor(getResources().getColor(R.color.calendar_list_half_screen_views_transparent_background_color));
			}
		});
		root.startAnimation(bounceUp);
	}

	@Override
	public void onResume() {
		((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the dimming tint when the fragment pauses.
		topTransparentView.setBackgroundResource(android.R.color.transparent);

	}

}
