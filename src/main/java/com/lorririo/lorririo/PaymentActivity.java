/*
 * Runs the payment screen. onCreate reads the saved is_active flag and expiry from the default
 * preferences and takes the first device account's name as the e-mail. It wires each checkbox and
 * button to a listener class that receives this activity, asks the API server for the payment
 * status, and starts billing setup behind the progress dialog. updateUi reads prices and held
 * purchases from inventory. sendPlan reports a purchase to the server, and the reply comes back on
 * an OkHttp thread, so showMessage moves UI work to the main thread.
 */
package com.lorririo.lorririo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingClient;
import com.lorririo.exception.Inventory;
import com.lorririo.exception.Purchase;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment screen: monthly and yearly plans for yourself (subscriptions) or for someone else
 * (one-off purchases), their purchase through billing, its synchronisation with the API server,
 * and the activation of this device by the user's e-mail.
 */
public class PaymentActivity extends Activity {
    // planMode: 1 month for someone else, 2 own month, 3 year for someone else, 4 own year
    static int planMode;
    /**
     * Static, so the value is shared across instances of the activity; onCreate sets it again from
     * the saved is_active flag.
     */
    static boolean paymentActive;

    final String ownMonthSku = "netloop_month";
    final String ownYearSku = "netloop_year";
    /**
     * The two gift SKUs are the only ones updateUi checks for purchases that billing still holds.
     */
    final String otherMonthSku = "netloop_gift_month";
    final String otherYearSku = "netloop_gift_year";

    String email;
    String developerPayload;
    SharedPreferences prefs;
    EditText emailInput;
    CheckBox payForOtherCheck;
    CheckBox ownPlanCheck;
    CheckBox externalPlanCheck;
    Button payButton;
    TextView monthPriceView;
    TextView yearPriceView;
    TextView primaryPriceText;
    TextView secondaryPriceText;
    TextView expiryView;
    ProgressDialog progressDialog;
    Inventory inventory;
    BillingClient billingClient;
    ResolveListener resolveListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        AppPrefs.init(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        paymentActive = prefs.getBoolean("is_active", false);
        // Each creation starts on mode 2, whatever the static field held before.
        planMode = 2;
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // With no account of type com.google the e-mail is an empty string, not null.
        email = accounts.length > 0 ? accounts[0].name : "";
        developerPayload = UUID.randomUUID().toString();

        emailInput = (EditText) findViewById(R.id.email_input);
        payForOtherCheck = (CheckBox) findViewById(R.id.pay_for_other_check);
        ownPlanCheck = (CheckBox) findViewById(R.id.own_plan_check);
        externalPlanCheck = (CheckBox) findViewById(R.id.external_plan_check);
        payButton = (Button) findViewById(R.id.pay_button);
        monthPriceView = (TextView) findViewById(R.id.month_price);
        yearPriceView = (TextView) findViewById(R.id.year_price);
        primaryPriceText = (TextView) findViewById(R.id.primary_price);
        secondaryPriceText = (TextView) findViewById(R.id.secondary_price);
        expiryView = (TextView) findViewById(R.id.expiry_text);
        // Shows the expiry last stored by saveExpiry, or nothing if none was stored.
        expiryView.setText(prefs.getString("expiry_time", ""));

        payForOtherCheck.setOnCheckedChangeListener(new PayerCheckedListener(this));
        ownPlanCheck.setOnClickListener(new OwnPlanClickListener(this));
        externalPlanCheck.setOnClickListener(new ExternalPlanClickListener(this));
        payButton.setOnClickListener(new PayClickListener(this));
        findViewById(R.id.activate_button).setOnClickListener(new ActivateClickListener(this));
        findViewById(R.id.refresh_plans_button).setOnClickListener(new RefreshClickListener(this));
        ((CheckBox) findViewById(R.id.stop_showing_payment_check)).setOnCheckedChangeListener(new StopShowingPaymentListener(this));

        // The dialog must exist before refreshPlans runs, because refreshPlans shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogDismissListener(this));
        resolveListener = new ResolveListener(this);
        // The client must exist before refreshPlans runs, because refreshPlans calls startSetup on
        // it.
        billingClient = new BillingClient(new PurchaseListener(this));

        // The status request and the billing setup run at the same time. PaymentCheckCallback
        // receives the reply on an OkHttp background thread.
        Request request = new Request.Builder()
                .url("http://" + AppPrefs.getApiHost("203.0.113.10") + ":8050/paymentstatus")
                .build();
        new OkHttpClient().newCall(request).enqueue(new PaymentCheckCallback(this));
        refreshPlans();
    }

