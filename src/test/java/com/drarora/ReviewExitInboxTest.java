/*
 * Drives the connected game through its message inbox, the review request and the exit dialog by
 * tapping real buttons and pressing Escape. The tests check bubble counts, preferences, calls on
 * the mocked ActionResolver and the connection state. Because stayThenExitEndsTheProgram stops the
 * headless application, no test can run after it in this JVM.
 */
package com.drarora;

import static com.drarora.TestApp.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.BubbleGuide.BubbleType;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens' buttons are package-private in com.drarora.ui.fragments, so they are read by reflection. Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReviewExitInboxTest {

	static EngineController engine;

	@BeforeClass
	public static void login() {
		engine = engine();
		waitFor(() -> engine.netManager.isConnected());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(FragmentStateType type, String name) {
		FragmentBase fragment = fragment(type);
		try {
			Field field = fragment.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(fragment);
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void inboxShowsUnreadCountThenMarksRead() {
		// Two unread messages must arrive before the menu is tapped; opening the inbox brings the
		// count to 0.
		waitFor(() -> engine.bubbleGuide.getCount(BubbleType.MESSAGE_MENU) == 2);
		tap((Button) field(FragmentStateType.MESSAGE_MENU, "menu"));
		assertTrue(isOpen(FragmentStateType.MESSAGES));
		waitFor(() -> engine.bubbleGuide.getCount(BubbleType.MESSAGE_MENU) == 0);
		List<String> lines = call(() -> {
			List<String> shown = new ArrayList<String>();
			for(ChatMessage message : ReviewExitInboxTest.<List<ChatMessage>>field(FragmentStateType.MESSAGES, "messages")) {
				shown.add(message.sender.username + ": " + message.text);
			}
			return shown;
		});
		// The comparison is line by line, so the order of the messages matters.
		assertEquals(List.of("admin: Welcome to the board!", "mod: Please read the rules."), lines);
		key(Input.Keys.ESCAPE);
		waitFor(() -> !fragment(FragmentStateType.MESSAGES).isOpen);
	}

	static void showReview() {
		// A near-zero delay lets the review popup open within the next frames.
		run(() -> game.reviewDelay = 0.01f);
		waitFor(() -> fragment(FragmentStateType.REVIEW).isOpen);
	}

	@Test
	public void reviewCloseOnlyClosesAndOkayRates() {
		// Set true first; closing must leave it true, while the okay button clears it.
		run(() -> engine.userPrefs.setShouldShowReviewRequest(true));
		showReview();
		tap((Button) field(FragmentStateType.REVIEW, "close"));
		waitFor(() -> !fragment(FragmentStateType.REVIEW).isOpen);
		verify(resolver, never()).startRate();
		assertTrue(call(() -> engine.userPrefs.getShouldShowReviewRequest()));

		showReview();
		tap((Button) field(FragmentStateType.REVIEW, "yep"));
		verify(resolver).startRate();
		assertFalse(call(() -> engine.userPrefs.getShouldShowReviewRequest()));
		waitFor(() -> !fragment(FragmentStateType.REVIEW).isOpen);
	}

	@Test
	public void stayThenExitEndsTheProgram() {
		// no popup an earlier failed test left open takes the Escape
		run(() -> {
			// Loops over a copy, so closing popups can change openFragments without disturbing the
			// loop.
			for(FragmentBase open : new ArrayList<FragmentBase>(engine.fragmentManager.openFragments)) {
				if(open instanceof PopupFragmentBase) {
					open.setFullyClosed();
				}
			}
		});
		key(Input.Keys.ESCAPE);
		assertTrue(isOpen(FragmentStateType.EXIT));
		// Declining closes only the dialog, and the connection stays up.
		tap((Button) field(FragmentStateType.EXIT, "naw"));
		waitFor(() -> !fragment(FragmentStateType.EXIT).isOpen);
		assertTrue(call(() -> engine.netManager.isConnected()));

		key(Input.Keys.ESCAPE);
		assertTrue(isOpen(FragmentStateType.EXIT));
		Button yep = field(FragmentStateType.EXIT, "yep");
		Rectangle bounds = call(() -> new Rectangle(yep.bounds));
		// TestApp.tap's steps, without waiting for frames after the release: it is the program's last
		run(() -> {
			input.x = (int) (bounds.x + bounds.width / 2);
			input.y = (int) (height - bounds.y - bounds.height / 2);
			input.touched = true;
			input.justTouched = true;
		});
		frames(1);
		run(() -> input.justTouched = false);
		frames(2);
		run(() -> input.touched = false);
		// Uses await, not waitFor, because the render thread is gone and nothing could run a
		// posted check. The program has ended once no thread named HeadlessApplication remains.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HeadlessApplication")));
		// Read directly on the test thread for the same reason.
		assertFalse(engine.netManager.isConnected());
	}
}
