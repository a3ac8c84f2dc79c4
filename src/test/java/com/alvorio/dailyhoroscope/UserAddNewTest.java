/*
 * Drives the profile-entry screen UserAddNew under Robolectric and checks what a save stores and
 * sends. The main path reaches the screen through the activity MainActivity starts. It fills name
 * and gender, picks date and time, chooses a place through the place search activity and waits for
 * the time-zone look-up before saving. The other two tests show that a one-letter name and an
 * existing name each stop the save. Results are read back from DatabaseHandler, from the static
 * AppConfig fields and from the requests recorded by the inherited server.
 */
package com.alvorio.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvorio.dailyhoroscope.Activity.UserAddNew;
import com.alvorio.dailyhoroscope.components.DPButton;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import av.app.timetravel.lite.R;

/** Adding a profile from the start, with pickers, place search and the time-zone look-up. */
public class UserAddNewTest extends AppTestBase {

    /**
     * Sets up MainActivity and reuses the intent it starts, so UserAddNew opens with whatever
     * extras the start path gives it rather than a blank intent.
     */
    private UserAddNew openFromStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserAddNew.class, next).setup().get();
    }

    @Test
    public void newProfileIsSavedMadeCurrentAndSent() throws Exception {
        // AppConfig fields are static and outlive earlier tests, so they are emptied first; a
        // leftover "Asia/Kolkata" would let the wait below pass before this test's look-up ran.
        AppConfig.timeZoneId = AppConfig.timeOffset = AppConfig.latitudeText = AppConfig.longitudeText = "";
        signIn("meena@example.com");
        UserAddNew add = openFromStart();
        ((EditText) add.findViewById(R.id.user_name)).setText("Meena");
        ((RadioButton) add.findViewById(R.id.radio_female)).setChecked(true);

        // Month 2 is zero-based March, which is why the saved date below reads "05-03-1990".
        pickDate(add, R.id.user_dob, 1990, 2, 5);
        pickTime(add, R.id.user_time, 7, 30);
        // The expected stored time is derived from the button's shown text through formatTimeToHms
        // instead of being hard-coded.
        String time = ((DPButton) add.findViewById(R.id.user_time)).getText().toString();

        // The place button starts the search for a result; the test runs that activity itself,
        // types a query, taps the first row and hands its result back to UserAddNew.
        add.findViewById(R.id.user_place).performClick();
        ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search.intent).setup().get();
        places.query.setText("kochi");
        places.results.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Kochi, Kerala, India", ((Button) add.findViewById(R.id.user_place)).getText().toString());
        // The chosen place also moves the chart-style spinner to position 3, which reappears as
        // chartStyle "3" in the saved chart JSON.
        assertEquals(3, ((Spinner) add.findViewById(R.id.user_horo_style)).getSelectedItemPosition());
        // The time-zone answer arrives later than the place result, so the test waits on
        // AppConfig.timeZoneId before saving; saving earlier would build the chart without it.
        waitFor(() -> "Asia/Kolkata".equals(AppConfig.timeZoneId));

        add.findViewById(R.id.save).performClick();
        waitFor(() -> add.isFinishing());

        List<HoroscopeReport> saved = new DatabaseHandler(add).ListAllUsers();
        assertEquals(1, saved.size());
        HoroscopeReport meena = saved.get(0);
        assertEquals("05-03-1990", meena.getDate());
        assertEquals(AppUtils.formatTimeToHms(time), meena.getTime());
        // The new profile counts as current when the user id loaded by AppUtils matches the one in
        // the table.
        assertEquals(meena.getUserId(), AppUtils.loadUserDetails(add).getUserId());
        JSONObject chart = new JSONObject(meena.getBirthDetails());
        assertEquals("Meena", chart.getString("name"));
        // 19800 seconds east of Greenwich is 5 h 30 min, written as "05.30E".
        assertEquals("05.30E", chart.getString("time_zone"));
        assertEquals("3", chart.getString("chartStyle"));
        // The JSON sent as the "input" parameter of the first ADD-PROFILE request must equal the
        // stored birth details exactly.
        assertEquals(meena.getBirthDetails(), server.receivedOf("ADD-PROFILE").get(0).params.get("input"));
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneLetterNameShowsNameError() {
        signIn("meena@example.com");
        UserAddNew add = openFromStart();
        EditText name = (EditText) add.findViewById(R.id.user_name);
        name.setText("M");
        add.findViewById(R.id.save).performClick();
        // A one-letter name sets an error on the field and leaves the table empty.
        assertEquals(add.getString(R.string.name_error), name.getError().toString());
        assertEquals(0, new DatabaseHandler(add).getProfilesCount());
    }

    @Test
    public void duplicateNameAsksBeforeSaving() {
        signIn("meena@example.com");
        addProfile("Meena", "Female");
        // Opened directly with a PICK_PROFILE extra instead of through MainActivity.
        Intent fromList = new Intent().putExtra("PICK_PROFILE", 1005);
        UserAddNew add = Robolectric.buildActivity(UserAddNew.class, fromList).setup().get();
        ((EditText) add.findViewById(R.id.user_name)).setText("Meena");
        ((RadioButton) add.findViewById(R.id.radio_female)).setChecked(true);
        ((DPButton) add.findViewById(R.id.user_dob)).setDate(1990, 2, 5);
        ((DPButton) add.findViewById(R.id.user_time)).setTime(7, 30);
        ((Button) add.findViewById(R.id.user_place)).setText("Kochi, Kerala, India");
        // With "Meena" already stored, save shows a dialog instead of saving; the count stays at
        // one and no ADD-PROFILE request goes out.
        add.findViewById(R.id.save).performClick();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(add.getString(R.string.profile_name_exists, "Meena"), message.getText().toString());
        assertEquals(1, new DatabaseHandler(add).getProfilesCount());
        assertTrue(server.receivedOf("ADD-PROFILE").isEmpty());
    }
}
