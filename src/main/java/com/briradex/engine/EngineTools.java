package com.briradex.engine;

public class EngineTools {

	/**
	 * The large copy of an uploaded picture is stored beside it, "_large" put before the extension:
	 * "p/7_12.png" gives "p/7_12_large.png".
	 */
	public static String getLargePath(String path) {
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		// With no dot after the last slash there is no extension: "p/7.d/x" gives "p/7.d/x_large".
		if(dot <= slash) {
			return path + "_large";
		}
		return path.substring(0, dot) + "_large" + path.substring(dot);
	}
}
