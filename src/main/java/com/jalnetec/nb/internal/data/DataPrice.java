/*
 * Reads a price element's value, currency and optional modtime into a Price.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Price;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;

public class DataPrice {
    
    public static Price getPrice(TPSElement priceElement){
        Price price = new Price();
        price.setValue(tpsdouble.get(priceElement, "value"));
        price.setCurrency(tpsstr.getsafe(priceElement, "currency"));
        // Without modtime the updated time keeps the Price default.
        if(priceElement.hasAttr("modtime"))
            price.setUpdatedTime(tpslong.get(priceElement, "modtime"));
        return price;
    }
    
}
