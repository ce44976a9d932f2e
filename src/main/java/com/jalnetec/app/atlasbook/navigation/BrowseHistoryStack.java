/*
 * Keeps a stack of short values whose push follows the mode fixed at construction, while peek and
 * pop read the top and return NO_HISTORY when the stack is empty. A value already present is moved
 * to the top, cut back to with everything above it dropped, or simply added again, depending on
 * the mode.
 */
package com.jalnetec.app.atlasbook.navigation;

import java.util.ArrayList;

public class BrowseHistoryStack {
	public static final byte FROM_HISTORY = 0;
	public static final byte CLEAR_TOP = 1;
	public static final byte NORMAL = 2;
	public static final short NO_HISTORY = -1;
	private byte mode = FROM_HISTORY;
	private ArrayList<Short> array = new ArrayList<Short>();

	/**
	 * @param op could be FROM_HISTORY; CLEAR_TOP; NORMAL
	 */
	public BrowseHistoryStack(byte op) {
		mode = op;
	}

	public short peek() {
		return array.isEmpty() ? NO_HISTORY : array.get(array.size()-1).shortValue();
	}
	
	public short pop() {
		return array.isEmpty() ? NO_HISTORY : array.remove(array.size()-1).shortValue();
	}
	
	public void push(short value) {
		customPush(value);
	}
	
	public boolean empty() {
		return array.isEmpty();
	}

	public void clear() {
		array.clear();
	}
	
	/**
	 * A mode outside the three constants matches no case, so the value is not stored.
	 */
	private void customPush(short state) {
		switch (mode) {
		case FROM_HISTORY:
			fromHistory(state);
			break;
		case CLEAR_TOP:
			clearTop(state);
			break;
		case NORMAL:
			array.add(state);
			break;
		}

	}

	/**
	 * Example: with [3,5,7], pushing 5 finds index 1, removes it and appends, giving [3,7,5].
	 */
	private void fromHistory(short state){
		int index = findIndex(state);
		if (index == -1 ) 
			array.add(state);
		else {
			array.remove(index);
			array.add(state);
		}

	}
	
	private void clearTop(short state){
		int index = findIndex(state);
		if (index == -1 ) 
			array.add(state);
		else {
			// Example: with [3,5,7], pushing 5 finds index 1, removes 5 and 7 to leave [3], then
			// appends to give [3,5].
			while (array.size() > index) 
				array.remove(index);
			array.add(state);
		}

	}
	
	private int findIndex(short state){
		return array.isEmpty()? -1 : array.indexOf(state);
	}

}
