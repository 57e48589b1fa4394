/*
 * One thread on a Wall, created by Wall.getWallThread, and the parent of its posts. getWallPost
 * keeps one WallPost per id and creates it on first request, so repeated server data for an id
 * updates the same object. The map has no ordering. The other fields are plain values with
 * setters, and colorHex holds a default colour string until it is set.
 */
package com.briradex.engine.orm;

import java.util.HashMap;
import java.util.Map;

public class WallThread {

	Wall wall;
	int id, orderId, likeCount, postCount;
	String name = "", colorHex = "27abc7";
	UserCG creator;
	boolean favorite;
	ThreadFeatureImage threadFeatureImage;
	/**
	 * Unlike WallPost's responses, this HashMap keeps no order, so any display order has to come
	 * from each post's orderId.
	 */
	Map<Integer, WallPost> posts = new HashMap<Integer, WallPost>();

	public WallThread(Wall wall, int id) {
		this.wall = wall;
		this.id = id;
	}

	/**
	 * Fetches the post with this id, registering a new one on first use.
	 */
	public WallPost getWallPost(int postId) {
		WallPost post = posts.get(postId);
		if(post == null) {
			// The post is built with this thread as its parent, so WallPost.getThread leads back
			// up to the Wall.
			post = new WallPost(this, postId);
			posts.put(postId, post);
		}
		return post;
	}

	public Wall getWall() { return wall; }
	public int getId() { return id; }
	public int getOrderId() { return orderId; }
	public void setOrderId(int orderId) { this.orderId = orderId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getColorHex() { return colorHex; }
	public void setColorHex(String colorHex) { this.colorHex = colorHex; }
	public UserCG getCreator() { return creator; }
	public void setCreator(UserCG creator) { this.creator = creator; }
	public int getLikeCount() { return likeCount; }
	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
	public int getPostCount() { return postCount; }
	public void setPostCount(int postCount) { this.postCount = postCount; }
	public boolean isFavorite() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
	public ThreadFeatureImage getThreadFeatureImage() { return threadFeatureImage; }
	public void setThreadFeatureImage(ThreadFeatureImage image) { this.threadFeatureImage = image; }
}
