/*
 * Robolectric tests of add-on products and their payment. openProduct signs in, seeds a
 * notification count, opens the product list from main tile 4 and then the second product's
 * purchase screen. startPayU goes on from that screen's how-to page through the PayU phone dialog
 * to the payment flow screen, and keeps the how-to screen and the flow's intent in fields that
 * finishFlow later needs to hand the result back. The tests check the server requests sent at each
 * step, a bank search inside the flow, the app language picked from the drawer, and the topic
 * subscribed after a paid store purchase.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvorio.dailyhoroscope.Activity.AddOnProducts;
import com.alvorio.dailyhoroscope.Activity.HowToAvailActivity;
import com.alvorio.dailyhoroscope.Activity.InAppBilling;
import com.alvorio.dailyhoroscope.Activity.LanguageList;
import com.alvorio.dailyhoroscope.Activity.ProductPurchase;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.server.AppServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.payumoney.sdkui.ui.fragments.BankListFragment;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import av.app.timetravel.lite.R;

/** Add-on products, paying for one, the app language, purchase topics, the bank list. */
public class ProductsTest extends AppTestBase {

    /**
     * Returns null until the row is laid out, which is why callers wait for it to be non-null.
     */
    private static RecyclerView.ViewHolder row(Activity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    private ProductPurchase openProduct() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        // Seeded with 3 so that the 0 asserted below shows the product screen reset the count.
        context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putInt("notification_count", 3).commit();
        AddOnProducts products = Robolectric.buildActivity(AddOnProducts.class, tapMainTile(4)).setup().get();
        // Both conditions are needed: the adapter can already hold two items before row 1 has a
        // bound view to click.
        waitFor(() -> ((RecyclerView) products.findViewById(R.id.product_list)).getAdapter().getItemCount() == 2
                && row(products, R.id.product_list, 1) != null);
        assertEquals(0, context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("notification_count", -1));
        row(products, R.id.product_list, 1).itemView.findViewById(R.id.action_button).performClick();
        Intent product = started(products, ProductPurchase.class);
        ProductPurchase purchase = Robolectric.buildActivity(ProductPurchase.class, product).setup().get();
        // The purchase list fills from a server answer, so it is polled until both entries are
        // present.
        waitFor(() -> ((ListView) purchase.findViewById(R.id.listView_premium)).getCount() == 2);
        return purchase;
    }

    @Test
    public void productAndTransitCardsOpenTheirPurchase() {
        ProductPurchase purchase = openProduct();
        String sku = purchase.getIntent().getStringExtra("sku");
        // The sku is passed as the message, so a failure shows what arrived.
        assertTrue(sku, sku.startsWith("career_report_"));
        // The request made for the purchase screen carries the same sku that the product card
        // passed in its intent.
        assertEquals(sku, server.receivedOf("PRODUCT_CAP").get(0).params.get("sku"));

        // Tile 5 reuses the products screen with the "TRANSIT" category, which sends its own entry
        // request.
        AddOnProducts transit = Robolectric.buildActivity(AddOnProducts.class, tapMainTile(5)).setup().get();
        waitFor(() -> !server.receivedOf("TRANSIT_ENTRY").isEmpty());
        assertEquals("TRANSIT", transit.getIntent().getStringExtra("PRODUCT_CATEGORY"));
    }

    /** Opens the PayU route of the payment dialog and enters the phone number. */
    private static void payWithPayU(Activity screen, String phone) {
        // The root view of the layPayU view's window lets the later lookups search the whole
        // dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.layPayU).getRootView();
        dialog.findViewById(R.id.layPayU).performClick();
        ((EditText) dialog.findViewById(R.id.phoneNo)).setText(phone);
        dialog.findViewById(R.id.donePayU).performClick();
    }

    /**
     * Shared by startPayU and finishFlow: the result must go back to this how-to screen, using the
     * intent that started the flow.
     */
    private HowToAvailActivity howTo;
    /**
     * A field and not a local, since the waitFor lambda below assigns it and Java lambdas can only
     * read effectively final locals.
     */
    private Intent flowIntent;

