package com.jalnetec.debug;

/**
 * Defines constants for debug message levels; each level is one bit of the level filter.
 */
public interface IDebugLevel {
    public static final int DEBUG_LEVEL_ERROR   = 1;
    public static final int DEBUG_LEVEL_SEVERE  = 2;
    public static final int DEBUG_LEVEL_WARNING = 4;
    public static final int DEBUG_LEVEL_INFO    = 8;
}
