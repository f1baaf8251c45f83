package com.lorririo.fragments;

import android.support.v4.app.Fragment;

/**
 * A tab of the main screen: the pager shows its title, and the main screen calls refresh when the
 * current profile changes.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The pager shows this string as the tab's label.
     */
    public abstract String getTitle();

    /**
     * Rebinds the tab to the current profile; a tab without profile settings has nothing to do.
     */
    public void refresh() {
    }
}
