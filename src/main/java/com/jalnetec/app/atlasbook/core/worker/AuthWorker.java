/*
 * Runs license and feature authorization requests through an AuthHandler and relays every handler
 * callback to the listener that started the request. Each request method fetches a handler for
 * this object and stores it in workerMapping with the caller's listener. It then starts the
 * request with parameters that carry the preferred language when one is set. The callbacks look up
 * the listener by the handler they receive. The mapping entry is dropped on cancel, completion,
 * error or timeout, but kept after onAuth and after progress or start events.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.auth.AuthHandler;
import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.auth.AuthListener;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.AuthReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.HashMap;

public class AuthWorker
implements AuthListener {
	
	private IPAL pal;
	private AuthHandler handler;
	
	/**
	 * Keys listeners by handler so each callback can find its caller. The handler field, by
	 * contrast, keeps only the most recently fetched handler, and that is the one requestCancel
	 * acts on.
	 */
	private HashMap<AuthHandler, SdkRequestListener>  workerMapping;
	
	public AuthWorker(IPAL pal) {
		this.pal = pal;
		workerMapping = new HashMap<AuthHandler, SdkRequestListener>(); 
	}
	
	public void requestAuthListFeatures(SdkRequestListener lis) {
		this.handler = AuthHandler.getHandler(this, (( PALImpl )pal).getNBContext() );
		
		String strLicenseKey = "";
						
		if ( strLicenseKey.trim().length()==0 )
		{
			// Builds the parameters from a byte mode rather than from a key, and also asks for the
			// license message.
			AuthParameters pama = new AuthParameters( (byte) 2 );
			String language = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
			if (language.length()!=0) {
				pama.setLanguage(language);
			}
			pama.setWantLicenseMessage(true, 0);		
			workerMapping.put(this.handler, lis); 
			handler.startRequest(pama);
		} else
		{
			AuthParameters pama = new AuthParameters( strLicenseKey );
			String language = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
			if (language.length()!=0) {
				pama.setLanguage(language);
			}
			workerMapping.put(this.handler, lis); 
			handler.startRequest(pama);
			
		}
		
	}
	
	public void requestBindLicense(SdkRequestListener listener)
	{
		this.handler = AuthHandler.getHandler(this, (( PALImpl )pal).getNBContext() );
		
		String strLicenseKey = PreferenceEngine.getInstance(((PALImpl) pal).appContext).getLicenseKey();
		// A blank stored key starts no request, so the listener gets no callback at all.
		if ( strLicenseKey.trim().length()==0 )
		{	
		} else
		{	
			AuthParameters pama = new AuthParameters( (byte) 1 );
			String language = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
			if (language.length()!=0) {
				pama.setLanguage(language);
			}
			
			pama.setLicenseKey(strLicenseKey);
			
			workerMapping.put(this.handler, listener); 
			handler.startRequest(pama);
		}
	}
	
	/**
	 * Cancels only the last handler fetched, and only while it is busy. The listener argument is
	 * not used, so the outcome reaches whoever is mapped to that handler, through
	 * onRequestCancelled.
	 */
	public void requestCancel( SdkRequestListener lis )
	{
		Nimlog.e(this, "on cancel");
		if ( handler != null && handler.isRequestInProgress() )
		{
			handler.cancelRequest();
		}
	}
	
	@Override
	public void onAuth( AuthInformation ai, AuthHandler ah ) {
		AuthReply reply = new AuthReply( ai );
		Nimlog.d(this, "status=" + ai.getStatusCode());
		SdkRequestListener lis = workerMapping.get(ah);
		lis.requstStatusChanged(6, 0, reply );
	}

	@Override
	public void onRequestCancelled(NBHandler handler) {
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(0, 0, null );
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(1, 0, null );
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestError(NBException e, NBHandler handler) {
		// Sends the error's type as the second argument, where the other callbacks send 0 or a
		// percentage.
		NimExceptionReply error=new NimExceptionReply(e);
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(3, error.getType(), error );
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestProgress(int percentage, NBHandler handler) {
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(2, percentage, null );
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(4, 0, null );
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		SdkRequestListener lis = workerMapping.get(handler);
		lis.requstStatusChanged(5, 0, null );
		workerMapping.remove(handler);
	}


}
