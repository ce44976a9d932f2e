/*
 * Defines the request side of the SDK channel as an Android Parcelable, so every implementer must
 * also supply parceling. A request names its kind through getType, matched against TYPE_ constants
 * whose values differ from the same-named ones in ISdkReply. It also carries a REQUEST_ mode
 * selecting a normal, next, previous, cancel or stop action. BaseSearchRequest holds the fields
 * shared by search requests: the SearchCondition, a latitude and longitude pair, and the search
 * parameters and result.
 */
package com.jalnetec.app.atlasbook.core.interfaces;

import android.os.Parcelable;

import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SearchParameters;

public interface ISdkRequest extends Parcelable {
    public static final int TYPE_GEOCODE			= 1000;
    public static final int TYPE_REVGEOCODE     	= 1001;
    public static final int TYPE_LOCALSEARCH 		= 1002;
    public static final int TYPE_FULESEARCH			= 1003;
    public static final int TYPE_WEATHERSEARCH		= 1004;
    public static final int TYPE_EVENTSEARCH		= 1005;
	public static final int TYPE_MAPREQUEST			= 1006;
	public static final int TYPE_NAVIGATION			= 1007;
	public static final int TYPE_THEATERSEARCH		= 1008;
	public static final int TYPE_MOVIESEARCH		= 1009;
	public static final int TYPE_PLACEMSG			= 1010;
	public static final int TYPE_SYNC_ADD_INBOX		= 1011;
	public static final int TYPE_SYNC_INBOX			= 1012;
	public static final int TYPE_SERVERMESSAGE 		= 1013;
	public static final int TYPE_CHECKSERVERMSG		= 1014;
	public static final int TYPE_SYNC_FAV_AND_RECENT = 1015;
	public static final int TYPE_AUTH				= 1016;
	public static final int TYPE_PRIVACYSETTINGMSG  = 1017;
	public static final int TYPE_LICENSE			= 1018;
			
	/**
	 * Request modes passed to setRequestType; the mainview states send REQUEST_CANCLE with command
	 * 8024 to stop a running search.
	 */
	public static final int REQUSET_NORMAL			= 0;
	public static final int REQUEST_NEXT			= 1;	
	public static final int REQUEST_PREV			= 2;
	public static final int REQUEST_CANCLE			= 3;
	public static final int REQUEST_STOP			= 4;
	
	//all types
	public static final int TYPE_ALL_TYPES			= -1;
	/**
	 * BIND_LICENSE continues the numbering at 1019, one past TYPE_LICENSE.
	 */
	public static final int BIND_LICENSE			= 1019;
	
	public int 		getType();
	
	/**
	 * Being abstract, it leaves the Parcelable methods to subclasses. searchCondition and the
	 * coordinates are protected so subclasses reach them directly, while the parameters and result
	 * go through accessors.
	 */
	public abstract class BaseSearchRequest implements ISdkRequest {
	    protected SearchCondition searchCondition;
        /**
         * mLat and mLon default to 0.0 until set, so an unset pair reads as the point 0,0 rather
         * than as missing.
         */
        protected double mLat;
        protected double mLon;
	    private SearchParameters searchParam;
	    private SearchInformation searchResult;
	    
	    public SearchCondition getSearchCondition() {
            return searchCondition;
        }

        public void setSearchCondition(SearchCondition searchCondition) {
            this.searchCondition = searchCondition;
        }

        public double getLat() {
            return mLat;
        }

        public void setLat(double lat) {
            mLat = lat;
        }

        public double getLon() {
            return mLon;
        }

        public void setLon(double lon) {
            mLon = lon;
        }

        public SearchParameters getSearchParam() {
            return searchParam;
        }

        public void setSearchParam(SearchParameters searchParam) {
            this.searchParam = searchParam;
        }

        public SearchInformation getSearchResult() {
            return searchResult;
        }

        public void setSearchResult(SearchInformation searchResult) {
            this.searchResult = searchResult;
        }
	}
}
