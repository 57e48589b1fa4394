/*
 * Runs a tabbed wall screen with four views: a paged table of wall threads, a paged table of
 * favourite threads, a list of liked posts, and the posts of one focused thread. Each view is a
 * Scroller paired with a tab. open computes the screen bounds and the tab strip, then loadContents
 * rebuilds the focused view and starts its data request through the engine's managers. Lists are
 * handed back through onNewWallThreads, onFavWallThreads, onNewThreadPosts and onFavThreadPosts.
 * render draws the visible tabs, onScrollerRenderCall draws each view's own buttons as they slide
 * with the menu alpha, and updateInput routes touches to the tabs, then the view's buttons, then
 * the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.util.List;

public class WallOverviewFragment extends TabbedFragmentBase implements ScrollerListener{
	/**
	 * Box for the post navigator in the thread view. init sizes it and parks it below the screen;
	 * onScrollerRenderCall moves it every frame and lays out navTop, navBottom and navButton from
	 * it.
	 */
	Rectangle navBounds;
	public Button wallTab;
	public Button threadTab;
	Button favThreadsTab;
	Button likedPostsTab;
	/**
	 * Label scale for the tabs that show text. loadContents reuses it each time it relabels
	 * wallTab.
	 */
	float tabFontScale;	
	int tabsHiddenAfter;
	Button threadTopBack;
	
	Button threadTopFavorite;
	Sprite navSprite;
	Button navButton;
	Button navTop;
	Button navBottom;
	Button newThread;
	Button nextThreads;
	Button lastThreads;
	Button nextFavThreads;
	Button lastFavThreads;
	Button newPost;
	/**
	 * Each flag makes its view's wobble fire once, after its scroller is more than 98% open.
	 * loadContents clears the flag whenever that view is rebuilt.
	 */
	boolean threadWobbled;
	boolean postWobbled;
	/**
	 * One scroller per view. The inherited scroller field points at whichever one is focused, and
	 * every branch below compares against these by reference.
	 */
	Scroller wallScroller;
	Scroller favThreadsScroller;
	Scroller threadScroller;
	Scroller likedPostsScroller;
	/**
	 * Both tables run in SCROLL page mode and are drawn from inside their scroller's render
	 * callback.
	 */
	CardTable wallThreadTable;
	CardTable favThreadTable;
	Pane postsPane;
	Pane emptyWallPane;
	Pane favThreadsPane;
	Pane likedPostsPane;
	/**
	 * Set in open or loadContents. threadX and threadWidth give the column for the liked-posts and
	 * thread views; editWidth sizes the pencil buttons and nextWidth the page buttons.
	 */
	float threadWidth, threadX, editWidth, nextWidth;
	/**
	 * isInMainStack is set at construction; every widget is built later in init.
	 */
	public WallOverviewFragment(EngineController engine,
			EngineController.FragmentStateType type) {
		super(engine, type);		
		isInMainStack = true;
	}

	/**
	 * Builds every widget once with 1 × 1 placeholder bounds. open, loadContents or the render
	 * callback give them their real positions later.
	 */
	@Override
	public void init() {
		super.init();
		// Every scroller gets this fragment as its render listener, which is how
		// onScrollerRenderCall draws the content of each view.
		wallScroller = new Scroller(engine);
		favThreadsScroller = new Scroller(engine);
		favThreadsScroller.setRenderListener(this);
		wallScroller.setRenderListener(this);
		likedPostsScroller = new Scroller(engine);
		likedPostsScroller.setRenderListener(this);
		threadScroller = new Scroller(engine);
		threadScroller.setRenderListener(this);
		wallThreadTable = new CardTable(engine);
		favThreadTable = new CardTable(engine);
		wallThreadTable.init(CardTable.PageMode.SCROLL);
		favThreadTable.init(CardTable.PageMode.SCROLL);
		
		// The three navigator buttons share the blue shaded look. navButton's placeholder label is
		// replaced every frame in the thread view.
		navButton = new Button(engine, 0, 0, 1, 1, true);
		navButton.setTexture(engine.game.assetProvider.buttonShaded);
		navButton.setColor(Color.valueOf("27abc7"));
		navButton.setWobbleReact(true);
		navButton.setSound(engine.game.assetProvider.buttonSound);
		navButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		navButton.setLabel("foo");
		navButton.setTextAlignment(Align.center);;

		navTop = new Button(engine, 0, 0, 1, 1, true);
		navTop.setTexture(engine.game.assetProvider.buttonShaded);
		navTop.setColor(Color.valueOf("27abc7"));
		navTop.setWobbleReact(true);
		navTop.setSound(engine.game.assetProvider.buttonSound);
		navTop.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		navTop.setLabel("Top");
		navTop.setTextAlignment(Align.center);;
		navBottom = new Button(engine, 0, 0, 1, 1, true);
		navBottom.setTexture(engine.game.assetProvider.buttonShaded);
		navBottom.setColor(Color.valueOf("27abc7"));
		navBottom.setWobbleReact(true);
		navBottom.setSound(engine.game.assetProvider.buttonSound);
		navBottom.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		navBottom.setLabel("Bottom");
		navBottom.setTextAlignment(Align.center);;
		navBounds = new Rectangle(0,0,1,1);
		navSprite = new Sprite(engine.game.assetProvider.buttonStore);
		// With mindim 1000, navBounds is 160 × 110 at y = −1000, so it stays off-screen until the
		// thread view positions it.
		float navWidth = 0.16f * engine.mindim;
		float navHeight = 0.11f * engine.mindim;
		navBounds.set(0, -1f* engine.mindim, navWidth, navHeight);
		navButton.set(navBounds.x, navBounds.y, navBounds.width, navBounds.height);
		// navTop and navBottom are 80% of navBounds in each dimension. Later calls move them by
		// position only, so these are their lasting sizes.
		navTop.set(navBounds.x, navBounds.y, navBounds.width * 0.8f, navBounds.height * 0.8f);
		navBottom.set(navBounds.x, navBounds.y, navBounds.width * 0.8f, navBounds.height * 0.8f);
		
		
		tabFontScale = engine.game.assetProvider.fontScaleMedium * 0.74f;
		
		wallTab = new Button(engine, 0, 0, 1, 1, true);
		wallTab.setUnderline(engine.game.assetProvider.underline);
		wallTab.setUnderlineColor(underlineColor);
		wallTab.setColor(new Color(1f, 1f, 1f, 1f));
		wallTab.setWobbleReact(true);
		wallTab.setSound(engine.game.assetProvider.buttonSound);
		wallTab.setTextAlignment(Align.center);
		wallTab.setTogglable(true);
		wallTab.setLabel("Name of Wall", engine.game.assetProvider.fontMain, tabFontScale);
		wallTab.setFontColor(Color.BLACK);
		wallTab.setAutoPlacement(true);
		
		favThreadsTab = new Button(engine, 0, 0, 1, 1, true);
		favThreadsTab.setUnderline(engine.game.assetProvider.underline);
		favThreadsTab.setUnderlineColor(underlineColor);
		favThreadsTab.setColor(new Color(1f, 1f, 1f, 1f));
		favThreadsTab.setWobbleReact(true);
		favThreadsTab.setIcon(engine.game.assetProvider.starFull);
		favThreadsTab.setIconShrinker(-0.24f);
		favThreadsTab.setSound(engine.game.assetProvider.buttonSound);
		favThreadsTab.setTextAlignment(Align.center);
		favThreadsTab.setTogglable(true);
		favThreadsTab.setIgnoreIconForText(false);
		favThreadsTab.setLabel("Thread", engine.game.assetProvider.fontMain, tabFontScale);
		favThreadsTab.setFontColor(Color.BLACK);
		favThreadsTab.setAutoPlacement(true);
		
		likedPostsTab = new Button(engine, 0, 0, 1, 1, true);
		likedPostsTab.setUnderline(engine.game.assetProvider.underline);
		likedPostsTab.setUnderlineColor(underlineColor);
		likedPostsTab.setColor(new Color(1f, 1f, 1f, 1f));
		likedPostsTab.setWobbleReact(true);
		likedPostsTab.setIcon(engine.game.assetProvider.happyFace);
		likedPostsTab.setIconShrinker(-0.20f);
		likedPostsTab.setSound(engine.game.assetProvider.buttonSound);
		likedPostsTab.setTextAlignment(Align.center);
		likedPostsTab.setTogglable(true);
		likedPostsTab.setIgnoreIconForText(false);
		likedPostsTab.setLabel("Posts", engine.game.assetProvider.fontMain, tabFontScale);
		likedPostsTab.setFontColor(Color.BLACK);
		likedPostsTab.setAutoPlacement(true);
		
		// threadTab gets no font and no auto-placement, unlike the three visible tabs, since it is
		// never drawn.
		threadTab = new Button(engine, 0, 0, 1, 1, true);
		threadTab.setUnderline(engine.game.assetProvider.underline);
		threadTab.setUnderlineColor(underlineColor);
		threadTab.setColor(new Color(1f, 1f, 1f, 1f));
		threadTab.setWobbleReact(true);
		threadTab.setLabel("Favorites");
		threadTab.setSound(engine.game.assetProvider.buttonSound);
		threadTab.setTextAlignment(Align.center);
		threadTab.setTogglable(true);
		
		// only the first three tabs are shown and take input
		tabsHiddenAfter = 3;
		
		// The round pink buttons: the pencil appears on newThread and newPost, the plus on the
		// next buttons, and the minus on the last buttons. The minus is shrunk more (0.39 against
		// 0.16) and gets a wider spacer.
		newThread = new Button(engine, 0, 0, 1, 1, true);
		newThread.setTexture(engine.game.assetProvider.circle);
		newThread.setColor(Color.valueOf("f340aa"));
		newThread.setWobbleReact(true);
		newThread.setSound(engine.game.assetProvider.buttonSound);
		newThread.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		newThread.setIcon(engine.game.assetProvider.pencilColored);
		newThread.setIconShrinker(0.16f);
		newThread.setExtraIconSpacer(0.02f * engine.mindim);
		newThread.setWobbleReactIntensityX(0.25f);
		newThread.setWobbleReactIntensityY(0.25f);

		nextThreads = new Button(engine, 0, 0, 1, 1, true);
		nextThreads.setTexture(engine.game.assetProvider.circle);
		nextThreads.setColor(Color.valueOf("f340aa"));
		nextThreads.setWobbleReact(true);
		nextThreads.setSound(engine.game.assetProvider.buttonSound);
		nextThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		nextThreads.setIcon(engine.game.assetProvider.plus);
		nextThreads.setIconShrinker(0.16f);
		nextThreads.setExtraIconSpacer(0.02f * engine.mindim);
		nextThreads.setWobbleReactIntensityX(0.25f);
		nextThreads.setWobbleReactIntensityY(0.25f);
		
		lastThreads = new Button(engine, 0, 0, 1, 1, true);
		lastThreads.setTexture(engine.game.assetProvider.circle);
		lastThreads.setColor(Color.valueOf("f340aa"));
		lastThreads.setWobbleReact(true);
		lastThreads.setSound(engine.game.assetProvider.buttonSound);
		lastThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		lastThreads.setIcon(engine.game.assetProvider.minus);
		lastThreads.setIconShrinker(0.39f);
		lastThreads.setExtraIconSpacer(0.03f * engine.mindim);
		lastThreads.setWobbleReactIntensityX(0.25f);
		lastThreads.setWobbleReactIntensityY(0.25f);
		
		nextFavThreads = new Button(engine, 0, 0, 1, 1, true);
		nextFavThreads.setTexture(engine.game.assetProvider.circle);
		nextFavThreads.setColor(Color.valueOf("f340aa"));
		nextFavThreads.setWobbleReact(true);
		nextFavThreads.setSound(engine.game.assetProvider.buttonSound);
		nextFavThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		nextFavThreads.setIcon(engine.game.assetProvider.plus);
		nextFavThreads.setIconShrinker(0.16f);
		nextFavThreads.setExtraIconSpacer(0.02f * engine.mindim);	
		nextFavThreads.setWobbleReactIntensityX(0.25f);
		nextFavThreads.setWobbleReactIntensityY(0.25f);
		lastFavThreads = new Button(engine, 0, 0, 1, 1, true);
		lastFavThreads.setTexture(engine.game.assetProvider.circle);
		lastFavThreads.setColor(Color.valueOf("f340aa"));
		lastFavThreads.setWobbleReact(true);
		lastFavThreads.setSound(engine.game.assetProvider.buttonSound);
		lastFavThreads.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		lastFavThreads.setIcon(engine.game.assetProvider.minus);
		lastFavThreads.setIconShrinker(0.39f);
		lastFavThreads.setExtraIconSpacer(0.03f * engine.mindim);
		lastFavThreads.setWobbleReactIntensityX(0.25f);
		lastFavThreads.setWobbleReactIntensityY(0.25f);
		
		newPost = new Button(engine, 0, 0, 1, 1, true);
		newPost.setTexture(engine.game.assetProvider.circle);
		newPost.setColor(Color.valueOf("f340aa"));
		newPost.setWobbleReact(true);
		newPost.setSound(engine.game.assetProvider.buttonSound);
		newPost.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		newPost.setIcon(engine.game.assetProvider.pencilColored);
		newPost.setIconShrinker(0.16f);
		newPost.setExtraIconSpacer(0.02f * engine.mindim);
		newPost.setWobbleReactIntensityX(0.25f);
		newPost.setWobbleReactIntensityY(0.25f);
		
		threadTopBack = new Button(engine, 0, 0, 1, 1, true);
		threadTopBack.setTexture(engine.game.assetProvider.buttonShaded);
		threadTopBack.setColor(Color.valueOf("27abc7"));
		threadTopBack.setWobbleReact(true);
		threadTopBack.setSound(engine.game.assetProvider.buttonSound);
		threadTopBack.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		threadTopBack.setIcon(engine.game.assetProvider.backArrowLeft);
		threadTopBack.setIconShrinker(0.19f);
		threadTopBack.setExtraIconSpacer(0.00f * engine.mindim);
		threadTopBack.setLabel("Back");
		threadTopBack.setTextAlignment(Align.center);;
		
		// Starts with the empty star. updateFavThreadIcon swaps it to match the focused thread
		// whenever the thread view loads or the star is pressed.
		threadTopFavorite = new Button(engine, 0, 0, 1, 1, true);
		threadTopFavorite.setWobbleReact(true);
		threadTopFavorite.setSound(engine.game.assetProvider.buttonSound);
		threadTopFavorite.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		threadTopFavorite.setColor(Color.WHITE);
		threadTopFavorite.setIcon(engine.game.assetProvider.starEmpty);
		threadTopFavorite.setIconShrinker(0.1f);
		threadTopFavorite.setExtraIconSpacer(0.02f * engine.mindim);
		
		// Tabs and scrollers are added in matching order: wall, favourite threads, liked posts,
		// thread. Keep the two lists in step when adding or moving a view, and keep threadTab last so
		// tabsHiddenAfter = 3 still hides only it.
		tabs.add(wallTab);
		tabs.add(favThreadsTab);
		tabs.add(likedPostsTab);
		tabs.add(threadTab);
		scrollers.add(wallScroller);
		scrollers.add(favThreadsScroller);
		scrollers.add(likedPostsScroller);
		scrollers.add(threadScroller);
		emptyWallPane = new Pane(engine);
		postsPane = new Pane(engine);
		favThreadsPane = new Pane(engine);
		likedPostsPane = new Pane(engine);
		// Only the alpha of navColor changes later; render sets it from the focused view's menu
		// alpha.
		navColor = new Color(Color.valueOf("ccd0d1"));
		setBgVisible(false);
		this.closeVisible = false;
		
		// The fragment starts on the wall view.
		scheduleTabChange(wallTab);
	}

	@Override
	public void updateOpen(float pct) {
		super.updateOpen(pct);
	}

	@Override
	public void updateClose(float pct) {
		super.updateClose(pct);
	}

	/**
	 * Guards the wall's initial load. open clears it, and the first wall rebuild after that clears
	 * the table and calls loadInitialThreads. The flag is then set, so later rebuilds in the same
	 * open keep the loaded threads.
	 */
	boolean firstWallGetOccurred;

	
	/**
	 * Order matters here. Bounds and the tab strip are computed first, then loadContents builds
	 * the focused view with them, then the other scrollers get matching bounds, and updateUi runs
	 * last on the focused one.
	 */
	@Override
	public synchronized void open(boolean respawn) {
		super.open(respawn);
		firstWallGetOccurred = false;

		if (firstOpen) {
			scheduleTabChange(this.wallTab);
			firstOpen = false;
		}

		// A margin of twice closeSize is kept free at the top. Example in landscape with height
		// 1000 and mindim 1000: closeSize is 78, so the bounds height is 844.
		float closeSize = engine.mindim * 0.078f;
		
		if (engine.landscape) {
			currentBounds.set(engine.width * 0, engine.height * 0,
					engine.width * 1, engine.height * 1 - closeSize*2f);
			// In landscape the post column is 70% wide, starting 13% in. For a width of 1800 that
			// is 1260 wide, starting at x = 234.
			threadWidth = currentBounds.width * 0.70f;
			threadX = currentBounds.x + currentBounds.width * 0.13f;
		} else {
			// In portrait the bottom edge is raised by the ad height.
			currentBounds.set(engine.width * 0, engine.height * 0
					+ engine.getAdHeight(), engine.width * 1, engine.height * 1
					- closeSize*2f);
			threadWidth = currentBounds.width;
			threadX = currentBounds.x;
		}
		// Visible tabs across the top strip: 1%–46%, 47%–73% and 73%–99% of the width. threadTab
		// overlaps the last two but is never drawn.
		wallTab.set(currentBounds.x + currentBounds.width * .01f, currentBounds.y
				+ currentBounds.height * 1 - tabHeight, currentBounds.width
				* 0.45f, tabHeight, false);
		favThreadsTab.set(currentBounds.x + currentBounds.width * .47f,
				currentBounds.y + currentBounds.height * 1 - tabHeight,
				currentBounds.width * 0.26f, tabHeight, false);
		likedPostsTab.set(currentBounds.x + currentBounds.width * .73f,
				currentBounds.y + currentBounds.height * 1 - tabHeight,
				currentBounds.width * 0.26f, tabHeight, false);
		threadTab.set(currentBounds.x + currentBounds.width * .51f, currentBounds.y
				+ currentBounds.height * 1 - tabHeight, currentBounds.width
				* 0.49f, tabHeight, false);
		// With mindim 1000, editWidth is 165 and nextWidth is 135.
		editWidth = engine.mindim * 0.165f;
		nextWidth = engine.mindim * 0.135f;
		loadContents();
		// Re-inits every other scroller so all four get the current bounds; the one loadContents
		// just filled keeps its own (the posts scroller is narrower and taller).
		for (Scroller s : scrollers) {
			if (s != scroller) {
				s.init(currentBounds.x, currentBounds.y, currentBounds.width,
						currentBounds.height * 1 - tabHeight);
			}
		}
		scroller.updateUi();
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Puts a page of wall threads into the wall table. lastVisible is set only past the first page,
	 * and nextVisible only when a full page came back, so also when the final page is exactly
	 * full.
	 */
	public synchronized void onNewWallThreads(List<WallThread> list, boolean append) {
		SmartLog.log("WallOverviewFragment onNewWallThreads");
		for(WallThread thread : list){
			SmartLog.log("WallOverviewFragment onNewWallThreads name: " + thread.getName());
			SmartLog.log("WallOverviewFragment onNewWallThreads img?: " + thread.getThreadFeatureImage());
		}
		// The table also receives wallManager's last page direction and the append flag;
		// keepUpdatingUI is called again by onTabOpened when the wall tab returns.
		wallThreadTable.onNewWallThreads(list, engine.wallManager.getLastWallThreadPageDirection(), append);
		wallThreadTable.keepUpdatingUI();
		// Example with a page size of 20: a first page of 20 gives lastVisible false and
		// nextVisible true; a later page of 7 gives lastVisible true and nextVisible false.
		if (engine.wallManager.getThreadIndex() > 0) {
			lastVisible = true;
		} else {
			lastVisible = false;
		}
		if (list.size() < engine.netManager.getWallPageSize()) {
			nextVisible = false;
		} else {
			nextVisible = true;
		}
	}

	/**
	 * Paging-button visibility flags for the wall and favourites tables, written only by the two
	 * thread callbacks.
	 */
	boolean lastVisible;
	boolean nextVisible;
	boolean lastFavVisible;
	boolean nextFavVisible;
	
	/**
	 * Applies the same paging rule as onNewWallThreads, using the favourites page index. With a
	 * positive page size, an empty list leaves nextFavVisible false.
	 */
	public synchronized void onFavWallThreads(List<WallThread> list, boolean append) {		
		favThreadTable.onNewWallThreads(list, engine.wallManager.getLastFavThreadPageDirection(), append);
		favThreadTable.keepUpdatingUI();
		if (engine.wallManager.getFavThreadIndex() > 0) {
			lastFavVisible = true;
		} else {
			lastFavVisible = false;
		}
		if (list.size() < engine.netManager.getWallPageSize()) {
			nextFavVisible = false;
		} else {
			nextFavVisible = true;
		}
	}

	/**
	 * Only the wall tab needs this nudge. The other views are refreshed by loadContents.
	 */
	@Override
	public void onTabOpened() {
		if(focusTab == wallTab){
			wallThreadTable.keepUpdatingUI();
		}
	}
	/**
	 * Order id of the last post slide added to the thread view, or −1 before any post has arrived.
	 */
	int lastPostOrderId;
	boolean postsMaxReached;
	@Override
	public synchronized void loadContents() {

		// wallTab is relabelled with the focused room group's name on every rebuild, whichever
		// view is focused.
		wallTab.setLabel(engine.wallManager.getFocusRoomGroup().getName() + "", engine.game.assetProvider.fontMain, this.tabFontScale);

		if (scroller == wallScroller) {
			scroller.clear();
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width,
					currentBounds.height * 1 - tabHeight);

			scroller.initBlankPane(emptyWallPane, "", null);
			scroller.addPane(emptyWallPane);
			emptyWallPane.setBackgroundVisibility(false);
			emptyWallPane.setPaddingYTop(engine.mindim * 0);

			wallThreadTable.onFocused();
			
			// Example with mindim 1000 and width 1800 (editWidth 165): newThread sits at x =
			// 1585.5, nextThreads at 1420.5 and lastThreads at 1255.5. All three are 40 above the
			// ad strip.
			newThread.set(currentBounds.x + currentBounds.width * 1 - editWidth
					* 1.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, editWidth, editWidth, true);
			threadWobbled = false;
			
			nextThreads.set(currentBounds.x + currentBounds.width * 1
					- editWidth * 2.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, nextWidth, nextWidth, true);
			lastThreads.set(currentBounds.x + currentBounds.width * 1
					- editWidth * 3.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, nextWidth, nextWidth, true);

			if (!firstWallGetOccurred) {
				wallThreadTable.clear();
				wallThreadTable.open(currentBounds.x, currentBounds.y,
						currentBounds.width, currentBounds.height * 1 - tabHeight
								* 1);
				engine.wallManager.loadInitialThreads(wallThreadTable);
			}
			
			firstWallGetOccurred = true;
		} 

		// Unlike the wall, the favourites table is refetched on every rebuild, starting from the
		// saved favourites page index.
		if (scroller == favThreadsScroller) {
			scroller.clear();
			scroller.init(currentBounds.x, currentBounds.y, currentBounds.width,
					currentBounds.height * 1 - tabHeight);
			scroller.initBlankPane(favThreadsPane, "", null);
			scroller.addPane(favThreadsPane);
			favThreadsPane.setBackgroundVisibility(false);
			favThreadsPane.setPaddingYTop(engine.mindim * 0.14f);

			// Cleared like the wall's table, so a thread unstarred since the last visit is gone.
			favThreadTable.clear();
			favThreadTable.open(currentBounds.x, currentBounds.y, currentBounds.width,
					currentBounds.height * 1 - tabHeight
							* 1);
			nextFavThreads.set(currentBounds.x + currentBounds.width * 1
					- editWidth * 2.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, nextWidth, nextWidth, true);
			lastFavThreads.set(currentBounds.x + currentBounds.width * 1
					- editWidth * 3.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, nextWidth, nextWidth, true);
			engine.netManager.getFavThreads(engine.wallManager.getFavThreadIndex());
		}
		if (scroller == likedPostsScroller) {
			// Requests liked posts with the bounds 0 and 70. onFavThreadPosts adds them only while
			// this view is focused.
			engine.netManager.getLikedPosts(0,70);
			scroller.clear();
			scroller.init(threadX, currentBounds.y, threadWidth,
					currentBounds.height * 1 - tabHeight);
			scroller.initBlankPane(likedPostsPane, "", null);
			scroller.addPane(likedPostsPane);
			likedPostsPane.setBackgroundVisibility(false);
			likedPostsPane.setPaddingYTop(engine.mindim * 0.14f);

		}
		if (scroller == threadScroller) {
			// Resetting to −1 makes the request cover order ids 0 to 12 (−1 + 1 and −1 + 1 + 12).
			// onNewThreadPosts then moves lastPostOrderId to the last post received.
			lastPostOrderId = -1;
			postsMaxReached = false;
			engine.netManager.getTopPosts(engine.wallManager.getFocusWallThread(), lastPostOrderId + 1, lastPostOrderId + 1 + 12);
			waitingForPosts = true;

			scroller.clear();
			// This scroller reaches two tab heights above the bounds top, where the others stop
			// one tab height below it. The pane's top padding of four tab heights plus 0.08 ×
			// mindim keeps the first post below the header.
			scroller.init(threadX, currentBounds.y, threadWidth,
					currentBounds.height * 1 + tabHeight * 2);
			scroller.initBlankPane(postsPane, "", null);
			scroller.addPane(postsPane);
			postsPane.setBackgroundVisibility(false);
			postsPane.setPaddingYTop(engine.mindim * 0.08f + tabHeight * 4f);

			// This call fixes the Back and star button sizes. onScrollerRenderCall later moves
			// them by position only.
			threadTopBack.set(currentBounds.x - engine.mindim * 0.4f, currentBounds.y + currentBounds.height - tabHeight * 3.9f, engine.mindim * 0.18f, tabHeight * 1.2f);
			threadTopBack.setWobbleReact(true);
			threadTopFavorite.set(currentBounds.x + currentBounds.width - engine.mindim * 0.1f, currentBounds.y + currentBounds.height - tabHeight *2f, engine.mindim * 0.1f, tabHeight * 0.9f);
			threadTopFavorite.setWobbleReact(true);

			newPost.set(currentBounds.x + currentBounds.width * 1 - editWidth
					* 1.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f, editWidth, editWidth, true);
			postWobbled = false;
			
			navButton.setWobbleReact(true);
			navTop.setWobbleReact(true);
			navBottom.setWobbleReact(true);
			// Needs a focused thread, because updateFavThreadIcon reads its favourite flag.
			updateFavThreadIcon();
		}
	}

	private void updateFavThreadIcon() {
		if(engine.wallManager.getFocusWallThread().isFavorite() == true){
			threadTopFavorite.setIcon(engine.game.assetProvider.starFull);
		}else{
			threadTopFavorite.setIcon(engine.game.assetProvider.starEmpty);
		}
	}

	@Override
	public void preload() {
		super.preload();
	}

	/**
	 * Draws the first tabsHiddenAfter tabs over the views at the focused view's menu alpha, so the
	 * tabs fade with that menu. The wall and favourites views take alpha from their tables, the
	 * other two from their scrollers. It opens and closes its own batch after super.render.
	 */
	@Override
	public synchronized void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		float alpha = 1f;
		if (scroller == wallScroller) {

			alpha = wallThreadTable.getScrollingMenuAlpha();
			navColor.a = alpha;
		}else if (scroller == favThreadsScroller) {
			alpha = favThreadTable.getScrollingMenuAlpha();
			navColor.a = alpha;
		}else if (scroller == threadScroller) {

			alpha = threadScroller.getScrollingMenuAlpha();
			navColor.a = alpha;
		}else if (scroller == likedPostsScroller) {

			alpha = likedPostsScroller.getScrollingMenuAlpha();
			navColor.a = alpha;
		}else{
			navColor.a = 1f;
		}
		// With tabsHiddenAfter at 3, the loop breaks once i reaches 3, so wallTab, favThreadsTab
		// and likedPostsTab are drawn and threadTab is not.
		int i = 0;
		for (Button t : tabs) {
			t.renderAuto(batch, delta, alpha);
			i++;
			if (i > tabsHiddenAfter - 1) {
				break;
			}
		}
		
		
		batch.end();
	}

	/**
	 * Touches go out in priority order: tabs, then the focused view's buttons, then the table or
	 * scroller. A tab hit sets capture false, which skips everything after it; in the view
	 * branches, a hit or held button returns early.
	 */
	@Override
	public synchronized void updateInput(float delta) {
		super.updateInput(delta);
		boolean capture = true;
		
		boolean tabsAllowed = true;
		
		// While the wall or favourites menu alpha is below 0.5, the tabs ignore touches, matching
		// their faded drawing.
		if(scroller == wallScroller){
			if(wallThreadTable.getScrollingMenuAlpha() < 0.5f){ 
				tabsAllowed = false;
			}
		}else if(scroller == favThreadsScroller){
			if(favThreadTable.getScrollingMenuAlpha() < 0.5f){ 
				tabsAllowed = false;
			}
		}
		if (tabsAllowed) {
			int i = 0;
			for (Button t : tabs) {
				if (t.checkInput()) {

					this.scheduleTabChange(t);
					capture = false;
				}
				i++;
				if (i > tabsHiddenAfter - 1) {
					break;
				}
			}
		}
		if (capture) {
			if (scroller == wallScroller) {
				if (newThread.checkInput()) {
					engine.game.openFragment(EngineController.FragmentStateType.NEW_THREAD, true);
					engine.bindInput();
					capture = false;
				}
				// While newThread is held down, the return below keeps the wall table from getting
				// the same touch.
				if(newThread.depressed){
					capture = false;
				}
				if (!capture) {
					return;
				}

				wallThreadTable.updateInput(delta);

				
			}
			if (scroller == favThreadsScroller) {
				if (!capture) {
					return;
				}
				favThreadTable.updateInput(delta);
			}
			// Checks Back, newPost, the star, navTop and navBottom in that order. A hit on Back,
			// newPost, navTop or navBottom ends the pass, and so does a held newPost, navTop or
			// navBottom.
			if (scroller == threadScroller) {
				if(threadTopBack.checkInput()){
					goBackTab();
					capture = false;
				}
				if(!capture){
					return;
				}
				if (newPost.checkInput()) {
					
					engine.game.openFragment(EngineController.FragmentStateType.NEW_POST, true);

					capture = false;
				}
				if(newPost.depressed == true){
					capture = false;
				}
				if(!capture){
					return;
				}
				
				if (threadTopFavorite.checkInput()) {
					starPressed();
				}
				if(!capture){
					return;
				}
				
				// navTop and navBottom jump the thread scroller to its minimum or maximum, then
				// call grabOverlayInput on it.
				if (navTop.checkInput()) {
					scrollToFirstPost();
					threadScroller.grabOverlayInput();
					SmartLog.log("WallOverviewFrag navTop HIT " + System.currentTimeMillis());
					capture = false;
				}
				if(!capture){
					return;
				}
				if (navBottom.checkInput()) {
					scrollToLastPost();
					threadScroller.grabOverlayInput();
					SmartLog.log("WallOverviewFrag navBottom HIT " + System.currentTimeMillis());
					capture = false;
				}
				if(!capture){
					return;
				}
				
				if ((navTop.depressed) || (navBottom.depressed)) {
					SmartLog.log("WallOverviewFrag navBottom/navTop DEPRESSED, return" + System.currentTimeMillis());
					capture = false;
				}
				if(!capture){
					return;
				}
			}
			// Runs on every pass that reaches it, whichever view is focused.
			wallScroller.setScrollable(false);

			if (!capture) {
				scroller.grabOverlayInput();
			}

			scroller.updateInput(delta);
		}
	}

	/**
	 * Rebuilds the focused view after the base class handles the finished request. The wall keeps
	 * its threads because firstWallGetOccurred stays set; the favourites, liked-posts and thread
	 * views request their data again.
	 */
	@Override
	public void setRequestFinished() {
		super.setRequestFinished();
		
		loadContents();
	}

	/**
	 * Example: mindim 1000 gives a tabHeight of 55 and a closeHeight of 38.5.
	 */
	@Override
	public void sizeTabs() {
		tabHeight = engine.mindim * 0.055f;
		closeHeight = tabHeight * 0.7f;

	}
	

	/**
	 * Each scroller calls this while it renders, passing v and pctOpen. Widgets shift by 0.2 ×
	 * mindim per unit of v, and pctOpen drives the one-time wobble and the text fade.
	 */
	@Override
	public synchronized void onScrollerRenderCall(Scroller s, SpriteBatch batch,
			float delta, float v, float pctOpen) {
		if (s == wallScroller) {
			wallThreadTable.render(batch, delta, v, pctOpen);
			// The wobble fires once the scroller is more than 98% open, and threadWobbled stops it
			// from repeating every frame.
			if(pctOpen > 0.98f){
				if(!threadWobbled){
					newThread.setWobbleReact(true);
					nextThreads.setWobbleReact(true);
					lastThreads.setWobbleReact(true);
					
					threadWobbled = true;
				}
			}
			// The vertical offset is 0.3 × mindim × (alpha − 1) at v = 0. At alpha 1 New sits at its
			// loadContents height; at alpha 0 it drops 0.3 × mindim, below the screen edge.
			newThread.set(currentBounds.x + currentBounds.width * 1 - editWidth
					* 1.3f, currentBounds.y + engine.getAdHeight()
					+ engine.mindim * 0.04f + engine.mindim * 0.2f * v
					+ engine.mindim * -0.3f + engine.mindim * 0.3f
					* wallThreadTable.getScrollingMenuAlpha());
			newThread.render(batch, delta);
		}
		if (s == favThreadsScroller) {
			favThreadTable.render(batch, delta, v, pctOpen);
		}
		if (s == likedPostsScroller) {

		}
		// The thread header is laid out again every frame. Back and the navigator slide in from
		// the left with the menu alpha, the star and the title move with v, and newPost slides in
		// from the right.
		if (s == threadScroller) {
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			// x = left − 0.28 mindim − 0.2 mindim·v + 0.3 mindim·alpha. At v = 0 and alpha 1 it
			// sits 0.02 × mindim inside the left edge; at alpha 0 it is 0.28 × mindim off-screen.
			threadTopBack.set(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.2f * v + engine.mindim * 0.3f * threadScroller.getScrollingMenuAlpha(), currentBounds.y + currentBounds.height - tabHeight * 2.5f);
			threadTopBack.render(batch, delta);
			threadTopBack.renderText(batch, engine.game.assetProvider.fontMain, 0.73f, engine.game.assetProvider.fontScaleSmall * 1.0f);
			threadTopFavorite.set(currentBounds.x + currentBounds.width - engine.mindim * 0.1f + engine.mindim * 0.2f * v, currentBounds.y + currentBounds.height - tabHeight *2.35f);
			threadTopFavorite.render(batch, delta);
			navBounds.setX(currentBounds.x - engine.mindim * 0.28f - engine.mindim * 0.20f * v + engine.mindim * 0.3f * threadScroller.getScrollingMenuAlpha());
			navBounds.setY(currentBounds.y + engine.getAdHeight() + engine.mindim * 0.02f);
			navSprite.setBounds(navBounds.x, navBounds.y, navBounds.width, navBounds.height);
			// navBottom sits 10% in and 90% up navBounds, and navTop sits above it by 80% of
			// navBottom's height.
			navBottom.set(navBounds.x + navBounds.width*0.1f, navBounds.y + navBounds.height*0.9f);
			navBottom.render(batch, delta);
			navTop.set(navBounds.x + navBounds.width*0.1f, (navBounds.y + navBounds.height*0.9f) + navBottom.bounds.height*0.80f);
			navTop.render(batch, delta);
			navButton.set(navBounds.x, navBounds.y);
			navButton.render(batch, delta);
			
			// The navigator labels are drawn only when a thread is focused. The title draw below
			// reads the focused thread without this check.
			if(engine.wallManager.getFocusWallThread() != null){
				engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f * pctOpen);
				engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge * 0.75f);
				// The label shows a fixed 0 over the focused thread's post count, set every frame.
				navButton.setLabel("0" + "/" + engine.wallManager.getFocusWallThread().getPostCount());
				navButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleSmall  * 1.05f);
		
				navBottom.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall * 1.05f);
				navTop.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXXSmall * 1.05f);
		
			}

			

			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f * pctOpen);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge * 0.75f);
			// The title is wrapped and right-aligned in a box 0.28 × mindim wide in landscape, or
			// 0.7 × mindim wide in portrait.
			if(engine.landscape){
				engine.game.assetProvider.fontMain.draw(batch, engine.wallManager.getFocusWallThread().getName(), currentBounds.x + currentBounds.width - engine.mindim * 0.29f + engine.mindim * 0.20f * v, currentBounds.y + currentBounds.height - tabHeight *2.37f, engine.mindim * 0.28f, Align.topRight, true);
			}else{
				engine.game.assetProvider.fontMain.draw(batch, engine.wallManager.getFocusWallThread().getName(), currentBounds.x + currentBounds.width - engine.mindim * 0.80f + engine.mindim * 0.20f * v, currentBounds.y + currentBounds.height - tabHeight *1.57f, engine.mindim * 0.7f, Align.topRight, true);
			}
			
			
			if(pctOpen > 0.98f){
				if(!postWobbled){
					newPost.setWobbleReact(true);
					postWobbled = true;
				}
			}
			// x = left + 1.3w − 1.3 editWidth − 0.3w·alpha, which at alpha 1 matches the
			// loadContents position and at alpha 0 lies 0.3 × width further right. y drops by 0.2
			// × mindim·(1 − pctOpen) while the scroller opens.
			newPost.set(currentBounds.x + currentBounds.width * 1.3f - editWidth
					* 1.3f - (currentBounds.width* 0.3f) * threadScroller.getScrollingMenuAlpha(), (currentBounds.y + engine.getAdHeight()
							+ engine.mindim * 0.04f - engine.mindim * 0.2f * (1-pctOpen)));
			newPost.render(batch, delta);
		}

	}

	@Override
	public synchronized void onScrollerUpdateInput(Scroller s, float delta) {

	}
	private void scrollToFirstPost() {
		threadScroller.scrollToMin();
	}
	private void scrollToLastPost() {
		threadScroller.scrollToMax();
	}
	/**
	 * Flips the focused thread's favourite state through netManager, sets the local flag right
	 * after the request call, and then refreshes the star icon.
	 */
	public void starPressed() {
		
		if(engine.wallManager.getFocusWallThread().isFavorite() == false){
			engine.netManager.setFavoriteThread(engine.wallManager.getFocusWallThread(), true, false);
			engine.wallManager.getFocusWallThread().setFavorite(true);
		}else{
			engine.netManager.setFavoriteThread(engine.wallManager.getFocusWallThread(), false, false);
			engine.wallManager.getFocusWallThread().setFavorite(false);
		}
		updateFavThreadIcon();
	}
	/**
	 * Reruns open with respawn true, so bounds, tabs and the focused view are all recomputed.
	 */
	public void resizeCardTable() {
		open(true);
	}
	boolean waitingForPosts;
	/**
	 * Adds each post as a slide in postsPane, but only while the thread view is focused. The
	 * list's last post is marked as last and its order id is stored. postsMaxReached and
	 * waitingForPosts are updated even if the focus has moved; an empty list adds nothing and
	 * leaves lastPostOrderId unchanged. Example: for 3 posts lastIndex is 2, so only the third
	 * slide gets setIsLast.
	 */
	public synchronized void onNewThreadPosts(List<WallPost> list, boolean reachedMax) {
		this.postsMaxReached = reachedMax;
		waitingForPosts = false;
		if (scroller == threadScroller) {
			int lastIndex = list.size() - 1;
			int i = 0;
			
			for(WallPost p : list){
				SlideWallPost slide = scroller.addWallPostSlide(postsPane, p);
				
				if(i >= lastIndex){
					slide.setIsLast(true);
					lastPostOrderId =  p.getOrderId();
				}
				i++;
			}
		} 
	}

	public void notifyOfLastPostRender(WallPost lastPost) {
	}

	/**
	 * Adds every liked post to likedPostsPane, but only while the liked-posts view is focused;
	 * otherwise it just logs.
	 */
	public void onFavThreadPosts(List<WallPost> list) {
		SmartLog.log("WallFrag onFavThreadPosts: "+ list.size());
		if (scroller == likedPostsScroller) {
			SmartLog.log("WallFrag onFavThreadPosts inputting...");
			for (WallPost wallPost : list) {
				scroller.addWallPostSlide(likedPostsPane, wallPost);			
			}
		} 
	}

	/**
	 * From any view but the wall, Back switches to the wall and reports the press as consumed. On
	 * the wall it returns false, leaving the press unhandled here.
	 */
	@Override
	public boolean onBackPressed() {
		if (this.scroller != this.wallScroller) {
			SmartLog.log("WallFrag onBackPressed switching tabs");
			this.scheduleTabChange(wallTab);
			return true;			
		} else {
			return false;
		}
	}

	/**
	 * Opens the thread view through threadTab, which touches cannot reach because it lies past
	 * tabsHiddenAfter.
	 */
	public void viewThread() {
		scheduleTabChange(threadTab);		
	}

	public synchronized void onNewPostResponses(List<WallResponse> list) {
		SmartLog.log("WallFrag onNewPostResponses size: "+ list.size() );
	}

	/**
	 * Empties the wall table but leaves firstWallGetOccurred as it is, so loadInitialThreads runs
	 * again only after the next open.
	 */
	public void clearWallCardTable() {
		wallThreadTable.clear();
	}
}
