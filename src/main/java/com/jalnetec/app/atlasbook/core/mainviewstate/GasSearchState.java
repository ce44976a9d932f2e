/*
 * Runs the fuel step of the main view search sequence through command 8002 and leaves reply
 * handling to the inherited innerCallBack, which reads the cached result, reports it and advances
 * the controller. The search always uses the fixed category XCF rather than the state's code,
 * while results are still stored under code.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

public class GasSearchState extends MainViewState {
	private final String fuelCategoryCode = "XCF";
	public GasSearchState(MainviewController controller, String cateCode) {
		super(controller, cateCode);
	}

	@Override
	public void openSearchList(UiCallBack callBack) {
		// Needs the location stored by an earlier search. The list request uses cache type 1,
		// where the summary search uses 21.
		SearchCondition sc = new SearchCondition();
		sc.setWhere(2);
		sc.setLatitude(innerCallBack.getLoc().getLatitude());
		sc.setLongitude(innerCallBack.getLoc().getLongitude());
		sc.setCateCode(fuelCategoryCode);
		sc.setCacheType((byte) 1);
		Object[] params = { sc };
		UiEngine.getInstance().handleUiCmd(8002, params, callBack);
	}

	@Override
	public void search(Location location) {
		isCanceled = false;
		// A null location or roaming skips the request and advances the sequence at once.
		if (location == null) {
			controller.updateNextStateData(location);
		} else if (Utilities.isRoaming()) {
			Nimlog.i(this, "In Roaming mode, skip fuel searching...");
			controller.updateNextStateData(location);
		} else {
			SearchCondition sc = new SearchCondition();
			sc.setWhere(2);
			sc.setLatitude(location.getLatitude());
			sc.setLongitude(location.getLongitude());
			sc.setCateCode(fuelCategoryCode);
			sc.setCacheType((byte) 21);			
			innerCallBack.setLoc(location);
			Object[] params = { sc };
			UiEngine.getInstance().handleUiCmd(8002, params, innerCallBack);
		}
	}

	@Override
	public void cancelCurrentSeaching(UiCallBack callback) {
		// Raised before the cancel is sent so innerCallBack drops any reply to the search being
		// cancelled.
		isCanceled = true;
		FuelSearchRequest req = new FuelSearchRequest();
		req.setRequestType(ISdkRequest.REQUEST_CANCLE);
		UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, callback);
	}
}
