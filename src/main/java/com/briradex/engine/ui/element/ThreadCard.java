/*
 * Draws one discussion thread as an animated card on a scrolling card table, and turns touches on
 * it into favourite, flip, report, share and open actions. After init builds the sprites and
 * buttons, activate binds a WallThread and starts the open animation; the card is then driven
 * every frame by the table. The frame runs updateUIChange (advance one animation and lay out
 * bounds, sprites and buttons), then render, renderButtons and renderText (draw), and updateInput
 * (handle taps). These methods share the width, height, bounds, flippedToBack and inTableBounds
 * state set during layout. deActivate or the end of leave releases the thread so the card can be
 * reused for another one.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallThread;

/**
 * A reusable card slot: the same instance is activated for different threads, and deActivate
 * resets every animation flag so no state leaks from one thread to the next.
 */
public class ThreadCard implements Cloneable {
    EngineController engine;
    public Vector2 center;
    Sprite topSprite, bottomSprite;
    public Rectangle titleBounds, bounds, expandBounds, titleBg;
    /**
     * The ages are seconds since an animation started, and the alphas are its progress, mostly in
     * 0..1. flipAlphaPeaking rises from 0 to 1 and falls back to 0 over one flip.
     */
    float width, height, targetWidth, targetHeight,expandTargetHeight, openAge, openTime, openAlpha, widthAlpha, flipAlpha,
            flipAlphaPeaking, expandAge, leaveAlpha,leaveAge,
            flipAge, expandAlpha, rot, rotAge,rotRandomer, touchedAge, depressedAge, imageAlpha;
    Color color,  tweenColor;
    Vector2 lastTouch;
    boolean screenWasTouched, opening, isOpen,flipping,flippedToBack,
            active, isExpanded, expanding, contracting, depressed, leaving, inTableBounds,touchInBounds,hasImage,imageAssignedToSprite;
    /**
     * Copied from the thread on activate, so the table can order cards without reaching into the
     * thread.
     */
    int orderId;
    public WallThread thread;
    Button star,more,report,share,view;
    public CardTable table;

