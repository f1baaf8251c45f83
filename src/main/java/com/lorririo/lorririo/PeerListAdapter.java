/*
 * Shows Wi-Fi P2P peers in a list, one row per WifiP2pDevice with its device name. It recycles row
 * views the list passes back, and it inflates the device_row_layout only when there is no row to
 * reuse.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list is held here as well as in the base class, so getView reads the same list the adapter
 * counts.
 */
class PeerListAdapter extends ArrayAdapter {
    private List peers;
    NewMainActivity activity;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already has the layout, so inflation happens only for new rows.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.device_row_layout, null);
        }
        WifiP2pDevice device = (WifiP2pDevice) peers.get(position);
        // A null entry leaves the row as it was inflated or recycled.
        if (device != null) {
            TextView peerName = (TextView) row.findViewById(R.id.peer_name);
            if (peerName != null) {
                peerName.setText(device.deviceName);
            }
        }
        return row;
    }

    protected PeerListAdapter(NewMainActivity activity, List peers) {
        // getView never calls super, so the resource id 0 is not used for these rows.
        super(activity, 0, peers);
        this.activity = activity;
        this.peers = peers;
    }
}