    /** Starts the PayU route for the product from its how-to screen and returns the flow screen. */
    private PayUmoneyFlowManager.FlowScreen startPayU(ProductPurchase purchase) {
        purchase.findViewById(R.id.how_to_avail_button).performClick();
        howTo = Robolectric.buildActivity(HowToAvailActivity.class, started(purchase, HowToAvailActivity.class)).setup().get();
        // The how-to list shows three entries, one more than the purchase screen's two.
        assertEquals(3, ((ListView) howTo.findViewById(R.id.listView_premium)).getCount());
        // The buy tap is made only once the country code has become "IN".
        waitFor(() -> "IN".equals(AppConfig.countryCode));
        howTo.findViewById(R.id.btn_buy_premium).performClick();
        // Nine digits are refused with mobile_err set on the field, so no flow starts yet.
        payWithPayU(howTo, "987654321");
        EditText phone = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.phoneNo);
        assertEquals(howTo.getString(R.string.mobile_err), phone.getError().toString());
        // Ten digits pass the check and the payment hash request goes out.
        payWithPayU(howTo, "9876543210");
        // Cleared so a flow intent left over from an earlier call cannot end the wait below.
        flowIntent = null;
        waitFor(() -> {
            // Each call takes the next started intent off the queue, so intents for other screens
            // are skipped until the flow screen's appears.
            Intent next = shadowOf(howTo).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PayUmoneyFlowManager.FlowScreen.class.getName())) {
                flowIntent = next;
            }
            return flowIntent != null;
        });
        PayUmoneyFlowManager.FlowScreen flow = Robolectric.buildActivity(PayUmoneyFlowManager.FlowScreen.class, flowIntent).setup().get();
        // The flow screen adds its fragments by transaction; they run here so findViewById and the
        // tag lookups see them.
        flow.getSupportFragmentManager().executePendingTransactions();
        return flow;
    }

    /** Hands the flow screen's result back to the screen that started it. */
    private void finishFlow(PayUmoneyFlowManager.FlowScreen flow) {
        // The flow must have finished itself before its result code and intent mean anything.
        assertTrue(flow.isFinishing());
        // Robolectric does not carry results between screens on its own, so the result is
        // delivered to the how-to screen by hand.
        shadowOf(howTo).receiveResult(flowIntent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        // The unpaid ending shows up as a PAY_FAIL request, sent after the result arrives.
        waitFor(() -> !server.receivedOf("PAY_FAIL").isEmpty());
    }

    @Test
    public void payUPaymentGetsItsHashAndEndsUnpaid() {
        ProductPurchase purchase = openProduct();
        String sku = purchase.getIntent().getStringExtra("sku");
        // The buy button first opens the language list, with the two languages as an extra.
        purchase.findViewById(R.id.btn_buy_premium).performClick();
        Intent languages = started(purchase, LanguageList.class);
        assertEquals(2, languages.getStringArrayListExtra("languages").size());

        PayUmoneyFlowManager.FlowScreen flow = startPayU(purchase);
        // The first hash request made by the phone dialog step of startPayU.
        AppServer.Received hash = server.receivedOf("PAYMENT_HASH").get(0);
        assertEquals("ravi@example.com", hash.params.get("email"));
        assertEquals(sku, hash.params.get("productinfo"));
        assertEquals(sku, hash.params.get("udf1"));
        // The price comes from AppUtils.getMapValue(sku) with two decimals and an English locale,
        // so a value of "499" shows as "Pay Rs. 499.00".
        assertEquals("Pay Rs. " + String.format(java.util.Locale.ENGLISH, "%.2f", Double.parseDouble(com.alvorio.dailyhoroscope.helper.AppUtils.getMapValue(sku))), ((android.widget.TextView) flow.findViewById(R.id.quick_pay_balance)).getText().toString());

        // Hiding the flow ends it without paying, so PAY_FAIL is sent and no purchase request is
        // made.
        flow.findViewById(R.id.hide_button).performClick();
        finishFlow(flow);
        assertEquals(sku, server.receivedOf("PAY_FAIL").get(0).params.get("sku"));
        assertTrue(server.receivedOf("PRODUCT_PURCHASE").isEmpty());
    }

    /** Robolectric leaves a dialog's window unmeasured: gives it a phone's screen. */
    private static boolean layOut(View root) {
        // Exact 480 by 800 specs; it returns true so it can sit inside waitFor conditions and lay
        // the dialog out again on each poll.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return true;
    }

    private static void tap(View view) {
        // The view must be a direct child of a RecyclerView, or this cast throws.
        RecyclerView list = (RecyclerView) view.getParent();
        // getLeft and getTop are relative to the parent, so this is the view's centre in the
        // list's own coordinates, e.g. left 0 and width 480 give x = 240.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up are 50 ms apart, far short of a long press, so the list sees a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bankListIsShownSearchedAndAPickEndsUnpaid() {
        PayUmoneyFlowManager.FlowScreen flow = startPayU(openProduct());
        // The first opening is closed straight away, then the list is opened again.
        flow.findViewById(R.id.show_button).performClick();
        flow.getSupportFragmentManager().executePendingTransactions();
        // Closed at once, before its keyboard would open.
        ((BankListFragment) flow.getSupportFragmentManager().findFragmentByTag("banks")).getDialog()
                .findViewById(R.id.img_dismiss_dialog).performClick();
        // Lets the dismissal and its animations run out before the list is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        flow.findViewById(R.id.show_button).performClick();
        flow.getSupportFragmentManager().executePendingTransactions();
        BankListFragment banks = (BankListFragment) flow.getSupportFragmentManager().findFragmentByTag("banks");
        View dialog = banks.getDialog().findViewById(R.id.layout_get_bank_list);
        RecyclerView list = dialog.findViewById(R.id.enabled_bank_recycler_view);
        // Waits for six bank rows with the first logo loaded; each poll lays the dialog out again,
        // since nothing else measures it.
        waitFor(() -> layOut(dialog.getRootView()) && list.getChildCount() == 6 && ((ImageView) list.getChildAt(0).findViewById(R.id.payu_bank_logo)).getDrawable() != null);
        assertEquals("Axis Bank", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.payu_bank_name)).getText().toString());

        ((SearchView) dialog.findViewById(R.id.bank_filter_search_view)).setQuery("hdfc", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && layOut(dialog.getRootView()) && list.getChildCount() == 1);
        // The bank picked here ends the flow unpaid, and its name comes back in the PAY_FAIL
        // input.
        tap(list.getChildAt(0));
        finishFlow(flow);
        assertTrue(server.receivedOf("PAY_FAIL").get(0).params.get("input").contains("HDFC Bank"));
    }

    @Test
    public void appLanguageFromTheDrawerIsSavedAndSent() {
        // Drawer entry 1 opens the language list as a setting, not as a purchase, so its buy
        // button stays hidden.
        Intent choose = drawerEntry(1, LanguageList.class);
        assertEquals("app_language_selection", choose.getStringExtra("sku"));
        LanguageList languages = Robolectric.buildActivity(LanguageList.class, choose).setup().get();
        assertEquals(View.GONE, languages.findViewById(R.id.btn_buy_premium).getVisibility());

        // Picking row 1 saves "HIN", switches the default locale to Hindi, closes the list and
        // starts the main screen.
        row(languages, R.id.languageList, 1).itemView.performClick();
        assertEquals("HIN", context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("AppLanguage", null));
        assertEquals("hi", java.util.Locale.getDefault().getLanguage());
        assertTrue(languages.isFinishing());
        started(languages, MainActivity.class);
        Robolectric.buildActivity(AddOnProducts.class, tapMainTile(4)).setup();
        waitFor(() -> !server.receivedOf("PRODUCT_ENTRY").isEmpty());
        // Later product requests carry the saved language.
        assertEquals("HIN", server.receivedOf("PRODUCT_ENTRY").get(0).params.get("lang"));
    }

    @Test
    public void paidPurchaseSubscribesItsTopic() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        // Sets up the store so the purchase below is answered as paid.
        payingStore();
        Intent buy = new Intent(context, InAppBilling.class).putExtra("sku", "horoscope_matching_report")
                .putExtra("reqid", "M-U1-1").putExtra("rptLang", "ENG");
        InAppBilling store = Robolectric.buildActivity(InAppBilling.class, buy).setup().get();
        // The billing screen has sent its purchase request once an intent sender request is
        // recorded.
        waitFor(() -> shadowOf(store).getLastIntentSenderRequest() != null);
        // PlayBillingStandIn answers the pending request, after which the app reports the purchase
        // to the server.
        PlayBillingStandIn.answer(store);
        waitFor(() -> !server.receivedOf("BUY_MATCH").isEmpty());
        // The purchase is kept under a preference key equal to the sku.
        assertTrue(context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getBoolean("horoscope_matching_report", false));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("PurchasedHoroscopeMatchingReport"));
        // Once a purchase is recorded, the topic for buyers who have bought nothing no longer
        // applies.
        assertFalse(FirebaseMessaging.getInstance().topics.contains("NotPurchasedAnything"));
    }
}
