package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.slides.Slide;
import com.briradex.engine.ui.slides.SlideChat;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Vertical scrolling view of panes stacked top to bottom. scrollOffset is how far the content has
 * moved up from its start: 0 shows the top, maxScroll shows the end.
 */
public class Scroller {

	EngineController engine;
	public Rectangle bounds = new Rectangle(0, 0, 1, 1);
	List<Pane> panes = new CopyOnWriteArrayList<Pane>();
	ScrollerListener listener;

	float scrollOffset, maxScroll, velocity, xShift, dragDistance, lastTouchY;
	float maxScrollPortrait = 1f, maxScrollLandscape = 1f;
	float scrollingMenuAlpha = 1f, menuHideThresholder;
	boolean hidingMenu, dragging, slidesLocked, overlayGrabbed, scrollable = true;
	boolean hasManualScrollToken, manualScrollMode;

	Rectangle scissor = new Rectangle();
	Matrix4 clipMatrix = new Matrix4();
	Vector3 corner1 = new Vector3(), corner2 = new Vector3();

	public Scroller(EngineController engine) {
		this.engine = engine;
	}

	public synchronized void init(float x, float y, float w, float h) {
		bounds.set(x, y, w, h);
		updateUi();
	}

	/** Drops the panes (their slides stay in them) and returns to the top. */
	public synchronized void clear() {
		panes.clear();
		scrollOffset = 0;
		velocity = 0;
		dragging = false;
		manualScrollMode = false;
		// a reloaded view starts with its menus shown
		scrollingMenuAlpha = 1f;
		hidingMenu = false;
		menuHideThresholder = 0f;
	}

	public synchronized void initChatPane(Pane pane, String title, List<ChatMessage> chats, Color color) {
		SmartLog.log("Scroller initChatPane() chats: " + chats.size());
		pane.reset(title, color);
		for(ChatMessage chat : chats) {
			pane.slides.add(new SlideChat(engine, chat, color));
		}
		// Filled from scratch with nothing yet on screen, so trimmed rows must not shift the view.
		pane.checkSlideOverflow();
		// Cleared so the next updateUi does not move the offset for rows that were never shown.
		pane.trimmedHeight = 0;
	}

	public synchronized void initBlankPane(Pane pane, String title, Color colorOrNull) {
		pane.reset(title, colorOrNull);
	}

	public synchronized void addPane(Pane pane) {
		// A pane added twice would be measured and drawn twice.
		if(!panes.contains(pane)) {
			panes.add(pane);
		}
		updateUi();
	}

	public synchronized void addChatSlide(Pane pane, ChatMessage chat) {
		pane.slides.add(new SlideChat(engine, chat, pane.color));
		updateUi();
	}

	public synchronized SlideWallPost addWallPostSlide(Pane pane, WallPost post) {
		SlideWallPost slide = new SlideWallPost(engine, post);
		pane.slides.add(slide);
		updateUi();
		return slide;
	}

	/**
	 * Measures the panes, clamps the offset to the content and places every slide.
	 */
	public synchronized void updateUi() {
		float total = 0;
		for(Pane p : panes) {
			// Keeps the same rows in view: dropping three 50-high rows from the top moves the
			// offset down by 150.
			scrollOffset -= p.trimmedHeight;
			p.trimmedHeight = 0;
			total += p.measure(bounds.width);
		}
		float usable = engine.landscape ? maxScrollLandscape : maxScrollPortrait;
		// Total 2000 in an 800-high view gives 1200 at fraction 1; fraction 0.5 gives 1600, so the
		// end can rise to mid-view.
		maxScroll = Math.max(0f, total - bounds.height * usable);
		scrollOffset = MathUtils.clamp(scrollOffset, 0f, maxScroll);

		// Content starts above the top edge by the offset; each pane's returned height moves the
		// next one down.
		float top = bounds.y + bounds.height + scrollOffset;
		for(Pane p : panes) {
			top -= p.layout(bounds.x + xShift, top, bounds.width);
		}
	}

	public synchronized void updateInput(float delta) {
		float ty = engine.height - Gdx.input.getY();

		if(overlayGrabbed) {
			// The touch belongs to an overlay button; wait for its release.
			if(!Gdx.input.isTouched()) {
				overlayGrabbed = false;
			}
			dragging = false;
			velocity = 0;
		}
		else if(Gdx.input.justTouched()) {
			// A touch that stops a moving list only stops it; it clicks nothing.
			slidesLocked = velocity != 0;
			velocity = 0;
			// A drag starts only from a touch that begins inside the view while scrolling is
			// allowed.
			dragging = scrollable && bounds.contains(Gdx.input.getX(), ty);
			dragDistance = 0;
			lastTouchY = ty;
		}
		else if(Gdx.input.isTouched()) {
			if(dragging) {
				float amt = ty - lastTouchY;
				lastTouchY = ty;
				dragDistance += amt;
				// Movement past 1.2% of the shorter screen side turns the touch into a scroll.
				if(!slidesLocked && Math.abs(dragDistance) > engine.mindim * 0.012f) {
					// Slides stay locked until the next touch, so this release cannot click.
					slidesLocked = true;
					cancelSlideInput();
				}
				if(delta > 0) {
					// Half the old velocity and half this frame's speed, capped at 4 shorter sides
					// per second; a finger moving up raises the offset.
					velocity = MathUtils.clamp(velocity * 0.5f + (amt / delta) * 0.5f, -engine.mindim * 4f, engine.mindim * 4f);
				}
				scrollBy(amt);
			}
		}
		else {
			dragging = false;
			// Only a real drag (one that locked the slides) carries on with momentum.
			if(!slidesLocked) {
				velocity = 0;
			}
			if(velocity != 0) {
				scrollBy(velocity * delta);
				// About 5% lost per frame at 60 fps; the min keeps a long frame from reversing the
				// direction.
				velocity -= velocity * Math.min(1f, delta * 3f);
				// Stop when slow or pinned at either end.
				if(Math.abs(velocity) < engine.mindim * 0.05f || scrollOffset <= 0f || scrollOffset >= maxScroll) {
					velocity = 0;
				}
			}
		}

		// Slides are not polled while locked, so a touch that only stopped the list or became a
		// drag clicks nothing.
		if(!slidesLocked && !overlayGrabbed) {
			for(Pane p : panes) {
				for(Slide s : p.slides) {
					s.updateInput();
				}
			}
		}

		if(listener != null) {
			listener.onScrollerUpdateInput(this, delta);
		}
	}

