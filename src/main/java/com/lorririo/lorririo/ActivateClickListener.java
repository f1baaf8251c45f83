/*
 * Runs when the activate button is tapped. With no email it shows a toast and stops. Otherwise any
 * owned month or year purchase still in state 0 is passed to activatePlan. Then an encrypted JSON
 * body with the email and the device id is sent by PUT to the activateuser endpoint, and
 * ActivateCallback handles the reply. The progress dialog is shown before the request and is left
 * for the callbacks to close.
 */
package com.lorririo.lorririo;

import android.view.View;
import android.widget.Toast;

import com.crypto.util.CryptoUtil;
import com.lorririo.exception.Purchase;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class ActivateClickListener implements View.OnClickListener {
    final PaymentActivity activity;
    ActivateClickListener(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // An empty email stops everything here, so no purchase is activated and no request is
        // sent.
        if(activity.email.isEmpty()) Toast.makeText(activity, "You must provide an email address",Toast.LENGTH_SHORT).show();
        else{
            //resolve any previously unresolved purchases
            Purchase ownMonth = activity.inventory.getPurchase(activity.ownMonthSku);
            Purchase ownYear = activity.inventory.getPurchase(activity.ownYearSku);

            // The dialog is shown only when the inventory holds at least one of the two own-plan
            // purchases.
            if(ownMonth != null || ownYear != null){
                activity.progressDialog.setMessage("Checking...");
                activity.progressDialog.show();
            }
            //just in case we have some purchases that we did not resolve,we resolve them now
            if(ownMonth!= null) {
                // Only purchases in state 0 are activated; the month purchase passes 2419200 and
                // the year purchase passes 604800.
                if(ownMonth.getState() == 0)activity.activatePlan(2419200, ownMonth);
            }
            if(ownYear!= null) {
                if(ownYear.getState() == 0)activity.activatePlan(604800, ownYear);
            }


            //request the activation status from the server
            JSONObject jb = new JSONObject();
            try {
                jb.put("email",activity.email);
                jb.put("deviceid", AppPrefs.getAndroidId(activity));
                // The JSON text is encrypted with CryptoUtil and sent as plain text. If encryption
                // or a JSON put throws, the exception is printed and no request is made.
                String encrypted = CryptoUtil.encrypt("YOUR_ENCRYPTION_KEY",jb.toString());
                final MediaType MEDIA_TEXT = MediaType.parse("application/text");
                RequestBody body = RequestBody.create(MEDIA_TEXT,encrypted);
                Request request = new Request.Builder()
                        .put(body)
                        .url("http://" + AppPrefs.getApiHost("203.0.113.10") + ":8050/activateuser")
                        .build();

                activity.progressDialog.setMessage("Activating...");
                activity.progressDialog.show();
                // A new client is built on each tap, with 15-second connect and read timeouts.
                // enqueue returns at once, and the reply arrives later in ActivateCallback.
                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(15, TimeUnit.SECONDS);
                client.setReadTimeout(15,TimeUnit.SECONDS);
                client.newCall(request).enqueue(new ActivateCallback(this));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

        }
    }
}
