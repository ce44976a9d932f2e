/*
 * Base for one step of the main view's search sequence: each subclass starts a search for its code
 * and must lead to controller.updateNextStateData so the next step runs. innerCallBack is the
 * shared reply handler. On status 6 it reads the cached result for the returned key, reports it to
 * the observer under command 4008 and stores it with addResultData. Statuses 3 and 5 and the key
 * -999 go through handleSearchError instead, and isCanceled gates all of this.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.CacheManager.ResultCacheInfo;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

public abstract class MainViewState {
	protected MainviewController controller;
	protected String code;
	/**
	 * volatile so a flag written by cancelCurrentSeaching is seen by a callback running on another
	 * thread.
	 */
	protected volatile boolean isCanceled = false;
	protected static final int MAX_ENTRY = 5;
	protected MainViewStateCallBack innerCallBack = new MainViewStateCallBack();
	
	public MainViewState(MainviewController controller, String code) {
		this.controller = controller;
		this.code = code;
	}
	
	public int getUICmd() {
		return 4008;
	}
	
	public String getCode(){
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public abstract void openSearchList(UiCallBack callBack);
	public abstract void search(Location location);
	public abstract void cancelCurrentSeaching(UiCallBack callback);
	
	/**
	 * The comparison ignores case; both preState and this state need a non-null code.
	 */
	public boolean hasSameCode(MainViewState preState){
		return this.code.equalsIgnoreCase(preState.code);
	}
		
	class MainViewStateCallBack implements UiCallBack {
		private Location loc;

		public void setLoc(Location loc) {
			this.loc = loc;
		}

		public Location getLoc() {
			return loc;
		}

		@Override
		public void onStatusChanged(int cmd, int status, Object[] result) {
			// While canceled, every status is dropped, including the call to updateNextStateData.
			// Statuses other than 6, 3 and 5 are ignored.
			if (!isCanceled) {
				switch (status) {
					case 6:
						int cacheKey = ((ISdkReply.KeyReply)result[1]).getKey();
						// -999 marks a failed search
						if (cacheKey == -999) {
						    handleSearchError();
						    controller.updateNextStateData(loc);
						    break;
						}
						ResultCacheInfo content = UiEngine.getInstance()
								.getCacheManager().readCache(cacheKey);
					    if (controller.getObserver() != null) {
							controller.getObserver()
									.onStatusChanged(
											MainViewState.this.getUICmd(),
											status,
											new Object[] { code,
													content });
					     }
					    controller.addResultData(code, content);
					    controller.updateNextStateData(loc);
					    break;
					case 3:
					case 5:
					    handleSearchError();
			            controller.updateNextStateData(loc);
						break;
				}
			}
		}
	}
	
	/**
	 * Reports status 6, the same status as a success, with {code, null, null} so the observer sees
	 * no data, then stores null under the code.
	 */
	protected void handleSearchError() {
         if (controller.getObserver() != null) {
             controller.getObserver().onStatusChanged(
                     getUICmd(),
                     6,
                     new Object[] { code, null, null });
         }
         controller.addResultData(code, null);
	}
}
