package com.briradex.engine.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.ui.base.FragmentBase;
import com.drarora.TestApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A field on a bare screen of the open list, polled and drawn each frame the way the chat and the
 * popups do; a tap focuses it and keys reach it through the engine's key input.
 */
public class InputFieldTest {

	static Host host;

	/**
	 * The host polls and draws the field every frame, so taps and keys reach it as they do on real
	 * screens.
	 */
	static class Host extends FragmentBase {
		InputField field;

		Host() {
			super(TestApp.engine(), null);
		}

		@Override
		public void updateInput(float delta) {
			field.updateInput(delta, false);
		}

		@Override
		public void render(SpriteBatch batch, float delta) {
			batch.begin();
			field.render(batch, engine.game.assetProvider.fontInput, delta);
			batch.end();
		}
	}

	@BeforeClass
	public static void startApp() {
		TestApp.start();
		host = new Host();
	}

	@Before
	public void focusedField() {
		TestApp.run(() -> {
			InputField field = new InputField(TestApp.engine());
			field.setBackgroundTextureRegion(TestApp.engine().game.assetProvider.textFieldBg);
			// The field spans x from 700 to 1100, so the taps at 702 and 1095 both land inside it.
			field.set(700, 150, 400, 100);
			host.field = field;
			// Removing before adding keeps the shared host in the open list only once across
			// tests.
			TestApp.engine().fragmentManager.openFragments.remove(host);
			TestApp.engine().fragmentManager.openFragments.add(host);
		});
		TestApp.tap(host.field.getBounds());
		assertTrue(TestApp.call(() -> host.field.isHasFocus()));
	}

	static String content() {
		return TestApp.call(() -> host.field.getContent());
	}

	static int cursor() {
		return TestApp.call(() -> host.field.cursorIndexGlobal);
	}

	@Test
	public void typingInsertsAtTheCursorAndBackspaceDeletesBeforeIt() {
		TestApp.type("hello");
		assertEquals("hello", content());
		TestApp.run(() -> host.field.setContent("ab", 1));
		TestApp.type("XY");
		assertEquals("aXYb", content());
		assertEquals(3, cursor());
		TestApp.type("\b");
		assertEquals("aXb", content());
		// at the start, backspace does nothing
		TestApp.run(() -> host.field.setContent("abc", 0));
		TestApp.type("\b\b");
		assertEquals("abc", content());
		assertEquals(0, cursor());
	}

	@Test
	public void maxCharsStopsTypingAndTruncatesSetContent() {
		TestApp.run(() -> host.field.setMaxChars(5));
		TestApp.type("abcdefg");
		assertEquals("abcde", content());
		// too long and a cursor past its end: cut to 5, the cursor to the end
		TestApp.run(() -> host.field.setContent("vwxyz12", 7));
		assertEquals("vwxyz", content());
		assertEquals(5, cursor());
		TestApp.type("\bQ");
		assertEquals("vwxyQ", content());
	}

	@Test
	public void aHeldTouchPutsTheCursorInTheLineUnderIt() {
		String text = "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj kkkk llll mmmm nnnn oooo pppp";
		TestApp.run(() -> host.field.setContent(text, 0));
		// Lets the field render with the new content before its layout is measured.
		TestApp.frames(2);
		// the length of the first wrapped line, and a height inside it
		int firstLine = TestApp.call(() -> new GlyphLayout(host.field.font, text, Color.WHITE,
				host.field.paddedBounds.width, host.field.alignment, true).runs.first().glyphs.size);
		float lineY = TestApp.call(() -> host.field.paddedBounds.y + host.field.paddedBounds.height
				- host.field.font.getLineHeight() / 2);
		// The text must wrap, or the tap to the right of the first line would prove nothing.
		assertTrue(firstLine < text.length());
		// right of the first line's text: the end of that line, not a place in the next
		TestApp.tap(1095, lineY);
		assertEquals(firstLine, cursor());
		// in the side padding left of the text: the start of the line
		TestApp.tap(702, lineY);
		assertEquals(0, cursor());
		assertEquals(text, content());
	}

	@Test
	public void passwordFieldRendersStars() {
		TestApp.run(() -> {
			host.field.setPasswordField(true);
			host.field.setContent("pw d");
		});
		TestApp.frames(2);
		assertEquals("pw d", content());
		// the cursor blinks between a bar and a space after the masked text
		String shown = TestApp.call(() -> host.field.renderString);
		assertTrue(shown, shown.matches("\\*{4}[| ]"));
		// A tap far outside the field drops focus, which leaves only the masked text with no
		// cursor character.
		TestApp.tap(100, 600);
		assertEquals("****", TestApp.call(() -> host.field.renderString));
	}
}
