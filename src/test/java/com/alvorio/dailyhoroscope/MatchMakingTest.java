/*
 * Drives the two match making entry points and the screens that follow them. MatchMakingProfile
 * pairs the user's profile with a partner picked through UserListAll. MatchMaking instead takes
 * typed names, dates, times and places opened from the drawer. Both must start MatchMakingResult
 * with a JSON input of the pair's birth details and a region. The result and marriage purchase
 * screens are then checked for the buy route, which server credits switch to the language list,
 * and for the sample report link.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alvorio.dailyhoroscope.Activity.LanguageList;
import com.alvorio.dailyhoroscope.Activity.MatchMaking;
import com.alvorio.dailyhoroscope.Activity.MatchMakingProfile;
import com.alvorio.dailyhoroscope.Activity.MatchMakingResult;
import com.alvorio.dailyhoroscope.Activity.MatchSampleReport;
import com.alvorio.dailyhoroscope.Activity.MrgReportPurchase;
import com.alvorio.dailyhoroscope.Activity.UserListAll;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import av.app.timetravel.lite.R;

/** Matching two profiles or typed details, the result and the marriage report. */
public class MatchMakingTest extends AppTestBase {

    /** Picks the named profile for the partner's slot through UserListAll in pick mode. */
    private static void pickPartner(MatchMakingProfile match, String name) {
        // The second profile holder must start UserListAll with CONTEXT 1005. The test checks that
        // before using the intent.
        match.findViewById(R.id.profile_holder2).performClick();
        Intent pick = shadowOf(match).getNextStartedActivity();
        assertEquals(1005, pick.getIntExtra("CONTEXT", 0));
        UserListAll list = Robolectric.buildActivity(UserListAll.class, pick).setup().get();
        // UserListAll.users is read as a static list in row order, so the named profile's row
        // index is found by scanning it. A name that is not present runs past the end and fails
        // with an index error.
        int position = 0;
        while (!UserListAll.users.get(position).getName().equals(name)) {
            position++;
        }
        ((RecyclerView) list.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.holder_layout).performClick();
        // The result set by the row click is delivered to the match screen by hand.
        shadowOf(match).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private MatchMakingResult openResult(String input) {
        // The region is passed as the string 3, and the input as a raw JSON string.
        Intent intent = new Intent(context, MatchMakingResult.class).putExtra("input", input).putExtra("region", "3");
        MatchMakingResult result = Robolectric.buildActivity(MatchMakingResult.class, intent).setup().get();
        // The result counts as ready once the WebView has HTML loaded and the subscription check
        // has reached the server. The buy route checked later follows the credits at that point.
        waitFor(() -> shadowOf((WebView) result.findViewById(R.id.web_view)).getLastLoadData() != null && !server.receivedOf("CHECK_SUBSCRIPTION_STATUS").isEmpty());
        return result;
    }

    @Test
    public void twoProfilesPickedOpenTheResult() throws Exception {
        signIn("ravi@example.com");
        addProfile("Meena", "Female");
        addProfile("Arun", "Male");
        addProfile("Ravi", "Male");
        MatchMakingProfile match = Robolectric.buildActivity(MatchMakingProfile.class, tapMainTile(3)).setup().get();

        // With no partner picked, the report button only animates the empty second slot and starts
        // nothing.
        match.findViewById(R.id.getreport).performClick();
        assertNotNull(match.findViewById(R.id.profile_holder2).getAnimation());
        assertNull(shadowOf(match).getNextStartedActivity());

        // Picking a second male profile is rejected. A toast asks for a female profile, and
        // nothing starts.
        pickPartner(match, "Arun");
        match.findViewById(R.id.getreport).performClick();
        assertEquals(match.getString(R.string.select_profile, match.getString(R.string.female)), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(match).getNextStartedActivity());

        pickPartner(match, "Meena");
        match.findViewById(R.id.getreport).performClick();
        // The input JSON prefixes each side's fields with B or G, uses match type 1, and carries
        // each time zone as an hour, a minute and a direction.
        Intent result = shadowOf(match).getNextStartedActivity();
        assertEquals(MatchMakingResult.class.getName(), result.getComponent().getClassName());
        assertEquals("3", result.getStringExtra("region"));
        JSONObject input = new JSONObject(result.getStringExtra("input"));
        assertEquals("Ravi", input.getString("BName"));
        assertEquals("Meena", input.getString("GName"));
        assertEquals(1, input.getInt("poruthamType"));
        assertEquals(5, input.getInt("GTZHour"));
        assertEquals(30, input.getInt("BTZMinute"));
        assertEquals("E", input.getString("BTZDir"));

        // Opened again, the second slot is empty until a partner is picked.
        MatchMakingProfile again = Robolectric.buildActivity(MatchMakingProfile.class, tapMainTile(3)).setup().get();
        again.findViewById(R.id.getreport).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Picks a place through the search screen; its time zone reply comes later. */
    private static void searchPlace(MatchMaking match, int button, String query) {
        match.findViewById(button).performClick();
        Intent search = shadowOf(match).getNextStartedActivity();
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        // Typing the query and clicking result 0 sets the search screen's result, which is then
        // handed back to the match screen.
        places.query.setText(query);
        places.results.performItemClick(null, 0, 0);
        shadowOf(match).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    @Test
    public void typedDetailsFromTheDrawerOpenTheResult() throws Exception {
        MatchMaking match = Robolectric.buildActivity(MatchMaking.class, drawerEntry(0, MatchMaking.class)).setup().get();
        AtomicInteger answered = new AtomicInteger();
        // Counts finished Volley requests. Each place pick sends one time zone request, so the
        // count shows how many replies have been handled.
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());

        ((EditText) match.findViewById(R.id.boy_name)).setText("Ravi");
        pickDate(match, R.id.boy_dob, 1990, 2, 5);
        pickTime(match, R.id.boy_time, 7, 30);
        searchPlace(match, R.id.boy_place, "kochi");
        // Waits for the boy's time zone reply before filling in the girl's details.
        waitFor(() -> answered.get() == 1);
        ((EditText) match.findViewById(R.id.girl_name)).setText("Meena");
        pickDate(match, R.id.girl_dob, 1992, 10, 20);
        pickTime(match, R.id.girl_time, 18, 5);

        // Continuing without the girl's place puts the Select place error on her place button and
        // starts nothing.
        match.findViewById(R.id.btnContinue).performClick();
        assertEquals("Select place", ((Button) match.findViewById(R.id.girl_place)).getError().toString());
        assertNull(shadowOf(match).getNextStartedActivity());

        // Both places picked before either time zone reply arrives: each reply goes to its own partner.
        searchPlace(match, R.id.girl_place, "delhi");
        searchPlace(match, R.id.boy_place, "kochi");
        waitFor(() -> answered.get() == 3);
        match.findViewById(R.id.btnContinue).performClick();
        Intent result = shadowOf(match).getNextStartedActivity();
        assertEquals(MatchMakingResult.class.getName(), result.getComponent().getClassName());
        JSONObject input = new JSONObject(result.getStringExtra("input"));
        assertEquals("Ravi", input.getString("BName"));
        assertEquals("Meena", input.getString("GName"));
        assertEquals(18, input.getInt("GBirthHour"));
        assertEquals(20, input.getInt("GBirthday"));
        // The latitude degrees of 9 and 28 show that the kochi reply went to the boy and the delhi
        // reply to the girl.
        assertEquals(9, input.getInt("BLatDegree"));
        assertEquals(28, input.getInt("GLatDegree"));
        assertEquals("E", input.getString("GTZDir"));
    }

    @Test
    public void resultShowsTheMatchAndBuyRoutesByCredits() {
        signIn("ravi@example.com");
        long profile = addProfile("Ravi", "Male").getUserId();
        MatchMakingResult result = openResult("{\"BName\":\"Ravi\",\"GName\":\"Meena\",\"poruthamType\":1}");
        // The match HTML must name both partners. It is used as the assertion message, so a
        // failure prints it.
        String html = shadowOf((WebView) result.findViewById(R.id.web_view)).getLastLoadData().data;
        assertTrue(html, html.contains("Ravi") && html.contains("Meena"));

        result.findViewById(R.id.buynow).performClick();
        Intent buy = shadowOf(result).getNextStartedActivity();
        assertEquals(MrgReportPurchase.class.getName(), buy.getComponent().getClassName());
        // Without credits, buy opens MrgReportPurchase with a request id made of M-U1- followed by
        // the profile's id.
        assertEquals("M-U1-" + profile, buy.getStringExtra("reqid"));

        result.findViewById(R.id.view_sample).performClick();
        LanguageList samples = Robolectric.buildActivity(LanguageList.class, started(result, LanguageList.class)).setup().get();
        ((RecyclerView) samples.findViewById(R.id.languageList)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent sample = started(samples, MatchSampleReport.class);
        assertEquals("https://reports.example.com/sample?t=por&l=tam-3", sample.getStringExtra("uri"));

        // One credit for U1 makes the same buy button skip the purchase screen and open the
        // language list.
        server.credits.put("U1", 1);
        MatchMakingResult paid = openResult("{\"BName\":\"Ravi\",\"GName\":\"Meena\"}");
        paid.findViewById(R.id.buynow).performClick();
        assertEquals(LanguageList.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marriageReportFeaturesLeadToTheLanguages() {
        signIn("ravi@example.com");
        addProfile("Ravi", "Male");
        // The purchase screen is opened directly with a SKU and a request id. Both must be passed
        // on unchanged to the language list.
        Intent intent = new Intent(context, MrgReportPurchase.class).putExtra("sku", "horoscope_matching_report").putExtra("reqid", "M-U1-0");
        MrgReportPurchase purchase = Robolectric.buildActivity(MrgReportPurchase.class, intent).setup().get();
        // The features load asynchronously. Two rows mean the reply is in.
        waitFor(() -> ((ListView) purchase.findViewById(R.id.listView_premium)).getCount() == 2);
        purchase.findViewById(R.id.btn_buy_premium).performClick();
        Intent languages = shadowOf(purchase).getNextStartedActivity();
        assertEquals(LanguageList.class.getName(), languages.getComponent().getClassName());
        assertEquals("horoscope_matching_report", languages.getStringExtra("sku"));
        assertEquals("M-U1-0", languages.getStringExtra("reqid"));
        Activity list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
        // The language list offers three languages for this report.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.languageList)).getAdapter().getItemCount());
    }
}
