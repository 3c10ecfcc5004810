/*
 * Hosts a tabbed pager of swap lists inside the calendar list activity. onViewCreated builds a
 * ViewPager backed by the nested adapter. The adapter supplies two tabs, or four when
 * ESSPreferences allows packaged swaps. When this fragment is resumed, onFragmentResume sets up
 * the activity toolbar and side menu, then passes the resume on to the page currently shown so
 * that page can update itself.
 */
package com.belratro.mobile.android.ess.activities.swapping;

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
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.activities.swapping.packaged_swaps.MyPackagedSwapsFragment;
import com.belratro.mobile.android.ess.activities.swapping.packaged_swaps.OthersPackagedSwapsFragment;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

public class JobSwappingViewPagerFragment extends ESSParentFragment {

    private ViewPager mViewPager;
    private JobSwappingViewPagerAdapter mViewPagerAdapter;

    /**
     * Inflates without attaching to container, because the fragment manager adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.job_swapping_view_pager_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager and adapter are created here, so getCurrentItem and onFragmentResume must not
        // run before onViewCreated, or mViewPager and mViewPagerAdapter are still null.
        mViewPager = (ViewPager) view.findViewById(R.id.job_swapping_view_pager);
        // The child fragment manager makes the page fragments children of this fragment, so they
        // follow its lifecycle rather than the activity's.
        mViewPagerAdapter = new JobSwappingViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Zero-based index of the visible page, matching the adapter's JOB_SWAPPING_ constants.
     */
    public final int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Assumes the host activity is a CalendarListActivity; each cast throws ClassCastException
     * otherwise.
     */
    @Override
    public void onFragmentResume() {
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.job_swapping_view_pager_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity)  getActivity()).setSideMenuEnabled(true);
        ((CalendarListActivity) getActivity()).setActionBarButtonsEnabled(true);

        // instantiateItem returns the fragment the fragment manager already holds for this
        // position, creating it through getItem only if none exists yet.
        Fragment currentPage = (Fragment) mViewPagerAdapter.instantiateItem(mViewPager, getCurrentItem());
        if (currentPage != null) {
            // Only the first two positions are forwarded; a packaged-swaps page at position 2 or 3
            // gets no resume call from here.
            if (getCurrentItem() == JobSwappingViewPagerAdapter.JOB_SWAPPING_MY_SWAPS) {
                ((MySwapsFragment) currentPage).onFragmentResume();
            } else if (getCurrentItem() == JobSwappingViewPagerAdapter.JOB_SWAPPING_OTHERS_SWAPS) {
                ((OthersSwapsFragment) currentPage).onFragmentResume();
            }
        }
    }

    /**
     * Maps pager positions to page fragments and tab titles; the four constants are those
     * positions.
     */
    public static class JobSwappingViewPagerAdapter extends FragmentPagerAdapter {

        final static int JOB_SWAPPING_MY_SWAPS = 0;
        final static int JOB_SWAPPING_OTHERS_SWAPS = 1;
        final static int JOB_SWAPPING_MY_PACKAGED_SWAPS = 2;
        final static int JOB_SWAPPING_OTHERS_PACKAGED_SWAPS = 3;

        public JobSwappingViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages by default: when AllowPackageSwaps() is false the pager shows only
            // positions 0 and 1, so the packaged tabs cannot be reached.
            int numberOfPages = 2;

            if (ESSPreferences.AllowPackageSwaps()) {
                numberOfPages = 4;
            }

            return numberOfPages;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case JOB_SWAPPING_MY_SWAPS:
                    return new MySwapsFragment();

                case JOB_SWAPPING_OTHERS_SWAPS:
                    return new OthersSwapsFragment();

                case JOB_SWAPPING_MY_PACKAGED_SWAPS:
                    return new MyPackagedSwapsFragment();

                case JOB_SWAPPING_OTHERS_PACKAGED_SWAPS:
                    return new OthersPackagedSwapsFragment();

                // Positions outside 0 to 3 yield null.
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case JOB_SWAPPING_MY_SWAPS:
                    return ESSApplication.getAppContext().getString(R.string.job_swapping_view_pager_fragment_my_swaps_tabstip_title);

                case JOB_SWAPPING_OTHERS_SWAPS:
                    return ESSApplication.getAppContext().getString(R.string.job_swapping_view_pager_fragment_others_swaps_tabstip_title);

                case JOB_SWAPPING_MY_PACKAGED_SWAPS:
                    return ESSApplication.getAppContext().getString(R.string.job_swapping_view_pager_fragment_my_packaged_swaps_tabstrip_title);

                case JOB_SWAPPING_OTHERS_PACKAGED_SWAPS:
                    return ESSApplication.getAppContext().getString(R.string.job_swapping_view_pager_fragment_others_packaged_swaps_tabstrip_title);

                // Unknown positions get an empty title rather than null.
                default:
                    return "";
            }

        }
    }
}
