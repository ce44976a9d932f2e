/*
 * Writes LicenseParameters into a TPS "license" query and parses the server's reply into a
 * LicenseInformation. loadTPSQuery writes a "request" element that holds a "license-request", with
 * one "license" child per License; each license has optional "error" and "bundle" children.
 * requestComplete reads the matching "response" structure into result and only then forwards the
 * callback to its listener, which reads getResult. The other callbacks run the NBRequest handling
 * first and then forward.
 */
package com.jalnetec.ab.license.internal;

import com.jalnetec.ab.license.License;
import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.ab.license.LicenseParameters;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

public class LicenseRequest extends NBRequest {

	private IRequestListener listener;

	private LicenseParameters param;

	private LicenseInformation result;

	public LicenseRequest(LicenseParameters param, IRequestListener listener) {
		// This dereferences param, so a null one throws NullPointerException; LicenseHandlerImpl
		// checks for null before it gets here.
		if (param.getRequestId() == null) {
			throw new IllegalArgumentException("Invalid request id");
		}
		this.param = param;
		this.listener = listener;
	}

	/**
	 * Null until requestComplete has parsed a reply that contains a "response" child.
	 */
	LicenseInformation getResult() {
		return this.result;
	}

	protected String getType() {
		return "license";
	}

	public void loadTPSQuery(MutableTPSElement te) {

		MutableTPSElement req = new MutableTPSElement("request", te);
		tpsstr.set(req, "requestid", this.param.getRequestId());

		MutableTPSElement licReq = new MutableTPSElement("license-request", req);
		tpsstr.set(licReq, "transactionid", this.param.getTransactionId());
		tpsstr.set(licReq, "vendorname", this.param.getVendorName());
		tpsstr.set(licReq, "country", this.param.getCountry());
		tpsstr.set(licReq, "vendoruserid", this.param.getVendorUserId());
		tpsstr.set(licReq, "subscriberkey", this.param.getSubscriberKey());
		tpsstr.set(licReq, "action", this.param.getAction());

		// An empty vector writes no "license" elements. For example, two licenses with three
		// bundles in total give two "license" children and three "bundle" grandchildren.
		Vector licenses = this.param.getLicenses();
		int size = licenses.size();
		for (int i = 0; i < size; i++) {

			License license = (License) licenses.elementAt(i);

			MutableTPSElement lic = new MutableTPSElement("license", licReq);
			tpsstr.set(lic, "key", license.getKey());
			tpsstr.set(lic, "productid", license.getProductId());
			tpsstr.set(lic, "licrequestid", license.getLicRequestId());

			// The error element is written only when an error code was set, and the description
			// from getErrorDescription goes with it.
			if (license.getErrorCode() != null) {
				MutableTPSElement errorCode = new MutableTPSElement("error", lic);
				tpsstr.set(errorCode, "code", license.getErrorCode());
				tpsstr
						.set(errorCode, "description",
								license.getErrorDescription());
			}

			Vector bundles = license.getBundles();
			if (bundles != null && bundles.size() > 0) {
				int bsize = bundles.size();
				for (int j = 0; j < bsize; j++) {
					License.Bundle bundle = (License.Bundle) bundles
							.elementAt(j);
					MutableTPSElement bun = new MutableTPSElement("bundle", lic);
					tpsstr.set(bun, "name", bundle.getName());
					tpsstr.set(bun, "enddate", bundle.getEndDate());
					tpsstr.set(bun, "type", bundle.getType());
				}
			}
		}
	}

	public void requestComplete(Request request, TPSElement reply) {
		// parse the response
		TPSElement response = tpschild.getone(reply, "response");

		// Without a "response" child, result is left untouched (null for a new request), yet the
		// listener is still notified below.
		if (response != null) {

			result = new LicenseInformation();
			result.setRequestId(tpsstr.getsafe(response, "requestid"));

			TPSElement licResp = tpschild
					.getone(response, "license-response");
			if (licResp != null) {

				result.setTransactionId(tpsstr.getsafe(licResp, "transactionid"));
				TPSElement errorCode = tpschild.getone(licResp, "error");

				if (errorCode != null) {
					result.setErrorCode(tpsstr.getsafe(errorCode, "code"));
					result.setErrorDescription(tpsstr.getsafe(errorCode,
							"description"));
				}

				Enumeration licenses = licResp.enumChildren("license");
				if (licenses != null) {

					Vector lics = new Vector();
					while (licenses.hasMoreElements()) {

						TPSElement tmp = (TPSElement) licenses.nextElement();
						License lic = new License();
						lic.setKey(tpsstr.getsafe(tmp, "key"));
						lic.setLicRequestId(tpsstr.getsafe(tmp, "licrequestid"));
						lic.setProductId(tpsstr.getsafe(tmp, "productid"));

						// Per-license errors come from the "error" attribute of an "error-code"
						// child. setErrorCode accepts only "-1" or "-10" and throws
						// IllegalArgumentException for any other value.
						TPSElement licError = tpschild.getone(tmp, "error-code");
						if (licError != null) {
							lic.setErrorCode(tpsstr.getsafe(licError, "error"));
						}

						Enumeration bundles = tmp.enumChildren("bundle");
						if (bundles != null) {
							while (bundles.hasMoreElements()) {

								TPSElement bTmp = (TPSElement) bundles
										.nextElement();
								// License.Bundle accepts only the "r" and "n" types and throws
								// IllegalArgumentException for others, which exits this method
								// before the listener is notified.
								lic.addBundle(tpsstr.getsafe(bTmp, "name"),
										tpsstr.getsafe(bTmp, "enddate"), tpsstr
												.getsafe(bTmp, "type"));
							}
						}

						lics.addElement(lic);
					}

					// Reached only when enumChildren returned an enumeration; if it has no
					// elements, the result gets an empty vector.
					result.setLicenses(lics);
				}
			}
		}
		// Forwarded after parsing, so the handler's getResult already sees the parsed licenses.
		listener.requestComplete(request, reply);

	}

	public void requestCancelled(Request request) {
		// The base NBRequest handling runs first and then the event is forwarded; the three
		// callbacks below use the same order.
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
