package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.input.InputManager;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.ui.base.FragmentBase;
import com.drarora.ChatGame;

import java.util.Random;

/**
 * Holds the engine's managers and the screen size; every part of the program reaches the others
 * through it.
 */
public class EngineController {

	public ChatGame game;
	public NetManager netManager;
	public WallManager wallManager;
	public RoomManager roomManager;
	public Initializer initializer;
	public AssetCacher assetCacher;
	public AssetUploader assetUploader;
	public InputManager inputManager;
	public ActionResolver actionResolver;
	public TransitionManager transitionManager;
	public AlertManager alertManager;
	public Specializer specializer;
	public BubbleGuide bubbleGuide;
	public FragmentManager fragmentManager;
	public State state;
	public UserPrefs userPrefs;
	public FragmentBase rightFragment;
	public Random generator;

	public float width, height, mindim;
	public boolean landscape;

	/**
	 * Only what needs no Gdx is made here; the rest waits for init().
	 */
	public EngineController(ChatGame game, ActionResolver actionResolver) {
		this.game = game;
		this.actionResolver = actionResolver;
		generator = new Random();
		state = new State();
		transitionManager = new TransitionManager();
		fragmentManager = new FragmentManager();
		specializer = new Specializer(this);
		inputManager = new InputManager(this);
	}

	/**
	 * Everything that needs Gdx up: preferences, managers, network.
	 */
	public void init() {
		SmartLog.log("EngineController init()");
		// The size comes first, so anything that reads width, height or mindim during setup sees
		// the real screen.
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		userPrefs = new UserPrefs();
		alertManager = new AlertManager(this);
		bubbleGuide = new BubbleGuide(this);
		initializer = new Initializer(this);
		roomManager = new RoomManager(this);
		wallManager = new WallManager(this);
		assetCacher = new AssetCacher(this);
		assetUploader = new AssetUploader(this);
		// NetManager comes last: connect() reads userPrefs, and its events reach every manager
		// made above.
		netManager = new NetManager(this);
	}

	/**
	 * mindim is the shorter side: 1280 by 720 gives 720 with landscape true. A square screen
	 * counts as landscape.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		mindim = Math.min(width, height);
		landscape = width >= height;
	}

	/**
	 * Points key input at the engine's Back/Escape handling, followed by the focused input field's
	 * own key processor, if any.
	 */
	public void bindInput() {
		inputManager.bind();
	}

	public void exit() {
		SmartLog.log("EngineController exit()");
		// The server session is closed before the app stops.
		netManager.disconnect();
		Gdx.app.exit();
	}

	/** The ad banner's height; ads are a service this desktop build does not have, so none shows. */
	public int getAdHeight() {
		return 0;
	}

	public void startWaitingOverlay(String text) {
		alertManager.startWaiting(text);
	}

	/**
	 * A screen or popup. onSubmitDone receives NEW_THREAD, NEW_POST or NEW_RESPONSE.
	 */
	public enum FragmentStateType {
		CHAT,
		ROOM_HEADER,
		TOP_RIGHT_LINE_MENU,
		MESSAGE_MENU,
		WALL,
		ROOM_LIST,
		MESSAGES,
		NEW_THREAD,
		NEW_POST,
		NEW_RESPONSE,
		REPORT,
		IMAGE_FOCUS,
		REVIEW,
		EXIT
	}
}
