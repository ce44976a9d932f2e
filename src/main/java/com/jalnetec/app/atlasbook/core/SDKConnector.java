/*
 * Hands requests to SDKService and starts or stops that service using the stored context.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.service.SDKService;
import com.jalnetec.app.util.log.Nimlog;

public class SDKConnector {

	private Context context;

	/**
	 * UiEngine supplies the application context here.
	 */
	SDKConnector(Context context) {
		this.context = context;
	}

	/**
	 * The request is handed to SDKService before startService, so it is already queued when the
	 * service receives the start command.
	 */
	void postRequest(ISdkRequest request, SdkRequestListener listener) {

		SDKService.postRequest(request, listener);
		Nimlog.i(this, "post request");
		/* Start Server */
		Intent sdkServiceIntent = new Intent(context, SDKService.class);
		context.startService(sdkServiceIntent);
	}
	
	public void StopServer(){
		Intent sdkServiceIntent = new Intent(context, SDKService.class);
		context.stopService(sdkServiceIntent);
	}

}
