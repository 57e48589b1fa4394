/*
 * Holds the screen state, starting at HOME, and a focused user.
 */
package com.briradex.engine;

import com.briradex.engine.orm.UserCG;

public class State {

	public enum StateType {
		HOME,
		WALL
	}

	public StateType stateType = StateType.HOME;
	public UserCG focusUser;
}
