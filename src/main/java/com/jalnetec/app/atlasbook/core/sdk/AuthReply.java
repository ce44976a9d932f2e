/*
 * Wraps an AuthInformation as an ISdkReply with type code 1012 and hands back the same object it
 * was given.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

public class AuthReply implements ISdkReply {
    private AuthInformation authInfo;

    public AuthReply(AuthInformation authInfo) {
        this.authInfo = authInfo;
    }

    public AuthInformation getAuthInfo() {
        return this.authInfo;
    }

    @Override
    public int getType() {
        return 1012;
    }
}
