/*
 * Handles the server's reply to the activation request that ActivateClickListener sends. A network
 * failure posts ServerUnreachableRunnable, which shows a toast and closes the progress dialog. A
 * reply is parsed as JSON, and its integer "status" goes first to AppPrefs.applyAccessMode and
 * then to ActivationStatusRunnable for display.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ActivateCallback implements Callback {
    final ActivateClickListener clickListener;
    ActivateCallback(ActivateClickListener clickListener){
        this.clickListener = clickListener;
    }
    @Override
    public void onFailure(Request request, IOException e) {
        Log.i("Payment","Couldn't reach server");
        // OkHttp calls this off the main thread, so the toast and the dialog dismissal are posted
        // to the activity's UI thread.
        clickListener.activity.runOnUiThread(new ServerUnreachableRunnable(this));
        e.printStackTrace();

    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            JSONObject jb = new JSONObject(response.body().string());
            int status = jb.getInt("status");
            Log.i("Payment", "status is " + status);

            // Access mode is applied here on the network thread, before the UI message is queued.
            AppPrefs.applyAccessMode(status);

            clickListener.activity.runOnUiThread(new ActivationStatusRunnable(this, status, jb));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
