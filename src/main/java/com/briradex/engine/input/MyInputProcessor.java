package com.briradex.engine.input;

import com.badlogic.gdx.InputAdapter;

/**
 * Collects typed characters for the focused InputField; the field takes them once per frame.
 */
public class MyInputProcessor extends InputAdapter {

	StringBuilder buffer = new StringBuilder();
	int deletions;

	/**
	 * Synchronized with the readers, so a read never splits what was typed.
	 */
	@Override
	public synchronized boolean keyTyped(char character) {
		if(character == '\b') {
			// Backspaces are counted apart from the text: three typed give three true results from
			// getDeletion.
			deletions++;
		} else if(character == '\r' || character == '\n') {
			// Enter arrives as \r or \n and is stored as one \n.
			buffer.append('\n');
		} else if(character >= ' ' && character != 127) {
			buffer.append(character);
		} else {
			// Other control characters and DEL (127) are not taken.
			return false;
		}
		return true;
	}

	/**
	 * The characters typed since the last call.
	 */
	public synchronized String getBuffer() {
		String typed = buffer.toString();
		buffer.setLength(0);
		return typed;
	}

	/**
	 * True once for each backspace typed.
	 */
	public synchronized boolean getDeletion() {
		if(deletions > 0) {
			deletions--;
			return true;
		}
		return false;
	}
}
