package com.jalnetec.ab.auth.internal;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.ab.auth.Feature;
import com.jalnetec.ab.internal.data.DataMessage;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

public class AuthRequest extends NBRequest {

    private IRequestListener listener;

    private AuthParameters param;

    private AuthInformation result;

    public AuthRequest(AuthParameters param, IRequestListener listener) {
        this.param = param;
        this.listener = listener;
    }

    protected AuthInformation getResult() {
        return result;
    }

    protected String getType() {
        return "auth";
    }

    public void loadTPSQuery(MutableTPSElement te) {
        byte action = param.getType();
        te.setAttr("language", param.getLanguage());
        // LIST_FEATURES and WANT_LICENSE_MESSAGE add no action element here. The list-features
        // element attached below serves them.
        if (action == AuthParameters.BIND_LICENSE ||
            action == AuthParameters.ADD_FEATURES ||
            action == AuthParameters.REMOVE_FEATURES) {
            buildElement(action, te);
        } else if (action == AuthParameters.OPTIN_RESPONSE) {
            MutableTPSElement element = new MutableTPSElement("save-optin-response", te);
            element.setAttr("optin-type", param.getAuthType());
            MutableTPSElement msg = new MutableTPSElement("message-confirm", element);
            msg.setAttr("id", param.getConfirmId());
            msg.setAttr("confirm-action", param.getConfirmAction());
            
            // The sub-type's element goes on the query root as a sibling of save-optin-response,
            // not inside it.
            buildElement(param.getOptinSubType(), te);
        }
        
        // add list features element in for all requests
        te.attach(new MutableTPSElement("list-features"));
        
        if (param.isWantLicenseMessage()) {
        	// validate timestamp
        	if (param.getWantLicenseMessageTs() < 0)
        		throw new IllegalArgumentException("Invalid timestamp");
        	
        	MutableTPSElement want = new MutableTPSElement("want-license-message", te);
        	tpsint.set(want, "ts", param.getWantLicenseMessageTs());
        }
    }
    
    /**
     * Other action values add nothing, so an opt-in with sub-type LIST_FEATURES sends no action
     * element.
     */
    private void buildElement(byte action, MutableTPSElement te) {
    	if (action == AuthParameters.BIND_LICENSE) {
            MutableTPSElement element = new MutableTPSElement("bind-license", te);
            element.setAttr("key", param.getLicenseKey());
        } else if (action == AuthParameters.ADD_FEATURES) {
            MutableTPSElement element = new MutableTPSElement("add-feature", te);
            element.setAttr("name", param.getFeatureName());
        } else if (action == AuthParameters.REMOVE_FEATURES) {
            MutableTPSElement element = new MutableTPSElement("remove-feature", te);
            element.setAttr("name", param.getFeatureName());
        }
    }

    public void requestComplete(Request request, TPSElement reply) {
        // take out messages
        int statusCode = (int)tpsuint.get(reply, "status-code");
        result = new AuthInformation(statusCode);
        
        Enumeration msgs = reply.enumChildren("message");
        while (msgs.hasMoreElements()) {
            ServerMessage message = DataMessage.getMessage((TPSElement)msgs.nextElement());
            result.addMessage(message);
        }
        // take out features
        Enumeration features = reply.enumChildren("feature");
        while (features.hasMoreElements()) {
        	TPSElement temp = (TPSElement)features.nextElement();
        	Feature feature = new Feature(tpsstr.getsafe(temp, "name"), tpsint.get(temp, "enddate"),
                        tpsstr.getsafe(temp, "type"));
        	result.addFeature(feature);
        }
        // take out client stored message
        TPSElement temp = tpschild.getone(reply, "client-stored-message");
        if (temp != null)
        {
        	result.setClientStoreMessage(DataMessage.getClientStoredMessage(temp));
        }
        // Forward only after the result is fully built, because AuthHandlerImpl reads getResult in
        // its requestComplete.
        listener.requestComplete(request, reply);
    }

    public void requestCancelled(Request request) {
        // Each callback lets NBRequest handle the event first, then forwards it to the handler,
        // which clears its in-progress flag.
        super.requestCancelled(request);
        listener.requestCancelled(request);
    }

    public void requestError(Request request, NBException error) {
        super.requestError(request, error);
        listener.requestError(request, error);
    }

    public void requestProgress(Request request, int percentage) {
        super.requestProgress(request, percentage);
        listener.requestProgress(request, percentage);
    }

    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        listener.requestTimedOut(request);
    }

}
