package com.jalnetec.debug;

/**
 * Stores states of SDK internals and acts as a shared memory location
 * between the SDK and an IDebugProcessor registered.
 *
 */
public final class DebugState {    
    /**
     * One eagerly created instance, shared by the SDK and whatever processor receives it in
     * onStateChange.
     */
    private static DebugState state = new DebugState();
    
    public static DebugState getInstance() {
        return state;
    }
    
    // Private constructor
    private DebugState() {
        
    }
    
    /**
     * Plain int fields that start at 0 and are written directly.
     */
    public int TILE_MAP_CACHE_HIT;
    public int TILE_MAP_DOWNLOADED_TILES;
    public int TILE_MAP_ERROR_COUNT;
    public int TILE_MAP_MEM_CACHE_DISCARD_COUNT;
    public int TILE_MAP_MEM_CACHE_SIZE;
    public int TILE_MAP_MEM_CACHE_TOTAL_SIZE;
    public int TILE_MAP_PENDING_TILES; 
    public int TILE_MAP_STORE_CACHE_DISCARD_COUNT;
    public int TILE_MAP_STORE_CACHE_SIZE;
    public int TILE_MAP_STORE_CACHE_TOTAL_SIZE;
}