    public ThreadCard(EngineController engine,CardTable table){
        this.engine=engine;
        this.table=table;
        this.center=new Vector2(0,0);
        // Starts off-screen so no stale position can fall inside the card bounds.
        this.lastTouch=new Vector2(-1,-1);
        this.color=new Color();
        this.tweenColor=new Color();

    }
    public void setCenter(float x, float y){
        this.center.set(x, y);
    }
    public void setCenterY(float y){
        this.center.y=y;
    }
    /**
     * Must run before activate or any update, because it creates the sprites, rectangles and
     * buttons that the other methods use without null checks.
     */
    public void init(){
        this.active=false;
        this.bottomSprite = new Sprite(engine.game.assetProvider.cardBottom);
        this.topSprite = new Sprite(engine.game.assetProvider.cardTop);

        this.bounds = new Rectangle(0, 0, 1, 1);
        this.expandBounds = new Rectangle(0, 0, 1, 1);
        this.titleBounds = new Rectangle(0, 0, 1, 1);
        this.titleBg=new Rectangle(0, 0, 1, 1);

        this.openTime = 0.3f;

        this.rot=0f;
        // A random phase in radians, so cards that appear together wobble out of step with each
        // other.
        this.rotRandomer=engine.generator.nextFloat()*6.28f;

        // Buttons start at a 1x1 placeholder size; updateUIChange and updateExtraButtons move them
        // onto the card every frame.
        this.star=new Button(engine, 0, 0, 1f, 1f, true);

        star.setTexture(engine.game.assetProvider.starEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);

        // Does nothing while thread is null, so the empty star texture set above stays until a
        // thread is bound.
        this.updateStarButtonDisplay();

        this.more=new Button(engine, 0, 0, 1f, 1f, true);
        more.setColor(Color.WHITE);
        more.setIcon(engine.game.assetProvider.moreDots);
        more.setWobbleReact(true);
        more.setSound(engine.game.assetProvider.buttonSound);
        more.setExtraIconSpacer(engine.mindim*0.018f);

        float fontSize=engine.game.assetProvider.fontScaleSmall*1f;

        this.report=new Button(engine, 0, 0, 1f, 1f, true);
        report.setTexture(engine.game.assetProvider.buttonShaded);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(-0.16f);
        report.setExtraIconSpacer(engine.mindim*-0.000f);
        report.setTextAlignment(Align.center);

        report.setLabel("Report", engine.game.assetProvider.fontMain, fontSize);
        report.setFontColor(Color.BLACK);
        report.setAutoPlacement(true);

        this.share=new Button(engine, 0, 0, 1f, 1f, true);
        share.setTexture(engine.game.assetProvider.buttonShaded);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        share.setIcon(engine.game.assetProvider.shareIcon);
        share.setIconShrinker(-0.16f);
        share.setExtraIconSpacer(engine.mindim*-0.000f);
        share.setTextAlignment(Align.center);

        share.setLabel("Share", engine.game.assetProvider.fontMain, fontSize);
        share.setFontColor(Color.BLACK);
        share.setAutoPlacement(true);

        this.view=new Button(engine, 0, 0, 1f, 1f, true);

        view.setTexture(engine.game.assetProvider.buttonShaded);
        view.setColor(Color.WHITE);
        view.setWobbleReact(true);
        view.setSound(engine.game.assetProvider.buttonSound);

        view.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        view.setIcon(engine.game.assetProvider.slideArrowRight);
        view.setIconShrinker(-0.16f);
        view.setIconColor(Color.BLUE);
        view.setExtraIconSpacer(engine.mindim*-0.000f);
        view.setTextAlignment(Align.center);

        view.setLabel("View", engine.game.assetProvider.fontMain, fontSize);
        view.setFontColor(Color.BLACK);
        view.setAutoPlacement(true);
        this.hasImage=false;
        this.imageAssignedToSprite=false;

    }

    /**
     * Needs a bound thread. The local favourite flag is changed right after the network request is
     * issued, and the star texture is then updated from that local flag.
     */
    public void starPressed(){
        if(!thread.isFavorite()){
            engine.netManager.setFavoriteThread(thread,true,false);
            thread.setFavorite(true);
        }else{
            engine.netManager.setFavoriteThread(thread,false,false);
            thread.setFavorite(false);
        }

        this.updateStarButtonDisplay();
    }

    /**
     * The star only reflects the thread's local favourite flag; with no thread it keeps whatever
     * texture it already had.
     */
    public void updateStarButtonDisplay(){
        if(thread!=null) {
            if (!thread.isFavorite()) {
                star.setTexture(engine.game.assetProvider.starEmpty);
            } else {
                star.setTexture(engine.game.assetProvider.starFull);
            }

        }
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int id){
        this.orderId=id;
    }


    /**
     * deActivate runs first, so a card reused while still flipped or leaving starts face-up and
     * fully reset. The thread's hex colour tints the top sprite until a feature image is loaded,
     * and tweenColor starts from that colour at full opacity for the later fade toward white.
     */
    public void activate(WallThread thread){
        this.deActivate();
        this.thread=thread;
        this.setOrderId(thread.getOrderId());
        this.active=true;
        this.color.set(Color.valueOf(thread.getColorHex()));
        this.topSprite.setColor(this.color);
        this.tweenColor.set(this.color.r, this.color.g, this.color.b, 1f);
        this.updateStarButtonDisplay();
        this.leaveAge=0;
        this.leaving=false;
        this.leaveAlpha=0;
        this.rotAge=0;
        this.imageAlpha=0;
        this.checkImageAssigned();
        this.open();
    }

