/*
 * Converts result slices, search filters and key/value pairs to and from TPS elements.
 * buildTPS(SearchFilter) combines the other builders: it attaches one "pair" child per filter
 * entry in index order, then one "result-style" child. How a pair is encoded depends on
 * NBInternal's v5-client setting, while getPair reads back only key and value.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class TPSUtil {

    public static MutableTPSElement buildResultSliceTPS(ResultSlice resultSlice) {
        MutableTPSElement sre = new MutableTPSElement("sliceres");

        tpsint.set(sre, "start", resultSlice.getStart());
        tpsint.set(sre, "end", resultSlice.getEnd());
        tpsint.set(sre, "total", resultSlice.getTotal());
    
        return sre;
    }
    
    public static ResultSlice extractResultSlice(TPSElement sre) {
        ResultSlice rSlice = new ResultSlice();
        rSlice.setStart((int) tpsuint.get(sre, "start"));
        rSlice.setEnd((int) tpsuint.get(sre, "end"));
        rSlice.setTotal((int) tpsuint.get(sre, "total"));        
        return rSlice;
    }

    public static MutableTPSElement buildTPS(SearchFilter searchFilter) {
	MutableTPSElement searchFilterElement = new MutableTPSElement("search-filter");
	
	// The filter count bounds the loop, so an empty filter produces an element whose only child is
	// result-style.
	int filterSize = searchFilter.getFilterCount();
	for(int i=0; i<filterSize; i++) {
	    searchFilterElement.attach(buildTPS(searchFilter.getSearchPair(i)));
	}
	// The result style goes after all pairs, so in the element it always follows the pair
	// children.
	searchFilterElement.attach(buildResultStyleTPS(searchFilter.getResultStyle()));   
	return searchFilterElement;
    }

    public static MutableTPSElement buildTPS(Pair dataPair) {
	MutableTPSElement pair = new MutableTPSElement("pair");
	
	// Key and value are always attached
	tpsstr.set(pair, "key", dataPair.getKey());
	tpsstr.set(pair, "value", dataPair.getValue());

	// v5 clients also send section and type
	if (NBInternal.getNBInternal().isV5Client()) {
	    // Section and type are written only for v5 clients. The check runs for each pair, so the
	    // setting in effect at the time of the call decides the format.
	    tpsstr.set(pair, "section", dataPair.getSection());
	    tpsstr.set(pair, "type", dataPair.getType());
	    
	    // If applicable, add the "transient" element to mark
	    // the contents of the pair as transient.
	    if (dataPair.isTransientValue()) {
		pair.attach(new MutableTPSElement("transient"));
	    }
	}

	return pair;
    }
	
    public static Pair getPair(TPSElement dataPairElement) {
	// Restores only key and value, so section, type and the transient marker written by
	// buildTPS(Pair) are lost on the way back.
	return new Pair(tpsstr.get(dataPairElement, "key"), tpsstr.get(dataPairElement, "value"));
    }
    

    public static MutableTPSElement buildResultStyleTPS(String resultKey) {
	MutableTPSElement resultStyle = new MutableTPSElement("result-style");
	tpsstr.set(resultStyle, "key", resultKey);
        return resultStyle;
    }
}
