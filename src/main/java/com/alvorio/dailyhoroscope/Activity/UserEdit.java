/*
 * Edits one stored profile and saves it. onCreate reads the "userId" string extra, loads that row
 * through DatabaseHandler and fills the form. The place button opens Places autocomplete limited
 * to cities. onActivityResult shows the chosen name and looks the place up by id, and
 * placeQueryCallback later stores its coordinates in placeLatLng. Save validates the fields,
 * updates the row, stores the details through AppUtils, sends a chart request built with
 * placeLatLng and finishes.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.components.DPButton;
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

import java.util.HashMap;

public class UserEdit extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    String userName, dateOfBirth, timeOfBirth, placeOfBirth, gender, language;
    EditText nameInput;
    Button dobButton, placeButton, saveButton;
    DPButton timeButton;
    HoroscopeReport userDetails;
    int userId;
    private static final LatLngBounds BOUNDS_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    AutocompleteFilter placeFilter;
    private GoogleApiClient apiClient;
    LatLng placeLatLng;

    /**
     * Request code matched in onActivityResult to recognise the autocomplete result.
     */
    int placePickerRequest = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_add_new);

        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();
        // The id arrives as a string extra. If the extra is missing, the "" default makes parseInt
        // throw NumberFormatException.
        userId = Integer.parseInt(bundle.getString("userId",""));
        userDetails = loadUserDetails(userId);
        // The language is taken from the stored row and written back unchanged on save, because
        // the form has no language input.
        language = userDetails.getLanguage();

        nameInput = findViewById(R.id.user_name);
        dobButton = findViewById(R.id.user_dob);
        timeButton = findViewById(R.id.user_time);
        placeButton = findViewById(R.id.user_place);
        saveButton = findViewById(R.id.save);

        timeButton.setType(1);
        timeButton.setFragmentManager(getFragmentManager());
        ((DPButton) dobButton).setFragmentManager(getFragmentManager());
        nameInput.setText(userDetails.getName());
        dobButton.setText(userDetails.getDate());
        timeButton.setText(userDetails.getTime());
        placeButton.setText(userDetails.getBirthPlace());
        // Any stored gender other than exactly "Male" selects the female radio button, and so
        // does an empty string.
        if(userDetails.getGender().equals("Male")){
            ((RadioButton)findViewById(R.id.radio_male)).setChecked(true);
        } else {
            ((RadioButton)findViewById(R.id.radio_female)).setChecked(true);
        }
        ArrayAdapter.createFromResource(this, R.array.languages, android.R.layout.simple_spinner_item)
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        // Limits autocomplete suggestions to cities.
        placeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
        placeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Play services are missing or need repair, the exception is caught and no
                // picker opens, so the button keeps its current text.
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(placeFilter)
                            .build(UserEdit.this);
                    startActivityForResult(intent, placePickerRequest);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values are read when save is tapped, so they reflect edits and picker
                // results made up to that moment.
                userName = nameInput.getText().toString();
                dateOfBirth = dobButton.getText().toString();
                timeOfBirth = timeButton.getText().toString();
                placeOfBirth = placeButton.getText().toString();
                gender = ((RadioButton)findViewById(R.id.radio_male)).isChecked() ? "Male" : "Female";
                // The first field that fails its check is marked, and nothing is saved.
                if(userName.length() < 2) {
                    // The name needs at least two characters: "A" fails and "Al" passes. The date,
                    // place and time buttons count as unset while they still show their
                    // placeholder labels.
                    nameInput.setError("Please enter name");
                }
                else if(dateOfBirth.equals("Date of birth")) {
                    dobButton.setError("Please enter Date of Birth");
                }
                else if(placeOfBirth.equals("Place of Birth")){
                    placeButton.setError("Please enter Place of Birth");
                }
                else if(timeOfBirth.equals("Time of Birth")){
                    timeButton.setError("Please enter Time of Birth");
                } else {
                    // The user id lets the update find the existing row.
                    userDetails.setUserId(userId);
                    userDetails.setName(userName);
                    // UserAddNew's formatters turn the displayed date and time back into the
                    // stored format before the update.
                    userDetails.setDate(UserAddNew.formatDate(dateOfBirth));
                    userDetails.setBirthPlace(placeOfBirth);
                    userDetails.setTime(UserAddNew.formatTime(timeOfBirth));
                    userDetails.setLanguage(language);
                    userDetails.setGender(gender);
                    DatabaseHandler dbh = new DatabaseHandler(UserEdit.this);
                    // A count of 0 means no row matched userId. The user then sees the error toast
                    // and the screen stays open.
                    int rowsUpdated = dbh.updateUserDetails(userDetails);
                    dbh.close();
                    if(rowsUpdated == 0){
                        Toast.makeText(getApplicationContext(), "Sorry... Something went wrong", Toast.LENGTH_LONG).show();
                    } else {
                        // Runs only after the database update succeeded, so the stored details and
                        // the database row match.
                        AppUtils.saveUserDetails(UserEdit.this, userDetails);
                        // placeLatLng is null unless a place was picked in this session and its
                        // lookup finished before save.
                        String json = AppUtils.buildChartJson(userDetails, UserEdit.this, placeLatLng);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("input", json);
                        params.put("start", "1");
                        params.put("upto", "10");
                        params.put("rt", AppUtils.md5Hash("DAILY-HORO"));
                        String url = AppConstants.appControllerUrl;
                        // Both callbacks are empty, so the request is fire-and-forget. The success
                        // toast and finish() run at once without waiting for the server.
                        new ProfileRequester(new ResponseListener() {
                            @Override
                            public void onResponse(String data) {

                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        }).sendProfileRequest(UserEdit.this, url, params);
                        Toast.makeText(getApplicationContext(), "User details updated successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                 }
            }
        });
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    /**
     * Runs when getPlaceById completes. The buffer is released on both the failure and success
     * paths.
     */
    private ResultCallback<PlaceBuffer> placeQueryCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("ttt", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first place in the buffer.
            Place place = places.get(0);
            placeLatLng = place.getLatLng();
            places.release();
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and a cancelled picker leaves the button text
        // unchanged.
        if (requestCode == placePickerRequest) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                String placeId = place.getId();
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(apiClient, placeId);
                placeResult.setResultCallback(placeQueryCallback);
                // The name is shown at once, while the coordinates arrive later through
                // placeQueryCallback.
                placeButton.setText(place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    /**
     * Opens a DatabaseHandler for this one lookup and closes it before returning the row.
     */
    HoroscopeReport loadUserDetails(int id){
        DatabaseHandler db = new DatabaseHandler(this);
        HoroscopeReport userDetails = db.getUserDetails(id);
        db.close();
        return userDetails;
    }
}
