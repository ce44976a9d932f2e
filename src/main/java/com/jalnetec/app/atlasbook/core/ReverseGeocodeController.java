/*
 * Turns reverse geocoding calls into requests posted through the engine's SDK connector, and
 * reports each SDK status change back to the caller's UiCallBack under the caller's type.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeRequest;

public class ReverseGeocodeController {

	private UiEngine engine;

	ReverseGeocodeController(UiEngine context) {
		engine = context;
	}

	/**
	 * Reverse geocode to the specific location by latitude and longitude
	 * 
	 * @param type
	 * @param data
	 *            latitude and longitude as Double values
	 * @param callback
	 */
	public void requestRevGeocode(final int type, final Object[] data,
			final UiEngine.UiCallBack callback) {
		// data must hold two Double values, latitude first and then longitude; other types throw
		// ClassCastException, and a shorter array throws ArrayIndexOutOfBoundsException.
		final RevGeocodeRequest mRevGeoRequest = new RevGeocodeRequest(
				((Double) data[0]).doubleValue(),
				((Double) data[1]).doubleValue());
		engine.getSDKConnector().postRequest(mRevGeoRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status,
							int requestType, ISdkReply reply) {

						// A result or an error passes {0, reply} as data, while a cancel or a
						// timeout passes null; any other status, such as in progress, is not
						// forwarded at all.
						if (status == UiEngine.UiCallBack.STATUS_GET_RESULT) {
							callback.onStatusChanged(type,
									UiEngine.UiCallBack.STATUS_GET_RESULT,
									new Object[] { 0, reply });
						} else if (status == UiEngine.UiCallBack.STATUS_ERROR) {
							callback.onStatusChanged(type,
									UiEngine.UiCallBack.STATUS_ERROR, new Object[] {
											0, reply });
						} else if (status == UiEngine.UiCallBack.STATUS_CANCELED) {
							callback.onStatusChanged(type, status, null);
						} else if (status == UiEngine.UiCallBack.STATUS_TIME_OUT) {
							callback.onStatusChanged(type, status, null);
						}
					}
				});
	}
	public void cancelRevGeoRequest(final int type, final Object[] data,
			final UiEngine.UiCallBack callback) {
		final RevGeocodeRequest mRevGeoRequest = new RevGeocodeRequest(0,0);
		// request type 3 cancels the pending request
		mRevGeoRequest.setRequestType(3);
		// Every status is forwarded unchanged with null data, and a null callback is allowed here,
		// unlike in requestRevGeocode.
		engine.getSDKConnector().postRequest(mRevGeoRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status,
							int requestType, ISdkReply reply) {

						if (callback != null) {
							callback.onStatusChanged(type, status, null);
						}
					}
				});
	}

}