	private void scrollBy(float amt) {
		scrollOffset = MathUtils.clamp(scrollOffset + amt, 0f, maxScroll);

		// As in CardTable: moving on through the content hides the menus, any move back shows them.
		if(amt < 0) {
			menuHideThresholder = 0f;
			hidingMenu = false;
		}
		else {
			menuHideThresholder += amt;
			// Hiding starts after 10% of the shorter side of steady forward scroll.
			if(menuHideThresholder > engine.mindim * 0.1f) {
				hidingMenu = true;
			}
		}

		// Leaving the end by hand stops new messages from pulling the view; coming back restores it.
		manualScrollMode = scrollOffset < maxScroll - engine.mindim * 0.01f;
		updateUi();
	}

	private void cancelSlideInput() {
		for(Pane p : panes) {
			for(Slide s : p.slides) {
				s.cancelInput();
			}
		}
	}

	/** An overlay button took the current touch: ignore it until it is released. */
	public synchronized void grabOverlayInput() {
		overlayGrabbed = true;
		cancelSlideInput();
	}

	public synchronized void scrollToMax() {
		velocity = 0;
		// updateUi clamps this to the current maxScroll.
		scrollOffset = Float.MAX_VALUE;
		manualScrollMode = false;
		updateUi();
	}

	public synchronized void scrollToMin() {
		velocity = 0;
		scrollOffset = 0;
		updateUi();
		// Set after updateUi so maxScroll is current; content that barely scrolls does not enter
		// manual mode.
		manualScrollMode = maxScroll > engine.mindim * 0.01f;
	}

	public synchronized void scrollToMaxUnlessManualScrollMode() {
		// New content pulls the view to the end unless the holder allows manual mode and the user
		// has left the end.
		if(!(hasManualScrollToken && manualScrollMode)) {
			scrollToMax();
		}
	}

	public void setHasManualScrollToken(boolean hasManualScrollToken) {
		this.hasManualScrollToken = hasManualScrollToken;
	}

	public void setMaxScrollPortrait(float fraction) {
		maxScrollPortrait = fraction;
	}

	public void setMaxScrollLandscape(float fraction) {
		maxScrollLandscape = fraction;
	}

	public float getScrollingMenuAlpha() {
		return scrollingMenuAlpha;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setRenderListener(ScrollerListener listener) {
		this.listener = listener;
	}

	/**
	 * Draws with the batch already begun: pane backgrounds and the slides that meet the bounds,
	 * shifted sideways by v widths and faded by pctOpen; then the listener's overlay.
	 */
	public synchronized void render(SpriteBatch batch, float delta, float v, float pctOpen) {
		// Menus fade out over 0.5 s and back in over 0.25 s.
		scrollingMenuAlpha = MathUtils.clamp(scrollingMenuAlpha + (hidingMenu ? -2f : 4f) * delta, 0f, 1f);
		xShift = v * bounds.width;
		// Relaid every frame so the sideways shift and any new rows apply before drawing.
		updateUi();

		// Sprites already queued must be drawn under the old clip before this one is set.
		batch.flush();
		if(pushClip(batch)) {
			float top = bounds.y + bounds.height;
			for(Pane p : panes) {
				p.renderBackground(batch, pctOpen);
				for(Slide s : p.slides) {
					// Only rows that meet the view are drawn.
					if(s.bounds.y < top && s.bounds.y + s.bounds.height > bounds.y) {
						s.render(batch, delta, pctOpen);
					}
				}
			}
			// Queued rows are drawn while the clip is still active.
			batch.flush();
			ScissorStack.popScissors();
		}
		batch.setColor(1, 1, 1, 1);

		if(listener != null) {
			listener.onScrollerRenderCall(this, batch, delta, v, pctOpen);
		}
	}

	/**
	 * Clips to the bounds' height across the whole screen width (sideways slides stay visible),
	 * projected through the batch's matrices into window coordinates.
	 */
	private boolean pushClip(SpriteBatch batch) {
		clipMatrix.set(batch.getProjectionMatrix()).mul(batch.getTransformMatrix());
		// prj gives device coordinates from −1 to 1.
		corner1.set(0, bounds.y, 0).prj(clipMatrix);
		corner2.set(engine.width, bounds.y + bounds.height, 0).prj(clipMatrix);
		float sw = Gdx.graphics.getWidth() * 0.5f;
		float sh = Gdx.graphics.getHeight() * 0.5f;
		// Maps −1 to 0 and 1 to the full window size, so the result is in window pixels.
		scissor.set((corner1.x + 1f) * sw, (corner1.y + 1f) * sh, (corner2.x - corner1.x) * sw, (corner2.y - corner1.y) * sh);
		// An empty area pushes nothing; render then draws no rows and pops nothing.
		return ScissorStack.pushScissors(scissor);
	}
}
