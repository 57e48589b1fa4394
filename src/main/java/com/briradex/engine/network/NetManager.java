/*
 * Connects to the SmartFox server, logs in, and turns the server's events and extension answers
 * into calls on the engine's managers and the game. Each event is posted to the render thread by
 * dispatch, so onEvent and everything it calls run there. The order is connect, then a login
 * request on CONNECTION, then on LOGIN the self user, room groups, blocked list and inbox.
 * Requests are SFSObjects sent by command name, and answers come back under the same name to
 * onExtensionResponse.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * Talks to the game server through the SmartFox client. Every event is handed to the render
 * thread before it reaches WallManager and the screens.
 */
public class NetManager implements IEventListener {

	public static final String ZONE = "ChatZone";

	EngineController engine;
	SmartFox sfs;
	/**
	 * Items per page for getFavThreads; 12 until setWallPageSize changes it.
	 */
	int wallPageSize;
	/**
	 * Kept from connect until the CONNECTION event, when the login request is sent with it.
	 */
	String loginName;

	public NetManager(EngineController engine) {
		this.engine = engine;
		wallPageSize = 12;
		sfs = new SmartFox();
		// Only these event types are listened for; any other event never reaches onEvent.
		for(String type : new String[] {SFSEvent.CONNECTION, SFSEvent.CONNECTION_LOST, SFSEvent.LOGIN, SFSEvent.LOGIN_ERROR,
				SFSEvent.ROOM_JOIN, SFSEvent.ROOM_JOIN_ERROR, SFSEvent.PUBLIC_MESSAGE, SFSEvent.USER_COUNT_CHANGE,
				SFSEvent.EXTENSION_RESPONSE}) {
			sfs.addEventListener(type, this);
		}
	}

	/**
	 * Connects to the server named by the settings chat.host and chat.port, then logs in as
	 * chat.user, or the name kept in the user's preferences.
	 */
	public void connect() {
		String host = System.getProperty("chat.host", "localhost");
		int port = Integer.getInteger("chat.port", 9933);
		// The chat.user setting wins over the stored name, which itself defaults to "guest".
		loginName = System.getProperty("chat.user", engine.userPrefs.getLoginName());
		SmartLog.log("NetManager connect() " + host + ":" + port + " as " + loginName, SmartLog.LogFocus.PM);
		// Returns before the link is up; the outcome comes back later as a CONNECTION event.
		sfs.connect(host, port);
	}

	public boolean isConnected() {
		// Needs both a live link and a known self user, so a connection whose login has not
		// finished counts as not connected.
		return sfs.isConnected() && sfs.getMySelf() != null;
	}

	public void disconnect() {
		sfs.disconnect();
	}

	@Override
	public void dispatch(BaseEvent event) {
		// Posting to the render thread keeps engine state on one thread and keeps events in
		// arrival order.
		Gdx.app.postRunnable(() -> onEvent(event));
	}

	void onEvent(BaseEvent event) {
		Map<String, Object> args = event.getArguments();
		SmartLog.log("NetManager onEvent() " + event.getType(), SmartLog.LogFocus.PM);
		switch(event.getType()) {
			case SFSEvent.CONNECTION:
				// A missing success argument is treated as a failure.
				if(Boolean.TRUE.equals(args.get("success"))) {
					// Logs in to the zone with an empty password.
					sfs.send(new LoginRequest(loginName, "", ZONE));
				} else {
					engine.alertManager.alert("Could not reach the chat server.");
				}
				break;
			case SFSEvent.CONNECTION_LOST:
				engine.alertManager.alert("Disconnected from the chat server.");
				break;
			case SFSEvent.LOGIN:
				onLogin((User) args.get("user"));
				break;
			case SFSEvent.LOGIN_ERROR:
			case SFSEvent.ROOM_JOIN_ERROR:
				// A missing message shows as "null", since "" + null gives that text.
				engine.alertManager.alert("" + args.get("errorMessage"));
				break;
			case SFSEvent.ROOM_JOIN:
				// setCurrentRoom keeps the chat only when the new room's id matches the old one.
				engine.roomManager.setCurrentRoom(new RoomCG((Room) args.get("room")));
				engine.game.onRoomJoined();
				break;
			case SFSEvent.PUBLIC_MESSAGE:
				onPublicMessage((Room) args.get("room"), (User) args.get("sender"), (String) args.get("message"));
				break;
			case SFSEvent.USER_COUNT_CHANGE:
				// Only the game is told; the stored room groups are not rebuilt here.
				engine.game.onRoomsChanged();
				break;
			case SFSEvent.EXTENSION_RESPONSE:
				onExtensionResponse((String) args.get("cmd"), (ISFSObject) args.get("params"));
				break;
		}
	}

