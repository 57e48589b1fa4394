package com.briradex.engine;

import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetUploader;

/**
 * What each platform does for the engine.
 */
public interface ActionResolver {

	void setCursorPositionFromTouch(int cursor);

	/** Opens the app store's rating page. */
	void startRate();

	/** Lets the user choose a picture for an upload of the given type; the chosen file's bytes reach uploader.onPicturePicked on the render thread. */
	void pickPicture(AssetCacher.PhotoType type, AssetUploader uploader);
}
