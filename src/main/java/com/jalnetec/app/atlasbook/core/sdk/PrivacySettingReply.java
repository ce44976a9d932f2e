/*
 * Reply carrying a profile/privacy settings result, reported under type 1017. It keeps the result
 * in its own field rather than in the base class's search-result slot.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

public class PrivacySettingReply extends ISdkReply.BaseSearchReply {

    private static final int TYPE = 1017;
    private ProfileInformation mResult ;
    
    public PrivacySettingReply(ProfileInformation profileSettingResult) {
        mResult=profileSettingResult;
    }
  
    @Override
    public int getType() { 
        return TYPE ;
    }

    /**
     * Returns the object given to the constructor or to the latest setResult call.
     */
    public ProfileInformation getResult() {
        return mResult ; 
    }

    public void setResult(ProfileInformation profileSettingResult) {
        mResult = profileSettingResult ; 
    }
}
