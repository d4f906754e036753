package ru.ixrevia.fitnicely;

public class Settings {
	/**
	 * Volatile because it is written from UI taps and application startup and read from other
	 * threads.
	 */
	public static volatile boolean IS_TEST = false;
}
