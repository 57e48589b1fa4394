/*
 * Base for popups. init takes the pane texture as the panel background, and render draws a
 * full-screen dim, the panel and an optional banner, all faded by the open percentage. Back always
 * closes the popup. Subclasses set currentBounds first, then call sizeBanner and placeCloseButton
 * so the banner and X mark follow the panel. Passing null text to setBanner turns the banner off.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * A panel over the dimmed screen, with an optional banner across its top. While a popup is open
 * only it takes input; Back closes it.
 */
public class PopupFragmentBase extends FragmentBase {

	String bannerText;
	Color bannerColor;
	Rectangle bannerBounds;
	/**
	 * Panel tint; render multiplies its alpha by the open percentage, so the panel fades with the
	 * open and close animations.
	 */
	static final Color PANEL_COLOR = new Color(0.16f, 0.2f, 0.28f, 0.97f);

	public PopupFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		bannerBounds = new Rectangle();
	}

	@Override
	public void init() {
		super.init();
		// The pane texture also serves as the panel background, and render tints it with
		// PANEL_COLOR.
		background = engine.game.assetProvider.pane;
	}

	/**
	 * The X mark a popup can close with, placed in the panel's top right corner by
	 * placeCloseButton.
	 */
	protected Button newCloseButton() {
		// The unit bounds at the origin hold only until placeCloseButton sets the real position
		// and size.
		Button close = new Button(engine, 0f, 0f, 1f, 1f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		return close;
	}

	protected void placeCloseButton(Button close) {
		// With mindim 1000, buttonSize is 78, so the button is 70.2 square, its right edge sits
		// 7.8 inside the panel's right edge and its top edge sits 3.9 below the panel's top.
		float buttonSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - buttonSize, currentBounds.y + currentBounds.height - buttonSize * 0.95f,
				buttonSize * 0.9f, buttonSize * 0.9f, true);
	}

	public void setBanner(String text, Color color) {
		bannerText = text;
		bannerColor = color;
	}

	/** Lays the banner across the top of the panel; call after currentBounds is set. */
	public void sizeBanner() {
		// With mindim 1000, the banner is 70 tall and spans the panel's full width along its top
		// edge.
		float height = engine.mindim * 0.07f;
		bannerBounds.set(currentBounds.x, currentBounds.y + currentBounds.height - height, currentBounds.width, height);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// This is read after super.render, so the fade matches this frame's animation step. While
		// closing, it falls toward 0 and the whole popup fades out.
		float pct = getOpenPct();
		// super.render leaves the batch ended, so this method begins and ends its own drawing.
		batch.begin();
		// The pane is tinted black at up to 55% alpha over the whole screen, fading in with the
		// popup.
		batch.setColor(0f, 0f, 0f, 0.55f * pct);
		batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
		if(bgVisible) {
			batch.setColor(PANEL_COLOR.r, PANEL_COLOR.g, PANEL_COLOR.b, PANEL_COLOR.a * pct);
			batch.draw(background, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
		}
		if(bannerText != null) {
			// The banner keeps its colour's RGB but takes its alpha from the open percentage,
			// ignoring the colour's own alpha; bannerColor must be set whenever bannerText is.
			batch.setColor(bannerColor.r, bannerColor.g, bannerColor.b, pct);
			batch.draw(engine.game.assetProvider.pane, bannerBounds.x, bannerBounds.y, bannerBounds.width, bannerBounds.height);
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, pct);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			// The text is centred across the banner width with y at 70% of the banner height (49
			// up on a 70-tall banner), and it does not wrap.
			engine.game.assetProvider.fontMain.draw(batch, bannerText, bannerBounds.x, bannerBounds.y + bannerBounds.height * 0.7f,
					bannerBounds.width, Align.center, false);
		}
		// The tint is reset so the next thing drawn with this batch is not left darkened or faded.
		batch.setColor(1f, 1f, 1f, 1f);
		batch.end();
	}

	@Override
	public boolean onBackPressed() {
		// close only starts the close animation, and setFullyClosed runs later from updateClose.
		// Returning true reports the Back key as taken.
		close();
		return true;
	}
}
