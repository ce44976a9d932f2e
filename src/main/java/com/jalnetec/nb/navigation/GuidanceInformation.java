package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.InstructionSet;

/**
 * The instruction sets a route's guidance is built from: turn images and maneuver text.
 */
public interface GuidanceInformation {

	public InstructionSet getImageSet();

	public InstructionSet getTextSet();
}
