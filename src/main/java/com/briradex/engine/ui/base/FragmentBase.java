package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * A screen of the engine. init() runs once; open(false) opens it with its open animation, open(true)
 * lays an open fragment out again after a resize; close() runs the close animation, after which
 * setFullyClosed() takes it off the open list.
 */
public class FragmentBase {

	public EngineController engine;
	public EngineController.FragmentStateType type;
	public Rectangle currentBounds;
	public Rectangle inputBounds;
	public boolean initialized;
	public boolean isInMainStack;
	public boolean firstOpen;
	public boolean isOpen, opening, closing;
	public TextureRegion background;
	public boolean bgVisible;

	float openTime, animAge;

	public FragmentBase(EngineController engine, EngineController.FragmentStateType type) {
		this.engine = engine;
		this.type = type;
		// A non-empty rectangle until the subclass lays the fragment out.
		currentBounds = new Rectangle(0, 0, 1, 1);
		inputBounds = new Rectangle(0, 0, 0, 0);
		firstOpen = true;
		bgVisible = true;
		// The length in seconds of both the open and the close animation.
		openTime = 0.2f;
	}

	public void init() {
		initialized = true;
	}

	public void preload() {
		SmartLog.log(type + " preload()");
	}

	public void open(boolean reopen) {
		// A reopen leaves any running animation as it is, so a resize does not replay the opening.
		if(!reopen) {
			opening = true;
			animAge = 0f;
		}
		isOpen = true;
		closing = false;
		// Reopening does not add the fragment to the list a second time.
		if(!engine.fragmentManager.openFragments.contains(this)) {
			engine.fragmentManager.openFragments.add(this);
		}
	}

	public void open() {
		engine.game.openFragment(type, true);
	}

	public void close() {
		// Ignored when not open or already closing, so repeated calls do not restart the fade.
		if(isOpen && !closing) {
			closing = true;
			opening = false;
			animAge = 0f;
		}
	}

	public void setFullyClosed() {
		isOpen = false;
		closing = false;
		engine.fragmentManager.openFragments.remove(this);
	}

	/** pct runs from 0 to 1 while opening. */
	public void updateOpen(float pct) {
		if(pct >= 1f) {
			opening = false;
		}
	}

	/** pct runs from 0 to 1 while closing. */
	public void updateClose(float pct) {
		if(pct >= 1f) {
			setFullyClosed();
		}
	}

	/** How far open the fragment is, 0 to 1. */
	public float getOpenPct() {
		if(opening) {
			// With openTime 0.2 and animAge 0.1 this gives 0.5.
			return Math.min(1f, animAge / openTime);
		}
		if(closing) {
			// With openTime 0.2 and animAge 0.05 this gives 0.75.
			return Math.max(0f, 1f - animAge / openTime);
		}
		return 1f;
	}

	/**
	 * Advances the open and close animations; the batch is left ended.
	 */
	public void render(SpriteBatch batch, float delta) {
		if(opening) {
			animAge += delta;
			// Clamped so the hook gets exactly 1 on the last frame, even when delta overshoots.
			updateOpen(Math.min(1f, animAge / openTime));
		} else if(closing) {
			animAge += delta;
			updateClose(Math.min(1f, animAge / openTime));
		}
	}

	public void updateInput(float delta) {
		// Input y counts from the top and drawing y from the bottom. At height 800, a touch at y
		// 100 is 700 in bounds space.
		if(Gdx.input.justTouched() && inputBounds.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) {
			SmartLog.log(type + " detects touch down", SmartLog.LogFocus.UI);
		}
	}

	/** True when the fragment took the Back key. */
	public boolean onBackPressed() {
		return false;
	}

	public void setInputBounds() {
		inputBounds.set(currentBounds);
	}

	public Rectangle getCurrentBounds() {
		return currentBounds;
	}

	public void setBgVisible(boolean visible) {
		bgVisible = visible;
	}
}
