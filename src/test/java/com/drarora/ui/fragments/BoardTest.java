/*
 * Runs one user's pass through a room's board as ordered steps. JUnit sorts the test methods by
 * name, and each step starts from the screen, threads and posts the step before it left behind,
 * held in the static engine, wall and first. Steps act through TestApp taps, typing and key
 * presses, or call NetManager directly, then wait for the UI to show the result and read it back
 * via call. The helpers at the bottom find cards and slides by their text and read fields this
 * package cannot see by reflection; serverRoundTrip waits until GameServer has answered everything
 * sent so far.
 */
package com.drarora.ui.fragments;

import static com.drarora.TestApp.call;
import static com.drarora.TestApp.fragment;
import static com.drarora.TestApp.run;
import static com.drarora.TestApp.tap;
import static com.drarora.TestApp.type;
import static com.drarora.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.State;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ThreadCard;
import com.briradex.engine.ui.slides.Slide;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.drarora.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GameServer;

/** The board, as a user goes through it: one flow in named steps, each going on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest {

	static EngineController engine;
	static WallOverviewFragment wall;
	/**
	 * Set by the step that creates "First thread" and read by later steps, so running a later step
	 * on its own leaves it null.
	 */
	static WallThread first;

	/**
	 * Runs once before the steps; the WALL fragment is fetched here although the board is only
	 * opened by the first step.
	 */
	@BeforeClass
	public static void start() {
		engine = TestApp.engine();
		wall = (WallOverviewFragment) fragment(FragmentStateType.WALL);
	}

	@Test
	public void a_boardOpensFromTheRoomList() {
		RoomListFragment rooms = (RoomListFragment) fragment(FragmentStateType.ROOM_LIST);
		// The room list is used only once both room groups have arrived.
		waitFor(() -> rooms.groups.size() == 2);
		tap(((LineMenuFragment) fragment(FragmentStateType.TOP_RIGHT_LINE_MENU)).menu);
		settled(FragmentStateType.ROOM_LIST);
		// The board button is taken at Lobby's index in groups, so boardButtons is expected to be
		// in the same order as groups.
		int lobby = call(() -> rooms.groups.indexOf(engine.roomManager.roomGroups.get("Lobby")));
		tap(call(() -> rooms.boardButtons.get(lobby)));
		settled(FragmentStateType.WALL);
		assertEquals(State.StateType.WALL, call(() -> engine.state.stateType));
		assertEquals("Lobby", call(() -> engine.wallManager.getFocusRoomGroup().getName()));
		// Opening the board also closes the room list.
		assertFalse(TestApp.isOpen(FragmentStateType.ROOM_LIST));
	}

	@Test
	public void b_newThreadBecomesAStarredCard() {
		NewThreadFragment popup = (NewThreadFragment) fragment(FragmentStateType.NEW_THREAD);
		tap(wall.newThread);
		settled(FragmentStateType.NEW_THREAD);
		// The title field has focus as the popup opens, which is why type needs no tap on it
		// first.
		assertTrue(call(() -> popup.titleField.isHasFocus()));
		type("First thread");
		tap(popup.submit);
		waitFor(() -> card(wall.wallThreadTable, "First thread") != null);
		ThreadCard card = call(() -> card(wall.wallThreadTable, "First thread"));
		// Kept for steps d, e, g and n, which reach the thread through this field.
		first = card.thread;
		assertTrue(call(() -> first.isFavorite()));
		// star is not visible here, so get reads the button and then its texture by reflection; a
		// thread the user created starts as a favourite.
		assertSame(engine.game.assetProvider.starFull, call(() -> get(get(card, "star"), "texture")));
		assertFalse(TestApp.isOpen(FragmentStateType.NEW_THREAD));
	}

	@Test
	public void c_laterThreadsArriveInOrderAsTheTablePagesForward() {
		CardTable table = wall.wallThreadTable;
		// Expected rows for perPage + 2 threads: First thread at 0, then Thread i at i - 1. With
		// perPage 4 that is Thread 2 to Thread 6 at 1 to 5, six rows in all.
		int perPage = call(() -> table.getCurrentPageCards());
		List<String> expected = new ArrayList<String>();
		expected.add("0 0 First thread");
		for(int i = 2; i <= perPage + 2; i++) {
			expected.add((i - 1) + " " + (i - 1) + " Thread " + i);
		}
		// more threads straight through NetManager; each answer reloads the first page
		run(() -> {
			for(int i = 2; i <= perPage + 2; i++) {
				engine.netManager.submitNewWallThread("Thread " + i, engine.wallManager.getFocusRoomGroup(), Color.ORANGE);
			}
		});
		// One round trip covers the submissions, and a second covers the first-page reloads that
		// their answers start.
		serverRoundTrip();
		serverRoundTrip();
		// Only the first page is loaded so far: ids 0 to perPage - 1, which is 0 to 3 with perPage
		// 4.
		assertEquals(perPage - 1, (int) call(() -> table.getLastActiveOrderId()));
		assertFalse(call(() -> table.isMaxReached()));
		TestApp.frames(3);
		// After a few frames the scroll check makes the table fetch the next page; the wait lasts
		// until the last loaded id is perPage + 1 (5 with perPage 4), after which isMaxReached
		// holds.
		run(table::checkScrollCallbacks);
		waitFor(() -> table.getLastActiveOrderId() == perPage + 1);
		assertTrue(call(() -> table.isMaxReached()));
		// card order id, its thread's order id, its name
		assertEquals(expected, call(() -> {
			List<String> shown = new ArrayList<String>();
			for(ThreadCard card : activeCards(table)) {
				shown.add(card.getOrderId() + " " + card.thread.getOrderId() + " " + card.thread.getName());
			}
			return shown;
		}));
	}

	@Test
	public void d_theStarOnACardTogglesAFavourite() {
		// the writer's own threads start starred: First thread goes off and on, Thread 2 off
		star("First thread");
		assertFalse(call(() -> first.isFavorite()));
		star("First thread");
		assertTrue(call(() -> first.isFavorite()));
		star("Thread 2");
		assertFalse(call(() -> card(wall.wallThreadTable, "Thread 2").thread.isFavorite()));
		// An unstarred card shows the empty star texture.
		assertSame(engine.game.assetProvider.starEmpty,
				call(() -> get(get(card(wall.wallThreadTable, "Thread 2"), "star"), "texture")));
	}

	@Test
	public void e_aCardOpensItsThread() {
		// Waiting for the card to stop moving keeps its bounds still, and the rectangle is copied
		// inside call so the tap uses the bounds as read at that moment.
		ThreadCard card = settledCard("First thread");
		tap(call(() -> new Rectangle(card.bounds)));
		// The thread view counts as shown only once its scroller has fully slid in.
		onTab(wall.threadScroller);
		assertSame(wall.threadTab, call(() -> wall.focusTab));
		assertSame(first, call(() -> engine.wallManager.getFocusWallThread()));
	}

	@Test
	public void f_newPostChecksItsLengthThenShows() {
		NewPostFragment popup = (NewPostFragment) fragment(FragmentStateType.NEW_POST);
		tap(wall.newPost);
		settled(FragmentStateType.NEW_POST);
		type("abc");
		tap(popup.submit);
		// Three characters fall under the five-character minimum the alert names; the popup stays
		// open until ESCAPE closes it, and nothing is posted.
		assertEquals("Message must be between 5 and 345 characters.", call(() -> engine.alertManager.alertText));
		assertTrue(TestApp.isOpen(FragmentStateType.NEW_POST));
		TestApp.key(Input.Keys.ESCAPE);
		waitFor(() -> !popup.isOpen);
		assertNull(call(() -> slide(wall.postsPane, "abc")));

		// The second try has eleven characters, inside the allowed range, so the post appears and
		// the popup closes.
		tap(wall.newPost);
		settled(FragmentStateType.NEW_POST);
		type("Hello board");
		tap(popup.submit);
		waitFor(() -> slide(wall.postsPane, "Hello board") != null);
		assertFalse(TestApp.isOpen(FragmentStateType.NEW_POST));
	}

	@Test
	public void g_topAndBottomJump() {
		// two more posts, straight through NetManager, one after the other
		run(() -> engine.netManager.submitNewWallPost("Second post", first, false, ""));
		// Each wait also checks the slide count, so the next post is sent only once the previous
		// one is shown, which fixes the order of the three posts.
		waitFor(() -> wall.postsPane.slides.size() == 2 && slide(wall.postsPane, "Second post") != null);
		run(() -> engine.netManager.submitNewWallPost("Third post", first, false, ""));
		waitFor(() -> wall.postsPane.slides.size() == 3 && slide(wall.postsPane, "Third post") != null);
		TestApp.frames(3);
		// Layout gets a few frames first, so the first post's top edge is a settled starting
		// point.
		float startTop = call(() -> postTop(0));
		tap(wall.navBottom);
		assertTrue(call(() -> postTop(0)) > startTop);
		// the last post's bottom edge is on screen
		assertTrue(call(() -> postTop(2) - wall.postsPane.slides.get(2).bounds.height - wall.threadScroller.bounds.y) > -0.5f);
		tap(wall.navTop);
		// navTop puts the first post back where it started, within half a pixel.
		assertEquals(startTop, call(() -> postTop(0)), 0.5f);
	}

	@Test
	public void h_aResponseShowsUnderItsPost() {
		NewResponseFragment popup = (NewResponseFragment) fragment(FragmentStateType.NEW_RESPONSE);
		SlideWallPost slide = call(() -> slide(wall.postsPane, "Hello board"));
		// The respond button is private to the slide, so it is read by reflection; tapping it
		// makes this post the focus post.
		tap((Button) call(() -> get(slide, "respond")));
		settled(FragmentStateType.NEW_RESPONSE);
		assertSame(slide.post, call(() -> engine.wallManager.getFocusWallPost()));
		type("Nice post");
		tap(popup.submit);
		waitFor(() -> {
			SlideWallPost shown = slide(wall.postsPane, "Hello board");
			// subs is the slide's private list of response rows; the wait ends when it holds
			// exactly the one response.
			return shown != null && ((List<?>) get(shown, "subs")).size() == 1;
		});
		assertEquals("Nice post", call(() -> slide.post.getResponses().get(0).getContent()));
	}

	@Test
	public void i_likeButtonsTellTheServer() {
		// a new post is liked by its writer: Hello board goes off and on, Second post off
		WallPost hello = like("Hello board", true);
		like("Hello board", false);
		WallPost second = like("Second post", true);
		// the counts, also once the server's answers (which carry its count) are in
		serverRoundTrip();
		assertEquals(1, (int) call(() -> hello.getLikeCount()));
		assertEquals(0, (int) call(() -> second.getLikeCount()));
	}

	@Test
	public void j_backFromTheThreadReturnsToTheCards() {
		// ESCAPE in the thread view goes back to the cards tab.
		TestApp.key(Input.Keys.ESCAPE);
		onTab(wall.wallScroller);
		assertNotNull(call(() -> card(wall.wallThreadTable, "First thread")));
	}

	@Test
	public void k_thePostsTabShowsTheLikedPosts() {
		tap(wall.likedPostsTab);
		onTab(wall.likedPostsScroller);
		// one answer brings them all
		waitFor(() -> !wall.likedPostsPane.slides.isEmpty());
		List<String> liked = call(() -> {
			List<String> texts = new ArrayList<String>();
			for(Slide s : wall.likedPostsPane.slides) {
				texts.add(((SlideWallPost) s).post.getContent());
			}
			return texts;
		});
		// Third post was never toggled, so it stays liked from its creation, while Second post was
		// unliked in step i; the order asserted is Hello board, then Third post.
		assertEquals(Arrays.asList("Hello board", "Third post"), liked);
		TestApp.key(Input.Keys.ESCAPE);
		onTab(wall.wallScroller);
	}

	@Test
	public void l_theFavouritesTabShowsTheStarredThreads() {
		tap(wall.favThreadsTab);
		onTab(wall.favThreadsScroller);
		// Waits for any card to show, then checks that First thread (starred again in step d) is
		// there and Thread 2 (unstarred) is not.
		waitFor(() -> !activeCards(wall.favThreadTable).isEmpty());
		assertNotNull(call(() -> card(wall.favThreadTable, "First thread")));
		assertNull(call(() -> card(wall.favThreadTable, "Thread 2")));
	}

	@Test
	public void m_backLeavesTheBoard() {
		// The first ESCAPE only leaves the favourites tab; the second closes the board and returns
		// the state to HOME.
		TestApp.key(Input.Keys.ESCAPE);
		onTab(wall.wallScroller);
		assertTrue(TestApp.isOpen(FragmentStateType.WALL));
		TestApp.key(Input.Keys.ESCAPE);
		assertFalse(TestApp.isOpen(FragmentStateType.WALL));
		assertEquals(State.StateType.HOME, call(() -> engine.state.stateType));
	}

	@Test
	public void n_aResponseWhoseWriterIsUnknownStillDraws() {
		run(() -> {
			// Post 900 gets content and the user's own account as its writer, while its response
			// 901 gets only content, so the response has no writer set; the test passes as long as
			// layout and render throw nothing.
			WallPost post = first.getWallPost(900);
			post.setContent("Writer known");
			post.setCreator(engine.initializer.getSelf());
			post.getWallResponse(901).setContent("Writer unknown");
			SlideWallPost slide = new SlideWallPost(engine, post);
			slide.layout(0, 600, 800);
			SpriteBatch batch = new SpriteBatch();
			batch.begin();
			slide.render(batch, 1 / 60f, 1f);
			batch.end();
		});
	}

	/**
	 * Top edge of a post slide: bounds.y plus its height, so a larger value means the post sits
	 * higher on screen.
	 */
	static float postTop(int index) {
		Slide slide = wall.postsPane.slides.get(index);
		return slide.bounds.y + slide.bounds.height;
	}

	/** Waits until the tab's scroller has slid fully in. */
	static void onTab(Scroller scroller) {
		// tabSlide is private and boxed as a Float; it must reach exactly 0 for the tab to count
		// as fully slid in.
		waitFor(() -> wall.scroller == scroller && (Float) get(wall, "tabSlide") == 0f);
	}

	static void settled(FragmentStateType type) {
		// A fragment counts as settled once it is open and neither its opening nor its closing is
		// running.
		waitFor(() -> fragment(type).isOpen && !fragment(type).opening && !fragment(type).closing);
	}

	/** Waits until the stand-in server answered all sent so far and the answers were handled. */
	static void serverRoundTrip() {
		// A task posted to GameServer counts down the latch; the javadoc relies on that task
		// running only after everything sent before it has been answered.
		CountDownLatch handled = new CountDownLatch(1);
		GameServer.get().post(handled::countDown);
		TestApp.await(() -> handled.getCount() == 0);
		run(() -> { });
	}

	/** Taps the like button of a post in the thread view; it shows the new state at once. */
	static WallPost like(String content, boolean wasLiked) {
		// The read below throws if no slide with this content is in postsPane.
		SlideWallPost slide = call(() -> slide(wall.postsPane, content));
		assertEquals(wasLiked, call(() -> slide.post.isFavorite()));
		tap((Button) call(() -> get(slide, "like")));
		// The new state is checked right after the tap, before any server answer comes back.
		assertEquals(!wasLiked, call(() -> slide.post.isFavorite()));
		return slide.post;
	}

	static void star(String name) {
		// The card is waited on first, so the star's position is stable when it is tapped.
		ThreadCard card = settledCard(name);
		tap((Button) call(() -> get(card, "star")));
	}

	/** The wall's card for the thread once it has stopped moving. */
	static ThreadCard settledCard(String name) {
		waitFor(() -> {
			ThreadCard card = card(wall.wallThreadTable, name);
			// opening and leaving are private card flags read by reflection; a card that is still
			// animating does not end the wait.
			return card != null && !(Boolean) get(card, "opening") && !(Boolean) get(card, "leaving");
		});
		// Looked up again because the card found inside the wait is not returned from it.
		return call(() -> card(wall.wallThreadTable, name));
	}

	static SlideWallPost slide(Pane pane, String content) {
		for(Slide s : pane.slides) {
			// Returns the first matching slide; a post with null content simply does not match,
			// but the content argument itself must not be null.
			if(s instanceof SlideWallPost && content.equals(((SlideWallPost) s).post.getContent())) {
				return (SlideWallPost) s;
			}
		}
		return null;
	}

	/** The table's active cards, by order id. */
	@SuppressWarnings("unchecked")
	static List<ThreadCard> activeCards(CardTable table) {
		List<ThreadCard> active = new ArrayList<ThreadCard>();
		// cards is the table's private list; inactive cards are dropped and the rest are sorted,
		// so the first card has the lowest order id.
		for(ThreadCard card : (List<ThreadCard>) get(table, "cards")) {
			if(card.isActive()) {
				active.add(card);
			}
		}
		active.sort(Comparator.comparingInt(ThreadCard::getOrderId));
		return active;
	}

	static ThreadCard card(CardTable table, String name) {
		for(ThreadCard card : activeCards(table)) {
			// First match by name in order-id order, or null if none.
			if(name.equals(card.thread.getName())) {
				return card;
			}
		}
		return null;
	}

	/** A field the test's package cannot see (cards, buttons of slides and cards). */
	static Object get(Object target, String name) {
		// Walks from the object's own class up through its superclasses; the first class that
		// declares the name wins, so a subclass field hides a superclass field of the same name.
		for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch(NoSuchFieldException e) {
				// look in the superclass
			} catch(IllegalAccessException e) {
				// Turned into an AssertionError so the step fails without needing a throws clause.
				throw new AssertionError(e);
			}
		}
		// Reached after Object has been searched with no match.
		throw new AssertionError("no field " + name);
	}
}
