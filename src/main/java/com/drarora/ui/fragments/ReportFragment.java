/*
 * A popup that reports a user, thread, post or comment for one chosen cause, and for a user also
 * blocks or unblocks them. open() reads the target from the transition manager, clears the cause
 * flags and lays out the buttons inside currentBounds by orientation and target. render() re-reads
 * the target each frame and draws the parts that target needs. updateInput() checks taps in a
 * fixed order and stops at the first one it handles. The four cause flags are shared state: every
 * change to them goes through updateCheckButtons, which derives somethingChecked and the checkbox
 * images, and the Report button is drawn and accepted only while somethingChecked is true.
 */
package com.drarora.ui.fragments;

import static com.drarora.ui.fragments.ReportFragment.ReportTarget.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.Utils;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Builds on PopupFragmentBase, which supplies currentBounds and the
 * init/open/render/updateInput/close lifecycle that each override here passes to first through
 * super.
 */
public class ReportFragment extends PopupFragmentBase {

    /**
     * All buttons are created once in init with placeholder bounds; open() gives them their real
     * positions and sizes each time the popup is shown.
     */
    Button
            banner,
            report,
            block,
            close,
            checkPicture,
            checkExplicit,
            checkRude,
            checkCopyright;

    /**
     * At most one of the four cause flags is true at a time, because each toggle handler clears
     * the other three when it turns its own flag on; somethingChecked is true exactly when one of
     * them is set and is only recomputed in updateCheckButtons.
     */
    boolean
            checkRudePressed,
            checkCopyrightPressed,
            checkExplicitPressed,
            checkPicturePressed,
            somethingChecked;

    /**
     * Set in open() and refreshed every frame in render(); updateInput acts on whichever value
     * render read last.
     */
    ReportTarget target;

    public ReportFragment(EngineController engine, EngineController.FragmentStateType fragmentType) {
        super(engine, fragmentType);
    }

    @Override public void init() {
        super.init();


        // The 0,0,1,1 bounds are placeholders only, since open() overwrites them before anything
        // is drawn or tested for input.
        banner = new Button(engine, 0f, 0f, 1f, 1f, false);
        banner.setTexture(engine.game.assetProvider.reviewBanner);
        banner.setIcon(engine.game.assetProvider.roomHome);
        banner.setIconShrinker(0.20f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1f, 1f, 1f, 1f));
        banner.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        banner.setWobbleReact(true); banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        // Report and Block share the same red tint and darker pressed tint; only their icons and
        // labels differ, and Block's icon and label are replaced later by
        // updateBlockButtonDisplay.
        report = new Button(engine, 0f, 0f, 1f, 1f, false);
        report.setColor(new Color(1f, 0.3f, 0.3f, 1f));
        report.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        report.setTexture(engine.game.assetProvider.buttonShaded);
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(0.13f);
        report.setWobbleReact(true); report.setTextAlignment(Align.center);
        report.setLabel("Report");
        report.setSound(engine.game.assetProvider.buttonSound);

        block = new Button(engine, 0f, 0f, 1f, 1f, false);
        block.setColor(new Color(1f, 0.3f, 0.3f, 1f));
        block.setColorDepressed(new Color(0.65f, 0.35f, 0.35f, 1f));
        block.setTexture(engine.game.assetProvider.buttonShaded);
        block.setIcon(engine.game.assetProvider.blockFriend);
        block.setIconShrinker(0.13f);
        block.setWobbleReact(true); block.setTextAlignment(Align.center);
        block.setLabel("Block");
        block.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0f, 0f, 1f, 1f, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Every checkbox starts on the unchecked texture; updateCheckButtons swaps between checkNo
        // and checkYes from the matching flag.
        checkPicture = new Button(engine, 0f, 0f, 1f, 1f, true);
        checkPicture.setTexture(engine.game.assetProvider.checkNo);
        checkPicture.setColor(Color.WHITE);
        checkPicture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        checkPicture.setWobbleReact(true);
        checkPicture.setSound(engine.game.assetProvider.buttonSound);

