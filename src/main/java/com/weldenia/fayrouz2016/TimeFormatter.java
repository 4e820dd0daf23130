package com.weldenia.fayrouz2016;

/** Formats milliseconds as m:ss, or h:mm:ss from one hour; negative values as 0:00. */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(int msec) {
		int seconds = Math.max(msec, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
	}
}