    private void checkImageAssigned() {
        // The region swap happens once per activation, and again after a flip back to the front,
        // and waits until the image reports
        // isLoaded; until then hasImage keeps the sprite tinted with the thread color.
        if(active && !imageAssignedToSprite && thread!=null && this.thread.getThreadFeatureImage()!=null){
            this.hasImage=true;
            if(this.thread.getThreadFeatureImage().isLoaded){
                this.topSprite.setRegion(this.thread.getThreadFeatureImage().getRegion());
                this.topSprite.setColor(Color.WHITE);
                this.imageAssignedToSprite=true;
            }
        }
    }

    /**
     * Runs every render. While the image is not on the sprite, the top keeps the thread colour.
     * Once it is, imageAlpha climbs at 2 per second (about 0.5 s) while tweenColor moves each
     * channel toward 1 in the same time. For example, red 0.2 gains 2*(1-0.2)*dt per frame, for a
     * total of 0.8 over 0.5 s. Cards without an image are left untouched.
     */
    private void fadeInImage(float delta) {
        if(hasImage && thread!=null) {
            if(!imageAssignedToSprite){
                topSprite.setColor(this.color);
            }
            else if(thread.getThreadFeatureImage()==null){
                topSprite.setColor(this.color);
            }
            else if (imageAlpha > 1f) {
                imageAlpha=1f;
                topSprite.setColor(1,1,1,1);
            }
            else {
                imageAlpha+=delta*2f;
                // tween the card color towards white while the image fades in
                tweenColor.add(delta*2f*(1-this.color.r),delta*2f*(1-this.color.g),delta*2f*(1-this.color.b),0);
                topSprite.setColor(tweenColor);
            }
        }
    }

    /**
     * Resetting rotAge restarts the entry wobble in updateUIChange. keepUpdatingUI asks the table
     * to keep calling updates while the animation runs.
     */
    public void open(){
        this.opening=true;
        this.openAge=0;
        this.rot=0;
        this.rotAge=0;
        this.isOpen=false;
        this.updateStarButtonDisplay();
        this.table.keepUpdatingUI();

    }
    /**
     * Only sets the state; updateExpand does the motion, and only on frames when no open or leave
     * animation is running.
     */
    public void expand(){
        this.expandAge=0;
        this.expanding=true;
        this.contracting=false;
        this.isExpanded=false;
        this.expandAlpha=0;

    }
    /**
     * Starts from a fully expanded state; updateContract raises the panel's bottom edge until its
     * height drops below zero.
     */
    public void contract(){
        this.expandAge=0;
        this.expanding=false;
        this.contracting=true;
        this.isExpanded=false;
        this.expandAlpha=1f;

    }


    /**
     * Restarts the flip from zero. The side is swapped in updateFlip, not here, so the swap
     * happens halfway, when the card is at its narrowest.
     */
    public void flip(){
        this.flipAge=0;
        this.flipping=true;
        this.flipAlpha=0;
        this.flipAlphaPeaking=0;
        this.table.keepUpdatingUI();

    }

    /**
     * A vertical visibility test with a margin of card heights, so cards just outside the table
     * keep animating and laying out before they scroll in. Portrait allows one card height above
     * and below. Landscape allows two below and 1.2 above. With recalculate false, it returns the
     * value cached by the last layout.
     */
    public boolean isInTableBounds(boolean recalculate){
        if(recalculate) {
            if(engine.landscape){
                inTableBounds = bounds.y+ bounds.height > table.bounds.y - table.cardHeight * 2f && bounds.y < table.bounds.y + table.bounds.height + table.cardHeight * 1.2f;

            }else{
                inTableBounds = bounds.y + bounds.height > table.bounds.y - table.cardHeight&& bounds.y < table.bounds.y + table.bounds.height + table.cardHeight;

            }
        }
        return inTableBounds;
    }

