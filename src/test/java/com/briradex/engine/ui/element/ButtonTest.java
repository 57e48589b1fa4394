package com.briradex.engine.ui.element;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.ui.base.FragmentBase;
import com.drarora.TestApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Buttons polled by the program's own frame loop: a bare screen on the open list checks them each
 * frame, as the real screens do.
 */
public class ButtonTest {

	/**
	 * Both buttons use this area; the taps below are placed relative to it.
	 */
	static final Rectangle AREA = new Rectangle(800, 200, 100, 60);
	static Probe probe;

	static class Probe extends FragmentBase {
		Button button, wide;
		int clicks, wideClicks;
		// where the button goes once the finger is down: the finger "moves" relative to it
		Rectangle moveWhileHeld;

		Probe() {
			super(TestApp.engine(), null);
		}

		@Override
		public void updateInput(float delta) {
			if(button.checkInput()) {
				clicks++;
			}
			if(wide.checkInputWide()) {
				wideClicks++;
			}
			// The button moves only once the press has been seen (touched but no longer
			// justTouched). This puts the press inside the old bounds and the release outside
			// them.
			if(moveWhileHeld != null && Gdx.input.isTouched() && !Gdx.input.justTouched()) {
				button.set(moveWhileHeld.x, moveWhileHeld.y, moveWhileHeld.width, moveWhileHeld.height, false);
				moveWhileHeld = null;
			}
		}
	}

	@BeforeClass
	public static void addProbe() {
		TestApp.start();
		probe = new Probe();
	}

	@Before
	public void freshButtons() {
		TestApp.run(() -> {
			// Removing before adding keeps the probe in the open list only once.
			TestApp.engine().fragmentManager.openFragments.remove(probe);
			TestApp.engine().fragmentManager.openFragments.add(probe);
			probe.button = new Button(TestApp.engine(), AREA.x, AREA.y, AREA.width, AREA.height, false);
			probe.wide = new Button(TestApp.engine(), AREA.x, AREA.y, AREA.width, AREA.height, false);
			probe.clicks = 0;
			probe.wideClicks = 0;
		});
	}

	@Test
	public void pressAndReleaseInsideClicksOnce() {
		TestApp.tap(AREA);
		// The extra frames show that a held and released tap still counts just once.
		TestApp.frames(5);
		assertEquals(1, (int) TestApp.call(() -> probe.clicks));
		assertEquals(false, TestApp.call(() -> probe.button.depressed));
	}

	@Test
	public void pressAndReleaseOnDifferentSidesOfTheEdgeDoNotClick() {
		// pressed inside, released outside
		TestApp.run(() -> probe.moveWhileHeld = new Rectangle(100, 400, 100, 60));
		TestApp.tap(AREA);
		assertEquals(0, (int) TestApp.call(() -> probe.clicks));
		assertEquals(false, TestApp.call(() -> probe.button.depressed));
		// pressed outside, released inside
		Rectangle elsewhere = new Rectangle(100, 200, 100, 60);
		TestApp.run(() -> {
			// The first half of the test moved the button, so it goes back to AREA before the
			// reverse case.
			probe.button.set(AREA.x, AREA.y, AREA.width, AREA.height, false);
			probe.moveWhileHeld = elsewhere;
		});
		TestApp.tap(elsewhere);
		assertEquals(0, (int) TestApp.call(() -> probe.clicks));
	}

	@Test
	public void checkInputWideTakesATapJustOutside() {
		// a quarter of the width right of the bounds
		TestApp.tap(AREA.x + AREA.width * 1.25f, AREA.y + AREA.height / 2);
		assertEquals(1, (int) TestApp.call(() -> probe.wideClicks));
		assertEquals(0, (int) TestApp.call(() -> probe.clicks));
	}
}