	void onLogin(User user) {
		engine.initializer.setSelf(user.getId(), user.getName());
		// Groups are rebuilt on each login, so rooms from an earlier session do not linger.
		engine.roomManager.roomGroups.clear();
		for(Room room : sfs.getRoomList()) {
			engine.roomManager.getRoomGroup(room.getGroupId()).rooms.add(new RoomCG(room));
		}
		engine.game.onRoomsChanged();
		// Both requests are answered later as extension responses handled below.
		getBlocked(engine.initializer.getSelf(), true);
		getInbox();
	}

	void onPublicMessage(Room room, User sender, String message) {
		// Drops messages for any room but the joined one, and every message before any join.
		if(engine.roomManager.getCurrentRoom() == null || engine.roomManager.getCurrentRoom().getId() != room.getId()) {
			return;
		}
		UserCG user = engine.initializer.getUser(sender.getId());
		// The name is refreshed from every message, so a renamed sender shows the new name.
		user.setUsername(sender.getName());
		// a blocked user's messages are not shown
		if(user.isBlocked) {
			return;
		}
		ChatMessage chatMessage = new ChatMessage(user, message);
		engine.roomManager.getCurrentChats().add(chatMessage);
		engine.game.onChatMessage(chatMessage);
	}

	void onExtensionResponse(String cmd, ISFSObject params) {
		// An error key in any answer ends the waiting overlay and shows the message instead of
		// running the command's handler.
		if(params.containsKey("error")) {
			engine.alertManager.stopWaiting();
			engine.alertManager.alert(params.getUtfString("error"));
			return;
		}
		switch(cmd) {
			case "wall.top_threads":
				engine.wallManager.onTopThreadsRequestReceived(params);
				break;
			case "wall.fav_threads":
				engine.wallManager.onFavThreadsRequestReceived(params);
				break;
			case "wall.posts":
				engine.wallManager.onTopPostsRequestReceived(params);
				break;
			case "wall.liked_posts":
				engine.wallManager.onLikedPostsRequestReceived(params);
				break;
			case "wall.responses":
				engine.wallManager.onResponsesRequestReceived(params);
				break;
			case "wall.fav_thread":
				// The server's like count replaces the stored one, for the thread found by the ids
				// it sent back.
				engine.wallManager.getWall(params.getInt("wall_id")).getWallThread(params.getInt("thread_id")).setLikeCount(params.getInt("l_c"));
				break;
			case "wall.fav_post":
				engine.wallManager.getWall(params.getInt("wall_id")).getWallThread(params.getInt("thread_id"))
						.getWallPost(params.getInt("post_id")).setLikeCount(params.getInt("l_c"));
				break;
			case "wall.new_thread":
				engine.wallManager.onSubmitThreadSuccess(params);
				// The wall is updated before the game hears the submission is done, so the new
				// item is already there.
				engine.game.onSubmitDone(EngineController.FragmentStateType.NEW_THREAD);
				break;
			case "wall.new_post":
				engine.wallManager.onSubmitPostSuccess(params);
				engine.game.onSubmitDone(EngineController.FragmentStateType.NEW_POST);
				break;
			case "wall.new_response":
				engine.wallManager.onSubmitResponseSuccess(params);
				engine.game.onSubmitDone(EngineController.FragmentStateType.NEW_RESPONSE);
				break;
			case "upload_rights":
				if(params.getBool("allowed")) {
					// The answer carries the type name that checkUploadRights sent, so valueOf
					// turns it back into the photo type.
					engine.actionResolver.pickPicture(AssetCacher.PhotoType.valueOf(params.getUtfString("type")), engine.assetUploader);
				} else {
					engine.alertManager.alert("You may not upload pictures.");
				}
				break;
			case "report":
				engine.game.onReportSent();
				break;
			case "blocked":
				onBlockedReceived(params);
				break;
			case "inbox":
				onInboxReceived(params);
				break;
			case "inbox_read":
				engine.bubbleGuide.setCount(BubbleGuide.BubbleType.MESSAGE_MENU, 0);
				break;
			default:
				// Any other command, such as an answer to block or wall.set_image if one comes, is
				// only logged.
				SmartLog.log("NetManager answer " + cmd, SmartLog.LogFocus.PM);
		}
	}

