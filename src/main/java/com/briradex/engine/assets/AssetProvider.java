package com.briradex.engine.assets;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * Every texture region, font and sound the screens draw with. The art and sound files are missing,
 * so each region is a blank placeholder on one white texture (the circle-like ones on a white
 * disc), the fonts are libGDX's built-in BitmapFont and the sounds are null, which plays nothing.
 */
public class AssetProvider {

	EngineController engine;
	public boolean INITIAL_ASSETS_LOADED;

	Texture white, disc;

	public TextureRegion buttonShaded, circle, xmark, starEmpty, starFull, checkNo, checkYes, cardTop, cardBottom,
			numberBubble, moreDots, reportProf, shareIcon, slideArrowRight, pane, uploadPicture, editIcon, reviewBanner,
			roomHome, underline, textFieldBg, chatChat, pullHandle, pencil, crumple, roomTitleBack, boardIcon,
			menuIconPurp, mailProf, blockFriend, addFriend, report, buttonStore, happyFace, plus, minus,
			pencilColored, backArrowLeft;

	public BitmapFont fontMain, fontInput;
	public float fontScaleXXSmall, fontScaleXSmall, fontScaleSmall, fontScaleMedium, fontScaleLarge, fontScaleXLarge;

	public Sound buttonSound;

	public AssetProvider(EngineController engine) {
		this.engine = engine;
	}

	public void load() {
		SmartLog.log("AssetProvider load()");
		Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		white = new Texture(pixmap);
		pixmap.dispose();

		pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fillCircle(32, 32, 31);
		disc = new Texture(pixmap);
		disc.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		pixmap.dispose();

		circle = new TextureRegion(disc);
		numberBubble = circle;
		starEmpty = circle;
		starFull = circle;
		checkNo = new TextureRegion(white);
		checkYes = circle;

		buttonShaded = new TextureRegion(white);
		xmark = buttonShaded;
		cardTop = buttonShaded;
		cardBottom = buttonShaded;
		moreDots = buttonShaded;
		reportProf = buttonShaded;
		shareIcon = buttonShaded;
		slideArrowRight = buttonShaded;
		pane = buttonShaded;
		uploadPicture = buttonShaded;
		editIcon = buttonShaded;
		reviewBanner = buttonShaded;
		roomHome = buttonShaded;
		underline = buttonShaded;
		textFieldBg = buttonShaded;
		chatChat = buttonShaded;
		pullHandle = buttonShaded;
		pencil = buttonShaded;
		crumple = buttonShaded;
		roomTitleBack = buttonShaded;
		boardIcon = buttonShaded;
		menuIconPurp = buttonShaded;
		mailProf = buttonShaded;
		blockFriend = buttonShaded;
		addFriend = buttonShaded;
		report = buttonShaded;
		buttonStore = buttonShaded;
		happyFace = buttonShaded;
		plus = buttonShaded;
		minus = buttonShaded;
		pencilColored = buttonShaded;
		backArrowLeft = buttonShaded;

		fontMain = new BitmapFont();
		fontInput = new BitmapFont();
		fontMain.getData().markupEnabled = false;
		resize();

		Colors.put("banner", new Color(0.15f, 0.55f, 0.78f, 1f));
		INITIAL_ASSETS_LOADED = true;
	}

	/**
	 * The built-in font is 15 pixels high at scale 1; the scales follow the shorter screen side.
	 */
	public void resize() {
		float base = engine.mindim / 560f;
		fontScaleXXSmall = base * 0.7f;
		fontScaleXSmall = base * 0.85f;
		fontScaleSmall = base * 1f;
		fontScaleMedium = base * 1.25f;
		fontScaleLarge = base * 1.5f;
		fontScaleXLarge = base * 1.9f;
	}

	public void playSound(Sound sound, float volume) {
		if(sound != null) {
			sound.play(volume);
		}
	}
}
