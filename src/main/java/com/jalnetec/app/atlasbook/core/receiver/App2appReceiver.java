/*
 * Routes a received broadcast by its action. The internal SMS action, matched ignoring case,
 * clears the saved unread-SMS state and its notification. It then opens a message screen if the
 * app is running, or cold-starts StartupScreen with the unread count. Any other action either
 * opens the roaming prompt, forwarding every extra of the broadcast, or splits the "context" extra
 * on '&' and hands the parts to the app invocation controller.
 */
package com.jalnetec.app.atlasbook.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.roaming.RoamingPromptionActivity;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.util.StringUtil;

public class App2appReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.nim.navbuilder.internal.sms")) {
            // A missing count extra yields 0, which sends creatIntent down its
            // PlaceMsgShareActivity branch.
            int unReadSmsCount = intent.getIntExtra("sms_count_startupscreen", 0);
            Intent toStartUp = new Intent();
            
            // Both saved unread values are zeroed and the notification is cancelled before either
            // branch opens a screen, so both paths leave the same cleared state.
            PreferenceEngine.getInstance(context).saveUnReadSmsContent(0, 0);
            UiUtilities.cancelSmsNotification(context);
            
            if(UiUtilities.isAppRunning(context)){
                // Uses the engine's application context; creatIntent adds FLAG_ACTIVITY_NEW_TASK,
                // which starting an activity from a non-activity context requires.
                UiEngine.getInstance().getAppContenxt().startActivity(creatIntent(context, unReadSmsCount));
            } else {
                // Cold-start path: the MAIN action and LAUNCHER category make the intent look like
                // a launcher tap, and the two extras carry the SMS flag and count to
                // StartupScreen.
                toStartUp.setClass(context, StartupScreen.class);
                toStartUp.putExtra("sms_start_startupscreen", true);
                toStartUp.putExtra("sms_count_startupscreen",
                        unReadSmsCount);
                toStartUp.addCategory(Intent.CATEGORY_LAUNCHER);
                toStartUp.setAction(Intent.ACTION_MAIN);
                toStartUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toStartUp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                toStartUp.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                
                context.startActivity(toStartUp);
            }
        } else {
            Context appContext = context.getApplicationContext();
            // The flag is true only when the stored roaming setting equals "0". The prompt opens
            // only if this holds and the device monitor also reports roaming.
            boolean roamingEnabled = PreferenceEngine
                    .getInstance(appContext).getRoamingSetting()
                    .equals("0");
            
            if (roamingEnabled && UiEngine.getInstance(appContext).getDeviceMonitorEngine().isRoamingState()) {
                Nimlog.i(this, "start roaming activity");
                Intent roamingIntent = new Intent(appContext,
                        RoamingPromptionActivity.class);
                roamingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                roamingIntent.putExtra("app2app_start_startupscreen", true);
                // putExtras copies all the original extras, including "context", onto the prompt's
                // intent, so the commands travel with it.
                roamingIntent.putExtras(intent);
                appContext.startActivity(roamingIntent);
            } else {
                String commands = intent.getStringExtra("context");
                // Without a "context" extra nothing is done. Otherwise a value such as "a&b" is
                // split on '&' into its parts before being dispatched.
                if (commands != null) {
                    UiEngine.getInstance(context).getAppInvocationController()
                            .handleAppCommands(
                                    StringUtil.split(commands, '&', true));
                }
            }
        }
    }
    
    /**
     * Picks the screen by count: 120 gives MsgBoxActivity with the inbox title and type 0, while 5
     * gives PlaceMsgShareActivity with the sync flag. REORDER_TO_FRONT brings an existing instance
     * of either activity forward instead of stacking a new one.
     */
    private Intent creatIntent(Context context,int unReadSmsCount){
        Intent intent = new Intent();
        if (unReadSmsCount >= 100.0) {
            intent.setClass(context, MsgBoxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("box_title", context.getString(R.string.IDS_INBOX));
            intent.putExtra("type", 0);
        } else {
            intent.setClass(context, PlaceMsgShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sync_new_message", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
