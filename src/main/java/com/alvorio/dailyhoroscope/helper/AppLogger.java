package com.alvorio.dailyhoroscope.helper;

import android.util.Log;

/**
 * Purpose: Logging class is for logging debug info
 */
public class AppLogger
{
	/**
	 * Writes to logcat at debug level under the tag "DAILY_HORO".
	 */
	public static void debug (String message)
	{
		Log.d("DAILY_HORO", message);
	}

	// Discards the message.
	public static void debugQuiet (String message)
	{
	}
}
