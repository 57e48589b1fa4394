package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * One row of a Pane. The scroller measures it for a width, places it by its top edge, then draws
 * and polls it.
 */
public abstract class Slide {

	protected EngineController engine;
	public Rectangle bounds = new Rectangle(0, 0, 1, 1);
	// true between a press inside the click area and its release
	protected boolean pressed;

	public Slide(EngineController engine) {
		this.engine = engine;
	}

	/** Height this slide needs at width w; cached, so it can be asked every frame. */
	public abstract float measure(float w);

	/** Places the slide with its top edge at top; bounds get the measured height. */
	public abstract void layout(float x, float top, float w);

	public abstract void render(SpriteBatch batch, float delta, float alpha);

	public abstract void updateInput();

	/**
	 * Called when the touch turned into a scroll, so the release cannot click anything here.
	 */
	public void cancelInput() {
		// Only clears the press, so the coming release reports no click.
		pressed = false;
	}

	/**
	 * True once, on the release of a touch that began in area and ended there.
	 */
	protected boolean checkClick(Rectangle area) {
		float tx = Gdx.input.getX();
		// Input y runs down from the top; bounds y runs up from the bottom.
		float ty = Gdx.graphics.getHeight() - Gdx.input.getY();
		if(Gdx.input.justTouched()) {
			// A press outside clears any leftover press.
			pressed = area.contains(tx, ty);
			return false;
		}
		// No click while held or when the press began outside.
		if(Gdx.input.isTouched() || !pressed) {
			return false;
		}
		// getX/getY still hold the last touched point on the release frame
		pressed = false;
		// Lifting outside the area ends the press without a click.
		return area.contains(tx, ty);
	}
}
