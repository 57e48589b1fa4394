/*
 * Shows the current room's chat as a scrolling list of message slides above a text field with a
 * send button, and handles typing, sending and incoming messages. init builds the widgets, and
 * loadContents (run on open, room join and room leave) lays out the panel for the orientation and
 * refills the scroller from the room manager's current chats. Each frame, render reads the field's
 * focus to drive the keyboard offset, the button slide and the dimming overlay, while updateInput
 * sends touches to the button, the field or the scroller. A send sets addingPost in
 * validateAndSubmit, and addingPostDone clears it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

public class ChatFragment extends TabbedFragmentBase {

    Pane chatPane;
    Scroller scroller1;

    Button tab1;

    /**
     * Seconds added up by render since init reset it; open does not reset it.
     */
    float age;

    InputField textField;
    /**
     * Collapsed height of the field, 11% of the shorter screen side. While typing, the field grows
     * to three times this, and the send button is sized to 80% of it.
     */
    float textFieldHeight;
    /**
     * Recomputed from the field's focus at the start of every render, so it follows the field even
     * when focus changes outside updateInput.
     */
    boolean enteringMessage;
    Button chat;
    Sprite pencilSprite;
    /**
     * Seconds since typing began. It drives the overlay fade and the pencil motion, and is zeroed
     * on any frame without focus.
     */
    float postingAge;
    float postingOverlayAlpha;
    /**
     * True from a send until addingPostDone; while it is set, updateInput skips all of this
     * fragment's own input handling.
     */
    boolean addingPost;
    
    public ChatFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);

        // The field and send button are created in the constructor, so they exist before init,
        // which only styles them and gives them bounds.
        textField = new InputField(engine);
        chat = new Button(engine,0,0,engine.mindim*0.08f, engine.mindim*0.08f, true); // square
        updateTextFieldHeight();

        isInMainStack = false;
    }

    @Override
    public void init() {
        super.init();
        SmartLog.log("ChatFragment init");

        scroller1 = new Scroller(engine);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setLabel("Profile");
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        enteringMessage = false;
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);
        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        postingAge = 0f;
        postingOverlayAlpha = 0f;
        addingPost = false;
        chatOpenWobbleIntensity = 0f;
        age = 0f;
        chatXTweener = 0f;
        chatYTweener = 0f;

        tabs.add(tab1);
        scrollers.add(scroller1);

        chatPane = new Pane(engine);

        chatHasWobbled = false;

        textField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        // Provisional bounds; loadContents replaces them with the orientation-specific layout.
        textField.set(engine.width * 0.01f, engine.height * 0.02f, engine.width * 0.98f, engine.width * 0.16f);
        textField.setPlaceholderContent("Write your message here");
        // Same upper bound that validateAndSubmit checks after removing newlines.
        textField.setMaxChars(165);
        textField.setTopPadding(engine.width * 0.03f);


        chat.setTexture(engine.game.assetProvider.chatChat);
        chat.setColor(new Color(1, 1, 1, 1));
        chat.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        chat.setWobbleReact(true);
        chat.setSound(engine.game.assetProvider.buttonSound);
        chat.setGlitterer(new Glitterer(engine, chat));
        updateTextFieldHeight();

        setBgVisible(true);
        setBgTexture(engine.game.assetProvider.crumple);
        setTopBarVisible(false);

    }

    boolean chatHasWobbled;
    float chatOpenWobbleIntensity;

    @Override
    public void open(boolean reopen) {
        super.open(reopen);

        SmartLog.log("ChatFragment open");

        // The tab is selected only on the first open; later opens keep the current tab.
        if(firstOpen) {
            /* first open code */
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        // Reloaded on every open, so the list reflects whatever room is current at that moment.
        loadContents();

        chat.setWobbleReact(true);

    }

    public void updateTextFieldHeight() {
        textFieldHeight = engine.mindim * 0.11f;
    }

    @Override
    public void loadContents() {

        super.loadContents();

        SmartLog.log("ChatFragment loadContents");

        // chatPane is created in init, so a call that arrives before init stops here. leaveRoom
        // reaches this point without its own guard.
        if(chatPane == null) {
            SmartLog.log("ChatFragment ERROR/EXCEPTION chatPane null, returning...");
            // THIS SHOULDN'T HAPPEN
            return;
        }

        updateTextFieldHeight();

        // Landscape: the panel is the left half of the screen at full height. The field sits 1%
        // above its bottom, and the scroller fills the rest above the field at 88% of the panel
        // width.
        if(engine.landscape) {

            currentBounds.set(engine.width*0f,
                    engine.height*0f,
                    engine.width*0.5f,
                    engine.height*1.0f);

            textField.set(currentBounds.width*0.01f,
                    currentBounds.y + currentBounds.height*0.01f,
                    currentBounds.width*0.98f,
                    textFieldHeight);

            scroller.clear();
            scroller.init(currentBounds.x,
                    currentBounds.y + textFieldHeight,
                    currentBounds.width*0.88f,
                    currentBounds.height - textFieldHeight);

        }
        else {

            // Portrait: the panel is the top half of the screen, and the field rests on the ad
            // strip at the screen bottom. The scroller is shortened by 1.7 profile heights; with
            // mindim 1080, profileHeight is 84.24, so the scroller is height/2 − 143.2 tall.
            float profileHeight = engine.mindim*0.078f;
            currentBounds.set(engine.width*0f,
                    engine.height*0.5f,
                    engine.width*1f,
                    engine.height*0.5f);

            textField.set(currentBounds.width*0.01f,
                    engine.getAdHeight() + 0,
                    currentBounds.width*0.98f,
                    textFieldHeight);

            scroller.clear();
            scroller.init(currentBounds.x,
                    currentBounds.y - engine.mindim*0.03f,
                    currentBounds.width*0.88f,
                    currentBounds.height - profileHeight*1.7f);

        }

        scroller.setMaxScrollPortrait(0.98f);
        scroller.setMaxScrollLandscape(0.97f);
        // Fills the pane from the room's current chats, using a random accent colour from the
        // specializer.
        scroller.initChatPane(chatPane,"", engine.roomManager.getCurrentChats(), engine.specializer.getRandomColor());
        scroller.addPane(chatPane);
        scroller.setHasManualScrollToken(true);

        chatPane.setBackgroundVisibility(false);
        chatPane.setPaddingYTop(engine.height * 0.14f);

        scroller.updateUi();

        // Resting spot of the send button, inside the field's right end at 89% of its width.
        // render moves it again every frame.
        chat.set(textField.getBounds().x + (textField.getBounds().width*0.89f),
                textField.getBounds().y + (textField.getBounds().height*0.01f),
                textFieldHeight*0.8f,
                textFieldHeight*0.8f,
                true);

        // After a reload, the view jumps to the newest message.
        scroller.scrollToMax();
        setUiUpdateScheduled(true);

        SmartLog.log("ChatFragment loadContents finished");

    }

    @Override
    public void close() {
        super.close();
        SmartLog.log("ChatFragment close");
    }

    @Override
    public void preload() {
        super.preload();
        SmartLog.log("ChatFragment preload");
    }

    float chatXAlpha;
    float chatXTweener;
    float chatYTweener;
    int keyboardHeight;
    int logRenderCtr;

    @Override
    public synchronized void render(SpriteBatch spriteBatch, float deltaTime) {
        super.render(spriteBatch, deltaTime);
        age += deltaTime;
        if(uiUpdateScheduled) scroller.updateUi();

        if(textField.isHasFocus()) enteringMessage = true;
        else enteringMessage = false;

        if(engine.landscape) {
            if(enteringMessage) {
                // The cast applies to height alone, so integer division and ×10 give half the
                // height rounded down to a multiple of 10. For example, a height of 1930 gives 96
                // × 10 = 960. The field also triples in height for multi-line entry.
                keyboardHeight = ((int) engine.height / 20) * 10;
                textField.setHeight(textFieldHeight * 3f);
            }
            else {
                keyboardHeight = 0;
                textField.setHeight(textFieldHeight * 1);
            }
        }
        else {
            if(enteringMessage) {
                keyboardHeight = ((int) engine.height / 20) * 10;
                textField.setHeight(textFieldHeight * 3f);
            }
            else {
                // In portrait, the field rests on top of the ad strip. In landscape, its resting
                // offset is zero above the panel bottom.
                keyboardHeight = engine.getAdHeight() + 0;
                textField.setHeight(textFieldHeight * 1);
            }
        }

        // The landscape offset is measured from the panel's bottom edge; the portrait offset is
        // measured from the screen bottom.
        if(engine.landscape) {
            textField.setY(currentBounds.y + keyboardHeight);
        }
        else {
            textField.setY(keyboardHeight + 0f);
        }

        // chatXAlpha is the button's slide progress from 0 to 1. Rising at 5 per second, it
        // reaches 1 after 0.2 s, which starts a single wobble of intensity 1 that decays at 4 per
        // second to zero in 0.25 s. chatHasWobbled limits this to once per focus.
        if(enteringMessage) {
            chatXAlpha += deltaTime * 5f;
            if (chatXAlpha > 1f) {
                chatXAlpha = 1f;
                if(!chatHasWobbled) {
                    chatOpenWobbleIntensity = 1f;
                    chatHasWobbled = true;
                }
            }
            chatOpenWobbleIntensity -= deltaTime * 4f;
            if(chatOpenWobbleIntensity < 0f ) {
                chatOpenWobbleIntensity = 0f;
            }
        }
        else {
            // Falls at 6 per second, reaching 0 in about 0.17 s. Clearing chatHasWobbled lets the
            // next focus wobble again.
            chatXAlpha -= deltaTime * 6f;
            chatHasWobbled = false;
            chatOpenWobbleIntensity = 0f;
            if (chatXAlpha < 0f) {
                chatXAlpha = 0f;
            }
        }

        // The button rises by its own width as alpha reaches 1. For example, width 95 at alpha 0.5
        // lifts it 47.5. It is anchored 1.1 of its height below the field's top edge, and the X
        // offset is held at 0.
        chatYTweener = chatXAlpha*chat.bounds.getWidth();
        chatXTweener = 0f;
        chat.set(textField.getBounds().x + (textField.getBounds().width*0.89f) + chatXTweener,
                textField.getY() + textField.getHeight() - chat.bounds.getHeight()*1.10f + chatYTweener);

        spriteBatch.begin();

        // Landscape draws a pull handle 1% of the panel width along its right edge. Portrait draws
        // a faint divider just below the panel's bottom edge.
        if(engine.landscape) {
            spriteBatch.setColor(1, 1, 1, 1);
            spriteBatch.draw(engine.game.assetProvider.pullHandle, currentBounds.x + currentBounds.width*0.997f, currentBounds.y, currentBounds.width*0.01f, currentBounds.height );
        }
        else {
            // portrait
            spriteBatch.setColor(0.4f, 0.4f, 0.4f, 0.7f);
            spriteBatch.draw(engine.game.assetProvider.underline, currentBounds.x + currentBounds.width*0f, currentBounds.y - currentBounds.height*0.005f, currentBounds.width*1f, currentBounds.height*0.007f);
        }

        if(enteringMessage) {
            // Overlay alpha ramps at 3 per second and passes 0.84 after about 0.28 s; from then on
            // it is set to 0.80 every frame. It dims the whole screen, and the pencil and
            // "posting..." label appear only while a send is pending.
            postingAge += deltaTime;
            postingOverlayAlpha = postingAge * 3f;
            if(postingOverlayAlpha > 0.84f) postingOverlayAlpha = 0.80f;
            spriteBatch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha);
            spriteBatch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
            if(addingPost) {
                // The pencil swings ±40% of the screen width around the centre with a period of
                // 2π/3 ≈ 2.1 s, and rocks ±15 degrees at five times that rate.
                pencilSprite.setPosition(engine.width * 0.5f - pencilSprite.getWidth() * 0.5f + (float)Math.sin(postingAge * 3f) * engine.width * 0.4f, engine.height * 0.7f);
                pencilSprite.setRotation((float)Math.cos(postingAge * 15f) * 15f);
                pencilSprite.draw(spriteBatch, postingOverlayAlpha * 1.2f);
                engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                engine.game.assetProvider.fontMain.draw(spriteBatch, "posting...", engine.width * 0.1f, engine.height * 0.87f, engine.width * 0.8f, Align.center, true);
            }
        }
        else {
            postingAge = 0;
            postingOverlayAlpha = 0;
        }

        // The field and button are drawn only in a valid room, matching the room check in
        // updateInput.
        if(engine.roomManager.inValidRoom()) {
            spriteBatch.setColor(1,1, 1, 1);
            textField.render(spriteBatch, engine.game.assetProvider.fontMain, deltaTime);
            if(enteringMessage) {
            }
            chat.render(spriteBatch, deltaTime);
        }

        spriteBatch.end();
    }



    @Override
    public synchronized void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        // Set when the field consumes the touch this frame; together with enteringMessage, it
        // keeps scroll gestures off the list.
        boolean inputCaptured = false;

        if(!addingPost) {
            if (engine.roomManager.inValidRoom()) {

                // The button submits only while typing. It is checked before the tap-outside test,
                // which also excludes a depressed button, so pressing the button does not just
                // dismiss the keyboard.
                if (chat.checkInput() && enteringMessage) {
                    validateAndSubmit();
                    textField.removeFocus(false);
                    engine.bindInput();
                }

                if (enteringMessage) {
                    // libGDX reports touch Y from the top, so height − getY is the distance from
                    // the bottom. A touch above the field's top edge closes the keyboard and
                    // returns early, skipping the field and scroller this frame.
                    if (Gdx.input.justTouched() && (!chat.depressed && engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY())) {
                        removeKeyboardFocus();
                        Gdx.input.setOnscreenKeyboardVisible(false);
                        engine.bindInput();
                        return;
                    }
                }

                // Uses the graphics frame delta rather than the deltaTime parameter.
                if (textField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
                    engine.bindInput();
                    inputCaptured = true;
                }
                // Keyboard-submit path: focus is removed before validation, so the field is
                // already collapsed when alerts appear.
                if (textField.wasSubmitFired()) {
                    removeKeyboardFocus();
                    validateAndSubmit();
                }
            }

            if (textField.isHasFocus()) {
                enteringMessage = true;
                engine.bindInput();
            }

            if (chat.depressed) {
                engine.bindInput();
            }

            // The list scrolls only when the field neither took the touch nor holds focus.
            if (!inputCaptured && !enteringMessage) {
                scroller.updateInput(deltaTime);
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while typing: the draft is discarded and the keyboard hidden.
        // Otherwise false is returned and back handling is left to the caller.
        boolean didAction = false;
        if(enteringMessage) {
            textField.setContent("");
            removeKeyboardFocus();
            didAction = true;
        }
        return didAction;
    }

    /**
     * Clears enteringMessage at once instead of waiting for render to read the lost focus on the
     * next frame.
     */
    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }



    public void validateAndSubmit() {

        // TODO: add completly empty/spacebar spam prevention
        // Newlines are stripped before the length check, so a message of newlines alone fails it.
        String content = textField.getContent().replace("\n", "");
        // Limits are inclusive after newline removal: "a" is rejected and "ab" accepted. On
        // failure, an alert is shown and nothing is sent.
        if(content.length() < 2 || content.length() > 165) {
            engine.alertManager.alert("Posts must be between 2 and 165 characters.");
            return;
        }

        // The room check comes after the length check, so a too-short message outside a room gets
        // the length alert.
        if(!engine.roomManager.inValidRoom()) {
            engine.alertManager.alert("You must join a room to chat! (top right menu)");
        }
        else {
            if(content.contains("\n")) {
                content = content.replace("\n", ""); // strip \n's
            }
            // Set before the network call. If addChat returns false, the send ends at once through
            // addingPostDone; otherwise it stays pending until addChatMessage receives a message.
            addingPost = true;
            boolean reachableServer = engine.netManager.addChat(content, false);
            if(reachableServer) {
                // The draft is cleared only when the server was reachable, so a failed send keeps
                // the typed text.
                textField.setContent("");
                Gdx.input.setOnscreenKeyboardVisible(false);
                removeKeyboardFocus();
            }
            else {
                addingPostDone();
            }
        }
    }

    public void leaveRoom() {
        loadContents();
    }

    public void joinRoom() {
        SmartLog.log("ChatFragment joinRoom");
        // Before init, chatPane does not exist, and open will call loadContents anyway.
        if(initialized) {
            loadContents();
        }
    }

    /**
     * Synchronized on the fragment, like render and updateInput, so a slide is never added while
     * either of them runs.
     */
    public synchronized void addChatMessage(ChatMessage chatMessage) {
        scroller.addChatSlide(chatPane, chatMessage);
        chatPane.checkSlideOverflow();
        // Any incoming message ends a pending post, not only the user's own.
        if (addingPost) {
            addingPostDone();
            scroller.scrollToMaxUnlessManualScrollMode();
        } else {
            scroller.scrollToMaxUnlessManualScrollMode();
        }
        setUiUpdateScheduled(true);
    }

    /**
     * Besides clearing the flag, also hides the keyboard and scrolls to the newest message unless
     * manual scroll mode is active.
     */
    public void addingPostDone() {
        addingPost = false;
        removeKeyboardFocus();
        scroller.scrollToMaxUnlessManualScrollMode();
    }

    public void requestFinished() {
    }

    public float getTextFieldHeight() {
        return textFieldHeight;
    }

    public void setTextFieldHeight(float textFieldHeight) {
        this.textFieldHeight = textFieldHeight;
    }
}
