package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Lets a screen draw and poll its own overlays in step with a Scroller.
 */
public interface ScrollerListener {

	/**
	 * Called after the scroller drew its panes, with the batch still begun. v is the sideways
	 * offset (0 when settled) and pctOpen runs to 1 when the view is fully open.
	 */
	void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float v, float pctOpen);

	/** Called at the end of the scroller's updateInput. */
	void onScrollerUpdateInput(Scroller scroller, float delta);
}
