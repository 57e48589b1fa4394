/*
 * Runs a popup for writing a reply to the focused wall post, with a message field, a Post button,
 * a close button and an "Attach Picture" button. init builds the controls once, and open positions
 * them for the current orientation and clears the preview flag. render mirrors the field's focus
 * into enteringMessage, and updateInput uses that flag to keep touches away from the buttons while
 * typing. Both the Post button and the field's submit event call validateAndSubmit, which checks
 * the length and passes the text and the focused wall post to netManager.submitNewWallResponse.
 * Tapping the picture button checks response-feature upload rights, and onPicSelected switches the
 * button to a preview.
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

public class NewResponseFragment extends PopupFragmentBase {
	
	/**
	 * The field is capped at 345 characters, the same upper bound used in validateAndSubmit.
	 */
	InputField messageField;
	/**
	 * enteringMessage is refreshed from the field's focus in render. addingPost spans from a
	 * successful submit until addingPostDone. showSelectedPic selects preview drawing.
	 */
	boolean enteringMessage, addingPost, showSelectedPic;
	
	/**
	 * Holds the preview rectangle, recomputed each frame from the picture button's bounds.
	 */
	Rectangle imageBounds;
	
	Button uploadPicture;
	Button submit, close;
	
	public NewResponseFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
		super(engine, fragmentStateType);
	}

	/**
	 * Buttons are created at 1x1 placeholder bounds, and open assigns their real bounds.
	 */
	public void init() {
		super.init();
		submit = new Button(engine, 0f, 0f, 1f, 1f, false);
		submit.setColor(engine.specializer.getSpecializedColor(2));
		submit.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setIcon(engine.game.assetProvider.editIcon);
		submit.setIconShrinker(0.13f);
		submit.setWobbleReact(true);
		submit.setTextAlignment(Align.center);
		submit.setIgnoreIconForText(true);
		submit.setLabel("Post");
		submit.setSound(engine.game.assetProvider.buttonSound);
		
		uploadPicture = new Button(engine, 0f, 0f, 1f, 1f, false);
		uploadPicture.setColor(new Color(1f, 0.3f, 0.3f, 1f));
		uploadPicture.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
		uploadPicture.setTopIcon(engine.game.assetProvider.uploadPicture);
		uploadPicture.setIconShrinker(0.01f);
		uploadPicture.setWobbleReact(true);
		uploadPicture.setTextAlignment(Align.center);
		uploadPicture.setLabel("Attach Picture");
		uploadPicture.setSound(engine.game.assetProvider.buttonSound);
		uploadPicture.setExtraIconSpacer(engine.mindim * 0.02f);
		
		close = new Button(engine, 0f, 0f, 1f, 1f, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		messageField = new InputField(engine);
		messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// This is a placeholder position, because open moves the field for the current
		// orientation.
		messageField.set(engine.width * 0.10f, engine.height * 0.56f, engine.width * 0.50f, engine.mindim * 0.14f);
		messageField.setPlaceholderContent("Message");
		messageField.setMaxChars(345);
		messageField.setNormalFontColor(new Color(0f, 0f, 0f, 1f));
		messageField.setPlaceholderFontColor(new Color(0f, 0f, 0f, 0.4f));
		
		imageBounds = new Rectangle(0f, 0f, 1f, 1f);
		
		background = engine.game.assetProvider.pane;

		setBanner("Respond to Post", Colors.get("banner"));
	}

	/**
	 * Layout is relative to currentBounds. In portrait on a 600x1000 screen the popup is at (30,
	 * 500) and 540x480, and the square picture button is 135 wide at x = 30 + 0.385 * 540 = 237.9,
	 * y = 596.
	 */
	public void open(boolean noFocus) {
		super.open(noFocus);
		showSelectedPic = false;
		// Sets the close button's side, which is 0.9 of this value, and its offset from the
		// top-right corner.
		float buttonSize = engine.mindim * 0.078f;
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.5f, engine.width * 0.6f, engine.height * 0.46f);
			submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.06f,
					currentBounds.width * 0.4f, engine.mindim * 0.11f, false);
			close.set(currentBounds.x + currentBounds.width * 1f - buttonSize, 
					currentBounds.y + currentBounds.height * 1f - buttonSize * 0.95f, 
					buttonSize * 0.9f, buttonSize * 0.9f, true);
			messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.37f,
					currentBounds.width * 0.9f, engine.mindim * 0.18f);
			uploadPicture.set(currentBounds.x + currentBounds.width * 0.09f, currentBounds.y + currentBounds.height * 0.06f,
					engine.mindim * 0.14f, engine.mindim * 0.14f, false);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.50f, engine.width * 0.9f, engine.height * 0.48f);
			submit.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.06f,
					currentBounds.width * 0.6f, engine.mindim * 0.11f, false);
			close.set(currentBounds.x + currentBounds.width * 1f - buttonSize, 
					currentBounds.y + currentBounds.height * 1f - buttonSize * 0.95f, 
					buttonSize * 0.9f, buttonSize * 0.9f, true);
			messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.54f,
					currentBounds.width * 0.9f, currentBounds.height * 0.27f);
			uploadPicture.set(currentBounds.x + currentBounds.width * 0.385f, currentBounds.y + currentBounds.height * 0.2f,
					currentBounds.width * 0.25f, currentBounds.width * 0.25f, false);
		}
		
		float fontScale = engine.game.assetProvider.fontScaleSmall * 1.2f;
		messageField.setTopPadding(engine.mindim * 0.04f);
		messageField.setFontScale(fontScale);
		
		close.setWobbleReact(true);
		submit.setWobbleReact(true);
		uploadPicture.setWobbleReact(true);
		
		// Called once the orientation-specific currentBounds is in place.
		sizeBanner();
		
		// Skipped when noFocus is set, leaving the keyboard closed.
		if (!noFocus) messageField.giveFocus();
	}
	
	/**
	 * Clears the message and preview so reopening shows an empty form.
	 */
	public void close() {
		super.close();
		showSelectedPic = false;
		messageField.setContent("");
	}
	
	public void preload() {
		super.preload();
	}
	
	/**
	 * Draws after the base class, inside a separate begin/end pair.
	 */
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		
		// The flag set here is what the following updateInput call relies on.
		if (messageField.isHasFocus()) {
			enteringMessage = true;
		} else {
			enteringMessage = false;
		}
		
		batch.begin();
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		submit.render(batch, delta);
		submit.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
		
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		uploadPicture.render(batch, delta);
		uploadPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.24f, engine.game.assetProvider.fontScaleXSmall);
		
		close.render(batch, delta);
		
		batch.setColor(1f, 1f, 1f, 1f);
		// The batch tint is reset to opaque so the field is not drawn at the 0.7 alpha used for
		// the buttons.
		messageField.render(batch, engine.game.assetProvider.fontMain, delta);
		engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);
		
		// The preview keeps the texture's aspect ratio at 90% of the button height; for example, a
		// 200x100 texture on a 100-high button gives 180 by 90, centred horizontally.
		if (showSelectedPic) {
			float picHeight = uploadPicture.bounds.height * 0.9f;
			float picWidth = (engine.assetUploader.getDestPicTexture().getWidth() / (float)engine.assetUploader.getDestPicTexture().getHeight()) * picHeight;
			imageBounds.set(uploadPicture.bounds.x + (uploadPicture.bounds.width - picWidth) * 0.5f,
							uploadPicture.bounds.y + uploadPicture.bounds.height * 0.1f,
							picWidth, picHeight);			
			batch.setColor(1f, 1f, 1f, 1f);
			batch.draw(engine.assetUploader.getDestPicTexture(), imageBounds.x, imageBounds.y, 
					imageBounds.width, imageBounds.height);
		} else {
			uploadPicture.render(batch, delta);
			uploadPicture.renderText(batch, engine.game.assetProvider.fontMain, 0.24f, engine.game.assetProvider.fontScaleXSmall);
		}
		
		batch.end();
		
	}
	
	/**
	 * Ends the pending-submit state started in validateAndSubmit and closes the keyboard.
	 */
	public void addingPostDone() {
		addingPost = false;
		removeKeyboardFocus();
	}
	
	/**
	 * Keeps the field focus, the enteringMessage flag and the on-screen keyboard in step.
	 */
	public void removeKeyboardFocus() {
		messageField.removeFocus(false);
		enteringMessage = false;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	/**
	 * The length check is inclusive, so 5 and 345 characters are accepted, while 4 or 346
	 * characters raise the alert and send nothing.
	 */
	public void validateAndSubmit() {
		removeKeyboardFocus();
		
		String content = messageField.getContent();
		if (content.length() < 5 || content.length() > 345) {
			engine.alertManager.alert("Message must be between 5 and 345 characters.");
		} else {
			addingPost = true;
			// Only the text and the focused wall post are sent.
			engine.netManager.submitNewWallResponse(content, engine.wallManager.getFocusWallPost());
			engine.startWaitingOverlay("Submitting new thread...");
			Gdx.input.setOnscreenKeyboardVisible(false);
			removeKeyboardFocus();
		}
	}
	
	/**
	 * The keyboard-dismiss check runs first, and its early return keeps that touch from reaching
	 * any button.
	 */
	public void updateInput(float delta) {
		super.updateInput(delta);
		
		// a touch above the message field while typing dismisses the keyboard
		if (enteringMessage && Gdx.input.justTouched()) {
			int screenY = Gdx.input.getY();
			// Converts the top-based touch y to a bottom-based one. On an 800-high screen a touch
			// at 200 gives 600, which exceeds a field top of 550 (y 450 plus height 100), so focus
			// is dropped.
			if (engine.height - screenY > messageField.getHeight() + messageField.getY()) {
				removeKeyboardFocus();
				Gdx.input.setOnscreenKeyboardVisible(false);
				return;
			}
		}
		
		// Stays true until a control claims the touch, and the controls below it are tried only
		// while it is true.
		boolean capture = true;
		if (submit.checkInput()) {
			validateAndSubmit();
		}
		
		// The field updates before wasSubmitFired is read, so its submit action is handled in the
		// same frame.
		boolean inputCaptured = messageField.updateInput(Gdx.graphics.getDeltaTime(), false);
		
		if (messageField.wasSubmitFired()) {
			validateAndSubmit();
		}
		
		// Focus or captured input in the field blocks close, Post and picture handling for this
		// frame.
		if (inputCaptured || enteringMessage) capture = false;
		
		if (capture) if (close.checkInputWide()) {
			close();
			capture = false;
		}
		
		if (capture) if (submit.checkInput()) {
			capture = false;
		}
		
		// Requests an upload-rights check for a response-feature photo.
		if (capture) if (uploadPicture.checkInput()) {
			engine.netManager.checkUploadRights(AssetCacher.PhotoType.RESPONSE_FEATURE);
			capture = false;
		}
	}

	/**
	 * Switches render from the picture button to the selected-picture preview until open or close
	 * resets it.
	 */
	public void onPicSelected() {
		showSelectedPic = true;
	}
}
