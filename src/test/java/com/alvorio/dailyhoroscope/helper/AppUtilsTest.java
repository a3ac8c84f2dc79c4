/*
 * Feeds time-zone answers in the JSON shape of a time-zone API reply to
 * AppUtils.updateLocationFromTimeZone and checks the text it writes into the static AppConfig
 * fields. It also checks the chart JSON that buildChartJson then builds from a profile and a
 * location. The profile holds no offset, so buildChartJson must be called after
 * updateLocationFromTimeZone for time_zone to be filled.
 */
package com.alvorio.dailyhoroscope.helper;

import static org.junit.Assert.assertEquals;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time-zone answer's reading into AppConfig and the chart JSON built from it. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * updateLocationFromTimeZone writes static fields that persist between tests, so each test
     * starts from empty text.
     */
    @Before
    public void clearLocation() {
        AppConfig.dstOffset = AppConfig.timeOffset = AppConfig.timeZoneId = "";
        AppConfig.latitudeText = AppConfig.longitudeText = AppConfig.adminArea = "";
    }

    /**
     * Region "3" comes back as chartStyle "3", "Female" as gender "F", and the first part of the
     * place as region_name.
     */
    private static HoroscopeReport profile(String place) {
        HoroscopeReport h = new HoroscopeReport();
        h.setName("Meena");
        h.setGender("Female");
        h.setDate("05-03-1990");
        h.setTime("19:30:00");
        h.setBirthPlace(place);
        h.setRegion("3");
        return h;
    }

    @Test
    public void eastOfGreenwichGivesDegreesMinutesAndOffset() throws Exception {
        // 9.9312 gives 9 degrees and 0.9312 × 60 = 55.87 minutes, kept as 55, so minutes are cut,
        // not rounded. 76.2673 gives 0.2673 × 60 = 16.04, so 16, with the degrees padded to three
        // digits: "076.16E".
        LatLng kochi = new LatLng(9.9312, 76.2673);
        AppUtils.updateLocationFromTimeZone("{\"rawOffset\":19800,\"dstOffset\":0,\"timeZoneId\":\"Asia/Kolkata\",\"status\":\"OK\"}",
                kochi, RuntimeEnvironment.getApplication());
        assertEquals("05.30E", AppConfig.timeOffset);
        assertEquals("09.55N", AppConfig.latitudeText);
        assertEquals("076.16E", AppConfig.longitudeText);

        JSONObject chart = new JSONObject(AppUtils.buildChartJson(profile("Kochi, Kerala, India"), RuntimeEnvironment.getApplication(), kochi));
        assertEquals(9, chart.getInt("latitude_deg"));
        assertEquals(55, chart.getInt("latitude_min"));
        assertEquals("N", chart.getString("lat_dir"));
        assertEquals(76, chart.getInt("longitude_deg"));
        assertEquals(16, chart.getInt("longitude_min"));
        assertEquals("E", chart.getString("long_dir"));
        assertEquals("05.30E", chart.getString("time_zone"));
        // A dstOffset of 0 gives no time correction.
        assertEquals(0, chart.getInt("timeCorrection"));
        assertEquals("F", chart.getString("gender"));
        assertEquals("3", chart.getString("chartStyle"));
        assertEquals("05-03-1990", chart.getString("dob"));
        assertEquals("19:30:00", chart.getString("tob"));
        assertEquals("Kochi", chart.getString("region_name"));
    }

    @Test
    public void westAndSummerTimeGiveWestAndDstCorrection() throws Exception {
        // 40.7128 gives 0.7128 × 60 = 42.77, so 42 minutes. -74.0060 gives 0.006 × 60 = 0.36, so
        // 00, and its minus sign becomes W. rawOffset -18000 is 5 hours west.
        LatLng newYork = new LatLng(40.7128, -74.0060);
        AppUtils.updateLocationFromTimeZone("{\"rawOffset\":-18000,\"dstOffset\":3600,\"timeZoneId\":\"America/New_York\",\"status\":\"OK\"}",
                newYork, RuntimeEnvironment.getApplication());
        assertEquals("05.00W", AppConfig.timeOffset);
        assertEquals("40.42N", AppConfig.latitudeText);
        assertEquals("074.00W", AppConfig.longitudeText);

        HoroscopeReport july = profile("New York, New York, United States");
        // A July date with a dstOffset of 3600 seconds gives a one-hour correction in
        // timeCorrectionValue.
        july.setDate("04-07-1990");
        JSONObject chart = new JSONObject(AppUtils.buildChartJson(july, RuntimeEnvironment.getApplication(), newYork));
        assertEquals("W", chart.getString("long_dir"));
        assertEquals(1, chart.getInt("timeCorrectionValue"));
    }

    @Test
    public void noTimeZoneAnswerGivesNoChart() {
        // With no location, buildChartJson returns an empty string rather than a partial chart.
        assertEquals("", AppUtils.buildChartJson(profile("Kochi, Kerala, India"), RuntimeEnvironment.getApplication(), null));
    }
}
