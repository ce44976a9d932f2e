/*
 * Keeps search results in memory as one cache entry per search type, each reached through an
 * integer key handed back to the UI. SDK replies enter through handleReply and ready-made tables
 * through saveCache; operation 1 starts a fresh entry, and any other operation appends to the
 * type's current entry. ResultParser copies each reply kind into the entry's index-keyed table.
 * Two shared maps, key to entry and type to key, are kept in step, and a new entry for a type
 * first drops the old one. ResultCacheInfo also holds the highlight and pages its items ten at a
 * time for display.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchReply;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventPlace;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.geocode.GeocodeInformation;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

import java.util.ArrayList;
import java.util.Hashtable;

public class CacheManager {

    /**
     * Same value that removePrevResult writes into the type-to-key map to mark a type whose entry
     * was dropped.
     */
    public static final int NULL_KEY = -1;

    /**
     * Returned instead of a real key when the entry is missing or empty, and by getKeyFromType for
     * a type that was never cached.
     */
    public static final int NO_RESULT_KEY = -999;

    /**
     * Key counter starting at 0; generalNewKey increments before returning, so issued keys start
     * at 1 and stay apart from -1 and -999.
     */
    private Integer KEY_VALUE = new Integer(0);

    /**
     * Static helpers that copy one reply kind into an entry's result table. Most write at indexes
     * from the current size upward, so later pages extend the table without gaps.
     */
    private static class ResultParser {
        final static String TAG = "CacheManager";

        /**
         * With 10 items cached and a reply of 10, POIs land at indexes 10..19, and i - prevCount
         * maps each back to reply index 0..9.
         */
        static void parseBusinessResult(ResultCacheInfo cache, LocalSearchReply reply) {
            POISearchInformation result = reply.getResult();
            int count = result.getResultCount();
            Nimlog.i(TAG, "reply count " + count);
            int prevCount = cache.getResultData().size();
            for (int i = prevCount; i < count + prevCount; i++) {
                POI poi = result.getPOI(i - prevCount);
                cache.getResultData().put(i, poi);
            }
        }

        /**
         * Stations are stored before the extras, so if the average or low price cannot be read the
         * stations stay cached and parseResult catches the exception. LOCAL_SEARCH is set false
         * here; the type 0 path in parseResult overwrites it with true.
         */
        static void parseFuelResult(ResultCacheInfo cache, FuelSearchReply reply) {
            FuelSearchInformation result = reply.getResult();
            int count = result.getResultCount();
            Nimlog.i(TAG, "gas reply count " + count);
            int prevCount = cache.getResultData().size();
            for (int i = prevCount; i < count + prevCount; i++) {
                FuelPOI poi = (FuelPOI) result.getPOI(i - prevCount);
                cache.getResultData().put(i, poi);
            }
            cache.putExtra("LOCAL_SEARCH", false);
            cache.putExtra("FULE_SEARCH_AVG", result.getAverage().getFuelPrice().getValue());
            cache.putExtra("FULE_SEARCH_LOW", result.getLow().getFuelPrice().getValue());
            String currency = Utilities.getCurrencySymbolByCode(result.getLow().getFuelPrice()
                    .getCurrency());
            cache.putExtra("FULE_SEARCH_CURRENCY", currency);
        }

        /**
         * Stores EventContent items, counted with getEventCount, after the existing ones.
         */
        static void parseMovieResult(ResultCacheInfo cache, EventSearchReply reply) {
            EventSearchInformation result = reply.getResult();
            int count = result.getEventCount();

            Nimlog.i(TAG, "movie reply count " + count);
            int prevCount = cache.getResultData().size();
            for (int i = prevCount; i < count + prevCount; i++) {
                EventContent content = result.getEventContent(i - prevCount);
                cache.getResultData().put(i, content);
            }
        }

        /**
         * Uses the live table size as each key, which appends in the same way as the prevCount
         * loops.
         */
        static void parseEventResult(ResultCacheInfo cache, EventSearchReply reply) {
            EventSearchInformation result = reply.getResult();
            int count = result.getEventSummaryCount();
            Nimlog.i(TAG, "event summary count " + count);
            for (int i = 0; i < count; i++) {
                EventSummary summary = result.getSummary(i);
                cache.getResultData().put(cache.getResultData().size(), summary);
            }
        }

        /**
         * Flattens venues into one ExtendedEvent per event, carrying its venue and that venue's
         * distance. When the reply is a request for an event POI, the return stops both loops
         * after the first event is stored, so only one entry is added.
         */
        static void parseVenueResult(ResultCacheInfo cache, EventSearchReply reply) {
            EventSearchInformation result = reply.getResult();

            int poiCount = result.getPOICount();
            for (int i = 0; i < poiCount; i++) {
                EventPOI ePOI = result.getPOI(i);

                EventPlace eventPlace = ePOI.getEventPlace();

                int eventsCount = eventPlace.getEventsCount();

                for (int j = 0; j < eventsCount; j++) {

                    Event event = eventPlace.getEvent(j);

                    if (reply.isRequestForEventPOI()) {

                        ExtendedEvent extendEvent = new ExtendedEvent(event, eventPlace, ePOI
                                .getDistance());

                        cache.getResultData().put(cache.getResultData().size(), extendEvent);

                        return;

                    } else {

                        ExtendedEvent extendEvent = new ExtendedEvent(event, eventPlace, ePOI
                                .getDistance());

                        cache.getResultData().put(cache.getResultData().size(), extendEvent);
                    }
                }
            }

        }

        /**
         * Stores the venue records themselves (EventPOI), counted with getPOICount, after the
         * existing items.
         */
        static void parseTheaterResult(ResultCacheInfo cache, EventSearchReply reply) {
            EventSearchInformation result = reply.getResult();
            int count = result.getPOICount();
            Nimlog.i(TAG, "reply count " + count);
            int prevCount = cache.getResultData().size();
            for (int i = prevCount; i < count + prevCount; i++) {
                EventPOI poi = result.getPOI(i - prevCount);
                cache.getResultData().put(i, poi);
            }
        }

        /**
         * Appends geocoded locations in reply order.
         */
        static void parseGeocodeResult(ResultCacheInfo cache, GeocodeReply reply) {
            GeocodeInformation result = reply.getResult();
            int count = result.getResultCount();
            int prevCount = cache.getResultData().size();
            for (int i = prevCount; i < count + prevCount; i++) {
                Location l = result.getLocation(i - prevCount);
                cache.getResultData().put(i, l);
            }
        }
        
        /**
         * The whole weather object goes to index 0 and replaces what was there, so appending
         * weather never grows the table.
         */
        static void parseWeatherResult(ResultCacheInfo cache, WeatherSearchReply reply) {
        	WeatherSearchInformation weatherSearchInformation = reply.getResult();
        	cache.getResultData().put(0, weatherSearchInformation);
        }
    }

    // single cache item
    public static class ResultCacheInfo {

        /**
         * first and last are 1-based inclusive bounds of the page last computed by a calculate
         * method; duration is its item count.
         */
        private int first;

        private int last;

        private int duration;

        /**
         * Keyed 0..size-1 when filled by the parsers or by append.
         */
        private Hashtable<Integer, Object> mResultData;

        /**
         * Read as a 0-based index by calculateRange: 9 falls on page 1..10 and 10 on page 11..20.
         */
        private int mCurrentHighLight;

        /**
         * Copied from each reply; needRequestMore combines it with the page position.
         */
        private boolean hasMore = false;

        /**
         * Created on first putExtra, so getExtra must handle a null table.
         */
        private Hashtable<String, Object> mExtra;

        private SearchParameters searchParam;

        private SearchInformation searchResult;
        
        /**
         * Set by parseResult to the search type that produced this entry.
         */
        private byte cacheType;

        public byte getCacheType() {
			return cacheType;
		}

		public void setCacheType(byte cacheType) {
			this.cacheType = cacheType;
		}

		/**
		 * Starts empty for replies parsed in place.
		 */
		ResultCacheInfo() {
            mResultData = new Hashtable<Integer, Object>();
        }

        /**
         * Uses the given table as-is; createNewCache passes saveCache's table straight in.
         */
        ResultCacheInfo(Hashtable<Integer, Object> data) {
            mResultData = data;
        }

        public Hashtable<Integer, Object> getResultData() {
            return mResultData;
        }

        public int getCurrentHighLight() {
            return mCurrentHighLight;
        }

        public void setCurrentHighLight(int currentHighLight) {
            this.mCurrentHighLight = currentHighLight;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        /**
         * Example with 25 items and highlight 23: first is 23 - 3 + 1 = 21, last is min(30, 25) =
         * 25, and duration is 5.
         */
        public int[] calculateRange() {
            first = mCurrentHighLight - mCurrentHighLight % 10 + 1;
            last = ((first + 10 - 1) > mResultData.size()) ? mResultData.size() : (first + 10 - 1);
            duration = last - first + 1;
            return new int[] {
                    first, last, duration
            };
        }

        /**
         * Continues after the previous last. With 25 items and last 20 it gives 21..25; if last
         * already equals the size, first becomes size + 1 and duration 0.
         */
        public int[] calculateNextRange() {
            first = last + 1;
            last = ((first + 10 - 1) > mResultData.size()) ? mResultData.size() : (first + 10 - 1);
            duration = last - first + 1;
            return new int[] {
                    first, last, duration
            };
        }

        /**
         * Steps back ten and clamps first at 1, so page 21..25 becomes 11..20.
         */
        public int[] calculatePrevRange() {
            first = ((first - 10) < 1) ? 1 : (first - 10);
            last = ((first + 10 - 1) > mResultData.size()) ? mResultData.size() : (first + 10 - 1);
            duration = last - first + 1;
            return new int[] {
                    first, last, duration
            };
        }

        /**
         * True only when the server has more and the current page ends at the last stored item,
         * for example page 11..20 of 20 items; further results are appended.
         */
        public boolean needRequestMore() {
            return hasMore && (last == mResultData.size());
        }

        public void setResultData(Hashtable<Integer, Object> resultData) {
            this.mResultData = resultData;
        }

        /**
         * Hashtable rejects null keys and values, so a null v throws NullPointerException.
         */
        public void putExtra(String k, Object v) {
            if (mExtra == null) {
                mExtra = new Hashtable<String, Object>();
            }
            mExtra.put(k, v);
        }

        /**
         * Null when nothing was ever stored or the key is absent.
         */
        public Object getExtra(String k) {
            return mExtra == null ? null : mExtra.get(k);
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

    /**
     * Key to entry; an entry leaves this map when its type is cleared or replaced.
     */
    private Hashtable<Integer, ResultCacheInfo> cacheKey_cacheData_mapping = new Hashtable<Integer, ResultCacheInfo>();
    /**
     * Type to its latest key; -1 means the type's entry was dropped but the type is still known.
     */
    private Hashtable<Byte, Integer> poiType_cachekey_mapping = new Hashtable<Byte, Integer>();

    CacheManager() {
    }

    /**
     * Resets the counter as well, so keys issued before the reset can be issued again afterwards.
     */
    public synchronized void clearAllCache() {
        cacheKey_cacheData_mapping.clear();
        poiType_cachekey_mapping.clear();
        synchronized (KEY_VALUE) {
            KEY_VALUE = new Integer(0);
        }
        Nimlog.i(this, "All caches has been clear.");
    }
    
    /**
     * Types are collected first because clearCache removes from the map, and removing during the
     * keySet loop would make its iterator throw ConcurrentModificationException.
     */
    public synchronized void clearNonMainViewCache() {
		ArrayList<Byte> needRemovedList = new ArrayList<Byte>();
		byte type;
		for (Byte b : poiType_cachekey_mapping.keySet()) {
			type = b.byteValue();
			// type 28 is kept together with the main view caches
			if (!isMainViewCache(type) && (type != 28)) {
				needRemovedList.add(b);
			}
		}
		
		for (Byte b : needRemovedList) {
			type = b.byteValue();
			clearCache(type);
		}
	}

    // main view caches use the types 21 to 25
    private boolean isMainViewCache(byte type) {
        return (type > 20) && (type < 26);
    }
    
    /**
     * Drops both the entry and the type mapping; an unknown type changes nothing.
     */
    public synchronized void clearCache(byte type) {
        Integer key = poiType_cachekey_mapping.get(type);
        if (key != null) {
            cacheKey_cacheData_mapping.remove(key);

        }
        poiType_cachekey_mapping.remove(type);
    }

    /**
     * Null for unknown keys, dropped entries and NO_RESULT_KEY.
     */
    public synchronized ResultCacheInfo readCache(int key) {
        ResultCacheInfo cache = cacheKey_cacheData_mapping.get(key);
        return cache;
    }

    /**
     * Does nothing when the key has no entry.
     */
    public synchronized void storeCurrentHighlight(
            int key, int highliight) {
        ResultCacheInfo cache = cacheKey_cacheData_mapping.get(key);
        if (cache != null) {
            cache.setCurrentHighLight(highliight);
        }

    }

    /**
     * Not synchronized itself; each helper it calls locks separately. The resulting key, or
     * NO_RESULT_KEY, is wrapped in a KeyReply and passed to the callback together with cmd.
     */
    void handleReply(int cmd, UiEngine.UiCallBack callback, ISdkReply.BaseSearchReply reply) {
        int key;
        // operation 1 starts a new result, anything else appends to it
        if (reply.getOperation() == 1) {
            key = newSearchResult(reply.getSearchType(), reply);
        } else {
            key = appendSearchResult(reply.getSearchType(), reply);
        }

        // An append that left the entry empty also reports NO_RESULT_KEY, though the entry itself
        // stays registered.
        if ((readCache(key) == null) || (readCache(key).getResultData() == null)
                || (readCache(key).getResultData().size() <= 0)) {
            key = NO_RESULT_KEY;
        }
        ISdkReply.KeyReply kp = new ISdkReply.KeyReply(key);
        callback.onStatusChanged(cmd, 6, new Object[] {
                0, kp
        });
    }

    /**
     * Same flow as handleReply for a table the caller already built; the key is returned instead
     * of sent through a callback.
     */
    public int saveCache(byte type, Hashtable<Integer, Object> data,
            short operation) {
        int key;
        if (operation == 1) {
            key = createNewCache(type, data);
        } else {
            key = appendToCache(type, data);
        }

        if ((readCache(key) == null) || (readCache(key).getResultData() == null)
                || (readCache(key).getResultData().size() <= 0)) {
            key = NO_RESULT_KEY;
        }
        return key;
    }

    /**
     * to remove prev cache with same type first.
     */
    private synchronized int createNewCache(byte type,
            Hashtable<Integer, Object> data) {
        // Unlike newSearchResult, an empty table is still registered and replaces the old entry;
        // saveCache then reports NO_RESULT_KEY for it.
        int key = generalNewKey();
        removePrevResult(type);
        ResultCacheInfo cache = new ResultCacheInfo(data);
        cacheKey_cacheData_mapping.put(key, cache);
        poiType_cachekey_mapping.put(type, key);
        Nimlog.i(this, "Create new cache for type " + type + " with new key "
                + key + " ,length " + cache.getResultData().size());
        return key;
    }

    private synchronized int appendToCache(byte type,
            Hashtable<Integer, Object> data) {
        int key;
        // A fresh entry is made in three cases: the type is unknown, its key is the -1 marker, or
        // the key has no entry.
        if (!poiType_cachekey_mapping.containsKey(type)) { // no cache for this
            // type
            key = createNewCache(type, data);
        } else {
            key = poiType_cachekey_mapping.get(type);
            if (key >= 0) { // a negative key means the cache has been removed
                ResultCacheInfo cache = cacheKey_cacheData_mapping.get(key);
                if (cache == null) {
                    key = createNewCache(type, data);
                } else {
                    append(cache, data);
                    Nimlog.i(this, "Result append to cache of type " + type
                            + " key " + key + " length "
                            + cache.getResultData().size());
                }
            } else {
                key = createNewCache(type, data);
            }
        }
        return key;
    }

    /**
     * Expects data keyed 0..count-1. With 10 cached items and 3 new ones, data.get(0..2) is stored
     * at 10..12; a missing index yields null, which Hashtable.put rejects with
     * NullPointerException.
     */
    private void append(ResultCacheInfo cache,
            Hashtable<Integer, Object> data) {
        int prevCount = cache.getResultData().size();
        int count = data.size();
        int index = 0;
        for (int i = prevCount; i < count + prevCount; i++) {
            cache.getResultData().put(i, data.get(index++));
        }
    }

    /**
     * Parses into a new entry before touching the maps. Only a non-empty result replaces the
     * type's previous entry; otherwise the old entry stays and the generated key goes unused.
     * Because parse errors are caught, a partly filled entry still counts as a result.
     */
    private synchronized int newSearchResult(byte type, ISdkReply.BaseSearchReply reply) {
        int key = generalNewKey();
        ResultCacheInfo cache = new ResultCacheInfo();
        cache.setSearchParam(reply.getSearchParam());
        cache.setSearchResult(reply.getSearchResult());
        parseResult(type, cache, reply);
        if (cache.getResultData().size() <= 0) { // no result found
            key = NO_RESULT_KEY;
        } else {
            removePrevResult(type);
            cache.setHasMore(reply.isHasMore());
            cacheKey_cacheData_mapping.put(key, cache);
            poiType_cachekey_mapping.put(type, key);

            Nimlog.i(this, "Create new cache for type " + type
                    + " with new key " + key + " ,length "
                    + cache.getResultData().size());
        }
        return key;
    }

    /**
     * On append, the latest reply's hasMore, parameters and result replace the entry's earlier
     * ones.
     */
    private synchronized int appendSearchResult(byte type, ISdkReply.BaseSearchReply reply) {
        int key;
        if (!poiType_cachekey_mapping.containsKey(type)) { // no cache for this
            key = newSearchResult(type, reply);
        } else {
            key = poiType_cachekey_mapping.get(type);
            if (key >= 0) { // a negative key means the cache has been removed
                ResultCacheInfo cache = cacheKey_cacheData_mapping.get(key);
                if (cache == null) {
                    key = newSearchResult(type, reply);
                } else {
                    parseResult(type, cache, reply);
                    cache.setHasMore(reply.isHasMore());
                    cache.setSearchParam(reply.getSearchParam());
                    cache.setSearchResult(reply.getSearchResult());
                    Nimlog.i(this, "Result append to cache of type " + type
                            + " key " + key + " length "
                            + cache.getResultData().size());
                }
            } else {
                key = newSearchResult(type, reply);
            }
        }
        return key;
    }

    /**
     * Dispatches on type and casts the reply to the matching kind; paired types such as 1 and 21
     * share a parser. Any exception, including a ClassCastException from a mismatched reply, is
     * logged, and items stored before it stay.
     */
    private void parseResult(byte type, ResultCacheInfo cache, ISdkReply reply) {
        try {
        	cache.setCacheType(type);
        	
            switch (type) {
            case 0:
                // A type 0 reply may carry fuel information; it is then wrapped in a
                // FuelSearchReply and parsed as fuel, and LOCAL_SEARCH is set true after the
                // parser's false.
                SearchInformation rel = ((ISdkReply.BaseSearchReply) reply)
                        .getSearchResult();
                if (rel instanceof FuelSearchInformation) {
                    ResultParser.parseFuelResult(cache, new FuelSearchReply(
                            (FuelSearchInformation) rel));
                    cache.putExtra("LOCAL_SEARCH", true);
                } else {
                    ResultParser.parseBusinessResult(cache,
                            (LocalSearchReply) reply);
                }
                break;
            case 1:
            case 21:
                ResultParser.parseFuelResult(cache, (FuelSearchReply) reply);
                break;
            case 2:
            case 22:
                ResultParser.parseMovieResult(cache, (EventSearchReply) reply);
                break;
            case 3:
            case 23:
                ResultParser.parseEventResult(cache, (EventSearchReply) reply);
                break;
            case 4:
            case 25:
                ResultParser.parseTheaterResult(cache, (EventSearchReply) reply);
                break;
            case 5:
                ResultParser.parseGeocodeResult(cache, (GeocodeReply) reply);
                break;
            case 6:
                ResultParser.parseVenueResult(cache, (EventSearchReply) reply);
                break;

            case 12:
            case 24:
                ResultParser.parseWeatherResult(cache, (WeatherSearchReply) reply);
                break;
            default:// no match type found
                Nimlog.e(this, "UNKNOWN type of " + type);

            }
        } catch (Exception e) {
            Nimlog.e(this, "Parse result error " + e.toString());
        }
    }

    /**
     * UI only care about latest result for each type. so the old result will be
     * removed.
     * 
     * @param type
     */
    private void removePrevResult(byte type) {
        // The type stays mapped to -1 instead of being removed, so later appends see the negative
        // key and start a fresh entry.
        try {
            if ((poiType_cachekey_mapping.size() > 0)
                    && poiType_cachekey_mapping.containsKey(type)) {
                int key = poiType_cachekey_mapping.get(type);
                if (key >= 0) { // a negative key means the cache has been removed
                    if (cacheKey_cacheData_mapping.get(key) == null) {
                        Nimlog.i(this, "No prev result to remove for type "
                                + type);
                    } else {
                        cacheKey_cacheData_mapping.remove(key);
                        poiType_cachekey_mapping.put(type, -1);
                        Nimlog.i(this, "Prev result has removed for type "
                                + type);
                    }
                } else {
                    Nimlog.i(this, "No prev result to remove for type " + type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks on the current counter object and returns the incremented value, so the first key
     * after a reset is 1.
     */
    private int generalNewKey() {
        synchronized (KEY_VALUE) {
            KEY_VALUE++;
            return KEY_VALUE;
        }
    }

    /**
     * Not synchronized; returns -1 for a type whose entry was dropped and NO_RESULT_KEY for a type
     * never seen.
     */
    public int getKeyFromType(byte type) {
        Integer key = poiType_cachekey_mapping.get(type);
        return (key != null) ? key : NO_RESULT_KEY;
    }
}
