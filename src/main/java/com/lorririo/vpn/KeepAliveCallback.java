/*
 * Logs the result of the service's keep-alive request under the service's log tag and does nothing
 * else.
 */
package com.lorririo.vpn;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Result of the request the service sends while stopping the interface reader; only logged.
 */
public class KeepAliveCallback implements Callback {
    final VPNProxyServiceNio service;

    public KeepAliveCallback(VPNProxyServiceNio service) {
        this.service = service;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Log.i(service.logTag, "keep-alive request failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Response response) throws IOException {
        Log.i(service.logTag, "keep-alive request answered " + response.code());
        // Closing the body releases the connection to OkHttp; the body is never read.
        response.body().close();
    }
}
