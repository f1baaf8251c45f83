package com.lorririo.vpn;

import android.content.Intent;
import android.os.CountDownTimer;

/**
 * A free user's session: reports the time left every tick, posts the service's timeout warning
 * ten minutes before the end, and at the end disconnects and offers premium.
 */
public class ConnectionTimer extends CountDownTimer {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000.
     */
    static final long warningTime = 600000;
    final VPNProxyServiceNio service;
    /**
     * Keeps the warning to one per countdown.
     */
    boolean warningShown = false;

    /**
     * Both values are in milliseconds; as an int, millisInFuture allows at most about 24.8 days.
     */
    public ConnectionTimer(VPNProxyServiceNio service, int millisInFuture, int countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Intent intent = new Intent(VPNProxyServiceNio.actionTimerUpdate);
        intent.putExtra("time_left", millisUntilFinished);
        // Sent on every tick, so listeners can show the time left.
        service.broadcastManager.sendBroadcast(intent);

        // A restarted countdown is back above the warning time, so its warning can show again.
        if (millisUntilFinished > warningTime) {
            // Above ten minutes left, e.g. 700000 ms.
            warningShown = false;
        } else if (!warningShown) {
            warningShown = true;
            service.showTimeoutNotification();
        }
    }

    @Override
    public void onFinish() {
        // The session was ended by its limit, not by a failure, so the service must not restart.
        service.stopVpn(true);
        service.broadcastManager.sendBroadcast(new Intent(VPNProxyServiceNio.actionVpnStopped));
        service.broadcastManager.sendBroadcast(new Intent(VPNProxyServiceNio.actionShowPremium));
    }
}
