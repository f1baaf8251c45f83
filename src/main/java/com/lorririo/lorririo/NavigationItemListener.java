/*
 * Marks the selected navigation drawer item as checked and passes its id to the activity.
 */
package com.lorririo.lorririo;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

/**
 * A special Listener class to handle the navigation drawer items
 */
class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    final ToolbarActivity activity;

    NavigationItemListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.setChecked(true);
        activity.handleDrawerItem(item.getItemId());
        // Returning false means NavigationView does not mark the item itself; the setChecked call
        // above already does that.
        return false;
    }
}
