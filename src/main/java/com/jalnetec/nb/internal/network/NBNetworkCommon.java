package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.util.StringUtil;

/**
 * A class that is used by both v4 and v5 networking related code
 * 
 */
public class NBNetworkCommon {

	/**
	 * Encapsulates the logic of creating an IDEN TPSElement for the client
	 * 
	 * @param ic
	 *            The IClientConfig of the client
	 */
	static TPSElement getIdenTPSBody(IClientConfig ic) {
		// getBytes() encodes the token with the platform default charset.
		NetworkConfig config = ic.getNetworkConfig();
		TPSElement retValue = null;
		// V5 clients get their own iden layout; everything in the else branch is the v4 form.
		if (NBInternal.getNBInternal().isV5Client(ic)) {
			retValue = getIdenTPSBodyV5(config);
		} else {
			MutableTPSElement tpsBody = new MutableTPSElement("iden");
			tpsBody.setAttr("credential", config.getAuthenticationToken().getBytes());
			String mdn = StringUtil.safeString(config.getMdn());
			// The v4 iden requires an MDN of at least two characters. Longer values must still fit
			// a long, or Long.parseLong throws NumberFormatException.
			if ((mdn.length() == 0) || (mdn.length() == 1)) {
				throw new SecurityException(
						"NBNetworkCommon.getIdentTPSBody needs MDN.");
			}
			tpslong.set(tpsBody, "mdn", Long.parseLong(mdn));
			tpsBody.setAttr("min", "\0");
			tpsBody.setAttr("platform-id", "\0");
			tpsBody.setAttr("device", config.getDevice());
			tpsBody.setAttr("language", config.getLocale());
			tpsBody.setAttr("carrier", config.getCarrier());
			tpsBody.setAttr("os", "java");
			tpsBody.setAttr("gps", new byte[] { 1 });
			retValue = tpsBody;
		}
		return retValue;
	}

	/**
	 * Create the <code>iden</code> element for V5 communication
	 * 
	 * @param config
	 *            The <code>NetworkConfig</code> containing various attributes
	 * @return
	 * 		the tps element
	 */
	private static TPSElement getIdenTPSBodyV5(NetworkConfig config) {
		MutableTPSElement tpsBody = new MutableTPSElement("iden");

		// Flags and the client GUID come from the NBInternal client config, not from the config
		// passed to getIdenTPSBody.
		IClientConfig ic = NBInternal.getNBInternal().getClientConfig();
		if (ic.isEnabled(12)) {
			// Request from simulator
			new MutableTPSElement("emulator", tpsBody);
		}

		new MutableTPSElement("want-iden-receipt", tpsBody);

		String clientGuid = ic.getProperty(11);
		if (clientGuid == null) {
			/*
			 * No client GUID given, then request GUID from server if server
			 * chooses to give it to us.
			 */
			new MutableTPSElement("want-client-guid-assigned", tpsBody);
		} else {
			// Client GUID is given, therefore set it to the iden.
			tpsBody.setAttr("client-guid", clientGuid.getBytes());
		}
		tpsBody.setAttr("credential", config.getAuthenticationToken().getBytes());
		tpsBody.setAttr("language", config.getLocale());
		tpsBody.setAttr("device", config.getDevice());
		String mdn = StringUtil.safeString(config.getMdn());
		// Unlike v4, the MDN is optional here: an empty value omits the attribute, but a
		// non-numeric one still throws.
		if ((mdn.length() > 0)) {
			tpslong.set(tpsBody, "mdn", Long.parseLong(mdn));
		}
		tpsBody.setAttr("carrier", config.getCarrier());
		tpslong.set(tpsBody, "client-session", NBInternal.CLIENT_SESSION);
		return tpsBody;
	}
}
