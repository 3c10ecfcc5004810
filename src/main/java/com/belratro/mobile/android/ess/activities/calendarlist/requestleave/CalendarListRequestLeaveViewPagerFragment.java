/*
 * Shows a half-screen panel with a swipeable pager that has one page per leave-request duration
 * type (hours, full day, shift and home shift) for a single day. onCreateView parses the
 * "currentDate" argument into a ScheduleDay, binds the bar views and starts a slide-in animation.
 * onViewCreated then orders the types with the default one first and passes the list and the day
 * to the nested adapter, which builds every page fragment up front. Other code sets up the bar's
 * action, note and back buttons through the public setters, which only work after the view has
 * been inflated.
 */
package com.belratro.mobile.android.ess.activities.calendarlist.requestleave;

import static com.belratro.mobile.android.ess.preferences.LeavePreferences.DefaultLeaveRequestDurationType;
import static com.belratro.mobile.android.ess.preferences.LeavePreferences.LeaveRequestDurationTypes;
import static gr.belbefen.android.utils.date.SSDateUtils.ssStringtoDateTime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.Enums.LeaveRequestDurationType;

import gr.belbefen.android.utils.date.ScheduleDay;

import java.util.ArrayList;
import java.util.List;

public class CalendarListRequestLeaveViewPagerFragment extends ESSParentFragment {
	private ViewPager mViewPager;
	private Button mActionBarButton, mActionBarNoteButton;
	private View mTopTransparentView;
	/**
	 * Pager positions index into this list, and the adapter holds this same list, so position N
	 * always maps to the same type in both.
	 */
	private List<LeaveRequestDurationType> mAvailableLeaveRequestDurationTypes = new ArrayList<LeaveRequestDurationType>();
	private CalendarListRequestLeaveViewPagerAdapter mViewPagerAdapter;
	private View mBarView;
	private TextView mBarTitle;
	private ImageView mBackButton;
	private OnRequestLeaveHalfScreenFragmentDismissListener mRequestLeaveHalfScreenFragmentDismissListener;
	/**
	 * Stays null if parsing the argument throws, and in that case the adapter and its pages
	 * receive null.
	 */
	private ScheduleDay mCurrentScheduleDay;

