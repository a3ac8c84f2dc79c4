/*
 * Keeps saved user profiles as rows of one SQLite table and maps each row to and from
 * HoroscopeReport. SQLiteOpenHelper creates the table on first open. On a version bump it drops
 * and recreates the table, discarding every row. Most public methods open the database, run one
 * statement and close the connection themselves; drop_all and findUserWithName leave it open. The
 * id column is an INTEGER PRIMARY KEY, so the row id from addNewUser is the key that the lookup,
 * update and delete methods take.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this value runs onUpgrade, which wipes every stored profile.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "DailyHoroscope_database";
    private final static String TABLE_USERS = "User_table";

    //Columns
    private static final String KEY_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_DOB = "userDob";
    private static final String USER_TOB = "userTob";
    private static final String USER_GENDER = "userGender";
    private static final String USER_LANG = "userLang";
    private static final String USER_POB = "userPlace";
    private static final String USER_PLACE_JSON = "userPlaceJson";
    private static final String USER_DAILYHORO = "userDailyHoro";
    private static final String USER_HOROSCOPE = "userHoroscope";
    /**
     * This column receives the report's region value, not a separate style field.
     */
    private static final String USER_HOROSCOPE_STYLE = "userHoroscopeStyle";

    Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions follow this order: userId 0, userName 1 through userDailyHoro 8, then
        // userHoroscopeStyle 9 and userHoroscope 10. ListAllUsers reads SELECT * results by
        // exactly these positions.
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + USER_NAME + " TEXT,"
                + USER_DOB + " TEXT,"
                + USER_TOB + " TEXT,"
                + USER_GENDER + " TEXT,"
                + USER_LANG + " TEXT,"
                + USER_POB + " TEXT,"
                + USER_PLACE_JSON + " TEXT,"
                + USER_DAILYHORO + " TEXT,"
                + USER_HOROSCOPE_STYLE + " TEXT,"
                + USER_HOROSCOPE + " TEXT" + ")";

        db.execSQL(CREATE_USERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        // Create tables again
        onCreate(db);
    }


    // Adds a new user and returns the row id
    public long addNewUser(HoroscopeReport horoscopeReport) {
        // On first use this creates the database file and runs onCreate.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(USER_NAME, horoscopeReport.getName());
        values.put(USER_DOB, horoscopeReport.getDate());
        values.put(USER_TOB, horoscopeReport.getTime());
        values.put(USER_GENDER, horoscopeReport.getGender());
        values.put(USER_LANG, horoscopeReport.getLanguage());
        values.put(USER_POB, horoscopeReport.getBirthPlace());
        values.put(USER_PLACE_JSON, horoscopeReport.getBirthDetails());
        values.put(USER_DAILYHORO, horoscopeReport.getDailyHoroscope());
        values.put(USER_HOROSCOPE, horoscopeReport.getHoroscope());
        values.put(USER_HOROSCOPE_STYLE, horoscopeReport.getRegion());

        // Inserting Row
        long userId = db.insert(TABLE_USERS, null, values);
        // insert returns -1 instead of throwing when the row cannot be written. Otherwise it
        // returns the new id, for example 1 for the first row of an empty table.
        db.close(); // Closing database connection
        return userId;
        }

    // Gets a single user by id
    public HoroscopeReport getUserDetails(long userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection leaves out userId, so indexes here run 0 to 9 in this list's order:
        // userHoroscope is 8 and style is 9, unlike in ListAllUsers.
        Cursor cursor = db.query(TABLE_USERS, new String[]{
                        USER_NAME, USER_DOB, USER_TOB,
                        USER_GENDER, USER_LANG, USER_POB,
                        USER_PLACE_JSON, USER_DAILYHORO,
                        USER_HOROSCOPE, USER_HOROSCOPE_STYLE}, KEY_ID + "=?",
                new String[]{String.valueOf(userId)}, null, null, null, null);
        HoroscopeReport horoscopeReport = new HoroscopeReport();
        horoscopeReport.setUserId(userId);
        if (cursor != null) {
            try {
                // With no matching row moveToFirst returns false and getString throws; the catch
                // swallows it, so a missing id yields a report with only the user id set.
                cursor.moveToFirst();

                horoscopeReport.setName(cursor.getString(0));
                horoscopeReport.setDate(cursor.getString(1));
                horoscopeReport.setTime(cursor.getString(2));
                horoscopeReport.setGender(cursor.getString(3));
                horoscopeReport.setLanguage(cursor.getString(4));
                horoscopeReport.setBirthPlace(cursor.getString(5));
                horoscopeReport.setBirthDetails(cursor.getString(6));
                horoscopeReport.setDailyHoroscope(cursor.getString(7));
                horoscopeReport.setHoroscope(cursor.getString(8));
                horoscopeReport.setRegion(cursor.getString(9));
                System.out.println("User Id::" + horoscopeReport.getUserId() + "\nUser Name:" + horoscopeReport.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed after the try, so it is released even when reading a row failed.
        if (cursor != null)
            cursor.close();
        db.close();
        return horoscopeReport;
    }

    /**
     * Reads every row with SELECT * and maps fields by table column position. An empty table
     * yields an empty list.
     */
    public List<HoroscopeReport> ListAllUsers() {
        List<HoroscopeReport> userList = new ArrayList<HoroscopeReport>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_USERS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HoroscopeReport user = new HoroscopeReport();
                //Convert String to Int USER_ID
                user.setUserId(Integer.parseInt(cursor.getString(0)));
                user.setName(cursor.getString(1));
                user.setDate(cursor.getString(2));
                user.setTime(cursor.getString(3));
                user.setGender(cursor.getString(4));
                user.setLanguage(cursor.getString(5));
                user.setBirthPlace(cursor.getString(6));
                user.setBirthDetails(cursor.getString(7));
                user.setDailyHoroscope(cursor.getString(8));
                // the table stores userHoroscopeStyle before userHoroscope
                user.setHoroscope(cursor.getString(10));
                // Index 9 is userHoroscopeStyle, which carries the region.
                user.setRegion(cursor.getString(9));
                System.out.println("test*******" + cursor.getString(4) + ">> " + cursor.getString(5) + ">> " + cursor.getString(6));
                // Adding user to list
                userList.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return userList;

    }

    // Getting user Count
    public long getProfilesCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts every row of the table, whatever its contents.
        long cnt = DatabaseUtils.queryNumEntries(db, TABLE_USERS);
        db.close();
        return cnt;
    }

    // code to update the single user
    public int updateUserDetails(HoroscopeReport horoscopeReport) {
        // All ten data columns are written, so a null field in the report stores NULL over the old
        // value. The row is matched by the report's id, and the result is 0 when no row has it.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_NAME, horoscopeReport.getName());
        values.put(USER_DOB, horoscopeReport.getDate());
        values.put(USER_TOB, horoscopeReport.getTime());
        values.put(USER_GENDER, horoscopeReport.getGender());
        values.put(USER_LANG, horoscopeReport.getLanguage());
        values.put(USER_POB, horoscopeReport.getBirthPlace());
        values.put(USER_PLACE_JSON, horoscopeReport.getBirthDetails());
        values.put(USER_DAILYHORO, horoscopeReport.getDailyHoroscope());
        values.put(USER_HOROSCOPE, horoscopeReport.getHoroscope());
        values.put(USER_HOROSCOPE_STYLE, horoscopeReport.getRegion());
        // updating row
        int update = db.update(TABLE_USERS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(horoscopeReport.getUserId())});
        db.close();
        return update;
    }


    // Deleting single user
    public int deleteUser(long userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the number of rows affected
        int numRowsAffected = db.delete(TABLE_USERS, KEY_ID + " = ?", new String[]{String.valueOf(userId)});

        db.close();

        return numRowsAffected;
    }

    /**
     * Does the same delete as deleteUser, but takes an int id and discards the affected-row count.
     */
    public void deleteContactAfterAlarm(int userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_USERS, KEY_ID + " = ?", new String[]{String.valueOf(userId)});
        db.close();
    }

    /**
     * Empties the table but keeps it; this connection is not closed.
     */
    public void drop_all() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_USERS);
    }

    public boolean findUserWithName(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null name becomes the text "null" through String.valueOf. Matching uses exact,
        // case-sensitive equality.
        Cursor cursor = db.query(TABLE_USERS, new String[]{
                        USER_NAME, USER_DOB, USER_TOB,
                        USER_GENDER, USER_LANG, USER_POB,
                        USER_PLACE_JSON, USER_DAILYHORO,
                        USER_HOROSCOPE, USER_HOROSCOPE_STYLE}, USER_NAME + "=?",
                new String[]{String.valueOf(userName)}, null, null, null, null);

        // True means at least one row has exactly this name.
        boolean exists = cursor.getCount() != 0; // Return true if exists
        cursor.close();
        return exists;


    }
}
