/*
 * Swaps the engine's NetManager for a Mockito mock and fixes the wall's focus group. Each test
 * then drives WallManager's paging calls against a fresh scrolling CardTable and checks the start
 * and count passed to getTopThreads. Starts come from the table's first and last order ids. A
 * forward page begins one past the last, a previous page ends just before the first, and an empty
 * table begins at the last id itself.
 */
package com.briradex.engine.ui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallThread;
import com.drarora.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The page requests CardTable makes through WallManager; NetManager is a mock in this JVM only. */
public class CardTablePagingTest {

	static EngineController engine;
	static NetManager net;
	/**
	 * Made here rather than taken from the room manager; the mock only records it.
	 */
	static RoomGroupCG group = new RoomGroupCG("Lobby");
	CardTable table;

	@BeforeClass
	public static void start() {
		engine = TestApp.engine();
		TestApp.waitFor(() -> !engine.roomManager.roomGroups.isEmpty());
		net = mock(NetManager.class);
		TestApp.run(() -> {
			engine.netManager = net;
			engine.wallManager.setFocusRoomGroup(group);
		});
	}

	@Before
	public void newTable() {
		table = TestApp.call(() -> {
			CardTable t = new CardTable(engine);
			t.init(CardTable.PageMode.SCROLL);
			t.open(0, 0, 1280, 568);
			return t;
		});
		// Drops the calls made while the table was built and opened, so each verify counts only
		// the test's own requests.
		clearInvocations(net);
	}

	@Test
	public void firstPageAsksFromTheLastIdAndForwardFromOnePastIt() {
		// a fresh table (first == last) asks from the last id itself, by either call
		int perPage = TestApp.call(() -> {
			engine.wallManager.loadInitialThreads(table);
			engine.wallManager.pageForwardThreads(table);
			return table.getCurrentPageCards();
		});
		// Both calls on the empty table ask for one page starting at order id 0.
		verify(net, times(2)).getTopThreads(group, 0, perPage);

		int last = TestApp.call(() -> {
			Wall wall = new Wall(engine);
			List<WallThread> page = new ArrayList<WallThread>();
			for(int i = 0; i < perPage; i++) {
				WallThread thread = wall.getWallThread(100 + i);
				// Order ids run from 0 to perPage - 1, so the last active id is perPage - 1.
				thread.setOrderId(i);
				page.add(thread);
			}
			table.onNewWallThreads(page, 1f, false);
			return table.getLastActiveOrderId();
		});
		assertEquals(perPage - 1, last);
		// forward, and a reload of a table that already holds cards, go on one past the last
		float direction = TestApp.call(() -> {
			engine.wallManager.pageForwardThreads(table);
			engine.wallManager.loadInitialThreads(table);
			return engine.wallManager.getLastWallThreadPageDirection();
		});
		// Now the start is one past the last id, which is perPage, for both the forward page and
		// the reload.
		verify(net, times(2)).getTopThreads(group, perPage, perPage);
		assertEquals(1f, direction, 0f);
	}

	@Test
	public void forwardPagesResumeAfterCardsLeftTheEndOfAWallThatReachedItsEnd() {
		int last = TestApp.call(() -> {
			Wall wall = new Wall(engine);
			List<WallThread> all = new ArrayList<WallThread>();
			List<WallThread> earlier = new ArrayList<WallThread>();
			for(int i = 0; i < 60; i++) {
				WallThread thread = wall.getWallThread(200 + i);
				thread.setOrderId(i);
				thread.setCreator(engine.initializer.getSelf());
				all.add(thread);
				if(i >= 5 && i < 15) {
					earlier.add(thread);
				}
			}
			// the whole wall and its end, then an earlier page: the pool drops cards at the end
			table.onNewWallThreads(all, 1f, true);
			table.onNewWallThreads(earlier, -1f, true);
			return table.getLastActiveOrderId();
		});
		// A last active id under 59 shows that the earlier page pushed cards off the end.
		assertTrue(last < 59);
		int perPage = TestApp.call(() -> {
			// scrolled so the last card is at the bottom edge and the first far above
			table.scrollTop = table.cardHeight * 0.5f + table.yBuffer + (last / table.columns) * (table.cardHeight + table.yBuffer);
			SpriteBatch batch = new SpriteBatch();
			batch.begin();
			table.render(batch, 0f, 0f, 1f);
			batch.end();
			// The render places the cards first; the scroll check then sends the forward request.
			table.checkScrollCallbacks();
			return table.getCurrentPageCards();
		});
		verify(net).getTopThreads(group, last + 1, perPage);
	}

	@Test
	public void previousPageEndsBeforeTheFirstCardAndIsClampedAtZero() {
		float direction = TestApp.call(() -> {
			table.setCurrentPageCards(10);
			table.firstOrderId = 3;
			table.lastOrderId = 12;
			engine.wallManager.pagePreviousThreads(table);
			table.firstOrderId = 25;
			table.lastOrderId = 34;
			engine.wallManager.pagePreviousThreads(table);
			return engine.wallManager.getLastWallThreadPageDirection();
		});
		// With 10 per page, first 3 gives start max(0, 3 - 10) = 0 and count 3, the ids before it.
		// First 25 gives start 15 and count 10.
		verify(net).getTopThreads(group, 0, 3);
		verify(net).getTopThreads(group, 15, 10);
		assertEquals(-1f, direction, 0f);
	}
}
