/*
 * Holds a user's saved birth data and report text, and parses the birth date and time into a
 * Calendar. It also reads and writes two notification flags in the "NOTIF_PREF" shared preferences
 * file. A static field records which user id was picked, and every instance shares it.
 */
package com.alvorio.dailyhoroscope.model;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved horoscope report. Date and time are separate strings, and they are combined only in
 * getDateOfBirth.
 */
public class HoroscopeReport {

    private long userId;
    private String name;
    private String date;
    private String time;
    private String language;
    /**
     * Starts as an empty string rather than null, unlike the other text fields.
     */
    private String gender =  "";
    private String birthPlace;
    private String birthDetails;
    private String dailyHoroscope;
    private String horoscope;
    private String region;

    /**
     * Static and shared across all instances; it stays 0 until a caller sets it.
     */
    public static long pickedUserId = 0;

    public static long getPickedUserId() {
        return pickedUserId;
    }

    public static void setPickedUserId(long pickedUserId) {
        HoroscopeReport.pickedUserId = pickedUserId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getBirthDetails() {
        return birthDetails;
    }

    /**
     * A null birthDetails gives an empty object; text that is not valid JSON throws JSONException.
     */
    public JSONObject getPlaceDetails() throws JSONException {
        if(birthDetails != null)
            return new JSONObject(birthDetails);
        else
            return new JSONObject();
    }

    public void setBirthDetails(String birthDetails) {
        this.birthDetails = birthDetails;
    }

    public String getDailyHoroscope() {
        return dailyHoroscope;
    }

    public void setDailyHoroscope(String dailyHoroscope){
        this.dailyHoroscope = dailyHoroscope;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public void setRegion(String region){
        this.region = region;
    }

    public String getRegion(){
       return  this.region;
    }

    public Calendar getDateOfBirth() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            // Uses the pattern "dd-MM-yyyy HH:mm:ss", so "05-03-1990" and "14:30:00" give 5 March
            // 1990, 14:30:00. SimpleDateFormat is lenient by default, so "32-01-1990" rolls over
            // to 1 February.
            cal.setTime(ft.parse(getDate() + " " + getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, for example because date or time is null and becomes the text "null",
        // the Calendar still holds the current time.
        return cal;
    }

    public static void disableActiveNotification(Context context){
        // apply() updates the in-memory preference at once and writes it to disk in the
        // background.
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("ActiveNotification", false).apply();
    }

    public static void enableActiveNotification(Context context){
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("ActiveNotification", true).apply();
    }

    public static boolean isActiveNotification(Context context){
        // Reads false when the flag was never written.
        return context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).getBoolean("ActiveNotification", false);
    }

    public static void setShowNotifications(Context context, boolean isEnabled){
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("showNotifications", isEnabled).apply();
    }

    public static boolean isShowNotifications(Context context){
        // Reads true when the flag was never written, so notifications count as shown by default.
        return context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).getBoolean("showNotifications", true);
    }
}
