package ru.ixrevia.fitnicely;

public class Settings {
	/**
	 * Volatile because it is written from UI taps and application startup and read from other
	 * threads.
	 */
	public static volatile boolean IS_TEST = false;

	/**
	 * Base of the area lookup (Area/Get); the other calls go to the url the area gives.
	 */
	public static volatile String API_BASE = "https://api.service.example/";

	/**
	 * SNTP server the clip times are corrected against.
	 */
	public static volatile String NTP_HOST = "time.google.com";
}
