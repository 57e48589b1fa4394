/*
 * Rebuilds the input chain whenever keyboard focus changes. bind clears the multiplexer, adds the
 * Back/Escape handler, then adds the focused field's processor, and installs the multiplexer with
 * libGDX.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.briradex.engine.EngineController;

/**
 * Which InputField has the keyboard, and the key input of the engine: Back/Escape first, then the
 * focused field's own processor.
 */
public class InputManager {

	EngineController engine;
	InputField focus;
	public InputMultiplexer multiplexer;
	InputAdapter backKeys;

	public InputManager(EngineController engine) {
		this.engine = engine;
		multiplexer = new InputMultiplexer();
		backKeys = new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					engine.game.onBackPressed();
					// Consuming the key keeps it from reaching the focused field.
					return true;
				}
				return false;
			}
		};
	}

	public void setInputFocus(InputField field) {
		focus = field;
		bind();
	}

	public void removeInputFocus(InputField field) {
		// Only the field holding focus can clear it, so a stale removal does not drop a newer
		// field's focus.
		if(focus == field) {
			focus = null;
		}
		bind();
	}

	public void bind() {
		multiplexer.clear();
		multiplexer.addProcessor(backKeys);
		if(focus != null) {
			multiplexer.addProcessor(focus.inputProcessor);
		}
		Gdx.input.setInputProcessor(multiplexer);
	}
}
