package com.jalnetec.nb.pal;

import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.store.IStoreFactory;

/**
 * Access to key Navigation Builder 2.x platform constructs, such as stores,
 * network connection management, etc. NBContext requires an IPAL object in
 * order to function.
 * 
 * PAL is an abbreviation for Platform Abstraction Layer.
 */

public interface IPAL {

	/**
	 * Retrieves the Store Factory. This is used to create Stores for use in the
	 * Navigation Builder Engine.
	 * 
	 * @return The Store Factory. Null if none.
	 */
	IStoreFactory getStoreFactory();

	/**
	 * Gets a Connection Handler from the PAL. The ConnectionHandler is intended
	 * to be used to manage all of the connections required by Navigation
	 * Builder. A single connection handler is intended for use across all of
	 * the NBContext objects in the application. 
	 * 
	 * Multiple calls to getConnectionHandler() should return the same
	 * IConnectionHandler object. The NBContext object relies on the
	 * ConnectionHandlers close() method to shut down connection managements.
	 * Multiple ConnectionHandlers should not be used for the same application.
	 * 
	 * @return The Connection Handler. The same handler should always be
	 *         returned and shared across an application.
	 */
	IConnectionHandler getConnectionHandler();

}
