/*
 * Cacheable type held as a post's image; it only passes the engine up.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class PostFeatureImage extends Cacheable {

	public PostFeatureImage(EngineController engine) {
		super(engine);
	}
}
