/*
 * Holds one response's id, order id, text, creator, image path and loaded image. WallPost creates
 * it by id, and Wall.onDispatchedResponses fills in the rest.
 */
package com.briradex.engine.orm;

public class WallResponse {

	/**
	 * The id is fixed at construction; orderId stays 0 until it is set.
	 */
	int id, orderId;
	String content = "", imagePath = "";
	UserCG creator;
	ResponseFeatureImage image;

	public WallResponse(int id) {
		this.id = id;
	}

	public int getId() { return id; }
	public int getOrderId() { return orderId; }
	public void setOrderId(int orderId) { this.orderId = orderId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public UserCG getCreator() { return creator; }
	public void setCreator(UserCG creator) { this.creator = creator; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public ResponseFeatureImage getImage() { return image; }
	public void setImage(ResponseFeatureImage image) { this.image = image; }
}
