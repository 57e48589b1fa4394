package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * A few small white sparkles that fade in and out at random spots along a button's drawn edge.
 * The owning button draws it from its render; the batch colour is restored by the button.
 */
public class Glitterer {
	// Sparkles alive at once, their life span range in seconds and their largest size as a
	// fraction of the button's shorter side.
	static final int COUNT = 5;
	static final float MIN_LIFE = 0.5f, EXTRA_LIFE = 0.8f, MAX_SIZE = 0.16f;

	EngineController engine;
	Button button;
	// Position is a fraction of the way round the perimeter, so sparkles follow the button as it
	// moves and wobbles.
	float[] position = new float[COUNT], age = new float[COUNT], life = new float[COUNT], size = new float[COUNT];

	public Glitterer(EngineController engine, Button button) {
		this.engine = engine;
		this.button = button;
		for (int i = 0; i < COUNT; i++) {
			respawn(i);
			// Negative ages delay each start, so the sparkles do not twinkle in step.
			age[i] = -engine.generator.nextFloat() * life[i];
		}
	}

	private void respawn(int i) {
		position[i] = engine.generator.nextFloat();
		// Lives from 0.5 to 1.3 s.
		life[i] = MIN_LIFE + engine.generator.nextFloat() * EXTRA_LIFE;
		// Between 0.08 and 0.16 of the button's shorter side.
		size[i] = MAX_SIZE * (0.5f + 0.5f * engine.generator.nextFloat());
		age[i] = 0f;
	}

	public void render(SpriteBatch batch, float delta, float alpha) {
		Rectangle r = button.drawBounds;
		float perimeter = 2f * (r.width + r.height);
		// A zero-size button has no edge to walk, so nothing is drawn.
		if (perimeter <= 0f) return;
		float side = Math.min(r.width, r.height);

		for (int i = 0; i < COUNT; i++) {
			age[i] += delta;
			// A respawned sparkle starts at age 0, where the fade is 0, so it never pops in.
			if (age[i] >= life[i]) respawn(i);
			if (age[i] < 0f) continue;

			// Rises and falls once over its life, in both brightness and size.
			float fade = MathUtils.sin(MathUtils.PI * age[i] / life[i]);
			float s = side * size[i] * fade;

			// Walks the perimeter: bottom edge, right edge, top edge, then left edge.
			float d = position[i] * perimeter, x, y;
			if (d < r.width) {
				x = r.x + d;
				y = r.y;
			} else if ((d -= r.width) < r.height) {
				x = r.x + r.width;
				y = r.y + d;
			} else if ((d -= r.height) < r.width) {
				x = r.x + r.width - d;
				y = r.y + r.height;
			} else {
				x = r.x;
				y = r.y + r.height - (d - r.width);
			}

			batch.setColor(1f, 1f, 1f, fade * alpha);
			// Centred on the edge point, so half of each sparkle spills outside the button.
			batch.draw(engine.game.assetProvider.circle, x - s * 0.5f, y - s * 0.5f, s, s);
		}
	}
}
