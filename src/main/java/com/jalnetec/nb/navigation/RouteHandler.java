package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.navigation.internal.RouteHandlerImpl;

public abstract class RouteHandler implements NBHandler {

    /**
     * Creates a new RouteHandler.
     * 
     * @param listener -
     *            the listener to receive route
     * @param nbContext -
     *            the NBContext
     * @return the RouteHandler
     */
    public static RouteHandler getHandler(RouteListener listener, NBContext nbContext) {
        // Each call builds a new RouteHandlerImpl bound to this listener and context. Handlers are
        // not shared.
        return new RouteHandlerImpl(listener, nbContext);
    }

    /**
     * Protected, so instances come from getHandler or from subclasses.
     */
    protected RouteHandler() {
    }

    /**
     * Start the route request.
     * 
     * @param routeParameters -
     *            route parameters, see <code>RouteParameters</code>
     */
    public abstract void startRequest(RouteParameters routeParameters);

    /**
     * {@inheritDoc}
     */
    public abstract void cancelRequest();

    /**
     * {@inheritDoc}
     */
    public abstract boolean isRequestInProgress();
}
