/*
 * Hosts a two-page ViewPager that holds the calendar list on page 0 and the month view on page 1.
 * onViewCreated builds the pager adapter with the optional "messageID" argument, which the adapter
 * passes only to the list page. When the host calls onFragmentResume, it restores the toolbar and
 * buttons on CalendarListActivity and then forwards the resume to whichever page is current.
 */
package com.belratro.mobile.android.ess.activities.calendarlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarmonthview.CalendarMonthViewFragment;
import com.belratro.mobile.android.ess.utils.ESSApplication;

/**
 * @brief: Fragment hosting the viewpager which contains the list and month view of the calendar
 */
public class CalendarListViewPager extends ESSParentFragment
{
    /**
     * Set in onViewCreated. getCurrentItem and onFragmentResume rely on it, so they must not run
     * before then.
     */
    private ViewPager mViewPager;
    private CalendarListViewPagerAdapter mViewPagerAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.calendar_list_view_pager_fragment, container, false);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager)view.findViewById(R.id.calendar_list_view_pager);

        // A "messageID" argument is forwarded to the list page. With no arguments or no such key,
        // the adapter gets null and the list page is created without arguments.
        if (getArguments() != null && getArguments().getString("messageID") != null)
        {
            mViewPagerAdapter = new CalendarListViewPagerAdapter(
                    getChildFragmentManager(), getArguments().getString("messageID"));

            mViewPager.setAdapter(mViewPagerAdapter);
        }
        else
        {
            mViewPagerAdapter = new CalendarListViewPagerAdapter(getChildFragmentManager(), null);

            mViewPager.setAdapter(mViewPagerAdapter);
        }
    }
    
    public final int getCurrentItem()
    {
        return mViewPager.getCurrentItem();
    }
    
    /**
     * @brief: Sets up the toolbar, enables the side menu and action bar buttons and forwards the resume to the current page
     */
    @Override
    public void onFragmentResume()
    {
        ((CalendarListActivity)getActivity()).setToolbarTitle(getString(R.string.calendar_list_title));

        ((CalendarListActivity)getActivity()).setActionBarWithSideMenuAndMessagesButton();

        ((CalendarListActivity)getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity)getActivity()).setActionBarButtonsEnabled(true);
        
        // FragmentPagerAdapter.instantiateItem returns the page already held by the child fragment
        // manager when there is one, so this normally reaches the live page rather than building a
        // new one.
        Fragment currentPage = (Fragment)mViewPagerAdapter.instantiateItem(mViewPager, getCurrentItem());

        if (currentPage != null)
        {
            // The page index decides the cast: 0 is the list fragment and 1 is the month view. No
            // other index occurs because getCount returns 2.
            if (getCurrentItem() == CalendarListViewPagerAdapter.CALENDAR_LIST_ITEM)
            {
                ((CalendarListFragment)currentPage).onFragmentResume();   
            }
            else if (getCurrentItem() == CalendarListViewPagerAdapter.CALENDAR_MONTH_ITEM)
            {
                ((CalendarMonthViewFragment)currentPage).onFragmentResume();    
            }
        }
    }
    
    /**
     * The adapter that holds the fragments for the viewpager
     *
     */
    public static class CalendarListViewPagerAdapter extends FragmentPagerAdapter 
    {
        /**
         * Page indexes. Their values fix which page shows the list and which shows the month.
         */
        static final int CALENDAR_LIST_ITEM = 0;
        static final int CALENDAR_MONTH_ITEM = 1;

        /**
         * Optional id copied into the list page's arguments. Null means the list page gets no
         * arguments.
         */
        private String messageID;
        
        public CalendarListViewPagerAdapter(FragmentManager fm, String messageID)
        {
            super(fm);
            this.messageID = messageID;
        }

        /**
         * FragmentPagerAdapter calls this only when a page is not already held, so each position's
         * fragment is normally created once.
         */
        @Override
        public Fragment getItem(int position) 
        {
            switch (position)
            {
                case CALENDAR_LIST_ITEM:
                    CalendarListFragment calendarListFragment = new CalendarListFragment();

                    if (messageID != null)
                    {
                        // A new Bundle on each call carries the id under the same "messageID" key
                        // the pager read it from.
                        Bundle args = new Bundle();
                        args.putString("messageID", messageID);

                        calendarListFragment.setArguments(args);
                    }

                    return calendarListFragment;
                case CALENDAR_MONTH_ITEM:
                    return new CalendarMonthViewFragment();
                // Fallback for positions other than 0 and 1, which getCount excludes. It gets no
                // messageID.
                default:
                    return new CalendarListFragment();
            }
        }

        @Override
        public int getCount() 
        {
            // Two pages, matching the two index constants above.
            return 2;
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
                switch (position)
                {
                    case CALENDAR_LIST_ITEM:
                        // Titles are read through the application context, so no attached fragment
                        // is needed.
                        return ESSApplication.getAppContext().getString(R.string.calendar_list_view_pager_title);
                    case CALENDAR_MONTH_ITEM:
                        return ESSApplication.getAppContext().getString(R.string.calendar_month_view_pager_title);
                    default:
                            // Any unknown position gets an empty title.
                            return "";
                }
        }

    }
}
