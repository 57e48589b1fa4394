/*
 * Downloads pictures over HTTP on two background threads and hands the bytes to the render thread.
 * There they become a texture given to the Cacheable. Every public load method goes through load,
 * so all picture kinds take one path: GET host plus path, read the whole body, then post a
 * runnable that decodes it. Failures and non-200 answers are only logged, and the Cacheable stays
 * unloaded.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures from the image host off the render thread; the texture is made on the render
 * thread, then the picture is marked loaded.
 */
public class AssetCacher {

	public enum PhotoType {
		THREAD_FEATURE,
		POST_FEATURE,
		RESPONSE_FEATURE
	}

	EngineController engine;
	ExecutorService loader;

	public AssetCacher(EngineController engine) {
		this.engine = engine;
		// Daemon threads, so pending downloads do not keep the program alive at exit.
		loader = Executors.newFixedThreadPool(2, r -> {
			Thread t = new Thread(r, "AssetCacher");
			t.setDaemon(true);
			return t;
		});
	}

	/** The image host's address: the settings chat.host and chat.imagePort. */
	public static String getHostUrl() {
		return "http://" + System.getProperty("chat.host", "localhost") + ":" + Integer.getInteger("chat.imagePort", 9934) + "/";
	}

	public void loadThreadFeatureImage(String path, Cacheable image) {
		load(path, image);
	}

	public void loadPostFeatureImage(String path, Cacheable image) {
		load(path, image);
	}

	public void loadResponseFeatureImage(String path, Cacheable image) {
		load(path, image);
	}

	public void loadPostFeatureImageLarge(String path, Cacheable image) {
		load(path, image);
	}

	public void loadResponseFeatureImageLarge(String path, Cacheable image) {
		load(path, image);
	}

	void load(String path, Cacheable image) {
		SmartLog.log("AssetCacher load() " + path);
		loader.submit(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(getHostUrl() + path).openConnection();
				if(connection.getResponseCode() != 200) {
					SmartLog.log("AssetCacher load() " + path + " answered " + connection.getResponseCode());
					return;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try(InputStream in = connection.getInputStream()) {
					in.transferTo(bytes);
				}
				byte[] data = bytes.toByteArray();
				// A texture needs the GL context, which only the render thread has, so decoding
				// and upload happen there.
				Gdx.app.postRunnable(() -> {
					Pixmap pixmap = new Pixmap(data, 0, data.length);
					image.setTexture(new Texture(pixmap));
					// The texture has already been built from the pixmap, so the pixmap can be
					// freed.
					pixmap.dispose();
				});
			} catch(Exception e) {
				SmartLog.logError("AssetCacher load() " + path, e);
			}
		});
	}
}
