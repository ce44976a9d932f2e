/*
 * Static UI helpers used across screens: a demo toast, a shake animation, view and dial intents,
 * simple alert dialogs, status-bar notifications for unread place messages, a running-task check
 * and contact lookup. Both notification methods post under NOTIFICATION_ID, so a new one replaces
 * the previous one and cancelSmsNotification removes either. Unread state goes through
 * PreferenceEngine: showSMSNotification computes a count and saves it with the total, and
 * showBootUpSmsNotification reads an unread count and content from there. Contact lookup picks the
 * legacy Contacts provider or ContactsContract at run time and reads the ContactsContract
 * constants by reflection.
 */
package com.jalnetec.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.search.Contact;
import com.jalnetec.app.atlasbook.share.NotificationMessageScreen;
import com.alvedor.ADR6300.R;

import java.lang.annotation.Annotation;
import java.util.List;

public class UiUtilities
{

    /**
     * Every notification posted in this class uses this id, so posting again replaces the earlier
     * notification instead of adding a second one.
     */
    public final static int NOTIFICATION_ID = 999;

    public static void showDemoToast(Context context)
    {
        Toast.makeText(context, "This action is not currently supported.", Toast.LENGTH_SHORT).show();
    }

    public static void shakeView(Context context, View view)
    {
        // The animation starts first and focus is requested afterwards; requestFocus has no effect
        // if the view is not focusable.
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(shake);
        view.requestFocus();
    }

