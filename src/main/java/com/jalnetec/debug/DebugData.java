package com.jalnetec.debug;

/**
 * The messages returned by Debug.getDebugData.
 */
public interface DebugData {
    public DebugMessage getDebug(int index) throws IndexOutOfBoundsException;

    public int getDebugCount();
}
