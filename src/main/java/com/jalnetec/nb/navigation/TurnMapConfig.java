package com.jalnetec.nb.navigation;

/**
 * The turn map style (colours, size) a client hands to Preferences; the SDK only keeps it.
 */
public class TurnMapConfig {
}
