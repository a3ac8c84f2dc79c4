/*
 * Shows a panchanga for a chosen date, time and place as a list of caption/value cards, fetched
 * from a remote service. onCreate loads the stored user and fills the date and time views with the
 * current moment and the place view with the user's birth place. It then calls fetchPanchanga.
 * Each later change of date, time or place rebuilds the request JSON into panchangaResult and
 * calls fetchPanchanga again. fetchPanchanga posts the request and hands the reply to
 * parseResults, which refills the shared static items list behind the adapter. A place change
 * first queries a time zone service for the picked coordinates, then refetches.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.adapter.PanchangaAdapter;
import com.alvorio.dailyhoroscope.model.HoroscopeDetails;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Panchanga extends BaseUserActivity  implements GoogleApiClient.OnConnectionFailedListener {

    TextView placeView;
    LinearLayout timeLayout;
    LinearLayout dateLayout;
    LinearLayout placeLayout;
    AutocompleteFilter placeFilter;
    private GoogleApiClient googleApiClient;
    /**
     * Request code for the place autocomplete screen; onActivityResult only handles results that
     * carry this value.
     */
    int placeRequestCode = 101;
    /**
     * Coordinates of the last place picked, written by placeCallback and passed to
     * AppUtils.updateLocationFromTimeZone.
     */
    LatLng location;
    /**
     * Last request JSON built from the date, time and place views; the date picker resends it
     * unchanged when the time view has no text.
     */
    public static String panchangaResult = "";

    /**
     * These static fields let the static fetchPanchanga and parseResults reach the views and list
     * of the activity that last ran onCreate, since each onCreate reassigns them.
     */
    public static RecyclerView cardListView;
    RecyclerView.LayoutManager layoutManager;
    private ArrayList<Integer> iconIds;
    public static PanchangaAdapter adapter;
    public static List<HoroscopeDetails> items;

    public static ProgressDialog progressDialog;
    public static TextView timeView, dateView;

    public static HoroscopeReport userDetails;

    private FirebaseAnalytics analytics;
    private Tracker tracker;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panchanga);

        analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.panchanga));
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the closing screen uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        analytics.setCurrentScreen(this, "Panchanga", null);

        tracker = ((MyApplication) getApplication()).getDefaultTracker();

        placeLayout = findViewById(R.id.place_layout);
        dateLayout = findViewById(R.id.date_layout);
        timeLayout = findViewById(R.id.time_layout);
        placeView = findViewById(R.id.place);
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);

        userDetails = AppUtils.loadUserDetails(this);
        // AppUtils supplies a stored user whose id then selects the full record from the database;
        // loadUserDetails also writes the static userDetails itself.
        userDetails = loadUserDetails(userDetails.getUserId());

        dateView.setText(AppUtils.getCurrentDate());
        timeView.setText(AppUtils.getCurrentTime());
        placeView.setText(userDetails.getBirthPlace());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Back can cancel the dialog but a touch outside cannot; the reply handlers check
        // isShowing before dismissing, so a cancelled dialog is left alone.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        items = new ArrayList<>();

        loadIconIds();

        cardListView = findViewById(R.id.cardList);
        cardListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        cardListView.setLayoutManager(layoutManager);

        try {
            // The view texts are converted to the numeric date and hour-minute-second forms the
            // request takes. Both trailing arguments are empty here. Later calls pass the place
            // text and a label naming the changed field ("date", "time" or "place").
            panchangaResult = AppUtils.buildChartJsonWithDetails(userDetails, AppUtils.formatDateToNumeric(dateView.getText().toString()), AppUtils.formatTimeToHms(timeView.getText().toString()), "", "");
            fetchPanchanga(this, panchangaResult);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The adapter wraps the same items list that parseResults clears and refills, so its
        // notifyDataSetChanged calls redraw from it; iconIds must be loaded before this point.
        adapter = new PanchangaAdapter(this, items, iconIds);
        cardListView.setAdapter(adapter);
        // A grid of one column shows one card per row and replaces the linear manager set above.
        cardListView.setLayoutManager(new GridLayoutManager(this, 1));


        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // reports failures to onConnectionFailed; the place lookup in onActivityResult needs this
        // client.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        // Limits the autocomplete suggestions to cities.
        placeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .build();

        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(placeFilter).build(Panchanga.this);
                    // The chosen place comes back through onActivityResult with placeRequestCode.
                    startActivityForResult(intent, placeRequestCode);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // marks which screen opened the picker
                AppConfig.datePickerOwner = "Panchanga";
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog =
                        DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                                        Calendar cal = Calendar.getInstance();
                                        // The picker's month is zero-based like Calendar's, so it
                                        // is set directly; the time of day stays at the current
                                        // clock.
                                        cal.set(year, month, day);
                                        // The view shows the date with a short month name and a
                                        // two-digit year, while the request below uses the numeric
                                        // dd-MM-yyyy form of the same day.
                                        String date = new SimpleDateFormat("dd-MMM-yy").format(cal.getTime());

                                        // The owner is a shared static, so a picker opened by
                                        // another screen after this one leaves this screen's views
                                        // and request untouched.
                                        if (AppConfig.datePickerOwner.equals("Panchanga")) {
                                            dateView.setText(date);

                                            String date2 = new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());

                                            if (timeView.getText() != null) {
                                                String time = AppUtils.formatTimeToHms(timeView.getText().toString());
                                                panchangaResult = AppUtils.buildChartJsonWithDetails(userDetails, date2, time, "", "date");
                                            }
                                            Panchanga.fetchPanchanga(Panchanga.this, panchangaResult);
                                        }
                                    }
                                }, year, month, day);
                datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
                datePickerDialog.setLocale(Locale.ENGLISH);
                datePickerDialog.setAccentColor(ContextCompat.getColor(Panchanga.this, R.color.colorPrimaryLight));
                datePickerDialog.show(getFragmentManager(), "Date");

            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ownership check as the date picker, keyed by timePickerOwner instead.
                AppConfig.timePickerOwner = "Panchanga";
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
                                Calendar cal = Calendar.getInstance();
                                // Only hour and minute are set, so the year, month and day values
                                // do not reach the formats below; the seconds field keeps the
                                // current clock's seconds.
                                cal.set(1, 1, 1, hourOfDay, minute);
                                // For hour 14 and minute 30 the view shows "02:30 PM" and the
                                // request gets "14:30" followed by those seconds.
                                String time = new SimpleDateFormat("hh:mm a").format(cal.getTime());
                                if (AppConfig.timePickerOwner.equals("Panchanga")) {
                                    timeView.setText(time);
                                    String time2 = new SimpleDateFormat("HH:mm:ss").format(cal.getTime());
                                    try {
                                        String date = AppUtils.formatDateToNumeric(dateView.getText().toString());
                                        panchangaResult = AppUtils.buildChartJsonWithDetails(userDetails, date, time2, "", "time");
                                        Log.d("", "input >>" + panchangaResult + "--");

                                        Panchanga.fetchPanchanga(Panchanga.this, panchangaResult);
                                    } catch (RuntimeRemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
                timePickerDialog.setLocale(Locale.ENGLISH);
                timePickerDialog.setAccentColor(ContextCompat.getColor(Panchanga.this, R.color.colorPrimaryLight));
                timePickerDialog.show(getFragmentManager(), "Time");
            }
        });

        AppUtils.trackScreenView(tracker, "Panchanga");
    }

    /**
     * Fourteen icons, one per panchanga topic, in the same order as positions 0 to 13 in
     * PanchangaDetail.loadDetailText.
     */
    void loadIconIds() {
        iconIds = new ArrayList<>();

        iconIds.add(R.drawable.weekday);
        iconIds.add(R.drawable.star);
        iconIds.add(R.drawable.thithi);
        iconIds.add(R.drawable.karana);
        iconIds.add(R.drawable.nithyayoga);
        iconIds.add(R.drawable.sunrise);
        iconIds.add(R.drawable.sunset);
        iconIds.add(R.drawable.dailyduration);
        iconIds.add(R.drawable.nightduration);
        iconIds.add(R.drawable.kalidinasankhya);
        iconIds.add(R.drawable.rahukalam);
        iconIds.add(R.drawable.gulikakalam);
        iconIds.add(R.drawable.yamakanda);
        iconIds.add(R.drawable.abhijith);
    }

    /**
     * Static so the picker listeners and the place callback can call it with any context. The
     * request string must be JSON. The app language is added under reportLanguage, and if parsing
     * fails the string is sent without it. The progress dialog is shown first and closed on either
     * reply.
     */
    public static void fetchPanchanga(Context context, String reqstr) {

        if (progressDialog != null) {
            progressDialog.show();
        }

        try {
            JSONObject jsonObject = new JSONObject(reqstr);
            jsonObject.put("reportLanguage", AppUtils.getAppLanguage(context));

            reqstr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        // rt carries AppUtils.md5Hash of a fixed label and input carries the request JSON, both
        // posted to AppConstants.payUrl.
        params.put("rt", AppUtils.md5Hash("ASTRO-DAY"));
        params.put("input", reqstr);

        String url = AppConstants.payUrl;

        ProfileRequester requester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // dismiss throws IllegalArgumentException when the dialog's window is no longer
                // attached, such as after the activity has gone; catching it lets parseResults
                // still run.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                parseResults(result);
            }

            @Override
            public void onError(VolleyError error) {
                // On error only the dialog is closed; items and the list keep the previous
                // results.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        requester.sendProfileRequest(context, url, params);
    }

    /**
     * Expects a JSON array of objects, each with a "caption" and a "value". The list is cleared
     * first, so a malformed response leaves it partly filled or empty, as the list then shows.
     */
    public static void parseResults(String result) {

        try {

            Panchanga.items.clear();

            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                HoroscopeDetails details = new HoroscopeDetails();

                JSONObject subObject = array.getJSONObject(i);

                String caption = subObject.getString("caption");
                String value = subObject.getString("value");

                details.setCaption(caption);
                details.setValue(value);

                Panchanga.items.add(details);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Resolves the full place chosen in onActivityResult. On success it keeps the first place's
     * coordinates in location and asks the time zone service about them at the current time. Once
     * that answers, it refetches the panchanga with the place text.
     */
    private ResultCallback<PlaceBuffer> placeCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // The buffer is released on both paths once nothing more is read from it.
                places.release();
            } else {
                final Place place = places.get(0);
                location = place.getLatLng();
                progressDialog.show();

                // The timestamp is the current time in whole seconds: System.currentTimeMillis()
                // divided by 1000.
                String mapUrl = AppConstants.timeZoneUrl + "?" +
                        "location=" + location.latitude + "," + location.longitude +
                        "&timestamp=" + (System.currentTimeMillis() / 1000) +
                        "&key=";

                ProfileRequester requester = new ProfileRequester(new ResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        // updateLocationFromTimeZone runs on a separate thread and any exception
                        // it throws is dropped; the fetch below starts without waiting for it.
                        new Thread() {
                            public void run() {
                                try {
                                    AppUtils.updateLocationFromTimeZone(response, location, Panchanga.this);
                                } catch (Exception ignored) {

                                }
                            }
                        }.start();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // placeView holds the address set in onActivityResult, and "place"
                            // marks the changed field.
                            panchangaResult = AppUtils.buildChartJsonWithDetails(userDetails, AppUtils.formatDateToNumeric(dateView.getText().toString()), AppUtils.formatTimeToHms(timeView.getText().toString()), placeView.getText().toString(), "place");
                            Panchanga.fetchPanchanga(Panchanga.this, panchangaResult);
                        } catch (RuntimeRemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // No refetch happens on error, so the list keeps the results for the
                        // earlier place while placeView already shows the new address.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                HashMap<String, String> params = new HashMap<>();
                requester.sendProfileRequest(Panchanga.this, mapUrl, params);
                places.release();
            }
        }
    };


    /**
     * Opens the database only for this read and closes it afterwards; the record replaces the
     * static userDetails and is also returned.
     */
    HoroscopeReport loadUserDetails(long id) {
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        userDetails = databaseHandler.getUserDetails(id);
        databaseHandler.close();

        return userDetails;
    }


    /**
     * Required because the activity is given to enableAutoManage as its failure listener.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                // The id from the autocomplete result is looked up through GeoDataApi, whose
                // answer goes to placeCallback; the address is shown at once, before that answer
                // arrives.
                Place place = PlaceAutocomplete.getPlace(this, data);
                String id = place.getId();
                Places.GeoDataApi.getPlaceById(googleApiClient, id).setResultCallback(placeCallback);
                placeView.setText(place.getAddress());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }
}
