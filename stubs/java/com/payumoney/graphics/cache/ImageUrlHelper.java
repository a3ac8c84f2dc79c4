package com.payumoney.graphics.cache;

import android.content.Context;
import android.util.DisplayMetrics;

import com.payumoney.graphics.enums.ScreenDensity;

/**
 * Stand-in for the PayUmoney SDK's logo addresses (stubs/, see README). Logos live under
 * {@link #logoServer}, a setting the start and the tests point at the server stand-in; unset, every
 * logo fails and ImageManager shows its default drawable.
 */
public final class ImageUrlHelper {
    public static String logoServer;
    private static String environment = "";

    private ImageUrlHelper() {
    }

    static void setServerEnvironment(String serverEnvironment) {
        environment = serverEnvironment == null ? "" : serverEnvironment;
    }

    static ScreenDensity getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return ScreenDensity.MDPI;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return ScreenDensity.HDPI;
        }
        return dpi <= DisplayMetrics.DENSITY_XHIGH ? ScreenDensity.XHDPI : ScreenDensity.XXHDPI;
    }

    private static String url(String kind, String code, ScreenDensity density) {
        return logoServer + "/" + environment + "/" + kind + "/" + code + "_" + density.name().toLowerCase() + ".png";
    }

    static String getBankUrl(String code, ScreenDensity density) {
        return url("bank", code, density);
    }

    static String getCardUrl(String code, ScreenDensity density) {
        return url("card", code, density);
    }

    static String getFlashBankUrl(String code, ScreenDensity density) {
        return url("flash-bank", code, density);
    }

    static String getFlashCardUrl(String code, ScreenDensity density) {
        return url("flash-card", code, density);
    }

    static String getStaticImageUrl(String name, ScreenDensity density) {
        return url("static", name, density);
    }
}
