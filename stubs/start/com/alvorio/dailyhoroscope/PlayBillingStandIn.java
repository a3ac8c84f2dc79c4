/*
 * Answers the billing calls with fixed values instead of the store's: owned purchases always come
 * back empty, SKU details, purchase history and the extra-parameter calls report billing
 * unavailable (3), and every purchase screen ends cancelled.
 */
package com.alvorio.dailyhoroscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's billing service (stubs/start, see README), a Binder implementing
 * the real IInAppBillingService.Stub, registered by HostApplication for the store's BIND intent as
 * the device would. Nothing is owned and every purchase screen ends cancelled: the store answers
 * unpaid. Its PurchaseScreen stands in for the store's purchase dialog; answer() hands that
 * screen's result to the activity that started it, as the device does.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static PlayBillingStandIn installed;

    public static void install(Application application, PlayBillingStandIn service) {
        installed = service;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), service);
    }

    /** The store's answer to a purchase: null, nothing paid. */
    protected Intent purchase(String sku, String developerPayload) {
        return null;
    }

    /** Runs the purchase screen the asker started and hands its result back to the asker. */
    public static void answer(Activity asker) {
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(PurchaseScreen.class, screen).create().get();
        shadowOf(asker).callOnActivityResult(shadowOf(asker).getLastIntentSenderRequest().requestCode,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Application app = RuntimeEnvironment.getApplication();
        Intent screen = new Intent(app, PurchaseScreen.class).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Reports OK for any token without looking it up, whereas the store consumes only a
        // purchase the user owns.
        return OK;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return unavailable();
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return unavailable();
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return unavailable();
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return unavailable();
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_UNAVAILABLE;
    }

    private static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return bundle;
    }

    /** The store's purchase dialog: ends at once with the service's answer. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No dialog is shown and no choice is offered: a null answer from purchase(), which
            // this base class always gives, ends the screen at once as cancelled with
            // USER_CANCELED.
            Intent paid = installed.purchase(getIntent().getStringExtra("sku"), getIntent().getStringExtra("developerPayload"));
            if (paid == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            } else {
                setResult(RESULT_OK, paid.putExtra("RESPONSE_CODE", OK));
            }
            finish();
        }
    }
}