	void onBlockedReceived(ISFSObject params) {
		// Everyone blocked before is unblocked first, so a user missing from the new answer shows
		// again.
		List<UserCG> blocked = engine.initializer.getSelf().blocked;
		for(UserCG user : blocked) {
			user.setIsBlocked(false);
		}
		blocked.clear();
		// Entries come as numbered keys and the loop stops at the first missing index; three users
		// give uid_0 to uid_2.
		for(int i = 0; params.containsKey("uid_" + i); i++) {
			UserCG user = engine.initializer.getUser(params.getInt("uid_" + i));
			user.setUsername(params.getUtfString("un_" + i));
			user.setIsBlocked(true);
			blocked.add(user);
		}
	}

	void onInboxReceived(ISFSObject params) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		int unread = 0;
		for(int i = 0; params.containsKey("from_" + i); i++) {
			// Senders are fresh users with id -1 that carry only a name, not the shared users kept
			// by Initializer.
			UserCG from = new UserCG(engine, -1);
			from.setUsername(params.getUtfString("from_" + i));
			messages.add(new ChatMessage(from, params.getUtfString("text_" + i)));
			if(!params.getBool("read_" + i)) {
				unread++;
			}
		}
		// For example, three messages with only read_1 false give a badge of 1.
		engine.bubbleGuide.setCount(BubbleGuide.BubbleType.MESSAGE_MENU, unread);
		engine.game.onInboxReceived(messages);
	}

	void sendExtension(String cmd, ISFSObject params) {
		SmartLog.log("NetManager send " + cmd, SmartLog.LogFocus.PM);
		sfs.send(new ExtensionRequest(cmd, params));
	}

	public void joinRoom(RoomCG room) {
		sfs.send(new JoinRoomRequest(room.getId()));
	}

	/**
	 * Sends a public message to the room; false when the server cannot be reached, which is
	 * alerted unless quiet.
	 */
	public boolean addChat(String content, boolean quiet) {
		// A failed check returns without sending, and nothing is queued for later.
		if(!isConnected() || engine.roomManager.getCurrentRoom() == null) {
			if(!quiet) {
				engine.alertManager.alert("The chat server cannot be reached.");
			}
			return false;
		}
		sfs.send(new PublicMessageRequest(content));
		return true;
	}

	public void getTopThreads(RoomGroupCG group, int startOrderId, int count) {
		ISFSObject params = new SFSObject();
		params.putUtfString("group", group.getName());
		params.putInt("start", startOrderId);
		params.putInt("count", count);
		sendExtension("wall.top_threads", params);
	}

	public void getFavThreads(int index) {
		ISFSObject params = new SFSObject();
		// The group comes from the wall manager's focused group rather than from an argument.
		params.putUtfString("group", engine.wallManager.getFocusRoomGroup().getName());
		params.putInt("start", index);
		params.putInt("count", wallPageSize);
		sendExtension("wall.fav_threads", params);
	}

	public void getTopPosts(WallThread thread, int fromOrderId, int toOrderId) {
		ISFSObject params = threadParams(thread);
		params.putInt("from", fromOrderId);
		params.putInt("to", toOrderId);
		sendExtension("wall.posts", params);
	}

	public void getLikedPosts(int from, int to) {
		ISFSObject params = new SFSObject();
		params.putInt("from", from);
		params.putInt("to", to);
		sendExtension("wall.liked_posts", params);
	}

	public void getResponses(WallPost post) {
		sendExtension("wall.responses", postParams(post));
	}

	/**
	 * With updateLocal the thread object is marked at once (a thread just made is not on screen
	 * yet, so nothing else marks it).
	 */
	public void setFavoriteThread(WallThread thread, boolean favorite, boolean updateLocal) {
		if(updateLocal) {
			thread.setFavorite(favorite);
		}
		ISFSObject params = threadParams(thread);
		params.putBool("fav", favorite);
		sendExtension("wall.fav_thread", params);
	}

	public void setFavoritePost(WallPost post, boolean favorite) {
		ISFSObject params = postParams(post);
		params.putBool("fav", favorite);
		sendExtension("wall.fav_post", params);
	}

	public void submitNewWallThread(String name, RoomGroupCG group, Color color) {
		ISFSObject params = new SFSObject();
		params.putUtfString("group", group.getName());
		params.putUtfString("name", name);
		// Color.toString gives the colour as an eight-digit RGBA hex string.
		params.putUtfString("col", color.toString());
		sendExtension("wall.new_thread", params);
	}

	public void submitNewWallPost(String content, WallThread thread, boolean imageAdded, String imagePath) {
		ISFSObject params = threadParams(thread);
		params.putUtfString("content", content);
		// Without an image the path is sent as an empty string rather than left out.
		params.putUtfString("im_pa", imageAdded ? imagePath : "");
		sendExtension("wall.new_post", params);
	}

	public void submitNewWallResponse(String content, WallPost post) {
		ISFSObject params = postParams(post);
		params.putUtfString("content", content);
		sendExtension("wall.new_response", params);
	}

	public void setImagePath(String kind, int wallId, int threadId, int postId, int responseId, String path) {
		ISFSObject params = new SFSObject();
		params.putUtfString("kind", kind);
		params.putInt("wall_id", wallId);
		params.putInt("thread_id", threadId);
		// Ids that do not apply come as -1; a thread picture sends post_id and response_id as -1.
		params.putInt("post_id", postId);
		params.putInt("response_id", responseId);
		params.putUtfString("im_pa", path);
		sendExtension("wall.set_image", params);
	}

	public void checkUploadRights(AssetCacher.PhotoType type) {
		ISFSObject params = new SFSObject();
		params.putUtfString("type", type.name());
		sendExtension("upload_rights", params);
	}

	public void reportUser(UserCG user, String cause) {
		// All four reports share report and differ only in the target name and id.
		report("user", user.getId(), cause);
	}

	public void reportThread(WallThread thread, String cause) {
		report("thread", thread.getId(), cause);
	}

	public void reportPost(WallPost post, String cause) {
		report("post", post.getId(), cause);
	}

	public void reportResponse(WallResponse response, String cause) {
		report("response", response.getId(), cause);
	}

	void report(String target, int id, String cause) {
		ISFSObject params = new SFSObject();
		params.putUtfString("target", target);
		params.putInt("id", id);
		params.putUtfString("cause", cause);
		sendExtension("report", params);
	}

	public void blockUser(UserCG user) {
		ISFSObject params = new SFSObject();
		params.putInt("uid", user.getId());
		sendExtension("block", params);
	}

	public void unblockUser(UserCG user) {
		ISFSObject params = new SFSObject();
		params.putInt("uid", user.getId());
		sendExtension("unblock", params);
	}

	/**
	 * Asks for the list of users self has blocked; the answer replaces self.blocked.
	 */
	public void getBlocked(UserCG self, boolean atLogin) {
		SmartLog.log("NetManager getBlocked() for " + self.username + (atLogin ? " at login" : ""), SmartLog.LogFocus.PM);
		// The request carries no user id, and atLogin changes only the log line.
		sendExtension("blocked", new SFSObject());
	}

	public void getInbox() {
		sendExtension("inbox", new SFSObject());
	}

	public void markInboxRead() {
		sendExtension("inbox_read", new SFSObject());
	}

	public void setWallPageSize(int size) {
		wallPageSize = size;
	}

	public int getWallPageSize() {
		return wallPageSize;
	}

	ISFSObject threadParams(WallThread thread) {
		ISFSObject params = new SFSObject();
		// A thread is addressed by wall and thread id, and postParams adds the post id, so a post
		// is addressed by all three.
		params.putInt("wall_id", thread.getWall().getId());
		params.putInt("thread_id", thread.getId());
		return params;
	}

	ISFSObject postParams(WallPost post) {
		ISFSObject params = threadParams(post.getThread());
		params.putInt("post_id", post.getId());
		return params;
	}
}
