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
 * getDateTime.
 */
public class HoroscopeReport {

    private long timestamp;
    private String name;
    private String date;
    private String time;
    private String location;
    /**
     * Starts empty rather than null, unlike the other string fields.
     */
    private String summary =  "";
    private String horoscope;
    private String rawJson;
    private String shareUrl;
    private String title;
    private String language;

    /**
     * Static and public, so every report shares it and any code can write it directly without
     * using the setter.
     */
    public static long lastSyncTime = 0;

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setLastSyncTime(long lastSyncTime) {
        HoroscopeReport.lastSyncTime = lastSyncTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * A null rawJson gives an empty object; text that is not valid JSON throws JSONException.
     */
    public JSONObject getJsonObject() throws JSONException {
        if(rawJson != null)
            return new JSONObject(rawJson);
        else
            return new JSONObject();
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl){
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public String getLanguage(){
       return  this.language;
    }

    /**
     * Expects date "dd-MM-yyyy" and time "HH:mm:ss", e.g. "05-03-2020" and "14:30:00". If parsing
     * fails, the current time is returned instead of an error.
     */
    public Calendar getDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            cal.setTime(ft.parse(getDate() + " " + getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    public static void disableActiveNotification(Context context){
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("ActiveNotification", false).apply();
    }

    public static void enableActiveNotification(Context context){
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("ActiveNotification", true).apply();
    }

    public static boolean isActiveNotification(Context context){
        // Defaults to false when never set, while showNotifications below defaults to true.
        return context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).getBoolean("ActiveNotification", false);
    }

    public static void setShowNotifications(Context context, boolean isEnabled){
        context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).edit().putBoolean("showNotifications", isEnabled).apply();
    }

    public static boolean isShowNotifications(Context context){
        return context.getSharedPreferences("NOTIF_PREF", Context.MODE_PRIVATE).getBoolean("showNotifications", true);
    }
}
