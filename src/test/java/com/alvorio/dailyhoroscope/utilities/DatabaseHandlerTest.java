package com.alvorio.dailyhoroscope.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The user table's column mapping through add, get, list, update and delete. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private static HoroscopeReport report(String name) {
        HoroscopeReport r = new HoroscopeReport();
        r.setName(name);
        r.setDate("05-03-1990");
        r.setTime("19:30:00");
        r.setSummary("Male");
        r.setLocation("TAM");
        r.setHoroscope("Chennai, Tamil Nadu, India");
        r.setRawJson("{\"name\":\"" + name + "\"}");
        r.setShareUrl("daily");
        r.setTitle("horoscope");
        r.setLanguage("0");
        return r;
    }

    private static void assertSameFields(HoroscopeReport expected, HoroscopeReport actual) {
        assertEquals(expected.getTimestamp(), actual.getTimestamp());
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getDate(), actual.getDate());
        assertEquals(expected.getTime(), actual.getTime());
        assertEquals(expected.getSummary(), actual.getSummary());
        assertEquals(expected.getLocation(), actual.getLocation());
        assertEquals(expected.getHoroscope(), actual.getHoroscope());
        assertEquals(expected.getRawJson(), actual.getRawJson());
        assertEquals(expected.getShareUrl(), actual.getShareUrl());
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getLanguage(), actual.getLanguage());
    }

    @Test
    public void everyFieldComesBackThroughGetListAndUpdate() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        HoroscopeReport ravi = report("Ravi");
        ravi.setTimestamp(db.addNewUser(ravi));
        HoroscopeReport meena = report("Meena");
        meena.setTimestamp(db.addNewUser(meena));

        assertSameFields(ravi, db.getUserDetails(ravi.getTimestamp()));
        List<HoroscopeReport> all = db.ListAllUsers();
        assertEquals(2, all.size());
        assertSameFields(ravi, all.get(0));
        assertSameFields(meena, all.get(1));
        assertEquals(2, db.getProfilesCount());
        assertTrue(db.findUserWithName("Meena"));
        assertFalse(db.findUserWithName("Arun"));

        meena.setSummary("Female");
        meena.setHoroscope("Kochi, Kerala, India");
        meena.setLanguage("3");
        assertEquals(1, db.updateUserDetails(meena));
        assertSameFields(meena, db.getUserDetails(meena.getTimestamp()));
    }

    @Test
    public void deletedOrMissingUserHasOnlyItsId() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        HoroscopeReport ravi = report("Ravi");
        ravi.setTimestamp(db.addNewUser(ravi));
        assertEquals(1, db.deleteUser(ravi.getTimestamp()));
        assertEquals(0, db.getProfilesCount());
        HoroscopeReport missing = db.getUserDetails(ravi.getTimestamp());
        assertEquals(ravi.getTimestamp(), missing.getTimestamp());
        assertNull(missing.getName());
        assertEquals("", missing.getSummary());
    }
}
