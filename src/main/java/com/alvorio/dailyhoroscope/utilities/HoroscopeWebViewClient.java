/*
 * A WebViewClient subclass that overrides nothing, so it behaves as the platform default.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.webkit.WebViewClient;

public class HoroscopeWebViewClient extends WebViewClient {
}
