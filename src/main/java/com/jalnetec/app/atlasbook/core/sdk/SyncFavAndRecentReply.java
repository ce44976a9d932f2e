package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Favorites and recents sync reply: the items synced of each kind, and which lists the server
 * reported full (0 recents, 1 favorites).
 */
public class SyncFavAndRecentReply implements ISdkReply {
    private int mFavoriteCount;
    private int mRecentCount;
    private Integer[] mFullFlag;

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        mFavoriteCount = favoriteCount;
    }

    public int getRecentCount() {
        return mRecentCount;
    }

    public void setRecentCount(int recentCount) {
        mRecentCount = recentCount;
    }

    public Integer[] getFullFlag() {
        return mFullFlag;
    }

    public void setFullFlag(Integer[] fullFlag) {
        mFullFlag = fullFlag;
    }

    public int getType() {
        return 1015;
    }
}
