/*
 * A popup for starting a wall thread with a title, a card colour and an optional picture. A fresh
 * open picks a random pending colour in WallManager and focuses the title; a reopen keeps both.
 * Submit checks the title and sends it with the focused room group and the pending colour, then
 * starts a waiting overlay. ChatGame.onSubmitDone later calls addingPostDone and closes the popup.
 * Attach Picture asks the net manager to check upload rights for THREAD_FEATURE; a chosen picture
 * comes back through onPicSelected, and its preview then takes the attach button's place.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Popup for starting a new thread on the focused room group's wall: a title, a card colour kept in
 * WallManager's pending colour (a tap on the swatch picks another), and an optional picture.
 */
public class NewThreadFragment extends PopupFragmentBase {

	InputField titleField;
	/**
	 * enteringMessage copies the title field's focus on each render; addingPost is true from a
	 * submit until addingPostDone.
	 */
	boolean enteringMessage, addingPost, showSelectedPic;
	Rectangle imageBounds;

	Button colorSwatch, uploadPicture;
	Button submit, close;

	public NewThreadFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
		super(engine, fragmentStateType);
	}

	public void init() {
		super.init();

		colorSwatch = new Button(engine, 0f, 0f, 1f, 1f, true);
		colorSwatch.setTexture(engine.game.assetProvider.circle);
		colorSwatch.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		colorSwatch.setWobbleReact(true);
		colorSwatch.setSound(engine.game.assetProvider.buttonSound);

		uploadPicture = new Button(engine, 0f, 0f, 1f, 1f, false);
		uploadPicture.setColor(new Color(1f, 0.3f, 0.3f, 1f));
		uploadPicture.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
		uploadPicture.setTopIcon(engine.game.assetProvider.uploadPicture);
		uploadPicture.setIconShrinker(0.01f);
		uploadPicture.setWobbleReact(true);
		uploadPicture.setTextAlignment(Align.center);
		uploadPicture.setLabel("Attach Picture");
		uploadPicture.setSound(engine.game.assetProvider.buttonSound);

		submit = new Button(engine, 0f, 0f, 1f, 1f, false);
		submit.setColor(engine.specializer.getSpecializedColor(2));
		submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setWobbleReact(true);
		submit.setTextAlignment(Align.center);
		submit.setLabel("Create");
		submit.setSound(engine.game.assetProvider.buttonSound);

		close = newCloseButton();

		titleField = new InputField(engine);
		titleField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// This first placement is replaced by the one in open.
		titleField.set(engine.width * 0.10f, engine.height * 0.56f, engine.width * 0.50f, engine.mindim * 0.14f);
		titleField.setPlaceholderContent("Thread title");
		// matches the upper bound checked in validateAndSubmit
		titleField.setMaxChars(60);
		titleField.setNormalFontColor(new Color(0f, 0f, 0f, 1f));
		titleField.setPlaceholderFontColor(new Color(0f, 0f, 0f, 0.4f));

		imageBounds = new Rectangle(0f, 0f, 1f, 1f);
		background = engine.game.assetProvider.pane;

		setBanner("New Thread", Colors.get("banner"));
	}

	/**
	 * noFocus is true on a reopen such as a resize, which keeps the colour, the focus and the
	 * preview.
	 */
	public void open(boolean noFocus) {
		super.open(noFocus);
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.5f, engine.width * 0.6f, engine.height * 0.46f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.50f, engine.width * 0.9f, engine.height * 0.48f);
		}
		// Submit fills the lower right; the attach button is lower left, and the swatch sits 0.24
		// mindim to its right.
		submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.06f,
				currentBounds.width * 0.4f, engine.mindim * 0.11f, false);
		placeCloseButton(close);
		titleField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.5f,
				currentBounds.width * 0.9f, engine.mindim * 0.11f);
		uploadPicture.set(currentBounds.x + currentBounds.width * 0.09f, currentBounds.y + currentBounds.height * 0.06f,
				engine.mindim * 0.14f, engine.mindim * 0.14f, false);
		colorSwatch.set(currentBounds.x + currentBounds.width * 0.09f + engine.mindim * 0.24f, currentBounds.y + currentBounds.height * 0.06f,
				engine.mindim * 0.11f, engine.mindim * 0.11f, true);
		titleField.setTopPadding(engine.mindim * 0.03f);
		titleField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
		sizeBanner();

		if (!noFocus) {
			showSelectedPic = false;
			engine.wallManager.setPendingNewThreadColor(engine.specializer.getRandomColor());
			titleField.giveFocus();
		}
		// The swatch is coloured from WallManager on every open, so a reopen shows the colour
		// already chosen.
		colorSwatch.setColor(engine.wallManager.getPendingNewThreadColor());
	}

	/**
	 * The typed title is discarded on close, so reopening always starts empty.
	 */
	public void close() {
		super.close();
		// The preview is hidden too, so the next open shows the attach button again.
		showSelectedPic = false;
		titleField.setContent("");
	}

	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// Focus is read here, so updateInput works with the value from the last render.
		enteringMessage = titleField.isHasFocus();

		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		submit.render(batch, delta);
		submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		close.render(batch, delta);
		colorSwatch.render(batch, delta);

		batch.setColor(1f, 1f, 1f, 1f);
		titleField.render(batch, engine.game.assetProvider.fontMain, delta);

		// the chosen picture's preview replaces the attach button, at its aspect ratio
		if (showSelectedPic) {
			float picHeight = uploadPicture.bounds.height * 0.9f;
			// Example: a 100-high button gives picHeight 90; an 800x600 picture gives width 120,
			// centred at x offset -10.
			float picWidth = (engine.assetUploader.getDestPicTexture().getWidth() / (float)engine.assetUploader.getDestPicTexture().getHeight()) * picHeight;
			imageBounds.set(uploadPicture.bounds.x + (uploadPicture.bounds.width - picWidth) * 0.5f,
					uploadPicture.bounds.y + uploadPicture.bounds.height * 0.1f, picWidth, picHeight);
			batch.setColor(1f, 1f, 1f, 1f);
			batch.draw(engine.assetUploader.getDestPicTexture(), imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
		} else {
			engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
			uploadPicture.render(batch, delta);
			uploadPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.24f, engine.game.assetProvider.fontScaleXSmall);
		}
		batch.end();
	}

	public void addingPostDone() {
		addingPost = false;
		removeKeyboardFocus();
	}

	public void removeKeyboardFocus() {
		titleField.removeFocus(false);
		enteringMessage = false;
		// The on-screen keyboard is hidden along with the field focus.
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	/**
	 * A title of 5 to 60 characters goes to the server with the pending colour; a shorter or longer
	 * one stays in the field with an alert.
	 */
	public void validateAndSubmit() {
		removeKeyboardFocus();
		// Newlines are removed before the length check, so "Hi\nthere" counts as 7 characters and
		// passes.
		String title = titleField.getContent().replace("\n", "");
		if (title.length() < 5 || title.length() > 60) {
			engine.alertManager.alert("Title must be between 5 and 60 characters.");
		} else {
			addingPost = true;
			engine.netManager.submitNewWallThread(title, engine.wallManager.getFocusRoomGroup(), engine.wallManager.getPendingNewThreadColor());
			// The waiting overlay stays up until ChatGame.onSubmitDone stops it.
			engine.startWaitingOverlay("Submitting new thread...");
		}
	}

	public void updateInput(float delta) {
		super.updateInput(delta);

		// a touch above the title field while typing dismisses the keyboard
		if (enteringMessage && Gdx.input.justTouched()) {
			// Gdx input y runs down from the top, so engine.height minus y gives the bottom-up
			// coordinate that is compared with the field's top edge.
			if (engine.height - Gdx.input.getY() > titleField.getHeight() + titleField.getY()) {
				removeKeyboardFocus();
				return;
			}
		}
		// Submit is checked before the field, so it works even while typing.
		if (submit.checkInput()) {
			validateAndSubmit();
		}
		boolean inputCaptured = titleField.updateInput(Gdx.graphics.getDeltaTime(), false);
		// While the field takes input or has focus, close, the swatch and attach are ignored.
		if (inputCaptured || enteringMessage) {
			return;
		}
		// Only one of close, swatch and attach acts per frame, in that order.
		if (close.checkInputWide()) {
			close();
		} else if (colorSwatch.checkInput()) {
			// Each tap replaces the pending colour in WallManager, and that colour is what
			// validateAndSubmit sends.
			engine.wallManager.setPendingNewThreadColor(engine.specializer.getRandomColor());
			colorSwatch.setColor(engine.wallManager.getPendingNewThreadColor());
		} else if (uploadPicture.checkInput()) {
			engine.netManager.checkUploadRights(AssetCacher.PhotoType.THREAD_FEATURE);
		}
	}

	public void onPicSelected() {
		// The preview is drawn from the asset uploader's picture texture from the next render on.
		showSelectedPic = true;
	}
}
