/*
 * Program entry for the chat app. create builds the engine, loads the assets, makes one instance
 * of each screen fragment keyed by FragmentStateType, opens the home screens, binds input and
 * connects to the network. Each frame render rebinds input if it was replaced, routes input,
 * clears the screen, draws the open fragments in list order and then the alerts, and counts down
 * the review prompt. The class also takes callbacks from the network and the platform and passes
 * each one to its fragment through a cast. Every field is set in create, so create must run before
 * any other method.
 */
package com.drarora;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.ActionResolver;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetProvider;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.ExitFragment;
import com.drarora.ui.fragments.ImageFocusFragment;
import com.drarora.ui.fragments.LineMenuFragment;
import com.drarora.ui.fragments.MessageMenuFragment;
import com.drarora.ui.fragments.MessagesFragment;
import com.drarora.ui.fragments.NewPostFragment;
import com.drarora.ui.fragments.NewResponseFragment;
import com.drarora.ui.fragments.NewThreadFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.ReviewFragment;
import com.drarora.ui.fragments.RoomHeaderFragment;
import com.drarora.ui.fragments.RoomListFragment;
import com.drarora.ui.fragments.WallOverviewFragment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The program: builds the engine, the assets and every screen, opens the home screens and runs
 * each frame's input, then rendering, of the open screens.
 */
public class ChatGame implements ApplicationListener {

	public EngineController engine;
	public AssetProvider assetProvider;
	ActionResolver actionResolver;
	SpriteBatch batch;
	/**
	 * One instance per type, all created in create; a type with no entry gives null from
	 * getFragment.
	 */
	Map<FragmentStateType, FragmentBase> fragments;
	/**
	 * This is the delay in seconds until the review popup opens; a negative value means it never
	 * opens.
	 */
	float reviewDelay;

	public ChatGame(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}

	@Override
	public void create() {
		SmartLog.log("ChatGame create()");
		// The engine comes first because AssetProvider is built from it.
		engine = new EngineController(this, actionResolver);
		engine.init();
		assetProvider = new AssetProvider(engine);
		assetProvider.load();
		batch = new SpriteBatch();

		fragments = new EnumMap<FragmentStateType, FragmentBase>(FragmentStateType.class);
		fragments.put(FragmentStateType.CHAT, new ChatFragment(engine, FragmentStateType.CHAT));
		fragments.put(FragmentStateType.TOP_RIGHT_LINE_MENU, new LineMenuFragment(engine, FragmentStateType.TOP_RIGHT_LINE_MENU));
		fragments.put(FragmentStateType.MESSAGE_MENU, new MessageMenuFragment(engine, FragmentStateType.MESSAGE_MENU));
		fragments.put(FragmentStateType.ROOM_HEADER, new RoomHeaderFragment(engine, FragmentStateType.ROOM_HEADER));
		fragments.put(FragmentStateType.WALL, new WallOverviewFragment(engine, FragmentStateType.WALL));
		fragments.put(FragmentStateType.ROOM_LIST, new RoomListFragment(engine, FragmentStateType.ROOM_LIST));
		fragments.put(FragmentStateType.MESSAGES, new MessagesFragment(engine, FragmentStateType.MESSAGES));
		fragments.put(FragmentStateType.NEW_THREAD, new NewThreadFragment(engine, FragmentStateType.NEW_THREAD));
		fragments.put(FragmentStateType.NEW_POST, new NewPostFragment(engine, FragmentStateType.NEW_POST));
		fragments.put(FragmentStateType.NEW_RESPONSE, new NewResponseFragment(engine, FragmentStateType.NEW_RESPONSE));
		fragments.put(FragmentStateType.REPORT, new ReportFragment(engine, FragmentStateType.REPORT));
		fragments.put(FragmentStateType.IMAGE_FOCUS, new ImageFocusFragment(engine, FragmentStateType.IMAGE_FOCUS));
		fragments.put(FragmentStateType.REVIEW, new ReviewFragment(engine, FragmentStateType.REVIEW));
		fragments.put(FragmentStateType.EXIT, new ExitFragment(engine, FragmentStateType.EXIT));
		// Each fragment is initialised and preloaded only once all of them exist.
		for(FragmentBase fragment : fragments.values()) {
			fragment.init();
			fragment.preload();
		}
		// the line menu opens the room list
		engine.rightFragment = fragments.get(FragmentStateType.ROOM_LIST);

		// the header measures itself against the line menu, so the menus open first
		openFragment(FragmentStateType.CHAT, false);
		openFragment(FragmentStateType.TOP_RIGHT_LINE_MENU, false);
		openFragment(FragmentStateType.MESSAGE_MENU, false);
		openFragment(FragmentStateType.ROOM_HEADER, false);

		// The review prompt opens 1.5 seconds into the first frames, and only when the user
		// preferences ask for it.
		reviewDelay = engine.userPrefs.getShouldShowReviewRequest() ? 1.5f : -1f;
		engine.bindInput();
		// Connecting comes last, so network callbacks find every fragment created and the home
		// screens open.
		engine.netManager.connect();
	}

