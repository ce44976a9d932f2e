/*
 * Runs the weather step of the main view search sequence with command 8005 and cache type 24, and
 * the inherited innerCallBack handles the reply. A null location or roaming skips the request and
 * advances straight away.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

public class WeatherSearchState extends MainViewState {
	public WeatherSearchState(MainviewController controller, String cateCode) {
		super(controller, cateCode);
	}

	@Override
	public void openSearchList(UiCallBack callBack) {
		// Sends command 8031 with the stored latitude, longitude and 2, passing null instead of
		// callBack. It needs a location stored by an earlier search.
		UiEngine.getInstance().handleUiCmd(8031,
				new Object[] { innerCallBack.getLoc().getLatitude(), innerCallBack.getLoc().getLongitude(), 2 }, null);
	}

	@Override
	public void search(Location location) {
		isCanceled = false;
		if (location == null) {
			controller.updateNextStateData(location);
		} else if (Utilities.isRoaming()) {
			Nimlog.i(this, "In Roaming mode, skip weather searching...");
			controller.updateNextStateData(location);
		} else {
			SearchCondition sc = new SearchCondition();
			sc.setWhere(2);
			sc.setLatitude(location.getLatitude());
			sc.setLongitude(location.getLongitude());
			sc.setCacheType((byte) 24);
			innerCallBack.setLoc(location);
			Object[] params = { sc };
			UiEngine.getInstance().handleUiCmd(8005, params, innerCallBack);
		}
	}

	@Override
	public void cancelCurrentSeaching(UiCallBack callback) {
		// No cancel request is sent: the flag makes innerCallBack drop the pending reply, and the
		// caller is acknowledged at once with 8024 and status 0.
		isCanceled = true;
		if (callback != null) {
			callback.onStatusChanged(8024, 0, null);
		}
	}
}
