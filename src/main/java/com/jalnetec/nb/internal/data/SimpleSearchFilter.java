package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

public class SimpleSearchFilter extends SearchFilter {
    
    public SimpleSearchFilter(String resultStyle) {
        searchFilters = new Vector();
        this.resultStyle = resultStyle;
    }

    /**
     * Rebuilds pairs from the "pair" children in document order, and the result style from a
     * "result-style" child. Only key and value are read, so section, type and the transient
     * marker that TPSUtil.buildTPS may write are not restored.
     */
    public SimpleSearchFilter(com.jalnetec.tps.TPSElement filter) {
        Enumeration e = filter.enumChildren("pair");
        while(e.hasMoreElements()) {
            TPSElement pairElement = (TPSElement) e.nextElement();
            String key = tpsstr.get(pairElement, "key");            
            String value = tpsstr.get(pairElement, "value");
            addSearchPair(new Pair(key, value));
        }
        TPSElement resultStyleElement = tpschild.getone(filter, "result-style");
        if (resultStyleElement != null) {
            resultStyle = tpsstr.get(resultStyleElement, "key");
        }
    }
}
