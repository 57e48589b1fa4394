/*
 * Draws the header at the top of the screen: a tappable label with the current room name, user
 * count and capacity, and a row of three toggle tabs beneath it. resize does all the work: it
 * picks the label text, measures it, centres the label and tabs for the orientation, and sets
 * currentBounds and the input bounds from the label. resize runs on open, on onRoomJoined and on
 * updateLabel. It also runs on a timer from render through updateLabelChecker, so the header picks
 * up room changes without being told. Each frame, render marks one tab as pressed to match the
 * engine state. Tapping the label opens the room list when the main stack is closed.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class RoomHeaderFragment extends FragmentBase {
  
  Button roomLabel;
  /**
   * Set by resize: true only when a current room exists, has room data and the room manager
   * reports it valid.
   */
  boolean showRoomLabel;
  GlyphLayout labelBounds;
  String currentLabel;
  float fontScale;
  
  /**
   * labelCheckerAge collects frame time; labelCheckerMax is the re-check period used while no room
   * label is shown.
   */
  float labelCheckerMax;
  float labelCheckerAge;
  
  /**
   * Guards the single delayed resize after a room is joined; onRoomJoined clears it.
   */
  boolean roomHasHadInitialDelayedResize;
  
  Button roomTab, wallTab, activityTab;
  
  public RoomHeaderFragment(EngineController engine,  EngineController.FragmentStateType stateType) {
    super(engine, stateType);
  }
  
  @Override
  public void init() {
    super.init();

    roomLabel = new Button(engine, 0,0,  1,1,  false);
    roomLabel.setTexture(engine.game.assetProvider.roomTitleBack);
    roomLabel.setIcon(engine.game.assetProvider.roomHome);
    roomLabel.setIconShrinker(0.2f);  
    roomLabel.setIgnoreIconForText(false);  
    roomLabel.setColor(new Color(1, 1, 1, 1)); 
    roomLabel.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    roomLabel.setWobbleReact(true);   
    roomLabel.setTextAlignment(Align.topLeft); 
    roomLabel.setSound(engine.game.assetProvider.buttonSound);
    
    float tabFontScale = engine.game.assetProvider.fontScaleMedium * 0.9f;
    
    wallTab = new Button(engine, 0,0,  1,1,  false);
    wallTab.setTexture(engine.game.assetProvider.buttonShaded);
    wallTab.setIcon(engine.game.assetProvider.boardIcon);
    wallTab.setIconShrinker(-0.14f);  
    wallTab.setColor(Color.DARK_GRAY); 
    wallTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1));
    wallTab.setWobbleReact(true);   
    wallTab.setTextAlignment(Align.center); 
    wallTab.setSound(engine.game.assetProvider.buttonSound);
    wallTab.setIgnoreIconForText(true); 
    wallTab.setLabel("Board", engine.game.assetProvider.fontMain, tabFontScale);
    wallTab.setTogglable(true);
    wallTab.setAutoPlacement(true);
    
    roomTab = new Button(engine, 0,0,  1,1,  false);
    roomTab.setTexture(engine.game.assetProvider.buttonShaded);
    roomTab.setIcon(engine.game.assetProvider.chatChat);
    roomTab.setIconShrinker(-0.19f);  
    roomTab.setColor(Color.DARK_GRAY); 
    roomTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1));
    roomTab.setWobbleReact(true);   
    roomTab.setTextAlignment(Align.center); 
    roomTab.setSound(engine.game.assetProvider.buttonSound);
    roomTab.setIgnoreIconForText(true);  
    roomTab.setLabel("Chat", engine.game.assetProvider.fontMain, tabFontScale);
    roomTab.setTogglable(true);
    roomTab.setAutoPlacement(true);
    
    activityTab = new Button(engine, 0,0,  1,1,  false); 
    activityTab.setTexture(engine.game.assetProvider.buttonShaded);
    activityTab.setColor(Color.DARK_GRAY); 
    activityTab.setColorDepressed(new Color(0.41f, 0.41f, 0.41f, 1));
    activityTab.setWobbleReact(true);   
    activityTab.setTextAlignment(Align.center); 
    activityTab.setSound(engine.game.assetProvider.buttonSound);
    activityTab.setLabel("Activity", engine.game.assetProvider.fontMain, tabFontScale);
    activityTab.setTogglable(true);
    activityTab.setAutoPlacement(true);
    
    labelBounds = new GlyphLayout();
    currentLabel = "Loading...";
    
    labelCheckerAge = 0;
    labelCheckerMax = 0.1f;
    roomHasHadInitialDelayedResize = false;
    
    // Chat starts pressed; render then keeps the pressed tab in step with the engine state each
    // frame.
    roomTab.depressed = true;
  }
  
  
  @Override
  public void open(boolean reopen) {
    super.open(reopen);
    resize();
  }
   
  /**
   * With no valid room, it calls resize every labelCheckerMax seconds. Subtracting the period
   * rather than zeroing keeps the cadence: an age of 0.13 becomes 0.03. With a room shown, it does
   * one extra resize once 0.12 s have passed since the last reset, to catch data that arrives just
   * after joining.
   */
  private void updateLabelChecker(float dt) {
    if(showRoomLabel) {
      labelCheckerAge += dt;
      
      if(labelCheckerAge > 0.12f) {
        if(!roomHasHadInitialDelayedResize) { 
          resize();
          roomHasHadInitialDelayedResize = true; 
        }
      }
    } else {
      labelCheckerAge += dt;
      
      if(labelCheckerAge > labelCheckerMax) {
        resize();
        labelCheckerAge -= labelCheckerMax;
      } 
    }
  }
  
  
  /**
   * Same as resize, but a failure is logged instead of thrown to the caller.
   */
  public void updateLabel() { 
    try {
      resize(); 
    } catch(Exception e) {
      SmartLog.logError("RoomHeaderFragment updateLabel() error", e);
    } 
  }
  
  
  public void resize() {  
    // The buttons and layout object only exist after init, so earlier calls do nothing.
    if(initialized) { 
      
      // test for whether a room is actually selected
      showRoomLabel = false; 
      if(engine.roomManager.getCurrentRoom() != null) {
        if(engine.roomManager.getCurrentRoom().getRoomSfs() != null) {
          if(engine.roomManager.inValidRoom()) {
            showRoomLabel = true; 
          }
        }
      }
      
      if(showRoomLabel) {
        // Gives text such as "Lobby 3/10": the name, the user count from getUserCount(true), then
        // the room capacity.
        currentLabel = engine.roomManager.getCurrentRoom().getName() + " " 
                   + engine.roomManager.getCurrentRoom().getUserCount(true) + "/"
                   + engine.roomManager.getCurrentRoom().getRoomSfs().getCapacity();
      } else {
        currentLabel = "Choose Room";
      }
    
      float rowHeight = engine.mindim * 0.078f; 
      
      fontScale = engine.game.assetProvider.fontScaleSmall * 1f;
      roomLabel.sizeIcon();    
      engine.game.assetProvider.fontMain.getData().setScale(fontScale);
      // The text is measured at the same scale render uses and wrapped at the screen width, so
      // labelBounds.width gives the text width.
      labelBounds.setText(engine.game.assetProvider.fontMain, currentLabel, Color.WHITE, engine.width, Align.left, true);  
      
      // Label width is the text plus the icon plus padding of 4.8% of mindim.
      float labelWidth = labelBounds.width + roomLabel.getIconBounds().width + engine.mindim * 0.048f;
      
      // Width of the top-right menu fragment, used to push a wide label left and away from it.
      float rightMenuWidth = engine.game.getFragment(EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU).getCurrentBounds().width;
      
      if(engine.landscape) {
        // Landscape centres the label at 75% of the width. Example: width 2000, menu 300, label
        // 800: since 800 > 1000 - 300, x = 1500 - 400 - 150 = 950. A narrower label would sit at
        // 1500 - 400 = 1100.
        if(labelWidth > engine.width * 0.5f - rightMenuWidth) {
          roomLabel.set( engine.width * 0.75f - labelWidth * 0.5f - rightMenuWidth * 0.5f, engine.height * 1f - rowHeight,  labelWidth, rowHeight, false);  
        } else { 
          roomLabel.set( engine.width * 0.75f - labelWidth * 0.5f , engine.height * 1f - rowHeight,  labelWidth, rowHeight, false);  
        }
        
        // The three tabs sit one row below the label and are centred on it: Activity on the left,
        // Chat in the middle, Board on the right.
        float centerX = roomLabel.bounds.getX() + roomLabel.bounds.getWidth() * 0.5f;
        float tabWidth = engine.width*0.166f;
        roomTab.set(centerX - tabWidth*0.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        activityTab.set(centerX - tabWidth*1.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        wallTab.set(centerX + tabWidth*0.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        
        roomTab.setIgnoreIconForText(false); 
        wallTab.setIgnoreIconForText(false);  
        roomTab.setExtraIconSpacer(engine.mindim* 0f);  
        wallTab.setExtraIconSpacer(engine.mindim* 0f); 
        
      } else {
        // Portrait centres the label at half the width and shifts it left by half the menu width
        // only when the label is wider than the space beside the menu.
        if(labelWidth > engine.width - rightMenuWidth) {
          roomLabel.set( engine.width*0.5f - labelWidth * 0.5f - rightMenuWidth * 0.5f, engine.height * 1f - rowHeight,  labelWidth, rowHeight, false);  
        } else { 
          roomLabel.set( engine.width*0.5f - labelWidth * 0.5f , engine.height * 1f - rowHeight,  labelWidth, rowHeight, false);  
        }
        
        float centerX = roomLabel.bounds.getX() + roomLabel.bounds.getWidth() * 0.5f;
        // Portrait tabs are a third of mindim wide; landscape tabs are 16.6% of the screen width.
        float tabWidth = engine.mindim * 0.33f;
        roomTab.set(centerX - tabWidth*0.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        activityTab.set(centerX - tabWidth*1.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        wallTab.set(centerX + tabWidth*0.5f, roomLabel.bounds.getY() - rowHeight, tabWidth, rowHeight, false);  
        
        // Portrait tabs lay out their text apart from the icon and add a small icon spacer;
        // landscape turns both of these off.
        roomTab.setIgnoreIconForText(true); 
        wallTab.setIgnoreIconForText(true);  
        roomTab.setExtraIconSpacer(engine.mindim* 0.015f);  
        wallTab.setExtraIconSpacer(engine.mindim* 0.015f); 
      }
      
      // The fragment bounds follow the label alone, and setInputBounds is called only after this.
      currentBounds.set(roomLabel.bounds);
      
      roomLabel.setWobbleReact(true);
       
      setInputBounds();
    }
  }
  
  @Override
  public void close() {
    super.close();
  }

  @Override
  public void preload() {
    super.preload();
  }
  
  /**
   * Lays out right away, then arms the one delayed resize in updateLabelChecker by clearing the
   * flag and the timer.
   */
  public void onRoomJoined() {
    resize(); 
    roomHasHadInitialDelayedResize = false; 
    labelCheckerAge = 0;
  }
  
  @Override
  public void render(SpriteBatch batch, float delta) {
    super.render(batch, delta);
    batch.begin();
    
    // HOME presses Chat and WALL presses Board; any other state presses Activity.
    switch(engine.state.stateType) {
      case HOME:
        roomTab.depressed = true;
        activityTab.depressed = false; 
        wallTab.depressed = false; 
        break;
      case WALL:
        roomTab.depressed = false;
        activityTab.depressed = false; 
        wallTab.depressed = true; 
        break;
      default:
        roomTab.depressed = false;
        activityTab.depressed = true; 
        wallTab.depressed = false; 
        break;
    } 
    
    batch.setColor(1, 1, 1, 0.7f);
    batch.setColor(1, 1, 1, 0.7f);  
    engine.game.assetProvider.fontMain.setColor(1,1,1,1);
    // fontScale is the scale resize used to measure the label, so the drawn text matches its
    // computed width.
    engine.game.assetProvider.fontMain.getData().setScale(fontScale);
    
    roomLabel.render(batch, delta);    
    
    engine.game.assetProvider.fontMain.setColor(1,1,1,1);
     
    // The label timer runs from render, so layout re-checks happen once per drawn frame.
    updateLabelChecker(delta);
    
    roomLabel.renderText(batch, engine.game.assetProvider.fontMain, currentLabel, 0.61f);
    
    batch.setColor(0.1f, 0.1f, 0.1f, 1);
    
    batch.end();
  }
  
  @Override
  public void updateInput(float delta) {
    super.updateInput(delta);

    // The label only takes taps while the main fragment stack is closed, and a tap opens the room
    // list.
    if(!engine.fragmentManager.isMainStackOpen()) {
      if(roomLabel.checkInput()) {
        engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
       
      }
    }
    
  }
 
}
