package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

/**
 * A tappable, tinted, wobbling button. bounds is the input area; drawBounds is what is drawn (the
 * square or full box, scaled around its centre by the current wobble). render never draws the
 * label: screens draw it with renderText, or use renderAuto for the font and scale set in setLabel.
 */
public class Button {
	// One react wobble lasts this long and swings this many times, at this fraction of the size
	// per unit of intensity.
	static final float REACT_TIME = 0.5f, REACT_SWINGS = 2.5f, REACT_AMOUNT = 0.15f;
	// The continuous wobble of setWobbleable cycles this many times per second.
	static final float WOBBLE_RATE = 0.8f;

	EngineController engine;
	public Rectangle bounds, drawBounds;
	public boolean depressed;
	public String label;

	// shape is the drawn rectangle before the wobble scales it.
	Rectangle shape, iconBounds, topIconBounds, textBounds, wideBounds;
	boolean square, togglable, pressed, ignoreIconForText, textConfigured, autoPlacement;
	TextureRegion texture, icon, topIcon, underline;
	Color color, colorDepressed, iconColor, underlineColor, fontColor;
	Color savedBatchColor = new Color(), savedFontColor = new Color(), tint = new Color();
	float iconShrinker, extraIconSpacer;
	int textAlignment = Align.center;
	BitmapFont labelFont;
	float labelFontScale;
	GlyphLayout layout = new GlyphLayout();

	Sound sound;
	Glitterer glitterer;
	Bubble bubble;

	boolean wobbleReact, reacting, wobbleable, wobbleAttract;
	float reactAge, reactIntensityX = 1f, reactIntensityY = 1f;
	float wobbleAmpX, wobbleAmpY, wobbleTime, wobbleX, wobbleY;
	int wobbleAttractCycles = 1, attractLeft;
	// Frame of the last render: the wobble advances once per frame, and a gap means the button
	// has just (re)appeared.
	long lastRenderFrame = -2;

	public Button(EngineController engine, float x, float y, float w, float h, boolean square) {
		this.engine = engine;
		bounds = new Rectangle();
		drawBounds = new Rectangle();
		shape = new Rectangle();
		iconBounds = new Rectangle();
		topIconBounds = new Rectangle();
		textBounds = new Rectangle();
		wideBounds = new Rectangle();
		// Own Color instances, so the setters copy values in with set and never hold on to the
		// caller's colour objects.
		color = new Color(Color.WHITE);
		iconColor = new Color(Color.WHITE);
		underlineColor = new Color(Color.WHITE);
		fontColor = new Color(Color.WHITE);
		set(x, y, w, h, square);
	}

	// ---- Placement ----

	public void set(float x, float y, float w, float h, boolean square) {
		this.square = square;
		bounds.set(x, y, w, h);
		if (square) {
			// A square button draws the largest centred square that fits: w 100, h 60 gives side
			// 60, inset 20 on each side horizontally. bounds stays the full rectangle for input.
			float side = Math.min(w, h);
			shape.set(x + (w - side) * 0.5f, y + (h - side) * 0.5f, side, side);
		} else {
			shape.set(bounds);
		}
		// Recomputed at once so the current wobble applies at the new place before the next
		// render.
		updateDrawBounds();
	}

	public void set(float x, float y, float w, float h) {
		set(x, y, w, h, square);
	}

	public void set(float x, float y) {
		set(x, y, bounds.width, bounds.height, square);
	}

	public void setX(float x) {
		set(x, bounds.y);
	}

	public void setY(float y) {
		set(bounds.x, y);
	}

	private void updateDrawBounds() {
		// Grows or shrinks around the centre: width 100 with wobbleX 0.1 gives w 110 and x moved
		// left by 5.
		float w = shape.width * (1f + wobbleX), h = shape.height * (1f + wobbleY);
		drawBounds.set(shape.x + (shape.width - w) * 0.5f, shape.y + (shape.height - h) * 0.5f, w, h);
	}

	// ---- Looks ----

