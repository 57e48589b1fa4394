/*
 * One chat line: its sender and its text.
 */
package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

public class ChatMessage {

	public UserCG sender;
	public String text;

	public ChatMessage(UserCG sender, String text) {
		this.sender = sender;
		this.text = text;
	}
}
