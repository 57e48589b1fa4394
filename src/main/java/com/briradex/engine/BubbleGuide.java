/*
 * Keeps count badges in step with per-type counts. register builds a badge for a button, seeded
 * with the type's current count. setCount stores a new count and pushes it to every badge
 * registered under that type. Badges are keyed "TYPE:id", so registering the same type and id
 * again replaces the earlier badge.
 */
package com.briradex.engine;

import com.briradex.engine.ui.element.Bubble;
import com.briradex.engine.ui.element.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * Count badges on buttons: a button registers under a type and id, and the guide keeps the count
 * each type shows (MESSAGE_MENU: the unread inbox messages).
 */
public class BubbleGuide {

	public enum BubbleType {
		MENU,
		MESSAGE_MENU
	}

	EngineController engine;
	Map<String, Bubble> bubbles = new HashMap<String, Bubble>();
	Map<BubbleType, Integer> counts = new HashMap<BubbleType, Integer>();

	public BubbleGuide(EngineController engine) {
		this.engine = engine;
	}

	public Bubble register(BubbleType type, int id, Button button) {
		Bubble bubble = new Bubble(engine, type);
		bubble.setReferentButton(button);
		bubble.setCount(getCount(type));
		bubbles.put(type + ":" + id, bubble);
		return bubble;
	}

	public void adjustButton(BubbleType type, int id, float x, float y, float w, float h) {
		Bubble bubble = bubbles.get(type + ":" + id);
		if(bubble != null) {
			bubble.setAdjustments(x, y, w, h);
		}
	}

	public void setCount(BubbleType type, int count) {
		counts.put(type, count);
		for(Map.Entry<String, Bubble> entry : bubbles.entrySet()) {
			// Matches keys such as "MENU:3" by the type name plus the colon that register puts
			// after it.
			if(entry.getKey().startsWith(type + ":")) {
				entry.getValue().setCount(count);
			}
		}
	}

	public int getCount(BubbleType type) {
		Integer count = counts.get(type);
		// A type that has never been set counts as zero.
		return count == null ? 0 : count;
	}
}
