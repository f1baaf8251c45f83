/*
 * List adapter that shows each Wi-Fi Direct peer's device name in a row of WifiDirectActivity's
 * peer list.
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

class WifiDirectPeerListAdapter extends ArrayAdapter {

    final WifiDirectActivity activity;

    /**
     * The same list object given to the superclass, so rows read whatever it holds when they are
     * drawn; its entries must be WifiP2pDevice.
     */
    private List devices;

    public WifiDirectPeerListAdapter(WifiDirectActivity activity, Context context, int textViewResourceId,
                            List objects) {
        super(context, textViewResourceId, objects);

        this.activity = activity;

        this.devices = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Rows are reused when the list view passes one back, so inflation only happens for new
        // rows.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.device_row_layout, null);
        }
        WifiP2pDevice device = (WifiP2pDevice) devices.get(position);
        // A null entry returns the row unchanged, so a reused row keeps its previous name.
        if (device != null) {
            TextView peerName = (TextView) row.findViewById(R.id.peer_name);
            if (peerName != null) {
                peerName.setText(device.deviceName);
            }
        }
        return row;

    }

}
