package com.jalnetec.ab.fileset.internal;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * A named file carried in a TPS element.
 *
 */

class TPSFile {
    /**
     * File path.
     */
    public String name;

    /**
     * File data.
     */
    public byte[] data;

    /**
     * Constructs a <code>TPSFile</code> from a TPS element.
     *
     * @param te element holding the file name and data
     */
    TPSFile(TPSElement te) {
        // The name and data attributes are read as-is. data is whatever array getAttr returns.
        this.name = tpsstr.get(te, "name");
        this.data = te.getAttr("data");
    }
}
