/*
 * Draws two overlays above every screen: a timed alert and an open-ended waiting screen. alert and
 * startWaiting set their text, and each overlay shows while its text is non-null. render runs each
 * frame; it ages both overlays and draws the waiting dim first, so an alert box lands on top of
 * it.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

/**
 * Short messages shown over everything for a few seconds, and the dimmed waiting screen shown
 * while a submission is on its way.
 */
public class AlertManager {

	EngineController engine;
	public String alertText;
	/**
	 * Seconds since the alert text was set; each new alert resets it to zero and restarts the
	 * three seconds.
	 */
	float alertAge;
	public String waitingText;
	float waitingAge;

	public AlertManager(EngineController engine) {
		this.engine = engine;
	}

	public void alert(String text) {
		SmartLog.log("AlertManager alert() " + text, SmartLog.LogFocus.UI);
		alertText = text;
		alertAge = 0f;
	}

	public void startWaiting(String text) {
		waitingText = text;
		waitingAge = 0f;
	}

	public void stopWaiting() {
		waitingText = null;
	}

	public boolean isWaiting() {
		return waitingText != null;
	}

	/**
	 * Called with the batch begun, after every fragment.
	 */
	public void render(SpriteBatch batch, float delta) {
		if(waitingText != null) {
			waitingAge += delta;
			// The dim fades in at three times its age, capped at 0.6; at 0.1 seconds it is 0.3,
			// and it is full after 0.2 seconds.
			batch.setColor(0f, 0f, 0f, Math.min(0.6f, waitingAge * 3f));
			batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
			drawText(batch, waitingText, engine.height * 0.55f);
		}
		if(alertText != null) {
			alertAge += delta;
			// shown for three seconds
			if(alertAge > 3f) {
				alertText = null;
				return;
			}
			batch.setColor(0.1f, 0.1f, 0.1f, 0.85f);
			batch.draw(engine.game.assetProvider.pane, engine.width * 0.1f, engine.height * 0.4f, engine.width * 0.8f, engine.height * 0.12f);
			drawText(batch, alertText, engine.height * 0.49f);
		}
		// Resets the batch tint to opaque white so later drawing is not tinted by the overlays.
		batch.setColor(1f, 1f, 1f, 1f);
	}

	void drawText(SpriteBatch batch, String text, float y) {
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		engine.game.assetProvider.fontMain.draw(batch, text, engine.width * 0.12f, y, engine.width * 0.76f, Align.center, true);
	}
}
