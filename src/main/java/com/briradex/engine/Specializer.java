/*
 * Hands out copies of palette colours, either by an index that wraps around the palette or at
 * random from the engine's shared generator.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;

/**
 * The app's palette: fixed colours by index and random picks from it.
 */
public class Specializer {

	EngineController engine;
	public static final Color[] PALETTE = {
		Color.valueOf("27abc7"), Color.valueOf("f340aa"), Color.valueOf("3fae49"), Color.valueOf("f5a623"),
		Color.valueOf("8e44ad"), Color.valueOf("e74c3c"), Color.valueOf("16a085"), Color.valueOf("2c3e50")
	};

	public Specializer(EngineController engine) {
		this.engine = engine;
	}

	public Color getSpecializedColor(int index) {
		// Returns a copy, so callers can change it without altering the palette; index 10 wraps to
		// entry 2.
		return new Color(PALETTE[index % PALETTE.length]);
	}

	public Color getRandomColor() {
		return getSpecializedColor(engine.generator.nextInt(PALETTE.length));
	}
}
