package com.briradex.engine;

public class Utils {

	/**
	 * Cuts text to at most max characters; with ellipsis the last three of those become "...".
	 * A null text gives "".
	 */
	public static String shortenStringSafely(String text, int max, boolean ellipsis) {
		if(text == null) {
			return "";
		}
		if(text.length() <= max) {
			return text;
		}
		// A max of 10 on a 12-character text gives 7 characters plus "...". A max of 3 or less
		// cuts with no dots.
		if(ellipsis && max > 3) {
			return text.substring(0, max - 3) + "...";
		}
		return text.substring(0, max);
	}
}