	public void openFragment(FragmentStateType type, boolean animate) {
		FragmentBase fragment = fragments.get(type);
		SmartLog.log("ChatGame openFragment() " + type, SmartLog.LogFocus.UI);
		// an open fragment opened again comes to the top
		engine.fragmentManager.openFragments.remove(fragment);
		// open(false) is the fresh-open path: MessagesFragment fetches its inbox, and
		// NewThreadFragment picks a new colour and focuses its title.
		fragment.open(false);
		if(!animate) {
			// With animate false the opening flag is cleared, so the fragment shows at once
			// without its opening animation.
			fragment.opening = false;
		}
	}

	public FragmentBase getFragment(FragmentStateType type) {
		return fragments.get(type);
	}

	WallOverviewFragment wall() {
		return (WallOverviewFragment) fragments.get(FragmentStateType.WALL);
	}

	@Override
	public void render() {
		// A frame after a long stall advances at most 0.1 seconds.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
		// a field that took or dropped the keyboard replaced the engine's key input
		if(Gdx.input.getInputProcessor() != engine.inputManager.multiplexer) {
			engine.bindInput();
		}
		// Input runs before drawing, so a tap's effect shows in the same frame.
		updateInput(delta);

		Gdx.gl.glClearColor(0.93f, 0.94f, 0.95f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		boolean mainStackOpen = engine.fragmentManager.isMainStackOpen();
		// The list is copied, so fragments that open or close while drawing do not disturb the
		// loop.
		for(FragmentBase fragment : new ArrayList<FragmentBase>(engine.fragmentManager.openFragments)) {
			// a main-stack screen covers the chat
			if(mainStackOpen && fragment.type == FragmentStateType.CHAT) {
				continue;
			}
			fragment.render(batch, delta);
		}
		// Fragments begin and end the batch themselves; alerts get their own pass so they draw
		// over every fragment.
		batch.begin();
		engine.alertManager.render(batch, delta);
		batch.end();

		if(reviewDelay > 0f) {
			reviewDelay -= delta;
			// reviewDelay stays at or below zero after this, so the review popup opens only once.
			if(reviewDelay <= 0f) {
				openFragment(FragmentStateType.REVIEW, true);
			}
		}
	}

	/**
	 * The top open popup takes all input; without one, every open screen does, but the chat while
	 * a main-stack screen covers it.
	 */
	void updateInput(float delta) {
		// While an alert is waiting, no fragment gets input.
		if(engine.alertManager.isWaiting()) {
			return;
		}
		List<FragmentBase> open = new ArrayList<FragmentBase>(engine.fragmentManager.openFragments);
		// The list is walked from its end, which is the top. The first popup that is not closing
		// takes the input, and the walk stops there.
		for(int i = open.size() - 1; i >= 0; i--) {
			FragmentBase fragment = open.get(i);
			if(fragment instanceof PopupFragmentBase && !fragment.closing) {
				fragment.updateInput(delta);
				return;
			}
		}
		boolean mainStackOpen = engine.fragmentManager.isMainStackOpen();
		// With no popup, fragments get input in list order.
		for(FragmentBase fragment : open) {
			if(fragment.closing || (mainStackOpen && fragment.type == FragmentStateType.CHAT)) {
				continue;
			}
			fragment.updateInput(delta);
		}
	}

	/**
	 * Back/Escape: offered to the open screens from the top down; when none takes it, an open
	 * main-stack screen closes, else EXIT opens.
	 */
	public void onBackPressed() {
		SmartLog.log("ChatGame onBackPressed()", SmartLog.LogFocus.UI);
		List<FragmentBase> open = new ArrayList<FragmentBase>(engine.fragmentManager.openFragments);
		for(int i = open.size() - 1; i >= 0; i--) {
			// The first fragment from the top that returns true takes the press.
			if(!open.get(i).closing && open.get(i).onBackPressed()) {
				return;
			}
		}
		// The first main-stack fragment in list order closes, and the state goes back to HOME.
		for(FragmentBase fragment : open) {
			if(fragment.isInMainStack && !fragment.closing) {
				fragment.close();
				engine.state.stateType = com.briradex.engine.State.StateType.HOME;
				return;
			}
		}
		openFragment(FragmentStateType.EXIT, true);
	}

	@Override
	public void resize(int width, int height) {
		SmartLog.log("ChatGame resize() " + width + "x" + height);
		engine.setSize(width, height);
		// The projection matches the window in pixels, so fragment coordinates are pixel
		// coordinates.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
		assetProvider.resize();
		for(FragmentBase fragment : new ArrayList<FragmentBase>(engine.fragmentManager.openFragments)) {
			// open(true) lays a fragment out again for the new size without the fresh-open work,
			// such as the inbox fetch or the new thread colour.
			fragment.open(true);
		}
	}

	public void resizeCardTable() {
		// The card table is resized only while the wall is open, and cleared only once the wall is
		// initialised.
		if(wall().isOpen) {
			wall().resizeCardTable();
		}
	}

	public void clearWallCardTable() {
		if(wall().initialized) {
			wall().clearWallCardTable();
		}
	}

	/**
	 * This and the wall callbacks below pass network results straight to the wall fragment.
	 */
	public void onNewWallThreads(List<WallThread> threads, boolean maxReached) {
		wall().onNewWallThreads(threads, maxReached);
	}

	public void onFavWallThreads(List<WallThread> threads, boolean maxReached) {
		wall().onFavWallThreads(threads, maxReached);
	}

	public void onNewThreadPosts(List<WallPost> posts, boolean maxReached) {
		wall().onNewThreadPosts(posts, maxReached);
	}

	public void onFavThreadPosts(List<WallPost> posts) {
		wall().onFavThreadPosts(posts);
	}

	public void onNewPostResponses(List<WallResponse> responses) {
		wall().onNewPostResponses(responses);
	}

	public void viewThread() {
		wall().viewThread();
	}

	public void setFocusPhotoType(AssetCacher.PhotoType type) {
		((ImageFocusFragment) fragments.get(FragmentStateType.IMAGE_FOCUS)).setFocusPhotoType(type);
	}

	public void onRoomJoined() {
		((ChatFragment) fragments.get(FragmentStateType.CHAT)).joinRoom();
		((RoomHeaderFragment) fragments.get(FragmentStateType.ROOM_HEADER)).onRoomJoined();
	}

	/** The room list or a room's user count changed. */
	public void onRoomsChanged() {
		((RoomHeaderFragment) fragments.get(FragmentStateType.ROOM_HEADER)).updateLabel();
		((RoomListFragment) fragments.get(FragmentStateType.ROOM_LIST)).loadRooms();
	}

	public void onChatMessage(ChatMessage chatMessage) {
		((ChatFragment) fragments.get(FragmentStateType.CHAT)).addChatMessage(chatMessage);
	}

	/**
	 * The server took a new thread, post or response: its popup ends, and the thread view reloads
	 * so a new post or response shows.
	 */
	public void onSubmitDone(FragmentStateType type) {
		// Ending the waiting state lets updateInput reach fragments again.
		engine.alertManager.stopWaiting();
		FragmentBase popup = fragments.get(type);
		// Any type other than NEW_THREAD or NEW_POST is cast to NewResponseFragment.
		if(popup instanceof NewThreadFragment) {
			((NewThreadFragment) popup).addingPostDone();
		} else if(popup instanceof NewPostFragment) {
			((NewPostFragment) popup).addingPostDone();
		} else {
			((NewResponseFragment) popup).addingPostDone();
		}
		popup.close();
		// Only a new post or response needs the open thread view reloaded.
		if(type != FragmentStateType.NEW_THREAD && wall().isOpen) {
			wall().setRequestFinished();
		}
	}

	public void onReportSent() {
		// The report popup closes before the thank-you alert shows.
		fragments.get(FragmentStateType.REPORT).close();
		engine.alertManager.alert("Thank you, your report was sent.");
	}

	public void onInboxReceived(List<ChatMessage> messages) {
		((MessagesFragment) fragments.get(FragmentStateType.MESSAGES)).setMessages(messages);
	}

	/** A picture was chosen for the popup of that type. */
	public void onPicSelected(AssetCacher.PhotoType type) {
		// A type other than THREAD_FEATURE or POST_FEATURE goes to the new-response popup.
		if(type == AssetCacher.PhotoType.THREAD_FEATURE) {
			((NewThreadFragment) fragments.get(FragmentStateType.NEW_THREAD)).onPicSelected();
		} else if(type == AssetCacher.PhotoType.POST_FEATURE) {
			((NewPostFragment) fragments.get(FragmentStateType.NEW_POST)).onPicSelected();
		} else {
			((NewResponseFragment) fragments.get(FragmentStateType.NEW_RESPONSE)).onPicSelected();
		}
	}

	@Override
	public void pause() {
		SmartLog.log("ChatGame pause()");
	}

	@Override
	public void resume() {
		SmartLog.log("ChatGame resume()");
	}

	@Override
	public void dispose() {
		// The network is disconnected before the batch is freed.
		engine.netManager.disconnect();
		batch.dispose();
	}
}
