/*
 * Callback handed one ShareInformation per recipient along with the ShareHandler.
 */
package com.jalnetec.ab.share;

import com.jalnetec.nb.NBHandlerListener;

public interface ShareListener extends NBHandlerListener {

	public void onMessageSend(ShareInformation[] information, ShareHandler handler);
}
