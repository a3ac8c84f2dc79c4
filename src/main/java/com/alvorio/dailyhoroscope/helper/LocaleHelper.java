package com.alvorio.dailyhoroscope.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources load in the app's language ("ENG", "HIN" or "TAM").
 */
public class LocaleHelper {

	public static Context setLocale(Context context, String language) {
		Locale locale = new Locale(AppUtils.getLanguageCode(language));
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}
