/*
 * Lets the user enter comma-separated phone numbers or email addresses, a message text and a place
 * from the location wizard button, then sends the place as a PlaceMessage through UiEngine
 * commands. The send button validates the recipients and then takes one of three routes: the
 * current GPS location, a place whose blank address is first reverse geocoded, or the selected
 * place directly. Each route builds one ShareParameters holding every non-blank recipient. Engine
 * callbacks record the outcome in shared fields (resMessage, isError, exception, recipientList)
 * and post to a Handler, which shows the result dialog built from those fields. The back key
 * compares the fields with values captured in onCreate and asks for confirmation when anything
 * differs.
 */
package com.jalnetec.app.atlasbook.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;

public class PlaceMsgNewActivity extends Activity {
	/**
	 * Set to true when the reverse geocode callback reports status 4, and cleared on every other
	 * status it handles; the progress dialog's back key uses it to pick between the two cancel
	 * commands.
	 */
	private boolean isRevGeocode;
	private ProgressDialog dialog_progress;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and caches it until
	 * removeDialog is called for that id.
	 */
	private final int DIALOG_PROGRESS = 0;
	private final int DIALOG_RESULT = 1;
	private final int DIALOG_INFOMATION = 2;
    /**
     * Banner id set on every PlaceMessage this screen sends.
     */
    public static final String BANNERID_MOBILE = "0";
    private MultiAutoCompleteTextView phoneEdit;
    private EditText messageEdit;
    private Context context;

    private LocWizardDropDownBtn LocWizardBtn;
    
    private Handler handler;
	
	/**
	 * Validation message from invalidate, read by the information dialog in both onCreateDialog
	 * and onPrepareDialog.
	 */
	private String strInfo;
	/**
	 * String resource shown by the result dialog; its OK button finishes the activity only when
	 * this equals IDS_MESSAGE_SENT.
	 */
	private int resMessage;
	/**
	 * Chooses the error layout of the result dialog; onCreateDialog resets it once that layout is
	 * built.
	 */
	private boolean isError;
	private NBException exception;
	/**
	 * Recipients from a status-3 reply with a single result element, listed in the
	 * undelivered-messages dialog.
	 */
	private ArrayList<ShareMessageRecipient> recipientList;	

	private static final int CLEARALL = 2;
    private static final int HOME = 3;
    private static final int EXIT = 4;
    
