/*
 * Cacheable type a WallThread holds as its feature image; it adds no members.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ThreadFeatureImage extends Cacheable {

	public ThreadFeatureImage(EngineController engine) {
		super(engine);
	}
}
