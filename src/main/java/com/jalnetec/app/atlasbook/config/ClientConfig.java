/*
 * Supplies the client-configuration callbacks declared by IClientConfig and registers itself with
 * the UiEngine's config engine during construction. Network settings are read fresh from that
 * config engine on each getNetworkConfig call, and location and phone formatting are handed to
 * Utilities. Property and feature lookups answer a fixed set of integer codes and throw
 * IllegalArgumentException for any other code.
 */
package com.jalnetec.app.atlasbook.config;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;

import java.io.InputStream;

public class ClientConfig implements IClientConfig {
	private static final boolean ENABLE_DEBUG = false;

	protected Context context;

	/**
	 * Path inside the application's assets, opened by getTemplateStream; it is not a file-system
	 * path.
	 */
	private String templatePath = "data/n1";
	/**
	 * Answer for property code 18; each constructor sets it once and nothing changes it
	 * afterwards.
	 */
	private String encoding;

	public ClientConfig(Context context) {
		this.context = context;
		encoding = "ISO-8859-1";
		// Registration happens inside the constructor, so the config engine can reach this
		// instance as soon as construction finishes.
		UiEngine.getInstance(context).getConfigEngine().setClientConfig(this);
	}

	public ClientConfig(Context context, String strCode) {
		this.context = context;
		encoding = strCode;
		UiEngine.getInstance(context).getConfigEngine().setClientConfig(this);
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#formatLocation(java.lang.Object
	 * )
	 */
	public String formatLocation(Object location) {
		// Null yields the empty string instead of an exception, while any object that is not a
		// Location is rejected.
		String strRet = "";
		if (null == location) {

		} else if (location instanceof Location) {
			Location loc = (Location) location;
			strRet = Utilities.formatLocation(loc);
		} else {
			throw new IllegalArgumentException(
					"location object must be instance of com.jalnetec.nb.data.Location");
		}
		return strRet;
	}

	/*
	 * @see
	 * com.jalnetec.nb.client.IClientConfig#formatPhoneNum(java.lang.Object)
	 */
	public String formatPhoneNum(Object phoneNumber) {
		// Follows the formatLocation rule: null gives "", a PhoneNumber is formatted by Utilities,
		// and anything else throws.
		String strRet = "";
		if (null == phoneNumber) {

		} else if (phoneNumber instanceof PhoneNumber) {
			PhoneNumber pn = (PhoneNumber) phoneNumber;
			strRet = Utilities.formatPhoneNumber(pn);
		} else {
			throw new IllegalArgumentException(
					"phoneNumber object must be instance of com.jalnetec.nb.data.PhoneNumber");
		}
		return strRet;
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#formatRouteSettings(java.lang
	 * .Object)
	 */
	public String formatRouteSettings(Object routeSetting) {
		return null;
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#getNetworkConfig()
	 */
	public NetworkConfig getNetworkConfig() {
		// Each call builds a new NetworkConfig, so later changes in the config engine appear on
		// the next call but never in an object already returned.
		NetworkConfig netConfig = new NetworkConfig();
		netConfig.setAuthenticationToken(UiEngine.getInstance(context)
				.getConfigEngine().getAuthenticationToken());
		netConfig
				.setCarrier(UiEngine.getInstance(context).getConfigEngine().getCarrier());
		netConfig.setHostName(UiEngine.getInstance(context).getConfigEngine()
				.getHostName());
		netConfig.setHostPort(UiEngine.getInstance(context).getConfigEngine()
				.getHostPort());
		netConfig.setDevice(UiEngine.getInstance(context).getConfigEngine().getDevice());
		netConfig.setLocale(UiEngine.getInstance(context).getConfigEngine().getLocale());
		netConfig.setMdn(UiEngine.getInstance(context).getConfigEngine().getMdn());
		netConfig.setServlets(UiEngine.getInstance(context).getConfigEngine()
				.getServletsMapping());
		return netConfig;
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#getProperty(int)
	 */
	public String getProperty(int property) throws IllegalArgumentException {
		String strRet = null;
		// Only codes 10, 6 and 18 are answered; every other code throws, so callers cannot probe
		// with unlisted codes.
		switch (property) {
		case 10:
			strRet = "4";
			break;

		case 6:
			strRet = ".";
			break;

		case 18:
			strRet = encoding;
			break;

		default:
			throw new IllegalArgumentException();
		}
		return strRet;
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#getTemplateStream()
	 */
	public InputStream getTemplateStream() {
		// Any failure to open the asset is logged and returned as null, so callers must check for
		// null and close a non-null stream themselves.
		InputStream is = null;
		try {
			is = context.getAssets().open(templatePath);
		} catch (Exception e) {
			Nimlog.e(this, e.toString());
		}
		return is;
	}

	/*
	 * @see com.jalnetec.nb.client.IClientConfig#isEnabled(int)
	 */
	public boolean isEnabled(int property) throws IllegalArgumentException {
		boolean bRet = false;
		// Code 3 follows the QA-log preference, codes 1, 2 and 4 through 8 always give false, and
		// any other code throws.
		switch (property) {
		case 3:
			bRet = PreferenceEngine.getInstance(context).isQALogEnabled();
			break;

		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			break;

		default:
			throw new IllegalArgumentException();
		}
		return bRet;
	}
}
