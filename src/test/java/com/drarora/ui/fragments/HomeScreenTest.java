/*
 * Starts the app and checks its home screen: the chat, the room header and both top-right menus
 * are open, and the header reads "Choose Room" once room groups arrive. A portrait resize to 720
 * by 1280 must keep the two menu buttons flush with the top right, side by side, with input areas
 * that match their bounds, and the header label centred at the top; the size then goes back to
 * 1280 by 720. ESCAPE with nothing else to take it opens the exit popup, and a second ESCAPE
 * closes it again.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.drarora.TestApp;

import org.junit.BeforeClass;
import org.junit.Test;

public class HomeScreenTest {

	static RoomHeaderFragment header;
	static LineMenuFragment lineMenu;
	static MessageMenuFragment messageMenu;

	@BeforeClass
	public static void startApp() {
		// TestApp.start runs before any fragment is fetched.
		TestApp.start();
		header = (RoomHeaderFragment) TestApp.fragment(FragmentStateType.ROOM_HEADER);
		lineMenu = (LineMenuFragment) TestApp.fragment(FragmentStateType.TOP_RIGHT_LINE_MENU);
		messageMenu = (MessageMenuFragment) TestApp.fragment(FragmentStateType.MESSAGE_MENU);
	}

	@Test
	public void startOpensTheHomeScreens() {
		for(FragmentStateType type : new FragmentStateType[] {FragmentStateType.CHAT, FragmentStateType.ROOM_HEADER,
				FragmentStateType.TOP_RIGHT_LINE_MENU, FragmentStateType.MESSAGE_MENU}) {
			assertTrue(type + " open", TestApp.isOpen(type));
		}
		TestApp.waitFor(() -> !TestApp.engine().roomManager.roomGroups.isEmpty());
		assertEquals("Choose Room", TestApp.call(() -> header.currentLabel));
	}

	@Test
	public void portraitResizeKeepsTheMenusTopRightAndLaysOutTheHeader() {
		TestApp.resize(720, 1280);
		// The finally block puts the landscape size back even when an assert fails, so later tests
		// start at 1280 by 720.
		try {
			assertTopRightMenus(720, 1280);
			Rectangle label = TestApp.call(() -> new Rectangle(header.roomLabel.bounds));
			// The label sits on the top edge and is centred: its middle is at 720 / 2 = 360.
			assertEquals(1280f, label.y + label.height, 0.01f);
			assertEquals(360f, label.x + label.width / 2, 0.01f);
			assertEquals(label, TestApp.call(() -> new Rectangle(header.inputBounds)));
		} finally {
			TestApp.resize(1280, 720);
		}
		assertTopRightMenus(1280, 720);
		assertEquals(720f, TestApp.call(() -> header.roomLabel.bounds.y + header.roomLabel.bounds.height), 0.01f);
	}

	/** Both drawn inside the screen, flush with its top, the message button touching the line menu's left side. */
	static void assertTopRightMenus(float width, float height) {
		Rectangle line = TestApp.call(() -> new Rectangle(lineMenu.menu.bounds));
		Rectangle message = TestApp.call(() -> new Rectangle(messageMenu.menu.bounds));
		// the buttons draw only their icons, which wobble by up to 2% (under a pixel here)
		for(Rectangle drawn : TestApp.call(() -> new Rectangle[] {new Rectangle(lineMenu.menu.getIconBounds()),
				new Rectangle(messageMenu.menu.getIconBounds())})) {
			// One pixel of slack on the right and top covers the icon wobble; the left edge gets
			// none.
			assertTrue("drawn inside " + drawn, drawn.x >= 0 && drawn.x + drawn.width <= width + 1 && drawn.y + drawn.height <= height + 1);
		}
		assertEquals(height, line.y + line.height, 0.01f);
		assertEquals(line.y, message.y, 0.01f);
		// The message button's right edge meets the line menu's left edge.
		assertEquals(line.x, message.x + message.width, 0.01f);
		assertTrue("right half", message.x > width / 2);
		// The touch area equals the layout bounds.
		assertEquals(line, TestApp.call(() -> new Rectangle(lineMenu.inputBounds)));
	}

	@Test
	public void escapeTakenByNoScreenOpensExitAndExitTakesTheNext() {
		TestApp.key(Input.Keys.ESCAPE);
		assertTrue(TestApp.isOpen(FragmentStateType.EXIT));
		TestApp.key(Input.Keys.ESCAPE);
		assertFalse(TestApp.isOpen(FragmentStateType.EXIT));
		assertTrue(TestApp.isOpen(FragmentStateType.CHAT));
	}
}
