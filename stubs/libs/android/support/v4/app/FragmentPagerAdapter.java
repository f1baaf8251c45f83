package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter: gives the
 * ViewPager its pages; each page's fragment is added once into the page's container and kept.
 */
public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The container must be a view with an id inside the activity's layout. The transaction runs
     * with the activity's next fragment work, as the support library's pager does after onCreate.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragmentManager.manager.beginTransaction().add(container.getId(), fragment).commit();
        return fragment;
    }
}
