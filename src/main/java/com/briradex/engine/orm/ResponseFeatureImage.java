/*
 * Cacheable type held as a response's image; Wall builds one per response with an image path.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class ResponseFeatureImage extends Cacheable {

	public ResponseFeatureImage(EngineController engine) {
		super(engine);
	}
}
