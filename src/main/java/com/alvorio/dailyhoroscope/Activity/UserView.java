/*
 * Shows one stored profile read-only. onCreate reads the "userId" string extra, loads that row
 * through DatabaseHandler and fills the fields. The stored 24-hour time is converted to 12-hour
 * form, and the radio buttons are locked to the stored gender. The user button, offline snackbar
 * and app language come from BaseUserActivity.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserView extends BaseUserActivity {
    EditText userName;
    Button dobButton, timeButton, placeButton;
    HoroscopeReport userDetails;
    RadioButton maleRadio, femaleRadio;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.birth_details));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        Bundle bundle = getIntent().getExtras();
        // As in UserEdit, a missing extra falls back to "" and parseInt throws.
        userId = Integer.parseInt(bundle.getString("userId",""));
        userDetails = loadUserDetails(userId);
        userName = findViewById(R.id.user_name);
        dobButton = findViewById(R.id.user_dob);
        timeButton = findViewById(R.id.user_time);
        placeButton = findViewById(R.id.user_place);
        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);

        userName.setText(userDetails.getName());
        dobButton.setText(userDetails.getDate());
        String time = formatTime(userDetails.getTime());
        timeButton.setText(time);
        placeButton.setText(userDetails.getBirthPlace());
        // Only the radio button matching the stored gender stays enabled, so the choice cannot be
        // switched. Any value other than exactly "Male" counts as female.
        if(userDetails.getGender().equals("Male")) {
            maleRadio.setChecked(true);
            maleRadio.setEnabled(true);
            femaleRadio.setEnabled(false);
        } else {
            femaleRadio.setChecked(true);
            maleRadio.setEnabled(false);
            femaleRadio.setEnabled(true);
        }
        userName.setEnabled(false);
    }

    HoroscopeReport loadUserDetails(int id){
        DatabaseHandler db = new DatabaseHandler(this);
        HoroscopeReport userDetails = db.getUserDetails(id);
        db.close();
        return userDetails;
    }

    /**
     * Parses the stored "HH:mm:ss" text and prints it as "h:mm a"; for example, "14:05:00" becomes
     * "2:05 PM" in the default locale. Input that does not parse prints a stack trace and returns
     * null.
     */
    public String formatTime(String string){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat requiredFormat = new SimpleDateFormat("h:mm a");
        Date date = null;
        String result = null;
        try {
            date = dateFormat.parse(string);
            result = requiredFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
