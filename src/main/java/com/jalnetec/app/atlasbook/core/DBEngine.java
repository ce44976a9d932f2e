/*
 * Hands out the app's persistence managers (favorites, recent searches, search history, place
 * messages and cached raster maps). Each is created on its first request, using the context given
 * at construction, and the same instance is returned afterwards. The constructor is
 * package-private, so instances are made from within this package.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageMgr;
import com.jalnetec.app.atlasbook.core.persistence.RasterMapCacheMgr;
import com.jalnetec.app.atlasbook.core.persistence.RecentSearchMgr;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryMgr;

public class DBEngine
{
	/**
	 * Passed unchanged to every manager this class creates.
	 */
	private Context context;
	
	private FavoritePlaceMgr mFavoritePlaceMgr;
	private RecentSearchMgr mRecentSearchMgr;
	private SearchHistoryMgr mSearchHistoryMgr;
	private PlaceMessageMgr mPlaceMsgMgr;
	private RasterMapCacheMgr mCacheMapMgr;
	
	DBEngine(Context contxt)
	{
		this.context = contxt;
	}
	
	public FavoritePlaceMgr getFavoritePlaceManager()
	{
		// A null field means the manager hasn't been requested yet; later calls skip construction
		// and share the one instance.
		if (mFavoritePlaceMgr == null)
		{
			mFavoritePlaceMgr = new FavoritePlaceMgr(context);
		}
		
		return mFavoritePlaceMgr;
	}
	
	public RecentSearchMgr getRecentSearchMgr()
	{
		if (mRecentSearchMgr == null)
		{
			mRecentSearchMgr = new RecentSearchMgr(context);
		}
		
		return mRecentSearchMgr;
	}
	
	public SearchHistoryMgr getSearchHistoryMgr()
	{
		if (mSearchHistoryMgr == null)
		{
			mSearchHistoryMgr = new SearchHistoryMgr(context);
		}
		
		return mSearchHistoryMgr;
	}
	
	public PlaceMessageMgr getPlaceMsgMgr()
	{
		if (mPlaceMsgMgr == null)
		{
			mPlaceMsgMgr = new PlaceMessageMgr(context);
		}
		return mPlaceMsgMgr;
	}
	
	public RasterMapCacheMgr getCacheMapMgr()
	{
		if (mCacheMapMgr == null)
		{
			mCacheMapMgr = new RasterMapCacheMgr(context);
		}
		return mCacheMapMgr;
	}
}
