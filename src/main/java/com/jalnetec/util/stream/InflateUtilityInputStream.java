/*
 * Builds a UtilityInputStream whose reads are inflated through JZlib's ZInputStream when the
 * network configuration reports compression support, and passed through unchanged otherwise. The
 * static helper runs before super, and FilterUtilityInputStream then sends realread and close to
 * the chain it returns.
 */
package com.jalnetec.util.stream;

import com.jcraft.jzlib.ZInputStream;
import com.jalnetec.nb.internal.NBInternal;

import java.io.InputStream;

/******************************************************************************/
/**
 * UtilityInputStream that performs data decompression.
 * 
 */

public class InflateUtilityInputStream extends FilterUtilityInputStream
{

    /*========================================================================*/
    public InflateUtilityInputStream (UtilityInputStream wrappee)
    {
        super(javaROCKS(wrappee));
    }

    /*========================================================================*/
    private static UtilityInputStream javaROCKS
    (UtilityInputStream wrappee)
    {
        UtilityInputStream uis = null;
        // The configuration is checked once, here, so an existing stream keeps the chain it was
        // built with.
        if (NBInternal.getNBInternal().getNetworkConfig().supportsCompression())
        {
            /*
             * If compression is supported, use ZInputStream:
             * InputStreamFromUtility -> ZInputStream -> ProxyUtilityInputStream
             */
            InputStream dis = new InputStreamFromUtility(wrappee);
            InputStream dis2 = new ZInputStream(dis);
            
            uis = new ProxyUtilityInputStream(dis2);    // compressed
        }
        else
        {
            /*
             * If compression is NOT supported:
             * InputStreamFromUtility -> ProxyUtilityInputStream
             */
            InputStream dis = new InputStreamFromUtility(wrappee);
            uis = new ProxyUtilityInputStream(dis);    // NO compression
        }
        
        return uis;
    }

}
