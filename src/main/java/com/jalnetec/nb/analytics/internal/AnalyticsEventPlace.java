package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.search.internal.PaidSearchCookie;

/**
 * Place details attached to a place event or to a route request's origin and destination.
 */
public class AnalyticsEventPlace {

    private String id;

    private boolean premiumPlacement;

    private boolean enhancedPOI;

    private Object goldenCookie;
    
    private int searchQueryEventId;
    
    /**
     * Defaults to true; readEventPlace always overwrites it.
     */
    private boolean gpsBased = true;

    public boolean isGpsBased() {
        return gpsBased;
    }

    public void setGpsBased(boolean gpsBased) {
        this.gpsBased = gpsBased;
    }

    public Object getGoldenCookie() {
        return goldenCookie;
    }

    /**
     * Accepts only PaidSearchCookie; null is rejected too, so once a cookie is set it cannot be
     * cleared. AnalyticsEvent casts the cookie on write and depends on this check.
     */
    public void setGoldenCookie(Object goldenCookie) {
        if (!(goldenCookie instanceof PaidSearchCookie)) {
            throw new IllegalArgumentException("Invalid cookie type");
        }
        this.goldenCookie = goldenCookie;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPremiumPlacement() {
        return premiumPlacement;
    }

    public void setPremiumPlacement(boolean premiumPlacement) {
        this.premiumPlacement = premiumPlacement;
    }

    public boolean isEnhancedPOI() {
        return enhancedPOI;
    }

    public void setEnhancedPOI(boolean enhancedPOI) {
        this.enhancedPOI = enhancedPOI;
    }

    public int getSearchQueryEventId() {
        return searchQueryEventId;
    }

    public void setSearchQueryEventId(int searchQueryEventId) {
        this.searchQueryEventId = searchQueryEventId;
    }
    
}
