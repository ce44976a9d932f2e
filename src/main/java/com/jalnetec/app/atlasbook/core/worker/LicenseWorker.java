/*
 * Sends license-creation requests and passes each handler callback on to the SdkRequestListener
 * that started that request. requestCreateLicense builds parameters from the fixed field values
 * plus the MDN from the config engine, records the handler and its listener in workerMapping, then
 * starts the request. Each callback finds its listener by handler; cancel, complete, error and
 * timeout remove the entry, while result, progress and start leave it for the callbacks that
 * follow.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.license.License;
import com.jalnetec.ab.license.LicenseHandler;
import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.ab.license.LicenseListener;
import com.jalnetec.ab.license.LicenseParameters;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.LicenseReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.HashMap;

public class LicenseWorker implements LicenseListener{
	/**
	 * Fixed values copied into every LicenseParameters and License that requestCreateLicense
	 * builds.
	 */
	private String requestId = "1";
	private String transactionId = "14432";
	private String vendorName = "ExampleVendor";
	private String country = "USA";
	private String vendorUserId = "";
	private String productId = "VZN5";
	private String key = "";
	private String licRequestId = "";
	private IPAL pal;
	/**
	 * Each callback reads its listener from here, so an entry must be put before startRequest and
	 * stays until a terminal callback removes it.
	 */
	private HashMap<LicenseHandler,SdkRequestListener> workerMapping;
	
	public LicenseWorker(IPAL pal){
		this.pal = pal;
		workerMapping = new HashMap<LicenseHandler,SdkRequestListener>();
	}
	public void requestCreateLicense(SdkRequestListener listener){
		LicenseHandler handler = LicenseHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		
		LicenseParameters param = new LicenseParameters(requestId,transactionId,vendorName,
											country,vendorUserId, UiEngine.getInstance().getConfigEngine().getMdn(),
											"Create");
		License license = new License(productId,key,licRequestId);
		license.addBundle("nav", "2037-12-31T12:00Z", "r");
		param.addLicense(license);
		// Mapped before startRequest so that any callback for this handler finds its listener.
		workerMapping.put(handler, listener);
		handler.startRequest(param);
	}
	
	
	
	public void onLicenses(LicenseInformation licInfo, LicenseHandler handler) {
		LicenseReply reply = new LicenseReply(licInfo);
		// The entry stays after the result, because the completion callback still needs the
		// listener.
		workerMapping.get(handler).requstStatusChanged(6, 0, reply);
		
	}
	public void onRequestCancelled(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(0, 0, null);
		workerMapping.remove(handler);
	}
	public void onRequestComplete( NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(1, 0, null);
		workerMapping.remove(handler);
	}
	public void onRequestError(NBException exception, NBHandler handler) {
		NimExceptionReply error = new NimExceptionReply(exception);
		// Unlike the other callbacks, the error type from the reply goes in the second argument.
		workerMapping.get(handler).requstStatusChanged(3, error.getType(), error);
		workerMapping.remove(handler);
	}
	public void onRequestProgress(int percentage, NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(2, percentage, null);
	}
	public void onRequestStart(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(4, 0, null);
	}
	public void onRequestTimedOut(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(5, 0, null);
		workerMapping.remove(handler);
	}

}