    /**
     * At most one animation advances per frame, in the order open, leave, expand, contract, flip,
     * and only while the card is near the table. Off-screen cards freeze, but their bounds are
     * still recomputed so they can come back into view. panAmount shifts the card horizontally by
     * half the screen width per unit: 0.2 on a 1080-pixel screen gives 108 pixels.
     */
    public void updateUIChange(float dt,float panAmount,float sizeChange) {
        if (active) {
            if(isInTableBounds(true)) {
                if (opening) {
                    this.updateOpen(dt);
                } else if (leaving) {
                    this.updateLeave(dt);
                } else if (expanding) {
                    this.updateExpand(dt);
                } else if (contracting) {
                    this.updateContract(dt);
                } else if (flipping) {
                    this.updateFlip(dt);
                }
                this.rotAge += dt;
            }
            float modx =  engine.width *panAmount*0.5f;

            // A non-zero sizeChange rescales the card, but the leave and open branches below
            // override width and height again while they run.
            if(sizeChange!=0){
                this.updateSlideZoom(sizeChange);
            }
            float mody=0;

            // Leaving shrinks the card as it slides 0.35 screen widths in the page direction.
            // Opening is the mirror: the card grows in from 0.35 screen widths on the other side.
            if (leaving) {
                this.updateSlideZoom(1f-leaveAlpha);
                mody= (engine.width*0.35f)*leaveAlpha*table.pageDirection;
            }
             else if (opening) {
                this.updateSlideZoom(openAlpha);
                mody= (engine.width*-0.35f)*(1-openAlpha)*table.pageDirection;
            }  else{
                // Flipping squeezes the width to zero at the midpoint and tilts the card up to -13
                // degrees, which reads as a turn.
                if(flipping) {
                    width = targetWidth * (1f - flipAlphaPeaking);
                    rot = flipAlphaPeaking * -13f;

                }
            }

           // Used by the render methods to squeeze text and hide buttons along with the card;
           // setSize must have set targetWidth beforehand.
           widthAlpha=width/targetWidth;

            bounds.set(modx+(center.x - (width * 0.5f)), mody+(center.y - (height * 0.5f)),width, height);
            // the card is drawn as a bottom strip and a top area above it
            bottomSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height*0.29054f);
            // The two heights add up to the full card height, with the top region starting exactly
            // where the bottom strip ends.
            topSprite.setBounds(bounds.x, bounds.y+(bounds.height*0.29054f), bounds.width, bounds.height*(0.70946f));

            // Wobble amplitude falls linearly to zero over 0.78 s: at rotAge 0 it is 13*0.78,
            // about 10 degrees, swinging at 18 radians per second.
            float rotPre=0.78f-rotAge;
            if(rotPre<=0){
                rotPre=0;
            }

            // The wobble overrides any flip tilt during its first 0.78 s. After that, rot is
            // cleared unless a flip is setting it.
            if(rotAge<0.78f) {
                // decaying wobble right after the card appears
                rot = ((float) Math.cos((rotAge + rotRandomer) * 18f) * 13f) * rotPre;
                this.table.keepUpdatingUI();
            } else{
                if(!flipping) {
                    rot = 0f;
                }
            }

            // While the wobble runs, the dark title band pokes out past both card edges, by up to
            // 12% of the width at the start, and shrinks back as rotPre decays.
            float edge=(rotPre)*bounds.width*0.12f;
                float titlePadX = bounds.width * 0.04f;
                // The title area spans 30% of the card height from 45% up, inset by 4% of the
                // width on each side.
                titleBounds.set((bounds.x + titlePadX), bounds.y + (bounds.height * 0.45f), bounds.width - titlePadX * 2f, bounds.height * 0.3f);
                titleBg.set((bounds.x -edge), titleBounds.y , bounds.width+edge*2f, titleBounds.height );
                star.set(bounds.x+bounds.width*0.7f, bounds.y+bounds.height*0.73f, bounds.width*0.28f, bounds.height*0.28f, true);
                more.set(bounds.x+bounds.width*0.82f, bounds.y+bounds.height*0.03f, bounds.width*0.19f, bounds.height*0.23f, false);
                // Only x follows the card every frame; y and height of expandBounds are changed
                // only by the expand and contract steps.
                expandBounds.x = bounds.x;
                this.updateExtraButtons(dt);
                bottomSprite.setRotation(rot);

                topSprite.setRotation(rot);
            }
        }


        /**
         * Hidden while the card is below 20% of its target width, that is, near the middle of a
         * flip or early in opening. The front shows the translucent title band, the creator
         * avatar, the star and the more button. The back shows report, share and view, with text
         * squeezed by widthAlpha, plus the more button so the card can be flipped back.
         */
        public void renderButtons(final SpriteBatch g, float dt,float screenOffsetPosX,float screenOffsetPosY){
        if(active && inTableBounds ){
            if(!(widthAlpha>0.2f)){
                return;
            }
            if(!flippedToBack) {
                g.setColor(0, 0, 0, 0.5f);
                g.draw(engine.game.assetProvider.pane, titleBg.x, titleBg.y, titleBg.width, titleBg.height);
                g.setColor(1, 1, 1, 1f);
                float imageScale=0.2f*widthAlpha;
                thread.getCreator().avatar.render(g, dt, bounds.x+(bounds.width*0.02f), bounds.y+(bounds.height*0.08f), bounds.width*imageScale);

                star.render(g, dt);
                more.render(g, dt);
            }else{
                g.setColor(1, 1, 1, 1f);
                // The back buttons draw their labels with the shared main font, so its colour is
                // set here, before they render.
                engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1f);
                report.renderAutoScaleFontWidth(g, dt, 1,widthAlpha);
                share.renderAutoScaleFontWidth(g, dt, 1,widthAlpha);
                view.renderAutoScaleFontWidth(g, dt, 1,widthAlpha);
                more.render(g, dt);

            }
        }

    }

    /**
     * Each block sets colour and scale on the shared main font before drawing. Only the horizontal
     * scale is multiplied by widthAlpha, so the title, creator name, post count and like count
     * squeeze sideways with the card during a flip.
     */
    public void renderText(final SpriteBatch g, float dt,float screenOffsetPosX,float screenOffsetPosY){

         if(active && inTableBounds) {
             if(widthAlpha>0.2f && !flippedToBack) {

                 engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
                 engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall*0.9f*widthAlpha, engine.game.assetProvider.fontScaleSmall*0.9f);
                 engine.game.assetProvider.fontMain.draw(g, thread.getName(),  titleBounds.x, titleBounds.y+titleBounds.height*0.9f, titleBounds.width, Align.center, true);
                 engine.game.assetProvider.fontMain.setColor(0.0f, 0.0f, 0.4f, 1f);
                 engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.8f*widthAlpha, engine.game.assetProvider.fontScaleXSmall * 0.8f);
                 engine.game.assetProvider.fontMain.draw(g, "by " + thread.getCreator().getTrimmedUsername(), bounds.x + (bounds.width * 0.25f), bounds.y + (bounds.height * 0.28f), bounds.width*0.73f, Align.topLeft, true);
                 engine.game.assetProvider.fontMain.setColor(0.0f, 0.6f, 0.0f, 1f);
                 engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f*widthAlpha, engine.game.assetProvider.fontScaleXSmall * 0.9f);
                 engine.game.assetProvider.fontMain.draw(g, "" + thread.getPostCount(), bounds.x + (bounds.width * 0.3f), bounds.y + (bounds.height * 0.09f), bounds.width, Align.topLeft, true);

                 engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.0f, 1f);
                 engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f*widthAlpha, engine.game.assetProvider.fontScaleXSmall * 0.9f);
                 engine.game.assetProvider.fontMain.draw(g, "" + thread.getLikeCount(), bounds.x + (bounds.width * 0.5f), bounds.y + (bounds.height * 0.09f), bounds.width, Align.topLeft, true);
             }
         }
    }

    /**
     * The image is only put back on the sprite when facing front. On the back, hasImage is still
     * true but the region is the plain card top, so fadeInImage tints it with the thread colour.
     */
    public void render(final SpriteBatch g, float dt,float screenOffsetPosX,float screenOffsetPosY){
        if(active && inTableBounds){
            if(!flippedToBack) {
                this.checkImageAssigned();
            }
            this.fadeInImage(dt);
            bottomSprite.draw(g);
            topSprite.draw(g);

        }

    }

    /**
     * Scales both dimensions by the same factor; 0.5 gives a card half the target width and
     * height.
     */
    private void updateSlideZoom(float sizeChange) {
        width=targetWidth*(sizeChange);
        height=targetHeight*(sizeChange);

    }


    /**
     * openAge is clamped to openTime so openAlpha ends at exactly 1. At 0.15 s of the 0.3 s open,
     * the card is at half size.
     */
    private void updateOpen(float dt) {
        this.openAge += dt;
        if (this.openAge > this.openTime) {
            this.opening = false;
            this.isOpen = true;
            this.openAge = openTime;
        }
        this.openAlpha = this.openAge / this.openTime;
        width = this.openAlpha * this.targetWidth;

        height = this.openAlpha * this.targetHeight;
        table.keepUpdatingUI();
    }

    /**
     * flipAlpha rises at 3.5 per second, so a flip lasts about 0.29 s, and the face swaps once, on
     * the frame it first reaches 0.5.
     */
    private void updateFlip(float dt) {
        this.flipAge += dt;
        float previousFlipAlpha=flipAlpha;

        this.flipAlpha=(flipAge*3.5f);
        // switch sides when the flip passes its halfway point
        if(previousFlipAlpha<0.5f && flipAlpha>=0.5f) {
            flippedToBack = !flippedToBack;

            // Turning to the back puts the blank card top back on the sprite. Clearing
            // imageAssignedToSprite lets render reapply the feature image after the card turns
            // front again.
            if (flippedToBack) {
                topSprite.setRegion(engine.game.assetProvider.cardTop);
                this.imageAssignedToSprite = false;
            }
        }
        // flipAlphaPeaking is a triangle: flipAlpha 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives
        // 1.5, which is folded to 1-2*0.25 = 0.5.
        this.flipAlphaPeaking=flipAlpha*2f;
        if( this.flipAlphaPeaking>1f){
            this.flipAlphaPeaking=1f-(2f*(this.flipAlpha-0.5f));
        }
        // Resetting the alphas to zero at the end lets the next flip detect its own crossing of
        // 0.5 again.
        if (this.flipAlpha > 1f) {

            this.flipping=false;
            flipAlpha=0;
            flipAlphaPeaking=0;
            flipAge=0;
            if(flippedToBack){
                report.setWobbleReact(true);
                share.setWobbleReact(true);
                view.setWobbleReact(true);
                more.setWobbleReact(true);

            }else{
                star.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
        // Keeps the back buttons moving with the card while it turns.
        if(flippedToBack) {
            this.updateExtraButtons(dt);
        }
        this.table.keepUpdatingUI();
    }

    /**
     * Sample at 0.1 s: ln(0.19) is about -1.66, so fallOff is about 0.28; cos(1.5) is about 0.07,
     * so the panel bottom sits about 2% of expandTargetHeight above its final spot. The overshoot
     * can make the height exceed the target, which is why expandAlpha is clamped to 1.
     */
    private void updateExpand(float dt) {
        this.expandAge += dt;
          // fallOff is positive while expandAge*1.9 is below 1, so the bouncing open settles and
          // ends after about 0.53 seconds.
          float fallOff=(float)Math.log(expandAge*1.9f)*-0.17f;
          expandBounds.y = (bounds.y -expandTargetHeight)+((float)Math.cos(expandAge*15f)*expandTargetHeight*fallOff);
          expandBounds.height = bounds.y - expandBounds.y;
        expandBounds.width = bounds.width;
        expandBounds.x = bounds.x;
        this.expandAlpha = expandBounds.height / expandTargetHeight;
        if(this.expandAlpha>1f){
            this.expandAlpha=1f;
        }
        // Once fallOff turns negative, the panel snaps to its exact resting height of
        // expandTargetHeight below the card.
        if (fallOff < 0.0f) {
            expandBounds.y = (bounds.y -expandTargetHeight);
            expandBounds.height = bounds.y - expandBounds.y;
            this.expanding = false;
            this.expandAlpha = 1f;
            this.isExpanded = true;
        }
        this.table.keepUpdatingUI();
    }

    /**
     * The three back-face buttons share a left edge at 21% of the width and a width of 62%,
     * stacked at 25%, 50% and 75% of the card height.
     */
    private void updateExtraButtons( float dt) {
        report.set(bounds.x+bounds.width*0.21f, bounds.y+bounds.height*0.25f, bounds.width*0.62f, bounds.height*0.18f, false);
        share.set(bounds.x+bounds.width*0.21f, bounds.y+bounds.height*0.5f, bounds.width*0.62f, bounds.height*0.18f, false);
        view.set(bounds.x+bounds.width*0.21f, bounds.y+bounds.height*0.75f, bounds.width*0.62f, bounds.height*0.18f, false);
    }

    /**
     * The panel's bottom edge rises by two card heights per second. For a 300-pixel card with a
     * 75-pixel panel, that is about 0.125 s. Once the height goes negative it is snapped to zero,
     * and all expand state is cleared.
     */
    private void updateContract(float dt) {
        this.expandAge += dt;
        expandBounds.y += bounds.height*dt*2f;

       expandBounds.height = (bounds.y-expandBounds.y);
        this.expandAlpha = expandBounds.height / expandTargetHeight;
        if ( expandBounds.height < 0f) {
            this.expanding = false;
            this.contracting = false;
            expandBounds.height =0;
            expandBounds.y = (bounds.y );
            this.isExpanded = false;
            this.expandAge = 0.0f;
            this.expandAlpha = 0f;
        }
        this.table.keepUpdatingUI();
        this.updateExtraButtons(dt);
    }

    /**
     * leaveAlpha rises at 3 per second, so leaving takes about 0.33 s. updateUIChange then
     * overwrites the size with 1-leaveAlpha, so the card shrinks. Past 1, the card deactivates and
     * drops its thread.
     */
    private void updateLeave(float dt) {
        this.leaveAge += dt;
        this.leaveAlpha = this.leaveAge * 3f;

        width = this.leaveAlpha * this.targetWidth;

        height = this.leaveAlpha * this.targetHeight;

        this.table.keepUpdatingUI();

        if (this.leaveAlpha > 1f) {

            this.deActivate();


        }

    }


    /**
     * Buttons are checked in a fixed order, and a held button returns early. A press on a button
     * is therefore never also taken as a tap on the card body behind it. A full tap on the card
     * body, on either face, focuses and opens the thread with a quiet click sound.
     */
    public void updateInput(float dt){
        if(active && inTableBounds) {
            if(flippedToBack){

                // Report focuses this thread, marks a thread as the report target, opens the
                // report fragment and closes any expanded panel. Share here only closes the panel.
                if(report.checkInput()) {
                    engine.wallManager.setFocusWallThread(thread);
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT,true);
                    contract();

                }
                if(report.depressed){
                    return;
                }else if(share.checkInput()) {
                    contract();
                }
                if(share.depressed){
                    return;
                }else if(view.checkInput()) {
                    engine.wallManager.setFocusWallThread(thread);
                    engine.wallManager.onThreadClicked();
                    contract();
                }
                if(view.depressed){
                    return;
                }else if(more.checkInput()) {
                    morePressed();
                    return;
                }
                if(more.depressed){
                    return;
                }
            }else{
                 // On the front, only the star, the more button and the card body respond to
                 // touch.
                 if(star.checkInput()){
                    starPressed();
                    return;
                }
             if(star.depressed){
                 return;
             }
            else if(more.checkInput()) {
                   morePressed();
                   return;
                }
                if(more.depressed){
                    return;
                }

            }
            if (this.checkInput()) {
                engine.wallManager.setFocusWallThread(thread);
                engine.wallManager.onThreadClicked();
                engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
            }


        }

    }

    /**
     * Presses during a running flip are ignored, so a flip always finishes before the next one
     * starts.
     */
    private void morePressed() {
        if(!flipping) {
            flip();
        }
        table.keepUpdatingUI();
    }

    public boolean isActive(){
        return this.active;

    }


    /**
     * Leaves leaveAlpha at 1 and flippedToBack false, so the next activate starts from the front.
     * The blank card-top region is only put back once the initial assets are loaded. With thread
     * null, starPressed and the text and button drawing must not run until the card is activated
     * again.
     */
    void deActivate(){
        leaveAlpha=1f;
        leaving=false;
        leaveAge=0;
        opening=false;
        isOpen=false;
        openAge=0;
        openAlpha=0;
        flipping=false;
        flipAlpha=0;
        flipAlphaPeaking=0;
        flipAge=0;
        flippedToBack=false;

        active=false;
        hasImage=false;
        imageAssignedToSprite=false;

        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            this.topSprite.setRegion(engine.game.assetProvider.cardTop);
        }
        this.thread=null;
    }

    /**
     * The expand panel is a quarter of the card's target height: 400 gives 100.
     */
    public void setSize(float targWidth, float targHeight){

        this.targetWidth=targWidth;
        this.targetHeight=targHeight;
        this.expandTargetHeight=this.targetHeight*.25f;

    }

    /**
     * The touch y is flipped because input counts from the top of the screen while bounds count
     * from the bottom. A click needs the touch to start inside the card and its last held position
     * to be inside at release. On a click, lastTouch moves to -99 so the next frame without touch
     * fails the bounds test and clears depressed, reporting the click only once. depressedAge
     * accumulates the time the touch is held.
     */
    public boolean checkInput() {
        touchInBounds=false;
        if(Gdx.input.justTouched()){
            lastTouch.x=Gdx.input.getX();
            lastTouch.y=Gdx.graphics.getHeight()-Gdx.input.getY();
            if (this.bounds.contains(lastTouch.x, lastTouch.y)) {
                this.depressed = true;
            }
            this.screenWasTouched=true;
        }else if(Gdx.input.isTouched()){
            lastTouch.x=Gdx.input.getX();
            lastTouch.y=Gdx.graphics.getHeight()-Gdx.input.getY();
            this.screenWasTouched=true;
            if (this.bounds.contains(lastTouch.x, lastTouch.y)) {
                touchInBounds=true;
            }else{
                touchInBounds=false;
            }
            this.depressedAge+=Gdx.graphics.getDeltaTime();
        }else {
            // touch released: it counts as a click only if it started and ended on the card
            if (this.screenWasTouched) {
                if (this.depressed) {
                    if (this.bounds.contains(lastTouch.x, lastTouch.y)) {
                        this.depressed = true;
                        lastTouch.x=-99;
                        lastTouch.y=-99;
                        this.touchedAge = 0f;
                        return true;
                    } else {
                        this.depressed = false;
                        this.depressedAge=0;
                        this.screenWasTouched = false;
                        return false;
                    }
                }else{
                    this.depressed = false;
                    this.depressedAge=0;
                    this.screenWasTouched = false;
                }
            }
            return false;
        }
        return false;


    }

    /**
     * updateUIChange plays the exit, and updateLeave deactivates the card once it finishes.
     */
    public void leave() {
        this.leaveAge=0;
        this.leaving=true;
        this.leaveAlpha=0;
        this.table.keepUpdatingUI();
    }

    /**
     * Clears the press state of the card and all five buttons. A release after this cannot count
     * as a card click, because checkInput reports a click only when depressed is set.
     */
    public void cancelDepressedInput(){
        this.depressed=false;
        this.star.depressed=false;
        this.more.depressed=false;
        this.share.depressed=false;
        this.report.depressed=false;
        this.view.depressed=false;
    }
}