    public static void goToUrl(Context context, String url)
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // startActivity throws ActivityNotFoundException if no installed app handles the parsed
        // URI.
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static void makeCall(Context context, String phoneNumber)
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // For example, 5551234 becomes tel:5551234.
        i.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(i);
    }

    public static void showAlertDialog(final Activity activity, // NO_UCD (used by anonymous classes) 
                                       int strResId,
                                       int fristButtonLabel,
                                       int secondButtonLabel)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(strResId);
        // A label id of 0 leaves that button out. The positive button finishes the activity, while
        // the negative button only dismisses the dialog.
        if (fristButtonLabel != 0) {
            dialogBuilder.setPositiveButton(fristButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    activity.finish();
                }
            });
        }

        if (secondButtonLabel != 0) {
            dialogBuilder.setNegativeButton(secondButtonLabel, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface arg0, int arg1)
                {
                    arg0.dismiss();
                }
            });
        }
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /*
     * the message notification on boot up
     */
    public static void showBootUpSmsNotification() {
    	// The context comes from UiEngine rather than from a caller, so this can run with no
    	// activity open.
    	Context context = UiEngine.getInstance().getAppContenxt();
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notif = new Notification();    	
	    String notifTitle = context.getString(R.string.IDS_PRODNAME);
	    notif.icon = R.drawable.atlasbook;    	
	    // Uses whatever sound the user has currently set as the default notification sound.
	    notif.sound = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);	    	    	
	    int count =  PreferenceEngine.getInstance(context).getUnReadSmsCount();		
	    // The same formatted unread-count string is used for the ticker here and for the expanded
	    // text below.
	    notif.tickerText = Utilities.formatString(context, R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, count);
		notif.when = System.currentTimeMillis();
		// FLAG_AUTO_CANCEL removes the notification from the status bar once the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent();
		intent.setAction("com.nim.navbuilder.internal.sms");
		// Setting the package limits delivery of the tap broadcast to receivers in this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("sms_count_startupscreen",
		PreferenceEngine.getInstance(context).getUnReadSmsContent());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
		// replaces its extras, so a tap delivers the latest unread content.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String text = Utilities.formatString(context, R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, count);
		notif.setLatestEventInfo(context, notifTitle,text,contentIntent);

		nm.notify(NOTIFICATION_ID, notif);
	}
    
    
    public static void cancelSmsNotification(Context context) {			    	    				
		NotificationManager nm =(NotificationManager) UiEngine.getInstance(context).getAppContenxt().getSystemService(Context.NOTIFICATION_SERVICE);			
		nm.cancel(NOTIFICATION_ID);							
	}
    

    /**
     * Unread count = inboxCount from the caller minus received place messages already in the local
     * database minus message ids saved for deletion. For example, 10 - 6 - 2 = 2. The result can
     * be zero or negative.
     */
    private static int calculate(Context ctx,int inboxCount){
    	int localInbox = UiEngine.getInstance(ctx).getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();    	    	
    	String[] placeMsgIds = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getDeletePlaceMessageIds();
    	int localRemove =0;
        if (placeMsgIds != null && placeMsgIds.length > 0) {
			localRemove = placeMsgIds.length;					
        }
        return  inboxCount - localInbox - localRemove;
    }
    

    /*
     * The message notification in other screen
     */
    public static void showSMSNotification(final String[] textArray,int tag) {
    	// textArray must have at least three entries: text, data and a total count. A shorter
    	// array throws before anything starts. A count that does not parse as an integer after
    	// trimming throws after the message screen has started and the sync state has been saved.
    	Context context = UiEngine.getInstance().getAppContenxt();

		Intent it = new Intent(context.getApplicationContext(),NotificationMessageScreen.class);
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
		// rather than from an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("notification_text", textArray[0]);
		it.putExtra("notification_data", textArray[1]);
		it.putExtra("notification_total_number", textArray[2]);
		context.getApplicationContext().startActivity(it);
  
		
		PreferenceEngine.getInstance(context).savePlaceMsgSyncState(true);
		
		
		String notifTitle = context.getString(R.string.IDS_PRODNAME);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification();		
		notif.icon = R.drawable.atlasbook;
		notif.sound = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);									
		// The notification is posted only for a positive count. For example, a total of 5 with 5
		// stored and none deleted gives 0, so nothing is posted, although the message screen has
		// already opened.
		int count = calculate(context,Integer.valueOf(textArray[2].trim()));		
		if(count > 0){		
			// Saves both the computed unread count and the raw total from textArray.
			PreferenceEngine.getInstance(context).saveUnReadSmsContent(count,Integer.valueOf(textArray[2].trim()));		
			notif.tickerText = Utilities.formatString(context, R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, count);
			notif.when = System.currentTimeMillis();
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
	
			Intent in = new Intent();	
			// Only tag 0 sets an action, the package and the count extra on the broadcast Intent;
			// any other tag leaves the Intent without them.
			switch (tag) {
				case 0:
					in.setAction("com.nim.navbuilder.internal.sms");
					in.setPackage(context.getPackageName());
					in.putExtra("sms_count_startupscreen",
							Integer.valueOf(textArray[2].trim()).intValue());
					break;
				default:
			}
			// As in the boot-up notification, request code 0 with FLAG_UPDATE_CURRENT makes this
			// broadcast replace the extras of any matching pending one.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,in, PendingIntent.FLAG_UPDATE_CURRENT);
			String text = "";
			if (count > 0) {
				text = Utilities.formatString(context,R.string.IDS_YOU_HAVE_UNREAD_MESSAGES, count);
			}
			notif.setLatestEventInfo(context, notifTitle, text, contentIntent);
			nm.notify(NOTIFICATION_ID, notif);
		}	
	}
        
    public static boolean isAppRunning(Context ctx)
    {
        ActivityManager tasksManager = (ActivityManager) UiEngine.getInstance(ctx).getAppContenxt()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 20 running tasks. The first task whose base activity is in the app's
        // package decides the result: true only if that base activity's class name contains
        // MainViewActivity. If no such task is found, the result is false.
        List<ActivityManager.RunningTaskInfo> taskList = tasksManager.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList) {
            String pkgName = runningTaskInfo.baseActivity.getPackageName();
            if (pkgName.equalsIgnoreCase("com.alvedor.ADR6300")) {
                return runningTaskInfo.baseActivity.getClassName().contains("MainViewActivity");
            }
        }
        return false;
    }

    public static AlertDialog getExitConfirmDialog(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Yes exits through MenuHelper.exitApp and No cancels the dialog.
        builder.setMessage(R.string.IDS_EXIT_PRODNAME)
            .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    MenuHelper.exitApp(activity);                    
                }
            }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
        // The dialog is created but not shown, so the caller must call show().
        return builder.create();
    }

    public static String[] getMovieFilterStringArr(Context context)
    {
    	// Three labels in fixed order (starting, genre, sort), each followed by the localized
    	// colon string.
    	String[] movieFilterStringArr = new String[] { context.getString(R.string.IDS_STARTING) + context.getString(R.string.IDS_COLON),
                context.getString(R.string.IDS_GENRE) + context.getString(R.string.IDS_COLON),
                context.getString(R.string.IDS_SORT) + context.getString(R.string.IDS_COLON) };
        		return movieFilterStringArr;
    }

    public static Contact getContactByPersion(Activity activity, int personId, int postalType){
    	// the legacy Contacts provider is used unless it is missing or marked deprecated
    	boolean isInclude = true;
    	try{
    		Class<?> c = Class.forName("android.provider.Contacts");
    		// @Deprecated is retained at run time, so getAnnotations sees it on platforms where
    		// the Contacts class carries it.
    		Annotation[] an = c.getAnnotations();
    		for (Annotation annotation : an) {
				Class<? extends Annotation> ac = annotation.annotationType();
				if(ac.getCanonicalName().equals("java.lang.Deprecated")){
					isInclude = false;
				}
			
			}
    		
    	}catch(ClassNotFoundException e){
    		isInclude = false;
    		
    	}
    	Contact contact = null;
		if(isInclude){
			// Either branch returns a non-null Contact, which has no name or phones set when no
			// matching data is found.
			contact = getLegacyContact(activity, personId, postalType);
		}else{
			contact = getContact(activity, personId, postalType);
		}
		
    	
		return contact;
    }
    
  	/**
  	 * The first query has no selection, so every contact row is scanned and its _ID compared with
  	 * personId. For the matching row, the name and address type are set, then the Data table is
  	 * queried for that contact's phone-type rows, adding each number with its type. Column names
  	 * and URIs are ContactsContract constants read by reflection.
  	 */
  	private static   Contact  getContact(Activity activity, int personId, int postalType){
    	Contact contact = new Contact(activity);
    	
    	
    	ContentResolver resolver = activity.getContentResolver();
    	
    	Uri CONTENT_URI = (Uri) getReflexiveContactInfo("android.provider.ContactsContract$Contacts",
    			"CONTENT_URI");
    	
    	Cursor cur = resolver.query(CONTENT_URI, null, null, null, null);
    	 
    	// An empty table skips the loop, giving a Contact with nothing set.
    	if(cur.getCount() > 0){
    		while(cur.moveToNext()){
    			String CONTACT_ID =(String) getReflexiveContactInfo("android.provider.ContactsContract$Contacts",
    			"_ID");
    			String strId = cur.getString(cur.getColumnIndex(CONTACT_ID));
    			// _ID is read as a string and parsed, so the comparison with personId is numeric.
    			int intId = Integer.parseInt(strId);
    			if(intId == personId){
    				String DISPLAY_NAME =(String)  getReflexiveContactInfo("android.provider.ContactsContract$Contacts",
    		    			"DISPLAY_NAME");
    				
    				String strName = cur.getString(cur.getColumnIndex(DISPLAY_NAME));
        			contact.setPersonName(strName);
        			contact.setAddressType(activity.getString(Utilities.getPostalTypeStringId(postalType)));
        			
        			String CONTACT_ID1 =(String)  getReflexiveContactInfo("android.provider.ContactsContract$Data",
        	    			"CONTACT_ID");
        			
        			String MIMETYPE =(String)  getReflexiveContactInfo("android.provider.ContactsContract$Data",
        	    			"MIMETYPE");
        			
        			
        			// Builds a selection of the form contact_id = ? AND mimetype = ?, with the
        			// contact id and phone MIME type bound through selectionArgs.
        			String selection =  CONTACT_ID1 + " = ? AND " +
        			MIMETYPE + " = ?";
        			
        			String CONTENT_ITEM_TYPE =(String)  getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$Phone",
        	    			"CONTENT_ITEM_TYPE");
        			String[] selectionArgs = new String[] { strId, CONTENT_ITEM_TYPE };
    				
        			CONTENT_URI =(Uri) getReflexiveContactInfo("android.provider.ContactsContract$Data","CONTENT_URI");

    				Cursor phoneCursor = resolver.query(CONTENT_URI, null, selection, selectionArgs, null);
    				while(phoneCursor.moveToNext()){
    					String NUMBER =(String) getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$Phone",
        		    			"NUMBER");
    					String strNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
    					String TYPE =(String)  getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$Phone",
        		    			"TYPE");
    					// The type column is read as a string and parsed to the int phone type
    					// that addPhone takes.
    					String strType = phoneCursor.getString(phoneCursor.getColumnIndex(TYPE));
    					contact.addPhone(Integer.parseInt(strType), strNumber);
    				}
    				phoneCursor.close();
    								
    			}
    				
    			}
    			
    		}
    	
    	cur.close();
    	return contact;
    }
    
    /**
     * Runs two queries against the legacy provider. The first finds the person's postal contact
     * method of the requested type, and its first row supplies the name. The second collects every
     * phone row of the person. Each managed cursor is released from the activity with
     * stopManagingCursor before close, so the activity does not requery or close it later.
     */
    private static Contact getLegacyContact(Activity activity, int personId, int postalType){
    	Contact contact = new Contact(activity);
        String whereClause = "person" + "=?";
        Cursor nameCursor = activity.managedQuery(Contacts.ContactMethods.CONTENT_URI, null,
                whereClause + " AND " + Contacts.ContactMethodsColumns.KIND + "=? AND "
                        + Contacts.ContactMethodsColumns.TYPE + "=?", new String[] {
                        String.valueOf(personId),
                        String.valueOf(Contacts.KIND_POSTAL),
                        String.valueOf(postalType) }, Contacts.PeopleColumns.NAME + " ASC");

        // When no postal entry of that type exists, the name and address type stay unset, but
        // phones are still collected.
        if (nameCursor.moveToFirst()) {
            contact.setAddressType(activity.getString(Utilities.getPostalTypeStringId(postalType)));
            contact.setPersonName(nameCursor.getString(nameCursor
                    .getColumnIndex(Contacts.PeopleColumns.NAME)));

        }
        activity.stopManagingCursor(nameCursor);
        nameCursor.close();

        Cursor cur = activity.managedQuery(Contacts.Phones.CONTENT_URI,
                Utilities.PHONE_PROJECTION, whereClause, new String[] { String
                        .valueOf(personId) }, Contacts.PeopleColumns.NAME
                        + " ASC");
        try {
            if (cur.moveToFirst()) {
                do {
                    int type = cur.getInt(cur
                            .getColumnIndex(Contacts.PhonesColumns.TYPE));
                    String number = cur.getString(cur
                            .getColumnIndex(Contacts.PhonesColumns.NUMBER));
                    contact.addPhone(type, number);
                } while (cur.moveToNext());
            }
        } catch (NullPointerException e) {
            // Phones added before the exception stay in the returned contact, and the cursor is
            // still closed in finally.
            Log.e("UiUtilities", "get contact number null pointer", e);
        } finally {
            activity.stopManagingCursor(cur);
            cur.close();
        }
        
        return contact;
    
    }
    
    /**
     * Reads a public static field by class name and field name. Any failure, such as a missing
     * class or field, gives null.
     */
    private static Object getReflexiveContactInfo(String classString, String field) {
		Object obj = null;
		Class<?> clazz;
		try {
			clazz = Class.forName(classString);
			Object o = clazz.getField(field).get(null);
			obj = o;
		} catch (Exception e) {
			e.toString();
		}
		return obj;
	}
}
