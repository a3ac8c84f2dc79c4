/*
 * Stores HoroscopeReport rows through DatabaseHandler and reads them back by id, as a list and by
 * name, comparing every column after add and after update. It then checks what getUserDetails
 * returns once a row is deleted. Both counts assume an empty table at the start of each test,
 * which holds because Robolectric gives each test a fresh application.
 */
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

    /**
     * Fills every column with a non-empty value so that a dropped or swapped column shows up; the
     * birth-details JSON carries the name, so two reports differ there as well.
     */
    private static HoroscopeReport report(String name) {
        HoroscopeReport r = new HoroscopeReport();
        r.setName(name);
        r.setDate("05-03-1990");
        r.setTime("19:30:00");
        r.setGender("Male");
        r.setLanguage("TAM");
        r.setBirthPlace("Chennai, Tamil Nadu, India");
        r.setBirthDetails("{\"name\":\"" + name + "\"}");
        r.setDailyHoroscope("daily");
        r.setHoroscope("horoscope");
        r.setRegion("0");
        return r;
    }

    /**
     * Compares all eleven fields, id included, so the id returned on insert must match the one
     * read back.
     */
    private static void assertSameFields(HoroscopeReport expected, HoroscopeReport actual) {
        assertEquals(expected.getUserId(), actual.getUserId());
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getDate(), actual.getDate());
        assertEquals(expected.getTime(), actual.getTime());
        assertEquals(expected.getGender(), actual.getGender());
        assertEquals(expected.getLanguage(), actual.getLanguage());
        assertEquals(expected.getBirthPlace(), actual.getBirthPlace());
        assertEquals(expected.getBirthDetails(), actual.getBirthDetails());
        assertEquals(expected.getDailyHoroscope(), actual.getDailyHoroscope());
        assertEquals(expected.getHoroscope(), actual.getHoroscope());
        assertEquals(expected.getRegion(), actual.getRegion());
    }

    @Test
    public void everyFieldComesBackThroughGetListAndUpdate() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        HoroscopeReport ravi = report("Ravi");
        // addNewUser returns the new row's id, which is stored on the report for later lookups and
        // comparisons.
        ravi.setUserId(db.addNewUser(ravi));
        HoroscopeReport meena = report("Meena");
        meena.setUserId(db.addNewUser(meena));

        assertSameFields(ravi, db.getUserDetails(ravi.getUserId()));
        List<HoroscopeReport> all = db.ListAllUsers();
        assertEquals(2, all.size());
        // The list is expected in insertion order: Ravi, then Meena.
        assertSameFields(ravi, all.get(0));
        assertSameFields(meena, all.get(1));
        assertEquals(2, db.getProfilesCount());
        assertTrue(db.findUserWithName("Meena"));
        assertFalse(db.findUserWithName("Arun"));

        meena.setGender("Female");
        meena.setBirthPlace("Kochi, Kerala, India");
        meena.setRegion("3");
        // updateUserDetails returns the number of rows changed, so exactly one row must match
        // Meena's id.
        assertEquals(1, db.updateUserDetails(meena));
        assertSameFields(meena, db.getUserDetails(meena.getUserId()));
    }

    @Test
    public void deletedOrMissingUserHasOnlyItsId() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        HoroscopeReport ravi = report("Ravi");
        ravi.setUserId(db.addNewUser(ravi));
        // Deleting returns one changed row and leaves the table empty.
        assertEquals(1, db.deleteUser(ravi.getUserId()));
        assertEquals(0, db.getProfilesCount());
        // A missing row still yields a report carrying the requested id, with a null name and an
        // empty gender, not null.
        HoroscopeReport missing = db.getUserDetails(ravi.getUserId());
        assertEquals(ravi.getUserId(), missing.getUserId());
        assertNull(missing.getName());
        assertEquals("", missing.getGender());
    }
}
