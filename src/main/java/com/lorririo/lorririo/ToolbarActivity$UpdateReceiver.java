package com.lorririo.lorririo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lorririo.vpn.VPNProxyServiceNio;

/**
 * Routes the VPN service's local broadcasts to the activity's UI methods; it must be unregistered
 * when the activity goes away.
 */
public class ToolbarActivity$UpdateReceiver extends BroadcastReceiver {
    final ToolbarActivity activity;

    public ToolbarActivity$UpdateReceiver(ToolbarActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("com.lorririo.lorririo.SERVER_START"))
        {
            // The counter stops growing after 12, so the rate dialog shows only on the starts that
            // read 9 and 10.
            int usageCount = activity.preferences.getInt("usage_count", 0);
            if(usageCount <= 11) {
                SharedPreferences.Editor editor = activity.preferences.edit();
                editor.putInt("usage_count", usageCount + 1);
                editor.commit();
            }
            if(usageCount > 8 && usageCount < 11) //show rate dialog only twice
                activity.showRateDialog();
            activity.onServerStarted();
        }
        else if(action.equals("com.lorririo.lorririo.SERVER_STOP"))
        {
            activity.onServerStopping();
        }
        else if(action.equals("com.lorririo.lorririo.LOG"))
        {
        }
        else if(action.equals("com.lorririo.lorririo.DOWNLOAD"))
        {
            if(activity.downloadCountView != null)
                activity.downloadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.downloadedBytes));
        }
        else if(action.equals("com.lorririo.lorririo.UPLOAD"))
        {
            if(activity.uploadCountView != null )
                activity.uploadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.uploadedBytes));
        }
        else if(action.equals(VPNProxyServiceNio.actionConnectionSuccess))
        {

            activity.onServerStarted();
        }
        else if(action.equals(VPNProxyServiceNio.actionConnectionFailed))
        {
            activity.resetConnectText();
            Toast.makeText (activity, "Couldn't Connect to VPN server", Toast.LENGTH_SHORT).show();
            activity.connectButton.setText("Connect VPN");
            // stopVpn resets the UI and then stops the service.
            activity.stopVpn();
        }
        else if(action.equals(VPNProxyServiceNio.actionVpnStopped))
        {
            activity.stopVpn();
            activity.resetConnectText();
            activity.connectButton.setText("Connect VPN");
        }
        else if(action.equals(VPNProxyServiceNio.actionInternalConnectionFailed))
        {
            activity.resetConnectText();
            Toast.makeText (activity, "internal connection failed", Toast.LENGTH_SHORT).show();
            String error = intent.getStringExtra("error_string");
            Toast.makeText (activity, error, Toast.LENGTH_SHORT).show();
            activity.connectButton.setText("Connect VPN");
            activity.onServerStopping();
        }
        else if(action.equals(VPNProxyServiceNio.actionRestartInterface) || action.equals(VPNProxyServiceNio.actionInterfaceRestartDone))
        {
        }
        else if(action.equals(VPNProxyServiceNio.actionStartingBackground))
        {
            // When the service goes to the background, the receiver unregisters itself before
            // finishing, so it gets no events while the activity winds down.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
            activity.finish();
        }
        else if(action.equals(VPNProxyServiceNio.actionClearUi))
        {
            Log.i("New Main Activity", "clearing ui");
            activity.resetConnectText();
            activity.onServerStopping();
            activity.connectButton.setText("Connect VPN");
        }
        else if(action.equals(VPNProxyServiceNio.actionConnectLog))
        {
        }
        else if(action.equals(VPNProxyServiceNio.actionTimerUpdate))
        {
        }
        else if(action.equals(VPNProxyServiceNio.actionShowPremium))
        {
        }
    }
}
