/*
 * Collects two people's names, birth dates, birth times, time corrections and birthplaces, plus a
 * region choice, and opens MatchMakingResult with them as one JSON string. Each place button opens
 * the Places autocomplete picker; the chosen place is looked up by id for its coordinates, a time
 * zone request goes out for them, and onResponse writes that person's latitude, longitude and time
 * zone keys into the shared birthJson. On Continue the form is checked field by field, and
 * buildRequestJson adds the name, date, time, place and correction keys to the same birthJson
 * before sending it. A person's location keys are present only if their time zone reply has
 * arrived before Continue is pressed.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.components.DPButton;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchMaking extends BaseUserActivity implements AdapterView.OnItemSelectedListener, ResponseListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the region position chosen last is held per class rather than per screen;
     * onItemSelected keeps it current.
     */
    public static int selectedRegion;
    public static String lastName = "";
    public static String lastDate = "";
    public static String lastTime = "";
    /**
     * buildRequestJson upper-cases the first three characters, so "Eng" becomes "ENG"; the value
     * needs at least three characters.
     */
    public static String language = "Eng";
    private static final LatLngBounds sydneyBounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    Button continueButton;
    DPButton girlDobButton, boyDobButton;
    EditText boyNameField, girlNameField;
    private GoogleApiClient apiClient;
    SharedPreferences preferences;
    AutocompleteFilter autocompleteFilter;
    Spinner regionSpinner;
    Spinner girlCorrectionSpinner, boyCorrectionSpinner;
    /**
     * Hold the position picked in each correction spinner, not the item's text; they are sent as
     * BCorrection and GCorrection.
     */
    int girlCorrection, boyCorrection;
    Button girlPlaceButton, boyPlaceButton;
    DPButton girlTimeButton, boyTimeButton;
    String girlText = "";
    String boyText = "";
    boolean flag = false;
    /**
     * The two request codes let onActivityResult tell which picker returned, 101 for the boy and
     * 102 for the girl.
     */
    int boyPlaceRequest = 101;
    int girlPlaceRequest = 102;
    /**
     * Shared by both place callbacks and onResponse; replyFor puts back the coordinates of the
     * place whose reply is being handled, since the other picker may have overwritten this field
     * meanwhile.
     */
    LatLng placeLatLng;
    String placeDescription;
    /**
     * Decides in onResponse which person's location keys are written; it stays null until a place
     * button is tapped.
     */
    String placeOwner = null;
    /**
     * Filled in two stages: location keys from putBoyLocation and putGirlLocation as time zone
     * replies arrive, the other keys in buildRequestJson. Being a field, it keeps keys between
     * Continue presses, and each put replaces the value under its key.
     */
    JSONObject birthJson = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_making);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition is overridden right after finish so the closing animation applies
                // to this exit.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        girlNameField = findViewById(R.id.girl_name);
        boyNameField = findViewById(R.id.boy_name);
        girlDobButton = findViewById(R.id.girl_dob);
        girlDobButton.setFragmentManager(getFragmentManager());
        boyDobButton = findViewById(R.id.boy_dob);
        boyDobButton.setFragmentManager(getFragmentManager());
        girlTimeButton = findViewById(R.id.girl_time);
        girlTimeButton.setFragmentManager(getFragmentManager());
        boyTimeButton = findViewById(R.id.boy_time);
        boyTimeButton.setFragmentManager(getFragmentManager());
        continueButton = findViewById(R.id.btnContinue);
        preferences = getSharedPreferences("AppSettings", MODE_PRIVATE);

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed; the client is needed later by getPlaceById.
        apiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this).build();
        // The filter limits the picker's suggestions to cities.
        autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
        girlPlaceButton = findViewById(R.id.girl_place);
        boyPlaceButton = findViewById(R.id.boy_place);

        girlPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on tap, but replyFor sets it again when the reply comes back, so the owner
                // used by onResponse is the one whose place produced the reply.
                placeOwner = "GIRL";
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(MatchMaking.this);
                    // If Play services is missing or needs repair, the catch below swallows the
                    // exception and nothing opens.
                    startActivityForResult(intent, girlPlaceRequest);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Play services unavailable; the place picker is not shown.
                }
            }
        });
        boyPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOwner = "BOY";
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(MatchMaking.this);
                    startActivityForResult(intent, boyPlaceRequest);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Play services unavailable; the place picker is not shown.
                }
            }
        });

        boyTimeButton.setType(1);
        girlTimeButton.setType(1);

        boyCorrectionSpinner = findViewById(R.id.boy_time_correction);
        girlCorrectionSpinner = findViewById(R.id.girl_time_correction);
        // One adapter backs both correction spinners, so both offer the same time_correction
        // entries.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.time_correction, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boyCorrectionSpinner.setAdapter(adapter);
        girlCorrectionSpinner.setAdapter(adapter);
        boyCorrectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is stored, so the first entry gives 0.
                boyCorrection = i;
                ((TextView) view).setTextColor(Color.GRAY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        girlCorrectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                girlCorrection = i;
                ((TextView) view).setTextColor(Color.GRAY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All errors are cleared first so a field fixed since the last tap loses its old
                // error.
                boyNameField.setError(null);
                boyDobButton.setError(null);
                boyTimeButton.setError(null);
                boyPlaceButton.setError(null);

                girlNameField.setError(null);
                girlDobButton.setError(null);
                girlTimeButton.setError(null);
                girlPlaceButton.setError(null);

                // The checks run boy first, then girl, and stop at the first failing field, so
                // each tap marks at most one field.
                if (boyNameField.getText().length() < 1) {
                    boyNameField.setError(getString(R.string.name_error));
                } else if (boyDobButton.getText().toString().equals(getString(R.string.date_of_birth))) {
                    boyDobButton.setError(getString(R.string.dob_error));
                    boyDobButton.setFocusable(true);
                    boyDobButton.setFocusableInTouchMode(true);
                    // The button is made focusable and given focus so the view moves to it with
                    // its error.
                    boyDobButton.requestFocus();
                } else if (boyTimeButton.getText().toString().equalsIgnoreCase(getString(R.string.time_of_birth))) {
                    boyTimeButton.setError(getString(R.string.tob_error));
                    boyTimeButton.setFocusable(true);
                    boyTimeButton.setFocusableInTouchMode(true);
                    boyTimeButton.requestFocus();
                } else if (boyPlaceButton.getText().toString().equals(getString(R.string.place_of_birth))) {
                    boyPlaceButton.setError("Select place");
                } else if (girlNameField.getText().length() < 1) {
                    girlNameField.setError(getString(R.string.name_error));
                } else if (girlDobButton.getText().toString().equals(getString(R.string.date_of_birth))) {
                    girlDobButton.setError(getString(R.string.dob_error));
                    girlDobButton.setFocusable(true);
                    girlDobButton.setFocusableInTouchMode(true);
                    girlDobButton.requestFocus();
                } else if (girlTimeButton.getText().toString().equalsIgnoreCase("Time of birth")) {
                    girlTimeButton.setError("Time of birth required");
                    girlTimeButton.setFocusable(true);
                    girlTimeButton.setFocusableInTouchMode(true);
                    girlTimeButton.requestFocus();
                } else if (girlPlaceButton.getText().toString().equals("Place of birth")) {
                    girlPlaceButton.setError("Select place");
                } else {
                    // Without a connection only a snackbar is shown and the form stays as it is.
                    if (AppUtils.isNetworkConnected(MatchMaking.this)) {
                        // If the date or time labels fail to parse, this is an empty string and
                        // the next screen still opens with it.
                        String requestJson = buildRequestJson();
                        Intent intent = new Intent(MatchMaking.this, MatchMakingResult.class);
                        intent.putExtra("input", requestJson);
                        // The region is passed as the position in text form, for example "0" for
                        // the first entry, apart from the poruthamType key in the JSON.
                        intent.putExtra("region", regionSpinner.getSelectedItemPosition() + "");
                        startActivity(intent);
                    } else {
                        AppUtils.showNoInternetSnackbar(MatchMaking.this, view);
                    }
                }
            }
        });
        regionSpinner = findViewById(R.id.spnRegion);
        ArrayAdapter<CharSequence> adapterRegion = ArrayAdapter.createFromResource(this, R.array.region_array, android.R.layout.simple_spinner_item);
        adapterRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapterRegion);
        regionSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the region spinner uses this activity as its listener; the id check keeps other
        // spinners from changing selectedRegion.
        int nSpinnerId = adapterView.getId();
        if (nSpinnerId == R.id.spnRegion)
            selectedRegion = regionSpinner.getSelectedItemPosition();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    String buildRequestJson() {
        String requestJson = "";
        try {
            // Date label and time label are joined with a space, so "05 March 1990" and "7:45 PM"
            // parse as one value; English locale keeps month names and AM/PM parsing fixed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
            String dateTimeText = boyDobButton.getText().toString() + " " + boyTimeButton.getText().toString();

            // A label that does not match the pattern throws ParseException, skipping every put
            // below and leaving the result empty.
            Date d = sdf.parse(dateTimeText);

            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(d);

            int mBBirthday = birthDate.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from 0, so March reads as 2 and is sent as 3.
            int mBBirthMonth = birthDate.get(Calendar.MONTH) + 1;
            int mBBirthYear = birthDate.get(Calendar.YEAR);
            // HOUR_OF_DAY is 24-hour, so 7:45 PM gives 19 and 45.
            int mBBirthHour = birthDate.get(Calendar.HOUR_OF_DAY);
            int mBBirthMinute = birthDate.get(Calendar.MINUTE);

            dateTimeText = girlDobButton.getText().toString() + " " + girlTimeButton.getText().toString();

            d = sdf.parse(dateTimeText);

            birthDate = Calendar.getInstance();
            birthDate.setTime(d);

            int mGBirthday, mGBirthMonth, mGBirthYear, mGBirthHour, mGBirthMinute;
            mGBirthday = birthDate.get(Calendar.DAY_OF_MONTH);
            mGBirthMonth = birthDate.get(Calendar.MONTH) + 1;
            mGBirthYear = birthDate.get(Calendar.YEAR);
            mGBirthHour = birthDate.get(Calendar.HOUR_OF_DAY);
            mGBirthMinute = birthDate.get(Calendar.MINUTE);
            String strReportlanguage = language.substring(0, 3).toUpperCase(Locale.ENGLISH);

            birthJson.put("language", strReportlanguage);
            // Positions start at 0, so the first region is sent as type 1.
            birthJson.put("poruthamType", regionSpinner.getSelectedItemPosition() + 1);
            birthJson.put("BBirthday", mBBirthday);
            birthJson.put("BBirthMonth", mBBirthMonth);
            birthJson.put("BBirthYear", mBBirthYear);
            birthJson.put("BBirthHour", mBBirthHour);
            birthJson.put("BBirthMinute", mBBirthMinute);
            // The place key holds the label set from the picker's place name, not the geocoded
            // description.
            birthJson.put("BBirthPlace", boyPlaceButton.getText().toString());
            birthJson.put("BCorrection", boyCorrection);
            birthJson.put("BName", boyNameField.getText().toString());
            birthJson.put("GBirthday", mGBirthday);
            birthJson.put("GBirthMonth", mGBirthMonth);
            birthJson.put("GBirthYear", mGBirthYear);
            birthJson.put("GBirthHour", mGBirthHour);
            birthJson.put("GBirthMinute", mGBirthMinute);
            birthJson.put("GBirthPlace", girlPlaceButton.getText().toString());
            birthJson.put("GCorrection", girlCorrection);
            birthJson.put("GName", girlNameField.getText().toString());

            // The string includes any location keys written earlier by putBoyLocation or
            // putGirlLocation.
            requestJson = birthJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        // Either exception leaves this as the empty string it started as.
        return requestJson;
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK and RESULT_ERROR, such as a cancelled picker, change nothing.
        if (requestCode == girlPlaceRequest) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                String placeId = place.getId();
                // The picker result gives the name at once, but coordinates come from this detail
                // lookup, whose callback starts the time zone request.
                Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(girlPlaceCallback);
                // The label is set before the lookup finishes, so the form can pass validation
                // even if the lookup or time zone request later fails.
                girlPlaceButton.setText(place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                // Errors are only logged; the button keeps its previous label.
                Log.i("test", status.getStatusMessage());
            }
        } else if (requestCode == boyPlaceRequest) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                String placeId = place.getId();
                Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(boyPlaceCallback);
                boyPlaceButton.setText(place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("test", status.getStatusMessage());
            }
        }
    }

    private ResultCallback<PlaceBuffer> girlPlaceCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is still released before returning, as on the success path.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("ttt", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            // The reply's listener hands onResponse this place and its owner.
            placeLatLng = place.getLatLng();

            // The timestamp is in seconds, so 1700000000123 milliseconds becomes 1700000000.
            String strTimezoneUrl = AppConstants.timeZoneUrl + "?location=" +
                    placeLatLng.latitude + "," + placeLatLng.longitude + "&timestamp=" + System.currentTimeMillis() / 1000 + "&key=";
            // No parameters are added; the empty map goes with the request.
            Map<String, String> postParams = new HashMap<String, String>();
            // The reply comes back to this activity's onResponse or onError through replyFor.
            new ProfileRequester(replyFor("GIRL", placeLatLng)).sendProfileRequest(MatchMaking.this , strTimezoneUrl, postParams);
            // The coordinates are already read into placeLatLng, so the buffer can be released
            // right after the request is sent.
            places.release();
        }
    };

    private ResultCallback<PlaceBuffer> boyPlaceCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // Same flow as the girl callback, differing only in the owner passed to replyFor.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("ttt", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            placeLatLng = place.getLatLng();

            String strTimezoneUrl = AppConstants.timeZoneUrl + "?location=" +
                    placeLatLng.latitude + "," + placeLatLng.longitude + "&timestamp=" + System.currentTimeMillis() / 1000 + "&key=";
            Map<String, String> postParams = new HashMap<String, String>();
            // replyFor captures "BOY" and these coordinates for this request alone.
            new ProfileRequester(replyFor("BOY", placeLatLng)).sendProfileRequest(MatchMaking.this , strTimezoneUrl, postParams);
            places.release();
        }
    };

    /** Hands a time zone reply to onResponse with the place and owner that asked for it. */
    private ResponseListener replyFor(final String owner, final LatLng latLng) {
        // Each request gets its own listener holding the owner and coordinates it was made for, so
        // a late reply for one person cannot be applied to the other's place.
        return new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Both shared fields are set just before onResponse runs, since onResponse reads
                // them rather than taking arguments.
                placeOwner = owner;
                placeLatLng = latLng;
                MatchMaking.this.onResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Errors carry no owner; onError does nothing with them.
                MatchMaking.this.onError(error);
            }
        };
    }

    @Override
    public void onResponse(String response) {
        System.out.println("Match making>>" + response);
        // Runs before putBoyLocation/putGirlLocation, which read AppConfig.latitudeText,
        // longitudeText and timeOffset, so this order is kept.
        AppUtils.updateLocationFromTimeZone(response, placeLatLng, this);
        // When no geocoder is present, the description step is skipped and the location keys are
        // still written.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        if(geocoder.isPresent())
        {
            try {
                // Asks for at most one address. An empty list leaves placeDescription and
                // AppConfig.fullLocation unchanged, and an IOException is only logged. In both
                // cases the location keys are still written below.
                List<Address> addresses = geocoder.getFromLocation(placeLatLng.latitude, placeLatLng.longitude , 1);
                if(addresses.size() > 0)
                {
                    // onResponse runs for both pickers; placeOwner, set by replyFor for the
                    // place that asked, decides whether the boy's or girl's location keys are
                    // written.
                    placeDescription = addresses.get(0).getLocality()+", "+addresses.get(0).getAdminArea() + ", "+addresses.get(0).getCountryName();
                    // Held in AppConfig as well, so other code can read the last resolved
                    // description.
                    AppConfig.fullLocation = placeDescription;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A placeOwner other than "BOY" or "GIRL" leaves birthJson unchanged.
        if(placeOwner.equals("BOY"))
            putBoyLocation();
        else if(placeOwner.equals("GIRL"))
            putGirlLocation();
    }

    /**
     * Does nothing, so a failed time zone request leaves that person's location keys absent or as
     * last written.
     */
    @Override
    public void onError(VolleyError error) {

    }

    void putBoyLocation(){
        // These three values are whatever AppUtils.updateLocationFromTimeZone last stored, so this
        // must run after it in onResponse.
        String latitude = AppConfig.latitudeText;
        String longitude = AppConfig.longitudeText;
        String timeZone = AppConfig.timeOffset;
        try {
            // Fixed-width slicing of AppConfig.latitudeText: characters 0-1 are degrees, character
            // 2 is skipped as a separator, characters 3-4 are minutes and the rest is the direction.
            // For example "12.58N" gives 12, 58 and "N". A non-digit in those positions throws
            // NumberFormatException, which this catch does not handle.
            birthJson.put("BLatDegree", Integer.parseInt(latitude.substring(0, 2)));
                birthJson.put("BLatMinute", Integer.valueOf(latitude.substring(3, 5)));
                birthJson.put("BLatDir", latitude.substring(5).trim());
                // Longitude takes three degree digits: characters 0-2 are degrees, character 3 is
                // skipped, 4-5 are minutes and the rest is the direction, so "077.35E" gives 77,
                // 35 and "E".
                birthJson.put("BLongDegree", Integer.parseInt(longitude.substring(0, 3)));
                birthJson.put("BLongMinute", Integer.parseInt(longitude.substring(4, 6)));
                birthJson.put("BLongDir", longitude.substring(6).trim());
                // The offset is sliced the same way as latitude, so "05:30 E" gives 5, 30 and "E"
                // after trim.
                birthJson.put("BTZHour", Integer.valueOf(timeZone.substring(0, 2)));
                birthJson.put("BTZMinute", Integer.valueOf(timeZone.substring(3, 5)));
                birthJson.put("BTZDir", timeZone.substring(5).trim());

        } catch (JSONException e) {
            // A JSONException is only printed; keys put before it stay in birthJson.
            e.printStackTrace();
        }
    }

    void putGirlLocation(){
        // Reads the same AppConfig values as putBoyLocation, so each reply fills only the keys of
        // the owner it was routed to.
        String latitude = AppConfig.latitudeText;
        String longitude = AppConfig.longitudeText;
        String timeZone = AppConfig.timeOffset;
        try {
            // Same slicing as putBoyLocation, under G-prefixed keys.
            birthJson.put("GLatDegree", Integer.parseInt(latitude.substring(0, 2)));
                birthJson.put("GLatMinute", Integer.valueOf(latitude.substring(3, 5)));
                birthJson.put("GLatDir", latitude.substring(5).trim());
                birthJson.put("GLongDegree", Integer.parseInt(longitude.substring(0, 3)));
                birthJson.put("GLongMinute", Integer.parseInt(longitude.substring(4, 6)));
                birthJson.put("GLongDir", longitude.substring(6).trim());
                birthJson.put("GTZHour", Integer.valueOf(timeZone.substring(0, 2)));
                birthJson.put("GTZMinute", Integer.valueOf(timeZone.substring(3, 5)));
                birthJson.put("GTZDir", timeZone.substring(5).trim());
        } catch (JSONException e) {
            // As for the boy, keys written before the exception remain.
            e.printStackTrace();
        }
    }
}
