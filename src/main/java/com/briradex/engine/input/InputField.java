/*
 * Implements a single libGDX text box: a tinted background texture plus wrapped text that shows
 * the typed content with a blinking cursor, asterisks for a password, or a faded placeholder when
 * empty and unfocused. The caller runs updateInput each frame, which polls touch state to give or
 * remove focus and, while focused, applies one deletion or one batch of typed characters from the
 * input processor; render then draws the result. Text is stored as two halves split at the cursor,
 * contentBeforeCursor and contentAfterCursor, and content is rebuilt from them, with
 * cursorIndexGlobal matching the first half's length. Dragging a held touch inside the field moves
 * the split by mapping the touch point onto the wrapped layout. Submission is a one-shot flag that
 * submit sets and wasSubmitFired reads and clears.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

public class InputField {
    EngineController engine;
    TextureRegion background;
    /**
     * Hit-test and background area, in y-up screen coordinates to match the flipped touch point
     * stored in lastTouch.
     */
    Rectangle bounds;
    Rectangle drawBounds;
    /**
     * Text area derived from bounds by setPaddedBounds; call that after any change to bounds or
     * padding, or text and touch mapping use the old area.
     */
    Rectangle paddedBounds;
    GlyphLayout touchTextLayout;
    /**
     * Holds the wrapped layout of content built during touch mapping, and is exposed through
     * getTextBounds.
     */
    GlyphLayout renderTextBounds;

    float topPadding;
    float sidePadding;
    /**
     * Makes the paddings come from the width given to the first set call only, so later resizes
     * keep them.
     */
    boolean firstBoundsSet;

    boolean screenWasTouched;
    Vector2 lastTouch;
    float touchAge;
    MyInputProcessor inputProcessor;
    boolean returnMultiCursor;
    /**
     * True while a touch that began inside bounds is still held; a release clears it.
     */
    boolean depressed;
    boolean hasFocus;
    String content;
    String placeholderContent;

    float cursorBlinkTime;

    int maxChars;
    boolean isPasswordField;
    boolean submitFired;

    BitmapFont font;
    float fontScale;
    int alignment;

    Color normalFontColor;
    Color placeholderFontColor;

    /**
     * Tint applied to the batch before the background is drawn; it is left on the batch
     * afterwards.
     */
    Color color;

    /**
     * Reads engine.game.assetProvider, so the engine and its asset provider must already exist;
     * every text half starts empty so later concatenations never meet null.
     */
    public InputField(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 0, 0);
        drawBounds = new Rectangle(0, 0, 0, 0);
        paddedBounds = new Rectangle(0, 0, 0, 0);
        touchTextLayout = new GlyphLayout();
        renderTextBounds = new GlyphLayout();

        lastTouch = new Vector2(0, 0);
        touchAge = 0;

        returnMultiCursor = false;

        content = "";
        contentBeforeCursor = "";
        contentAfterCursor = "";
        contentWithCursor = "";
        passwordContent = "";
        passwordContentBeforeCursor = "";
        passwordContentAfterCursor = "";
        passwordContentWithCursor = "";
        renderString = "";
        placeholderContent = "text here";
        cursorBlinkTime = .45f;

        maxChars = 9999;
        isPasswordField = false;
        submitFired = false;

        // default is 80% of the medium font scale
        fontScale = engine.game.assetProvider.fontScaleMedium * .80f;
        alignment = Align.topLeft;

        normalFontColor = new Color(1,1,1,1);
        placeholderFontColor = new Color(1,1,1,.4f);

        inputProcessor = new MyInputProcessor();

        color = Color.WHITE;
    }

    public void setY(float y) {
        this.bounds.y = y;
        this.drawBounds.y = y;
        setPaddedBounds();
    }

    /**
     * Example: a first call with width 200 gives sidePadding 6 and topPadding 9, so the text area
     * starts at x + 6, is 188 wide and is 9 shorter than the field.
     */
    public void set(float x, float y, float width, float height) {
        this.bounds.set(x, y, width, height);
        this.drawBounds.set(x, y, width, height);
        if (!firstBoundsSet) {
            firstBoundsSet = true;
            this.sidePadding = .03f*width;
            this.topPadding = 1.5f*sidePadding;
        }
        setPaddedBounds();
    }

    private synchronized void setPaddedBounds() {
        // The y stays at bounds.y because text is drawn down from the padded top, so the
        // topPadding loss comes off the top edge.
        this.paddedBounds.set(bounds.x + sidePadding, bounds.y, bounds.width - sidePadding*2, bounds.height - topPadding);
    }

    public synchronized void setBackgroundTextureRegion(TextureRegion background) {
        this.background = background;
    }


    /**
     * Stores the scale for this and all later frames, then draws through the three-argument
     * render.
     */
    public synchronized void render(SpriteBatch batch, BitmapFont font, float delta, float fontScale) {
        this.fontScale = fontScale;
        render(batch, engine.game.assetProvider.fontInput, delta);
    }

    boolean cursorOn;
    float cursorAge;

    int cursorIndexGlobal;
    String contentBeforeCursor;
    String contentAfterCursor;
    String contentWithCursor;

    String passwordContent;
    String passwordContentBeforeCursor;
    String passwordContentAfterCursor;
    String passwordContentWithCursor;

    String renderString;

    public synchronized void render(SpriteBatch batch, BitmapFont font, float delta) {
        // The input font is shared, so its scale is set again every frame before any text is laid
        // out with it.
        this.font = engine.game.assetProvider.fontInput;
        this.font.getData().setScale(fontScale);

        // Subtracting the period keeps the leftover time; with blink time 0.45 and a 0.5 delta,
        // the age becomes 0.05 and the cursor toggles once. It toggles at most once per frame.
        cursorAge += delta;
        if (cursorAge > cursorBlinkTime) {
            cursorAge -= cursorBlinkTime;
            if (cursorOn) {
                cursorOn = false;
            } else {
                cursorOn = true;
            }
        }

        batch.setColor(color);
        batch.draw(background, bounds.x, bounds.y, bounds.width, bounds.height);

        renderMultiline(batch, this.font, delta);
    }

    public synchronized void renderMultiline(SpriteBatch batch, BitmapFont font, float delta) {
        renderNoMultiline(batch, font, delta);
    }

    public synchronized void renderNoMultiline(SpriteBatch batch, BitmapFont font, float delta) {
        BitmapFont fontInput = engine.game.assetProvider.fontInput;
        if (!isPasswordField) {
            // Content is rebuilt from the two halves on every draw, so the halves are the source
            // of truth.
            content = contentBeforeCursor + contentAfterCursor;

            if (cursorOn) {
                contentWithCursor = contentBeforeCursor + "|" + contentAfterCursor;
            } else {
                // A space stands in for the cursor when it is off, so the string keeps the same
                // length in both blink phases.
                contentWithCursor = contentBeforeCursor + " " + contentAfterCursor;
            }

            // A focused field always shows the cursor, even when empty; an unfocused empty field
            // shows the placeholder in its own colour.
            if (hasFocus) {
                fontInput.setColor(normalFontColor);
                renderString = contentWithCursor;
            } else {
                if (content.length() > 0) {
                    fontInput.setColor(normalFontColor);
                    renderString = content;
                } else {
                    fontInput.setColor(placeholderFontColor);
                    renderString = placeholderContent;
                }
            }
        } else {
            content = contentBeforeCursor + contentAfterCursor;

            // The regex dot matches any character except line terminators, so each masked string
            // has one asterisk per such character, keeping the cursor at the same position in the
            // masked text.
            passwordContent = content.replaceAll(".", "*");
            passwordContentBeforeCursor = contentBeforeCursor.replaceAll(".", "*");
            passwordContentAfterCursor = contentAfterCursor.replaceAll(".", "*");

            if (cursorOn) {
                passwordContentWithCursor = passwordContentBeforeCursor + "|" + passwordContentAfterCursor;
            } else {
                passwordContentWithCursor = passwordContentBeforeCursor + " " + passwordContentAfterCursor;
            }

            if (hasFocus) {
                fontInput.setColor(normalFontColor);
                renderString = passwordContentWithCursor;
            } else {
                if (content.length() > 0) {
                    fontInput.setColor(normalFontColor);
                    renderString = passwordContent;
                } else {
                    fontInput.setColor(placeholderFontColor);
                    renderString = placeholderContent;
                }
            }
        }

        // BitmapFont.draw places text by its top, so the y is the padded top; text wraps at the
        // padded width using the chosen alignment.
        fontInput.draw(batch, renderString, paddedBounds.x, paddedBounds.y + paddedBounds.height, paddedBounds.width, alignment, true);
    }

    /**
     * Focus is updated before keys, so keys are read in the same frame focus is gained; returns
     * true only on the frame a release inside the field gave focus.
     */
    public synchronized boolean updateInput(float delta, boolean multiKeyboard) {
        boolean newFocus = updateFocus(delta, multiKeyboard);
        if (hasFocus) {
            updateInputKeys(delta);
        }
        return newFocus;
    }

    public synchronized void updateInputKeys(float delta) {
        updateNewContentBuffer(delta);
    }

    /**
     * A deletion, when reported, is handled instead of reading the buffer in that call. Example:
     * halves "ab" and "c" with cursor 2 become "a" and "c" with cursor 1; typing "xy" then gives
     * "axy" and "c" with cursor 3. Deleting at cursor 0 changes nothing.
     */
    public synchronized void updateNewContentBuffer(float delta) {
        if (inputProcessor.getDeletion()) {
            if (contentBeforeCursor.length() > 0) {
                contentBeforeCursor = contentBeforeCursor.substring(0, contentBeforeCursor.length() - 1);
                cursorIndexGlobal--;
            }
            content = contentBeforeCursor + contentAfterCursor;
        } else {
            String buffer = inputProcessor.getBuffer();
            if (buffer.length() > 0) {
                // The limit is checked against the length before appending, and the whole buffer
                // is appended when it passes.
                if (content.length() < maxChars) {
                    contentBeforeCursor += buffer;
                    cursorIndexGlobal = cursorIndexGlobal + buffer.length();
                    content = contentBeforeCursor + contentAfterCursor;
                }
            }
        }
    }

    /**
     * The cursor goes to start + count, e.g. start 3 and count 2 gives position 5, clamped to the
     * text by setContent.
     */
    public synchronized void onFocusTextChanged(String newText, int start, int before, int count) {
        setContent(newText, start + count);
    }

    public synchronized void setContent(String newContent) {
        setContent(newContent, newContent.length());
    }

    /**
     * Truncates first, then clamps the cursor; for example maxChars 5 with "abcdefg" and cursor 7
     * gives "abcde" split at 5. The cursor position must not be negative.
     */
    public synchronized void setContent(String newContent, int cursorPos) {
        if (newContent.length() > maxChars) {
            newContent = newContent.substring(0, maxChars);
        }
        if (cursorPos > newContent.length()) {
            cursorPos = newContent.length();
        }

        setGlobalCursor(cursorPos);
        content = newContent;
        contentBeforeCursor = newContent.substring(0, cursorPos);
        contentAfterCursor = newContent.substring(cursorPos, newContent.length());
    }

    private synchronized void setGlobalCursor(int newCursor) {
        cursorIndexGlobal = newCursor;
    }

    public void submit() {
        submitFired = true;
    }
    /**
     * Returns true once per submit and clears the flag, so only the first caller to poll sees it.
     */
    public boolean wasSubmitFired() {
        if (submitFired) {
            submitFired = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only on desktop is this field's processor installed for key events; on other platforms the
     * input processor is left as it is here.
     */
    public synchronized void giveFocus() {

        hasFocus = true;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Gdx.input.setInputProcessor(inputProcessor);
        }
        engine.inputManager.setInputFocus(this);
    }

    /**
     * With multiKeyboard set, the on-screen keyboard and input processor are left untouched;
     * otherwise both are turned off and no processor receives events.
     */
    public synchronized void removeFocus(boolean multiKeyboard) {
        hasFocus = false;
        if (!multiKeyboard) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            Gdx.input.setInputProcessor(null);
        }

        engine.inputManager.removeInputFocus(this);
    }

    /**
     * Runs only for non-password fields while a touch that started inside is held inside; the new
     * index is then passed to the action resolver.
     */
    public synchronized void updateTouchCursor() {
        if (!isPasswordField) {
            if (depressed) {
                if (bounds.contains(lastTouch.x, lastTouch.y)) {
                    updateTouchCursorMultiline();
                    engine.actionResolver.setCursorPositionFromTouch(cursorIndexGlobal);
                }
            }
        }
    }

    /**
     * Lays out content with wrapping and treats each glyph run as one line, placing line tops
     * downward from the padded top by the font's line height. The font field must already be set,
     * which render does.
     */
    private synchronized void updateTouchCursorMultiline() {
        int localCursor = 0;
        font.getData().setScale(fontScale);
        float lineHeight = font.getLineHeight();
        renderTextBounds.setText(font, content, Color.WHITE, paddedBounds.width, alignment, true);
        int runIndex = 0;
        int lineIndex = 0;

        for (GlyphLayout.GlyphRun run : renderTextBounds.runs) {
            // figure the y of this line
            float lineY = paddedBounds.y + paddedBounds.height - lineIndex * lineHeight;
            // The touch must lie strictly between this line's top and one line height below it.
            if (lineY > lastTouch.y && lineY - lineHeight < lastTouch.y) {
                // we are on the line for this run; a touch in the left padding counts as the
                // line's start
                float touchX = Math.max(0f, lastTouch.x - paddedBounds.x);
                // see if line glyph run is too big.
                // if so, remove characters one at a time until it is small enough
                // (the run's toString appends its position and width after its characters)
                String lineString = run.toString().substring(0, run.glyphs.size);
                // Example: a run "hello" 50 wide with touchX 22 is trimmed to "hell", "hel", "he"
                // until a measured width is at most 22, putting the cursor after that prefix.
                if (run.width > touchX) {
                    // bounded number of attempts
                    for (int i = 0; i < 500; i++) {
                        lineString = lineString.substring(0, lineString.length() - 1);
                        touchTextLayout.reset();
                        touchTextLayout.setText(font, lineString, Color.WHITE, paddedBounds.width, alignment, false);
                        if (touchTextLayout.width <= touchX) {
                            localCursor = lineString.length();
                            break;
                        }
                    }
                } else {
                    // whole line fits
                    localCursor = lineString.length();
                }

                int index = 0;
                int finalIndex = 0;
                // count the number of full lines before this one, and add this
                // one to get the correct index of the cursor
                runIndex = 0;
                for (GlyphLayout.GlyphRun elementRun : renderTextBounds.runs) {
                    if (runIndex == lineIndex) {
                        // move this run based on the gathered localCursor data
                        finalIndex = index + localCursor;
                        break;
                    } else {
                        // move to the end of the next run
                        // +1 accounts for automatic line returns
                        index += elementRun.glyphs.size + 1;
                        runIndex++;
                    }
                }
                // Example: lines "ab" and "cde" with the touch after two characters on the second
                // line give 3 + 2 = 5, capped here at the content length.
                if (finalIndex > content.length()) {
                    finalIndex = content.length();
                }

                setGlobalCursor(finalIndex);
                // Re-splitting at the new index keeps the halves and cursorIndexGlobal consistent
                // for the next edit.
                contentBeforeCursor = content.substring(0, cursorIndexGlobal);
                contentAfterCursor = content.substring(cursorIndexGlobal, content.length());

                return; // we've found what we need!
            }
            lineIndex++;
        }

    }

    /**
     * Handles three states per frame: a new touch, a held touch, and the first frame after
     * release, when focus is decided.
     */
    public synchronized boolean updateFocus(float delta, boolean multiKeyboard) {
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // Input y grows downward, so it is flipped against the screen height to compare with
            // y-up bounds.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            // Only a touch that begins inside marks the field as pressed; dragging in later does
            // not.
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }

            touchAge = 0f;
            screenWasTouched = true;

        } else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
            touchAge += delta;
            if (touchAge > 0f) {
                updateTouchCursor();
            }

        } else {
            // A release inside a pressed field gives focus and returns true. A release outside
            // removes focus whether or not this field was pressed, and a release inside an
            // unpressed field leaves focus unchanged. The point is moved to -99 so a stale touch
            // can't match bounds later.
            if (screenWasTouched) {
                // just stopped touching screen
                touchAge = 0f;

                if (depressed) {
                    // the person wanted to click on me
                    if (bounds.contains(lastTouch.x, lastTouch.y)) {
                        // clicked on me, and I'm the one that has been depressed
                        lastTouch.x = -99;
                        lastTouch.y = -99;

                        giveFocus();

                        screenWasTouched = false;
                        depressed = false;
                        return true;
                    }
                }

                if (!bounds.contains(lastTouch.x, lastTouch.y)) {
                    // clicked off me, and no one was depressed
                    // this is valid even if I am the one that was depressed
                    lastTouch.x = -99;
                    lastTouch.y = -99;

                    removeFocus(multiKeyboard);
                }

                depressed = false;

                screenWasTouched = false;
            }
        }
        return false;
    }


    public float getCursorBlinkTime() {
        return cursorBlinkTime;
    }

    public void setCursorBlinkTime(float cursorBlinkTime) {
        this.cursorBlinkTime = cursorBlinkTime;
    }

    public String getPlaceholderContent() {
        return placeholderContent;
    }

    public void setPlaceholderContent(String placeholderContent) {
        this.placeholderContent = placeholderContent;
    }

    public synchronized String getContent() {
        return content;
    }

    public int getMaxChars() {
        return maxChars;
    }

    /**
     * Changing the limit does not shorten existing content; it applies to later typing and
     * setContent.
     */
    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    public boolean isPasswordField() {
        return isPasswordField;
    }

    /**
     * Takes effect at the next render, and from then on touches no longer move the cursor.
     */
    public void setPasswordField(boolean passwordField) {
        isPasswordField = passwordField;
    }

    public float getFontScale() {
        return fontScale;
    }

    /**
     * The four-argument render overwrites this value.
     */
    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getTopPadding() {
        return topPadding;
    }

    /**
     * Recomputes the text area at once; the side padding is unchanged.
     */
    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        setPaddedBounds();
    }

    public void setHeight(float height) {
        this.bounds.height = height;
        this.drawBounds.height = height;
        setPaddedBounds();
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /**
     * Sets only the flag, without the processor and input manager changes that giveFocus and
     * removeFocus make.
     */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public float getHeight() {
        return bounds.height;
    }

    public float getY() {
        return bounds.y;
    }

    public float getX() {
        return bounds.x;
    }

    /**
     * Returns the live rectangle; changing it directly does not update paddedBounds.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public GlyphLayout getTextBounds() {
        return renderTextBounds;
    }

    public Color getNormalFontColor() {
        return normalFontColor;
    }

    public void setNormalFontColor(Color normalFontColor) {
        this.normalFontColor = normalFontColor;
    }

    public Color getPlaceholderFontColor() {
        return placeholderFontColor;
    }

    public void setPlaceholderFontColor(Color placeholderFontColor) {
        this.placeholderFontColor = placeholderFontColor;
    }

    public void setTextAlignment(int align) {
        this.alignment = align;
    }

    /**
     * The paddings are not recomputed from the new width.
     */
    public synchronized void setWidth(float width) {
        this.bounds.width = width;
        this.drawBounds.width = width;
        setPaddedBounds();
    }

    public void setBackgroundColor(Color color) {
        this.color = color;
    }

    /**
     * Touch mapping uses this font, but render replaces it with the asset provider's input font
     * each frame.
     */
    public void setFont(BitmapFont font) {
        this.font = font;
    }
}
