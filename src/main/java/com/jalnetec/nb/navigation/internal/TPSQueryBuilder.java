package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.tps.MutableTPSElement;

/**
 * Static entry points that create the route query builder on first use and reuse it for every
 * later call, and a detour query builder for each call; subclasses supply buildTPSQuery.
 */
public abstract class TPSQueryBuilder {
    // singleton object
    private static TPSQueryBuilder navQueryBuilder = null;

    public static void constructNavQuery(RouteParameters navParameters,
            MutableTPSElement query) {
        if (navQueryBuilder == null)
            navQueryBuilder = new NavTPSQueryBuilder();
        navQueryBuilder.buildTPSQuery(navParameters, query);
    }

    public static void constructDetourQuery(RouteParameters navParameters,
            MutableTPSElement query, DetourParameters detourParameters) {
        // The detour builder holds its call's detour parameters, so each call gets a new one.
        new DetourTPSQueryBuilder(detourParameters).buildTPSQuery(navParameters, query);
    }

    /**
     * Fills the given query element from the route parameters.
     */
    protected abstract void buildTPSQuery(RouteParameters navParameters,
            MutableTPSElement query);
}