    @Override
    protected void onDestroy() {
        // After this, refreshPlans must not run, because it calls startSetup on this field.
        billingClient = null;
        super.onDestroy();
    }

    void refreshPlans() {
        progressDialog.setMessage("Loading plans...");
        progressDialog.show();
        billingClient.startSetup(new BillingSetupListener(this));
    }

    /**
     * Shows the month and year prices for the chosen payer, and has the server settle any purchase
     * for someone else that billing still holds.
     */
    void updateUi() {
        // Inventory must be set before this runs, and it must hold details for the chosen pair of
        // SKUs.
        boolean forOther = payForOtherCheck.isChecked();
        monthPriceView.setText(inventory.getSkuDetails(forOther ? otherMonthSku : ownMonthSku).getPrice());
        yearPriceView.setText(inventory.getSkuDetails(forOther ? otherYearSku : ownYearSku).getPrice());
        // Only gift purchases are sent here. Each one goes to /userexists with a duration of 0.
        for (String sku : new String[]{otherMonthSku, otherYearSku}) {
            Purchase unresolved = inventory.getPurchase(sku);
            if (unresolved != null) sendPlan("/userexists", 0, unresolved, new UserExistsCallback(this, unresolved));
        }
    }

    boolean isYearlyPlan(Purchase plan) {
        // A SKU that is neither year SKU counts as a monthly plan.
        return plan.getSku().equals(ownYearSku) || plan.getSku().equals(otherYearSku);
    }

    /** Asks the server to activate the plan bought by the purchase, for duration seconds. */
    void activatePlan(int duration, Purchase plan) {
        sendPlan("/activateplan", duration, plan, new SubscriptionCallback(this, plan));
    }

    /** Sends the purchase's account, SKU and token, and the plan's duration, to the API server. */
    void sendPlan(String path, int duration, Purchase plan, Callback callback) {
        // A JSONException is only logged, so the request still goes out with the fields added
        // before it.
        JSONObject jb = new JSONObject();
        try {
            jb.put("email", plan.getAccountId());
            jb.put("sku", plan.getSku());
            jb.put("token", plan.getToken());
            jb.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is a PUT with a JSON body. For example, the path "/activateplan" is appended after
        // ":8050". enqueue returns at once, and the callback runs on an OkHttp thread.
        Request request = new Request.Builder()
                .put(RequestBody.create(MediaType.parse("application/json"), jb.toString()))
                .url("http://" + AppPrefs.getApiHost("203.0.113.10") + ":8050" + path)
                .build();
        new OkHttpClient().newCall(request).enqueue(callback);
    }

    void saveExpiry(String expiryTime) {
        // apply writes in the background and returns at once.
        prefs.edit().putString("expiry_time", expiryTime).apply();
    }

    /** Saves an access flag in the default preferences, where AppPrefs reads it. */
    void saveFlag(String key, boolean value) {
        // commit writes to storage before it returns, unlike apply in saveExpiry.
        prefs.edit().putBoolean(key, value).commit();
    }

    /** Dismisses the progress dialog and shows the message; callable from any thread. */
    void showMessage(String message) {
        // runOnUiThread runs the task at once if called on the UI thread; otherwise it posts the
        // task there.
        runOnUiThread(new ToastRunnable(this, message));
    }
}
