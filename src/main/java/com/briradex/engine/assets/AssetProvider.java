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
 * so each region is a blank placeholder: backgrounds white, icons gray, the text field dark,
 * the round ones a white disc, the fonts are libGDX's built-in BitmapFont and the sounds are null, which plays nothing.
 */
public class AssetProvider {

	EngineController engine;
	/**
	 * Set last in load(), after every region and font exists.
	 */
	public boolean INITIAL_ASSETS_LOADED;

	Texture white, gray, dark, disc;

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

	/**
	 * This makes textures, so it must run on the render thread.
	 */
	public void load() {
		SmartLog.log("AssetProvider load()");
		white = solid(Color.WHITE);
		Pixmap pixmap;

		gray = solid(new Color(0.55f, 0.58f, 0.62f, 1f));
		dark = solid(new Color(0.22f, 0.24f, 0.28f, 1f));

		pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fillCircle(32, 32, 31);
		disc = new Texture(pixmap);
		// Linear filtering keeps the disc's edge smooth when it is scaled.
		disc.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		pixmap.dispose();

		circle = new TextureRegion(disc);
		numberBubble = circle;
		starEmpty = circle;
		checkNo = new TextureRegion(white);
		// the filled states are told apart from the empty ones by a gold placeholder
		Texture gold = solid(new Color(1f, 0.8f, 0.1f, 1f));
		starFull = new TextureRegion(gold);
		checkYes = starFull;

		buttonShaded = new TextureRegion(white);
		// One region object serves every gray icon. Changing the bounds or flip of one changes all
		// of them, and the same holds for buttonShaded and circle.
		TextureRegion icon = new TextureRegion(gray);
		xmark = icon;
		cardTop = buttonShaded;
		cardBottom = buttonShaded;
		moreDots = icon;
		reportProf = icon;
		shareIcon = icon;
		slideArrowRight = icon;
		pane = buttonShaded;
		uploadPicture = icon;
		editIcon = icon;
		reviewBanner = buttonShaded;
		roomHome = icon;
		underline = buttonShaded;
		textFieldBg = new TextureRegion(dark);
		chatChat = icon;
		pullHandle = buttonShaded;
		pencil = icon;
		crumple = buttonShaded;
		roomTitleBack = buttonShaded;
		boardIcon = icon;
		menuIconPurp = icon;
		mailProf = icon;
		blockFriend = icon;
		addFriend = icon;
		report = icon;
		buttonStore = buttonShaded;
		happyFace = icon;
		plus = icon;
		minus = icon;
		pencilColored = icon;
		backArrowLeft = icon;

		fontMain = new BitmapFont();
		fontInput = new BitmapFont();
		// With markup off, a '[' in chat text is drawn as typed instead of being read as a colour
		// tag.
		fontMain.getData().markupEnabled = false;
		// resize() reads engine.mindim, which EngineController.init() sets.
		resize();

		// A named colour for [banner] markup tags.
		Colors.put("banner", new Color(0.15f, 0.55f, 0.78f, 1f));
		INITIAL_ASSETS_LOADED = true;
	}

	Texture solid(Color color) {
		// A 4 by 4 texture of one colour stretches to any size.
		Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	/**
	 * The built-in font is 15 pixels high at scale 1; the scales follow the shorter screen side.
	 */
	public void resize() {
		// Call this again after setSize so the fonts follow the new size.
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
