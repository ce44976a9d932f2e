/*
 * Holds the library's single context, created on first use by getNBContext after the platform
 * layer and client configuration pass validation. Creating it applies build properties from the
 * configuration and then initializes the internal components. reset repeats those steps on the
 * existing instance. destroy closes QA logging when the build enables it, shuts down the internal
 * components and clears the singleton, so the next getNBContext builds a new context. The context
 * also keeps a list of global listeners without duplicates and reports version 0.7.
 */
package com.jalnetec.nb;

import com.jalnetec.cache.Cache;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.pal.IPAL;

import java.util.Vector;

/**
 * Main Entry point for the NIM Library.
 */

public class NBContext {

    /**
     * Null until the first getNBContext and again after destroy.
     */
    private static NBContext nbContext = null;

    private IClientConfig clientConfig;

    private boolean valid;

    private int majorVersion = 0;

    private int minorVersion = 7;

    private Vector nbGlobalListeners = new Vector();

    /**
     * Build properties are set before the internal components are initialized; valid is set last.
     */
    private NBContext(IPAL pal, IClientConfig clientConfig) {
        this.clientConfig = clientConfig;
        BuildConfig.setBuildProperties(clientConfig);
        NBInternal.initNavBuilder(pal, clientConfig, this);
        valid = true;
    }

    /**
     * Single instance of NBContext instance. NBContext should always be created using this method
     * 
     * @param pal
     * @param clientConfig
     * @return NavBuilder context
     */

    public static NBContext getNBContext(IPAL pal, IClientConfig clientConfig) {
        // Once an instance exists, later calls return it and ignore their arguments.
        if (nbContext == null) {
            validatePAL(pal, clientConfig);
            nbContext = new NBContext(pal, clientConfig);
        }

        return nbContext;

    }

    /**
     * Checks run in order: pal present, connection handler set, then network configuration
     * complete; the first one that fails throws IllegalArgumentException.
     */
    private static void validatePAL(IPAL pal, IClientConfig clientConfig) {
        if (pal == null) {
            throw new IllegalArgumentException("PAL cannot be null");
        }
        if (pal.getConnectionHandler() == null) {
            throw new IllegalArgumentException("Network Config is not set");
        }
        if (!clientConfig.getNetworkConfig().isComplete()) {
            throw new IllegalArgumentException("Network Config is not complete");
        }
    }

    /**
     * 
     * @param pal
     * @param clientConfig
     */
    public void reset(IPAL pal, IClientConfig clientConfig) {
        // Validation comes first, so a failed check leaves the current configuration in place.
        validatePAL(pal, clientConfig);
        this.clientConfig = clientConfig;
        BuildConfig.setBuildProperties(clientConfig);
        NBInternal.initNavBuilder(pal, clientConfig, this);
        valid = true;
    }

    /**
     * Destroys NB context (frees up resources). Any later invocations to NB objects are invalid.
     */
    public void destroy() {
        if (BuildConfig.QA_LOGGING) {
            QALogger.close();
        }

        NBInternal.getNBInternal().destroy();

        // The old instance reports isValid false, and the next getNBContext creates a new context.
        nbContext = null;
        valid = false;
    }

    /**
     * Returns the same Vector that addNBGlobalListener fills, not a copy.
     */
    public Vector getNBGlobalListeners() {
        return nbGlobalListeners;
    }

    public void addNBGlobalListener(NBGlobalListener globalListener) {
        // contains uses equals, so a listener equal to one already registered is not added again.
        if (!nbGlobalListeners.contains(globalListener)) {
            nbGlobalListeners.addElement(globalListener);
        }
    }

    public boolean isValid() {
        return valid;
    }

    // Information about the version in use
    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Clears cached data
     * 
     */
    public void masterClear() {
        // Only the cache is cleared; the context and its listeners are left as they are.
        Cache.clear();
    }

}
