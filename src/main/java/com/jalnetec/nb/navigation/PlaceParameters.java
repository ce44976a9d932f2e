package com.jalnetec.nb.navigation;

/**
 * Place information parameters.
 */
public class PlaceParameters {

}
