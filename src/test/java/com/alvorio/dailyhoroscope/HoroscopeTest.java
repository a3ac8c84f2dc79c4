/*
 * Covers the vedic horoscope flow. Opening the horoscope screen from the main grid fetches
 * FULL-HORO once and stores the result on the profile. Grid positions open HoroscopeSubView, whose
 * buy and sample buttons lead through the purchase, language and billing screens. Server state
 * decides which route each button takes: credits held per user, or the server being stopped. Tests
 * wait with waitFor on database rows or recorded requests because replies arrive off the test
 * thread.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.Horoscope;
import com.alvorio.dailyhoroscope.Activity.HoroscopeReportPurchase;
import com.alvorio.dailyhoroscope.Activity.HoroscopeSampleReport;
import com.alvorio.dailyhoroscope.Activity.HoroscopeSubView;
import com.alvorio.dailyhoroscope.Activity.InAppBilling;
import com.alvorio.dailyhoroscope.Activity.LanguageList;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import av.app.timetravel.lite.R;

/** The vedic horoscope, a section, the in-depth report purchase and the sample report. */
public class HoroscopeTest extends AppTestBase {
    /**
     * The profile created by openHoroscope. Its user id is used to look up the stored horoscope.
     */
    private HoroscopeReport profile;

    private Horoscope openHoroscope() {
        signIn("ravi@example.com");
        profile = addProfile("Ravi", "Male");
        // The intent that opens the screen comes from tapping tile 1 of the main grid.
        Horoscope horoscope = Robolectric.buildActivity(Horoscope.class, tapMainTile(1)).setup().get();
        // The screen counts as ready only once the fetched horoscope is written to the profile's
        // database row. Before that, the row's horoscope reads as null.
        waitFor(() -> new DatabaseHandler(context).getUserDetails(profile.getUserId()).getHoroscope() != null);
        return horoscope;
    }

    private static void goOffline(Context context) {
        // Nulling the active network is what the app treats as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private HoroscopeSubView openSection(Horoscope horoscope, int position) {
        GridView grid = horoscope.findViewById(R.id.gridview);
        // Clicking a grid position must start HoroscopeSubView with that position in its SUB-ITEM
        // extra. The default of -1 makes a missing extra fail the check.
        grid.performItemClick(null, position, 0);
        Intent section = shadowOf(horoscope).getNextStartedActivity();
        assertEquals(position, section.getIntExtra("SUB-ITEM", -1));
        HoroscopeSubView subView = Robolectric.buildActivity(HoroscopeSubView.class, section).setup().get();
        // The section screen asks the server for the subscription status when it opens. The view
        // is returned only after that request has reached the server.
        waitFor(() -> !server.receivedOf("CHECK_SUBSCRIPTION_STATUS").isEmpty());
        return subView;
    }

