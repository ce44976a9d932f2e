/*
 * Holds the search type and the new-versus-continued flag that search workers stamp onto their
 * replies, plus a nested base class that turns a search request and the navigation state into a
 * position and optional route data for the search parameters. A subclass calls prepareSearch
 * first, then packageParameter on its own parameters object, and packageReply on each reply it
 * builds.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.GPSPosition;

public abstract class AbsCacheFeeder {

	protected byte searchType;
	/**
	 * Starts true, which getOpertation reports as operation 1; once a subclass sets it false for
	 * paging, the operation becomes 0.
	 */
	protected boolean isNewSearch = true;
	
	public static abstract class NavInfoSearchWorker
									extends AbsCacheFeeder {
		
		byte[] routeIds;
		int manueverNum;
		GPSPoint preparedPos;
		boolean isNavInfoSearch = false;

		/**
		 * Picks the source by the condition's where code. Code 4 uses the current route with
		 * maneuver -1 and the request's coordinates. Code 6 uses the route, the request's maneuver
		 * number and the current navigation position. Codes 5 and 7 drop the route data and use
		 * the navigation position or the destination. Any other code drops the route data and uses
		 * the request's coordinates.
		 */
		public void prepareSearch(ISdkRequest.BaseSearchRequest req, NavigationWorker navWorker) {
			if (req.getSearchCondition().getWhere() == 4) {
				prepareNavSearch(navWorker.getCurrentRouteIds(),-1);
				prepareGPS(req.getLat(), req.getLon());
			} else if (req.getSearchCondition().getWhere() == 5) {
				GPSPosition gps =
					navWorker.getCurrentNavPosition();
				prepareGeneralSearch();
				prepareGPS(gps);
			} else if (req.getSearchCondition().getWhere() == 6) {
				prepareNavSearch(navWorker.getCurrentRouteIds(), 
					req.getSearchCondition().getManueverNum());
				GPSPosition gps = navWorker.getCurrentNavPosition();
				prepareGPS(gps);
			} else if (req.getSearchCondition().getWhere() == 7) {
				Location des = navWorker.getCurrentNavDestination();
				prepareGeneralSearch();
				prepareGPS(des);
			} else {
				prepareGeneralSearch();
				prepareGPS(req.getLat(),req.getLon());
			}
		}
		
		private void prepareNavSearch(byte[] routeIds, int manuverNum) {
			this.routeIds = routeIds;
			this.manueverNum = manuverNum;
			this.isNavInfoSearch = true;
		}

		private void prepareGPS(GPSPosition gps) {
			this.preparedPos = new GPSPoint(gps.getLatitude(), gps.getLongitude()); 
		}
		
		private void prepareGPS(Location loc) {
			this.preparedPos = new GPSPoint(loc.getLatitude(), loc.getLongitude()); 
		}
		
		private void prepareGPS(double lat, double lon) {
			this.preparedPos = new GPSPoint(lat, lon);
		}

		private void prepareGeneralSearch() {
			this.routeIds = null;
			this.manueverNum = -1;
			this.isNavInfoSearch = false;
		}

		/**
		 * preparedPos stays null until a prepare call has run. Route and maneuver are written only
		 * after code 4 or 6, so a general search leaves whatever values the parameters already
		 * hold.
		 */
		protected void packageParameter(SearchParameters p) {
			p.setPosition(preparedPos);
			if ( isNavInfoSearch == true) {
				p.setRouteID(routeIds);
				p.setManeuverNumber(manueverNum);
			}
		}
	}
	
	public void setSearchType(byte type) {
		this.searchType = type;

	}
	
	protected byte getSearchType() {
		return searchType;
	}
	
	protected short getOpertation() {
		return isNewSearch?(short) 1:(short) 0;
	}
	
	protected ISdkReply.BaseSearchReply packageReply(ISdkReply.BaseSearchReply reply) {
		reply.setSearchType(getSearchType());
		reply.setOperation(getOpertation());
		return reply;
	}
	
	
}
