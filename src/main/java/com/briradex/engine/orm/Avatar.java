package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.Specializer;

/**
 * A user's picture. The avatar art is missing, so each icon name draws as a circle in its own
 * palette colour.
 */
public class Avatar {

	EngineController engine;
	String iconName;
	long updateTime;
	Color color;

	public Avatar(EngineController engine) {
		this.engine = engine;
		iconName = "";
		color = new Color(Color.GRAY);
	}

	public void update(String iconName, long time) {
		// A null name keeps the previous icon, time and colour.
		if(iconName == null) {
			return;
		}
		this.iconName = iconName;
		updateTime = time;
		// A given icon name always gets the same palette colour, since a String's hash depends
		// only on its characters.
		color.set(Specializer.PALETTE[Math.abs(iconName.hashCode()) % Specializer.PALETTE.length]);
	}

	public void render(SpriteBatch batch, float delta, float x, float y, float size) {
		Color old = batch.getColor().cpy();
		// Keeps the batch's alpha so the circle fades along with its screen.
		batch.setColor(color.r, color.g, color.b, old.a);
		batch.draw(engine.game.assetProvider.circle, x, y, size, size);
		// Restores the tint so later draws are not coloured.
		batch.setColor(old);
	}
}
