/*
 * Cacheable subtype that adds no state; its constructor only hands the engine to Cacheable.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImageLarge extends Cacheable {

	public PostFeatureImageLarge(EngineController engine) {
		super(engine);
	}
}
