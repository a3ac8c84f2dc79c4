/*
 * Static helpers that keep the user profile, settings and location state in the shared
 * "AppSettings" preferences and in AppConfig static fields. In the chart flow,
 * updateLocationFromTimeZone takes a time-zone JSON reply and a LatLng and writes fixed-width
 * latitude, longitude and offset strings into AppConfig. buildChartJson or
 * buildChartJsonWithDetails then slice those strings by character position into a chart request
 * JSON, so the location step has to run first. saveUserDetails writes the profile to preferences
 * and refreshes MainActivity's static header views; loadUserDetails reads the stored userId back
 * and fetches the report from the database. The other methods are small helpers for dates,
 * hashing, language, network checks, dialogs and Volley requests.
 */
package com.alvorio.dailyhoroscope.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import av.app.timetravel.lite.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Last no-internet Snackbar built by showNoInternetSnackbar; each call made while offline
     * replaces it.
     */
    public static Snackbar snackbar;

    /**
     * Copies the report's fields into preferences and updates the navigation header with the
     * signed-in email, the profile name and a gender-based image. A null context does nothing, and
     * a null report commits an empty edit.
     */
    public static void saveUserDetails(Context ctx, HoroscopeReport h) {
        if (ctx != null) {
            try {
                SharedPreferences prefs = ctx.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        if (h != null) {
                            editor.putLong("userId", h.getUserId());
                            editor.putString("userName", h.getName());
                            editor.putString("userGender", h.getGender());
                            editor.putString("userPob", h.getBirthPlace());
                            editor.putString("userDob", h.getDate());
                            editor.putString("userLang", h.getLanguage());
                            editor.putString("userTob", h.getTime());
                            if (h.getBirthDetails() != null) {
                                editor.putString("userJson", h.getBirthDetails());
                            }
                            // Every link of the Firebase chain is null-checked, so with no
                            // signed-in user or email the header title is left as it was.
                            if (FirebaseAuth.getInstance() != null) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    if (FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                                        MainActivity.headerTitle.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                    }
                                }
                            }
                            if (h.getName() != null) {
                                MainActivity.userTitle.setText(h.getName());
                            }
                            // getGender must be non-null here; any value other than "Male"
                            // selects the girl image.
                            MainActivity.headerImage.setImageResource((h.getGender().equals("Male") ? R.drawable.boy_ac : R.drawable.girl_ac));
                        }
                        // commit writes synchronously, but any NullPointerException above, such as
                        // from a null gender or an unset MainActivity view, jumps to the catch and
                        // skips it, so none of this call's edits are stored.
                        editor.commit();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The report is looked up in the database by the stored userId.
     */
    public static HoroscopeReport loadUserDetails(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // When no profile id has been saved, 0 is passed to the database lookup.
        long userId = prefs.getLong("userId", 0);
        DatabaseHandler db = new DatabaseHandler(ctx);
        HoroscopeReport hr = db.getUserDetails(userId);
        // The handler is opened and closed around this single read.
        db.close();
        return hr;
    }

    /**
     * Uses the active network from ConnectivityManager; a null result and a network that is not
     * connected both count as offline.
     */
    public static boolean isNetworkConnected(Context ctx) {
        NetworkInfo networkInfo = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, 32 characters
     * for the 16-byte digest, or "" if MD5 is unavailable.
     */
    public static final String md5Hash(final String s) {
        String digest = "";
        try {
            // Create MD5 Hash
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(s.getBytes());
            byte[] messageDigest = digester.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not
                // "ffffffff"; a value below 16, such as 10, gives "a", which the loop pads to
                // "0a".
                String hx = Integer.toHexString(0xFF & messageDigest[i]);
                while (hx.length() < 2)
                    hx = "0" + hx;
                hexString.append(hx);
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {// Noop
        }
        return digest;
    }

    /**
     * Create a zero-padded number string
     *
     * @param number number to be converted to string
     * @param places number of digits
     * @return padded string
     * @example
     * <pre>
     * assert padNumber(9, 2).equals("09");
     * assert padNumber(8, 4).equals("0008");
     * </pre>
     */
    public static String padNumber(int number, int places) {
        // The width includes a minus sign, so padNumber(-5, 3) gives "-05"; a number wider than
        // places prints in full, so padNumber(123, 2) gives "123".
        return String.format("%0" + places + "d", number);
    }

    /**
     * Turns a time-zone JSON reply (rawOffset and dstOffset in seconds, plus timeZoneId) and the
     * chosen point into the AppConfig strings the chart builders read, then reverse-geocodes the
     * point for the admin area and a display name. A JSON or number failure before the AppConfig
     * writes is printed and leaves those fields unchanged.
     */
    public static void updateLocationFromTimeZone(String et, LatLng l, Context ctx) {
        try {
            JSONObject c = new JSONObject(et);

            double rawOffset = c.getDouble("rawOffset");
            double dstOffset = c.getDouble("dstOffset");
            String timeZoneId = c.getString("timeZoneId");
            // Zero counts as "W", so a UTC zone gives "00.00W".
            String direction = rawOffset > 0 ? "E" : "W";

            // The hours are split as text at the decimal point: rawOffset 19800 gives "5.5", whole
            // part 5 and 0.5 × 60 = 30 minutes, so tOffset becomes "05.30E". For -18000 the text
            // is "-5.0"; abs drops the sign, giving "05.00W".
            String timeOffset = rawOffset / 3600 + "";
            String[] sp = timeOffset.split("\\.", 2);
            String tOffset = Math.abs(Integer.parseInt(sp[0])) + "";
            int time = Math.abs((int) (Float.parseFloat("0." + sp[1]) * 60));
            tOffset = AppUtils.padNumber(Integer.parseInt(tOffset), 2) + "." + AppUtils.padNumber(time, 2) + direction;


            // Degrees and minutes are truncated, not rounded: latitude 12.9716 gives 12 degrees
            // and 0.9716 × 60 = 58.3 → 58 minutes, stored as "12.58N", and longitude 77.5946
            // becomes "077.35E".
            int lngDeg = Math.abs((int) (l.longitude));
            int latDeg = Math.abs((int) (l.latitude));
            int lngMin = Math.abs((int) ((Math.abs(l.longitude) - lngDeg) * 60));
            int latMin = Math.abs((int) ((Math.abs(l.latitude) - latDeg) * 60));
            String latDir = l.latitude < 0 ? "S" : "N";
            // A latitude of 0 counts as "N", but a longitude of 0 counts as "W".
            String lngDir = l.longitude <= 0 ? "W" : "E";

            // dstOffset is kept as hours in text, so 3600 seconds becomes "1.0";
            // buildChartJsonWithDetails parses it back.
            AppConfig.dstOffset = (dstOffset / 3600) + "";
            AppConfig.timeOffset = tOffset;
            AppConfig.timeZoneId = timeZoneId;

            // The chart builders read these fixed widths by position. Longitude is DDD.MMX, with
            // degrees at 0–2, minutes at 4–5 and the direction from 6. Latitude is DD.MMX, with
            // degrees at 0–1, minutes at 3–4 and the direction from 5.
            AppConfig.longitudeText = AppUtils.padNumber(lngDeg, 3) + "." + AppUtils.padNumber(lngMin, 2) + lngDir;
            AppConfig.latitudeText = AppUtils.padNumber(latDeg, 2) + "." + AppUtils.padNumber(latMin, 2) + latDir;

            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

            // With no geocoder backend, adminArea and fullLocation keep whatever they held before.
            if (Geocoder.isPresent()) {
                try {
                    List<Address> list = geocoder.getFromLocation(l.latitude, l.longitude, 1);

                    // Only the first match is used; an empty list also leaves adminArea and
                    // fullLocation unchanged.
                    if (list.size() > 0) {
                        String locality = list.get(0).getLocality();
                        String area = list.get(0).getAdminArea();
                        String country = list.get(0).getCountryName();
                        String locName = locality + ", " + area + ", " + country;
                        AppConfig.adminArea = area;
                        AppConfig.fullLocation = locName;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the chart request JSON from the AppConfig location strings and the report's birth
     * date, time, name, gender and region. Returns "" when a location field is empty, when the
     * report has no date of birth, or when setting the calendar or building the JSON fails.
     */
    public static String buildChartJson(HoroscopeReport h, Context c, LatLng l) {
        String _latitude = AppConfig.latitudeText;
        String _longitude = AppConfig.longitudeText;
        String _timeOffset = AppConfig.timeOffset;
        String _timeZoneId = AppConfig.timeZoneId;
        String _regionName = AppConfig.adminArea;


        // With no geocoded admin area, the text before the first comma of the birth place is used,
        // so "Town, State, Country" gives "Town"; a failure there, such as a null birth place,
        // falls back to "subcity".
        if (_regionName == null || _regionName.equals("")) {
            if (h != null) {
                try {
                    _regionName = h.getBirthPlace().split(",")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    _regionName = "subcity";
                }
            }
        }


        if (_latitude == null || _latitude.equals("") ||
                _longitude == null || _longitude.equals("") ||
                _timeOffset == null || _timeOffset.equals("") ||
                _timeZoneId == null || _timeZoneId.equals("") ||
                _regionName == null || _regionName.equals("")) {
            return "";
        }


        // The birth moment is set in the birth place's zone, so DST_OFFSET below reflects daylight
        // saving in force there at birth; an unknown id makes getTimeZone return GMT.
        TimeZone currentTimeZone = TimeZone.getTimeZone(_timeZoneId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(currentTimeZone);
        // h must be non-null by this point, although the region fallback above allows it to be
        // null.
        if (h.getDateOfBirth() != null) {
            try {
                calendar.set(h.getDateOfBirth().get(Calendar.YEAR),
                        h.getDateOfBirth().get(Calendar.MONTH),
                        h.getDateOfBirth().get(Calendar.DAY_OF_MONTH),
                        h.getDateOfBirth().get(Calendar.HOUR_OF_DAY),
                        h.getDateOfBirth().get(Calendar.MINUTE));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

            // DST_OFFSET is in milliseconds, and integer division keeps whole hours: 3600000 gives
            // 1 and 1800000 gives 0. The same value fills both timeCorrection keys.
            int offset = calendar.get(Calendar.DST_OFFSET);
            offset = offset / (3600 * 1000);
            try {
                JSONObject chartJson = new JSONObject();
                chartJson.put("place_name", h.getBirthPlace());
                chartJson.put("timeCorrectionValue", offset);
                // Only the first letter of the gender is sent, so "Male" gives "M"; an empty
                // gender throws StringIndexOutOfBoundsException, which this method does not catch.
                chartJson.put("gender", h.getGender().substring(0, 1));
                // The substrings follow the layout written by updateLocationFromTimeZone:
                // "077.35E" yields degrees 77, minutes 35 and direction "E", and "12.58N" yields
                // 12, 58 and "N".
                chartJson.put("longitude_deg", Integer.parseInt(_longitude.substring(0, 3)));
                chartJson.put("timeCorrection", offset);
                chartJson.put("tob", h.getTime());
                chartJson.put("latitude_deg", Integer.parseInt(_latitude.substring(0, 2)));
                chartJson.put("latitude_min", Integer.valueOf(_latitude.substring(3, 5)));
                chartJson.put("time_zone", _timeOffset);
                chartJson.put("version", "1.0");
                chartJson.put("longitude_min", Integer.parseInt(_longitude.substring(4, 6)));
                try {
                    chartJson.put("long_dir", _longitude.substring(6).trim());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                chartJson.put("chartStyle", h.getRegion());
                chartJson.put("dob", h.getDate());
                chartJson.put("name", h.getName());
                chartJson.put("region_name", _regionName);
                try {
                    chartJson.put("lat_dir", _latitude.substring(5).trim());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return chartJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Starts from the report's stored birth-details JSON and replaces dob and tob with the given
     * values. Only when latitude and longitude text exist in AppConfig does it also overwrite the
     * location and profile keys, as buildChartJson does. On any exception it returns the raw
     * birth-details string, or "" if the report is null.
     */
    public static String buildChartJsonWithDetails(HoroscopeReport h, String pDate, String pTime, String pobLoc, String pobLongLat) {
        String json = "";
        String _latitude = AppConfig.latitudeText;
        String _longitude = AppConfig.longitudeText;
        String _timeOffset = AppConfig.timeOffset;
        String _regionName = AppConfig.adminArea;


        try {
            // json is assigned before parsing, so a parse failure returns this unparsed text and
            // not "".
            json = h.getBirthDetails();
            JSONObject chartJson = new JSONObject(json);
            chartJson.put("tob", pTime);
            chartJson.put("dob", pDate);
            // Without coordinates only the birth date and time are updated
            if (_latitude != null && !_latitude.isEmpty() &&
                    _longitude != null && !_longitude.isEmpty()) {
                if ((_regionName == null || _regionName.equals("")) && h != null) {
                    try {
                        _regionName = h.getBirthPlace().split(",")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                        _regionName = "subcity";
                    }
                }
                // AppConfig.dstOffset holds hours as text, so "1.0" gives 1; a null or non-numeric
                // value throws and is caught below, which returns the unparsed birth details.
                double offsetVal = Double.parseDouble(AppConfig.dstOffset);
                int offset = ((int) offsetVal);
                chartJson.put("place_name", pobLoc);
                chartJson.put("timeCorrectionValue", offset);
                chartJson.put("gender", h.getGender().substring(0, 1));
                chartJson.put("longitude_deg", Integer.parseInt(_longitude.substring(0, 3)));
                chartJson.put("timeCorrection", offset);
                chartJson.put("tob", pTime);
                chartJson.put("latitude_deg", Integer.parseInt(_latitude.substring(0, 2)));
                chartJson.put("latitude_min", Integer.valueOf(_latitude.substring(3, 5)));
                chartJson.put("time_zone", _timeOffset);
                chartJson.put("version", "1.0");
                chartJson.put("longitude_min", Integer.parseInt(_longitude.substring(4, 6)));
                try {
                    chartJson.put("long_dir", _longitude.substring(6).trim());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Unlike buildChartJson, the chart style here is always "1" and not the report's
                // region.
                chartJson.put("chartStyle", "1");
                chartJson.put("dob", pDate);
                chartJson.put("name", h.getName());
                chartJson.put("region_name", _regionName);
                try {
                    chartJson.put("lat_dir", _latitude.substring(5).trim());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return chartJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return json;
    }

    /**
     * Returns the current date in the default zone and locale as "dd-MMM-yy", the format that
     * formatDateToNumeric parses.
     */
    public static String getCurrentDate() {
        Calendar now = new GregorianCalendar();
        DateFormat tf = new SimpleDateFormat("dd-MMM-yy");
        return tf.format(now.getTime());
    }

    /**
     * Returns the current time as 12-hour "hh:mm a", the input format of formatTimeToHms.
     */
    public static String getCurrentTime() {
        Calendar now = new GregorianCalendar();
        DateFormat tf = new SimpleDateFormat("hh:mm a");
        return tf.format(now.getTime());
    }

    /**
     * Reformats "dd-MMM-yy" to "dd-MM-yyyy", reading month names in the default locale; input that
     * cannot be parsed is returned unchanged. The two-digit year is placed between 80 years before
     * and 20 years after the current date.
     */
    public static String formatDateToNumeric(String strDate) {
        try {
            SimpleDateFormat srcDf = new SimpleDateFormat("dd-MMM-yy");
            Date date = srcDf.parse(strDate);
            SimpleDateFormat destDf = new SimpleDateFormat("dd-MM-yyyy");
            strDate = destDf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Converts 12-hour "hh:mm a" text to 24-hour "HH:mm:ss", so "07:45 PM" gives "19:45:00"; input
     * that cannot be parsed is returned unchanged.
     */
    public static String formatTimeToHms(String strTime) {
        try {
            SimpleDateFormat srcDf = new SimpleDateFormat("hh:mm a");
            Date date = srcDf.parse(strTime);
            SimpleDateFormat destDf = new SimpleDateFormat("HH:mm:ss");
            strTime = destDf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strTime;
    }

    /**
     * Stored in the same "AppSettings" file as the profile, and commit writes synchronously.
     */
    public static void saveEmailId(Context context, String emailId) {
        final SharedPreferences prefs = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("emailId", emailId);
        editor.commit();
    }

    /**
     * Returns "" when no email has been saved.
     */
    public static String getEmailId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        return prefs.getString("emailId", "");
    }

    public static void saveServerUserId(Context context, String serverUserId) {
        final SharedPreferences prefs = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serverUserId", serverUserId);
        editor.commit();
    }

    /**
     * Returns "" when no server id has been saved; ProfileRequester sends this value as the userid
     * parameter.
     */
    public static String getServerUserId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        return prefs.getString("serverUserId", "");
    }

    /**
     * Reads versionName of the app's own package from the given PackageManager.
     */
    public static String getAppVersionName(Context context, PackageManager packageManager) {
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * Shows an indefinite Snackbar on the given view only when isNetworkConnected reports offline.
     * It stays until its OK action or another dismissal, and the instance is kept in the static
     * field.
     */
    public static void showNoInternetSnackbar(Context context, View v) {
        if (!isNetworkConnected(context)) {
            //no Internet Snackbar
            snackbar = Snackbar.make(v, R.string.snackbar_text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            snackbar.addCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {

                }

                @Override
                public void onShown(Snackbar snackbar) {

                }
            });
            snackbar.show();
        }
    }

    /**
     * Returns the builder without showing it, so the caller can add more and must call show(); the
     * listener runs when OK is pressed.
     */
    public static AlertDialog.Builder createOkDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", listener);
        return dialogBuilder;
    }

    /**
     * time is passed straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message, int time) {
        Toast.makeText(context, message, time).show();
    }

    /**
     * Downloads the URL with a blocking HTTP call and decodes it into a Bitmap; Android forbids
     * this network call on the main thread. Returns null on any exception, and decodeStream also
     * gives null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The screen name is set before sending because the screen-view hit takes its name from the
     * tracker's current state.
     */
    public static void trackScreenView(Tracker mTracker, String screenName) {
        Log.i("ContentValues", "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Records the language name in AppConfig and switches the JVM default locale to its code. It
     * then saves the name asynchronously with apply and reports the choice to Firebase Analytics
     * as a user property.
     */
    public static void setAppLanguage(String language, Context context) {
        AppConfig.appLanguage = language;
        String code = getLanguageCode(language);
        AppConfig.appLocale = new Locale(code);
        Locale.setDefault(AppConfig.appLocale);
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AppLanguage", AppConfig.appLanguage);
        editor.apply();


        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty("AppLanguageSelection", language);

    }

    /**
     * Loads the saved language name into AppConfig.appLanguage and returns it.
     */
    public static String getAppLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        AppConfig.appLanguage = prefs.getString("AppLanguage", "");

        if (AppConfig.appLanguage == null || AppConfig.appLanguage.isEmpty()) {
            // The uppercase comparison always holds, so an unset language resolves to "ENG"; that
            // value is cached in AppConfig but not written to preferences.
            AppConfig.appLanguage = "hnp".toUpperCase(Locale.ENGLISH).equals("HNP") ? "ENG" : "hnp".toUpperCase(Locale.ENGLISH);
            return AppConfig.appLanguage;
        } else {
            return AppConfig.appLanguage;
        }
    }

    /**
     * Maps a language name to a locale code, with "en" for unknown or null names: "TAM" gives "ta"
     * and "FRA" gives "en".
     */
    public static String getLanguageCode(String language) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ENG", "en");
        map.put("HIN", "hi");
        map.put("TAM", "ta");
        return map.containsKey(language) ? map.get(language) : "en";
    }

    /**
     * Creates the shared map on first use; setting the same key again overwrites its value.
     */
    public static void setMapValue(String key, String value) {
        if (AppConfig.mapValues == null) {
            AppConfig.mapValues = new HashMap<String, String>();
        }
        AppConfig.mapValues.put(key, value);
    }

    /**
     * Does not create the map, so AppConfig.mapValues must already exist; a key that is not
     * present gives null.
     */
    public static String getMapValue(String key) {
        return AppConfig.mapValues.get(key);
    }

    /**
     * Sends an asynchronous GET to AppConfig.countryUrl on the app's shared Volley queue. A
     * success is parsed into AppConfig.countryCode; errors are ignored, so the previous code
     * stays.
     */
    public static void fetchCountryCode(Context context) {
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig.countryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseCountryCode(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * A reply that is not JSON or lacks "country_code" throws JSONException, which is printed and
     * leaves countryCode unchanged.
     */
    public static void parseCountryCode(String response) {
        try {

            JSONObject object = new JSONObject(response);
            AppConfig.countryCode = object.getString("country_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts 7 to 19 characters made only of digits and hyphens, so "123-4567" passes and "+1
     * 2345678" fails on the plus and the space. A null number throws.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        boolean valid = false;
        if (phoneNumber.length() > 19 || phoneNumber.length() < 7) {
            return false;
        }
        if (phoneNumber.matches("^[0-9-]+$")) {
            valid = true;
        }
        return valid;
    }

}
