/*
 * Lays out a pool of square thread cards in a grid inside the bounds given to open, and draws them
 * each frame with their buttons and text. It has two modes. In PAGE, each delivered batch of
 * threads replaces the whole set: the old cards leave while a second pool of cards shows the new
 * batch. In SCROLL, cards sit in a ring buffer keyed by orderId, touch drags and momentum move
 * scrollTop, and wallManager is asked for earlier or later threads as the edge cards near the
 * view. init must run before open, and open before render and updateInput. render, updateInput,
 * onNewWallThreads and clear synchronize on the table because they share the card lists, slot
 * indexes and flags.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallThread;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CardTable {
    public float pageDirection;
    EngineController engine;
    /**
     * cards is the pool being shown and updated; leavingCards names the other pool, which in PAGE
     * mode holds the cards still playing their leave animation.
     */
    List<ThreadCard> cards, leavingCards;
    List<ThreadCard> cardSet1, cardSet2;
    boolean initialized, isOpen, opening, maxReached,
            touched, autoScrolling, scrollingSoLockOutInput,
            scrollRequestPending, waitingForThreadUpdates,
            hasBeenOpened, cardsRecycled, needsUiUpdate,
            updateRequestedThisTick, hidingMenu;
    float openTime, openAge, width, scrollTop,
            lastMomentum, scrollDif, openAlpha,
            extraXSpace, extraYSpace, xBuffer, yBuffer;
    /**
     * In SCROLL mode firstActiveSlot and lastActiveSlot index cards as a ring of maxCards entries,
     * and firstOrderId and lastOrderId are the orderIds held at those slots, so an orderId maps to
     * a slot by its offset from either end, modulo maxCards.
     */
    int maxCards, maxActiveCards, firstActiveSlot,
            lastActiveSlot, firstOrderId, lastOrderId,
            currentPageCards;
    /**
     * Highest lastOrderId reached while scrolling forward; paging forward stays allowed after
     * maxReached while this is above lastOrderId.
     */
    int maxReachedAt = 0;

    /**
     * Opacity of the scrolling menu, kept in 0..1 by updateMenuHide; the hide counter below adds
     * up forward scroll since the last backward move.
     */
    float scrollingMenuAlpha;
    float scrollingMenuHideThresholder;

    ListIterator<ThreadCard> renderIterator;
    PageMode pageMode;

    Vector2 touch;
    Vector2 lastTouch;

    float cardWidth, cardHeight;
    float targetWidth;
    Rectangle bounds;
    Vector2 center;

    int rows;
    int columns;

    public CardTable(EngineController engine) {
        this.engine = engine;
    }

    public void init(PageMode pageMode) {
        this.pageMode = pageMode;
        touch = new Vector2(0, 0);
        lastTouch = new Vector2(0, 0);
        initialized = true;
        // 80 cards per pool; a span of more than (int)(80 * 0.55) = 44 orderIds in SCROLL mode
        // makes the far end card drop.
        maxCards = 80;
        maxActiveCards = (int) (maxCards * 0.55f);
        openTime = 0.4f;
        pageDirection = 1f;

        cardSet1 = new ArrayList<ThreadCard>();
        cardSet2 = new ArrayList<ThreadCard>();

        bounds = new Rectangle(0, 0, 1, 1);

        // Both pools are built once here, 160 cards in all, and are reused for the table's
        // lifetime instead of being created per thread.
        for(int i = 0; i < maxCards; i++) {
            ThreadCard newCard = new ThreadCard(engine, this);
            newCard.init();
            cardSet1.add(newCard);

            newCard = new ThreadCard(engine, this);
            newCard.init();
            cardSet2.add(newCard);
        }

        cardsRecycled = false;
        cards = cardSet1;
        leavingCards = cardSet2;
    }

    public void onFocused() {
        unhideMenu();
    }

    public void open(float x, float y, float width, float height) {
        hasBeenOpened = true;
        maxReached = false;
        maxReachedAt = 0;
        scrollingMenuAlpha = 1f;
        hidingMenu = false;
        scrollingMenuHideThresholder = 0f;

        bounds.set(x, y, width, height);
        // scrollTop is the y of the top edge of the card content; raising it moves every card up,
        // and updateScroll never lets it drop below the view top.
        scrollTop = bounds.y + bounds.height; // start at the top of the view
        float fRatio = width / height;

        // Example: a 1000x400 table has ratio 2.5 > 1.95, so cardWidth = 400 * 0.475 = 190 instead
        // of 400 * 0.31 = 124.
        cardWidth = Math.min(bounds.width, bounds.height) * 0.31f;

        // special rule for extra wide or tall tables
        if(fRatio > 1.95f || fRatio < 1 / 1.95f)
            cardWidth = Math.min(bounds.width, bounds.height) * 0.475f;

        // square cards
        cardHeight = cardWidth;

        // factor in a 2% border and a 2% gap
        rows = (int) Math.floor((bounds.height * 0.96f) / cardWidth);
        columns = (int) Math.floor((bounds.width * 0.96f) / cardHeight);

        SmartLog.log("setting rows: " + rows);
        SmartLog.log("setting columns: " + columns);

        // set our scroll-paging for Wall
        currentPageCards = rows * columns;
        // The grid size becomes the number of threads asked for per page.
        engine.netManager.setWallPageSize(currentPageCards);

        // prepare cards
        opening = true;
        openAge = 0f;
        isOpen = false;
        needsUiUpdate = true;

        openCards();
    }

    private void openCards() {
        // The space left after the cards is split into columns + 1 equal gaps. Example: (1000 - 5
        // * 190) / 6 ≈ 8.3 for xBuffer, and (400 - 2 * 190) / 3 ≈ 6.7 for yBuffer.
        extraXSpace = bounds.width - cardWidth * columns;
        extraYSpace = bounds.height - cardHeight * rows;

        xBuffer = extraXSpace / (columns + 1);
        yBuffer = extraYSpace / (rows + 1);

        // position cards by slot
        int cardSlot = 0;
        // Slot n goes to column n % columns and row n / columns, counted down from the top. With 5
        // columns, slot 7 is column 2 of row 1. Slots past rows * columns fall below the view.
        for (ThreadCard card : cardSet1) {
            float cx = bounds.x + (cardWidth * 0.5f) + xBuffer + ((cardSlot % columns) * (cardWidth + xBuffer));
            float cy = (bounds.y + bounds.height) - (cardHeight * 0.5f) - yBuffer - ((cardSlot / columns) * (cardHeight + yBuffer));
            card.setCenter(cx, cy);
            card.setSize(cardWidth, cardHeight);
            card.open();
            cardSlot++;
        }

        cardSlot = 0;
        // The second pool gets the same layout, so swapping pools in PAGE mode keeps every slot in
        // place.
        for (ThreadCard card : cardSet2) {
            float cx = bounds.x + (cardWidth * 0.5f) + xBuffer + ((cardSlot % columns) * (cardWidth + xBuffer));
            float cy = (bounds.y + bounds.height) - (cardHeight * 0.5f) - yBuffer - ((cardSlot / columns) * (cardHeight + yBuffer));
            card.setCenter(cx, cy);
            card.setSize(cardWidth, cardHeight);
            card.open();
            cardSlot++;
        }
    }

    public synchronized void render(SpriteBatch batch, float delta, float shuffleOffset, float shufflePercentage) {

        if (opening) {
            updateOpen(delta);
            needsUiUpdate = true;
        }

        // this ensures we update cards while locked in a deck shuffle state
        if (shufflePercentage != 1f) {
            needsUiUpdate = true;
        }

        if (needsUiUpdate) {
            waitingForThreadUpdates = false;

            for (ThreadCard card : cards) {
                // calc position for orderId
                card.setCenterY((scrollTop - (cardHeight * 0.5f) - yBuffer - ((card.getOrderId() / columns) * (cardHeight + yBuffer))));
                card.updateUIChange(delta, shuffleOffset, shufflePercentage);
            }
        }

        updateMenuHide(delta);

        // Three separate passes draw every card body first, then all buttons over them, then all
        // text on top.
        for (ThreadCard card : cards) {
            card.render(batch, delta, shuffleOffset, shufflePercentage);
        }

        for (ThreadCard card : cards) {
            card.renderButtons(batch, delta, shuffleOffset, shufflePercentage);
        }

        for (ThreadCard card : cards) {
            card.renderText(batch, delta, shuffleOffset, shufflePercentage);
        }

        // The update pass stops only when no shuffle, open animation or keepUpdatingUI call asked
        // for one this frame; a request made during the frame keeps it running one more frame.
        if (shufflePercentage == 1f && !opening && !updateRequestedThisTick)
            needsUiUpdate = false;

        updateRequestedThisTick = false;
    }

    private void updateMenuHide(float delta) {
        // Hiding fades the menu out over 0.5 s, and showing it fades it back in over 0.25 s.
        if(hidingMenu)
            scrollingMenuAlpha -= 2.0f * delta;
        else
            scrollingMenuAlpha += 4.0f * delta;

        if(scrollingMenuAlpha < 0f)
            scrollingMenuAlpha = 0f;

        else if(scrollingMenuAlpha > 1f)
            scrollingMenuAlpha = 1f;
    }

    public float getScrollingMenuAlpha() {
        return scrollingMenuAlpha;
    }

    private void updateOpen(float delta) {
        openAge += delta;

        // openAge is clamped to openTime, so openAlpha ends at exactly 1 and width at 0.28 *
        // mindim.
        if (openAge > openTime) {
            opening = false;
            isOpen = true;
            openAge = openTime;
        }

        openAlpha = openAge / openTime;

        width = openAlpha * engine.mindim * 0.28f;
    }

    public synchronized void updateInput(float delta) {

        if (Gdx.input.justTouched()) {
            SmartLog.log("CardTable detects touch down");
        }

        // PAGE mode passes input to the cards every frame; SCROLL mode holds it back while a drag
        // or momentum scroll has locked it.
        if(pageMode == PageMode.PAGE) {
            for (ThreadCard card : cards) {
                card.updateInput(delta);
            }
        }
        else {
            updateScroll(delta);

            if (!scrollingSoLockOutInput) {
                for (ThreadCard card : cards) {
                    card.updateInput(delta);
                }
            }
        }
    }

    public boolean isMaxReached() {
        return maxReached;
    }

    public void setMaxReached(boolean maxReached) {
        this.maxReached = maxReached;
    }

    private void updateScroll(float delta) {
        // This value is both the per-frame cap on momentum and its deceleration per second. With
        // mindim 1000 that is 70.
        float scrollDampening = engine.mindim * 0.07f;

        // user just touched screen
        if (Gdx.input.justTouched() || (Gdx.input.isTouched() && !touched)) {
            touched = true;

            // Input y is measured from the top of the screen, so it is flipped to match the
            // bottom-up bounds.
            touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());

            scrollDif = 0;
            lastMomentum = 0;
            autoScrolling = false;
            touched = true;
        }
        // still scrolling by finger
        else if (Gdx.input.isTouched() && touched) {
            touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
            // Dragging up gives a positive amount, which raises scrollTop and the cards.
            float scrollAmt = touch.y - lastTouch.y;
            doScrollAmt(scrollAmt);

            scrollDif += scrollAmt;

            // Movement must add up to more than 0.5% of mindim (5 px at 1000) before the pressed
            // card is cancelled and card input locks; smaller drags still scroll, but taps
            // survive.
            if (Math.abs(scrollDif) > engine.mindim * 0.005f) {
                if (!scrollingSoLockOutInput)
                    cancelCardInput();

                scrollingSoLockOutInput = true;
                lastMomentum = scrollAmt;

                if (lastMomentum > (scrollDampening))
                    lastMomentum = scrollDampening;
                else if (lastMomentum < (-scrollDampening))
                    lastMomentum = -scrollDampening;
            } else {
                lastMomentum = 0;
            }
        }
        // user not touching screen and nothing is scrolling, reset scroll state
        else if (!touched && !(autoScrolling)) {
            touched = false;
            scrollingSoLockOutInput = false;
            touched = false;
            lastMomentum = 0;
            scrollDif = 0;
            autoScrolling = false;
        }

        // user released the screen or momentum scrolling is running,
        // so keep card input locked until scrolling stops
        else {
            touched = false;

            // last scroll momentum still non-zero
            // so apply a percentage momentum scroll for this frame
            if (Math.abs(lastMomentum) > engine.mindim * 0.001f) {
                scrollingSoLockOutInput = true;

                if (lastMomentum > 0) {
                    lastMomentum -= scrollDampening * delta;
                    if (lastMomentum < 0)
                        lastMomentum = 0;
                } else {
                    lastMomentum += scrollDampening * delta;
                    if (lastMomentum > 0)
                        lastMomentum = 0;
                }

                doScrollAmt(lastMomentum);
                autoScrolling = true;
            }
            // otherwise stop scrolling
            else {
                touched = false;
                lastMomentum = 0;
                autoScrolling = false;
            }
        }

        // lastTouch follows touch every frame, so each drag frame scrolls only by the movement
        // since the previous frame.
        lastTouch.set(touch.x, touch.y);

        // Once the server reported the end, scrollTop is pulled back so the last card cannot rise
        // above the top row of the view.
        if (maxReached && lastOrderId >= maxReachedAt) {
            ThreadCard lastActiveCard = cards.get(lastActiveSlot);

            // if our bottom-most card has risen above the top row of the view...
            if (lastActiveCard.bounds.y > bounds.y + bounds.height - cardHeight) {
                scrollTop -= lastActiveCard.bounds.y - (bounds.y + bounds.height - cardHeight);
            }

        }

        // don't allow scrollTop to recede past bounds
        if (scrollTop < bounds.y + bounds.height)
            scrollTop = bounds.y + bounds.height;
    }

    // scroll y-difference (deltaY)
    private void doScrollAmt(float amt) {
        scrollTop += amt;
        checkScrollRequests(amt);
        needsUiUpdate = true;

        // The counter adds only forward movement, because any negative amount resets it below.
        scrollingMenuHideThresholder += amt;

        // Any move back (amt < 0) shows the menu again; an onward run of more than 10% of mindim
        // hides it.
        if(amt < 0) {
            scrollingMenuHideThresholder = 0f;
            unhideMenu();
        }
        else if(scrollingMenuHideThresholder > engine.mindim * 0.1f && !hidingMenu) {
            hideMenu();
        }
    }

    private void unhideMenu() {
        hidingMenu = false;
    }

    private void hideMenu() {
        hidingMenu = true;
    }

    /**
     * Only the first card under the touch point has its pressed state cancelled.
     */
    private void cancelCardInput() {
        for (ThreadCard card : cards) {
            if (card.bounds.contains(touch.x, touch.y)) {
                card.cancelDepressedInput();
                break;
            }

        }
    }

    private void checkScrollRequests(float amt) {
        // Only one page request is outstanding at a time. waitingForThreadUpdates is set when
        // threads arrive and cleared by render's next update pass, so no new request goes out
        // until the delivered cards have been laid out.
        if (!waitingForThreadUpdates && !scrollRequestPending) {
            // With height 400, earlier threads are requested when the first card's center is below
            // bounds.y + 680 and firstOrderId > 0. Otherwise later threads are requested when the
            // last card's center is above bounds.y - 280. Earlier threads win when both hold.
            if (cards.get(firstActiveSlot).center.y < bounds.y + (bounds.height * 1.7f) && firstOrderId > 0) {
                SmartLog.log("CardTable checkScrollRequests HIT pagePrevious");
                engine.wallManager.pagePreviousThreads(this);
                scrollRequestPending = true;
            } else if (cards.get(lastActiveSlot).center.y > bounds.y - (bounds.height * 0.7f) && (!maxReached || maxReachedAt > lastOrderId)) {
                SmartLog.log("CardTable checkScrollRequests HIT pageForward");
                engine.wallManager.pageForwardThreads(this);
                scrollRequestPending = true;
            }
        }
    }

    public synchronized void onNewWallThreads(List<WallThread> threads, float pageDirection, boolean maxReached) {
        // These flags are set before the empty check, so an empty reply still ends the pending
        // request and can record the end of the list.
        setMaxReached(maxReached);

        SmartLog.log("CardTable onNewWallThreads()");
        SmartLog.log("CardTable onNewWallThreads() pageDirection " + pageDirection);

        scrollRequestPending = false;
        waitingForThreadUpdates = true;

        if (threads.size() < 1) {
            SmartLog.log("CardTable onNewWallThreads() list empty, returning");
            return;
        }

        if(pageMode == PageMode.PAGE) {
            this.pageDirection = pageDirection;
            // clear current active cards
            for (ThreadCard card : cards) {
                // don't need to 'leave' if card is already pooled
                if (card.active)
                    card.leave();
            }

            // cardsRecycled records which pool is active, so each delivery alternates between
            // them.
            if (!cardsRecycled) {
                cardsRecycled = true;

                cards = cardSet2;
                leavingCards = cardSet1;
            } else {
                cardsRecycled = false;

                cards = cardSet1;
                leavingCards = cardSet2;
            }

            // activate cards from WallThread list
            int slot = 0;
            // Threads past the 80th are not shown; cards without a thread are deactivated.
            for (ThreadCard card : cards) {

                if (slot < threads.size()) {
                    card.activate(threads.get(slot));
                }

                // else purge card just in case it didn't leave yet
                else {
                    card.deActivate();
                }

                slot++;
            }
        }
        else {
            SmartLog.log("CardTable onNewWallThreads() SCROLLING");
            this.pageDirection = pageDirection;

            // A batch counts as backward when its first orderId is below firstOrderId. It is
            // applied newest-first so each thread extends the buffer just before the current first
            // card.
            if(threads.get(0).getOrderId() < firstOrderId) {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
                ListIterator<WallThread> itReverse = threads.listIterator(threads.size());

                while (itReverse.hasPrevious()) {
                    WallThread thread = itReverse.previous();
                    hydrateScrollingCard(thread);
                }
            }
            else {
                SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
                ListIterator<WallThread> itFwd = threads.listIterator(0);

                while (itFwd.hasNext()) {
                    WallThread thread = itFwd.next();
                    hydrateScrollingCard(thread);

                    // This runs after each forward card, so maxReachedAt ends at the batch's
                    // highest orderId.
                    if(lastOrderId > maxReachedAt)
                        maxReachedAt = lastOrderId;
                }
            }
        }
    }

    private void hydrateScrollingCard(WallThread thread) {
        ThreadCard card;

        // if thread is earlier in timeline than first active card...
        // we want to remove end cards once  card pool is full
        if(thread.getOrderId() < firstOrderId) {
            // set this order at the slot right before first active
            int idDiff = firstOrderId - thread.getOrderId();
            // Example: firstActiveSlot 2, firstOrderId 10, thread 7 gives idDiff 3 and slot -1,
            // which wraps to 79.
            firstActiveSlot -= idDiff;

            // rewind
            if(firstActiveSlot < 0)
                firstActiveSlot = maxCards + firstActiveSlot;

            // grab the card at newest slot
            card = cards.get(firstActiveSlot);
            firstOrderId = thread.getOrderId();

            // drop last card
            if(lastOrderId - firstOrderId > maxActiveCards) {
                ThreadCard lastCard = cards.get(lastActiveSlot);
                SmartLog.log("CardTable onNewWallThreads() GTFO end card! order: " + lastCard.getOrderId());
                dropEndCard(lastCard);
            }

        }
        // thread later in timeline than last active card
        // drop earliest card
        else if(thread.getOrderId() > lastOrderId) {
            // Example: lastActiveSlot 78, lastOrderId 20, thread 23 gives slot 81, which wraps to
            // 1.
            lastActiveSlot = (thread.getOrderId() - lastOrderId) + lastActiveSlot;

            if(lastActiveSlot >= maxCards)
                lastActiveSlot = lastActiveSlot - maxCards;

            card = cards.get(lastActiveSlot);
            lastOrderId = thread.getOrderId();

            if(lastOrderId - firstOrderId > maxActiveCards) {
                ThreadCard firstCard = cards.get(firstActiveSlot);
                SmartLog.log("CardTable onNewWallThreads() GTFO previous card! order: " + firstCard.getOrderId());
                dropBeginningCard(firstCard);
            }
        }
        else {
            // An orderId inside the active range is counted from the first slot. If that runs off
            // the array because the ring has wrapped, it is counted back from the last slot
            // instead.
            int slot = firstActiveSlot + (thread.getOrderId() - firstOrderId);

            // can't be past array size, double-check
            if(slot > maxCards - 1 || slot < 0)
                slot = lastActiveSlot - (lastOrderId - thread.getOrderId());

            SmartLog.log("CardTable onNewWallThreads() target still active, rehydrate slot/order: " + slot + "/" + thread.getOrderId());
            card = cards.get(slot);
        }

        // A card that still holds a thread is deactivated first, so activate always starts from a
        // reset card.
        if (card.active)
            card.deActivate();

        card.activate(thread);

        SmartLog.log("CardTable onNewWallThreads() activated new card, orderId: " +card.getOrderId());
        SmartLog.log("CardTable onNewWallThreads() activated new card, opening: " +card.opening);
        SmartLog.log("CardTable onNewWallThreads() activated new card, leaving: " +card.leaving);
        SmartLog.log("CardTable onNewWallThreads() activated new card, active: " +card.active);

        // New content forces at least one more layout pass, which also clears
        // waitingForThreadUpdates.
        keepUpdatingUI();
    }

    private void dropBeginningCard(ThreadCard card) {
        card.leave();

        firstOrderId++;
        firstActiveSlot++;

        // The first slot wraps from 79 back to 0, matching the ring used in hydrateScrollingCard.
        if(firstActiveSlot >= maxCards)
            firstActiveSlot = 0;
    }

    private void dropEndCard(ThreadCard card) {
        card.leave();

        lastOrderId--;
        lastActiveSlot--;

        // The last slot wraps from 0 back to 79.
        if(lastActiveSlot < 0)
            lastActiveSlot = maxCards - 1;
    }

    public int getCurrentPageCards() {
        return currentPageCards;
    }

    public void setCurrentPageCards(int currentPageCards) {
        this.currentPageCards = currentPageCards;
    }

    public void keepUpdatingUI() {
        needsUiUpdate = true;
        updateRequestedThisTick = true;
    }

    public synchronized void clear() {
        // This only acts after both init and open, since openCards needs the pools and the grid
        // geometry. It re-lays out the cards in the current bounds without changing scrollTop or
        // maxReached.
        if(initialized && hasBeenOpened) {
            for (ThreadCard card : cardSet1)
                card.deActivate();

            for (ThreadCard card : cardSet2)
                card.deActivate();

            cardsRecycled = false;
            cards = cardSet1;
            leavingCards = cardSet2;
            firstActiveSlot = 0;
            lastActiveSlot = 0;
            firstOrderId = 0;
            lastOrderId = 0;
            openCards();
        }
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
    }

    public int getFirstActiveOrderId() {
        return firstOrderId;
    }

    public int getLastActiveOrderId() {
        return lastOrderId;
    }

    public void checkScrollCallbacks() {
        // Reruns the paging check; checkScrollRequests does not use the amount or move scrollTop.
        checkScrollRequests(-0.0001f);
    }

    /**
     * PAGE swaps the whole card set per delivery; SCROLL keeps a sliding window of cards moved by
     * touch.
     */
    public enum PageMode {
        PAGE,
        SCROLL
    }
}
