package com.briradex.engine;

/**
 * Console log of the engine; a focus tags the lines of one area (PM: server answers, UI: screens).
 */
public class SmartLog {

	public enum LogFocus {
		PM,
		UI
	}

	/**
	 * Running with -Dchat.quiet=true silences log().
	 */
	public static boolean enabled = !Boolean.getBoolean("chat.quiet");

	public static void log(String text) {
		if(enabled) {
			System.out.println(text);
		}
	}

	public static void log(String text, LogFocus focus) {
		log("[" + focus + "] " + text);
	}

	/**
	 * Errors print even when logging is disabled.
	 */
	public static void logError(String text, Exception e) {
		System.err.println(text + ": " + e);
		e.printStackTrace();
	}
}
