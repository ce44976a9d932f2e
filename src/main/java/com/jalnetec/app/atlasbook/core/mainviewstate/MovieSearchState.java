/*
 * Runs the movie step of the main view search sequence with command 8035 and lets the inherited
 * innerCallBack store and report the result. The summary search asks for at most MAX_ENTRY results
 * with showing type NowInTheater, genre All, sorting MostPopular and the user's language
 * preference, under cache type 22. openSearchList sends a similar query with no count limit or
 * carousel filter, under cache type 2, replying to the caller's callback. Cancelling sends an
 * EventSearchRequest typed TYPE_MOVIESEARCH with command 8024.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.event.MovieSearchParameters;

public class MovieSearchState extends MainViewState{

	public MovieSearchState(MainviewController controller, String movieCode) {
		super(controller, movieCode);
	}

	@Override
	public void openSearchList(UiCallBack callBack) {
		SearchCondition sc = new SearchCondition();
		sc.setWhere(2);
		// Precondition: search must already have stored a location, since getLoc returns null
		// until then.
		sc.setLatitude(innerCallBack.getLoc().getLatitude());
		sc.setLongitude(innerCallBack.getLoc().getLongitude());
		sc.setCacheType((byte) 2);
		
		GPSPoint templetePoint = new GPSPoint(0, 0);
		MovieSearchParameters sf = new MovieSearchParameters(templetePoint);
		sf.setShowingType("NowInTheater");
		sf.addGenre("All");
		sf.setSorting("MostPopular");
		sf.setLanguage(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference());		
		sc.setSearchParameters(sf);
		
		Object[] params = { sc };
		UiEngine.getInstance().handleUiCmd(8035, params, callBack);
	}
	
	/**
	 * Builds the summary parameters; the GPSPoint at 0,0 is only a template, and the real position
	 * travels in the SearchCondition.
	 */
	private MovieSearchParameters getSearchParameter() {
		GPSPoint templetePoint = new GPSPoint(0, 0);
		MovieSearchParameters sf = new MovieSearchParameters(templetePoint);
		sf.setShowingType("NowInTheater");
		sf.addGenre("All");
		sf.setSorting("MostPopular");
		sf.setDesiredResultCount(MAX_ENTRY);
		sf.setSearchSource((byte) 1);
		sf.getSearchFilter().addSearchPair(new Pair("proxmatch", "1"));
		sf.getSearchFilter().setResultStyle("carousel-lite");
		sf.getSearchFilter().setSearchSource((byte) 1);
		sf.setLanguage(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference());
		return sf;
	}

	@Override
	public void search(Location location) {
		isCanceled = false;
		// Each branch advances the sequence, here directly or later from innerCallBack unless the
		// search is canceled.
		if (location == null) {
			controller.updateNextStateData(location);
		} else if (Utilities.isRoaming()) {
			Nimlog.i(this, "In Roaming mode, skip movie searching...");
			controller.updateNextStateData(location);
		} else {
			MovieSearchParameters sf = getSearchParameter();
			
			SearchCondition sc = new SearchCondition();
			sc.setWhere(2);
			sc.setLatitude(location.getLatitude());
			sc.setLongitude(location.getLongitude());
			sc.setCacheType((byte) 22);
			sc.setSearchParameters(sf);
			
			innerCallBack.setLoc(location);
			Object[] params = { sc };
			UiEngine.getInstance().handleUiCmd(8035, params, innerCallBack);
		}
	}

	@Override
	public void cancelCurrentSeaching(UiCallBack callback) {
		// Raised before the cancel is sent so innerCallBack drops replies to the search being
		// cancelled.
		isCanceled = true;
		EventSearchRequest req = new EventSearchRequest(ISdkRequest.TYPE_MOVIESEARCH);
		req.setRequestType(ISdkRequest.REQUEST_CANCLE);
		UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, callback);
	}
	
}
