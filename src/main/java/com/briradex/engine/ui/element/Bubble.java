package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

/**
 * Small count badge drawn near the top right of the bounds passed in each frame; nothing is drawn
 * while the count is below 1.
 */
public class Bubble {
    EngineController game;
    Button button;
    // NaN until the first draw, so that draw always lays the badge out
    float baseRadius, lastX = Float.NaN, lastY = Float.NaN;
    Button referentButton;
    boolean initialized = false;
    int count;
    BubbleGuide.BubbleType type;
    float hAdjuster, wAdjuster, xAdjuster, yAdjuster;

    public Bubble(EngineController game, BubbleGuide.BubbleType type) {
        this.game = game;
        this.type = type;
        hAdjuster = 0f;
        wAdjuster = 0f;
        xAdjuster = 0f;
        yAdjuster = 0f;
    }

    /**
     * Must run before draw, since draw uses the button without a null check; setReferentButton
     * calls it lazily on first use.
     */
    public void init() {
        initialized = true;
        button = new Button(game,
                game.width * .59f,
                game.height * .68f,
                game.width * 0.1f,
                game.height * 0.15f,
                true);

        button.setTexture(game.game.assetProvider.numberBubble);

        button.setColor(new Color(1f, 1f, 1f, 1f));
        button.setWobbleReactIntensityX(1.9f);
        button.setWobbleReactIntensityY(1.9f);
        button.setWobbleAttract(true);
        button.setWobbleAttractCycles(2);

        baseRadius = game.mindim * 0.06f;

        // Parks the badge centred on the origin until the first draw positions it.
        button.set(0 - (baseRadius * 0.5f),
                0 - (baseRadius * 0.5f),
                baseRadius,
                baseRadius);
    }

    public void setAdjustments(float xAdjuster, float yAdjuster, float wAdjuster, float hAdjuster) {
        this.hAdjuster = hAdjuster;
        this.wAdjuster = wAdjuster;
        this.xAdjuster = xAdjuster;
        this.yAdjuster = yAdjuster;
        // the next draw lays the badge out again with these offsets
        lastX = Float.NaN;
    }

    public void draw(
            SpriteBatch batch,
            float x,
            float y,
            float width,
            float height,
            float delta) {

        // Zero or negative counts draw nothing, and lastX/lastY are not updated, so the next
        // visible draw still notices an anchor move made while hidden.
        if (count >= 1) {
            // The button is only re-laid out on the first draw, after new adjustments and when
            // the anchor moves, which keeps its wobble animation from restarting every frame.
            if (x != lastX || y != lastY) {
                button.set(
                        x + (width * 0.85f) - (baseRadius * 0.62f) + xAdjuster,
                        y + (height * 0.70f) - (baseRadius * 0.5f) + yAdjuster,
                        baseRadius + wAdjuster,
                        baseRadius + hAdjuster);
            }

            lastX = x;
            lastY = y;

            button.render(batch, delta);
            // The owning Button draws this label over the badge right after draw returns.
            button.label = "" + count;
        }
    }

    public Button getReferentButton() {
        return referentButton;
    }

    public void setReferentButton(Button referentButton) {
        if (!initialized)
            init();

        this.referentButton = referentButton;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addCount() {
        count++;
    }
}
