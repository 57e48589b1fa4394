package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.slides.Slide;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A column of slides, top to bottom, inside a Scroller. The scroller measures, places and draws
 * it.
 */
public class Pane {

	/**
	 * Long chats keep only the newest hundred rows.
	 */
	public static final int MAX_SLIDES = 100;

	EngineController engine;
	// Copy-on-write so render can walk the list while a posted runnable adds to it.
	public List<Slide> slides = new CopyOnWriteArrayList<Slide>();
	public Rectangle bounds = new Rectangle(0, 0, 1, 1);
	String title = "";
	Color color;
	boolean backgroundVisible = true;
	float paddingYTop;
	// Height of slides dropped by checkSlideOverflow since the last layout; the scroller takes it
	// off its offset so the view does not jump.
	float trimmedHeight;
	float titleTop;

	public Pane(EngineController engine) {
		this.engine = engine;
	}

	public void setBackgroundVisibility(boolean visible) {
		backgroundVisible = visible;
	}

	public void setPaddingYTop(float paddingYTop) {
		this.paddingYTop = paddingYTop;
	}

	/**
	 * Keeps at most MAX_SLIDES slides, dropping the oldest (top) ones.
	 */
	public synchronized void checkSlideOverflow() {
		while(slides.size() > MAX_SLIDES) {
			// Heights add up, so several trims before the next updateUi are all taken off the
			// offset.
			trimmedHeight += slides.remove(0).bounds.height;
		}
	}

	synchronized void reset(String title, Color color) {
		slides.clear();
		// A null title becomes empty so the length checks below hold.
		this.title = title == null ? "" : title;
		this.color = color;
		// A reset pane has no earlier view position to keep.
		trimmedHeight = 0;
	}

	float getTitleHeight() {
		// Only a titled pane reserves a title band, 7% of the shorter screen side.
		return title.length() > 0 ? engine.mindim * 0.07f : 0f;
	}

	float getBottomPadding() {
		return backgroundVisible ? engine.mindim * 0.02f : 0f;
	}

	/** Full height at width w, top padding included. */
	float measure(float w) {
		// Must add up the same parts as layout, or maxScroll and the placed slides would disagree.
		float h = paddingYTop + getTitleHeight() + getBottomPadding();
		for(Slide s : slides) {
			h += s.measure(w);
		}
		return h;
	}

	/** Places the slides from top downward; returns the height used. */
	float layout(float x, float top, float w) {
		float y = top - paddingYTop;
		float panelTop = y;
		titleTop = y;
		y -= getTitleHeight();
		for(Slide s : slides) {
			s.layout(x, y, w);
			y -= s.bounds.height;
		}
		y -= getBottomPadding();
		// bounds leave out paddingYTop; the returned height includes it, so the next pane starts
		// below the padding too.
		bounds.set(x, y, w, panelTop - y);
		return top - y;
	}

	void renderBackground(SpriteBatch batch, float alpha) {
		if(backgroundVisible) {
			Color c = color == null ? Color.WHITE : color;
			// The background is drawn at 45% of the given alpha.
			batch.setColor(c.r, c.g, c.b, 0.45f * alpha);
			batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
			// Resets to opaque white rather than to the batch's earlier colour.
			batch.setColor(1, 1, 1, 1);
		}
		if(title.length() > 0) {
			BitmapFont font = engine.game.assetProvider.fontMain;
			// The shared font's scale is set here and left at that value.
			font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			font.setColor(0.1f, 0.1f, 0.1f, alpha);
			font.draw(batch, title, bounds.x + engine.mindim * 0.02f, titleTop - engine.mindim * 0.015f,
					bounds.width - engine.mindim * 0.04f, Align.left, false);
		}
	}
}
