package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The picture chosen for a new thread, post or response: shown in the open popup, then uploaded
 * to the image host once the server has given the new item its id.
 */
public class AssetUploader {

	EngineController engine;
	/**
	 * The preview texture is owned here and disposed when a new picture replaces it.
	 */
	Texture destPicTexture;
	byte[] destPicBytes;
	boolean threadFeaturePicUploadScheduled, postFeaturePicUploadScheduled, responseFeaturePicUploadScheduled;

	public AssetUploader(EngineController engine) {
		this.engine = engine;
	}

	public Texture getDestPicTexture() {
		return destPicTexture;
	}

	public void setPostFeaturePicUploadScheduled(boolean scheduled) {
		postFeaturePicUploadScheduled = scheduled;
	}

	/**
	 * Called on the render thread with the bytes of the picture the user chose.
	 */
	public void onPicturePicked(AssetCacher.PhotoType type, byte[] bytes) {
		Pixmap pixmap;
		try {
			// The bytes are decoded first, so a file that is not a picture leaves the earlier
			// choice and its schedule as they were.
			pixmap = new Pixmap(bytes, 0, bytes.length);
		} catch(Exception e) {
			engine.alertManager.alert("That file is not a picture.");
			return;
		}
		if(destPicTexture != null) {
			destPicTexture.dispose();
		}
		destPicTexture = new Texture(pixmap);
		pixmap.dispose();
		destPicBytes = bytes;
		// Only the picked type is scheduled; picking for another type unschedules the rest.
		threadFeaturePicUploadScheduled = type == AssetCacher.PhotoType.THREAD_FEATURE;
		postFeaturePicUploadScheduled = type == AssetCacher.PhotoType.POST_FEATURE;
		responseFeaturePicUploadScheduled = type == AssetCacher.PhotoType.RESPONSE_FEATURE;
		engine.game.onPicSelected(type);
	}

	/**
	 * Call this once the server has given the thread its id. The flag is cleared before the
	 * upload, so a failed upload is not tried again.
	 */
	public void checkThreadFeaturePickUpload(int threadId, int wallId) {
		if(threadFeaturePicUploadScheduled) {
			threadFeaturePicUploadScheduled = false;
			String path = upload("t" + threadId);
			if(path != null) {
				// A thread has no post or response, so both are sent as -1.
				engine.netManager.setImagePath("thread", wallId, threadId, -1, -1, path);
			}
		}
	}

	public void checkPostFeaturePickUpload(int postId, int threadId, int wallId) {
		if(postFeaturePicUploadScheduled) {
			postFeaturePicUploadScheduled = false;
			String path = upload("p" + postId);
			if(path != null) {
				engine.netManager.setImagePath("post", wallId, threadId, postId, -1, path);
			}
		}
	}

	public void checkResponseFeaturePickUpload(int responseId, int postId, int threadId, int wallId) {
		if(responseFeaturePicUploadScheduled) {
			responseFeaturePicUploadScheduled = false;
			String path = upload("r" + responseId);
			if(path != null) {
				engine.netManager.setImagePath("response", wallId, threadId, postId, responseId, path);
			}
		}
	}

	/**
	 * Stores the picture under its path and under the large path; the server is told the path only
	 * after both are stored, so nobody asks for a picture that is not there yet.
	 */
	String upload(String name) {
		// The path is pics/<self id>_<name>_<millis>.img, for example "pics/5_p12_<millis>.img".
		// The time keeps a second upload for the same item off the first one's path.
		String path = "pics/" + engine.initializer.getSelf().getId() + "_" + name + "_" + System.currentTimeMillis() + ".img";
		try {
			put(path);
			// Both copies get the same bytes.
			put(EngineTools.getLargePath(path));
			return path;
		} catch(Exception e) {
			SmartLog.logError("AssetUploader upload() " + path, e);
			engine.alertManager.alert("The picture could not be uploaded.");
			return null;
		}
	}

	/**
	 * Throws on any answer but 200, so upload() alerts and tells the server nothing.
	 */
	void put(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AssetCacher.getHostUrl() + path).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		try(OutputStream out = connection.getOutputStream()) {
			out.write(destPicBytes);
		}
		if(connection.getResponseCode() != 200) {
			throw new IllegalStateException("image host answered " + connection.getResponseCode());
		}
	}
}
