/*
 * A list fragment that shows Wi-Fi peers using the adapter held statically by NewMainActivity.
 */
package com.lorririo.lorririo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WifiListFragment extends ListFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ListFragment needs the inflated layout to contain a ListView with the id
        // android:id/list.
        return inflater.inflate(R.layout.wifi_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once the view exists, so the list view is there to take the adapter; the same
        // adapter object is shared with the main activity.
        setListAdapter(NewMainActivity.peerListAdapter);
    }
}
