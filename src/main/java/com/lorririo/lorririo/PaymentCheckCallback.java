/*
 * Checks the payment status reply and records it. A network failure closes the payment screen on
 * the UI thread. A 200 reply sets the static PaymentActivity.paymentActive flag from its "enabled"
 * field and saves both the flag and the check time to default preferences.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentCheckCallback implements Callback {

    final PaymentActivity activity;

    PaymentCheckCallback(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // OkHttp runs this callback off the UI thread, so finishing the activity is posted back to
        // it.
        activity.runOnUiThread(new FinishActivityRunnable(this));
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Any status other than 200 changes nothing: the flag and the saved preferences stay as
        // they were.
        if (response.code() == 200) {
            try {
                JSONObject responseObject = new JSONObject(response.body().string());
                if (responseObject.getBoolean("enabled")) {
                    PaymentActivity.paymentActive = true;
                }
                else {
                    PaymentActivity.paymentActive = false;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored in whole seconds, not milliseconds; for example 1700000000123 ms is saved
                // as 1700000000.
                editor.putLong("last_payment_checked", System.currentTimeMillis() / 1000);
                editor.putBoolean("is_active", PaymentActivity.paymentActive);
                // commit writes synchronously, which is acceptable here because this callback
                // already runs on a background thread.
                editor.commit();
            } catch (JSONException e) {
                // A body without a boolean "enabled" field leaves the flag and the preferences
                // unchanged.
                e.printStackTrace();
            }
        }
    }
}
