/*
 * Shows one chat message as a pane row: the avatar at the top left, and beside it the sender's
 * name above the message text, which wraps. measure wraps the text at the given width and caches
 * the height until the width changes. layout places bounds and the avatar from that height, and
 * render reuses the textWidth and nameHeight that measure stored, so measure must run first. While
 * the row is pressed it gets a grey highlight, and a click sets the sender as the focused user and
 * opens the report fragment.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ChatMessage;
import com.drarora.ui.fragments.ReportFragment;

/**
 * One chat message: the sender's avatar, their name in a colour, and the wrapped text. A click
 * opens the report screen for the sender.
 */
public class SlideChat extends Slide {

	ChatMessage chat;
	String name, text;
	Color nameColor;
	GlyphLayout glyphs = new GlyphLayout();
	Rectangle avatarBounds = new Rectangle();
	/**
	 * measuredWidth starts at -1, which marks that nothing has been measured yet.
	 */
	float measuredWidth = -1f, height, nameHeight, textWidth, avSize, pad;

	public SlideChat(EngineController engine, ChatMessage chat, Color nameColor) {
		super(engine);
		this.chat = chat;
		name = chat.sender.getTrimmedUsername();
		text = chat.text == null ? "" : chat.text;
		// Without a pane colour each sender keeps a palette colour of their own.
		this.nameColor = nameColor != null ? nameColor : engine.specializer.getSpecializedColor(Math.abs(chat.sender.id));
		avSize = engine.mindim * 0.07f;
		pad = engine.mindim * 0.012f;
	}

	@Override
	public float measure(float w) {
		if(w != measuredWidth) {
			measuredWidth = w;
			// The text column is the width less the avatar and four pads: one left of the avatar,
			// two between avatar and text, and one at the right. For w = 400, avSize = 35 and pad
			// = 6, this gives 400 − 35 − 24 = 341.
			textWidth = Math.max(1f, w - avSize - pad * 4f);
			// Measured at the scale render draws with, or wrapped lines would not match.
			BitmapFont font = engine.game.assetProvider.fontMain;
			font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			glyphs.setText(font, name);
			nameHeight = glyphs.height;
			glyphs.setText(font, text, Color.WHITE, textWidth, Align.left, true);
			// The height is the taller of the avatar and the name, gap and text, plus a pad above
			// and below: max(35, 12 + 6 + 40) + 12 = 70.
			height = Math.max(avSize, nameHeight + pad + glyphs.height) + pad * 2f;
		}
		return height;
	}

	@Override
	public void layout(float x, float top, float w) {
		float h = measure(w);
		bounds.set(x, top - h, w, h);
		avatarBounds.set(x + pad, top - pad - avSize, avSize, avSize);
	}

	@Override
	public void render(SpriteBatch batch, float delta, float alpha) {
		if(pressed) {
			batch.setColor(0.5f, 0.5f, 0.5f, 0.25f * alpha);
			batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
		}
		batch.setColor(1, 1, 1, alpha);
		chat.sender.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avSize);

		float tx = avatarBounds.x + avSize + pad * 2f;
		float top = bounds.y + bounds.height - pad;
		BitmapFont font = engine.game.assetProvider.fontMain;
		font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		font.setColor(nameColor.r, nameColor.g, nameColor.b, alpha);
		font.draw(batch, name, tx, top, textWidth, Align.left, false);
		font.setColor(0.1f, 0.1f, 0.1f, alpha);
		// The text starts one pad below the name line, matching the sum measure used.
		font.draw(batch, text, tx, top - nameHeight - pad, textWidth, Align.left, true);
		batch.setColor(1, 1, 1, 1);
	}

	@Override
	public void updateInput() {
		// The click area is the whole row. The scroller skips this while a drag has locked the
		// slides.
		if(checkClick(bounds)) {
			SmartLog.log("SlideChat clicked, reporting " + chat.sender.username);
			engine.state.focusUser = chat.sender;
			engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
			engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
		}
	}
}
