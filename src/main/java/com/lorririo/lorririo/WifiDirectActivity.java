/*
 * Shows nearby Wi-Fi Direct peers in a list. onCreate builds an intent filter for four P2P
 * actions, opens a channel, creates the broadcast receiver and binds an adapter to the shared
 * peers list. The receiver is registered only between onResume and onPause. The discover menu item
 * requests a group, shows a progress dialog and starts discovery. The framework then calls
 * onPeersAvailable, which dismisses the dialog, replaces the list contents and refreshes the
 * adapter. The package-visible wifiEnabled flag gates discovery.
 */
package com.lorririo.lorririo;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WifiDirectActivity extends ListActivity implements WifiP2pManager.PeerListListener {
    public static String TAG = "WiFiDirectActivity";
    /**
     * Filled once in onCreate and reused on each onResume registration.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private WifiP2pManager.Channel channel;
    private WifiP2pManager wifiP2pManager;
    private WifiDirectReceiver wifiDirectReceiver;
    boolean wifiEnabled = false;
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll rather than reassigned, or the adapter keeps showing the old peers.
     */
    private List peers = new ArrayList();
    ProgressDialog progressDialog = null;

        /**
         * Any dialog that is already open is dismissed first, so repeated taps never stack
         * dialogs. The new dialog is indeterminate and cancelable, and a cancel goes to
         * WifiDirectCancelListener.
         */
        public void showPeerProgress(){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, "Press back to cancel", "finding peers", true, true, new WifiDirectCancelListener(this));
        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

            wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
            // The null ChannelListener means no callback arrives if the framework drops the
            // channel.
            channel = wifiP2pManager.initialize(this, getMainLooper(), null);
            wifiDirectReceiver = new WifiDirectReceiver(wifiP2pManager, channel, this);
            setListAdapter(new WifiDirectPeerListAdapter(this, this, R.layout.device_row_layout, peers));

        }

        @Override
        protected void onDestroy() {
            // Dismissing here keeps a showing dialog from outliving its activity window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onDestroy();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.wifi_direct_menu, menu);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_wifi_settings: {
                    // Opens the wireless settings only when setup succeeded; otherwise it just
                    // logs. Either way the item counts as handled.
                    if (wifiP2pManager != null && channel != null) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        Log.e(TAG, "channel or manager is null");
                    }
                    return true;
                }
                case R.id.action_discover_peers:
                    // While Wi-Fi is reported off, a toast is shown and neither group creation nor
                    // discovery is attempted.
                    if (!wifiEnabled) {
                        Toast.makeText(this, "it's off", Toast.LENGTH_SHORT).show();
                        return true;
                    }


                    // createGroup and discoverPeers both return at once, and their outcomes go to
                    // the two listeners. The progress dialog sits between them, and
                    // onPeersAvailable closes it.
                    wifiP2pManager.createGroup(channel, new WifiDirectGroupListener(this));

                    showPeerProgress();

                    wifiP2pManager.discoverPeers(channel, new WifiDirectDiscoveryListener(this));
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }


        @Override
        protected void onPause() {
            super.onPause();
            // This pairs with the registration in onResume. The lifecycle guarantees onResume runs
            // first, so unregisterReceiver never sees an unregistered receiver.
            unregisterReceiver(wifiDirectReceiver);
        }

        @Override
        public void onPeersAvailable(WifiP2pDeviceList deviceList) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty result still clears the list and notifies the adapter, so peers from an
            // earlier scan disappear before the early return.
            this.peers.clear();
            this.peers.addAll(deviceList.getDeviceList());
            ((WifiDirectPeerListAdapter) getListAdapter()).notifyDataSetChanged();
            if (this.peers.size() == 0) {
                Log.d(TAG, "No devices found");
                return;
            }

        }

        @Override
        protected void onResume() {
            super.onResume();
            registerReceiver(wifiDirectReceiver, intentFilter);
        }


    }