        checkExplicit = new Button(engine, 0f, 0f, 1f, 1f, true);
        checkExplicit.setTexture(engine.game.assetProvider.checkNo);
        checkExplicit.setColor(Color.WHITE);
        checkExplicit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        checkExplicit.setWobbleReact(true);
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button(engine, 0f, 0f, 1f, 1f, true);
        checkRude.setTexture(engine.game.assetProvider.checkNo);
        checkRude.setColor(Color.WHITE);
        checkRude.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        checkRude.setWobbleReact(true);
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkCopyright = new Button(engine, 0f, 0f, 1f, 1f, true);
        checkCopyright.setTexture(engine.game.assetProvider.checkNo);
        checkCopyright.setColor(Color.WHITE);
        checkCopyright.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        checkCopyright.setWobbleReact(true);
        checkCopyright.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override public void open(boolean reopen) {
        super.open(reopen);

        // The target is read before any layout because the panel height for THREAD and POST
        // differs from USER and RESPONSE.
        target = engine.transitionManager.getReportTarget();

        // Clearing every cause on each open keeps a choice from the last report from carrying
        // over; updateCheckButtons at the end of open brings the textures and somethingChecked in
        // line with these resets.
        checkRudePressed = false;
        checkPicturePressed = false;
        checkExplicitPressed = false;
        checkCopyrightPressed = false;
        somethingChecked = false;

        // Both branches give 0.078 of the smaller screen side, so minUnit is the same in either
        // orientation; with mindim 1000 it is 78, which sizes the banner height and the close
        // button.
        float minUnit = engine.landscape? engine.mindim * 0.078f : engine.mindim * 0.078f;

        if (engine.landscape) {
            // In landscape the panel spans the middle half of the width. For THREAD and POST it
            // starts higher and is shorter, yet the top edge stays at 0.93 of the height in both
            // cases (0.12 + 0.81 and 0.32 + 0.61), so the banner and close button, placed from the
            // top, do not move.
            currentBounds.set(engine.width * 0.250f, engine.height * 0.12f, engine.width * 0.500f, engine.height * 0.810f);

            if (target == THREAD || target == POST) {
                currentBounds.set(engine.width * 0.250f, engine.height * 0.32f, engine.width * 0.500f, engine.height * 0.610f);
            }

            banner.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 1.0f - 1.1f * minUnit,
                    engine.mindim * 0.590f, minUnit, true);
            report.set(currentBounds.x + currentBounds.width * 0.200f, currentBounds.y + currentBounds.height * 0.36f,
                    currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
            block.set(currentBounds.x + currentBounds.width * 0.200f, currentBounds.y + currentBounds.height * 0.06f,
                    currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
            // The close button sits minUnit in from the right edge and 0.95 minUnit down from the
            // top, at 0.9 minUnit square; with minUnit 78 that is about 70 by 70.
            close.set(currentBounds.x + currentBounds.width * 1.0f - minUnit,
                    currentBounds.y + currentBounds.height * 1.0f - 0.95f * minUnit, 0.90f * minUnit, minUnit * 0.90f, true);

        }
        else {
            // In portrait the panel takes 90% of the width; for THREAD and POST the top edge moves
            // only from 0.84 to 0.85 of the height while the bottom rises from 0.22 to 0.42.
            currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.90f, engine.height * 0.62f);

            if (target == THREAD || target == POST) {
                currentBounds.set(engine.width * 0.05f, engine.height * 0.42f, engine.width * 0.90f, engine.height * 0.43f);
            }

            banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1.0f - 1.1f * minUnit,
                    currentBounds.width * 0.57f, minUnit, true);
            report.set(currentBounds.x + currentBounds.width * 0.200f, currentBounds.y + currentBounds.height * 0.37f,
                    currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
            block.set(currentBounds.x + currentBounds.width * 0.200f, currentBounds.y + currentBounds.height * 0.06f,
                    currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
            close.set(currentBounds.x + currentBounds.width * 1.0f - minUnit,
                    currentBounds.y + currentBounds.height * 1.0f - 0.95f * minUnit, 0.90f * minUnit, minUnit * 0.90f, true);
        }

        // The checkboxes are squares 0.07 of the panel height, stacked at 0.68, 0.60, 0.52 and
        // 0.44 of the height, so each step of 0.08 leaves a gap of 0.01 between boxes.
        checkPicture.set(currentBounds.x + currentBounds.width * 0.650f, currentBounds.y + currentBounds.height * 0.68f,
                currentBounds.height * 0.07f, currentBounds.height * 0.07f, true);
        checkExplicit.set(currentBounds.x + currentBounds.width * 0.650f, currentBounds.y + currentBounds.height * 0.60f,
                currentBounds.height * 0.07f, currentBounds.height * 0.07f, true);
        checkRude.set(currentBounds.x + currentBounds.width * 0.650f, currentBounds.y + currentBounds.height * 0.52f,
                currentBounds.height * 0.07f, currentBounds.height * 0.07f, true);
        checkCopyright.set(currentBounds.x + currentBounds.width * 0.650f, currentBounds.y + currentBounds.height * 0.44f,
                currentBounds.height * 0.07f, currentBounds.height * 0.07f, true);


        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        report.setWobbleReact(true);
        block.setWobbleReact(true);

        updateCheckButtons();
        // The label must show what a tap will do for this user, not for the last one shown.
        if (target == USER) updateBlockButtonDisplay();
    }

    @Override public void close() {
        super.close();
    }

    @Override public void preload() {
        super.preload();
    }

    /**
     * For USER the base popup is drawn over the full bounds. For the other targets its background
     * is shortened from below by 0.2 of mindim (200 when mindim is 1000) while the top edge stays
     * put, and then the bounds are restored so every position computed below still uses the full
     * panel.
     */
    @Override public void render(SpriteBatch batch, float delta) {

        if (target == USER) {
            super.render(batch, delta);
        }
        else {
            float raise = engine.mindim * 0.2f;

            currentBounds.height -= raise;
            currentBounds.y += raise;
            super.render(batch, delta);
            currentBounds.height += raise;
            currentBounds.y -= raise;
        }

        // Re-reading the target every frame lets the popup follow a target change in the
        // transition manager without being reopened.
        target = engine.transitionManager.getReportTarget();

        batch.begin();
        batch.setColor(1f, 1f, 1f, 0.7f);

        batch.setColor(1f, 1f, 1f, 0.7f);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


        // For content targets this lowers Report to 0.13 of the panel height; whenever the button
        // is actually drawn, the branch below sets it again to 0.30.
        if (target == THREAD || target == POST || target == RESPONSE) {
            report.setY(currentBounds.y + currentBounds.height * 0.130f);
        }

        // Report stays hidden until a cause is checked, which matches the somethingChecked guard
        // on its input in updateInput.
        if (somethingChecked) {
            if (target == USER) {
                report.render(batch, delta);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
            }
            else {
                report.setY(currentBounds.y + currentBounds.height * 0.30f);
                report.render(batch, delta);
                report.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
            }
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        close.render(batch, delta);

        checkPicture.render(batch, delta); checkExplicit.render(batch, delta); checkRude.render(batch, delta);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall);

        // Each label is right-aligned in a box half the panel wide whose left edge is 0.52 of the
        // width left of its checkbox, so the text ends 0.02 of the width before the box.
        engine.game.assetProvider.fontMain.draw(batch, "Inappropriate Picture?",
                checkPicture.drawBounds.x - currentBounds.width * 0.520f, checkPicture.drawBounds.y  + checkPicture.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.topRight, true);
        engine.game.assetProvider.fontMain.draw(batch, "Sexually Explicit?",
                checkExplicit.drawBounds.x - currentBounds.width * 0.520f, checkExplicit.drawBounds.y  + checkExplicit.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.topRight, true);
        engine.game.assetProvider.fontMain.draw(batch, "Rude?",
                checkRude.drawBounds.x - currentBounds.width * 0.520f, checkRude.drawBounds.y  + checkRude.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.topRight, true);

        if (target == THREAD || target == RESPONSE || target == POST) {
            checkCopyright.render(batch, delta);
            engine.game.assetProvider.fontMain.draw(batch, "Copyrighted Material?",
                    checkCopyright.drawBounds.x - currentBounds.width * 0.520f, checkCopyright.drawBounds.y  + checkCopyright.drawBounds.height * 0.69f, currentBounds.width * 0.5f, Align.topRight, true);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.82f);

        // The heading text depends on the target. The RESPONSE heading sits higher, at 0.96
        // instead of 0.89, so the comment excerpt fits beneath it at 0.85.
        if (target == USER) {
            engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this user for bad behavior?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.890f, currentBounds.width * 0.9f, Align.center, true);
        }
        else if (target == THREAD) {
            engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this thread?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.890f, currentBounds.width * 0.9f, Align.center, true);
        }
        else if (target == POST) {
            engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this post?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.890f, currentBounds.width * 0.9f, Align.center, true);
        }
        else if (target == RESPONSE) {
            engine.game.assetProvider.fontMain.draw(batch, "Do you want to report this comment?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.960f, currentBounds.width * 0.9f, Align.center, true);

            // The excerpt is drawn only when a focused response exists; its content is passed
            // through Utils.shortenStringSafely with a limit of 120 and drawn smaller in a pale
            // yellow.
            if (engine.wallManager.getFocusWallResponse() != null) {
                engine.game.assetProvider.fontMain.setColor(1f, 1f, 0.85f, 1f);
                engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.0f);
                engine.game.assetProvider.fontMain.draw(batch, "" + Utils.shortenStringSafely(engine.wallManager.getFocusWallResponse().getContent(), 120, true), currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.850f, currentBounds.width * 0.9f, Align.center, true);
            }

        }

        if (target == USER) {
            engine.game.assetProvider.fontMain.draw(batch, "Do you want to block this user from messaging you?", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.340f, currentBounds.width * 0.9f, Align.center, true);
            block.render(batch, delta);
            block.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        }

        batch.end();
    }

    /**
     * Taps are checked in priority order: close, banner, report, block, then the checkboxes. Each
     * handled tap returns at once, so one frame triggers at most one action.
     */
    @Override public void updateInput(float delta) {
        super.updateInput(delta);

        if (close.checkInputWide()) {
            close();
            return;
        }

        if (banner.checkInput()) {

        }

        // The somethingChecked guard stops a tap on the hidden Report button from sending
        // anything.
        if (somethingChecked && report.checkInput()) {
            if (target == USER) {
                String reportCause = "";
                if (checkPicturePressed) reportCause = "image";
                else if (checkExplicitPressed) reportCause = "language";
                else if (checkRudePressed) reportCause = "behavior";
                engine.netManager.reportUser(engine.state.focusUser, reportCause);
                return;
            }
            else if (target == THREAD) {
                String reportCause = "";
                if (checkPicturePressed) reportCause = "image";
                else if (checkExplicitPressed) reportCause = "language";
                else if (checkRudePressed) reportCause = "behavior";
                else if (checkCopyrightPressed) reportCause = "copyright";
                engine.netManager.reportThread(engine.wallManager.getFocusWallThread(), reportCause);
                return;
            }
            else if (target == POST) {
                String reportCause = "";
                if (checkPicturePressed) reportCause = "image";
                else if (checkExplicitPressed) reportCause = "language";
                else if (checkRudePressed) reportCause = "behavior";
                else if (checkCopyrightPressed) reportCause = "copyright";
                engine.netManager.reportPost(engine.wallManager.getFocusWallPost(), reportCause);
                return;
            }
            else if (target == RESPONSE) {
                String reportCause = "";
                if (checkPicturePressed) reportCause = "image";
                else if (checkExplicitPressed) reportCause = "language";
                else if (checkRudePressed) reportCause = "behavior";
                else if (checkCopyrightPressed) reportCause = "copyright";
                engine.netManager.reportResponse(engine.wallManager.getFocusWallResponse(), reportCause);
                return;
            }
        }

        // Block toggles on the focused user's isBlocked flag. The local blocked list is changed
        // first, then the server call is made, then the blocked list is requested again and the
        // flag is flipped, and finally the button label is refreshed.
        if (target == USER) {
            if (block.checkInput()) {
                UserCG user = engine.state.focusUser;

                if (!user.isBlocked) {
                    // The contains check keeps the same user from being added to the local blocked
                    // list twice.
                    if (!engine.initializer.getSelf().blocked.contains(user)) {
                        engine.initializer.getSelf().blocked.add(user);
                    }
                    engine.netManager.blockUser(user);

                    // update the blocked users list
                    engine.netManager.getBlocked(engine.initializer.getSelf(), false);

                    user.setIsBlocked(true);
                }
                else {
                    // The user is removed from the local blocked list only if present, so
                    // unblocking a user missing from that list just sends the unblock request.
                    if (engine.initializer.getSelf().blocked.contains(user)) {
                        engine.initializer.getSelf().blocked.remove(user);
                    }
                    engine.netManager.unblockUser(user);

                    // update the blocked users list
                    engine.netManager.getBlocked(engine.initializer.getSelf(), false);

                    user.setIsBlocked(false);
                }

                // This runs after the flag flip so the button now offers the opposite action, for
                // example "Unblock" right after blocking.
                updateBlockButtonDisplay();

                return;
            }
        }

        if (checkPicture.checkInput()) {
            onCheckPicturePressed();
            return;
        }

        if (checkExplicit.checkInput()) {
            onCheckExplicitPressed();
            return;
        }

        if (checkRude.checkInput()) {
            onCheckRudePressed();
            return;
        }

        if ((target == THREAD || target == POST || target == RESPONSE) && checkCopyright.checkInput()) {
            onCheckCopyrightPressed();
            return;
        }
    }

    /**
     * Each cause handler flips its own flag. Turning it on clears the other three, so the boxes
     * behave like radio buttons, yet tapping the checked box again leaves none checked. For
     * example, with Rude on, tapping Explicit turns Explicit on and Rude off.
     */
    private void onCheckRudePressed() {
        checkRudePressed = !checkRudePressed;
        if (checkRudePressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
        }
        updateCheckButtons();
    }

    private void onCheckCopyrightPressed() {
        checkCopyrightPressed = !checkCopyrightPressed;
        if (checkCopyrightPressed) {
            checkExplicitPressed = false;
            checkPicturePressed = false;
            checkRudePressed = false;
        }
        updateCheckButtons();
    }

    private void onCheckExplicitPressed() {
        checkExplicitPressed= !checkExplicitPressed;
        if (checkExplicitPressed) {
            checkRudePressed = false;
            checkPicturePressed = false;
            checkCopyrightPressed = false;
        }
        updateCheckButtons();
    }

    public void onCheckPicturePressed() {
        checkPicturePressed = !checkPicturePressed;
        if (checkPicturePressed) {
            checkExplicitPressed = false;
            checkRudePressed = false;
            checkCopyrightPressed = false;
        }
        updateCheckButtons();
    }

    /**
     * Must run after every flag change. It sets somethingChecked, which controls whether Report is
     * shown and accepted, and resets all four checkbox textures from their flags.
     */
    private void updateCheckButtons() {
        if (checkPicturePressed || checkExplicitPressed || checkRudePressed || checkCopyrightPressed) {
            somethingChecked = true;
        }
        else somethingChecked = false;

        if (checkPicturePressed) checkPicture.setTexture(engine.game.assetProvider.checkYes);
        else checkPicture.setTexture(engine.game.assetProvider.checkNo);

        if (checkExplicitPressed) checkExplicit.setTexture(engine.game.assetProvider.checkYes);
        else checkExplicit.setTexture(engine.game.assetProvider.checkNo);

        if (checkRudePressed) checkRude.setTexture(engine.game.assetProvider.checkYes);
        else checkRude.setTexture(engine.game.assetProvider.checkNo);

        if (checkCopyrightPressed) checkCopyright.setTexture(engine.game.assetProvider.checkYes);
        else checkCopyright.setTexture(engine.game.assetProvider.checkNo);
    }

    /**
     * Reads engine.state.focusUser, so a focused user must be set; open() calls this only for user
     * targets. A blocked user gets the add-friend icon and the "Unblock" label, and any other user
     * gets "Block".
     */
    public void updateBlockButtonDisplay() {
        if (!engine.state.focusUser.isBlocked) {
            block.setIcon(engine.game.assetProvider.blockFriend);
            block.setLabel("Block");
        }
        else {
            block.setIcon(engine.game.assetProvider.addFriend);
            block.setLabel("Unblock");
        }
    }

    public enum ReportTarget {
        USER,
        THREAD,
        RESPONSE,
        POST
    }

}
