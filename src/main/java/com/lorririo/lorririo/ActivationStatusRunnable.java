/*
 * Shows the result of an activation request on the UI thread. The status code from the server
 * picks the case: 1 shows that there is no subscription, 2 shows expiry, and 3 shows success.
 * Codes 2 and 3 also put "expirytime" into expiryView and store it with saveExpiry.
 */
package com.lorririo.lorririo;

import org.json.JSONException;
import org.json.JSONObject;

class ActivationStatusRunnable implements Runnable {
    final ActivateCallback callback;
    final JSONObject response;
    final int statusCode;

    ActivationStatusRunnable(ActivateCallback callback, int statusCode, JSONObject response) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.response = response;
    }


    @Override
    public void run() {
        // Any code other than 1, 2 or 3 does nothing here.
        switch (statusCode) {
            case 1:
                callback.clickListener.activity.showMessage("You have no active subscription");
                break;

            case 2:
                //subscription expired
                callback.clickListener.activity.showMessage("Your subscription has expired");
                try {
                    // If "expirytime" is missing, the JSONException skips both the view update and
                    // saveExpiry, although the expiry message has already been shown.
                    callback.clickListener.activity.expiryView.setText(response.getString("expirytime"));
                    callback.clickListener.activity.saveExpiry(response.getString("expirytime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                //your subscription is still active
                try {
                    // The whole case sits inside the try, so a missing "expirytime" also
                    // suppresses the success message.
                    callback.clickListener.activity.showMessage(String.format("Activation Successful!! Expires on %s", response.getString("expirytime")));
                    callback.clickListener.activity.expiryView.setText(response.getString("expirytime"));
                    //save expiry time
                    callback.clickListener.activity.saveExpiry(response.getString("expirytime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
