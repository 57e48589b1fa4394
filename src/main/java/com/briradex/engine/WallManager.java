/*
 * Keeps the paging state for a wall's thread lists and turns server responses into cached Wall,
 * WallThread and WallPost objects for the game screen. The paging methods work out a start index
 * and count from the CardTable and ask engine.netManager for threads. The on...Received handlers
 * then decode the numbered response keys through onDispatchedThreads or onDispatchedPosts and pass
 * the resulting lists and the max_reached flag to engine.game. Walls are looked up through
 * getWall, which caches them by id in allWalls so later responses reuse the same Wall. The focus
 * fields hold the selected room group, thread, post and response for other code to read.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.PostFeatureImage;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ThreadFeatureImage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.CardTable;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallManager {

	/**
	 * Gives access to netManager, game, initializer, assetCacher and assetUploader, which the
	 * handlers below call.
	 */
	EngineController engine;

	RoomGroupCG focusRoomGroup;

	List<Wall> walls;
	WallThread focusWallThread;
	WallPost focusWallPost;
	WallResponse focusWallResponse;
	/**
	 * Cache filled lazily by getWall; responses without any wall id end up under key -1.
	 */
	Map<Integer, Wall> allWalls;
	/**
	 * Only ever set to 0 in the code shown; top-thread paging uses the CardTable order ids
	 * instead, and onSubmitThreadSuccess reads it as a start index.
	 */
	int currentTopThreadsIndex;
	/**
	 * Offset into the favourite thread list, moved by one page size per page request.
	 */
	int currentFavThreadsIndex;
	/**
	 * 1 after a forward request and -1 after a previous request, read back through
	 * getLastWallThreadPageDirection.
	 */
	float wallThreadPageDirection;
	float favThreadPageDirection;
	
	/**
	 * Values for a thread being created, held until read through the accessors below.
	 */
	Color pendingNewThreadColor;
	String pendingNewThreadImagePath;
	
	public WallManager(EngineController engine) {

		this.engine = engine;
		allWalls = new HashMap<Integer, Wall>();
		walls = new ArrayList<Wall>();
		
		currentTopThreadsIndex = 0;
		currentFavThreadsIndex = 0;
		
		wallThreadPageDirection = 1f;
		favThreadPageDirection = 1f;

	}
	
	public void init() {
		

		
	}

	/**
	 * A table whose first and last active order ids are equal is treated as fresh, so the request
	 * starts at the last id itself. Otherwise it starts one past the last id. For example, first 0
	 * and last 0 requests from 0, while first 0 and last 9 requests from 10, each asking for the
	 * current page's card count.
	 */
	public void loadInitialThreads(CardTable cardTable) {

		wallThreadPageDirection = 1f;
		if(cardTable.getFirstActiveOrderId() == cardTable.getLastActiveOrderId()) {
			// first load of a new card table
			engine.netManager.getTopThreads(getFocusRoomGroup(), cardTable.getLastActiveOrderId(), cardTable.getCurrentPageCards());

		} else {
			// continue off from the previously loaded qty from the cardtable's life
			engine.netManager.getTopThreads(getFocusRoomGroup(), cardTable.getLastActiveOrderId() + 1, cardTable.getCurrentPageCards());
		}

	}
	
	/**
	 * Uses the same start-index rule as loadInitialThreads and also marks the direction as
	 * forward.
	 */
	public void pageForwardThreads(CardTable cardTable) {
		wallThreadPageDirection = 1f;
		if(cardTable.getFirstActiveOrderId() == cardTable.getLastActiveOrderId()){
			// first load of a new card table
			engine.netManager.getTopThreads(getFocusRoomGroup(), cardTable.getLastActiveOrderId(), cardTable.getCurrentPageCards());

		}else{
			// continue off from the previously loaded qty from the cardtable's life
			engine.netManager.getTopThreads(getFocusRoomGroup(), cardTable.getLastActiveOrderId() + 1, cardTable.getCurrentPageCards());

		}
		
		
	}
	
	/**
	 * Requests the page that ends just before the first active order id. For example, first 12
	 * with a page of 10 gives start 2 and count 10, while first 4 gives start -6, clamped to 0,
	 * and count 4. A first id of 0 requests a count of 0.
	 */
	public void pagePreviousThreads(CardTable cardTable) {
		

		wallThreadPageDirection = -1f;

		int startIdx = cardTable.getFirstActiveOrderId() - cardTable.getCurrentPageCards();
		if(startIdx < 0) {
			startIdx = 0;
		}
		int maxCount = cardTable.getFirstActiveOrderId() - startIdx;
		engine.netManager.getTopThreads(getFocusRoomGroup(), startIdx, maxCount);

	}
	
	/**
	 * The index is advanced before the request, so from 0 with a page of 10 the first call asks
	 * for index 10. There is no upper bound here; the server's max_reached flag reports the end.
	 */
	public void pageForwardFavThreads(CardTable cardTable) {
		
		favThreadPageDirection = 1f;
		currentFavThreadsIndex += cardTable.getCurrentPageCards();
		engine.netManager.getFavThreads(currentFavThreadsIndex);
		
	}
	
	/**
	 * Clamped at 0, so an index of 5 with a page of 10 requests index 0.
	 */
	public void pagePreviousFavThreads(CardTable cardTable) {
		favThreadPageDirection = -1f;
		currentFavThreadsIndex -= cardTable.getCurrentPageCards();
		if(currentFavThreadsIndex < 0) {
			currentFavThreadsIndex = 0;
		}
		engine.netManager.getFavThreads(currentFavThreadsIndex);

	}
	
	
	/**
	 * Resets both indices, resizes the card table, and then clears it through onWallSwitched.
	 */
	public void onWallOpened() {
		
		currentTopThreadsIndex = 0;
		currentFavThreadsIndex = 0;
		engine.game.resizeCardTable();
		onWallSwitched();
	}

	public void onWallSwitched() {
		engine.game.clearWallCardTable();

	}

	public RoomGroupCG getFocusRoomGroup() {
	
		return focusRoomGroup;

	}

	public void setFocusRoomGroup(RoomGroupCG focus) {
		focusRoomGroup = focus;
	}

	public Color getPendingNewThreadColor() {
		return pendingNewThreadColor;
	}

	public void setPendingNewThreadColor(Color pendingNewThreadColor) {
		this.pendingNewThreadColor = pendingNewThreadColor;
	}

	public String getPendingNewThreadImagePath() {
		return pendingNewThreadImagePath;
	}

	public void setPendingNewThreadImagePath(String pendingNewThreadImagePath) {
		this.pendingNewThreadImagePath = pendingNewThreadImagePath;
	}

	/**
	 * The threads are decoded before max_reached is read, and both go to the game in a single
	 * call.
	 */
	public void onTopThreadsRequestReceived(ISFSObject response) {
		// topics response received
		SmartLog.log("WallManager onTopThreadsRequestReceived(): ", SmartLog.LogFocus.PM);
		List<WallThread> newThreads = onDispatchedThreads(response);
		boolean maxReached = response.getBool("max_reached");
		engine.game.onNewWallThreads(newThreads, maxReached);

	}

	public void onFavThreadsRequestReceived(ISFSObject response) {
		// favorite threads response received
		SmartLog.log("WallManager onFavThreadsRequestReceived(): ", SmartLog.LogFocus.PM);
		List<WallThread> newThreads = onDispatchedThreads(response);
		boolean maxReached = response.getBool("max_reached");
		engine.game.onFavWallThreads(newThreads, maxReached);

	}

	/**
	 * Reads items stored under keys suffixed _0, _1 and so on, and stops at the first i that has
	 * no thread_id_i. A top-level wall_id gives the default wall. Otherwise the default is -1.
	 */
	public List<WallThread> onDispatchedThreads(ISFSObject response) {

		int wall_key = -1;
		if (response.containsKey("wall_id")) {
			wall_key = response.getInt("wall_id");
		}
		//  construct thread objects now
		List<WallThread> newDockedThreads = new ArrayList<WallThread>();

		boolean foundAnother = true;
		// At most 1500 items are read from one response.
		for(int i = 0; i < 1500; i++) {

			foundAnother = false;
			if(response.containsKey("thread_id_" +i)) {
				foundAnother = true;
			}
			if(!foundAnother) {
				// nothing more to load, no more threads were found
				break;
			}
			// this response contains the necessary information to build the thread object in the client now
			// store in wall now
			if (response.containsKey("wall_id_" + i)) {
				wall_key = response.getInt("wall_id_" + i);
			}
			Wall wall = getWall(wall_key);
			String name = response.getUtfString("name_" + i);
			int id = response.getInt("thread_id_" + i);
			int orderId = response.getInt("t_o_id_" + i);
			int likes = response.getInt("l_c_" + i);
			int postCount = response.getInt("p_c_" + i);
			long timeLong = response.getLong("cr_t_" + i);

			boolean hasLiked = response.getBool("fav_" + i);
			String imagePath = response.getUtfString("im_pa_" + i);

			String colorHex = response.getUtfString("col_" + i);

			// user information
			String iconName = response.getUtfString("av_cr_" + i);
			String creatorName = response.getUtfString("un_cr_" + i);
			int userId = response.getInt("uid_c_" + i);
			// The creator is fetched from the initializer and updated with the name, the avatar
			// name and this item's creation time every time it appears.
			UserCG creator = engine.initializer.getUser(userId);
			creator.setUsername(creatorName);
			creator.updateAvatarInfo(iconName, timeLong);

			WallThread newThread = wall.getWallThread(id);

			SmartLog.log("Wall dispatched thread order id: " + orderId);
			newThread.setOrderId(orderId);
			newThread.setName(name);
			newThread.setColorHex(colorHex);
			newThread.setCreator(creator);
			newThread.setLikeCount(likes);
			newThread.setPostCount(postCount);
			newThread.setFavorite(hasLiked);

			// An image is created only for a non-empty path on a thread that has none yet, so
			// repeated dispatches of the same thread do not reload it. The load itself is handed
			// to assetCacher, which fills the given image object.
			if(imagePath.length() > 0 && newThread.getThreadFeatureImage() == null) {
				ThreadFeatureImage featureImage = new ThreadFeatureImage(engine);
				featureImage.setImageName(imagePath);
				engine.assetCacher.loadThreadFeatureImage(imagePath, featureImage);
				newThread.setThreadFeatureImage(featureImage);
			}
			// add to new threads
			newDockedThreads.add(newThread);

		}


		return newDockedThreads;

	}

	public void onTopPostsRequestReceived(ISFSObject response) {

		// posts response received
		SmartLog.log("WallManager onTopPostsRequestReceived(): ", SmartLog.LogFocus.PM);
		List<WallPost> newPosts = onDispatchedPosts(response);
		boolean maxReached = response.getBool("max_reached");
		engine.game.onNewThreadPosts(newPosts, maxReached);

	}

	public void onLikedPostsRequestReceived(ISFSObject response) {
		SmartLog.log("WallManager onLikedPostsRequestReceived(): ", SmartLog.LogFocus.PM);
		List<WallPost> newPosts = onDispatchedPosts(response);
		engine.game.onFavThreadPosts(newPosts);
	}


	/**
	 * Uses the same numbered-key scheme as onDispatchedThreads, with an extra default thread id
	 * taken from a top-level thread_id, or -1.
	 */
	public List<WallPost> onDispatchedPosts(ISFSObject response) {

		int wall_key = -1;
		if (response.containsKey("wall_id")) {
			wall_key = response.getInt("wall_id");
		}
		int thread_key = -1;
		if(response.containsKey("thread_id")) {
			thread_key = response.getInt("thread_id");
		}

		//  construct post objects now
		List<WallPost> newDockedPosts = new ArrayList<WallPost>();

		boolean foundAnother = true;
		for(int i = 0; i < 1500; i++) {

			foundAnother = false;
			if(response.containsKey("post_id_" +i)) {
				foundAnother = true;
			}
			if(!foundAnother) {
				// nothing more to load, no more posts were found
				break;
			}
			// this response contains the necessary information to build the post object in the client now
			// store in wall now
			if(response.containsKey("wall_id_" + i)) {
				wall_key = response.getInt("wall_id_" + i); // may be different than first wall_id
			}
			Wall wall = getWall(wall_key);
			// Like the wall id, a per-item thread id carries over to later items.
			if(response.containsKey("thread_id_" + i)) {
				thread_key = response.getInt("thread_id_" + i);
			}
			// The parent thread is resolved inside the wall chosen for this item, so posts from
			// different walls or threads can share one response.
			WallThread parentThread = wall.getWallThread(thread_key);
			String content = response.getUtfString("content_" + i);
			int id = response.getInt("post_id_" + i);
			int orderId = response.getInt("p_o_id_" + i);
			int likes = response.getInt("l_c_" + i);
			int responses = response.getInt("rc_" + i);
			long timeLong = response.getLong("cr_t_" + i);

			boolean hasFavorited = response.getBool("fav_" + i);
			boolean isSticky = response.getBool("sticky_" + i);

			String imagePath = response.getUtfString("im_pa_" + i);

			// user information
			String iconName = response.getUtfString("av_cr_" + i);
			String creatorName = response.getUtfString("un_cr_" + i);
			int userId = response.getInt("uid_c_" + i);
			UserCG creator = engine.initializer.getUser(userId);
			creator.setUsername(creatorName);
			creator.updateAvatarInfo(iconName, timeLong);

			WallPost newPost = parentThread.getWallPost(id);
			newPost.setOrderId(orderId);
			newPost.setContent(content);
			newPost.setCreator(creator);
			newPost.setResponseCount(responses);
			newPost.setLikeCount(likes);
			newPost.setSticky(isSticky);
			newPost.setFavorite(hasFavorited);

			// The path is always stored, even when empty, but the image object is created only
			// once per post.
			newPost.setImagePath(imagePath);
			if(imagePath.length() > 0 && newPost.getImage() == null) {
				PostFeatureImage featureImage = new PostFeatureImage(engine);
				featureImage.setImageName(imagePath);
				engine.assetCacher.loadPostFeatureImage(imagePath, featureImage);
				newPost.setImage(featureImage);
			}
			// add to new posts
			newDockedPosts.add(newPost);

		}

		return newDockedPosts;

	}

	/**
	 * Response parsing is left to the Wall, and this handler requires a top-level wall_id.
	 */
	public void onResponsesRequestReceived(ISFSObject response) {

		SmartLog.log("WallManager onResponsesRequestReceived(): ", SmartLog.LogFocus.PM);
		Wall wall = getWall(response.getInt("wall_id"));
		List<WallResponse> responses = wall.onDispatchedResponses(response);
		engine.game.onNewPostResponses(responses);

	}

	/**
	 * Never returns null; an unknown key creates a Wall with that id and caches it, so later calls
	 * return the same instance.
	 */
	public Wall getWall(int key) {

		Wall wall = null;
		if(allWalls.containsKey(key)) {
			wall = allWalls.get(key);// fetch the cached wall requested
		}else{
			wall = new Wall(engine);// make a new wall and cache for future use
			wall.setId(key);
			allWalls.put(key, wall);
		}
		return wall;

	}

	/**
	 * After the server confirms a new thread, this starts any pending feature-picture upload for
	 * it, marks the thread as a favourite and reloads the top threads. The reload starts from
	 * currentTopThreadsIndex and uses netManager's page size.
	 */
	public void onSubmitThreadSuccess(ISFSObject response) {

		// thread creation was successful and server has responded with the new thread's id
		// set now in the client as well
		SmartLog.log("WallManager onSubmitThreadSuccess()");
		int threadId = response.getInt("th_id_nu");
		int wallId = response.getInt("w_id");
		engine.assetUploader.checkThreadFeaturePickUpload(threadId, wallId);
		WallThread thread = getWall(wallId).getWallThread(threadId);
		engine.netManager.setFavoriteThread(thread, true, true);
		engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), 
				engine.wallManager.getThreadIndex(), engine.netManager.getWallPageSize());


	}

	/**
	 * Starts any pending picture upload for the new post and marks the post as a favourite through
	 * its wall and thread.
	 */
	public void onSubmitPostSuccess(ISFSObject response) {
		int threadId = response.getInt("th_id_nu");
		int wallId = response.getInt("w_id");
		int postId = response.getInt("po_id");
		engine.assetUploader.checkPostFeaturePickUpload(postId, threadId, wallId);
		WallPost post = getWall(wallId).getWallThread(threadId).getWallPost(postId);
		engine.netManager.setFavoritePost(post, true);
	}

	/**
	 * Only starts a pending picture upload. The response is not looked up or marked as a
	 * favourite.
	 */
	public void onSubmitResponseSuccess(ISFSObject response) {
		int responseId = response.getInt("re_id");
		int threadId = response.getInt("th_id");
		int wallId = response.getInt("w_id");
		int postId = response.getInt("po_id");
		engine.assetUploader.checkResponseFeaturePickUpload(responseId, postId, threadId, wallId);
	}

	public void onThreadClicked() {
		engine.game.viewThread();
	}

	public WallThread getFocusWallThread() {
		return focusWallThread;
	}

	public void setFocusWallThread(WallThread focusWallThread) {
		this.focusWallThread = focusWallThread;
	}

	public void setFocusWallPost(WallPost focusWallPost) {
		this.focusWallPost = focusWallPost;
	}

	public WallPost getFocusWallPost() {
		return focusWallPost;
	}

	public int getThreadIndex() {
		return currentTopThreadsIndex;
	}

	public int getFavThreadIndex() {
		return currentFavThreadsIndex;
	}
	
	/**
	 * Returns 1 or -1, and starts at 1 before any paging.
	 */
	public float getLastWallThreadPageDirection() {
		return wallThreadPageDirection;
	}
	
	public float getLastFavThreadPageDirection() {
		return favThreadPageDirection;
	}
	
	public void setFocusWallResponse(WallResponse response) {
		focusWallResponse = response;
	}
	
	public WallResponse getFocusWallResponse() {
		return focusWallResponse;
	}
}
