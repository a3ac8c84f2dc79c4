/*
 * Holds the app's shared endpoint addresses as static fields. The payment helper posts to
 * appControllerUrl.
 */
package com.alvorio.dailyhoroscope.helper;

public class AppConstants {

    static final String[] urlCharParts = {"s", "a", "k", "c", "i", "l", "o", "t", "r", "m", "h", "p", ":", "/", ".", "e"};
    public static String appControllerUrl      = "https://apps.example/hnp/appcontroller.php";
    /**
     * These four copy appControllerUrl when the class loads, so assigning a new appControllerUrl
     * later does not change them.
     */
    public static String payUrl                = appControllerUrl;
    public static String verifyUrl             = appControllerUrl;
    public static String statusUrl             = appControllerUrl;
    public static String callbackUrl           = appControllerUrl;
    public static String timeZoneUrl           = "https://maps.googleapis.com/maps/api/timezone/json";
    public static String privacyPolicyUrl      = "http://app.example/privacy-policy/";

}
