package com.lorririo.lorririo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorririo.fragments.BaseFragment;

/**
 * The {@link android.support.v4.view.ViewPager} adapter class, which provides
 * fragments for each of the sections. We use a
 * {@link FragmentPagerAdapter} derivative, which will keep every
 * loaded fragment in memory. If this becomes too memory intensive, it
 * may be best to switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    final ToolbarActivity activity;
    /**
     * Page order sets the tab position, and both position and title come from this array.
     */
    BaseFragment[] pages = null;

    public SectionsPagerAdapter(ToolbarActivity activity, FragmentManager fm, BaseFragment[] pages) {
        super(fm);
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the pages array, or this throws
        // ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return pages[position].getTitle();
    }
}
