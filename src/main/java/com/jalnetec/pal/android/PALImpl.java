/*
 * Holds the process-wide platform layer, built from one app context in this order: a socket
 * connection handler, a client config, the store factory from SqliteStoreFactory, then the context
 * returned by NBContext.getNBContext. getInstance builds it lazily under the class lock and caches
 * it only when every step has succeeded. Otherwise the caller gets a partly built instance and the
 * next call starts again.
 */
package com.jalnetec.pal.android;

import android.content.Context;
import android.util.Log;

import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.network.SocketConnectionHandler;
import com.jalnetec.pal.android.store.SqliteStoreFactory;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.store.IStoreFactory;

public class PALImpl implements IPAL {

    IConnectionHandler connectionHandler;

    IStoreFactory storeFactory;

    public IStoreFactory getStoreFactory() {
        return storeFactory;
    }

    private NBContext nbContext;

    /**
     * Written only by getInstance, under the class lock.
     */
    static PALImpl Instance;
    
    public Context appContext;

    private boolean initialised;

    /**
     * Any exception here is only logged. Fields after the failing step stay null, and getInstance
     * does not cache that instance, so a later call tries again.
     */
    private PALImpl(Context appc) {
        try {
            Log.i("pal", "init");
            connectionHandler = new SocketConnectionHandler(appc);
            IClientConfig config = new ClientConfig(appc);
            storeFactory = SqliteStoreFactory.getInstance(appc);

            // This is passed to NBContext while still being built, so code reached from there sees
            // appContext still null and initialised still false.
            nbContext = NBContext.getNBContext(this, config);
            
            appContext = appc;
            initialised = true;
        } catch (Exception e) {
        	Log.i("PALImpl", e.toString());
        }
    }

    public static synchronized PALImpl getInstance(Context appc) {
        if(Instance==null) {
            PALImpl created=new PALImpl(appc);
            // A failed build is handed back uncached, so callers may get null handler, store
            // factory or context from it.
            if(!created.initialised)
                return created;
            Instance=created;
        }
        return Instance;
        }

    public NBContext getNBContext() {
        return nbContext;
    }

    public IConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }
}