	public void setTexture(TextureRegion texture) {
		this.texture = texture;
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setColorDepressed(Color colorDepressed) {
		// Stays null until set; render then keeps color while pressed, and a bare icon is not
		// tinted.
		this.colorDepressed = new Color(colorDepressed);
	}

	public void setIcon(TextureRegion icon) {
		this.icon = icon;
	}

	public void setTopIcon(TextureRegion topIcon) {
		this.topIcon = topIcon;
	}

	public void setIconColor(Color iconColor) {
		this.iconColor.set(iconColor);
	}

	public void setIconShrinker(float iconShrinker) {
		this.iconShrinker = iconShrinker;
	}

	public void setExtraIconSpacer(float extraIconSpacer) {
		this.extraIconSpacer = extraIconSpacer;
	}

	public void setIgnoreIconForText(boolean ignoreIconForText) {
		this.ignoreIconForText = ignoreIconForText;
		// Saying how text relates to the icon means the button carries text (roomLabel draws its
		// text through renderText without a label), so the icon moves to the left.
		textConfigured = true;
	}

	public void setUnderline(TextureRegion underline) {
		this.underline = underline;
	}

	public void setUnderlineColor(Color underlineColor) {
		this.underlineColor.set(underlineColor);
	}

	/**
	 * Icon square of side height × (1 − 2·shrinker), vertically centred: at the left edge plus the
	 * spacer when the button carries text, otherwise centred.
	 */
	public void sizeIcon() {
		// Height 50 and shrinker 0.1 give a 40 square. A shrinker of 0.5 or more gives no positive
		// size.
		float size = drawBounds.height * (1f - 2f * iconShrinker);
		// Uses drawBounds, so the icon follows the wobble along with the background.
		float x = (label != null || textConfigured)
				? drawBounds.x + extraIconSpacer
				: drawBounds.x + (drawBounds.width - size) * 0.5f;
		iconBounds.set(x, drawBounds.y + (drawBounds.height - size) * 0.5f, size, size);
	}

	public Rectangle getIconBounds() {
		return iconBounds;
	}

	// The top icon fills the band from 32% to 92% of the height, leaving the bottom for the label.
	private void sizeTopIcon() {
		// Capped by the width so a narrow button keeps the icon inside it: height 100, width 40
		// gives 40, not 60.
		float size = Math.min(drawBounds.height * 0.6f, drawBounds.width) * (1f - 2f * iconShrinker);
		topIconBounds.set(drawBounds.x + (drawBounds.width - size) * 0.5f,
				drawBounds.y + drawBounds.height * 0.62f - size * 0.5f, size, size);
	}

	// ---- Text ----

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabel(String label, BitmapFont font, float fontScale) {
		this.label = label;
		this.labelFont = font;
		this.labelFontScale = fontScale;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor.set(fontColor);
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	/** When true, renderAuto centres the label vertically from the font's cap height. */
	public void setAutoPlacement(boolean autoPlacement) {
		this.autoPlacement = autoPlacement;
	}

	public void renderText(SpriteBatch batch, BitmapFont font, float portion, float fontScale) {
		drawText(batch, font, label, fontScale, fontScale, portion);
	}

	public void renderText(SpriteBatch batch, BitmapFont font, String text, float portion) {
		drawText(batch, font, text, font.getData().scaleX, font.getData().scaleY, portion);
	}

	// The horizontal text area: the drawn box inset a little, starting right of the icon unless
	// the text ignores it.
	private void sizeTextBounds() {
		// The inset is 8% of the drawn height, so a 50-high button keeps 4 clear at each side.
		float pad = drawBounds.height * 0.08f;
		float left = drawBounds.x + pad;
		if (icon != null && !ignoreIconForText) {
			// Sized here as well as in render, so the text area follows the icon even when text is
			// drawn first.
			sizeIcon();
			left = Math.max(left, iconBounds.x + iconBounds.width + pad);
		}
		// Vertical extent comes from bounds, so the text does not move up and down with the
		// wobble. The width goes to zero or below when the icon fills the box, and drawText then
		// draws nothing.
		textBounds.set(left, bounds.y, drawBounds.x + drawBounds.width - pad - left, bounds.height);
	}

	/**
	 * Draws text at the given scale with its top at bounds.y + bounds.height × portion, or centred
	 * on the cap height when portion is negative; shrinks it to fit the text area. The font's scale
	 * is restored afterwards, its colour left to the caller.
	 */
	private void drawText(SpriteBatch batch, BitmapFont font, String text, float scaleX, float scaleY, float portion) {
		if (font == null || text == null || text.isEmpty()) return;
		sizeTextBounds();
		// libGDX refuses a zero scale, and a squeezed card or collapsed box has no room anyway.
		if (scaleX <= 0.0001f || scaleY <= 0.0001f || textBounds.width <= 0f) return;

		// The font is shared with other drawers, so its scale is saved here and put back at the
		// end.
		float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
		font.getData().setScale(scaleX, scaleY);
		layout.setText(font, text);
		// Only shrinks, never enlarges: text 200 wide in a 150 area draws at 0.75 of the asked
		// scale on both axes.
		if (layout.width > textBounds.width) {
			float fit = textBounds.width / layout.width;
			font.getData().setScale(scaleX * fit, scaleY * fit);
		}
		// The cap height is read after any shrink, so centring matches the size actually drawn.
		float top = portion < 0f
				? bounds.y + bounds.height * 0.5f + font.getCapHeight() * 0.5f
				: bounds.y + bounds.height * portion;
		// Keeps only the horizontal part of textAlignment, the only part font.draw uses here.
		int halign = Align.isLeft(textAlignment) ? Align.left : Align.isRight(textAlignment) ? Align.right : Align.center;
		// No wrapping: the text stays on one line and the shrink above is what makes it fit.
		font.draw(batch, text, textBounds.x, top, textBounds.width, halign, false);
		font.getData().setScale(oldX, oldY);
	}

	// ---- Rendering ----

	public void render(SpriteBatch batch, float delta) {
		renderWithAlpha(batch, delta, 1f);
	}

	public void renderWithAlpha(SpriteBatch batch, float delta, float alpha) {
		// The wobble advances once per frame even if this button is drawn more than once in that
		// frame.
		long frame = Gdx.graphics.getFrameId();
		if (frame != lastRenderFrame) {
			// Skipped frames mean the button was hidden, so an attention wobble starts again.
			if (wobbleAttract && frame > lastRenderFrame + 1) attractLeft = wobbleAttractCycles;
			advanceWobble(delta);
			lastRenderFrame = frame;
		}
		// Runs on every draw, so a set() between frames is picked up with the current wobble.
		updateDrawBounds();
		// Copied, since the setColor calls below change the batch colour the getter reports.
		savedBatchColor.set(batch.getColor());

		boolean showDepressed = depressed || pressed;
		// Pressed or selected buttons draw in colorDepressed when one is set, otherwise in color.
		Color base = showDepressed && colorDepressed != null ? colorDepressed : color;
		if (texture != null) {
			batch.setColor(base.r, base.g, base.b, base.a * alpha);
			batch.draw(texture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
		}
		// The underline marks the selected tab only; plain buttons clear depressed on release and
		// never show it.
		if (underline != null && togglable && depressed) {
			batch.setColor(underlineColor.r, underlineColor.g, underlineColor.b, underlineColor.a * alpha);
			// A strip of 6% of the drawn height along the bottom edge.
			batch.draw(underline, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height * 0.06f);
		}
		if (icon != null || topIcon != null) {
			tint.set(iconColor);
			// A bare icon has no background to darken, so the press tints the icon instead.
			if (texture == null && showDepressed && colorDepressed != null) tint.mul(colorDepressed);
			batch.setColor(tint.r, tint.g, tint.b, tint.a * alpha);
			if (icon != null) {
				sizeIcon();
				batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
			}
			if (topIcon != null) {
				sizeTopIcon();
				batch.draw(topIcon, topIconBounds.x, topIconBounds.y, topIconBounds.width, topIconBounds.height);
			}
		}
		// The glitterer sets its own colour; the restore below undoes it.
		if (glitterer != null) glitterer.render(batch, delta, alpha);
		batch.setColor(savedBatchColor);
		if (bubble != null) {
			// Drawn over bounds, not drawBounds, so the badge stays still while the button
			// wobbles.
			bubble.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height, delta);
			// the badge's own button draws no label, so its count is written over it here
			if (bubble.getCount() >= 1 && bubble.button.label != null) {
				BitmapFont font = engine.game.assetProvider.fontMain;
				font.setColor(Color.BLACK);
				// With portion 0.75 the count's top sits at three quarters of the badge button's
				// height.
				bubble.button.renderText(batch, font, 0.75f, engine.game.assetProvider.fontScaleSmall);
			}
			batch.setColor(savedBatchColor);
		}
	}

	public void renderAuto(SpriteBatch batch, float delta, float alpha) {
		renderAutoScaleFontWidth(batch, delta, alpha, 1f);
	}

	/** renderAuto with the label's x scale multiplied by widthScale (cards squeeze while flipping). */
	public void renderAutoScaleFontWidth(SpriteBatch batch, float delta, float alpha, float widthScale) {
		renderWithAlpha(batch, delta, alpha);
		// Without a font from setLabel, renderAuto draws just the button.
		if (labelFont == null) return;
		savedFontColor.set(labelFont.getColor());
		labelFont.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * alpha);
		// Without auto placement the label's top sits at 60% of the height.
		drawText(batch, labelFont, label, labelFontScale * widthScale, labelFontScale, autoPlacement ? -1f : 0.6f);
		// The font colour is put back here; drawText restored the scale.
		labelFont.setColor(savedFontColor);
	}

	// ---- Wobble ----

	private void advanceWobble(float delta) {
		// Recomputed from zero each frame as the sum of the react swing and the continuous wobble.
		wobbleX = 0f;
		wobbleY = 0f;
		// Each attention cycle is one full react, started only once the previous one has ended.
		if (!reacting && attractLeft > 0) {
			attractLeft--;
			startReact();
		}
		if (reacting) {
			reactAge += delta;
			if (reactAge >= REACT_TIME) {
				reacting = false;
			} else {
				float p = reactAge / REACT_TIME;
				// Decaying sine: at p 0.1 the sine is 1 and the decay 0.81, so the box swings by
				// about 12% at full intensity, and it reaches 0 at p 1.
				float swing = MathUtils.sin(p * REACT_SWINGS * MathUtils.PI2) * (1f - p) * (1f - p) * REACT_AMOUNT;
				// Opposite phases on the two axes give the squash-and-stretch of a jelly.
				wobbleX += swing * reactIntensityX;
				wobbleY -= swing * reactIntensityY;
			}
		}
		if (wobbleable) {
			wobbleTime += delta;
			// One cycle lasts 1.25 s. Sine on x and cosine on y put the two peaks a quarter cycle
			// apart.
			float phase = wobbleTime * WOBBLE_RATE * MathUtils.PI2;
			wobbleX += wobbleAmpX * MathUtils.sin(phase);
			wobbleY += wobbleAmpY * MathUtils.cos(phase);
		}
	}

	private void startReact() {
		reacting = true;
		reactAge = 0f;
	}

	/** true enables the wobble on presses and starts one now; false stops it. */
	public void setWobbleReact(boolean wobbleReact) {
		this.wobbleReact = wobbleReact;
		// Enabling also plays one react at once.
		if (wobbleReact) {
			startReact();
		} else {
			reacting = false;
		}
	}

	public void setWobbleReactIntensityX(float intensity) {
		reactIntensityX = intensity;
	}

	public void setWobbleReactIntensityY(float intensity) {
		reactIntensityY = intensity;
	}

	public void setWobbleable(boolean wobbleable, float ampX, float ampY) {
		this.wobbleable = wobbleable;
		wobbleAmpX = ampX;
		wobbleAmpY = ampY;
	}

	public void setWobbleAttract(boolean wobbleAttract) {
		this.wobbleAttract = wobbleAttract;
		// Turning attraction off drops any cycles still queued; a react in progress runs to its
		// end.
		if (!wobbleAttract) attractLeft = 0;
	}

	public void setWobbleAttractCycles(int cycles) {
		wobbleAttractCycles = cycles;
	}

	// ---- Behaviour ----

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	/** Togglable buttons (tabs) leave depressed to their owner, which uses it to mark the selection. */
	public void setTogglable(boolean togglable) {
		this.togglable = togglable;
	}

	public void setGlitterer(Glitterer glitterer) {
		this.glitterer = glitterer;
	}

	public void registerWithBubble(BubbleGuide.BubbleType type, int id) {
		// The bubble is looked up from the guide, which receives this button.
		bubble = engine.bubbleGuide.register(type, id, this);
	}

	/** True once, on the release frame of a press that began and ended inside bounds. */
	public boolean checkInput() {
		return checkArea(bounds);
	}

	/** checkInput over bounds grown by half their size on each side, for small targets such as X marks. */
	public boolean checkInputWide() {
		// A 40 × 40 button at (100, 100) accepts touches in (80, 80, 80, 80).
		wideBounds.set(bounds.x - bounds.width * 0.5f, bounds.y - bounds.height * 0.5f,
				bounds.width * 2f, bounds.height * 2f);
		return checkArea(wideBounds);
	}

	private boolean checkArea(Rectangle area) {
		float tx = Gdx.input.getX();
		// Input y runs down from the top; bounds y runs up from the bottom.
		float ty = Gdx.graphics.getHeight() - Gdx.input.getY();
		if (Gdx.input.justTouched()) {
			// A press outside the area clears a leftover pressed, so only a press that began
			// inside can click.
			pressed = area.contains(tx, ty);
			if (pressed) {
				if (!togglable) depressed = true;
				if (wobbleReact) startReact();
			}
			// The press frame itself never clicks.
			return false;
		}
		// Nothing happens while the finger is still down or when the press started elsewhere.
		if (Gdx.input.isTouched() || !pressed) return false;

		// First frame after release: the input still reports the last touched point. A press that
		// its owner cancelled by clearing depressed (a drag took it over) does not click.
		boolean cancelled = !togglable && !depressed;
		pressed = false;
		if (!togglable) depressed = false;
		// Sliding off the area before lifting cancels the click.
		if (cancelled || !area.contains(tx, ty)) return false;
		// The sound plays only for a completed click.
		engine.game.assetProvider.playSound(sound, 1f);
		return true;
	}
}
