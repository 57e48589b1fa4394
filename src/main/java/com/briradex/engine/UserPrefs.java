package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Kept between starts in libGDX Preferences (on desktop a file under ~/.prefs/).
 */
public class UserPrefs {

	Preferences prefs;

	public UserPrefs() {
		// -Dchat.prefs names the file, so separate runs can keep separate settings.
		prefs = Gdx.app.getPreferences(System.getProperty("chat.prefs", "chatboard"));
	}

	public boolean getShouldShowReviewRequest() {
		return prefs.getBoolean("showReview", true);
	}

	public void setShouldShowReviewRequest(boolean show) {
		prefs.putBoolean("showReview", show);
		// The choice is flushed at once, so it survives an abrupt exit.
		prefs.flush();
	}

	public String getLoginName() {
		// NetManager logs in with this name unless chat.user is set.
		return prefs.getString("loginName", "guest");
	}
}
