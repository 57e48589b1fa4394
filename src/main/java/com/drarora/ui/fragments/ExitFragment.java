/*
 * Modal popup asking the user to confirm leaving the app, with exit, stay and close buttons under
 * a banner. init creates and styles the buttons once. open sizes the panel and places each button
 * for the current orientation. render draws the two labelled buttons, the close mark and the
 * question, and updateInput turns presses into closing the popup, or closing it and then calling
 * engine exit.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class ExitFragment extends PopupFragmentBase {

    Button close;

    Button banner;
    Button yep;
    Button naw;

    public ExitFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);

    }

    @Override
    public void init() {
        super.init();

        // Each button is built at the origin with a 1×1 placeholder size; open gives it real
        // bounds.
        banner = new Button(engine, 0f, 0f, 1, 1, false);
        banner.setTexture(engine.game.assetProvider.reviewBanner);
        banner.setIcon(engine.game.assetProvider.roomHome);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1, 1, 1, 1));
        banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        // The exit and stay buttons share styling and are tinted blue; only their labels and
        // positions differ.
        yep = new Button(engine, 0f, 0f, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(new Color(0, 0, 1, 1));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("exit");
        yep.setSound(engine.game.assetProvider.buttonSound);

        naw = new Button(engine, 0f, 0f, 1, 1, false);
        naw.setTexture(engine.game.assetProvider.buttonShaded);
        naw.setColor(new Color(0, 0, 1, 1));
        naw.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        naw.setWobbleReact(true);
        naw.setTextAlignment(Align.center);
        naw.setLabel("stay");
        naw.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean reopen) {
        super.open(reopen);

        // Base size unit: 7.8% of the shorter side. With mindim 1080, minUnit is 84.24, which is
        // the banner height, and the close mark is 0.9 of it, about 75.8.
        float minUnit = engine.mindim*0.078f;

        // Landscape panel: 60% wide and 78% high, starting at 20% and 12% of the screen.
        if(engine.landscape) {
            currentBounds.set(engine.width*0.2f,
                    engine.height*0.12f,
                    engine.width*0.6f,
                    engine.height*0.78f);

            // The banner hangs 1.1 units below the panel top and is 0.59 mindim wide.
            banner.set(currentBounds.x + currentBounds.width*0.55f,
                    currentBounds.y + currentBounds.height*1.0f - minUnit*1.1f,
                    engine.mindim*0.59f,
                    minUnit, true);

            // Exit and stay sit side by side at 5% and 55% of the panel width, each 40% wide,
            // leaving a 10% gap. Both are at 20% of the panel height and 14% of mindim tall.
            yep.set(currentBounds.x + currentBounds.width*0.05f,
                    currentBounds.y + currentBounds.height*0.2f,
                    currentBounds.width*0.4f,
                    engine.mindim*0.14f, false);

            naw.set(currentBounds.x + currentBounds.width*0.55f,
                    currentBounds.y + currentBounds.height*0.2f,
                    currentBounds.width*0.4f,
                    engine.mindim*0.14f, false);

            // The close mark sits in the top-right corner; with a width of 0.9 unit starting one
            // unit in, its right edge is 0.1 unit inside the panel.
            close.set(currentBounds.x + currentBounds.width*1f - minUnit,
                    currentBounds.y + currentBounds.height*1f - minUnit*0.95f,
                    minUnit*0.9f, minUnit*0.9f, true);

        }
        else {
            // Portrait panel: 90% wide and 58% high, starting at 5% and 22%. The banner is placed
            // differently, but the other buttons use the same fractions as in landscape.
            currentBounds.set(engine.width*0.05f,
                    engine.height*0.22f,
                    engine.width*0.9f,
                    engine.height*0.58f);

            banner.set(currentBounds.x + currentBounds.width*0.23f,
                    currentBounds.y + currentBounds.height*1.0f - minUnit*1.1f,
                    currentBounds.width*0.57f,
                    minUnit, true);

            yep.set(currentBounds.x + currentBounds.width*0.05f,
                    currentBounds.y + currentBounds.height*0.2f,
                    currentBounds.width*0.4f,
                    engine.mindim*0.14f, false);

            naw.set(currentBounds.x + currentBounds.width*0.55f,
                    currentBounds.y + currentBounds.height*0.2f,
                    currentBounds.width*0.4f,
                    engine.mindim*0.14f, false);

            close.set(currentBounds.x + currentBounds.width*1f - minUnit,
                    currentBounds.y + currentBounds.height*1f - minUnit*0.95f,
                    minUnit*0.9f, minUnit*0.9f, true);

        }

        // Wobble reaction is enabled again on every open.
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        yep.setWobbleReact(true);
        naw.setWobbleReact(true);

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch spriteBatch, float deltaTime) {
        super.render(spriteBatch, deltaTime);

        // Drawing uses its own begin/end pair after super.render has finished.
        spriteBatch.begin();

        spriteBatch.setColor(1, 1, 1, 0.7f);
        spriteBatch.setColor(1, 1, 1, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Each label is drawn at the large font scale via renderText, overriding the small scale
        // set above.
        yep.render(spriteBatch, deltaTime);
        yep.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

        naw.render(spriteBatch, deltaTime);
        naw.renderText(spriteBatch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        close.render(spriteBatch, deltaTime);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);
        // The question is centred in a box 70% of the panel wide, starting 15% in at 87% of its
        // height, and wraps inside it.
        engine.game.assetProvider.fontMain.draw(spriteBatch, "Are you sure you want to exit?",
                currentBounds.x + currentBounds.width*0.15f,
                currentBounds.y + currentBounds.height*0.87f,
                currentBounds.width*0.7f, Align.center, true);

        spriteBatch.end();

    }

    @Override
    public void updateInput(float deltaTime) {
        super.updateInput(deltaTime);

        // Goes false only when close is pressed, so no other button is checked in the frame the
        // popup closes.
        boolean action = true;

        // Close is tested with checkInputWide, while the other buttons use checkInput.
        if(close.checkInputWide()) {
            action = false;
            close();
        }

        if(action) {
            if(banner.checkInput()) {

            }
        }

        if(action) {
            // The popup is closed before engine exit runs.
            if(yep.checkInput()) {
                close();
                engine.exit();
            }
            if(action) {
                // Stay only closes the popup.
                if (naw.checkInput()) {
                    close();
                }
            }
        }

    }
}
