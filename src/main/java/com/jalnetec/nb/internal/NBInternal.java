/*
 * Keeps one process-wide instance that ties together the PAL, client configuration, network,
 * record store factory and dispatcher. initNavBuilder must run before getNBInternal, which throws
 * otherwise. It creates the instance and starts the dispatcher, or restarts the dispatcher after
 * destroy, and then init replaces the PAL, config and network. Other code reads these through the
 * getters and reports events through the on methods, which pass each event to the global listeners
 * held by the NBContext. destroy stops the dispatcher, notifies lifecycle listeners, closes the
 * cache and drops the context and PAL.
 */
package com.jalnetec.nb.internal;

import com.jalnetec.cache.Cache;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.IDispatcher;
import com.jalnetec.nb.internal.network.INetwork;
import com.jalnetec.nb.internal.network.NBHttpNetwork;
import com.jalnetec.nb.internal.network.NBTCPNetwork;
import com.jalnetec.nb.pal.IPAL;

import java.util.Vector;

public class NBInternal {
	
	/**
	 * Computed once when the class loads, so it stays constant for the life of the process.
	 */
	public static final long CLIENT_SESSION ;
	static {
		//Seconds since the GPS epoch (1980-01-06 00:00:00 UTC)
		CLIENT_SESSION = System.currentTimeMillis() / 1000 - 315964800;
 	}

	/**
	 * Null until the first initNavBuilder. destroy does not clear it, so the same object is reused
	 * after a restart.
	 */
	private static NBInternal nbInternalInstance = null;
	private NBContext nbContext;
	private INetwork network;
	private IClientConfig clientConfig;
	private IPAL pal;
	private IDispatcher dispatcher;
	private Object vectorMapInfo;
	private String encoding = null;
	private static final BuildConfig buildConfig = new BuildConfig();

	/**
	 * The dispatcher is started here, before init has set the PAL and network.
	 */
	private NBInternal(NBContext nbContext) {
		this.nbContext = nbContext;
		dispatcher = Dispatcher.getDispatcher();
		dispatcher.start();
	}

	public static NBInternal getNBInternal() {
		if (null == nbInternalInstance) {
			throw new RuntimeException("NBInternal not initialized");
		}
		return nbInternalInstance;
	}
	
	/**
	 * Later calls reuse the existing instance and keep its NBContext; after destroy they take the
	 * given NBContext and restart the dispatcher. The PAL, client config, network and store
	 * factory are replaced.
	 */
	public static void initNavBuilder(IPAL pal, IClientConfig clientConfig, NBContext nbContext) {
		if (null == nbInternalInstance) {
			nbInternalInstance = new NBInternal(nbContext);
		} else if (null == nbInternalInstance.dispatcher) {
			nbInternalInstance.nbContext = nbContext;
			nbInternalInstance.dispatcher = Dispatcher.getDispatcher();
			// destroy ended the thread, and an ended Java thread cannot be started again.
			nbInternalInstance.dispatcher.resume();
		}

		nbInternalInstance.init(pal, clientConfig);
	}

	private void init(IPAL pal, IClientConfig clientConfig) {
		this.pal = pal;
		this.clientConfig = clientConfig;

		//Choose HTTP or TCP network depending on client configuration
		if (clientConfig.isEnabled(8)) {
			network = new NBHttpNetwork(pal, clientConfig);
		} else {
			network = new NBTCPNetwork(pal, clientConfig);
		}
		//Get a NimStore factory from PAL.
		NimStore.initStore(pal.getStoreFactory());
		try {
			// If getProperty throws, encoding keeps its previous value, which is null on the first
			// init.
			encoding = clientConfig.getProperty(18);
		}catch (Exception e) {
			//Encoding is optional; ignore lookup failures.
		}
		
	}

	public INetwork getNetwork() {
		return network;
	}

	public IPAL getPAL() {
		return pal;
	}
	
	public NetworkConfig getNetworkConfig() {
		// Throws NullPointerException if called before init has set the network.
		return network.getNetworkConfig();
	}
	
	public IClientConfig getClientConfig() {
		return clientConfig;
	}
	
	public NBContext getNBContext() {
		return nbContext;
	}
	
	//Push errors to client
	public void onError(Throwable t) {
		// Needs a live NBContext, so these notifications work only between initNavBuilder and
		// destroy. The size is read once, so a listener added during the loop is not called in
		// this pass.
		Vector listeners = nbContext.getNBGlobalListeners();
		for (int i = 0, size = listeners.size(); i < size; i++) {
			((NBGlobalListener)listeners.elementAt(i)).onError(t);
		}
	}
	
	//Notify global listeners
	public void onRequestStart() {
		Vector listeners = nbContext.getNBGlobalListeners();
		for (int i = 0, size = listeners.size(); i < size; i++) {
			((NBGlobalListener)listeners.elementAt(i)).onRequestStart();
		}
	}
	
	//Notify global listeners
	public void onConnectionOpen() {
		Vector listeners = nbContext.getNBGlobalListeners();
		for (int i = 0, size = listeners.size(); i < size; i++) {
			((NBGlobalListener)listeners.elementAt(i)).onConnectionOpen();
		}
	}
	
	//Notify global listeners
	public void onConnectionClose() {
		Vector listeners = nbContext.getNBGlobalListeners();
		for (int i = 0, size = listeners.size(); i < size; i++) {
			((NBGlobalListener)listeners.elementAt(i)).onConnectionClose();
		}
	}

     //Notify global listeners
    public void onIden(IdenInformation iden) {
        Vector listeners = nbContext.getNBGlobalListeners();
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ((NBGlobalListener)listeners.elementAt(i)).onIden(iden);
        }
    }

	public void destroy() {
		//stop dispatching
		if (null != dispatcher) {
			// Setting the dispatcher to null is what initNavBuilder checks when deciding whether
			// to restart it.
			dispatcher.end();
			dispatcher = null;
		}
		
		// Listeners run after dispatch has ended but before the cache is closed and before
		// nbContext and pal are cleared, so they can still read those two.
		for (int i = 0, size = lifeCycleListeners.size(); i < size; i++) {
			((GlobalLifeCycleListener)lifeCycleListeners.elementAt(i)).onDestroy();
		}
		
		
		//clean up cache
		Cache.close();
		nbContext = null;
		pal = null;
		
	}
	
	public IDispatcher getDispatcher() {
		return dispatcher;
	}

	public Object getVectorMapInformation(){
		return vectorMapInfo;
	}

	public void setVectorMapInformation(Object information){
		vectorMapInfo=information;
	}

	/**
	 * destroy does not clear this list, so listeners registered before a restart are called again
	 * on the next destroy.
	 */
	private Vector lifeCycleListeners= new Vector();
	
	public void registerLifeCycleListener(GlobalLifeCycleListener listener) {
		lifeCycleListeners.addElement(listener);
	}

	public String getEncoding() {
		return encoding;
	}
	
	public boolean isV5Client() {
		return isV5Client(clientConfig);
	}
	
	/**
	 * Treats any client as V5 unless property code 10 equals "4", ignoring case. For example, "4"
	 * gives false, while "5" or a null value gives true.
	 */
	public boolean isV5Client(IClientConfig cc) {
		boolean isV5 = true;
		String version = cc.getProperty(10);
		if(version != null && version.equalsIgnoreCase("4")) {
			isV5 = false;
		}
		return isV5;

	}
}
