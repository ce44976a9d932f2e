/*
 * Route-query builder that keeps the NavTPSQueryBuilder behaviour it inherits. On top of that, it
 * writes one detour-avoid child element for each entry in the DetourParameters passed at
 * construction.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

import java.util.Vector;

//
// TPS query builder that adds detour-avoid elements to a route query.
//

public class DetourTPSQueryBuilder extends NavTPSQueryBuilder
{
	private DetourParameters detourParams;

	DetourTPSQueryBuilder(DetourParameters aParams)
	{
		detourParams = aParams;
	}

	/**
	 * Returns the parent's value unchanged.
	 */
	protected int getTrafficRequestType()
	{
		return super.getTrafficRequestType();
	}

	/**
	 * Attaches one detour-avoid element to aElement per entry in the detour-avoid vector, in
	 * vector order; aParing is not read here.
	 */
	protected void loadDetourAvoid(MutableTPSElement aElement, RouteParameters aParing)
	{
		Vector v = detourParams.getDetourAvoids();
		int count = v.size();

		for (int i = 0; i < count; i++)
		{
			DetourAvoid detour = (DetourAvoid) v.elementAt(i);
			MutableTPSElement te = new MutableTPSElement("detour-avoid");
			// A zero start or length, and a null or empty label, are left off the element instead
			// of being written; route-id is set for every entry.
			if (detour.getStart() != 0){
				tpsdouble.set(te, "start", detour.getStart());
			}
			if (detour.getLength() != 0){
				tpsdouble.set(te, "length", detour.getLength());
			}
			if (detour.getLabel() != null && detour.getLabel().length() > 0){
				te.setAttr("label", detour.getLabel());
			}
			te.setAttr("route-id", detour.getRouteID());
			aElement.attach(te);
		}
	}
}
