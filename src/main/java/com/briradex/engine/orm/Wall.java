package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The board of one room group: its threads by id.
 */
public class Wall {

	EngineController engine;
	int id;
	/**
	 * Keyed by thread id; nothing here removes a thread.
	 */
	Map<Integer, WallThread> threads;

	public Wall(EngineController engine) {
		this.engine = engine;
		threads = new HashMap<Integer, WallThread>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Fetches the thread with this id, registering a new one on first use.
	 */
	public WallThread getWallThread(int threadId) {
		WallThread thread = threads.get(threadId);
		if(thread == null) {
			thread = new WallThread(this, threadId);
			threads.put(threadId, thread);
		}
		return thread;
	}

	/**
	 * Builds the responses of a post from the same numbered-key scan as WallManager's threads and
	 * posts: the first missing "response_id_" ends the list. Per-item "thread_id_" and "post_id_"
	 * carry over to later items.
	 */
	public List<WallResponse> onDispatchedResponses(ISFSObject response) {
		// Defaults for items without their own ids; -1 when absent, which would register a thread
		// or post under id -1.
		int thread_key = response.containsKey("thread_id") ? response.getInt("thread_id") : -1;
		int post_key = response.containsKey("post_id") ? response.getInt("post_id") : -1;
		List<WallResponse> newResponses = new ArrayList<WallResponse>();

		// At most 1500 items are read; any beyond that are dropped.
		for(int i = 0; i < 1500; i++) {
			if(!response.containsKey("response_id_" + i)) {
				break;
			}
			if(response.containsKey("thread_id_" + i)) {
				thread_key = response.getInt("thread_id_" + i);
			}
			if(response.containsKey("post_id_" + i)) {
				post_key = response.getInt("post_id_" + i);
			}
			long timeLong = response.getLong("cr_t_" + i);
			// One shared record per user, so each item rewrites its name and avatar and the last
			// item wins.
			UserCG creator = engine.initializer.getUser(response.getInt("uid_c_" + i));
			creator.setUsername(response.getUtfString("un_cr_" + i));
			creator.updateAvatarInfo(response.getUtfString("av_cr_" + i), timeLong);

			// Each lookup registers a missing thread, post or response, so a response arriving
			// before its post still finds a place.
			WallResponse newResponse = getWallThread(thread_key).getWallPost(post_key).getWallResponse(response.getInt("response_id_" + i));
			newResponse.setOrderId(response.getInt("r_o_id_" + i));
			newResponse.setContent(response.getUtfString("content_" + i));
			newResponse.setCreator(creator);

			String imagePath = response.getUtfString("im_pa_" + i);
			newResponse.setImagePath(imagePath);
			// built once, like the thread and post feature images
			if(imagePath.length() > 0 && newResponse.getImage() == null) {
				ResponseFeatureImage featureImage = new ResponseFeatureImage(engine);
				featureImage.setImageName(imagePath);
				engine.assetCacher.loadResponseFeatureImage(imagePath, featureImage);
				newResponse.setImage(featureImage);
			}
			newResponses.add(newResponse);
		}
		SmartLog.log("Wall onDispatchedResponses(): " + newResponses.size());
		return newResponses;
	}
}
