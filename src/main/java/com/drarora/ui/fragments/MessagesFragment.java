/*
 * A popup listing the user's inbox, with each message drawn as its sender's name over its wrapped
 * text, from the top down. A fresh open asks the net manager for the inbox and marks it read. The
 * answer arrives through setMessages, which ChatGame.onInboxReceived calls. A reopen, as on
 * resize, only lays the popup out again.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's inbox from the server; opening it marks the messages read.
 */
public class MessagesFragment extends PopupFragmentBase {

	Button close;
	List<ChatMessage> messages;

	public MessagesFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		// The list starts empty, so render shows "No messages" until the server answers.
		messages = new ArrayList<ChatMessage>();
	}

	@Override
	public void init() {
		super.init();
		close = newCloseButton();
		setBanner("Messages", Colors.get("banner"));
	}

	@Override
	public void open(boolean reopen) {
		super.open(reopen);
		if(engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
		}
		placeCloseButton(close);
		sizeBanner();
		// Only a fresh open contacts the server; the reopen after a resize does not.
		if(!reopen) {
			engine.netManager.getInbox();
			engine.netManager.markInboxRead();
		}
	}

	public void setMessages(List<ChatMessage> messages) {
		// The list passed in is kept as it is, not copied.
		this.messages = messages;
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		close.render(batch, delta);
		// Drawing starts 0.13 mindim below the popup's top, under the banner.
		float y = currentBounds.y + currentBounds.height - engine.mindim * 0.13f;
		float x = currentBounds.x + currentBounds.width * 0.06f;
		float width = currentBounds.width * 0.88f;
		if(messages.isEmpty()) {
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 0.6f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			engine.game.assetProvider.fontMain.draw(batch, "No messages", x, y, width, Align.center, true);
		}
		for(ChatMessage message : messages) {
			engine.game.assetProvider.fontMain.setColor(0.4f, 0.8f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			engine.game.assetProvider.fontMain.draw(batch, message.sender.getTrimmedUsername(), x, y, width, Align.left, false);
			// The message text starts 1.1 line heights below the sender's name.
			y -= engine.game.assetProvider.fontMain.getLineHeight() * 1.1f;
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			// draw returns the layout of the wrapped text; its height plus a 0.03 mindim gap moves
			// y down to the next message.
			y -= engine.game.assetProvider.fontMain.draw(batch, message.text, x, y, width, Align.left, true).height + engine.mindim * 0.03f;
		}
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if(close.checkInputWide()) {
			close();
		}
	}
}
