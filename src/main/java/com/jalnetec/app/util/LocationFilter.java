/*
 * Returns the held locations that a rule accepts, in list order. The list is kept by reference, so
 * each query sees its current contents.
 */
package com.jalnetec.app.util;

import com.jalnetec.nb.data.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the locations that a rule matches, in list order.
 */
public class LocationFilter {

    public interface MatchRule {
        boolean isMatched(Location location);
    }

    private List<Location> locations;

    public LocationFilter(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Builds a new list on each call; no match gives an empty list.
     */
    public List<Location> query(MatchRule rule) {
        List<Location> result = new ArrayList<Location>();
        for (Location location : locations) {
            if (rule.isMatched(location)) {
                result.add(location);
            }
        }
        return result;
    }
}
