/*
 * Lays out and draws one reply card under a wall post, and turns taps on it into actions. init
 * measures the reply text and username with the shared main font to fix the card's text height,
 * builds the order label and creates the report button. updateUI then places the card, shadow,
 * avatar, text, report button and optional image from a top anchor and width. render draws them
 * each frame with a sliding offset, and updateInput opens the report or image-focus fragment. Call
 * init before updateUI, and updateUI before render or updateInput, because these read report,
 * textHeight and the bounds set earlier.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.element.Button;

public class PostResponseSubSlide {
    EngineController engine;

    WallResponse response;
    String orderString;

    Rectangle drawBounds;

    Rectangle marginBounds;

    /**
     * Vertical spacing that getHeight adds both above and below the card.
     */
    float marginY;
    float avSize;
    Rectangle shadowBounds;
    Rectangle textBounds;
    Rectangle usernameBounds;
    Button report;
    Rectangle avatarBounds;
    /**
     * Height of the username line, the content and 0.04 mindim of padding, fixed in init; the
     * card's height without any image area.
     */
    float textHeight;
    boolean hasImage;
    /**
     * Either 0 or 0.2 mindim, set in updateUI from hasImage, and used to size the image in
     * setImageBounds.
     */
    float imageAreaHeight;
    Rectangle imageBounds;
    float textScale;

    /**
     * Seconds this card has been rendered; it drives the entry slide through ageTween.
     */
    float age;
    float ageTween;

    /**
     * Ensures render recomputes the image bounds only once, on the first frame the image reports
     * it is loaded.
     */
    boolean assetSized;

    SlideWallPost parentSlide;

    public PostResponseSubSlide(EngineController engine) {
        this.engine = engine;

        drawBounds = new Rectangle(0, 0, 1, 1);
        marginBounds = new Rectangle(0, 0, 1, 1);

        shadowBounds = new Rectangle(0, 0, 1, 1);
        textBounds = new Rectangle(0, 0, 1, 1);
        usernameBounds = new Rectangle(0, 0, 1, 1);
        avatarBounds = new Rectangle(0, 0, 1, 1);
    }

    public void init(WallResponse p_response, SlideWallPost p_parent) {
        response = p_response;
        parentSlide = p_parent;

        // Both order ids are shown one-based, so post order 0 and response order 2 give "#1-3".
        orderString = "#"+ (parentSlide.post.getOrderId()+1) + "-" + (response.getOrderId()+1);

        marginY = .02f * engine.mindim;
        avSize = .05f * engine.mindim;
        float textWidth = 0.7f * engine.mindim;
        float usernameWidth = 0.7f * engine.mindim;

        // Only the widths matter here, since drawBounds is still the 1x1 placeholder; updateUI
        // replaces x and y later.
        textBounds = new Rectangle(drawBounds.x + .37f * drawBounds.width, 0, textWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + .09f * drawBounds.width, 0, usernameWidth, 0);

        // Setup our text layout to see how much height it takes
        GlyphLayout textHeightLayout = new GlyphLayout();

        // The font is shared, so its scale is set to textScale before measuring; render sets the
        // same scale so drawn text matches the measured height.
        textScale = engine.game.assetProvider.fontScaleSmall * .8f;
        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        // Wrapping at textWidth makes the height cover every wrapped line of the content.
        textHeightLayout.setText(engine.game.assetProvider.fontMain, response.getContent(), Color.WHITE, textWidth, Align.left, true);
        textBounds.height = textHeightLayout.height;

        if (response.getImage() != null) {
            hasImage = true;
        }

        // Fallback height used when there is no creator, the username is empty, or the font is not
        // yet loaded.
        usernameBounds.height = engine.mindim * 0.03f;
        if (response.getCreator() != null && response.getCreator().username != null && response.getCreator().username.length() > 0) {
            if (engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
                engine.game.assetProvider.fontMain.getData().setScale(textScale);
                textHeightLayout.setText(engine.game.assetProvider.fontMain, response.getCreator().username, Color.WHITE, usernameWidth, Align.left, true);
                usernameBounds.height = textHeightLayout.height;
            }
        }

        // With mindim 1000, a username 30 high and content 120 high give 30 + 120 + 40 = 190.
        textHeight = usernameBounds.height + textBounds.height + engine.mindim  * .04f;

        // Created at a 1x1 placeholder; updateUI gives it its real position and size.
        report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.circle);
        report.setColor(Color.YELLOW);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, .35f, 0.35f, 1));
        report.setIcon(engine.game.assetProvider.report);
        report.setIconShrinker(.16f);
        report.setExtraIconSpacer(engine.mindim * 0.016f);
        report.setWobbleReact(true);

        imageBounds = new Rectangle(0, 0, 1, 1);
    }

    /**
     * Image height fills the image area less 0.01 mindim, width follows the aspect ratio, and the
     * rect is centred horizontally near the card bottom. With mindim 1000, area 200, ratio 1.5 and
     * a card at x 60, width 800: height 190, width 285, x = 60 + 0.5 * 515 = 317.5.
     */
    public void setImageBounds() {
        if (response.getImage() != null) {
            float imageHeight = imageAreaHeight - engine.mindim * 0.01f;
            float imageWidth = response.getImage().getWidthOverHeight() * imageHeight;
            imageBounds.set(drawBounds.x + .5f * (drawBounds.width - imageWidth),
                    drawBounds.y + engine.mindim * 0.01f, imageWidth, imageHeight);
        }
    }

    /**
     * y is the card's top edge and the card extends downward; shifting x by margin while shrinking
     * width by margin keeps the right edge at x + w.
     */
    public void updateUI(float x, float y, float w) {
        imageAreaHeight = 0;
        if (hasImage) {
            imageAreaHeight = engine.mindim * 0.2f;
        }
        float margin = engine.mindim * 0.06f;
        drawBounds.set(x + margin, y - textHeight - imageAreaHeight, w - margin, textHeight + imageAreaHeight);

        float shadowDiffx = 0.013f;
        float shadowDiffy = 0.117f;
        // Shadow is 1.3% wider and 11.7% taller and centred on the card, so an 800x190 card gets
        // an 810.4x212.23 shadow offset by -5.2 and -11.115.
        float shadowWidth = drawBounds.width * (1 + shadowDiffx);
        float shadowHeight = drawBounds.height * (1 + shadowDiffy);
        shadowBounds.set(drawBounds.x - (shadowWidth - drawBounds.width) * .5f, drawBounds.y - (shadowHeight - drawBounds.height) * .5f, shadowWidth, shadowHeight);

        // Avatar sits at the top-left corner, its top 0.1 avSize below the card top.
        avatarBounds.set(drawBounds.x + drawBounds.width * 0.005f, drawBounds.y + drawBounds.height - avSize * 1.1f, avSize, avSize);

        usernameBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * 0.01f);
        usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - engine.mindim * 0.008f);

        textBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * 0.01f);
        // Content top lies below the username line with a 0.022 mindim gap.
        textBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - engine.mindim * 0.022f);

        float reportSize = engine.mindim * 0.055f;
        report.setIconShrinker(.16f);
        report.setExtraIconSpacer(engine.mindim * 0.012f);
        // The square button's right edge ends 0.43 of its size inside the card's right edge, and
        // it is centred on the card's bottom edge.
        report.set(drawBounds.x + drawBounds.width *1 - reportSize * 1.1f * 1.3f, drawBounds.y - reportSize * .5f, reportSize, reportSize, true);


        // drawBounds just moved, so the image rect must follow it.
        if (hasImage) {
            setImageBounds();
        }
    }

    /**
     * With mindim 1000, textHeight 190 and an image area of 200 this gives 190 + 200 + 40 = 430.
     */
    public float getHeight() {
        return drawBounds.height + marginY * 2;
    }

    public synchronized void render(SpriteBatch sb, float delta, float alpha, float slideAlpha, float aberantScale) {
        age += delta;
        // Counts down from 0.2 to 0 over the first 0.2 seconds, adding up to 0.08 mindim of
        // rightward slide on entry.
        ageTween = (.8f * .25f - age);
        if (ageTween < 0) {
            ageTween = 0;
        }

        // A second shift grows as slideAlpha falls, so the card drifts sideways while the slide
        // fades.
        float aberantShift = aberantScale * (1-slideAlpha) * .1f * engine.mindim + ageTween * .4f * engine.mindim;

        float alphaFinal = slideAlpha * alpha;
        sb.setColor(1, 1, 1, 1 * alphaFinal);

        sb.draw(engine.game.assetProvider.buttonShaded, shadowBounds.x + aberantShift, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1*alphaFinal);
        engine.game.assetProvider.fontMain.draw(sb, "" + response.getContent(),
                textBounds.x + aberantShift, textBounds.y + textBounds.height, textBounds.width * 1, Align.topLeft, true);

        engine.game.assetProvider.fontMain.setColor(0, 0.6f, 1, 1*alphaFinal);
        engine.game.assetProvider.fontMain.draw(sb, "" + (response.getCreator() == null ? "" : response.getCreator().username),
                usernameBounds.x + aberantShift, usernameBounds.y + usernameBounds.height, usernameBounds.width * 1, Align.topLeft, true);

        // Order label uses the parent slide's background colour and is right-aligned on the
        // username line.
        engine.game.assetProvider.fontMain.setColor(parentSlide.bgColor.r, parentSlide.bgColor.g, parentSlide.bgColor.b, 1*alphaFinal);
        engine.game.assetProvider.fontMain.draw(sb, orderString,
                usernameBounds.x + aberantShift, usernameBounds.y + usernameBounds.height, usernameBounds.width * 1, Align.topRight, true);

        sb.setColor(1, 1, 1, 1*alphaFinal);

        if (response.getCreator() != null) {
            response.getCreator().avatar.render(sb, delta, avatarBounds.x + aberantShift, avatarBounds.y, avatarBounds.width);
        }
        report.renderWithAlpha(sb, delta, 1*alphaFinal);

        if (response.getImage() != null) {
            if (response.getImage().isLoaded && !assetSized) {
                setImageBounds();
                assetSized = true;
            }
            response.getImage().render(sb, delta, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
        }
    }

    /**
     * A report tap focuses this response and opens the report fragment; an image tap counts only
     * while the report button is not pressed and the image is loaded.
     */
    public void updateInput() {
        if (report.checkInput()) {
            engine.wallManager.setFocusWallResponse(response);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.RESPONSE);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
        }

        if (!report.depressed && response.getImage() != null) {
            if (response.getImage().isLoaded && response.getImage().checkInput()) {
                engine.wallManager.setFocusWallResponse(response);
                engine.game.setFocusPhotoType(AssetCacher.PhotoType.RESPONSE_FEATURE);
                engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
            }
        }

    }
}
