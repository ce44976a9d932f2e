/*
 * Turns UI commands into SDK search requests or activity launches. Each handler takes a command
 * id, a positional data array and a UI callback. Search handlers build a request (reverse geocode,
 * geocode, fuel, local, weather, event, movie or theater) and pass it to postToSDKService, which
 * relays SDK status changes to the callback and sends finished replies through the cache manager.
 * When the condition asks for the current position, the handler first reports status 4, waits for
 * a GPS fix and builds the request inside the observer. Paging handlers rebuild context from a
 * cached result by key, open-list handlers start result activities with that key, and event, movie
 * and theater searches share the last used coordinates and where value.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.util.Log;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.GpsLocationReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchRequest;
import com.jalnetec.app.atlasbook.search.BusinessResultList;
import com.jalnetec.app.atlasbook.search.DetailViewActivity;
import com.jalnetec.app.atlasbook.search.EventPOIResultList;
import com.jalnetec.app.atlasbook.search.EventSummaryResultList;
import com.jalnetec.app.atlasbook.search.GasResultList;
import com.jalnetec.app.atlasbook.search.MovieResultList;
import com.jalnetec.app.atlasbook.search.TheaterResultList;
import com.jalnetec.app.atlasbook.search.WeatherResultActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.Location;
import com.jalnetec.pal.android.gps.IGpsObserver;

/**
 * Contains all search related implementations.
 */
public class SearchController {

    /**
     * Tag for the android Log lines that record the coordinates of each GPS-based query.
     */
    private final static String LOG_TAG = "SEARCH_CONTROLLER";
    private UiEngine engine;
    /**
     * Static, so these two fields are shared by every SearchController instance; they hold 0.0
     * until an event or movie search writes them, and are read back by where-3 event and movie
     * searches and by handleTheaterSearch.
     */
    private static double mLastUsedLantitude;
    private static double mLastUsedLongitude;
    /**
     * Instance field that starts at 0; event and movie searches record their where value here so a
     * later where-3 or theater search can restore it into its condition via setWhere.
     */
    private int mLastSearchWhere;

    /**
     * Package-private; the engine supplies the GPS engine, SDK connector, cache manager and
     * application context used by every handler.
     */
    SearchController(UiEngine engine) {
        this.engine = engine;
    }