    @Test
    public void fetchedOnceStoredAndOpenedOffline() {
        Horoscope horoscope = openHoroscope();
        // The request's input field is a JSON string and must carry the profile's name.
        assertTrue(server.receivedOf("FULL-HORO").get(0).params.get("input").contains("\"name\":\"Ravi\""));
        assertEquals(8, ((GridView) horoscope.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Ravi", ((TextView) horoscope.findViewById(R.id.user_title)).getText().toString());

        // Offline and without the tile's intent, the screen must still open sections from the
        // stored horoscope. The FULL-HORO count of one below proves no second fetch was made.
        goOffline(context);
        Horoscope offline = Robolectric.buildActivity(Horoscope.class).setup().get();
        ((GridView) offline.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(HoroscopeSubView.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.receivedOf("FULL-HORO").size());
    }

    @Test
    public void networkErrorClosesTheScreen() {
        signIn("ravi@example.com");
        profile = addProfile("Ravi", "Male");
        // With the server stopped the fetch fails. The screen must close its dialog and finish
        // itself.
        server.stop();
        Horoscope horoscope = Robolectric.buildActivity(Horoscope.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(horoscope.isFinishing());
    }

    @Test
    public void sectionCardsAndBuyRouteByCredits() {
        HoroscopeSubView subView = openSection(openHoroscope(), 1);
        RecyclerView cards = subView.findViewById(R.id.cardList);
        // Without credits, section 1 shows a single card, and buy leads to
        // HoroscopeReportPurchase.
        assertEquals(1, cards.getAdapter().getItemCount());
        subView.findViewById(R.id.buynow).performClick();
        assertEquals(HoroscopeReportPurchase.class.getName(), shadowOf(subView).getNextStartedActivity().getComponent().getClassName());

        // Two credits for U1 change the route: section 2 then shows two cards, and buy goes
        // straight to the language list.
        server.credits.put("U1", 2);
        HoroscopeSubView paid = openSection(Robolectric.buildActivity(Horoscope.class).setup().get(), 2);
        RecyclerView paidCards = paid.findViewById(R.id.cardList);
        assertEquals(2, paidCards.getAdapter().getItemCount());
        // The untitled top card's holder, reused for the next heading, shows its title.
        RecyclerView.ViewHolder top = paidCards.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) paidCards.getAdapter()).onBindViewHolder(top, 1);
        // A recycled holder keeps the visibility it was last given. Binding position 1 into
        // position 0's holder checks that bind makes the title visible again.
        assertEquals(View.VISIBLE, top.itemView.findViewById(R.id.title).getVisibility());
        paid.findViewById(R.id.buynow).performClick();
        Intent languages = shadowOf(paid).getNextStartedActivity();
        assertEquals(LanguageList.class.getName(), languages.getComponent().getClassName());
        // The sku extra names the report product that the language list goes on to buy.
        assertEquals("in_depth_horoscope_report.749", languages.getStringExtra("sku"));

        // A credit is confirmed; with the server gone, the buy button comes back for a retry.
        LanguageList list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
        Button buy = list.findViewById(R.id.btn_buy_premium);
        // The buy button's label turns to the continue text once the credit has been confirmed.
        // Clicking earlier would exercise a different state.
        waitFor(() -> buy.getText().toString().equals(list.getString(R.string.btn_text_continue)));
        server.stop();
        buy.performClick();
        // The dialog's read button sends the request that uses the credit.
        ShadowDialog.getLatestDialog().findViewById(R.id.read_btn).performClick();
        // The button stays disabled while that request is in flight. The failure against the
        // stopped server enables it again.
        assertFalse(buy.isEnabled());
        waitFor(buy::isEnabled);
    }

    @Test
    public void reportPurchaseEndsUnpaid() {
        HoroscopeSubView subView = openSection(openHoroscope(), 0);
        subView.findViewById(R.id.buynow).performClick();
        HoroscopeReportPurchase purchase = Robolectric.buildActivity(HoroscopeReportPurchase.class,
                shadowOf(subView).getNextStartedActivity()).setup().get();
        // The features list loads asynchronously. A count of two rows means the reply has arrived.
        waitFor(() -> ((ListView) purchase.findViewById(R.id.listView_premium)).getCount() == 2);
        // By the time the list is shown, the value mapped to this SKU must already be filled in.
        assertEquals("749", AppUtils.getMapValue("in_depth_horoscope_report.749"));

        purchase.findViewById(R.id.btn_buy_premium).performClick();
        LanguageList languages = Robolectric.buildActivity(LanguageList.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
        RecyclerView list = languages.findViewById(R.id.languageList);
        // Language row 2 is chosen here. The billing intent below shows that it maps to the TAM
        // report language.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The country code is set before the buy tap, which reads it when choosing the screen to
        // start. Here that screen is InAppBilling.
        AppConfig.countryCode = "us";
        languages.findViewById(R.id.btn_buy_premium).performClick();
        Intent billing = shadowOf(languages).getNextStartedActivity();
        assertEquals("TAM", billing.getStringExtra("rptLang"));
        InAppBilling store = Robolectric.buildActivity(InAppBilling.class, billing).setup().get();
        // Billing is under way once the store activity has launched its purchase intent sender.
        // PlayBillingStandIn.answer then returns the purchase reply to it.
        waitFor(() -> shadowOf(store).getLastIntentSenderRequest() != null);
        PlayBillingStandIn.answer(store);
        // That reply is handled as a failed payment, and PAY_FAIL must carry the SKU and the
        // chosen language.
        waitFor(() -> !server.receivedOf("PAY_FAIL").isEmpty());
        assertEquals("in_depth_horoscope_report.749", server.receivedOf("PAY_FAIL").get(0).params.get("sku"));
        assertEquals("TAM", server.receivedOf("PAY_FAIL").get(0).params.get("rptLang"));
    }

    @Test
    public void sampleReportOpensWithChosenLanguage() {
        HoroscopeSubView subView = openSection(openHoroscope(), 0);
        subView.findViewById(R.id.sample_report).performClick();
        LanguageList languages = Robolectric.buildActivity(LanguageList.class, shadowOf(subView).getNextStartedActivity()).setup().get();
        ((RecyclerView) languages.findViewById(R.id.languageList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent report = shadowOf(languages).getNextStartedActivity();
        assertEquals(HoroscopeSampleReport.class.getName(), report.getComponent().getClassName());
        HoroscopeSampleReport sample = Robolectric.buildActivity(HoroscopeSampleReport.class, report).setup().get();
        String loaded = shadowOf((android.webkit.WebView) sample.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The WebView must load a page from the test server with t=hor in its query. The loaded
        // URL is the assertion message, so a mismatch shows it.
        assertTrue(loaded, loaded.startsWith(server.baseUrl()) && loaded.contains("t=hor"));
    }
}
