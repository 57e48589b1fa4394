package com.briradex.engine;

import com.briradex.engine.ui.base.FragmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The open fragments, in the order they were opened; the last is on top.
 */
public class FragmentManager {

	public List<FragmentBase> openFragments = new ArrayList<FragmentBase>();

	/**
	 * True when any open fragment is in the main stack, not only the top one. False when none is
	 * open.
	 */
	public boolean isMainStackOpen() {
		for(FragmentBase fragment : openFragments) {
			if(fragment.isInMainStack) {
				return true;
			}
		}
		return false;
	}
}
