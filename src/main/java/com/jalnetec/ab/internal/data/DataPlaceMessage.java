/*
 * Builds a sync record for a shared place message from one TPS element. The PlaceMessage holds the
 * place, the text, an optional banner ID and the signature. The SyncPlaceMessageInfo that wraps it
 * carries the sender, recipient, send time and flags.
 */
package com.jalnetec.ab.internal.data;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.sync.SyncPlaceMessageInfo;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class DataPlaceMessage {

	public static SyncPlaceMessageInfo getPlaceMessage(TPSElement placeMSGElement, Place place) {
		PlaceMessage placeMessage = new PlaceMessage(place, tpsstr.get(placeMSGElement, "message"));
		SyncPlaceMessageInfo placeMessageInfo = new SyncPlaceMessageInfo(placeMessage);
		// The banner ID is set only when a "place-msg-banner" child exists; otherwise the
		// message's banner is left unset.
		if(tpschild.exists(placeMSGElement, "place-msg-banner")) {
			placeMessage.setBannerID(tpsstr.get(tpschild.getone(placeMSGElement, "place-msg-banner"), "id"));
		}
		ShareMessageSender sender = new ShareMessageSender(tpsstr.get(placeMSGElement, "from"), tpsstr.get(placeMSGElement, "from-name"));
		placeMessageInfo.setSender(sender);
		ShareMessageRecipient recipient = new ShareMessageRecipient(tpsstr.get(placeMSGElement, "to"));
		placeMessageInfo.setRecipient(recipient);
		placeMessage.setSignature(tpsstr.get(placeMSGElement, "signature"));
		placeMessageInfo.setSendTime(tpsuint.get(placeMSGElement, "stime"));
		// The flags are read with tpsuint and narrowed to int by the cast.
		placeMessageInfo.setMessageFlag((int)tpsuint.get(placeMSGElement, "flags"));
		return placeMessageInfo;
	}
}
