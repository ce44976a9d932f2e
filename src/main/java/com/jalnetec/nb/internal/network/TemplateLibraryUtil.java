/*
 * Gives networks one place to load their template library, by delegating to the static template
 * library loader.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.tps.StaticTemplateLibrary;
import com.jalnetec.tps.TemplateLibrary;

public class TemplateLibraryUtil {

    public static TemplateLibrary loadResource(INetwork netref) {
        return StaticTemplateLibrary.loadResource(netref);
    }
}