    /*next variables are used to check if user has modified the content */
    private String initPhoneNumber = "";
    private String initMsgContent = "";
    private String initPlaceName = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.placemsg_new);
		
		/*initial phone number*/
		phoneEdit = (MultiAutoCompleteTextView) findViewById(R.id.phone_num_edit);
		// The intent extra may be absent, in which case the field is set to null.
		phoneEdit.setText(this.getIntent().getStringExtra("phone_number"));
		initPhoneEditWidget();
		
		/*clear all the previous wizard results*/
    	if(getIntent().getBooleanExtra("clean_wizard", true))
    	{
    		// Unless the caller passes clean_wizard as false, stored wizard results are cleared
    		// before initPlaceName is read below, so the baseline matches the cleared state.
    		LocWizardResultHelper.getInstance(this, (byte) 2)
    		.storeLayout(0, null);
    	}
    	
		this.context = this;
		
		// This Handler belongs to the thread that runs onCreate, so showDialog runs there
		// whichever thread the engine callbacks post from; the message content is ignored because
		// the dialog reads the shared fields.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					showDialog(DIALOG_RESULT);
				} catch (Exception e) {
					Nimlog.e(this, "show dialog error", e);
				}
				super.handleMessage(msg);
			}
		};
		messageEdit = (EditText) findViewById(R.id.message_text);
		messageEdit.setText(this.getIntent().getStringExtra("msg_content"));

		// location wizard drop down button
		LocWizardBtn = (LocWizardDropDownBtn) findViewById(R.id.drop_down_button);
		LocWizardBtn.setType((byte) 2);

		Button sendBtn = (Button) findViewById(R.id.send_msg_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// invalidate returns true when the input is rejected, and strInfo then holds the
				// reason.
				if (invalidate()) {
                    showDialog(DIALOG_INFOMATION);
				}
				else {
				    // Location type 1 sends the current GPS position; every other type uses the
				    // place selected in the wizard.
				    if(LocWizardBtn.getLocationType() == 1)
				    {
				        sendCurrentGpsLocation();
				    }
				    else
				    {
				        Place p = LocWizardBtn.getAndUseSelectedPlace();
				        // A favourite's own phone number is copied into the place's first phone
				        // slot, replacing slot 0 if the place already has numbers. The else-if
				        // below means favourites never go through the blank-address check.
				        if (p instanceof FavoritePlace)
				        {
				            PhoneNumber phoneNumber = new PhoneNumber(
				                0, "", "", ((FavoritePlace)p).getPhoneNumber()); 
				            int phoneNumbersCount = p.getPhoneNumberCount();
				            if (phoneNumbersCount > 0) {
				                p.updatePhoneNumber(0, phoneNumber);
				            } else {
				                p.addPhoneNumber(phoneNumber);
				            }
				        }
				        else if (Utilities.parseAddressFromLocation(p.getLocation()).trim().length() == 0)
				        {
						// send GPS location
				        	Log.v("devtrace","sendGpsLocation()");
						// Places with no readable address are reverse geocoded first;
						// sendGpsLocation sends the message from its callback, so this path must
						// return here.
						sendGpsLocation(p.getLocation());
						return;
				        }
					PlaceMessage pm = new PlaceMessage(p, messageEdit.getText()
							.toString());
					pm.setBannerID(BANNERID_MOBILE);
					send(pm);
				    }
				}
			}

		});
		
		
		// Baselines for onKeyDown's change check; the phone and message values may be null when
		// the extras are missing.
		this.initPhoneNumber = this.getIntent().getStringExtra("phone_number");
		this.initMsgContent = this.getIntent().getStringExtra("msg_content");
		this.initPlaceName = LocWizardResultHelper.getInstance(this, (byte) 2).getLayoutString();
	}
	
	/**
	 * Gives the recipient field contact suggestions, with a comma tokenizer so each
	 * comma-separated entry completes on its own.
	 */
	private void initPhoneEditWidget()
	{
		// add the contact list auto complete.
		Utilities.ContactListAdapter adapter = new Utilities.ContactListAdapter(this, Utilities.getContactsCursor(this));
		phoneEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		phoneEdit.setAdapter(adapter);		
	}
	
	private boolean invalidate() {
		if (phoneEdit.getText().toString().equals("")) {
            strInfo = this.getString(R.string.IDS_SPECIFY_AT_LEAST_ONE_RECIPIENT);
			return true;
		}
		else
		{
			String[] strNames = splitePhoneEdit(phoneEdit);
			if (strNames.length>10)
			{
			    strInfo = this.getString(R.string.IDS_RECIPIENTS_LIMIT_IS_REACHED);
				return true;
			}
			 
			for (String str:strNames)
			{
				if (!Utilities.isValidatePhone(str.trim())) {
				    // the recipient may also be an email address
				    if (!str.contains("@") || !Utilities.isValidateEmail(str.trim())) {
				        strInfo = this.getString(R.string.IDS_ENTER_PHONE_NUMBER_OR_EMAIL);
	                    return true;
				    }

				}

			}
		}

		return false;
	}
	
	/**
	 * Splits the trimmed text on commas and passes the pieces through ArrayUtil.trimString.
	 * String.split drops trailing empty pieces, so "111,222," yields two entries, but an empty
	 * piece between two adjacent commas is kept.
	 */
	private String[] splitePhoneEdit(EditText et)
	{

		return ArrayUtil.trimString(et.getEditableText().toString().trim().split(","));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			// Built only once while cached; onPrepareDialog restores the sending text, because a
			// back press replaces it with the canceling text.
			dialog_progress = new ProgressDialog(this);
			dialog_progress.setMessage(getString(R.string.IDS_SENDING_MESSAGE)
					+ getString(R.string.IDS_ELLIPSIS));
			dialog_progress.setIndeterminate(true);
			dialog_progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back only sends a cancel command and changes the text; returning false
					// leaves the dialog's own back handling to run.
					if ((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN ) {
						dialog_progress.setMessage(getString(R.string.IDS_CANCELING_REQUEST)
								+ getString(R.string.IDS_ELLIPSIS));
						if (isRevGeocode)
						{
						    UiEngine.getInstance().handleUiCmd(8037, null, null); // cancel geocode
						}
						else
						{
						UiEngine.getInstance().handleUiCmd(10013, null, null); // cancel
						}
					}
					return false;
				}
			});
			dialog = dialog_progress;
			break;
		case DIALOG_RESULT:
			 // The result dialog's content is fixed here, and onPrepareDialog does not update it;
			 // a failed attempt therefore removes the dialog on OK, so the next result rebuilds it
			 // from the current fields.
			 dialog = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(resMessage == R.string.IDS_MESSAGE_SENT) {
							finish();
						}
						else {		        
						    // remove the dialog so it is rebuilt next time
						    removeDialog(DIALOG_RESULT);
						}
					}
					
				}).setCancelable(false).create();
			if (isError) {
				((AlertDialog) dialog).setTitle(R.string.IDS_ERROR_SENDING_MESSAGE);
				// Undelivered recipients are shown one per line in a scroll view under the
				// message, because the list can be long.
				if(resMessage == R.string.IDS_MESSAGES_COULD_NOT_BE_DELIVERED)
				{
					ScrollView sv = new ScrollView(this);
					TextView tv = new TextView(this);
					tv.setTextSize(18f);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setText(getString(resMessage) + "\n" + parseRecipient());
					sv.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					((AlertDialog) dialog).setView(sv);
				}
				else{
					// Other errors take their text from ErrorController based on the stored
					// exception; with no exception the dialog has only a title.
					if(exception != null)
				    ((AlertDialog) dialog).setMessage(ErrorController.getNBExceptionErrStringId(exception));
				}
				isError = false;
			}
			else {
				((AlertDialog) dialog).setMessage(getString(resMessage));
			}
			break;
		case DIALOG_INFOMATION:
			 dialog = new AlertDialog.Builder(this)
			.setMessage(strInfo)
			.setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}

			}).setCancelable(false).create();
			break;
		case 3927450: // exit confirmation dialog
			dialog = UiUtilities.getExitConfirmDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Joins the undelivered recipients, each followed by a newline, or returns an empty string
	 * when no list was received.
	 */
	private String parseRecipient()
	{
		if(recipientList == null)
			return "";
		StringBuilder strRecipient = new StringBuilder();
		for(ShareMessageRecipient str: recipientList)
		{
			strRecipient.append(str.getRecipient()).append('\n');
		}
		return strRecipient.toString();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_PROGRESS:
			((ProgressDialog)dialog).setMessage(getString(R.string.IDS_SENDING_MESSAGE)
					+ getString(R.string.IDS_ELLIPSIS));
			break;
		case DIALOG_INFOMATION:
			((AlertDialog)dialog).setMessage(strInfo);
			break;
		default:
			break;
		}
	}
	
    /**
     * Sends command 8001 with latitude and longitude and sends the message from the callback. The
     * progress dialog shown here stays up, so send will not show it again.
     */
    private void sendGpsLocation(Location loc)
    {
        showDialog(DIALOG_PROGRESS);
        // reverse geocode the location
        Object[] params = {loc.getLatitude(), loc.getLongitude()};
        UiEngine.UiCallBack revCallBack = new UiEngine.UiCallBack() {
            @Override
            public void onStatusChanged(int cmd, int status, Object[] result){
                // Status 6 takes the RevGeocodeReply from result[1]. If the returned street is
                // blank, it is replaced by the wizard's layout string before the place is built
                // and sent.
                if (status == 6) {
                    isRevGeocode = false;
                    RevGeocodeReply reply = ((RevGeocodeReply)result[1]);
                    Location tempLoc = reply.getLocation();
                    Log.v("devtrace","street name="+LocWizardResultHelper.getInstance(
                            getApplication(), (byte) 2).getLayoutString());       
                    if(tempLoc.getStreet().trim().length() == 0)
                    {
                    	Log.v("devtrace","tempLoc.getStreet().trim().length() == 0");
                    	tempLoc.setStreet(LocWizardResultHelper.getInstance(
                                getApplication(), (byte) 2).getLayoutString());
                    }            
                    Place temp = new Place();
                    temp.setLocation(tempLoc);
                    PlaceMessage pm = new PlaceMessage(temp, messageEdit.getText()
                            .toString());
                    pm.setBannerID(BANNERID_MOBILE);
                    send(pm);
                }
                else if(status == 3 || status == 5){     
                    isRevGeocode = false;
                    isError = true;
                    //show error message later
                    resMessage = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
                    exception = new NBException(2002);
                    handler.sendEmptyMessage(0);
                }
                else if(status == 4)
                {
                    isRevGeocode = true;
                }
                else if(status == 0)
                {
                    isRevGeocode = false;
                    dismissDialog(DIALOG_PROGRESS);
                }
            }
        };
        
        UiEngine.getInstance().handleUiCmd(8001, params, revCallBack);
    }
    
    /*send the current gps location*/
    private void sendCurrentGpsLocation()
    {
    	Place p = new Place();
		PlaceMessage placeMessage = new PlaceMessage(p, messageEdit.getText()
					.toString());
		placeMessage.setBannerID(BANNERID_MOBILE);

		ShareMessageSender sender = new ShareMessageSender(
				UiEngine.getInstance().getConfigEngine().getMdn(), "");
		ShareMessageRecipient recipient;
		String[] recipients = splitePhoneEdit(phoneEdit);
		ShareParameters pmParameters = null;
		// The first non-blank recipient creates the ShareParameters and the rest are added to it.
		// Example: "111, ,222" gives 111 as the first recipient, skips the blank and adds 222.
		// When no entry is left, nothing is sent and no dialog appears.
		for (String str : recipients) {
			if(str.trim().length() == 0)
			{
				continue;
			}
			if (pmParameters == null) {
				recipient = new ShareMessageRecipient(str);
				pmParameters = new ShareParameters(sender, recipient,
						placeMessage);
			} else {
				recipient = new ShareMessageRecipient(str);
				pmParameters.addRecipient(recipient);
			}
		}
		if (pmParameters != null) {
			pmParameters.setWantMessageId(true);
			showDialog(DIALOG_PROGRESS);
			PlaceMessageRequest pmReq = new PlaceMessageRequest(pmParameters);
			UiEngine.getInstance(context).handleUiCmd(10001, new Object[] { pmReq },
					new UiEngine.UiCallBack() {
						
						@Override
						public void onStatusChanged(int cmd, int status, Object[] result) {
							switch (status) { 
								case 0: { 
									dialog_progress.dismiss();
									break;
								}

								case 3: {
									isError = true;
									dialog_progress.dismiss();
									// A single result element is the list of recipients that could
									// not be reached; otherwise result[1] holds a
									// NimExceptionReply whose exception is kept for the error
									// text.
									if (result.length == 1) {
										resMessage = R.string.IDS_MESSAGES_COULD_NOT_BE_DELIVERED;
										recipientList = (ArrayList<ShareMessageRecipient>) result[0];
									} else {
										resMessage = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
										NimExceptionReply exception = (NimExceptionReply) result[1];
										PlaceMsgNewActivity.this.exception = exception.getException();
									}
									handler.sendEmptyMessage(0);
									break;
								}

								case 5: {
									isError = true;
									dialog_progress.dismiss();
									resMessage = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
									exception = new NBException(2002);
									handler.sendEmptyMessage(0);
									break;
								}
								case 6: {
									dialog_progress.dismiss();
									resMessage = R.string.IDS_MESSAGE_SENT;
									handler.sendEmptyMessage(0);
									break;
								}
								default:
									break;
							}
						}
					});
		}
    }

	/**
	 * Builds the request from the current recipient field, not from anything saved at validation
	 * time, and sends it with command 10000.
	 */
	private void send(PlaceMessage pm) {
		ShareMessageSender sender = new ShareMessageSender(
				UiEngine.getInstance().getConfigEngine().getMdn(), "");
		ShareMessageRecipient recipient;
		String[] recipients = splitePhoneEdit(phoneEdit);
		ShareParameters pmParameters = null;
		for (String str : recipients) {
			if(str.trim().length() == 0)
			{
				continue;
			}
			if (pmParameters == null) {
				recipient = new ShareMessageRecipient(str);
				pmParameters = new ShareParameters(sender, recipient,
						pm);
			} else {
				recipient = new ShareMessageRecipient(str);
				pmParameters.addRecipient(recipient);
			}
		}
		if (pmParameters != null) {
			pmParameters.setWantMessageId(true);
			PlaceMessageRequest pmReq = new PlaceMessageRequest(pmParameters);
			// the progress dialog may already be showing after a reverse geocode
			if (dialog_progress == null || (dialog_progress != null && !dialog_progress.isShowing()))
			{
				showDialog(DIALOG_PROGRESS);
			}
			UiEngine.getInstance(context).handleUiCmd(10000, new Object[] { pmReq },
					new UiEngine.UiCallBack() {
						
						@Override
						public void onStatusChanged(int cmd, int status, Object[] result) {
							// Status 0 only dismisses the progress dialog, 3 and 5 record errors,
							// and 6 records success; every case except 0 then posts to the handler
							// to show the result dialog.
							switch (status) { 
								case 0: { 
									dialog_progress.dismiss();
									break;
								}

								case 3: {
									isError = true;
									dialog_progress.dismiss();
									if (result.length == 1) {
										resMessage = R.string.IDS_MESSAGES_COULD_NOT_BE_DELIVERED;
										recipientList = (ArrayList<ShareMessageRecipient>) result[0];
									} else {
										resMessage = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
										NimExceptionReply exception = (NimExceptionReply) result[1];
										PlaceMsgNewActivity.this.exception = exception.getException();
									}
									handler.sendEmptyMessage(0);
									break;
								}

								case 5: {
									isError = true;
									dialog_progress.dismiss();
									resMessage = R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
									exception = new NBException(2002);
									handler.sendEmptyMessage(0);
									break;
								}
								case 6: {
									dialog_progress.dismiss();
									resMessage = R.string.IDS_MESSAGE_SENT;
									handler.sendEmptyMessage(0);
									break;
								}
								default:
									break;
							}
						}
					});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, CLEARALL, 0, R.string.IDS_CLEAR_ALL).setIcon(R.drawable.menu_clear_fields);
        menu.add(0, HOME, 0, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
        menu.add(0, EXIT, 0, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId())
	    {
	        case CLEARALL:
	        	// Clears the wizard selection and both text fields, then refreshes the wizard
	        	// button's display.
	        	LocWizardBtn.restoreDefaultValues();
				LocWizardBtn.OnLocSelectCompleted();
	            phoneEdit.setText("");
	            messageEdit.setText("");
	            LocWizardBtn.refreshState();
	            return true;
	        case HOME:
	            MenuHelper.homeMenuPressed(this);
	            return true;
	        case EXIT:
	            // Opens the exit confirmation dialog built in onCreateDialog.
	            showDialog(3927450);
	            return true;
	        default:
	            return false;
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{ 			
		    boolean hasPhoneChanged;
            // Each of the three values counts as changed when its baseline is non-empty and the
            // current value differs, or when the baseline is null or empty and the current value
            // is non-empty. Example: baseline null and the user typed "123" counts as a change,
            // while a cleared field with a null baseline does not.
            if (initPhoneNumber != null && !initPhoneNumber.equals(""))
            {
            	if(!phoneEdit.getText().toString().equals(initPhoneNumber))
            	{    		
            		hasPhoneChanged = true;
        		}
        		else
        			hasPhoneChanged = false;
        	}
        	else
        	{
        		if(phoneEdit.getText().length() !=0)
        		{
        			hasPhoneChanged = true;
        		}
        		else
        			hasPhoneChanged = false;
        	}
            
            boolean hasMsgChanged;
            if (initMsgContent != null && !initMsgContent.equals(""))
            {
            	if(!messageEdit.getText().toString().equals(initMsgContent))
            	{    		
            		hasMsgChanged = true;
        		}
        		else
        			hasMsgChanged = false;
        	}
        	else
        	{
        		if(messageEdit.getText().length() !=0)
        		{
        			hasMsgChanged = true;
        		}
        		else
        			hasMsgChanged = false;
        	}
            
            boolean hasPlaceNameChanged;
            // The place name is read from the wizard's stored layout string, the same source
            // initPlaceName came from in onCreate.
            String strCurLayout = LocWizardResultHelper.getInstance(this, (byte) 2).getLayoutString();
            if (initPlaceName != null && !initPlaceName.equals(""))
            {
            	if(!initPlaceName.equals(strCurLayout))
            	{    		
            		hasPlaceNameChanged = true;
        		}
        		else
        			hasPlaceNameChanged = false;
        	}
        	else
        	{
        		if(strCurLayout != null && !strCurLayout.equals(""))
        		{
        			hasPlaceNameChanged = true;
        		}
        		else
        			hasPlaceNameChanged = false;
        	}
            
            if(hasPhoneChanged || hasMsgChanged || hasPlaceNameChanged)
            {
            	// Consuming the key keeps the activity open while the confirmation alert is shown.
            	UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
                        R.string.IDS_YES, R.string.IDS_NO);
            	return true;
            }
			return super.onKeyDown(keyCode, event);
		}
		// Keys other than back return false without calling the superclass.
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the locale after a configuration change so later string lookups follow
		// LanguageUtil's settings.
		LanguageUtil.updateLocaleInfo(this);
	}
	
	@Override
	public Resources getResources() {
		// Every resource lookup first reapplies LanguageUtil's locale, so strings stay in the
		// app's chosen language.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
}
