package com.alvorio.dailyhoroscope.helper;

public class TimeZoneInfo {

	public int hours;
	public int minutes;
	public String direction;

	/**
	 * Expects "<int>.<int><one uppercase letter>". For example, "-3.15M" gives hours 3,
	 * minutes 15 and direction "M".
	 */
	public static TimeZoneInfo parse(String t){
		String[] values = t.split("\\.");

		TimeZoneInfo info = new TimeZoneInfo();
		info.hours = Math.abs(Integer.parseInt(values[0], 10));
		info.direction = values[1].substring(values[1].length() - 1);
		info.minutes = Integer.parseInt(values[1].split("[A-Z]")[0], 10);

		return info;
	}

}
