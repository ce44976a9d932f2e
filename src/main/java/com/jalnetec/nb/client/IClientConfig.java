package com.jalnetec.nb.client;

import java.io.InputStream;

/**
 * What the SDK reads from its client: formatting of locations, phone numbers and route
 * settings, the network settings, the client properties (keys in IClientProperties) and the TPS
 * template library.
 */
public interface IClientConfig {

	public String formatLocation(Object location);

	public String formatPhoneNum(Object phoneNumber);

	public String formatRouteSettings(Object routeSetting);

	public NetworkConfig getNetworkConfig();

	public String getProperty(int property) throws IllegalArgumentException;

	public boolean isEnabled(int property) throws IllegalArgumentException;

	public InputStream getTemplateStream();
}
