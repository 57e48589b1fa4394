/*
 * Shows a popup that asks the user to rate the app, with a prompt picked at random from a fixed
 * list. init must run before open: it builds the buttons and fills the phrase list that open picks
 * from. On each open, the panel, banner, buttons and close mark are laid out inside currentBounds
 * for the current orientation. render draws the banner, the accept button, the close mark and the
 * chosen phrase. updateInput closes the popup on the close mark; on the accept button it also
 * starts the rating flow and turns off future review requests in the user preferences.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends PopupFragmentBase {
  
  /**
   * Built once in init with placeholder positions; open sets their real bounds each time the popup
   * is shown.
   */
  Button banner, yep, naw, close;
  
  /**
   * Filled by initReviewPhrases; reviewPhrase holds the entry drawn by render and stays empty
   * until the first open.
   */
  List<String> reviewPhrases;
  String reviewPhrase;
  
  public ReviewFragment(EngineController engine,  EngineController.FragmentStateType stateType) {
    super(engine, stateType);
  }
  
  @Override
  public void init() {
    super.init();

    banner = new Button(engine, 0,0,  1,1,  false);
    banner.setTexture(engine.game.assetProvider.reviewBanner);
    banner.setIconShrinker(0.2f); 
    banner.setIgnoreIconForText(false);  
    banner.setColor(new Color(1, 1, 1, 1)); 
    banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    banner.setWobbleReact(true);
    banner.setTextAlignment(Align.center); 
    banner.setSound(engine.game.assetProvider.buttonSound);

    // The size given here is replaced when open calls set, so only the style settings made in init
    // last.
    yep = new Button(engine, 0,0,   engine.mindim * 0.35f, engine.mindim * 0.12f,  false);   
    yep.setTexture(engine.game.assetProvider.buttonShaded);
    yep.setColor(new Color(0, 1, 0, 1)); 
    yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    yep.setWobbleReact(true);  
    yep.setTextAlignment(Align.center); 
    yep.setLabel("Okay!");  
    yep.setSound(engine.game.assetProvider.buttonSound);
    // Only the accept button gets a glitter effect, which sets it apart from the other controls.
    yep.setGlitterer(new Glitterer(engine, yep));

    naw = new Button(engine, 0,0,    1,1,  false);  
    naw.setTexture(engine.game.assetProvider.buttonShaded);
    naw.setColor(new Color(0, 0, 1, 1)); 
    naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    naw.setWobbleReact(true);  
    naw.setTextAlignment(Align.center); 
    naw.setLabel("stay");  
    naw.setSound(engine.game.assetProvider.buttonSound);
    
    close = new Button(engine, 0,0,    1,1,  true);  
    close.setTexture(engine.game.assetProvider.xmark);
    close.setColor(new Color(1, 1, 1, 1)); 
    close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    close.setWobbleReact(true);   
    close.setSound(engine.game.assetProvider.buttonSound);
    
    // The phrase list is built last, and open needs it filled because it draws an index bounded by
    // its size.
    initReviewPhrases();
    
  }
  
  
  /**
   * Each call replaces the list and clears the current phrase, so calling it twice does not
   * duplicate entries.
   */
  public void initReviewPhrases() {
    reviewPhrases = new ArrayList<>();
    reviewPhrase = "";
    
    reviewPhrases.add("We need your help, please review this app now!");
    reviewPhrases.add("We would appreciate your review!");
    reviewPhrases.add("Reviewing us would make our day!");
    reviewPhrases.add("Your opinion matters, please review us!");
    reviewPhrases.add("We need your review now!");
    reviewPhrases.add("Your review matters to us!");
    reviewPhrases.add("Take 4 seconds to give us a 5 star review!");
    reviewPhrases.add("We need your help, please give us a 5 star review!");
    reviewPhrases.add("Please give us a review!");
    reviewPhrases.add("Your review would help us!");
    reviewPhrases.add("Take 5 seconds to give us a review!");
    reviewPhrases.add("It only takes 5 seconds, we need your review!");
    reviewPhrases.add("If you give us a review, we will be grateful!");
    reviewPhrases.add("Enjoy chatting? Please give us a 5 star review!");
    reviewPhrases.add("Having fun? Please give us a 5 star review!");
    reviewPhrases.add("New features will be added for every 5 star review!");
    reviewPhrases.add("This app survives off reviews, please take 3 seconds to give us one!");
  }
  
  
  @Override
  public void open(boolean reopen) {
    super.open(reopen);
    
    // get random prompt
    reviewPhrase = reviewPhrases.get(engine.generator.nextInt(reviewPhrases.size()));
    
    // Sized from the smaller screen dimension, so controls keep their scale in both orientations;
    // with mindim 1000 this gives 78, and the close mark is 70.2 square, inset 78 from the right
    // and 74.1 from the top.
    float buttonSize = engine.mindim * 0.078f; 
    
    if(engine.landscape) {
      // Landscape panel: x 22% and width 56% leave 22% on each side, so it is centred; its top
      // edge sits at 90% of the screen height.
      currentBounds.set(engine.width * 0.22f,  engine.height * 0.12f,  engine.width * 0.56f,  engine.height * 0.78f);
      banner.set(currentBounds.x + currentBounds.width * 0.3f,  currentBounds.y + currentBounds.height,  currentBounds.width*0.4f, buttonSize, true);
      // Replaces the y passed to set so the banner hangs below the panel top, leaving a gap of 0.2
      // banner heights above it.
      banner.setY(currentBounds.y + currentBounds.height - banner.drawBounds.height * 1.2f); 
      // Starting at 25% with a width of 50% centres the accept button horizontally, 12% up from
      // the panel bottom.
      yep.set(currentBounds.x + currentBounds.width * 0.25f,  currentBounds.y + currentBounds.height * 0.12f,  currentBounds.width*0.5f, engine.mindim * 0.14f, false);
      naw.set(currentBounds.x + currentBounds.width * 0.55f,  currentBounds.y + currentBounds.height * 0.2f,  currentBounds.width*0.4f, engine.mindim * 0.14f, false);
      close.set(currentBounds.x + currentBounds.width * 1f - buttonSize, currentBounds.y + currentBounds.height * 1f - buttonSize * 0.95f, buttonSize*0.9f, buttonSize*0.9f, true);  
    } else { 
      // Portrait panel: x 5% and width 90% centre it; it spans 22% to 80% of the screen height.
      currentBounds.set(engine.width * 0.05f,  engine.height * 0.22f,  engine.width * 0.9f,  engine.height * 0.58f);
      banner.set(currentBounds.x + currentBounds.width * 0.2f,  currentBounds.y + currentBounds.height*1f - buttonSize * 3.1f,  currentBounds.width*0.6f, buttonSize, true);
      banner.setY(currentBounds.y + currentBounds.height - banner.drawBounds.height * 1.2f);
      yep.set(currentBounds.x + currentBounds.width * 0.25f,  currentBounds.y + currentBounds.height * 0.12f,  currentBounds.width*0.5f, engine.mindim * 0.14f, false);
      naw.set(currentBounds.x + currentBounds.width * 0.55f,  currentBounds.y + currentBounds.height * 0.2f,  currentBounds.width*0.4f, engine.mindim * 0.14f, false);
      close.set(currentBounds.x + currentBounds.width * 1f - buttonSize, currentBounds.y + currentBounds.height * 1f - buttonSize * 0.95f, buttonSize*0.9f, buttonSize*0.9f, true);  
    }
    // Wobble is turned back on at every open, after set has repositioned each button.
    close.setWobbleReact(true);
    banner.setWobbleReact(true); 
    yep.setWobbleReact(true);  
    naw.setWobbleReact(true);  
    
    
  }

  @Override
  public void preload() {
    super.preload();
    
  }
  
  @Override
  public void render(SpriteBatch batch, float delta) {
    super.render(batch, delta);
    batch.begin();
    batch.setColor(1, 1, 1, 0.7f);
    batch.setColor(1, 1, 1, 0.7f); 
    
    // Black small text applies to the banner label; the accept button passes its own scale to
    // renderText.
    engine.game.assetProvider.fontMain.setColor(0,0,0,1);
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

    banner.render(batch, delta); 
    
    
    yep.render(batch, delta);
    yep.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);
    engine.game.assetProvider.fontMain.setColor(1,1,1,1);
    close.render(batch, delta);
    engine.game.assetProvider.fontMain.setColor(1,1,1,1);
 
    // The prompt is wrapped to 70% of the panel width starting 15% in, which centres the block;
    // its top is at 60% of the panel height.
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge); 
    engine.game.assetProvider.fontMain.draw(batch, "" + reviewPhrase, currentBounds.x + currentBounds.width*0.15f, currentBounds.y + currentBounds.height*0.6f, currentBounds.width*0.7f, Align.topLeft, true);
    
    batch.end();
  }
  
  @Override
  public void updateInput(float delta) {
    super.updateInput(delta);
    
    // Once the close mark has handled the tap, capture stays false and the later buttons skip
    // input, so a single tap cannot both close the popup and accept.
    boolean capture = true;
     
    if(close.checkInputWide()) {
      close(); 
      capture = false; 
    }
    
    if(capture) {
      if(banner.checkInput()) {
         
      }
    }
    
    if(capture) {
      if(yep.checkInput()) {
        SmartLog.log("ReviewFragment yep clicked", SmartLog.LogFocus.UI);
        // The popup closes first, then the rating flow starts, and the preference is cleared so
        // the request is not offered again.
        this.close(); 
        engine.actionResolver.startRate();
        engine.userPrefs.setShouldShowReviewRequest(false); 
      }
    }
    
  }
  
}