    /**
     * Both entries are cast to Double and unboxed, so a null entry throws NullPointerException and
     * any other type throws ClassCastException.
     */
    void handleRevGeocode(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0]: latitude(double), data[1]: longitude(double)
        final RevGeocodeRequest req = new RevGeocodeRequest((Double) data[0], (Double) data[1]);
        postToSDKService(cmd, req, callback);
    }

    /**
     * data[0] must be a Location; it is handed unchanged to the GeocodeRequest.
     */
    void handleGeocode(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        final Location l = (Location) data[0];
        final GeocodeRequest req = new GeocodeRequest(l);
        postToSDKService(cmd, req, callback);
    }

    void handleFuelSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        // The condition decides the source of coordinates: a fresh GPS fix, or the latitude and
        // longitude already stored in the condition.
        if (sc.isNeedCurrentGPS()) {
            handleQuickFuelSearch(cmd, data, callback);
        } else {
            fuelSearch(cmd, data, callback);
        }
    }

    /**
     * Request gas from SDK Service with specified latitude, longitude and search
     * condition.
     */
    private void fuelSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        // Coordinates come from the condition, and the condition itself is passed along too.
        final FuelSearchRequest req = new FuelSearchRequest(sc.getLatitude(), sc.getLongitude(),
                sc);
        postToSDKService(cmd, req, callback);
    }

    void handleLocalSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        // Same split as fuel search: a GPS fix via handleMyPositionSearch, or the condition's own
        // coordinates via localSearch.
        if (sc.isNeedCurrentGPS()) {
            handleMyPositionSearch(cmd, data, callback);
        } else {
            localSearch(cmd, data, callback);
        }
    }

    void handleWeatherSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        int where = sc.getWhere();
        // where 1 waits for a GPS fix, and where 2 uses the condition's coordinates.
        switch (where) {
            case 1:
                handleQuickWeatherSearch(cmd, data, callback);
                break;
            case 2:
                weatherSearch(cmd, data, callback);
                break;
            default:
                // Any other where value only logs, and the callback gets no status at all for this
                // command.
                Nimlog.e(this, "Undefined switch case.");
        }

    }

    private void weatherSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        SearchCondition sc = (SearchCondition) data[0];
        // Mirrors fuelSearch, building a weather request from the coordinates held in the
        // condition.
        final WeatherSearchRequest req = new WeatherSearchRequest(sc.getLatitude(),
                sc.getLongitude(), sc);
        postToSDKService(cmd, req, callback);
    }

    /**
     * It will first acquire current lat/log then send a weather request with
     * condition.
     */
    private void handleQuickWeatherSearch(final int cmd, final Object[] data,
            final UiEngine.UiCallBack callback) {
        // notify outside status changing. start loading progress.
        callback.onStatusChanged(cmd, 4, null);

        // Status 4 has already gone to the callback before this call. Each quick handler passes
        // its own first argument here (1002 local, 1003 fuel, 1004 weather, 1005 event, 1009
        // movie), while all of them pass "localsearch".
        engine.getGPSEngine().getCurrentGPS(1004, "localsearch",
                new IGpsObserver() {

                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        // data[0] is read when the fix arrives, not when the search started; the
                        // array is captured by reference, so a change to data[0] made in between
                        // is seen here.
                        final SearchCondition sc = (SearchCondition) data[0];
                        Log.i(LOG_TAG, "query location:" + loc.getLatitude() + "," + loc.getLongitude());
                        WeatherSearchRequest req = new WeatherSearchRequest(loc.getLatitude(), loc
                                .getLongitude(), sc);
                        postToSDKService(cmd, req, callback);
                    }

                    @Override
                    public void onLocationError(int errType) {
                        // Error mapping, repeated in every GPS observer here: errType 1 gives
                        // status 0 with no payload, 2, 3 and 4 give status 3 with {0,
                        // NimExceptionReply} carrying codes 1001, 1005 and 1002, and any other
                        // value sends nothing.
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1002)) });
                        }
                    }

                });
    }

    /**
     * data must hold at least three entries: data[0] the condition, data[1] a non-null Boolean
     * (unboxed), and data[2] an optional Boolean.
     */
    void handleEventSearch(final int cmd, final Object[] data, UiEngine.UiCallBack callback) {

        final SearchCondition sc = (SearchCondition) data[0];
        final boolean isNew = (Boolean) data[1];
        // A null data[2] leaves the POI flag false.
        boolean requestForEventPOI = false;
        if (data[2] != null) {
            requestForEventPOI = (Boolean) data[2];
        }
        int where = sc.getWhere();
        // The where value is recorded before the GPS wait; the coordinates are stored only once
        // the fix arrives in handleQuickEventSearch.
        if (sc.isNeedCurrentGPS()) {
            mLastSearchWhere = sc.getWhere();
            handleQuickEventSearch(cmd, data, callback);
        } else {
            // where 3 ignores the condition's coordinates. Example: a prior search with where 2 at
            // (37.4, -122.1) followed by a where-3 search builds the request at 37.4, -122.1 with
            // the condition's where reset to 2, and the stored values stay as they were.
            if (where == 3) {
                final EventSearchRequest req = new EventSearchRequest(1005, mLastUsedLantitude,
                        mLastUsedLongitude, sc.setWhere(mLastSearchWhere));
                // setNewRequest and setRequestForEventPOI are chained and the resulting request is
                // the one posted.
                postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), callback);
            } else {
                // Any where other than 3 records its coordinates and where, which later where-3
                // event or movie searches and theater searches reuse.
                mLastUsedLantitude = sc.getLatitude();
                mLastUsedLongitude = sc.getLongitude();
                mLastSearchWhere = sc.getWhere();
                EventSearchRequest req = new EventSearchRequest(1005, sc.getLatitude(), sc
                        .getLongitude(), sc);
                postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI), callback);
            }
        }
    }

    /**
     * Same flow as handleEventSearch, with 1009 in place of 1005 and without the new-request or
     * POI flags; data[0] is the only entry read.
     */
    void handleMovieSearch(final int cmd, final Object[] data, UiEngine.UiCallBack callback) {

        final SearchCondition sc = (SearchCondition) data[0];
        int where = sc.getWhere();
        if (sc.isNeedCurrentGPS()) {
            mLastSearchWhere = sc.getWhere();
            handleQuickMovieSearch(cmd, data, callback);
        } else {
            // where 3 replays the stored coordinates and restores the stored where value into the
            // condition.
            if (where == 3) {
                EventSearchRequest req = new EventSearchRequest(1009, mLastUsedLantitude,
                        mLastUsedLongitude, sc.setWhere(mLastSearchWhere));
                postToSDKService(cmd, req, callback);
            } else {
                // These writes feed later where-3 and theater searches.
                mLastUsedLantitude = sc.getLatitude();
                mLastUsedLongitude = sc.getLongitude();
                mLastSearchWhere = sc.getWhere();
                EventSearchRequest req = new EventSearchRequest(1009, sc.getLatitude(), sc
                        .getLongitude(), sc);
                postToSDKService(cmd, req, callback);
            }
        }
    }

    /**
     * The condition's own coordinates are never used. The request takes the static coordinates and
     * the where last written by an event or movie search, which are 0.0, 0.0 and 0 if no such
     * search has run on this instance.
     */
    void handleTheaterSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {

        SearchCondition sc = (SearchCondition) data[0];
        EventSearchRequest req = new EventSearchRequest(1008, mLastUsedLantitude,
                mLastUsedLongitude, sc.setWhere(mLastSearchWhere));
        postToSDKService(cmd, req, callback);
    }

    void handleTheaterNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {

        // data[0] is the cache key; if no cache entry exists, the helper reports the error and
        // nothing is posted.
        EventSearchRequest req = new EventSearchRequest(1008);
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            // Request type 1 is used by every "next" handler and 2 by every "prev" handler.
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    void handleTheaterPrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {

    }

    /**
     * It will first acquire current lat/log then send a search request with
     * condition.
     */
    private void handleMyPositionSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        // Status 4 goes out before the GPS request, so the callback sees it before any location
        // result or error.
        callback.onStatusChanged(cmd, 4, null);

        engine.getGPSEngine().getCurrentGPS(1002, "localsearch",
                new IGpsObserver() {

                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        final SearchCondition sc = (SearchCondition) data[0];
                        Log.i(LOG_TAG, "query location:" + loc.getLatitude() + "," + loc.getLongitude());
                        // The request uses the fresh fix, while the rest of the search stays in
                        // the condition.
                        LocalSearchRequest req = new LocalSearchRequest(loc.getLatitude(), loc.getLongitude(), sc);
                        postToSDKService(cmd, req, callback);
                    }

                    @Override
                    public void onLocationError(int errType) {
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1002)) });
                        }
                    }

                });
    }

    /**
     * Request search from SDK Service with specified latitude, longitude and
     * search condition.
     */
    private void localSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Used when the condition does not need a GPS fix, so the coordinates it carries are taken
        // as given.
        final SearchCondition sc = (SearchCondition) data[0];
        final LocalSearchRequest req = new LocalSearchRequest(sc.getLatitude(), sc.getLongitude(),
                sc);
        postToSDKService(cmd, req, callback);
    }

    /**
     * It will first acquire current lat/log then send a search request with
     * condition.
     */
    private void handleQuickFuelSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        // Same sequence as handleMyPositionSearch, but the fix is turned into a FuelSearchRequest.
        callback.onStatusChanged(cmd, 4, null);

        engine.getGPSEngine().getCurrentGPS(1003, "localsearch",
                new IGpsObserver() {

                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        final SearchCondition sc = (SearchCondition) data[0];
                        Log.i(LOG_TAG, "query location:" + loc.getLatitude() + "," + loc.getLongitude());
                        FuelSearchRequest req = new FuelSearchRequest(loc.getLatitude(), loc
                                .getLongitude(), sc);
                        // Reached only after a fix; errors are reported by onLocationError below
                        // and post nothing.
                        postToSDKService(cmd, req, callback);
                    }

                    @Override
                    public void onLocationError(int errType) {
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1002)) });
                        }
                    }

                });
    }

    /**
     * GPS variant of event search; handleEventSearch has already stored the where value, and this
     * observer stores the coordinates.
     */
    private void handleQuickEventSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        callback.onStatusChanged(cmd, 4, null);

        engine.getGPSEngine().getCurrentGPS(1005, "localsearch",
                new IGpsObserver() {

                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        final SearchCondition sc = (SearchCondition) data[0];
                        // The flags are read from data at fix time, using the same rules as
                        // handleEventSearch: data[1] must be non-null, and a null data[2] means
                        // false.
                        final boolean isNew = (Boolean) data[1];
                        boolean requestForEventPOI = false;
                        if (data[2] != null) {
                            requestForEventPOI = (Boolean) data[2];
                        }
                        Log.i(LOG_TAG, "query location:" + loc.getLatitude() + "," + loc.getLongitude());
                        // Storing the fix lets a later where-3 event or movie search, or a theater
                        // search, reuse this position.
                        mLastUsedLantitude = loc.getLatitude();
                        mLastUsedLongitude = loc.getLongitude();
                        EventSearchRequest req = new EventSearchRequest(1005, loc
                                .getLatitude(), loc.getLongitude(), sc);
                        postToSDKService(cmd, req.setNewRequest(isNew).setRequestForEventPOI(requestForEventPOI),
                                callback);
                    }

                    @Override
                    public void onLocationError(int errType) {
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1002)) });
                        }
                    }

                });
    }

    /**
     * GPS variant of movie search; the where value was stored by handleMovieSearch before this
     * call.
     */
    private void handleQuickMovieSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        callback.onStatusChanged(cmd, 4, null);

        engine.getGPSEngine().getCurrentGPS(1009, "localsearch",
                new IGpsObserver() {

                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        final SearchCondition sc = (SearchCondition) data[0];
                        Log.i(LOG_TAG, "query location:" + loc.getLatitude() + "," + loc.getLongitude());
                        // The fix is stored in the shared static coordinates before the request is
                        // posted.
                        mLastUsedLantitude = loc.getLatitude();
                        mLastUsedLongitude = loc.getLongitude();
                        EventSearchRequest req = new EventSearchRequest(1009, loc
                                .getLatitude(), loc.getLongitude(), sc);
                        postToSDKService(cmd, req, callback);
                    }

                    @Override
                    public void onLocationError(int errType) {
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1005)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] {
                                    0,
                                    new NimExceptionReply(new NBException(1002)) });
                        }
                    }

                });
    }

    /**
     * data[0] is the detail type and data[1] the cache key; both must be non-null Integers.
     */
    void handleOpenDetailView(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        final Intent intent = new Intent(engine.getAppContenxt(), DetailViewActivity.class);
        // data[0]: detail type data[1]: key of cache
        int type = ((Integer) data[0]).intValue();
        intent.putExtra("SEARCH_DETAIL_TYPE", type);
        int key = ((Integer) data[1]).intValue();
        intent.putExtra("KEY_OF_CACHE", key);
        // Contact extras are added only when the array has exactly four entries and data[3] is
        // non-null; data[2] is then unboxed too, so it must also be a non-null Integer.
        if (data.length == 4 && data[3] != null) {
            // The phone number is stored as an int extra, taken straight from data[2].
            intent.putExtra("contact_phone_number", ((Integer) data[2]).intValue());
            intent.putExtra("contact_address_type", ((Integer) data[3]).intValue());
            intent.putExtra("location_from_contact", true);
        }
        engine.getAppContenxt().startActivity(intent);
    }

    void handleOpenDetailViewFromMap(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // The caller's own Intent is retargeted with setClass, so its extras pass unchanged to the
        // detail view and the caller's object is changed.
        final Intent intent = (Intent) data[0];
        intent.setClass(engine.getAppContenxt(), DetailViewActivity.class);
        engine.getAppContenxt().startActivity(intent);
    }

    void handleOpenBusinessList(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0]: key of cache(integer)
        int key = ((Integer) data[0]).intValue();
        final Intent intent = new Intent(engine.getAppContenxt(), BusinessResultList.class);
        intent.putExtra("KEY_OF_CACHE", key);
        engine.getAppContenxt().startActivity(intent);
    }

    void handleOpenGasList(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0]: key of cache(integer)
        int key = ((Integer) data[0]).intValue();
        // Same pattern as the business list, targeting the gas result list.
        final Intent intent = new Intent(engine.getAppContenxt(), GasResultList.class);
        intent.putExtra("KEY_OF_CACHE", key);
        engine.getAppContenxt().startActivity(intent);
    }

    void handleFuelNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // The request starts empty; its search parameters and previous result come from the cache
        // entry keyed by data[0].
        FuelSearchRequest req = new FuelSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    void handleFuelPrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Same as handleFuelNext but with request type 2.
        FuelSearchRequest req = new FuelSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(2);
            postToSDKService(cmd, req, callback);
        }
    }

    void handleSearchNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Local-search paging rebuilds its context from the cache exactly as fuel paging does.
        LocalSearchRequest req = new LocalSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    void handleSearchPrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Type 2 asks for the previous page of the cached local search.
        LocalSearchRequest req = new LocalSearchRequest();
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(2);
            postToSDKService(cmd, req, callback);
        }
    }

    /**
     * Start Activity of List and pass key of cache as data.
     */

    void handleOpenMovieList(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0] must be a non-null Integer cache key.
        int key = ((Integer) data[0]).intValue();

        final Intent intent = new Intent(engine.getAppContenxt(), MovieResultList.class);
        intent.putExtra("KEY_OF_CACHE", key);
        engine.getAppContenxt().startActivity(intent);
    }

    /**
     * Startup next request for movies.
     */
    void handleMovieNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // The 1009 passed here matches the value movie searches use in handleMovieSearch.
        EventSearchRequest req = new EventSearchRequest(1009);
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(1);
            postToSDKService(cmd, req, callback);
        }
    }

    /**
     * Copies the cached search parameters and result into req so the SDK can page from them. It
     * returns true on a hit; on a miss it returns false, and if a callback exists it logs and
     * reports status 3.
     */
    private boolean fillSearchContextInfoIntoRequest(int cmd, Object[] data, ISdkRequest.BaseSearchRequest req,
            UiEngine.UiCallBack callback) {
        int key = ((Integer) data[0]).intValue();
        CacheManager.ResultCacheInfo resultCache = engine.getCacheManager().readCache(key);
        if (resultCache != null) {
            req.setSearchParam(resultCache.getSearchParam());
            req.setSearchResult(resultCache.getSearchResult());
            return true;
        } else {
            // notify user there are no cached data
            if (callback != null) {
                NBException excp = new NBException(2);
                NimExceptionReply reply = new NimExceptionReply(excp);
                Nimlog.e(this, "Can't find cache with key:" + key);
                // This payload holds only the reply, unlike the two-entry {status, reply} arrays
                // sent by the GPS observers and postToSDKService.
                callback.onStatusChanged(cmd, 3, new Object[] { reply });
            }
            // With a null callback a cache miss is silent; the caller only sees the false return
            // and posts nothing.
            return false;
        }
    }

    /**
     * Startup previous request for movies.
     */
    void handleMoviePrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Uses the same cache lookup as handleMovieNext, with request type 2.
        EventSearchRequest req = new EventSearchRequest(1009);
        if (fillSearchContextInfoIntoRequest(cmd, data, req, callback)) {
            req.setRequestType(2);
            postToSDKService(cmd, req, callback);
        }
    }

    void handleOpenTheaterList(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // The theater list receives only the key and loads results from the cache.
        int key = ((Integer) data[0]).intValue();

        final Intent intent = new Intent(engine.getAppContenxt(), TheaterResultList.class);
        intent.putExtra("KEY_OF_CACHE", key);
        engine.getAppContenxt().startActivity(intent);
    }

    void handleEventNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {

        // Unlike the other paging handlers, event paging reads no cache entry and sends only the
        // 1005 value and the request type.
        EventSearchRequest req = new EventSearchRequest(1005);
        req.setRequestType(1);
        postToSDKService(cmd, req, callback);
    }

    void handleEventPrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Same as handleEventNext with request type 2.
        EventSearchRequest req = new EventSearchRequest(1005);
        req.setRequestType(2);
        postToSDKService(cmd, req, callback);
    }

    void handleOpenEventList(int cmd, Object[] data, UiEngine.UiCallBack callback) {

        int key = ((Integer) data[0]).intValue();
        // A cache miss skips everything, with no activity started and no callback.
        CacheManager.ResultCacheInfo cache = engine.getCacheManager().readCache(key);

        if (cache != null) {
            final Intent intent = new Intent();
            // The first cached item picks the screen: an EventSummary opens the summary list, and
            // anything else opens the POI list.
            if (cache.getResultData().get(0) instanceof EventSummary) {
                intent.setClass(engine.getAppContenxt(), EventSummaryResultList.class);
            } else {
                intent.setClass(engine.getAppContenxt(), EventPOIResultList.class);
            }
            intent.putExtra("KEY_OF_CACHE", key);
            engine.getAppContenxt().startActivity(intent);
        }
    }

    void handleOpenAddressList(int cmd, Object[] data, UiEngine.UiCallBack callback) {

    }

    void handleAddressSearchNext(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Address paging builds a bare GeocodeRequest with only the request type set.
        final GeocodeRequest req = new GeocodeRequest();
        req.setRequestType(1);
        postToSDKService(cmd, req, callback);
    }

    void handleAddressSearchPrev(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // Type 2 requests the previous page of addresses.
        final GeocodeRequest req = new GeocodeRequest();
        req.setRequestType(2);
        postToSDKService(cmd, req, callback);
    }

    void readDataCache(int cmd, Object[] data, UiEngine.UiCallBack callback) {
    }

    void openWeatherResult(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0] and data[1] must be Doubles and data[2] an Integer; the casts unbox them so the
        // extras are stored as double and int.
        Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), WeatherResultActivity.class);
        intent.putExtra("SEARCH_CONDITION_LATITUDE", (double) (Double) data[0]);
        intent.putExtra("SEARCH_CONDITION_LONGITUDE", (double) (Double) data[1]);
        intent.putExtra("SEARCH_CONDITION_WHERE", (int) (Integer) data[2]);
        engine.getAppContenxt().startActivity(intent);
    }

    void openWeatherResultByKey(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), WeatherResultActivity.class);
        // Opens the same weather screen from a cache key instead of coordinates.
        intent.putExtra("KEY_OF_CACHE", (int) (Integer) data[0]);
        engine.getAppContenxt().startActivity(intent);
    }

    /**
     * The single path by which requests reach the SDK connector; every search, paging and cancel
     * handler ends here.
     */
    private void postToSDKService(final int cmd, ISdkRequest req, final UiEngine.UiCallBack callback) {
        if (callback != null) {
            // With a callback, each SDK status change passes through the listener below.
            engine.getSDKConnector().postRequest(req, new SdkRequestListener() {

                @Override
                public void requstStatusChanged(int id, int status, ISdkReply reply) {
                    // 6: request finished, the reply goes through the cache manager
                    if (id == 6) {
                        // The reply is cast to BaseSearchReply, so every request that ends with id
                        // 6 here must produce a reply of that type.
                        engine.getCacheManager().handleReply(cmd, callback, (ISdkReply.BaseSearchReply) reply);
                    } else {
                        // Other ids go to the UI as {Integer status, reply}, the same shape the
                        // GPS error paths use.
                        callback.onStatusChanged(cmd, id, new Object[] { new Integer(status), reply });
                    }
                }
            });
        } else {
            // Without a callback the request is still posted, but with a null listener no status
            // comes back.
            engine.getSDKConnector().postRequest(req, null);
        }
    }

    void handleCancelRequest(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        // data[0]: request object to cancel.
        ISdkRequest req = (ISdkRequest) data[0];
        // If the GPS engine is still waiting for a fix for this request's type, no SDK request
        // exists yet, so the GPS wait is cancelled; otherwise the request object is handed to
        // postToSDKService.
        if (!engine.getGPSEngine().isRecieving(req.getType())) {
            postToSDKService(cmd, req, callback);
        } else {
            engine.getGPSEngine().cancel(req.getType());
        }
    }

    void handleGetLanLat(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
        // callback is dereferenced at once, so it must not be null; no SDK request is involved at
        // all.
        callback.onStatusChanged(cmd, 4, null);
        engine.getGPSEngine().getCurrentGPS(1002, "localsearch",
                new IGpsObserver() {
                    @Override
                    public void onLocationChanged(android.location.Location loc) {
                        // The fix is wrapped and delivered directly as status 6 with {0, reply},
                        // bypassing the cache manager used for SDK replies.
                        final GpsLocationReply gpsLocationReply = new GpsLocationReply(loc);
                        callback.onStatusChanged(cmd, 6, new Object[] { 0,
                                gpsLocationReply });
                    }

                    @Override
                    public void onLocationError(int errType) {
                        // Same error mapping as the search observers, with the errType 3 and 4
                        // branches tested in a different order.
                        if (errType == 1) {
                            callback.onStatusChanged(cmd, 0, null);
                        } else if (errType == 2) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1001)) });
                        } else if (errType == 4) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1002)) });
                        } else if (errType == 3) {
                            callback.onStatusChanged(cmd, 3, new Object[] { 0,
                                    new NimExceptionReply(new NBException(1005)) });
                        }
                    }
                });

    }

}
