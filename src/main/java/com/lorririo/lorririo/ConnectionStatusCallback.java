/*
 * Handles a status reply for ConnectionService. A failure is only logged. A JSON body has its
 * integer "status" passed to AppPrefs.applyAccessMode. Nothing here touches the UI, so no thread
 * switch is made.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionStatusCallback implements Callback {
    final ConnectionService service;
    ConnectionStatusCallback(ConnectionService service){
        this.service = service;
    }
    @Override
    public void onFailure(Request request, IOException e) {
        Log.i("Connection Service","Couldn't reach server");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            JSONObject jb = new JSONObject(response.body().string());
            // A body with no integer "status" throws JSONException, and the access mode stays as
            // it was.
            int status = jb.getInt("status");
            Log.i("Connection Service", "status is " + status);

            AppPrefs.applyAccessMode(status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
