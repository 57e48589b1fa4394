package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * A picture fetched from the image host. AssetCacher gives it its texture on the render thread,
 * after which isLoaded is set and it fades in where it is drawn.
 */
public class Cacheable {

	protected EngineController engine;
	public boolean isLoaded;
	String imageName;
	Texture texture;
	TextureRegion region;
	float alpha;
	Rectangle drawBounds = new Rectangle();
	boolean depressed;

	public Cacheable(EngineController engine) {
		this.engine = engine;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * The old texture is disposed first, and the fade starts over from 0.
	 */
	void setTexture(Texture texture) {
		unload();
		this.texture = texture;
		region = new TextureRegion(texture);
		alpha = 0f;
		isLoaded = true;
	}

	public TextureRegion getRegion() {
		return region;
	}

	/**
	 * Gives 1 before loading, so layout can size a square box. An 800 by 600 picture gives 1.33.
	 */
	public float getWidthOverHeight() {
		if(texture == null) {
			return 1f;
		}
		return texture.getWidth() / (float) texture.getHeight();
	}

	public float getAlpha() {
		return alpha;
	}

	public void render(SpriteBatch batch, float delta, float x, float y, float w, float h) {
		// The bounds are recorded even before loading, so a tap on an unloaded picture still
		// counts.
		drawBounds.set(x, y, w, h);
		if(!isLoaded) {
			return;
		}
		// the picture fades in by its own alpha, whatever tint the caller left on the batch
		alpha = Math.min(1f, alpha + delta * 2f);
		Color old = batch.getColor().cpy();
		batch.setColor(1f, 1f, 1f, alpha);
		batch.draw(region, x, y, w, h);
		batch.setColor(old);
	}

	/**
	 * True on the release of a touch that began and ended on the picture where it was last drawn.
	 */
	public boolean checkInput() {
		float tx = Gdx.input.getX();
		// Input y grows downward, so it is flipped to match the bottom-up draw bounds.
		float ty = Gdx.graphics.getHeight() - Gdx.input.getY();
		// A press arms the tap only inside the bounds. Release after an armed press is a tap.
		// Dragging outside disarms it.
		if(Gdx.input.justTouched()) {
			depressed = drawBounds.contains(tx, ty);
		} else if(!Gdx.input.isTouched() && depressed) {
			depressed = false;
			return true;
		} else if(Gdx.input.isTouched() && !drawBounds.contains(tx, ty)) {
			depressed = false;
		}
		return false;
	}

	/**
	 * Leaves the object reusable; the next setTexture loads it again.
	 */
	public void unload() {
		if(texture != null) {
			texture.dispose();
		}
		texture = null;
		region = null;
		isLoaded = false;
	}
}
