/*
 * Each test method runs in name order and shares the static engine and fragment handles that
 * startApp sets up once, so every step starts from the state the previous step left. Test b joins
 * General, test c sends the room's first chat, test d adds more chats, and test e taps the first
 * chat. Reads and writes of engine or fragment state go through TestApp.call or TestApp.run, and
 * the tests wait with TestApp.waitFor wherever a result arrives later from the server.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.slides.Slide;
import com.briradex.engine.ui.slides.SlideChat;
import com.drarora.TestApp;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One flow: a chat refused outside a room, joining General, chatting there, reporting a sender. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomChatTest {

	static EngineController engine;
	static ChatFragment chat;
	static RoomHeaderFragment header;
	static RoomListFragment roomList;

	@BeforeClass
	public static void startApp() {
		engine = TestApp.start().engine;
		chat = (ChatFragment) TestApp.fragment(FragmentStateType.CHAT);
		header = (RoomHeaderFragment) TestApp.fragment(FragmentStateType.ROOM_HEADER);
		roomList = (RoomListFragment) TestApp.fragment(FragmentStateType.ROOM_LIST);
		// The room list must hold all three rooms before test b looks up the General button by
		// name.
		TestApp.waitFor(() -> roomList.rooms.size() == 3);
	}

	static String alertAfterSubmit(String text) {
		return TestApp.call(() -> {
			// The alert is cleared first, so an alert from an earlier step is never returned; a
			// submit that raises no alert gives null.
			engine.alertManager.alertText = null;
			chat.textField.setContent(text);
			chat.validateAndSubmit();
			// a refused text stays as the draft; the next step starts from an empty field
			chat.textField.setContent("");
			return engine.alertManager.alertText;
		});
	}

	static int chatCount() {
		return TestApp.call(() -> engine.roomManager.getCurrentChats().size());
	}

	@Test
	public void a_chatOutsideARoomIsRefused() {
		assertEquals("You must join a room to chat! (top right menu)", alertAfterSubmit("hello"));
	}

	@Test
	public void b_headerAndLineMenuOpenTheRoomListWhichJoinsGeneral() {
		// The menu bounds are copied into a new Rectangle inside call, so tap gets a snapshot
		// rather than the live bounds object.
		TestApp.tap(TestApp.call(() -> new Rectangle(((LineMenuFragment) TestApp.fragment(FragmentStateType.TOP_RIGHT_LINE_MENU)).menu.bounds)));
		assertTrue(TestApp.isOpen(FragmentStateType.ROOM_LIST));
		TestApp.key(Input.Keys.ESCAPE);
		// The list closes on Escape, and the wait keeps the next tap from landing on the list
		// while it is still open.
		TestApp.waitFor(() -> !roomList.isOpen);

		TestApp.tap(header.roomLabel);
		assertTrue(TestApp.isOpen(FragmentStateType.ROOM_LIST));
		// The General index is found by name rather than by position; if no room matched, -1 would
		// make roomButtons.get throw.
		int general = TestApp.call(() -> {
			for(int i = 0; i < roomList.rooms.size(); i++) {
				if(roomList.rooms.get(i).getName().equals("General")) {
					return i;
				}
			}
			return -1;
		});
		TestApp.tap(TestApp.call(() -> roomList.roomButtons.get(general)));
		assertFalse(TestApp.isOpen(FragmentStateType.ROOM_LIST));
		// The header label changes only after the join comes back, so this waits instead of
		// asserting at once.
		TestApp.waitFor(() -> "General 1/20".equals(header.currentLabel));
		assertEquals("General", TestApp.call(() -> engine.roomManager.getCurrentRoom().getName()));
	}

	@Test
	public void c_typedChatComesBackFromTheServer() {
		TestApp.tap(TestApp.call(() -> new Rectangle(chat.textField.getBounds())));
		assertTrue(TestApp.call(() -> chat.textField.isHasFocus()));
		TestApp.type("hello there");
		TestApp.tap(TestApp.call(() -> chat.chat));
		// This is the first chat in General, so the list reaches size 1 only once the server has
		// echoed the message back.
		TestApp.waitFor(() -> engine.roomManager.getCurrentChats().size() == 1);
		ChatMessage message = TestApp.call(() -> engine.roomManager.getCurrentChats().get(0));
		assertEquals("hello there", message.text);
		assertEquals("guest", message.sender.username);
		assertEquals(1, (int) TestApp.call(() -> chat.chatPane.slides.size()));
		assertTrue(TestApp.call(() -> chat.chatPane.slides.get(0)) instanceof SlideChat);
		assertEquals("", TestApp.call(() -> chat.textField.getContent()));
		// A successful send also clears the field and drops focus, which test d relies on when it
		// taps the field again.
		assertFalse(TestApp.call(() -> chat.textField.isHasFocus()));
	}

	@Test
	public void d_validateAndSubmitRules() {
		String lengthAlert = "Posts must be between 2 and 165 characters.";
		assertEquals(lengthAlert, alertAfterSubmit("a"));
		// the field stops at 165 characters; the check is met with a longer limit
		TestApp.run(() -> chat.textField.setMaxChars(200));
		assertEquals(lengthAlert, alertAfterSubmit("x".repeat(166)));
		TestApp.run(() -> chat.textField.setMaxChars(165));
		// newlines are stripped; the refused texts, sent first, would have come back first
		int before = chatCount();
		alertAfterSubmit("two\nlines");
		TestApp.waitFor(() -> engine.roomManager.getCurrentChats().size() == before + 1);
		assertEquals("twolines", TestApp.call(() -> engine.roomManager.getCurrentChats().get(before).text));

		// Escape while typing drops the draft and the keyboard, and is not passed on to EXIT
		TestApp.tap(TestApp.call(() -> new Rectangle(chat.textField.getBounds())));
		TestApp.type("draft");
		assertEquals("draft", TestApp.call(() -> chat.textField.getContent()));
		TestApp.key(Input.Keys.ESCAPE);
		assertEquals("", TestApp.call(() -> chat.textField.getContent()));
		assertFalse(TestApp.call(() -> chat.textField.isHasFocus()));
		assertFalse(TestApp.isOpen(FragmentStateType.EXIT));
	}

	@Test
	public void e_tapOnAChatMessageReportsItsSender() {
		// The waiting step guards against slides that are still being built from the chats of test
		// c.
		TestApp.waitFor(() -> !chat.chatPane.slides.isEmpty());
		Slide slide = TestApp.call(() -> chat.chatPane.slides.get(0));
		TestApp.tap(TestApp.call(() -> new Rectangle(slide.bounds)));
		assertTrue(TestApp.isOpen(FragmentStateType.REPORT));
		// assertSame checks that the reported user is the very object held as the first message's
		// sender, not merely an equal one.
		assertSame(TestApp.call(() -> engine.roomManager.getCurrentChats().get(0).sender), TestApp.call(() -> engine.state.focusUser));
	}
}
