/*
 * Cacheable subtype with no state of its own; the constructor passes the engine to Cacheable.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImageLarge extends Cacheable {

	public ResponseFeatureImageLarge(EngineController engine) {
		super(engine);
	}
}
