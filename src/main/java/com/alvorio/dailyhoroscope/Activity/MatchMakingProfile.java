/*
 * Lets the user pick two stored birth profiles and sends them for horoscope matching. The first
 * slot starts with the saved default user and the second slot starts empty. Tapping a slot opens
 * UserListAll for a result; onActivityResult reads the chosen id from HoroscopeReport and fills
 * the slot named by the static selectingFirstProfile flag. On the report button, buildMatchInput
 * loads the default user and the picked user, orders them by gender, and encodes their birth
 * dates, places, coordinates and time zones as JSON. That JSON and the region spinner position go
 * to MatchMakingResult, but only once a second profile is chosen and the device is online.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppLogger;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.alvorio.dailyhoroscope.helper.TimeZoneInfo;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for selecting profiles to match.
 */
public class MatchMakingProfile extends BaseUserActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /** The count of the number of profiles in the device. */
    public static int userCount;
    /** Id of the second selected profile.*/
    public static long selectedUserId;
    /**
     * Porutham type for each region position.
     */
    private static final int[] poruthamTypes = {2, 3, 4, 1};
    /**
     * Static, so it outlives this instance. It is set before each UserListAll launch and read in
     * onActivityResult to decide whether the returned profile fills the first or the second slot.
     */
    public static boolean selectingFirstProfile = false;
    private View firstProfileHolder;
    private FirebaseAnalytics analytics;
    private Tracker tracker;
    private Spinner regionSpinner;
    private TextView profileData1;
    private TextView profileData2;
    private Button reportButton;
    private ImageView profileImage1;
    private ImageView profileImage2;
    /**
     * Overwritten in onCreate by the app language. buildMatchInput takes its first three
     * characters, so the value needs at least three.
     */
    private String language = "ENG";
    private View profileHolder2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matchmaking_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.horoscope_matching));
        }

        analytics = FirebaseAnalytics.getInstance(this);


        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        language = AppUtils.getAppLanguage(this);
        HoroscopeReport prevUser = AppUtils.loadUserDetails(this);
        profileImage1 = findViewById(R.id.profile1);
        profileImage2 = findViewById(R.id.profile2);
        profileData1 = findViewById(R.id.profile_data1);
        profileData2 = findViewById(R.id.profile_data2);
        reportButton = findViewById(R.id.getreport);
        reportButton.setOnClickListener(this);
        profileHolder2 = findViewById(R.id.profile_holder2);
        firstProfileHolder = findViewById(R.id.profile_holder1);
        // Counts every stored profile. Exactly one picks the create wording for the empty second
        // slot; any other count picks the select wording. Both are passed into tap_to_select.
        userCount = (new DatabaseHandler(this)).ListAllUsers().size();
        String additionalText;
        if (userCount == 1)
            additionalText = getString(R.string.create);
        else
          additionalText = getString(R.string.select);
        profileData2.setText(getString(R.string.tap_to_select, additionalText));
        // The second slot starts empty, so a partner picked on an earlier visit is not matched.
        HoroscopeReport.setPickedUserId(0);
        // Clearing the remembered second-slot id as well keeps onActivityResult from restoring an
        // old partner when the first slot is changed later.
        selectedUserId = 0;
        regionSpinner = findViewById(R.id.spnRegion);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.region_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);
        regionSpinner.setOnItemSelectedListener(this);
        analytics.setCurrentScreen(this, "Match Making", null);
        tracker = ((MyApplication) getApplication()).getDefaultTracker();
        // The saved region is a base-10 string used directly as the spinner position. A
        // non-numeric value throws here, before the try block below.
        int selection = Integer.parseInt(prevUser.getRegion(), 10);
        regionSpinner.setSelection(selection, true);
        // Any exception in this block is swallowed, which skips the rest of it, including the
        // click listeners for both slots.
        try {
            // The default user's gender picks the highlighted icon for slot one and the
            // opposite-gender plain icon for the empty slot two; for example, "Male" gives boy_ac
            // and girl.
            if (prevUser.getGender().equals("Male")) {
                profileImage1.setImageResource(R.drawable.boy_ac);
                profileData1.setText(formatBirthInfo(prevUser));
                profileImage2.setImageResource(R.drawable.girl);
            } else {
                profileImage1.setImageResource(R.drawable.girl_ac);
                profileData1.setText(formatBirthInfo(prevUser));
                profileImage2.setImageResource(R.drawable.boy);
            }
            profileData2.setTextColor(Color.GRAY);
            profileHolder2.setOnClickListener(this);
            // Tap and long press both flag that the result belongs to slot one, then open
            // UserListAll with request code 1005, which is also passed as the CONTEXT extra.
            firstProfileHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectingFirstProfile = true;
                    Intent i = new Intent(view.getContext(), UserListAll.class);
                    i.putExtra("CONTEXT", 1005);
                    startActivityForResult(i, 1005);
                }
            });
            firstProfileHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectingFirstProfile = true;
                    Intent i = new Intent(v.getContext(), UserListAll.class);
                    i.putExtra("CONTEXT", 1005);
                    startActivityForResult(i, 1005);
                    return true;
                }
            });
        } catch (Exception ignore) {

        }

        AppUtils.trackScreenView(tracker, "Match Making");
    }

    /**
     * Formats a profile into the born_on string, with name, birth time and place in that order.
     * Locale.ENGLISH keeps English month names and AM/PM whatever the device locale, giving for
     * example "05 March 1990 at 09:30PM".
     */
    private String formatBirthInfo(HoroscopeReport user) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy " + "'at'" + " hh:mma", Locale.ENGLISH);
        return String.format(getString(R.string.born_on), user.getName(), formatter.format((user.getDateOfBirth()).getTime()), user.getBirthPlace());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The base activity sees every click first; the switch then handles only the report button
        // and the two profile holders.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.getreport:
                // A zero pickedUserId is treated as "no second profile chosen yet". The second
                // holder shakes to prompt a selection instead of sending a request.
                if (HoroscopeReport.pickedUserId == 0) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    profileHolder2.startAnimation(shake);
                    return;
                }
                if (AppUtils.isNetworkConnected(this)) {
                    // buildMatchInput returns null when both profiles share a gender (after
                    // showing a toast) or when JSON building fails, and then nothing is started.
                    // The region travels as the decimal spinner position, for example "2".
                    String input = buildMatchInput();
                    if (input != null) {
                        Intent i = new Intent(this, MatchMakingResult.class);
                        i.putExtra("input", input);
                        i.putExtra("region", "" + regionSpinner.getSelectedItemPosition());
                        startActivity(i);
                    }
                } else {
                    AppUtils.showNoInternetSnackbar(this, view);
                }
                break;
            case R.id.profile_holder1:
                selectingFirstProfile = true;
                Intent i = new Intent(view.getContext(), UserListAll.class);
                i.putExtra("CONTEXT", 1005);
                startActivityForResult(i, 1005);
                // no break
            case R.id.profile_holder2:
                // Clearing the flag makes the returned profile fill the second slot.
                selectingFirstProfile = false;
                Intent intent = new Intent(view.getContext(), UserListAll.class);
                intent.putExtra("CONTEXT", 1005);
                startActivityForResult(intent, 1005);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any RESULT_OK result, whatever its request code, is
        // handled as a profile pick from UserListAll.
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the picked user is read back by HoroscopeReport.getPickedUserId().
        if (resultCode == RESULT_OK) {
            AppLogger.debug(requestCode + "::" + resultCode);
            DatabaseHandler db = new DatabaseHandler(this);
            // Loads the full profile for the id that UserListAll left in HoroscopeReport.
            HoroscopeReport user = db.getUserDetails(HoroscopeReport.getPickedUserId());
            db.close();
            if (selectingFirstProfile) {
                // The chosen first profile replaces the saved default user. pickedUserId is
                // then restored to the previously chosen second profile, so the second slot
                // keeps its selection.
                AppUtils.saveUserDetails(this, user);
                profileData1.setText(formatBirthInfo(user));
                profileData1.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                // The icon uses the highlighted variant for the picked gender: "Male" gives
                // boy_ac, and any other value gives girl_ac.
                profileImage1.setImageResource(user.getGender().equals("Male") ? R.drawable.boy_ac : R.drawable.girl_ac);
                HoroscopeReport.setPickedUserId(selectedUserId);
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                profileHolder2.startAnimation(shake);
            } else {
                profileData2.setText(formatBirthInfo(user));
                // Remembered statically so that a later first-slot change can restore pickedUserId
                // to this partner.
                selectedUserId = user.getUserId();
                profileData2.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                profileImage2.setImageResource(user.getGender().equals("Male") ? R.drawable.boy_ac : R.drawable.girl_ac);
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                profileHolder2.startAnimation(shake);
            }
        } else {
            // On cancel or any other non-OK result, the placeholder is rebuilt only if the second
            // slot has no text, using the same one-profile rule as onCreate.
            if (profileData2.getText() == null) {
                String additionalText;
                if ((new DatabaseHandler(this).ListAllUsers()).size() == 1)
                    additionalText = getString(R.string.create);
                else
                  additionalText = getString(R.string.select);
                profileData2.setText(getString(R.string.tap_to_select, additionalText));
            }
        }
    }

    /**
     * Spinner changes need no immediate handling, because the report button and buildMatchInput
     * read the current position directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Build the poruth input value to send to server
     *
     * @return The poruth data encoded in JSON
     */
    private String buildMatchInput() {
        JSONObject jsonobj = new JSONObject();
        try {
            HoroscopeReport male = AppUtils.loadUserDetails(this);
            DatabaseHandler db = new DatabaseHandler(this);
            HoroscopeReport female = db.getUserDetails(HoroscopeReport.getPickedUserId());
            db.close();
            if (male != null && female != null) {
                // Two profiles of the same gender are rejected with a toast that asks for the
                // opposite gender, and the caller gets null.
                if (male.getGender().equals(female.getGender())) {
                    Toast.makeText(this, getString(R.string.select_profile, (male.getGender().equals("Male") ? getString(R.string.female) : getString(R.string.male))), Toast.LENGTH_LONG).show();
                    return null;
                }
               // After this swap, the female variable holds the "Male" profile and the male
               // variable holds the other one. So when the genders are "Male" and one other value,
               // the B-prefixed fields below come from the "Male" profile. For example, default
               // user "Female" and picked user "Male" means no swap, and female keeps the picked
               // "Male" profile.
               if (male.getGender().equals("Male")) {
                   HoroscopeReport temp = male;
                   male = female;
                   female = temp;
               }
               Calendar cal = female.getDateOfBirth();
               int BbirthDay = cal.get(Calendar.DAY_OF_MONTH);
               // Calendar months are zero-based, so March (2) is sent as 3. Hours come from the
               // 24-hour field, so 9 PM is sent as 21.
               int BbirthMonth = cal.get(Calendar.MONTH) + 1;
               int BbirthYear = cal.get(Calendar.YEAR);
               int BbirthHour = cal.get(Calendar.HOUR_OF_DAY);
               int BbirthMinute = cal.get(Calendar.MINUTE);
               cal = male.getDateOfBirth();
               int GbirthDay = cal.get(Calendar.DAY_OF_MONTH);
               int GbirthMonth = cal.get(Calendar.MONTH) + 1;
               int GbirthYear = cal.get(Calendar.YEAR);
               int GbirthHour = cal.get(Calendar.HOUR_OF_DAY);
               int GbirthMinute = cal.get(Calendar.MINUTE);
               // The first three characters of the language, uppercased; for example, "Hindi"
               // gives "HIN".
               String localLang = language.substring(0, 3).toUpperCase(Locale.ENGLISH);
               // A JSONException here is only printed. The G-prefixed fields are still added
               // below, alongside whatever B-prefixed fields were put before the failure, such as
               // a missing place-details key.
               try {
                   if (female.getPlaceDetails() != null) {
                       JSONObject bDetails = female.getPlaceDetails();
                       jsonobj.put("language", localLang);
                       // Region positions 0 to 3 map through poruthamTypes to 2, 3, 4 and 1; for
                       // example, position 1 sends 3.
                       jsonobj.put("poruthamType", poruthamTypes[regionSpinner.getSelectedItemPosition()]);
                       jsonobj.put("BBirthday", BbirthDay);
                       jsonobj.put("BBirthMonth", BbirthMonth);
                       jsonobj.put("BBirthYear", BbirthYear);
                       jsonobj.put("BBirthHour", BbirthHour);
                       jsonobj.put("BBirthMinute", BbirthMinute);
                       jsonobj.put("BBirthPlace", female.getBirthPlace());
                       jsonobj.put("BName", female.getName());
                       if (bDetails != null) {
                           jsonobj.put("BCorrection", bDetails.getInt("timeCorrection"));
                           jsonobj.put("BLatDegree", bDetails.getInt("latitude_deg"));
                           jsonobj.put("BLatMinute", bDetails.getInt("latitude_min"));
                           jsonobj.put("BLatDir", bDetails.getString("lat_dir"));
                           jsonobj.put("BLongDegree", bDetails.getInt("longitude_deg"));
                           jsonobj.put("BLongMinute", bDetails.getInt("longitude_min"));
                           jsonobj.put("BLongDir", bDetails.getString("long_dir"));
                           // TimeZoneInfo.parse splits the stored time_zone text into hours,
                           // minutes and a direction, and each is sent as its own field.
                           TimeZoneInfo tzInfo = TimeZoneInfo.parse(bDetails.getString("time_zone"));
                           jsonobj.put("BTZHour", tzInfo.hours);
                           jsonobj.put("BTZMinute", tzInfo.minutes);
                           jsonobj.put("BTZDir", tzInfo.direction);
                       }
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               // A JSONException in this block reaches the outer catch, so the method returns null
               // instead of partial JSON.
               if (male.getPlaceDetails() != null) {
                   JSONObject gDetails = male.getPlaceDetails();
                   jsonobj.put("GBirthday", GbirthDay);
                   jsonobj.put("GBirthMonth", GbirthMonth);
                   jsonobj.put("GBirthYear", GbirthYear);
                   jsonobj.put("GBirthHour", GbirthHour);
                   jsonobj.put("GBirthMinute", GbirthMinute);
                   jsonobj.put("GBirthPlace", male.getBirthPlace());
                   jsonobj.put("GName", male.getName());
                   if (gDetails != null) {
                       jsonobj.put("GCorrection", gDetails.getInt("timeCorrection"));
                       jsonobj.put("GLatDegree", gDetails.getInt("latitude_deg"));
                       jsonobj.put("GLatMinute", gDetails.getInt("latitude_min"));
                       jsonobj.put("GLatDir", gDetails.getString("lat_dir"));
                       jsonobj.put("GLongDegree", gDetails.getInt("longitude_deg"));
                       jsonobj.put("GLongMinute", gDetails.getInt("longitude_min"));
                       jsonobj.put("GLongDir", gDetails.getString("long_dir"));
                       TimeZoneInfo tzInfo = TimeZoneInfo.parse(gDetails.getString("time_zone"));
                       jsonobj.put("GTZHour", tzInfo.hours);
                       jsonobj.put("GTZMinute", tzInfo.minutes);
                       jsonobj.put("GTZDir", tzInfo.direction);
                   }
               }

               // Reached only when both profiles were found and their genders differ. A null from
               // either lookup falls through to return null.
               return jsonobj.toString();
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
