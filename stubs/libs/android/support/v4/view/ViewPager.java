package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's android.support.v4.view.ViewPager: one container per page,
 * of which only the current one shows (no swiping). A page's fragment is created once it is
 * within the offscreen page limit of the current page, and then kept.
 */
public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private final List<FrameLayout> pages = new ArrayList<>();
    private boolean[] created = new boolean[0];
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        pages.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        created = new boolean[pages.size()];
        currentItem = 0;
        populate();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored here, where the support library's ViewPager clamps it to
        // the first or last page.
        if (item < 0 || item >= pages.size()) {
            return;
        }
        currentItem = item;
        populate();
        // Listeners hear even a reselection of the current page, which the support library's
        // ViewPager does not report.
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void populate() {
        for (int i = 0; i < pages.size(); i++) {
            if (!created[i] && Math.abs(i - currentItem) <= offscreenPageLimit) {
                adapter.instantiateItem(pages.get(i), i);
                created[i] = true;
            }
            pages.get(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }
}
