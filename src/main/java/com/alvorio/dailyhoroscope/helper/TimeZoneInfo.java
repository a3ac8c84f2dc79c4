package com.alvorio.dailyhoroscope.helper;

public class TimeZoneInfo {

	public int reportNumber;
	public int durationValue;
	public String unit;

	/**
	 * Expects "<int>.<int><one uppercase letter>". For example, "-3.15M" gives reportNumber 3,
	 * durationValue 15 and unit "M".
	 */
	public static TimeZoneInfo parse(String t){
		String[] values = t.split("\\.");

		TimeZoneInfo info = new TimeZoneInfo();
		info.reportNumber = Math.abs(Integer.parseInt(values[0], 10));
		info.unit = values[1].substring(values[1].length() - 1);
		info.durationValue = Integer.parseInt(values[1].split("[A-Z]")[0], 10);

		return info;
	}

}
