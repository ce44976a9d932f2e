/*
 * Reposts the unread-SMS notification when the stored unread count is above zero, and does nothing
 * otherwise.
 */
package com.jalnetec.app.atlasbook.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.UiUtilities;

/**
 * Shows the unread SMS notification again when there are unread messages.
 */
public class BootupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int count = PreferenceEngine.getInstance(context).getUnReadSmsCount();
        if (count > 0) {
            // Called only for its side effect; the return value is discarded, and the notification
            // call that follows takes no context of its own.
            UiEngine.getInstance(context);
            UiUtilities.showBootUpSmsNotification();
        }
    }
}
