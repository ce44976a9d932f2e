/*
 * Defines the reply side of the SDK channel: each reply names its kind through getType, which is
 * matched against the TYPE_ constants here. KeyReply carries only an integer key, and
 * BaseSearchReply holds the fields common to search replies: the search type, the operation, a
 * paging flag, the parameters and the result. Several constants share names with ISdkRequest but
 * not values (TYPE_NAVIGATION is 1008 here and 1007 there), so request and reply types cannot be
 * compared across the two interfaces.
 */
package com.jalnetec.app.atlasbook.core.interfaces;

import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SearchParameters;

public interface ISdkReply {
    public static final int TYPE_GEOCODE			= 1000;
	public static final int TYPE_REVGEOCODE     	= 1001;
	public static final int TYPE_LOCALSEARCH 		= 1002;
	public static final int TYPE_FULESEARCH			= 1003;
	public static final int TYPE_WEATHERSEARCH		= 1004;
	public static final int TYPE_EVENTSEARCH		= 1005;
	public static final int TYPE_RASTERMAP			= 1006;
	public static final int TYPE_NIMEXCEPTION		= 1007;
	public static final int TYPE_NAVIGATION	    	= 1008;
	public static final int TYPE_PLACEMSG			= 1009;
	
	/**
	 * Values skip 1015 and 1016, so the reply types do not form one contiguous range.
	 */
	public static final int TYPE_SERVERMESSAGE 		= 1010;
	public static final int TYPE_CHECKSERVERMSG		= 1011;
	public static final int TYPE_AUTH				= 1012;
	public static final int TYPE_SYNC_INBOX			= 1013;
	public static final int TYPE_LICENSE			= 1014;
	public static final int TYPE_PRIVACYSETTINGMSG  = 1017;
	
	public int getType();
	
	/**
	 * The mainview states read this from result[1] of a status 6 reply and use its key for a cache
	 * lookup. getType returns 0, which is outside the 1000-range constants, so a switch over those
	 * constants will not match it.
	 */
	public class KeyReply implements ISdkReply {
		private int key;
		
		public KeyReply(int cacheKey) {
			key = cacheKey;
		}
		
		public int getKey() {
			return key;
		}
		
		@Override
		public int getType() {
			return 0;
		}

	}
	
	public abstract class BaseSearchReply implements ISdkReply {
	    private byte searchType;
	    private short operation;
	    private boolean hasMore;
	    
	    private SearchParameters searchParam;
	    private SearchInformation searchResult;
	    
	    public BaseSearchReply() {
	    }
	    
	    /**
	     * Only the setters for searchType and operation return this, so a chain such as
	     * reply.setSearchType(t).setOperation(op) works; the other setters return void and end a
	     * chain.
	     */
	    public BaseSearchReply setSearchType(byte searchType) {
	        this.searchType = searchType;
	        return this;
	    }
	    
	    public BaseSearchReply setOperation(short operation) {
	        this.operation = operation;
	        return this;
	    }
	    
	    public short getOperation() {
	        return operation;
	    }
	    
	    public byte getSearchType() {
	        return searchType;
	    }

        public boolean isHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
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
