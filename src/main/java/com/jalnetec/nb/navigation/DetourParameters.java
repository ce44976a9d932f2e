package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DetourAvoid;

import java.util.Vector;

/**
 * The stretches of the current route a detour request asks to avoid, in the order added.
 */
public class DetourParameters {

	private Vector detourAvoids = new Vector();

	public void addDetourAvoid(DetourAvoid detourAvoid) {
		detourAvoids.addElement(detourAvoid);
	}

	public Vector getDetourAvoids() {
		return detourAvoids;
	}
}
