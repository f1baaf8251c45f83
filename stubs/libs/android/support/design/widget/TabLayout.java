package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's android.support.design.widget.TabLayout: a row of tabs
 * named by the pager's page titles; a tab's click shows its page, and the current page's tab is
 * marked. Tab text takes the view's theme (android:theme) colours.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        FragmentPagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setAllCaps(true);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new TabClickListener(viewPager, i));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        viewPager.addOnPageChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
    }

    static class TabClickListener implements View.OnClickListener {
        final ViewPager viewPager;
        final int position;

        TabClickListener(ViewPager viewPager, int position) {
            this.viewPager = viewPager;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }
}
