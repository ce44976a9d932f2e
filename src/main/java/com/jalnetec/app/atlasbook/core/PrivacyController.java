/*
 * Turns privacy-setting commands into SDK requests and passes each status change back to the
 * caller's callback as {info, reply}.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingRequest;

public class PrivacyController { 

	private UiEngine engine;
	
	
    PrivacyController(UiEngine engine){
        this.engine = engine;
    }
	
	/**
	 * data[0] must be a String[]; it is passed unchanged to PrivacySettingRequest.
	 */
	void handlePrivacySetting(int cmd, Object[] data, UiEngine.UiCallBack callback){
		
		PrivacySettingRequest req = new PrivacySettingRequest((String[])data[0]);		
		postToSDKService(cmd, req, callback);
		
	}
	
	/**
	 * With a null callback the request is posted with a null listener, so nobody is told its
	 * outcome.
	 */
	private void postToSDKService(final int cmd, ISdkRequest req, final UiEngine.UiCallBack callback){
		
		// only attach a listener when a callback was supplied
		if(callback != null){
            engine.getSDKConnector().postRequest(req, new SdkRequestListener(){
                                              
                 public void requstStatusChanged(int status,
                     int info, ISdkReply reply){
                     callback.onStatusChanged(cmd, status, new Object[] {new Integer(info), reply});
                 }
             }); 
            
		}else{
            engine.getSDKConnector().postRequest(req, null); 		    
		}
	}
	
	

}
