/*
 * Callback taking one flag that tells whether the device is roaming.
 */
package com.jalnetec.app.atlasbook.roaming;

public interface IRoamingListener {
    public void roamingStatusChanged(boolean isRoaming);    
}
