/*
 * Checks the report popup against GameServer, which keeps each report it receives. openReport sets
 * the target and opens the popup; send ticks one reason, reports, waits for the thank-you alert
 * and returns the new report's target, id and cause. The tests cover reason ticking, reports on a
 * thread, a post, a response and a user found by tapping a chat message, and block toggling,
 * checked by asking the server for the blocked list. A second client logged in as bob supplies the
 * other user.
 */
package com.drarora.ui.fragments;

import static com.drarora.TestApp.*;
import static org.junit.Assert.*;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.element.Button;
import com.drarora.ui.fragments.ReportFragment.ReportTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;
import standin.GameServer;

public class ReportTest {

	static EngineController engine;
	static ReportFragment popup;
	static SmartFox bob;

	@BeforeClass
	public static void login() {
		engine = engine();
		popup = (ReportFragment) fragment(FragmentStateType.REPORT);
		waitFor(() -> engine.netManager.isConnected() && !engine.roomManager.roomGroups.isEmpty());
	}

	/** A second user, "bob", logged in with a client of his own and sitting in General (room 1). */
	static synchronized int bob() {
		// Created on the first call only and shared by later tests; synchronized keeps two callers
		// from connecting twice.
		if(bob == null) {
			bob = new SmartFox();
			bob.connect("localhost", GameServer.get().getPort());
			await(() -> bob.isConnected());
			// Each request waits for the client to reach the state it leads to before the next one
			// is sent.
			bob.send(new LoginRequest("bob", "", NetManager.ZONE));
			await(() -> bob.getMySelf() != null);
			bob.send(new JoinRoomRequest(1));
			await(() -> bob.getLastJoinedRoom() != null);
		}
		return bob.getMySelf().getId();
	}

	static void openReport(ReportTarget target) {
		run(() -> {
			// Clearing the alert first means send's wait sees a fresh thank-you, not one left over
			// from an earlier report.
			engine.alertManager.alertText = null;
			engine.transitionManager.setReportTarget(target);
			engine.game.openFragment(FragmentStateType.REPORT, true);
		});
	}

	/** Ticks one reason, sends, and returns the report the server kept: target, id, cause. */
	static List<String> send(Function<ReportFragment, Button> reason) {
		int before = GameServer.get().getReports().size();
		tap(reason.apply(popup));
		tap(popup.report);
		waitFor(() -> !popup.isOpen && "Thank you, your report was sent.".equals(engine.alertManager.alertText));
		List<String[]> reports = GameServer.get().getReports();
		assertEquals(before + 1, reports.size());
		// The report at index before is the one just added; entries 1 to 3 are target, id and
		// cause, and entry 0 is not compared.
		return Arrays.asList(reports.get(before)).subList(1, 4);
	}

	@Test
	public void oneReasonAtATimeAndNoneSendsNothing() {
		int before = GameServer.get().getReports().size();
		openReport(ReportTarget.POST);
		// With nothing ticked, report does nothing and the popup stays open.
		tap(popup.report);
		assertTrue(isOpen(FragmentStateType.REPORT));
		tap(popup.checkRude);
		assertTrue(call(() -> popup.checkRudePressed && popup.somethingChecked));
		tap(popup.checkPicture);
		// Reasons are exclusive: ticking picture unticks rude.
		assertTrue(call(() -> popup.checkPicturePressed && !popup.checkRudePressed && popup.somethingChecked));
		tap(popup.checkRude);
		assertTrue(call(() -> popup.checkRudePressed && !popup.checkPicturePressed));
		// Tapping the ticked reason unticks it and leaves none, so report is refused again.
		tap(popup.checkRude);
		assertFalse(call(() -> popup.checkPicturePressed || popup.checkRudePressed || popup.somethingChecked));
		tap(popup.report);
		assertTrue(isOpen(FragmentStateType.REPORT));
		key(com.badlogic.gdx.Input.Keys.ESCAPE);
		waitFor(() -> !popup.isOpen);
		// No report reached the server.
		assertEquals(before, GameServer.get().getReports().size());
	}

	@Test
	public void eachTargetIsReportedWithItsCause() {
		WallThread thread = call(() -> engine.wallManager.getWall(0).getWallThread(41));
		WallPost post = call(() -> thread.getWallPost(42));
		run(() -> {
			engine.wallManager.setFocusWallThread(thread);
			engine.wallManager.setFocusWallPost(post);
			// The focus is set to thread 41, post 42 and response 43, so each target's report
			// carries its own id.
			engine.wallManager.setFocusWallResponse(post.getWallResponse(43));
		});
		openReport(ReportTarget.THREAD);
		assertEquals(List.of("thread", "41", "behavior"), send(r -> r.checkRude));
		openReport(ReportTarget.POST);
		assertEquals(List.of("post", "42", "copyright"), send(r -> r.checkCopyright));
		openReport(ReportTarget.RESPONSE);
		assertEquals(List.of("response", "43", "language"), send(r -> r.checkExplicit));

		// a user: a tap on his message in the room's chat
		run(() -> engine.netManager.joinRoom(engine.roomManager.getRoomGroup("Lobby").rooms.get(0)));
		waitFor(() -> engine.roomManager.inValidRoom());
		int bobId = bob();
		ChatFragment chat = (ChatFragment) fragment(FragmentStateType.CHAT);
		bob.send(new PublicMessageRequest("hello from bob"));
		waitFor(() -> chat.chatPane.slides.size() == 1);
		frames(3);
		run(() -> engine.alertManager.alertText = null);
		// Tapping bob's chat message opens the report popup aimed at him.
		tap(call(() -> chat.chatPane.slides.get(0).bounds));
		assertTrue(isOpen(FragmentStateType.REPORT));
		assertEquals(ReportTarget.USER, call(() -> popup.target));
		assertEquals(bobId, (int) call(() -> engine.state.focusUser.getId()));
		assertEquals(List.of("user", "" + bobId, "image"), send(r -> r.checkPicture));
	}

	/** The user ids in the blocked list, once the server's answer to getBlocked has replaced it. */
	static List<Integer> serverBlocked() {
		UserCG self = call(() -> engine.initializer.getSelf());
		// -99 marks the list: the server's answer replaces blocked entirely, so once the marker is
		// gone the list holds the server's answer.
		UserCG marker = call(() -> new UserCG(engine, -99));
		run(() -> {
			self.blocked.add(marker);
			engine.netManager.getBlocked(self, false);
		});
		waitFor(() -> !self.blocked.contains(marker));
		return call(() -> {
			List<Integer> ids = new ArrayList<Integer>();
			for(UserCG user : self.blocked) {
				ids.add(user.getId());
			}
			return ids;
		});
	}

	@Test
	public void blockTogglesWithTheServer() {
		int bobId = bob();
		// bob is made the focus user, so the popup's block button acts on him.
		run(() -> engine.state.focusUser = engine.initializer.getUser(bobId));
		openReport(ReportTarget.USER);
		assertEquals("Block", call(() -> popup.block.label));
		tap(popup.block);
		assertEquals("Unblock", call(() -> popup.block.label));
		// After blocking, the server lists only bob; after unblocking, it lists nobody.
		assertEquals(List.of(bobId), serverBlocked());
		tap(popup.block);
		assertEquals("Block", call(() -> popup.block.label));
		assertEquals(List.of(), serverBlocked());
		key(com.badlogic.gdx.Input.Keys.ESCAPE);
		waitFor(() -> !popup.isOpen);
	}
}
