/*
 * Turns proxmatch elements from a proximity search reply into POI objects and collects them into
 * search results. parsePOIs chooses the fuel path for the whole reply when it has a
 * fuel-price-summary; otherwise getLocalSearchPOI decides for each match whether it is fuel or
 * plain. Each POI gets its place from DataPlace, its distance from the match, and an optional
 * search filter. Fuel, venue and plain POIs also get enhanced data. Every POI added to a result
 * gets a SearchInfo carrying the request's query id and its zero-based position.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.fuel.internal.FuelSearchResultImpl;
import com.jalnetec.nb.search.internal.EnhancedPOIDataImpl;
import com.jalnetec.nb.search.internal.PaidSearchCookie;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.nb.search.poi.internal.POISearchResultImpl;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

public class DataProxMatch {

	public static POI getLocalSearchPOI(TPSElement proxMatch) {
		// If we have fuel price for any of these places, then it is a fuel search result...
		POI poi;
		TPSElement placeElement = tpschild.getone(proxMatch, "place");
		// The choice is made per match: a place with a fuel-product child is parsed as a fuel POI
		// even when the reply has no fuel summary.
		if (tpschild.exists(placeElement, "fuel-product"))
			poi = getFuelSearchPOI(proxMatch);
		else {
			poi = new POI(DataPlace.getPlace(placeElement), getDistanceFromProxMatch(proxMatch));
			poi.setEnhancedData(getEnhancedPOI(proxMatch));
			updateSearchFilterFromProxMatch(proxMatch, poi);
		}
		return poi;
	}

	public static FuelPOI getFuelSearchPOI(TPSElement proxMatch) {
		FuelPOI poi = new FuelPOI(DataPlace.getFuelPlace(tpschild.getone(proxMatch, "place")),
				getDistanceFromProxMatch(proxMatch));
		poi.setEnhancedData(getEnhancedPOI(proxMatch));
		updateSearchFilterFromProxMatch(proxMatch, poi);
		return poi;
	}

	public static EventPOI getVenueSearchPOI(TPSElement proxMatch) {
		EventPOI poi = new EventPOI(DataPlace.getEventPlace(tpschild.getone(proxMatch, "place")),
				getDistanceFromProxMatch(proxMatch));
		poi.setEnhancedData(getEnhancedPOI(proxMatch));
		updateSearchFilterFromProxMatch(proxMatch, poi);
		return poi;
	}

    /**
     * Traffic and weather POIs get no enhanced data, unlike the fuel, venue and plain ones.
     */
    public static TrafficIncidentPOI getTrafficPOI(TPSElement proxMatch){
        TrafficIncidentPOI poi = new TrafficIncidentPOI(DataPlace.getTrafficIncidentPlace(tpschild.getone(proxMatch, "place")),
                getDistanceFromProxMatch(proxMatch));
        updateSearchFilterFromProxMatch(proxMatch, poi);
        return poi;
    }

    public static WeatherPOI getWeatherSearchPOI(TPSElement proxMatch){
        WeatherPOI poi = new WeatherPOI(DataPlace.getWeatherPlace(tpschild.getone(proxMatch, "place")),
                getDistanceFromProxMatch(proxMatch));
        updateSearchFilterFromProxMatch(proxMatch, poi);
        return poi;
    }

	private static double getDistanceFromProxMatch(TPSElement proxMatch) {
		// The distance attribute is read as a float and widened to double.
		return tpsfloat.get(proxMatch, "distance");
	}

	private static void updateSearchFilterFromProxMatch(TPSElement proxMatch, POI poi) {
		TPSElement filter = tpschild.getone(proxMatch, "search-filter");
		// Without a search-filter child the POI's filter is left untouched.
		if(filter != null ){
            SearchFilter searchFilter = new SimpleSearchFilter(filter);
            poi.setSearchFilter(searchFilter);
        }
	}

	public static EnhancedPOIData getEnhancedPOI(TPSElement proxMatch) {
		// The premium and enhanced flags are stored only when poi-content exists; without it the
		// method returns null even if those children are present.
		boolean isPremium = tpschild.exists(proxMatch, "premium-placement");
		boolean isEnhanced = tpschild.exists(proxMatch, "enhanced-poi");

		EnhancedPOIDataImpl enhancedPOI = null;

		TPSElement poiContent = tpschild.getone(proxMatch, "poi-content");
		if (poiContent != null) {
			enhancedPOI = new EnhancedPOIDataImpl();
			enhancedPOI.setEnhanced(isEnhanced);
			enhancedPOI.setPremium(isPremium);

			// Parse the POI content...
			enhancedPOI.setID(tpsstr.get(poiContent, "id"));

			// Get the formatted text...
			enhancedPOI.setFormattedText(DataEvent.getFormattedText(tpschild.getone(poiContent, "formatted-text")));

			// Get all the data pairs...
			Enumeration dataPairs = poiContent.enumChildren("pair");
			// Each pair becomes a key/value Pair in document order.
			while (dataPairs.hasMoreElements()) {
				TPSElement pairElement = (TPSElement) dataPairs.nextElement();
				enhancedPOI.addDataPair(new Pair(tpsstr.get(pairElement, "key"), tpsstr.get(pairElement, "value")));
			}

			// Overall Rating
			TPSElement rating = tpschild.getone(poiContent, "overall-rating");
			// Rating values are set only with an overall-rating child, and setHasRating marks that
			// they were supplied.
			if (rating != null) {
				enhancedPOI.setHasRating(true);
				enhancedPOI.setAverageRating((float) tpsdouble.get(rating, "average-rating"));
				enhancedPOI.setRatingCount((int) tpsuint.get(rating, "rating-count"));
			}

			// Tag line
			TPSElement tag = tpschild.getone(poiContent, "tagline");
			if (tag != null)
				enhancedPOI.setTagLine(tpsstr.getsafe(tag, "text"));

			// Paid search cookie
			TPSElement cookie = tpschild.getone(poiContent, "golden-cookie");
			if (cookie != null) {
				PaidSearchCookie psCookie = new PaidSearchCookie();
				// The state is read raw with getAttr, while the provider id goes through tpsstr.
				psCookie.state = cookie.getAttr("state");
				psCookie.providerID = tpsstr.get(cookie, "provider-id");
				enhancedPOI.setCookie(psCookie);
			}
		}

		return enhancedPOI;
	}
	
	public static FuelSearchResultImpl parseFuelPOIs(TPSElement reply, ProxPOISearchRequest request){
		FuelSearchResultImpl fsResult = new FuelSearchResultImpl();
		Enumeration proxMatchEnum = reply.enumChildren("proxmatch");
		FuelPOI poi;
		// Indexes run from 0 in reply order, so the third match gets unique id 2.
		int resultIndex = 0;
		while ( proxMatchEnum.hasMoreElements() ) {
        	poi = DataProxMatch.getFuelSearchPOI( (TPSElement) proxMatchEnum.nextElement() );
        	poi.setSearchInfo( makeSearchInfo(request, resultIndex++) );
            fsResult.addPOI(poi);  
		}
		// The summary is read after all POIs, and it sets the result's average and low fuel from
		// the summary's flagged products.
		DataFuel.addFuelSummary(reply, fsResult);	
		return fsResult;
	}
	
	public static POISearchResultImpl parsePOIs(TPSElement reply, ProxPOISearchRequest request) {
		POISearchResultImpl lsResult;
		// Process results...
        if(tpschild.exists(reply, "fuel-price-summary")){
        	lsResult = parseFuelPOIs(reply, request);
        }
        else{
        	lsResult = new POISearchResultImpl();
	        POI poi;
	        Enumeration proxMatchEnum = reply.enumChildren("proxmatch");
	        int resultIndex = 0;
			while ( proxMatchEnum.hasMoreElements() ) {
	        	poi = DataProxMatch.getLocalSearchPOI( (TPSElement) proxMatchEnum.nextElement() );
	        	poi.setSearchInfo( makeSearchInfo(request, resultIndex++) );
	            lsResult.addPOI(poi);

	        }
       }
        return lsResult;
	}
	
	/**
	 * The search id comes from the request, and the unique id is the result's position in the
	 * reply.
	 */
	public static SearchInfo makeSearchInfo(ProxPOISearchRequest searchRequest, int resultIndex) {
		SearchInfo searchInfo = new SearchInfo();
		searchInfo.setSearchID( searchRequest.getSearchQueryID() );
		searchInfo.setUniqueID( resultIndex );
		return searchInfo;
	}
}
