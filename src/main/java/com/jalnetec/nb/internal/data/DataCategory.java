/*
 * Maps the code and name attributes of a TPS category element to a Category and back. getCategory
 * and toTPS use the same two attribute names.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Category;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class DataCategory {
    static public Category getCategory(TPSElement e) {
        String code = tpsstr.getsafe(e, "code");
        String name = tpsstr.getsafe(e, "name");
        return new Category(code, name);
    }

    static public MutableTPSElement toTPS(Category cat) {
        MutableTPSElement catElement = new MutableTPSElement("category");

        tpsstr.set(catElement, "code", cat.getCode());
        tpsstr.set(catElement, "name", cat.getName());

        return catElement;
    }
}
