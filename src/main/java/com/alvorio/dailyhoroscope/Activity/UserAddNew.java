/*
 * Collects a new person's birth details (name, gender, date, time, place and chart style), checks
 * them, and registers the profile in the local database and with a remote controller. onCreate
 * wires the widgets and their live error checks. The place button opens a Places autocomplete
 * screen; onActivityResult stores the chosen name, preselects a chart style and resolves
 * coordinates through placeCallback, which then requests time zone data. The save button checks
 * every field again and calls saveProfile, which reads the dob, time, placeOfBirth, gender and
 * placeLatLng fields that the listeners fill.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.components.DPButton;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate passes this activity
 * as the failure listener; onConnectionFailed ignores every failure.
 */
public class UserAddNew extends BaseUserActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Text last read from the date, time and place buttons. The text watchers update these fields
     * and the save handler reads them again, and saveProfile takes its values from them.
     */
    String placeOfBirth, time, dob;
    EditText nameField;
    Button placeButton, saveButton;
    DPButton timeButton, dobButton;
    RadioButton femaleButton, maleButton;
    Spinner styleSpinner;
    /**
     * gender stays null until a radio button is checked, and the save handler refuses to continue
     * while neither button is checked.
     */
    String name, gender;
    /**
     * Defaults to "Eng" and is replaced in onCreate by AppConfig.appLanguage when that value is
     * non-null and non-empty.
     */
    String language = "Eng";
    /**
     * Holds the spinner position as a string from "0" to "3". onCreate first sets it from a
     * resource, and the spinner listener overwrites it on each selection.
     */
    String horoscopeStyle = "0";
    ProgressDialog progressDialog;
    /**
     * Matches the result in onActivityResult to the autocomplete screen launched from the place
     * button.
     */
    int placeRequestCode = 101;
    /**
     * Coordinates of the chosen place. They stay null until placeCallback resolves a place and are
     * passed to buildChartJson when saving.
     */
    LatLng placeLatLng;
    private GoogleApiClient apiClient;
    AutocompleteFilter placeFilter;
    private FirebaseAnalytics analytics;
    String launchSource = "";
    private static final LatLngBounds sydneyBounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Static, so other classes read it through getContextType, and each launch of this screen
     * overwrites it. A value of 1005 makes saveProfile skip saveUserDetails and return a result
     * instead of opening MainActivity.
     */
    private static int contextType;
    /**
     * Built in saveProfile and reused by the request's response callback, which adds the raw chart
     * JSON before updating the stored row.
     */
    HoroscopeReport profile;

    public static int getContextType() {
        return contextType;
    }

    /**
     * onCreate calls this with the intent's "CONTEXT" extra, defaulting to 0, so a launch without
     * the extra resets the value to 0.
     */
    public static void setContextType(int type) {
        contextType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_add_new);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        analytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.birth_details));
        Intent launchIntent = getIntent();
        // The "from" extra decides two things. When it equals "start", no back arrow is shown, and
        // onBackPressed sends the user to the home screen instead of just finishing.
        Bundle launchBundle = launchIntent.getExtras();
        if (launchBundle != null)
            launchSource = launchBundle.getString("from", "");
        if (!launchSource.equals("start")) {
            toolbar.setNavigationIcon(R.drawable.backarrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserAddNew.this.finish();
                    UserAddNew.this.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                }
            });
        }
        if (AppConfig.appLanguage != null && !AppConfig.appLanguage.equals(""))
            language = AppConfig.appLanguage;
        setContextType(launchIntent.getIntExtra("CONTEXT", 0));
        nameField = findViewById(R.id.user_name);
        // Loads every stored user into the static UserListAll.users list. The size of that list
        // decides whether the name field gets prefilled.
        DatabaseHandler db = new DatabaseHandler(this);
        UserListAll.users = db.ListAllUsers();
        db.close();
        // Prefills the name field from GoogleLogin.displayName only when getDisplayName is non-null
        // and no profile has been saved yet.
        if (GoogleLogin.getDisplayName() != null && UserListAll.users.size() < 1) {
            this.nameField.setText(GoogleLogin.displayName);
        }
        dobButton = findViewById(R.id.user_dob);
        // Both picker buttons get the fragment manager; setType(1) is applied only to the time
        // button.
        dobButton.setFragmentManager(getFragmentManager());
        timeButton = findViewById(R.id.user_time);
        timeButton.setFragmentManager(getFragmentManager());
        placeButton = findViewById(R.id.user_place);
        styleSpinner = findViewById(R.id.user_horo_style);
        saveButton = findViewById(R.id.save);
        timeButton.setType(1);
        maleButton = findViewById(R.id.radio_male);
        femaleButton = findViewById(R.id.radio_female);
        // This dialog can be cancelled with back but not by an outside touch. showProgressDialog
        // later replaces this instance with a new one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        horoscopeStyle = getResources().getString(R.string.default_horoscope_style);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.chartstyles, R.layout.horoscope_style_spinner_text_view);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(adapter);
        try {
            // The default style resource must be an integer string to be used as a spinner
            // position. If it is not, the exception is printed and the spinner keeps its initial
            // selection.
            styleSpinner.setSelection(Integer.parseInt(horoscopeStyle));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps a spinner position to its string, for example position 2 gives "2". The
                // chartstyles array is expected to have four entries in this same order.
                String[] horoscopeStyles = {"0", "1", "2", "3"};
                horoscopeStyle = horoscopeStyles[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The client follows the activity lifecycle through enableAutoManage. onActivityResult
        // needs it for getPlaceById.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        // The filter is built once and reused every time the autocomplete screen is launched.
        placeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
        placeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkConnected(UserAddNew.this)) {
                    // Disabling the button stops a second autocomplete launch while one is open.
                    // onActivityResult re-enables it for every result.
                    placeButton.setEnabled(false);
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setFilter(placeFilter)
                                .build(UserAddNew.this);
                        // Both colour extras use colorPrimaryLight, so the normal and dark primary
                        // colours of the autocomplete screen match.
                        intent.putExtra("primary_color", ContextCompat.getColor(UserAddNew.this, R.color.colorPrimaryLight));
                        intent.putExtra("primary_color_dark", ContextCompat.getColor(UserAddNew.this, R.color.colorPrimaryLight));
                        startActivityForResult(intent, placeRequestCode);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        placeButton.setEnabled(true);
                    }
                } else {
                    AppUtils.showNoInternetSnackbar(UserAddNew.this, view);
                }
            }
        });
        // NAME FIELD VALIDATIONS
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live check on the untrimmed text: "A" shows the error and "Al" clears it. "A "
                // passes here but fails on save, because the save handler trims before checking
                // the length.
                if (nameField != null && nameField.getText() != null && nameField.getText().length() < 2) {
                    nameField.setError(getResources().getString(R.string.name_error));
                } else {
                    nameField.setError(null);
                }
            }
        });
        // DOB FIELD VALIDATIONS
        dobButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dob = dobButton.getText().toString();
                // The button shows the placeholder string until a date is picked, so matching the
                // placeholder means no date has been chosen yet.
                if (dob.equals(getResources().getString(R.string.date_of_birth))) {
                    dobButton.setError(getResources().getString(R.string.dob_error));
                    dobButton.requestFocus();
                } else {
                    dobButton.setError(null);
                }
            }
        });
        // TOB FIELD VALIDATIONS
        timeButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                time = timeButton.getText().toString();
                // Same placeholder test as for the date: text equal to the time_of_birth string
                // means no time has been chosen.
                if (time.equals(getResources().getString(R.string.time_of_birth))) {
                    timeButton.setError(getResources().getString(R.string.tob_error));
                    timeButton.requestFocus();
                } else {
                    timeButton.setError(null);
                }
            }
        });
        // POB FIELD VALIDATIONS
        placeButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                placeOfBirth = placeButton.getText().toString();
                // The place button keeps the place_of_birth placeholder until onActivityResult
                // sets the chosen name, which fires this watcher and clears the error.
                if (placeOfBirth.equals(getResources().getString(R.string.place_of_birth))) {
                    placeButton.setError(getResources().getString(R.string.pob_error));
                    placeButton.requestFocus();
                } else {
                    placeButton.setError(null);
                }
            }
        });
        // RADIO BUTTON VALIDATIONS
        maleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both radio listeners share this check, and the error is always shown on the
                // female button, whichever button changed.
                if (!maleButton.isChecked() && !femaleButton.isChecked()) {
                    femaleButton.setError(getResources().getString(R.string.select_gender_text));
                    femaleButton.requestFocus();
                } else {
                    femaleButton.setError(null);
                }
            }
        });
        femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!maleButton.isChecked() && !femaleButton.isChecked()) {
                    femaleButton.setError(getResources().getString(R.string.select_gender_text));
                    femaleButton.requestFocus();
                } else {
                    femaleButton.setError(null);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every field again instead of trusting the watchers. Checks run in the
                // order name, gender, date, time, place, and only the first failing field gets an
                // error and focus.
                name = nameField.getText().toString().trim();
                dob = dobButton.getText().toString();
                time = timeButton.getText().toString();
                placeOfBirth = placeButton.getText().toString();
                // When neither button is checked, gender keeps its previous value, but the gender
                // check below stops the save in that case.
                if (maleButton.isChecked())
                    gender = "Male";
                else if (femaleButton.isChecked())
                    gender = "Female";
                if (name.length() < 2) {
                    nameField.setError(getResources().getString(R.string.name_error));
                } else if (!maleButton.isChecked() && !femaleButton.isChecked()) {
                    femaleButton.setError(getResources().getString(R.string.select_gender_text));
                    femaleButton.requestFocus();
                } else if (dob.equals(getResources().getString(R.string.date_of_birth))) {
                    dobButton.setError(getResources().getString(R.string.dob_error));
                    dobButton.requestFocus();
                } else if (time.equals(getResources().getString(R.string.time_of_birth))) {
                    timeButton.setError(getResources().getString(R.string.tob_error));
                    timeButton.requestFocus();
                } else if (placeOfBirth.equals(getResources().getString(R.string.place_of_birth))) {
                    placeButton.setError(getResources().getString(R.string.pob_error));
                    placeButton.requestFocus();
                } else {
                    DatabaseHandler db = new DatabaseHandler(UserAddNew.this);
                    // Checks whether the name already exists. If it does, a dialog offers "change
                    // name", which only dismisses it, or "no thanks", which saves anyway and
                    // creates a second profile with the same name.
                    if (!db.findUserWithName(name)) {
                        if (AppUtils.isNetworkConnected(UserAddNew.this)) {
                            saveProfile();
                        } else {
                            // Closes any progress dialog still showing from an earlier attempt
                            // before the no-internet snackbar is shown.
                            dismissProgressDialog();
                            AppUtils.showNoInternetSnackbar(UserAddNew.this, v);
                        }

                    } else {
                        new AlertDialog.Builder(UserAddNew.this)
                                .setMessage(UserAddNew.this.getResources().getString(R.string.profile_name_exists, name))
                                .setPositiveButton(UserAddNew.this.getResources().getString(R.string.change_name), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(UserAddNew.this.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (AppUtils.isNetworkConnected(UserAddNew.this)) {
                                            saveProfile();
                                        } else {
                                            AppUtils.showNoInternetSnackbar(UserAddNew.this, v);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    // The handler is closed right after the dialog is shown. A later saveProfile
                    // call from the dialog opens its own handlers.
                    db.close();
                }
            }

        });
    }

    /**
     * Expects name, dob, time, placeOfBirth and gender to be set and checked by the save handler.
     * It shows a dialog, builds the profile, inserts it locally, then posts the chart JSON and
     * updates the row when a response arrives.
     */
    void saveProfile() {
        showProgressDialog();
        // Converts to the stored formats, for example "05 Mar 1990" becomes "05-03-1990" and
        // "07:30 PM" becomes "19:30:00".
        String formattedDob = formatDate(dob);
        String formattedTime = formatTime(time);
        profile = new HoroscopeReport();
        profile.setName(name);
        profile.setDate(formattedDob);
        // The chart style index is the profile's region.
        profile.setBirthPlace(placeOfBirth);
        profile.setTime(formattedTime);
        profile.setLanguage(language);
        profile.setGender(gender);
        profile.setRegion(horoscopeStyle);

        // A null or empty JSON skips the insert and the request, and goes to the else branch that
        // shows a toast.
        final String chartJson = AppUtils.buildChartJson(profile, UserAddNew.this, placeLatLng);
        if (chartJson != null && !chartJson.equals("")) {
            final DatabaseHandler db = new DatabaseHandler(UserAddNew.this);
            Bundle bundle = new Bundle();
            bundle.putString("user_name", name);
            bundle.putString("user_dob", formattedDob);
            bundle.putString("place_of_birth", placeOfBirth);
            bundle.putString("time_of_birth", formattedTime);
            bundle.putString("gender", gender);
            // The analytics event is logged before the insert, so it is recorded even when
            // addNewUser returns 0.
            analytics.logEvent("new_user_addition", bundle);

            final long newUserId = db.addNewUser(profile);

            // A returned id of 0 counts as a failed insert. No request is sent, and the toast
            // reuses the network_error text.
            if (newUserId == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                db.close();
            } else {
                // The new row id is stored in the profile before saveUserDetails and the later
                // updateUserDetails receive it.
                profile.setUserId(newUserId);
                if (UserAddNew.getContextType() != 1005)
                    AppUtils.saveUserDetails(UserAddNew.this, profile);

                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("input", chartJson);
                // The request carries the chart JSON under "input" and the MD5 of "ADD-PROFILE"
                // under "rt".
                paramMap.put("rt", AppUtils.md5Hash("ADD-PROFILE"));

                String url = AppConstants.appControllerUrl;

                new ProfileRequester(new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null response repeats the whole save while online, including a new
                        // insert and a new request. When offline nothing further happens.
                        if (response != null) {
                            dismissProgressDialog();
                            profile.setBirthDetails(chartJson);
                            DatabaseHandler db = new DatabaseHandler(UserAddNew.this);
                            // The server response only leads to navigation when the update changes
                            // a row. If it returns 0 the screen stays open.
                            int rowsUpdated = db.updateUserDetails(profile);
                            if (rowsUpdated != 0) {
                                // Three exits. Context 1005 sets RESULT_OK with CONTEXT 1005 after
                                // setPickedUserId. A PICK_PROFILE extra of 1005 just finishes. Any
                                // other launch opens MainActivity. The screen finishes in every
                                // case.
                                if (UserAddNew.getContextType() == 1005) {
                                    Intent data = new Intent();
                                    HoroscopeReport.setPickedUserId(newUserId);
                                    data.putExtra("CONTEXT", 1005);
                                    setResult(RESULT_OK, data);
                                } else if (UserAddNew.this.getIntent() != null && UserAddNew.this.getIntent().hasExtra("PICK_PROFILE")
                                          && UserAddNew.this.getIntent().getIntExtra("PICK_PROFILE", 0) == 1005) {
                                        UserAddNew.this.finish();
                                } else {
                                    Intent changeProfile = new Intent(UserAddNew.this, MainActivity.class);
                                    startActivity(changeProfile);
                                }
                                UserAddNew.this.finish();
                            }
                            db.close();
                        } else {
                            if (AppUtils.isNetworkConnected(UserAddNew.this)) {
                                saveProfile();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a request error only the dialog is closed. The inserted row stays
                        // without its raw JSON, and the user can press save again.
                        dismissProgressDialog();
                    }
                }).sendProfileRequest(UserAddNew.this, url, paramMap);
                // Closed right after the request is sent. The response callback opens its own
                // handler for the update.
                db.close();
            }
        } else {
            // Same dismissal as dismissProgressDialog, run when no chart JSON could be built.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
            Toast.makeText(UserAddNew.this, "Unable to save, Please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the dialog returned by ProgressDialog.show, so dismissProgressDialog always closes
     * the most recent one. Back cancels it and an outside touch does not.
     */
    void showProgressDialog() {
        progressDialog = ProgressDialog.show(UserAddNew.this, null, getResources().getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    void dismissProgressDialog() {
        // The IllegalArgumentException is caught because dismissing a dialog whose window is no
        // longer attached, for example after the activity has gone, throws it.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives the buffer from getPlaceById. An unsuccessful status releases the buffer and
     * returns. On success it takes the first place's coordinates, shows the dialog and sends a
     * time zone request for them.
     */
    private ResultCallback<PlaceBuffer> placeCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Releases the buffer before the early return.
                places.release();
                return;
            }
            if (places.getStatus().isSuccess()) {
                final Place place = places.get(0);
                placeLatLng = place.getLatLng();
                if (placeLatLng != null) {
                    // Uses whichever dialog progressDialog refers to at this point: the one from
                    // onCreate or the latest one from showProgressDialog.
                    progressDialog.show();
                    // The query carries the selected latitude and longitude and a timestamp taken
                    // from the current time.
                    String timeZoneUrl = AppConstants.timeZoneUrl + "?location=" + placeLatLng.latitude + "," + placeLatLng.longitude + "&timestamp=" + System.currentTimeMillis() / 1000 + "&key=";
                    new ProfileRequester(new ResponseListener() {
                        @Override
                        public void onResponse(final String response) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The dialog is dismissed first, so it closes even when the response
                            // is empty and nothing else is done.
                            if (response != null && !response.equals("") && placeLatLng != null && !placeLatLng.equals("")) {
                                // Processing the time zone response runs on a separate thread so
                                // the UI thread is not held up. Any exception from
                                // updateLocationFromTimeZone is ignored.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppUtils.updateLocationFromTimeZone(response, placeLatLng, UserAddNew.this);
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).sendProfileRequest(UserAddNew.this, timeZoneUrl, new HashMap<String, String>());
                    // The buffer is released after the request is sent, since the coordinates have
                    // already been copied into placeLatLng.
                    places.release();
                } else {
                    // When the place has no coordinates, focus returns to the place button and no
                    // time zone request is made.
                    places.release();
                    if (placeButton != null)
                        placeButton.requestFocus();
                }
            } else {
                if (placeButton != null)
                    placeButton.requestFocus();
            }
        }
    };

    /**
     * Connection failures of the auto-managed client are ignored here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    if (place != null) {
                        final String placeId = place.getId();
                        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
                        placeResult.setResultCallback(placeCallback);
                        if (place.getName() != null) {
                            // Setting this text fires the place watcher, which stores placeOfBirth
                            // and clears the error.
                            placeButton.setText(place.getName());
                            selectStyleForPlace(place.getName().toString());
                        }
                    }
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Result code 2 reads the autocomplete status, and the returned status is not
                // used.
                PlaceAutocomplete.getStatus(this, data);
            }
        }
        // Runs for every result, including a cancelled pick, so the button that was disabled on
        // launch becomes usable again.
        placeButton.setEnabled(true);
    }

    /**
     * Chooses a chart style by substrings of the place text, and the first matching branch wins.
     * "Kochi, Kerala, India" selects 3 before the ", India" test is reached. "Paris, France"
     * matches nothing, so the selection stays as it was. A changed selection updates
     * horoscopeStyle through the spinner listener.
     */
    private void selectStyleForPlace(String placeOfBirth) {
        try {
            if (placeOfBirth.contains(", Kerala")) {
                styleSpinner.setSelection(3);
            } else if (placeOfBirth.contains(", Tamil Nadu") || placeOfBirth.contains(", Karnataka")
                    || placeOfBirth.contains(", Andhra Pradesh") || placeOfBirth.contains(", Telangana")) {
                styleSpinner.setSelection(0);
            } else if (placeOfBirth.contains(", Sikkim") || placeOfBirth.contains(", Odisha")
                    || placeOfBirth.contains(", West Bengal") || placeOfBirth.contains(", Assam")) {
                styleSpinner.setSelection(2);
            } else if (placeOfBirth.contains(", India")) {
                styleSpinner.setSelection(1);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (launchSource.equals("start")) {
            android.os.Process.killProcess(android.os.Process.myPid());
            Intent start = new Intent(Intent.ACTION_MAIN);
            start.addCategory(Intent.CATEGORY_HOME);
            startActivity(start);
        } else {
            finish();
        }
    }

    /**
     * Parses "dd MMM yyyy" in English and writes "dd-MM-yyyy", for example "21 Jan 2001" becomes
     * "21-01-2001". On a ParseException the input is returned unchanged, so placeholder text
     * passes straight through.
     */
    static String formatDate(String dob) {
        SimpleDateFormat inputDF = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat outputDF = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {
            Date date = inputDF.parse(dob);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dob = outputDF.format(cal.getTime());
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return dob;
    }

    /**
     * Turns a 12-hour "hh:mm a" time into 24-hour "HH:mm:ss", for example "12:15 AM" becomes
     * "00:15:00". Text that cannot be parsed is returned unchanged.
     */
    static String formatTime(String time) {
        SimpleDateFormat inputTF = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat outputTF = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        try {
            Date date = inputTF.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            time = outputTF.format(cal.getTime());
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return time;
    }
}
