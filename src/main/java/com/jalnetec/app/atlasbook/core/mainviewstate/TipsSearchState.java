/*
 * Fills the tips step of the main view sequence synchronously from the resource engine's product
 * tips, with no SDK request. A null or empty array stores nothing and only advances the sequence.
 * Otherwise the array is stored under code, reported as status 6, and the sequence advances.
 * Cancelling has nothing to stop and only acknowledges with command 8024 and status 0.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;

public class TipsSearchState extends MainViewState{

	public TipsSearchState(MainviewController controller, String cateCode) {
		super(controller, cateCode);
	}

	@Override
	public void openSearchList(UiCallBack callBack) {}

	@Override
	public void search(Location location) {		
		String results[] = UiEngine.getInstance().getResourceEngine().getProductTips();
		if (results == null || results.length == 0) {
            controller.updateNextStateData(location);			
            return;
		}
		controller.addResultData(code, results);
		if (controller.getObserver() != null) {
			controller.getObserver().onStatusChanged(getUICmd(),  6, new Object[] { code, results });
		}
		controller.updateNextStateData(location);
	}

	@Override
	public void cancelCurrentSeaching(UiCallBack callback) {
		if (callback != null) {
			callback.onStatusChanged(8024, 0, null);
		}
	}
}
