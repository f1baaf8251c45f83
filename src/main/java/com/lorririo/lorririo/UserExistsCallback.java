/*
 * Handles the reply to the check for whether the user exists. If "exists" is true,
 * ActivateUserRunnable resolves the purchase on the UI thread. Otherwise the plan is activated,
 * with a duration chosen by isYearlyPlan. A failure or a non-200 reply shows a message, and a body
 * that is not JSON is only printed.
 */
package com.lorririo.lorririo;

import com.lorririo.exception.Purchase;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class UserExistsCallback implements Callback {
    final PaymentActivity activity;
    final Purchase plan;
    UserExistsCallback(PaymentActivity activity, Purchase plan){
        this.activity = activity;
        this.plan = plan;
    }
    @Override
    public void onFailure(Request request, IOException e) {
        activity.showMessage("Couldn't complete request");
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body is parsed only for status 200.
        if(response.code() != 200) activity.showMessage("Remote Server Error");
        else{
            try {
                JSONObject jb = new JSONObject(response.body().string());
                // A body without a boolean "exists" throws JSONException, and neither branch runs.
                boolean exists = jb.getBoolean("exists");
                if(exists){
                    activity.runOnUiThread(new ActivateUserRunnable(this));
                }
                else{
                    // duration in seconds: one week or four weeks
                    int duration = activity.isYearlyPlan(plan) ? 604800 : 2419200;
                    // For example, a plan that isYearlyPlan accepts passes 604800 here, and any
                    // other plan passes 2419200.
                    activity.activatePlan(duration,plan);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
