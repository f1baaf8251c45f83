/*
 * Robolectric tests that drive the payment screen against a local ApiServer and a BillingClient
 * whose purchases succeed only after completeNextPurchase is called. Every test goes through open,
 * which can register a Google account and then waits until the activity has stored
 * "last_payment_checked", so startup work has finished before any click. The tests assert on
 * displayed prices, the static PaymentActivity.planMode, toasts and AppPrefs.hasVpnAccess. setUp
 * and tearDown bracket each test by starting and stopping the server, and tearDown also restores
 * the static paymentEnabled flag.
 */
package com.lorririo.lorririo;

import static com.lorririo.lorririo.SettingsMainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingClient;
import com.lorririo.hosts.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before any activity is built, and the API host preference
        // points requests at it; commit rather than apply makes the write finish before the
        // activity reads it.
        ApiServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppPrefs.apiHostKey, "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        // paymentEnabled is static, so the test that sets it to false would otherwise leave
        // payments disabled for every later test.
        ApiServer.paymentEnabled = true;
    }

    /**
     * The account is added to the shadow AccountManager before the activity is built, so the
     * activity sees it during setup; waitFor fails the test if the startup check never writes its
     * key within about ten seconds.
     */
    private PaymentActivity open(boolean withAccount) throws Exception {
        if (withAccount) shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@example.com", "com.google"));
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        waitFor(() -> activity.prefs.contains("last_payment_checked"));
        return activity;
    }

    @Test
    public void showsBillingPricesAndSwitchesPlans() throws Exception {
        PaymentActivity activity = open(false);
        assertEquals("$4.99", activity.monthPriceView.getText().toString());
        assertEquals("$39.99", activity.yearPriceView.getText().toString());
        assertEquals("$5.99", activity.primaryPriceText.getText().toString());
        assertEquals("$44.99", activity.secondaryPriceText.getText().toString());
        // planMode is static, so it is read off the class; 2 is its value after opening with
        // nothing clicked, and the clicks below move it to 4, then 3, then 1.
        assertEquals(2, PaymentActivity.planMode);

        activity.externalPlanCheck.performClick();
        assertFalse(activity.ownPlanCheck.isChecked());
        assertEquals(4, PaymentActivity.planMode);
        activity.payForOtherCheck.performClick();
        assertEquals(3, PaymentActivity.planMode);
        // In mode 3 the year and month views show 44.99 and 5.99, the prices shown as primary and
        // secondary text at opening.
        assertEquals("$44.99", activity.yearPriceView.getText().toString());
        assertEquals("$5.99", activity.monthPriceView.getText().toString());
        activity.ownPlanCheck.performClick();
        assertEquals(1, PaymentActivity.planMode);
        // Clicking twice turns the flag on and then off; each default is the opposite of the
        // expected value, so an absent key also fails the assert.
        activity.findViewById(R.id.stop_showing_payment_check).performClick();
        assertTrue(activity.prefs.getBoolean("stop_showing_payment", false));
        activity.findViewById(R.id.stop_showing_payment_check).performClick();
        assertFalse(activity.prefs.getBoolean("stop_showing_payment", true));
    }

    @Test
    public void payForSomeoneElseNeedsValidEmail() throws Exception {
        PaymentActivity activity = open(false);
        // With no account registered, activation ends in the email toast; in pay-for-other mode, a
        // bad address is reported as an error on the input field instead.
        activity.findViewById(R.id.activate_button).performClick();
        assertEquals("You must provide an email address", ShadowToast.getTextOfLatestToast());
        activity.payForOtherCheck.performClick();
        activity.emailInput.setText("not-an-address");
        activity.payButton.performClick();
        assertEquals("please provide a valid email address", activity.emailInput.getError().toString());
    }

    @Test
    public void payIsRefusedWhileServerDisablesPayments() throws Exception {
        ApiServer.paymentEnabled = false;
        open(false).payButton.performClick();
        assertEquals("Payment is currently disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        // completeNextPurchase was not called, so the billing client fails the purchase and no VPN
        // access is granted.
        open(false).payButton.performClick();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.hasVpnAccess());
    }

    @Test
    public void licenceServerRefusesActivation() throws Exception {
        // An account exists here, but the server reports no subscription for it, so access stays
        // off.
        open(true).findViewById(R.id.activate_button).performClick();
        waitFor(() -> ShadowToast.showedToast("You have no active subscription"));
        assertFalse(AppPrefs.hasVpnAccess());
    }

    @Test
    public void boughtPlanIsSynchronisedWithServer() throws Exception {
        PaymentActivity activity = open(true);
        // The purchase outcome is set before the click, because the click starts the purchase at
        // once.
        BillingClient.completeNextPurchase();
        activity.payButton.performClick();
        waitFor(() -> ShadowToast.showedToast("Subscription Successful"));
        assertTrue(AppPrefs.hasVpnAccess());
    }

    @Test
    public void refreshSettlesGiftLeftUnsynchronised() throws Exception {
        PaymentActivity activity = open(false);
        activity.payForOtherCheck.performClick();
        activity.emailInput.setText("friend@example.com");
        // With the server stopped, the gift purchase completes but cannot be reported. No success
        // toast appears until the server is back and the refresh button sends the unsynchronised
        // purchase.
        ApiServer.stop();
        BillingClient.completeNextPurchase();
        activity.payButton.performClick();
        waitFor(() -> !activity.progressDialog.isShowing());
        ApiServer.start();
        assertFalse(ShadowToast.showedToast("You have successfully paid for friend@example.com"));
        activity.findViewById(R.id.refresh_plans_button).performClick();
        waitFor(() -> ShadowToast.showedToast("You have successfully paid for friend@example.com"));
    }
}