	public CalendarListRequestLeaveViewPagerFragment() {
		// Required empty public constructor
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_list_request_leave_view_pager_fragment, container, false);
		try {
			// The "currentDate" argument is a string that ssStringtoDateTime parses; the day is
			// then built with the organizational unit's time zone and schedule-day offset from
			// preferences.
			mCurrentScheduleDay = new ScheduleDay(ssStringtoDateTime(getArguments().getString("currentDate")), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset().intValue());
			mActionBarButton = (Button) v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_submit_button);
			mActionBarNoteButton = (Button) v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_note_button);
			mTopTransparentView = v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_tranparent_view);
			mBarView = v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_bar_view);
			mBarTitle = (TextView) v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_bar_title);
			mBackButton = (ImageView) v.findViewById(R.id.calendar_list_request_leave_view_pager_framgent_bar_back_button);
			// Tapping the transparent area above the bar closes the panel through the activity's
			// back handling.
			mTopTransparentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					exitFragment();
				}
			});

			// The empty listener makes the bar clickable, so taps on it are used up here and don't
			// reach views behind it.
			mBarView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			animateEnter(v);
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The default type goes in first so it becomes page 0, and the loop skips it so it isn't
		// added twice. For example, types [Hours, FullDay, Shift] with default FullDay give
		// [FullDay, Hours, Shift].
		mAvailableLeaveRequestDurationTypes.add(DefaultLeaveRequestDurationType());
		for (LeaveRequestDurationType leaveRequestDurationType : LeaveRequestDurationTypes()) {
			if (leaveRequestDurationType.equals(DefaultLeaveRequestDurationType()))
				continue;
			mAvailableLeaveRequestDurationTypes.add(leaveRequestDurationType);
		}
		mViewPager = (ViewPager) view.findViewById(R.id.calendar_list_request_leave_view_pager);
		// The child fragment manager is used because the pages are fragments nested in this one.
		mViewPagerAdapter = new CalendarListRequestLeaveViewPagerAdapter(getChildFragmentManager(), mCurrentScheduleDay, mAvailableLeaveRequestDurationTypes);
		// Keeps up to five pages on each side of the current one alive, so a small set of pages
		// keeps its state while the user swipes.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					// Looks up the type for the selected position and tells that page's fragment
					// it is now showing.
					switch (mAvailableLeaveRequestDurationTypes.get(position)) {
					case Hours:
						// FragmentPagerAdapter.instantiateItem returns the fragment already
						// attached for this position if there is one, so this is the live page.
						// The cast must match what getItem returns for the same type.
						CalendarListHourRequestLeaveFragment frag = (CalendarListHourRequestLeaveFragment) mViewPagerAdapter.instantiateItem(mViewPager, position);
						frag.onPageSelected();
						break;
					case FullDay:
						CalendarListFullDayRequestLeaveFragment vacationFragment = (CalendarListFullDayRequestLeaveFragment) mViewPagerAdapter.instantiateItem(mViewPager, position);
						vacationFragment.onPageSelected();
						break;
					case HomeShift:
						CalendarListHomeShiftRequestLeaveFragment homeFragment = (CalendarListHomeShiftRequestLeaveFragment) mViewPagerAdapter.instantiateItem(mViewPager, position);
						homeFragment.onPageSelected();
						break;
					case Shift:
						CalendarListShiftRequestLeaveFragment leaveFragment = (CalendarListShiftRequestLeaveFragment) mViewPagerAdapter.instantiateItem(mViewPager, position);
						leaveFragment.onPageSelected();
						break;
					// Types other than these four need no notification.
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public OnRequestLeaveHalfScreenFragmentDismissListener getOnRequestLeaveHalfScreenFragmentDismissListener() {
		return mRequestLeaveHalfScreenFragmentDismissListener;
	}

	public void setOnRequestLeaveHalfScreenFragmentDismissListener(OnRequestLeaveHalfScreenFragmentDismissListener mRequestLeaveHalfScreenFragmentDismissListener) {
		this.mRequestLeaveHalfScreenFragmentDismissListener = mRequestLeaveHalfScreenFragmentDismissListener;
	}

	/**
	 * Callback that carries the ScheduleDay the leave request is for, and is held through the
	 * getter and setter above.
	 */
	public interface OnRequestLeaveHalfScreenFragmentDismissListener {
		public void OnRequestLeaveHalfScreenFragmentDismiss(final ScheduleDay leaveDay);
	}

	private void animateEnter(View view) {
		// Slides the view vertically from the host activity's animation shift back to 0 over 200
		// ms. The host must be an ESSParentActivity, or the cast throws inside onCreateView's try
		// block.
		Animation animation = new TranslateAnimation(0, 0, ((ESSParentActivity) getActivity()).getAnimationShift(), 0);
		animation.setDuration(200);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the slide ends, the top area is tinted with the half-screen background
				// colour; onPause sets it back to transparent.
				mTopTransparentView.setBackgroundColor(getResources().getColor(R.color.calendar_list_half_screen_views_transparent_background_color));
			}
		});
		view.startAnimation(animation);
	}

	private void exitFragment() {
		getActivity().onBackPressed();
	}

	/**
	 * These setters and getters use views bound in onCreateView, so calling them before the view
	 * exists throws a NullPointerException.
	 */
	public void setActionButtonListener(OnClickListener listener) {
		mActionBarButton.setOnClickListener(listener);
	}

	public void setActionNoteButtonListener(OnClickListener listener) {
		mActionBarNoteButton.setOnClickListener(listener);
	}

	public void setActionButtonTitle(String title) {
		mActionBarButton.setText(title);
	}

	public void setActionNoteButtonTitle(String title) {
		mActionBarNoteButton.setText(title);
	}

	public void setActionButtonVisible(boolean visible) {
		mActionBarButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setActionNoteButtonVisible(boolean visible) {
		mActionBarNoteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * isShown is true only when the button and every ancestor are visible and the button is
	 * attached to a window.
	 */
	public boolean isActionButtonShown() {
		return mActionBarButton.isShown();
	}

	public boolean isNoteButtonShown() {
		return mActionBarNoteButton.isShown();
	}

	public void setBackButtonListener(OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
	}

	public void setBackButtonVisible(boolean visible) {
		mBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isBackButtonShown() {
		return mBackButton.isShown();
	}

	public void setBarTitle(String title) {
		mBarTitle.setText(title);
	}

	public final int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Creates all four page fragments when it is built, each with the same ScheduleDay under
	 * "currentDate". getItem then returns the stored fragment whose type sits at the given
	 * position.
	 */
	public static class CalendarListRequestLeaveViewPagerAdapter extends FragmentPagerAdapter {
		private List<LeaveRequestDurationType> mAvailableLeaveRequestDurationTypes = new ArrayList<LeaveRequestDurationType>();
		private CalendarListHourRequestLeaveFragment mCalendarListHourRequestLeaveFragment;
		private CalendarListFullDayRequestLeaveFragment mCalendarListFullDayRequestLeaveFragment;
		private CalendarListShiftRequestLeaveFragment mCalendarListShiftRequestLeaveFragment;
		private CalendarListHomeShiftRequestLeaveFragment mCalendarListHomeShiftRequestLeaveFragment;
		/**
		 * Static, so every adapter instance shares it, and each new adapter overwrites the day.
		 */
		private static ScheduleDay mCurrentScheduleDay;

		public CalendarListRequestLeaveViewPagerAdapter(FragmentManager childFragmentManager, ScheduleDay currentScheduleDay, List<LeaveRequestDurationType> availableLeaveRequestDurationTypes) {
			super(childFragmentManager);
			mCurrentScheduleDay = currentScheduleDay;
			mCalendarListFullDayRequestLeaveFragment = new CalendarListFullDayRequestLeaveFragment();
			Bundle arg = new Bundle();
			arg.putParcelable("currentDate", mCurrentScheduleDay);
			mCalendarListFullDayRequestLeaveFragment.setArguments(arg);

			mCalendarListHourRequestLeaveFragment = new CalendarListHourRequestLeaveFragment();
			arg = new Bundle();
			arg.putParcelable("currentDate", mCurrentScheduleDay);
			mCalendarListHourRequestLeaveFragment.setArguments(arg);

			mCalendarListHomeShiftRequestLeaveFragment = new CalendarListHomeShiftRequestLeaveFragment();
			arg = new Bundle();
			arg.putParcelable("currentDate", mCurrentScheduleDay);
			mCalendarListHomeShiftRequestLeaveFragment.setArguments(arg);

			mCalendarListShiftRequestLeaveFragment = new CalendarListShiftRequestLeaveFragment();
			arg = new Bundle();
			arg.putParcelable("currentDate", mCurrentScheduleDay);
			mCalendarListShiftRequestLeaveFragment.setArguments(arg);

			// Stores the caller's list reference, which keeps positions in step with the outer
			// fragment's list.
			mAvailableLeaveRequestDurationTypes = availableLeaveRequestDurationTypes;
		}

		@Override
		public int getCount() {
			return mAvailableLeaveRequestDurationTypes.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (mAvailableLeaveRequestDurationTypes.get(position)) {
			case FullDay:
				return ESSApplication.getAppContext().getString(R.string.calendar_list_day_request_leave_fragment_title);
			case Hours:
				return ESSApplication.getAppContext().getString(R.string.calendar_list_hour_request_leave_fragment_title);
			case HomeShift:
				return ESSApplication.getAppContext().getString(R.string.calendar_list_home_shift_request_leave_fragment_title);
			case Shift:
				return ESSApplication.getAppContext().getString(R.string.calendar_list_shift_request_leave_fragment_title);
			// A type outside these four gets an empty tab title.
			default:
				return "";
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (mAvailableLeaveRequestDurationTypes.get(position)) {
			case Hours:
				return mCalendarListHourRequestLeaveFragment;
			case FullDay:
				return mCalendarListFullDayRequestLeaveFragment;
			case HomeShift:
				return mCalendarListHomeShiftRequestLeaveFragment;
			case Shift:
				return mCalendarListShiftRequestLeaveFragment;
			// A type outside these four gets no page fragment.
			default:
				return null;
			}

		}

		/**
		 * Hides the note keyboard on each page that is currently added; pages not attached to an
		 * activity are skipped.
		 */
		public void CloseKeyboard() {
			if (mCalendarListFullDayRequestLeaveFragment != null && mCalendarListFullDayRequestLeaveFragment.isAdded()) {
				mCalendarListFullDayRequestLeaveFragment.CloseNoteKeyboard();
			}
			if (mCalendarListHourRequestLeaveFragment != null && mCalendarListHourRequestLeaveFragment.isAdded()) {
				mCalendarListHourRequestLeaveFragment.CloseNoteKeyboard();
			}
			if (mCalendarListHomeShiftRequestLeaveFragment != null && mCalendarListHomeShiftRequestLeaveFragment.isAdded()) {
				mCalendarListHomeShiftRequestLeaveFragment.CloseNoteKeyboard();
			}
			if (mCalendarListShiftRequestLeaveFragment != null && mCalendarListShiftRequestLeaveFragment.isAdded()) {
				mCalendarListShiftRequestLeaveFragment.CloseNoteKeyboard();
			}
		}
	}

	@Override
	public void onResume() {
		((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the tint applied when the enter animation finished.
		mTopTransparentView.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onFragmentResume() {

	}
}
