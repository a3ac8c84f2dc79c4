/*
 * Process-wide mutable static state for the user's details, language and locale, birth location,
 * time-zone data and request helpers; any class can read or overwrite it, with no synchronization.
 */
package com.alvorio.dailyhoroscope.helper;

import java.util.HashMap;
import java.util.Locale;

/**
 * 1. User Information
 * 2. Language and Locale related Variables
 */
public class AppConfig {

	public static String firstName;
	public static String lastName;
	public static String phoneNumber;

	public static String gender;
	/**
	 * Holds the text "null", not a null reference, until a real value is assigned, so checks must
	 * compare against that string.
	 */
	public static String birthDate="null";
	public static String birthTime="null";
	public static String birthPlace;
	public static String timeZone="Asia/Kolkata";
	public static String birthCity="";
	public static String birthState="";
	public static String email;

	/**
	 * The uppercased literal always equals "HNP", so this starts as "ENG"; MyApplication may
	 * replace it from saved settings.
	 */
	public static String appLanguage=("hnp".toUpperCase(Locale.US).equals("HNP")?"ENG":"hnp".toUpperCase(Locale.US));
	/**
	 * Computed once when the class loads, from the initial appLanguage; reassigning appLanguage
	 * later does not update this field.
	 */
	public static Locale appLocale=new Locale(AppUtils.getLanguageCode(AppConfig.appLanguage));

	public static HashMap<String,String> horoscopeCache;
	/**
	 * Created eagerly, while horoscopeCache, mapValues and the other reference fields without
	 * initializers stay null until assigned.
	 */
	public static HashMap<Long,String> unlockedPredictions=new HashMap<>();

	/**
	 * Filled by AppUtils.updateLocationFromTimeZone from a time-zone answer; buildChartJson reads
	 * them.
	 */
	public static String dstOffset="";
	public static String timeOffset="";
	public static String timeZoneId="";
	public static String latitudeText="";
	public static String longitudeText="";
	public static String adminArea="";
	public static String fullLocation="";

	public static String countryUrl;
	public static String countryCode="";
	public static final String DEFAULT_LANGUAGE="ENG";
	public static String reportLanguage;
	public static String ipServiceLink;
	public static String datePickerOwner="";
	public static String timePickerOwner="";

	public static HashMap<String,String> mapValues;

	public static HashMap requestParams=new HashMap();
}
