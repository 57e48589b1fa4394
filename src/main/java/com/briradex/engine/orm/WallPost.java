/*
 * Client-side record of one post in a wall thread, reached through WallThread.getWallPost, and the
 * parent of its responses. Responses live in a map keyed by id, so getWallResponse returns the
 * same object for a repeated id, and Wall.onDispatchedResponses fills each one in place.
 * getResponses lists them in the order they were first seen. The other fields are plain values
 * with setters.
 */
package com.briradex.engine.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WallPost {

	WallThread thread;
	int id, orderId, likeCount, responseCount;
	String content = "", imagePath = "";
	UserCG creator;
	boolean sticky, favorite;
	PostFeatureImage image;
	/**
	 * A LinkedHashMap keeps insertion order, so a response seen again keeps its first position
	 * instead of moving to the end.
	 */
	Map<Integer, WallResponse> responses = new LinkedHashMap<Integer, WallResponse>();

	public WallPost(WallThread thread, int id) {
		this.thread = thread;
		this.id = id;
	}

	/**
	 * Fetches the response with this id, registering a new one on first use.
	 */
	public WallResponse getWallResponse(int responseId) {
		WallResponse response = responses.get(responseId);
		// A null lookup means this id is new; the fresh response starts with order id 0 and empty
		// content and image path.
		if(response == null) {
			response = new WallResponse(responseId);
			responses.put(responseId, response);
		}
		return response;
	}

	/** The responses known so far, in the order they arrived. */
	public synchronized List<WallResponse> getResponses() {
		// A new list is returned, so later additions to the map do not show up in it, and changes
		// to the list never reach the map.
		return new ArrayList<WallResponse>(responses.values());
	}

	public WallThread getThread() { return thread; }
	public int getId() { return id; }
	public int getOrderId() { return orderId; }
	public void setOrderId(int orderId) { this.orderId = orderId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public UserCG getCreator() { return creator; }
	public void setCreator(UserCG creator) { this.creator = creator; }
	public int getLikeCount() { return likeCount; }
	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
	public int getResponseCount() { return responseCount; }
	public void setResponseCount(int responseCount) { this.responseCount = responseCount; }
	public boolean isSticky() { return sticky; }
	public void setSticky(boolean sticky) { this.sticky = sticky; }
	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public PostFeatureImage getImage() { return image; }
	public void setImage(PostFeatureImage image) { this.image = image; }
}
