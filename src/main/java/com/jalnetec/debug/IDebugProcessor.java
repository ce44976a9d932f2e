package com.jalnetec.debug;

/**
 * Application callback set with Debug.setDebugProcessor.
 */
public interface IDebugProcessor {
    /**
     * @return false to keep the message from being posted
     */
    public boolean onDebug(DebugMessage message);

    public void onStateChange(DebugState state);
}
