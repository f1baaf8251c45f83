/*
 * Handles the server list download: a failure shows a message, and a reply is parsed into the
 * server preference, saved to servers.json and confirmed. It runs on OkHttp's background thread.
 */
package com.lorririo.lorririo;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;

class ServerListCallback implements Callback{
    final ServerListRefreshListener parent;

    ServerListCallback(ServerListRefreshListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        parent.fragment.showMessage("Couldn't refresh server list. Needs an active internet connection");
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body is read whatever the status code is, so an error page goes through the same
        // parsing.
        String serverList = response.body().string();
        try {
            // Parsed first, so a list that is not valid JSON is not saved over the last good one.
            parent.fragment.populateServerList(serverList, parent.serverPref);
            // An IOException while saving propagates out of onResponse; in that case the entries
            // are already updated but the success message is not shown.
            parent.fragment.saveServersFile(serverList, "servers.json");
            parent.fragment.showMessage("Server List updated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
