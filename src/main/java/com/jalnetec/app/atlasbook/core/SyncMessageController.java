package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentRequest;
import com.jalnetec.app.atlasbook.core.sdk.SyncMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.SyncMessageRequest;

/**
 * Posts place-message and bookmark sync requests. Each listener passes the SDK request type boxed
 * as data[0]. callback must not be null.
 */
public class SyncMessageController {

	private UiEngine engine;

	SyncMessageController(UiEngine ui_engine) {
		engine = ui_engine;
	}

	/**
	 * Request code 1011. data is not used. Every status is forwarded with the raw reply.
	 */
	public void addNewPlaceMsg(final int cmd, final Object[] data,
			final UiEngine.UiCallBack callback) {
		SyncMessageRequest nextReq = new SyncMessageRequest(1011);
		engine.getSDKConnector().postRequest(nextReq,
				new SdkRequestListener() {
					public void requstStatusChanged(int status, int requestType,
							ISdkReply reply) {

						callback.onStatusChanged(cmd, status,
								new Object[] { new Integer(requestType), reply });
					}
				});
	}

	/**
	 * Request to sync the inbox message from the Server.
	 * 
	 * If the callback status is {@link UiEngine.UiCallBack#STATUS_GET_RESULT},
	 * the data holds the inbox size, which is 0 when there is no reply.
	 * 
	 * @param cmd
	 * @param data
	 * @param callback
	 */
	public void syncPlaceInbox(final int cmd, final Object[] data,
			final UiEngine.UiCallBack callback) {

		// Request code 1012, the same code the cancel path uses.
		SyncMessageRequest sycnRequest = new SyncMessageRequest(1012);
		engine.getSDKConnector().postRequest(sycnRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status, int requestType,
							ISdkReply reply) {

						// On a result, data[1] is the inbox size as an Integer rather than the
						// reply. All other statuses carry the raw reply.
						if (UiEngine.UiCallBack.STATUS_GET_RESULT == status) {
							int inboxsize = 0;
							if (reply != null) {

								// The reply must be a SyncMessageReply or this cast throws.
								inboxsize = ((SyncMessageReply) reply)
										.getInboxSize();

							}
							callback.onStatusChanged(cmd, status, new Object[] {
									new Integer(requestType), inboxsize });
						} else {
							callback.onStatusChanged(cmd, status, new Object[] {
									new Integer(requestType), reply });
						}

					}
				});
	}

	/**
	 * 
	 * Cancel sync request
	 * 
	 * @param cmd
	 * @param data
	 * @param callback
	 */

	public void syncPlaceInboxCancel(final int cmd, final Object[] data,
			final UiEngine.UiCallBack callback) {
		// Same code 1012 as syncPlaceInbox, and request type 3 marks the cancel.
		SyncMessageRequest sycnRequest = new SyncMessageRequest(1012);
		sycnRequest
				.setREQUESTTYPE(3);
		engine.getSDKConnector().postRequest(sycnRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status, int requestType,
							ISdkReply reply) {
						callback.onStatusChanged(cmd, status, new Object[] {
								new Integer(requestType), reply });
					}
				});
	}

	/**
	 * Request to sync the Users bookmarks from the server
	 * 
	 * @param cmd
	 *            An integer representing the command being run.
	 * @param data
	 *            The command data
	 * @param callback
	 *            Used to send messages to the caller of this method, also see
	 *            UiCallBack
	 * 
	 */
	public void syncFavouriteAndRecent(final int cmd, final Object[] data,
			final UiEngine.UiCallBack callback) {
		// Request code 1015, shared with cancelsyncFavouriteAndRecent.
		SyncFavAndRecentRequest mFavouriteAndRecentRequest = new SyncFavAndRecentRequest(
				1015);
		engine.getSDKConnector().postRequest(mFavouriteAndRecentRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status, int requestType,
							ISdkReply reply) {
						callback.onStatusChanged(cmd, status, new Object[] {
								new Integer(requestType), reply });
					}
				});
	}

	public void cancelsyncFavouriteAndRecent(final int cmd,
			final Object[] data, final UiEngine.UiCallBack callback) {
		SyncFavAndRecentRequest mFavouriteAndRecentRequest = new SyncFavAndRecentRequest(
				1015);
		// Flag 3 on the same code 1015 is what separates this request from the sync request.
		mFavouriteAndRecentRequest
				.setFlag(3);
		engine.getSDKConnector().postRequest(mFavouriteAndRecentRequest,
				new SdkRequestListener() {
					public void requstStatusChanged(int status, int requestType,
							ISdkReply reply) {
						callback.onStatusChanged(cmd, status, new Object[] {
								new Integer(requestType), reply });
					}
				});
	}

}
