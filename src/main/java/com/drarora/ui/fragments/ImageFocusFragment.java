/*
 * Shows an enlarged copy of the focused wall post's or response's image in a popup, with a
 * blinking "Loading" text until the image arrives. init builds the buttons and one holder per
 * image kind. open lays out the popup for the current orientation, binds cacheImage to the holder
 * chosen by focusPhotoType and asks assetCacher to load the large file. render sizes the image to
 * the screen on its first loaded frame and draws it there. Any new touch, the back key or the
 * close button closes the popup, and setFullyClosed unloads the bound holder.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineTools;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.PostFeatureImageLarge;
import com.briradex.engine.orm.ResponseFeatureImageLarge;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ImageFocusFragment extends PopupFragmentBase {

	Button banner;
	
	Button yep;
	Button naw;
	Button close;
	
	PostFeatureImageLarge image;
	ResponseFeatureImageLarge imageResponse;
	Rectangle imageBounds;
	public AssetCacher.PhotoType getFocusPhotoType() {
		return focusPhotoType;
	}

	public void setFocusPhotoType(AssetCacher.PhotoType focusPhotoType) {
		this.focusPhotoType = focusPhotoType;
	}

	/**
	 * Read by open() to choose the holder, so it has to be set before the popup opens.
	 */
	AssetCacher.PhotoType focusPhotoType;
	/**
	 * Points at either image or imageResponse once open() runs; render and setFullyClosed act only
	 * through it.
	 */
	Cacheable cacheImage;
	
	/**
	 * Sum of frame deltas spent waiting for the image; it drives the dot animation.
	 */
	float loadingTime;
	String loadingString;
	/**
	 * Cleared by each open() and set by setImageBounds, so the fit is computed once per opening,
	 * on the first loaded frame.
	 */
	boolean assetSized;
	
	public ImageFocusFragment(EngineController engine,
			EngineController.FragmentStateType type) {
		super(engine, type);
	}
	

	@Override
	public void init()
	{
		super.init();

		banner = new Button(engine, 0f, 0f, 1.f, 1.f,
				false);
		banner.setTexture(engine.game.assetProvider.reviewBanner);
		banner.setIcon(engine.game.assetProvider.roomHome);
		banner.setIconShrinker(0.2f);
		banner.setIgnoreIconForText(false);
		banner.setColor(new Color(1f, 1f, 1f, 1f));
		banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		banner.setWobbleReact(true);
		banner.setTextAlignment(Align.center);
		banner.setSound(engine.game.assetProvider.buttonSound);
		
		yep = new Button(engine, 0f, 0f, 1.f, 1.f,
				false);
		yep.setTexture(engine.game.assetProvider.buttonShaded);
		yep.setColor(new Color(0f, 0f, 1f, 1f));
		yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		yep.setWobbleReact(true);
		yep.setTextAlignment(Align.center);
		yep.setLabel("exit");
		yep.setSound(engine.game.assetProvider.buttonSound);
		
		naw = new Button(engine, 0f, 0f, 1.f, 1.f,
				false);
		naw.setTexture(engine.game.assetProvider.buttonShaded);
		naw.setColor(new Color(0f, 0f, 1f, 1f));
		naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		naw.setWobbleReact(true);
		naw.setTextAlignment(Align.center);
		naw.setLabel("stay");
		naw.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine, 0f, 0f, 1.f, 1.f,
				true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1f, 1f, 1f, 1f));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		imageBounds = new Rectangle(0f,0f,1f,1f);
		image = new PostFeatureImageLarge(engine);
		imageResponse = new ResponseFeatureImageLarge(engine);
		
		// Turns off the popup base's background.
		setBgVisible(false);
	}
	
	@Override
	public void open(boolean reopen){
		super.open(reopen);
		
		// Button size is 7.8% of the smaller screen side; with a 1080-pixel side that is about 84
		// pixels.
		float buttonPix = engine.mindim * 0.078f;
		
		if(engine.landscape){
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
			// The banner's y is the popup's top minus 1.1 button sizes. In landscape on 1920x1080
			// the popup is (384, 129.6, 1152, 842.4), its top is 972, so the banner sits at y ≈
			// 972 − 92.7 = 879.3.
			banner.set(currentBounds.x + (currentBounds.width * 0.55f), currentBounds.y + (currentBounds.height * 1.0f) - buttonPix * 1.1f, engine.mindim * 0.59f, buttonPix, true);
			yep.set(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.2f), currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
			naw.set(currentBounds.x + (currentBounds.width * 0.55f), currentBounds.y + (currentBounds.height * 0.2f), currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
			// Places a square slightly smaller than one button size against the popup's top-right
			// corner.
			close.set(currentBounds.x + (currentBounds.width * 1.0f - buttonPix), currentBounds.y + (currentBounds.height * 1.0f) - buttonPix * 0.95f, buttonPix * 0.9f, buttonPix * 0.9f, true);
		}
		else{
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
			banner.set(currentBounds.x + (currentBounds.width * 0.23f), currentBounds.y + (currentBounds.height * 1.0f) - buttonPix * 1.1f, currentBounds.width * 0.57f, buttonPix, true);
			yep.set(currentBounds.x + (currentBounds.width * 0.05f), currentBounds.y + (currentBounds.height * 0.2f), currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
			naw.set(currentBounds.x + (currentBounds.width * 0.55f), currentBounds.y + (currentBounds.height * 0.2f), currentBounds.width * 0.4f, engine.mindim * 0.14f, false);
			close.set(currentBounds.x + (currentBounds.width * 1.0f - buttonPix), currentBounds.y + (currentBounds.height * 1.0f) - buttonPix * 0.95f, buttonPix * 0.9f, buttonPix * 0.9f, true);
		}

		close.setWobbleReact(true);
		banner.setWobbleReact(true);
		yep.setWobbleReact(true);
		naw.setWobbleReact(true);
		
		// Forces the image fit to be recomputed for the image and screen of this opening.
		assetSized = false;
		
		if(focusPhotoType == AssetCacher.PhotoType.POST_FEATURE){
			cacheImage = image;
			// A reopen, or a holder that already reports isLoaded, skips the request so the same
			// file is not loaded twice.
			if(!reopen && !image.isLoaded){
				
				// Converts the focused post's image path with getLargePath before loading.
				String filePath = EngineTools.getLargePath(engine.wallManager.getFocusWallPost().getImagePath());
				
				SmartLog.log("ImageFocusFrag getting enlarged photo at path: " + filePath);

				engine.assetCacher.loadPostFeatureImageLarge(filePath, image);
			}
		}
		else if(focusPhotoType == AssetCacher.PhotoType.RESPONSE_FEATURE){
			cacheImage = imageResponse;
			if(!reopen && !imageResponse.isLoaded){
				String filePath = EngineTools.getLargePath(engine.wallManager.getFocusWallResponse().getImagePath());

				engine.assetCacher.loadResponseFeatureImageLarge(filePath, imageResponse);
			}
		}
	}
	
	@Override
	public void close(){
		super.close();
	}
	
	@Override
	public void setFullyClosed(){
		super.setFullyClosed();
		// Releases whichever holder open() bound, after the base class finishes closing.
		cacheImage.unload();
	}
	
	@Override
	public void preload(){
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float delta){
		super.render(batch, delta);
		
		batch.begin();
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
		
		// The font scale ends at the extra-large size whichever scale was set before.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
		
		if(cacheImage.isLoaded){
			// Sizing waits for the image to load because the fit needs its width-to-height ratio.
			if(!assetSized) setImageBounds();
			cacheImage.render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
		}
		else{
			engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
			loadingTime += delta;
			
			// cycle the trailing dots once per second
			if(loadingTime % 1.0f < 0.25f){
				loadingString = "Loading";
			}
			else if(loadingTime % 1.0f < 0.5f){
				loadingString = "Loading.";
			}
			else if(loadingTime % 1.0f < 0.75f){
				loadingString = "Loading..";
			}
			else{
				loadingString = "Loading...";
			}
			
			// The text starts 40% across and 87% up the popup and wraps within 70% of its width.
			engine.game.assetProvider.fontMain.draw(batch, loadingString, currentBounds.x + currentBounds.width * 0.40f, currentBounds.y + currentBounds.height * 0.87f, currentBounds.width * 0.7f, Align.left, true);
		}
		
		batch.end();
	}
	
	// fits the image to the screen, keeping its aspect ratio, centered
	public void setImageBounds()
	{
		if(cacheImage != null){
			assetSized = true;
			float imageWidth, imageHeight;
			// If the screen is wider than the image, height limits the fit. For 1920x1080 (1.78)
			// and a 4:3 image (1.33): height 1080, width 1440.
			if(engine.width / engine.height > cacheImage.getWidthOverHeight()){
				imageHeight = engine.height;
				imageWidth = imageHeight * cacheImage.getWidthOverHeight();
			}
			else{
				imageWidth = engine.width;
				imageHeight = imageWidth / cacheImage.getWidthOverHeight();
			}
			
			// Centres the fitted rectangle; in the example x = (1920 − 1440) / 2 = 240 and y = 0.
			imageBounds.set((engine.width - imageWidth) * 0.5f, (engine.height - imageHeight) * 0.5f, imageWidth, imageHeight);
		}
	}
	
	@Override
	public boolean onBackPressed()
	{
		close();
		
		// Returning true reports the back press as handled.
		return true;
	}
	
	@Override
	public void updateInput(float delta){
		super.updateInput(delta);
		
		// Any new touch anywhere on screen closes the popup, not only the close button.
		if (Gdx.input.justTouched()) {
			close();
		}
		
		boolean usedTouch = false;
		
		if (close.checkInputWide())
		{
			close();
			usedTouch = true;
		}
		
		// Because of the short-circuit ||, banner.checkInput() runs only when the close button did
		// not take the touch.
		if(usedTouch || banner.checkInput())
		{
		
		}
	}

}
