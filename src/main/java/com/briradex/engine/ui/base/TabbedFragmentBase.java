package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment of tabs, each showing one scroller. A tab change takes effect at once for `scroller`
 * and `focusTab`; the tab's contents load on the next frame, and the new scroller slides in.
 */
public class TabbedFragmentBase extends FragmentBase {

	public List<Button> tabs;
	public List<Scroller> scrollers;
	public Scroller scroller;
	public Button focusTab;
	Button previousTab;
	boolean tabChangePending;
	float tabSlide, tabSlideDirection;

	public float tabHeight, closeHeight;
	public Color underlineColor, navColor;
	public boolean closeVisible, topBarVisible, uiUpdateScheduled;
	TextureRegion bgTexture;

	public TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		tabs = new ArrayList<Button>();
		scrollers = new ArrayList<Scroller>();
		underlineColor = new Color(0.15f, 0.55f, 0.78f, 1f);
		navColor = new Color(0.9f, 0.9f, 0.9f, 1f);
		topBarVisible = true;
	}

	@Override
	public void open(boolean reopen) {
		super.open(reopen);
		// Recomputed on every open, including a reopen after a resize, because the sizes follow
		// mindim.
		sizeTabs();
	}

	public void sizeTabs() {
		tabHeight = engine.mindim * 0.06f;
		closeHeight = tabHeight * 0.7f;
	}

	public void scheduleTabChange(Button tab) {
		int index = tabs.indexOf(tab);
		SmartLog.log(type + " scheduleTabChange() to tab " + index);
		// A tab at or right of the current one slides in with sign +1, a tab to its left with -1.
		tabSlideDirection = focusTab == null || index >= tabs.indexOf(focusTab) ? 1f : -1f;
		// Picking the tab already shown keeps the earlier previousTab, so goBackTab still leads
		// somewhere else.
		if(focusTab != tab) {
			previousTab = focusTab;
		}
		focusTab = tab;
		// The tab must be in tabs, and scrollers must line up with tabs by index.
		scroller = scrollers.get(index);
		for(Button t : tabs) {
			t.depressed = t == focusTab;
		}
		// Starts the slide fully offset; render eases it to 0.
		tabSlide = 1f;
		tabChangePending = true;
	}

	/** Returns to the tab shown before the current one. */
	public void goBackTab() {
		// With no earlier tab, this goes to the first one.
		scheduleTabChange(previousTab != null ? previousTab : tabs.get(0));
	}

	public void onTabOpened() {
		SmartLog.log(type + " onTabOpened()");
	}

	public void loadContents() {
		uiUpdateScheduled = true;
	}

	/** An answer the current tab waited for has arrived. */
	public void setRequestFinished() {
		uiUpdateScheduled = true;
	}

	public void setUiUpdateScheduled(boolean scheduled) {
		uiUpdateScheduled = scheduled;
	}

	public void setBgTexture(TextureRegion texture) {
		bgTexture = texture;
	}

	public void setTopBarVisible(boolean visible) {
		topBarVisible = visible;
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// Contents load once, at the start of the next frame after the change.
		if(tabChangePending) {
			tabChangePending = false;
			loadContents();
			onTabOpened();
		}
		// the new tab's scroller slides in from the side over a quarter second
		tabSlide = Math.max(0f, tabSlide - delta * 4f);
		float pct = getOpenPct();
		// the scroller is open once both the fragment and the tab's slide are
		float scrollerPct = Math.min(pct, 1f - tabSlide);

		batch.begin();
		if(bgVisible && bgTexture != null) {
			batch.setColor(1f, 1f, 1f, pct);
			batch.draw(bgTexture, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		}
		if(topBarVisible) {
			batch.setColor(navColor.r, navColor.g, navColor.b, navColor.a * pct);
			batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y + currentBounds.height - tabHeight,
					currentBounds.width, tabHeight);
		}
		batch.setColor(1f, 1f, 1f, 1f);
		if(scroller != null) {
			// updateUi runs at most once per request, here on the render pass.
			if(uiUpdateScheduled) {
				scroller.updateUi();
				uiUpdateScheduled = false;
			}
			// The offset falls from ±1 to 0 as the slide ends.
			scroller.render(batch, delta, tabSlide * tabSlideDirection, scrollerPct);
		}
		batch.end();
	}
}
