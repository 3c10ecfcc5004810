/*
 * Shows the details of one bid line activation as rows built in code inside the inflated layout.
 * onCreateView caches the root LinearLayout. When the entering animation ends, the activation ID
 * is read from the arguments and passed to getBidLineDetails. On success, the parsed response is
 * turned into titles, label/value rows, notes and work-pattern rows, each appended in call order.
 * The parsed response is kept so that onResume can restore the toolbar title. The host activity
 * must be an ESSParentActivity for the progress dialog, and a CalendarListActivity for the toolbar
 * and side menu casts.
 */
package com.belratro.mobile.android.ess.activities.bidlines;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.BidLineInfoResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * {@code BidLineDetailsFragment} is used in order to present the informations of a bid line activation.
 */
public class BidLineDetailsFragment extends ESSParentFragment {

	/**
	 * Container that every add* helper appends to, so rows appear in the order the helpers are
	 * called. It is set in onCreateView and must exist before the animation listener starts a
	 * request.
	 */
	private LinearLayout mRootLinearLayout;

	/**
	 * Stays null until a request succeeds and parses. onResume reads it to restore the toolbar
	 * title and falls back to an empty string while it is null.
	 */
	private BidLineInfoResponse bidLineInfoResponse;

	/**
	 * Only inflates and caches the container here. Passing false leaves attaching the view to the
	 * fragment framework, and loading waits for the animation to end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bid_line_details_fragment_layout, container, false);

		mRootLinearLayout = (LinearLayout) v.findViewById(R.id.bid_line_details_fragment_root_linear_layout);

		return v;
	}

	/**
	 * Method used to perform the request to server in order to take all the information about the bid line.
	 *
	 * @param activationID The bid line activation identifier.
	 */
	private void getBidLineDetails(UUID activationID) {
		((ESSParentActivity) getActivity()).showProgressDialog();

		// The progress dialog is shown first, then the request runs asynchronously, and the rows
		// are built in onSuccess.
		ESSApplication.getHTTPRequestsHandler().getBidLineInfoForBidLineActivation(activationID, new HTTPResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {

				// Parsing can yield null, in which case no rows are added.
				bidLineInfoResponse = JSONResponseHelper.processGetBidLineInfoForBidLineActivationResponse(response);

				if (bidLineInfoResponse != null) {
					// One try covers all row building. An exception stops the remaining rows,
					// keeps those already added, reports through notifyForError, and still falls
					// through to hiding the dialog.
					try {

						// The general header always comes first, before any field rows.
						addTitleItem(getString(R.string.bid_line_details_fragment_general_label), mRootLinearLayout);

						// Each field below gets a row followed by an item separator, and null
						// fields are skipped entirely, so no blank rows appear. The name also
						// becomes the toolbar title.
						if (bidLineInfoResponse.getName() != null) {
							((CalendarListActivity) getActivity()).setToolbarTitle(bidLineInfoResponse.getName()); // Set the name of the bid line to the toolbar.
							addItem(getString(R.string.bid_line_details_fragment_name_label), bidLineInfoResponse.getName(), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}
						if (bidLineInfoResponse.getShortName() != null) {
							addItem(getString(R.string.bid_line_details_fragment_short_name_label), bidLineInfoResponse.getShortName(), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						if (bidLineInfoResponse.getDescription() != null) {
							addItem(getString(R.string.bid_line_details_fragment_description_label), bidLineInfoResponse.getDescription(), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						// Counts of zero or less are skipped, so a zero-day pattern adds no row.
						// The count is shown with Integer.toString.
						if (bidLineInfoResponse.getWorkPatternNumberOfDays() > 0) {
							addItem(getString(R.string.bid_line_details_fragment_days_label), Integer.toString(bidLineInfoResponse.getWorkPatternNumberOfDays()), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						if (bidLineInfoResponse.getWorkPatternStart() != null) {
							// Server times are UTC and are shown in the organizational unit's time
							// zone, on a 12-hour clock.
							addItem(getString(R.string.bid_line_details_fragment_start_label), SSDateUtils.UTCTimeToLocalTime(bidLineInfoResponse.getWorkPatternStart(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a M/d/y"), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						if (bidLineInfoResponse.getValidFrom() != null) {
							// Uses the same UTC-to-organizational-unit conversion and 12-hour
							// pattern as the start time above.
							addItem(getString(R.string.bid_line_details_fragment_valid_from_label), SSDateUtils.UTCTimeToLocalTime(bidLineInfoResponse.getValidFrom(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a M/d/y"), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						if (bidLineInfoResponse.getValidTo() != null) {
							addItem(getString(R.string.bid_line_details_fragment_valid_to_label), SSDateUtils.UTCTimeToLocalTime(bidLineInfoResponse.getValidTo(), ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a M/d/y"), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						// The number of bids follows the same rule as the day count: a row appears
						// only when it is above zero.
						if (bidLineInfoResponse.getNumberOfBids() > 0) {
							addItem(getString(R.string.bid_line_details_fragment_bids_label), Integer.toString(bidLineInfoResponse.getNumberOfBids()), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						if (bidLineInfoResponse.getOrganizationalUnitName() != null) {
							addItem(getString(R.string.bid_line_details_fragment_ou_label), bidLineInfoResponse.getOrganizationalUnitName(), mRootLinearLayout);
							addItemSeparator(mRootLinearLayout);
						}

						// The notes section appears only for a non-empty list. A section separator
						// and a title come first, then one bulleted row per note, with no item
						// separators between notes.
						if ((bidLineInfoResponse.getNotes() != null) && (bidLineInfoResponse.getNotes().size() > 0)) {
							addSectionSeparator(mRootLinearLayout);
							addTitleItem(getString(R.string.bid_line_details_fragment_notes_label), mRootLinearLayout);
							for (String note: bidLineInfoResponse.getNotes()) {
								addNoteItem(note, mRootLinearLayout);
							}
						}

						// Pattern rows each get their own item separator, unlike notes. An empty
						// or null list leaves out the whole section, including its title.
						if ((bidLineInfoResponse.getPatternItems() != null) && (bidLineInfoResponse.getPatternItems().size() > 0)) {
							addSectionSeparator(mRootLinearLayout);
							addTitleItem(getString(R.string.bid_line_details_fragment_preferences_label), mRootLinearLayout);
							for (BidLineInfoResponse.Pattern patternItem: bidLineInfoResponse.getPatternItems()) {
								addWorkPatternItem(patternItem.getDay(), patternItem.getName(), patternItem.getStatus(), mRootLinearLayout);
								addItemSeparator(mRootLinearLayout);
							}
						}

					} catch (Exception e) {
						// The stack trace is printed and a generic error is reported with a null
						// argument.
						e.printStackTrace();
						ESSApplication.notifyForError(null);
					}

					((ESSParentActivity)getActivity()).hideProgressDialog();
				}
			}

			// On failure nothing is added to the screen.
			@Override
			public void onFailure() {

				// Checking the activity skips hiding when the fragment is no longer attached,
				// which avoids a null cast target.
				if (getActivity() != null) ((ESSParentActivity)getActivity()).hideProgressDialog();

			}
		});
	}

	/**
	 * Method is used for adding on screen the title of the details.
	 *
	 * @param title The title to show on screen.
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addTitleItem(String title, LinearLayout linearLayout) {
		// A single-line header that spans the full width with wrapped height. Three sides share
		// one padding and the bottom uses its own value.
		TextView titleTextView = new TextView(getActivity());
		titleTextView.setText(title);
		titleTextView.setSingleLine(true);
		titleTextView.setTextColor(getResources().getColor(R.color.belratro_blue));
		// getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to keep the
		// size from being scaled a second time.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_size));
		titleTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding),
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding),
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding),
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_bottom_padding));

		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		linearLayout.addView(titleTextView, params);
	}

	/**
	 * Method is used in order to put a new row with pairs of value and title to the screen.
	 *
	 * @param title The values description.
	 * @param value The value main information.
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addItem(String title, String value, LinearLayout linearLayout) {

		// Builds one fixed-height row with the label pinned to the left and the value pinned to
		// the right, both aligned to the bottom.
		RelativeLayout rowLayout = new RelativeLayout(getActivity());
		TextView titleTextView = new TextView(getActivity());
		titleTextView.setText(title);
		titleTextView.setSingleLine(true);
		titleTextView.setTextColor(getResources().getColor(R.color.bid_line_details_fragment_labels_color));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_labels_text_size));
		titleTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height));
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		paramsTitle.setMargins(getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_left_text_padding), 0, 0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_bottom_text_padding));

		// The ID lets the value view use RIGHT_OF. RelativeLayout resolves rules among siblings
		// only, so reusing the same ID in every row does not clash.
		titleTextView.setId(R.id.bid_lines_details_fragment_note_item);

		rowLayout.addView(titleTextView, paramsTitle);

		TextView valueTextView = new TextView(getActivity());
		valueTextView.setText(value);
		valueTextView.setSingleLine(true);
		valueTextView.setTextColor(getResources().getColor(R.color.belratro_blue));
		valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_values_text_size));
		// The value is anchored both RIGHT_OF the label and to the parent's right edge, so it
		// spans the space between them. Right gravity then keeps its text against the right edge.
		valueTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

		RelativeLayout.LayoutParams paramsValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height));
		paramsValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsValue.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsValue.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsValue.addRule(RelativeLayout.RIGHT_OF, R.id.bid_lines_details_fragment_note_item);

		// The right margin reuses the title padding, lining values up with the separators' right
		// inset.
		paramsValue.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding), getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_bottom_text_padding));
		rowLayout.addView(valueTextView, paramsValue);

		// The container height equals the row height, so every label/value row has the same fixed
		// size.
		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height));
		linearLayout.addView(rowLayout, paramsContainer);

	}

	/**
	 * Method is used for adding a note item on screen.
	 *
	 * @param note The note to put on screen like an item.
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addNoteItem(String note, LinearLayout linearLayout) {

		// Unlike addItem, this row wraps its height, so a long note can take several lines and
		// grow the row.
		RelativeLayout rowLayout = new RelativeLayout(getActivity());
		TextView bulletTextView = new TextView(getActivity());
		// The bullet is a single character in its own view, centered and drawn in the accent
		// color.
		bulletTextView.setText("\ufffd");
		bulletTextView.setSingleLine(true);
		bulletTextView.setTextColor(getResources().getColor(R.color.belratro_blue));
		bulletTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_note_bullet_text_size));
		bulletTextView.setGravity(Gravity.CENTER);

		// The note text is placed RIGHT_OF this ID, keeping it beside the bullet.
		bulletTextView.setId(R.id.bid_lines_details_fragment_note_item);

		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		paramsTitle.setMargins(getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_left_text_padding), 0, 0, 0);
		rowLayout.addView(bulletTextView, paramsTitle);


		TextView valueTextView = new TextView(getActivity());
		valueTextView.setText(note);
		// Multi-line is enabled so that the RIGHT_OF and ALIGN_PARENT_RIGHT bounds wrap long notes
		// rather than cut them.
		valueTextView.setSingleLine(false);
		valueTextView.setTextColor(getResources().getColor(R.color.bid_line_details_fragment_labels_color));
		valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_notes_text_size));
		valueTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

		RelativeLayout.LayoutParams paramsValue = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsValue.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsValue.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsValue.addRule(RelativeLayout.RIGHT_OF, R.id.bid_lines_details_fragment_note_item);

		// The notes bottom-padding dimension is also used as the gap between bullet and text.
		paramsValue.setMargins(getResources().getDimensionPixelSize(R.dimen.bid_line_details_notes_bottom_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding), getResources().getDimensionPixelSize(R.dimen.bid_line_details_notes_bottom_text_padding));
		rowLayout.addView(valueTextView, paramsValue);

		// Wrapped height lets the outer list grow with the note's line count.
		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		linearLayout.addView(rowLayout, paramsContainer);
	}

	/**
	 * Method is used in order put an item to the screen whoe use workPattern day, text and OnDayStatus.
	 *
	 * @param workPatternDay The day to put on screen.
	 * @param text The title to put on screen.
	 * @param workPatternDayStatus The status of the day.
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addWorkPatternItem(String workPatternDay, String text, int workPatternDayStatus, LinearLayout linearLayout) {

		// A horizontal row with weight sum 1. Both children have width 0, so the day and the text
		// split the width 35% to 65%.
		LinearLayout rowLayout = new LinearLayout(getActivity());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setWeightSum(1);

		TextView workPatternDayTextView = new TextView(getActivity());
		workPatternDayTextView.setText(workPatternDay);
		workPatternDayTextView.setSingleLine(true);
		workPatternDayTextView.setTextColor(getResources().getColor(R.color.bid_line_details_fragment_work_pattern_label_color));
		workPatternDayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_labels_text_size));

		if (workPatternDayStatus == 0) { // if the status is 0, set green color.
			workPatternDayTextView.setBackgroundColor(getResources().getColor(R.color.bid_line_details_fragment_work_pattern_green_color));
		}
		else { // otherwise set red color.
			workPatternDayTextView.setBackgroundColor(getResources().getColor(R.color.bid_line_details_fragment_work_pattern_red_color));
		}
		// The day text is centered inside its colored block.
		workPatternDayTextView.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(0,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height), 0.35f);
		// Only the day block gets the left inset, matching the left margin of the other rows.
		paramsTitle.setMargins(getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_left_text_padding), 0, 0, 0);
		rowLayout.addView(workPatternDayTextView, paramsTitle);

		TextView textTextView = new TextView(getActivity());

		// Half the title padding, using integer division: for example, 15 px becomes 7 px.
		textTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding) / 2 , 0, 0, 0);
		textTextView.setText(text);
		textTextView.setSingleLine(true);
		// A marquee scrolls only while the view is selected. setSelected(true) starts it without
		// focus, and a repeat limit of -1 repeats without end.
		textTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textTextView.setMarqueeRepeatLimit(-1);
		textTextView.setFocusable(false);
		textTextView.setSelected(true);
		textTextView.setTextColor(getResources().getColor(R.color.belratro_blue));

		textTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.bid_line_details_values_text_size));
		textTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		// The text takes the remaining 0.65 weight and ends at the same right inset as the other
		// rows.
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height), 0.65f);
		paramsText.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding), 0);
		rowLayout.addView(textTextView, paramsText);


		// The container height matches the row height, so pattern rows line up with label/value
		// rows.
		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_list_row_height));
		linearLayout.addView(rowLayout, paramsContainer);
	}

	/**
	 * Method is used for adding a separator between sections.
	 *
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addSectionSeparator(LinearLayout linearLayout) {
		// A full-width separator with a top margin that opens each notes or pattern section.
		View section = new View(getActivity());
		section.setBackgroundResource(R.drawable.calendar_list_section_separator);
		LinearLayout.LayoutParams paramsSeperator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.bid_line_details_section_separator_height));
		paramsSeperator.setMargins(0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_section_separator_top_margin), 0, 0);
		linearLayout.addView(section, paramsSeperator);

	}

	/**
	 * Method is used in order to putting a separator between items on screen.
	 *
	 * @param linearLayout The LinearLayout that all the items will be appended.
	 */
	private void addItemSeparator(LinearLayout linearLayout) {
		// The height is cast from getDimension, which truncates the fraction (2.6 px becomes 2),
		// whereas getDimensionPixelSize would round.
		View itemSeparator = new View(getActivity());
		itemSeparator.setBackgroundResource(R.drawable.event_details_information_cell_seperator);
		LinearLayout.LayoutParams paramsSeperator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)getResources().getDimension(R.dimen.bid_line_details_item_separator_height));
		// The left and right insets match the row text margins, so separators do not reach the
		// screen edges.
		paramsSeperator.setMargins(getResources().getDimensionPixelSize(R.dimen.bid_line_details_item_left_text_padding), 0, getResources().getDimensionPixelSize(R.dimen.bid_line_details_title_text_padding), 0);
		linearLayout.addView(itemSeparator, paramsSeperator);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// The request is sent from onAnimationEnd, so details load only after the entering
		// animation finishes. With no transition set (nextAnim 0) an instant one stands in.
		Animation animation = (nextAnim != 0) ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new AlphaAnimation(1, 1);

		// The listener is attached to whichever animation was chosen; the start and repeat
		// callbacks do nothing.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Only the entering animation loads the details; leaving sends nothing.
				if (enter && (getArguments() != null) && (getArguments().getString("activationID") != null)) {
					// UUID.fromString throws on a malformed string. That exception is caught and
					// reported, and no request is sent.
					try {
						getBidLineDetails(UUID.fromString(getArguments().getString("activationID")));
					} catch (Exception e) {
						e.printStackTrace();
						ESSApplication.notifyForError(null);
					}
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		return animation;
	}

	/**
	 * The toolbar, back and messages buttons, and the disabled side menu are set on each resume.
	 * When returning after a load, the stored name restores the title.
	 */
	@Override
	public void onResume() {
		// Set the initial items of the toolbar for this fragment.
		((CalendarListActivity)getActivity()).setToolbarTitle((bidLineInfoResponse != null) ? bidLineInfoResponse.getName() : "");
		((CalendarListActivity)getActivity()).setActionBarWithBackButtonAndMessagesButton();
		((CalendarListActivity)getActivity()).setSideMenuEnabled(false);
		// The base class runs after the toolbar has been set up.
		super.onResume();
	}

	/**
	 * Hides any open progress dialog so it does not stay up after the fragment stops being in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		// On pause hide the progress dialog
		((ESSParentActivity)getActivity()).hideProgressDialog();
		// The base class runs after the dialog has been hidden.
		super.onPause();
	}
}
