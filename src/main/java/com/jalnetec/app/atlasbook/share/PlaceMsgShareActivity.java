/*
 * Runs the screen that lists the new-message, inbox and sent entries for place messages and starts
 * a server sync of the inbox. List clicks, menu items and delete confirmations send numbered
 * commands to the UiEngine singleton. Its callbacks do not touch widgets directly: they post codes
 * to the shared handler, which rebuilds the adapter, closes the progress dialog or opens warning
 * dialogs. The fields isSyncing and excessCount are written by the sync callback and read by
 * onNewIntent and by the dialog builders.
 */
package com.jalnetec.app.atlasbook.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Dialogs are created through the managed showDialog/onCreateDialog/onPrepareDialog cycle, so each
 * dialog id is built once and then reused. Any text that changes between showings must therefore
 * be set again in onPrepareDialog.
 */
public class PlaceMsgShareActivity extends Activity {

    /**
     * Cap for the inbox count shown in the list, and the point above which a sync reports a full
     * inbox. For example, 130 messages on the server gives excessCount 30, and the inbox label
     * shows at most 100.
     */
    private static final int INBOX_ALMOST_FULL = 100;
    private Context context;
    private ListView shareListview;
    private ProgressDialog dialog_progress;
    private Handler handler;
    /**
     * Set when a sync command is sent and cleared by the sync callback on statuses 0, 1, 3, 5 and
     * 6. Any other status leaves it set, so onNewIntent keeps skipping new sync requests.
     */
    private boolean isSyncing;
    /**
     * Messages over INBOX_ALMOST_FULL found by the last sync. It is read when the full-inbox
     * dialog is built or prepared.
     */
    private int excessCount;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. They only
     * need to be distinct among dialog ids, so they may overlap the handler codes below.
     */
    final private int DIALOG_PROGRESS = 0;
    final private int DIALOG_DELETE_SENT = 1;
    final private int DIALOG_DELETE_INBOX = 2;
    final private int DIALOG_ERROR = 3;
    final private int DIALOG_DELETE_ALL = 4;
    final private int DIALOG_FULL_NOTIFICATION = 5;

    /**
     * Values of Message.what handled by the handler built in onCreate. UiEngine callbacks send
     * these codes instead of changing views directly.
     */
    final private int HANDLE_REFRESH_ADAPTER = 0;
    final private int HANDLE_DISMISS_DIALOG = 1;
    final private int HANDLE_ERROR_DIALOG = 2;
    final private int HANDLE_SYNC_BOX = 3;
    final private int HANDLE_FULL_DIALOG = 4;
    final private int HANDLE_ACK_DEL = 5;
    /**
     * Bundle key that popUpDeleteAck uses to tell the HANDLE_ACK_DEL branch whether more than one
     * message was deleted.
     */
    private String KEY_PLURAL_DELETED = "PLURAL_DELETED";

    /**
     * Builds the list and the click routing, creates the handler that every callback posts to, and
     * starts a sync if the launching intent carries sync_new_message. The handler must exist
     * before any click or callback can post to it, which holds because both are set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.placemsg_share);
        context = this;

        shareListview = (ListView) this.findViewById(R.id.share_listview);

        // Row 0 opens the composer, row 1 the inbox (box type 0) and row 2 the sent box (box type
        // 1). Both boxes open MsgBoxActivity and are told apart only by the type and title extras.
        shareListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(context, PlaceMsgNewActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                    	// While the stored sync-state flag is set, tapping the inbox starts a sync
                    	// instead of opening the box. The status 6 sync callback clears that flag,
                    	// so the next tap opens the inbox.
                    	if(!PreferenceEngine.getInstance(context).getPlaceMsgSyncState()){
	                        intent.setClass(context, MsgBoxActivity.class);
	                        intent.putExtra("box_title",
	                                context.getResources().getString(R.string.IDS_INBOX));
	                        intent.putExtra("type", 0);
	                        startActivity(intent);
                        }else{
                        	handler.sendEmptyMessage(HANDLE_SYNC_BOX);
                        }
                        break;
                    case 2:
                        intent.setClass(context, MsgBoxActivity.class);
                        intent.putExtra("box_title",
                                context.getResources().getString(R.string.IDS_SENT));
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Created on the thread that runs onCreate, so every branch below runs on that thread's
        // looper. This keeps adapter rebuilds and dialog calls off the threads that deliver
        // UiEngine callbacks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A new ShareAdapter is set on refresh instead of notifying the old one, because
                // each getView call asks the engine again for the current counts.
                if (msg.what == HANDLE_REFRESH_ADAPTER) {
                    shareListview.setAdapter(new ShareAdapter(context));
                    shareListview.invalidate();
                    if(dialog_progress != null && dialog_progress.isShowing()){
                    	dialog_progress.dismiss();
                    }
                }else if(msg.what == HANDLE_ACK_DEL){
                    shareListview.setAdapter(new ShareAdapter(context));
                    shareListview.invalidate();
                    if(dialog_progress != null && dialog_progress.isShowing()){
                    	dialog_progress.dismiss();
                    }
                    int id;
                    Bundle data = msg.getData();
                    if (data.getBoolean(KEY_PLURAL_DELETED)) {
                        id = R.string.IDS_MESSAGES_ERASED;
                    } else { // single delete
                        id = R.string.IDS_MESSAGES_ERASED;
                    }
                    Utilities.showToast(PlaceMsgShareActivity.this, id);
                }else if(msg.what == HANDLE_DISMISS_DIALOG){
                	if(dialog_progress != null && dialog_progress.isShowing()){
                		dialog_progress.dismiss();
                	}
                }else if(msg.what == HANDLE_ERROR_DIALOG){
                	if(dialog_progress != null && dialog_progress.isShowing()){
                		dialog_progress.dismiss();
                		showDialog(DIALOG_ERROR);
                	}
                }else if(msg.what == HANDLE_FULL_DIALOG){
                	shareListview.setAdapter(new ShareAdapter(context));
                    shareListview.invalidate();
                    if(dialog_progress != null && dialog_progress.isShowing()){
                    	dialog_progress.dismiss();
                    }
                	showDialog(DIALOG_FULL_NOTIFICATION);
                }else if(msg.what == HANDLE_SYNC_BOX){
	                showDialog(DIALOG_PROGRESS);
	                isSyncing = true;
	                UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(20022, new Object[]{},
	                        new UiEngine.UiCallBack(){
								@Override
								public void onStatusChanged(int commandId, int status, Object[] parameters) {
									// Status 0 only closes the progress dialog, status 1 only
									// clears isSyncing, and statuses 3 and 5 both open the error
									// dialog.
									switch (status) {
        							    case 0:
						                    handler.sendEmptyMessage(HANDLE_DISMISS_DIALOG);
        							    	isSyncing = false;
				                            break;
									    case 1:
	        							    isSyncing = false;
								                break;
									    case 3:
	        							case 5:
				                            handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
						                    isSyncing = false;
				                            break;
									    // On status 6 the stored sync flag and unread content are
									    // reset to zero and the notification is cancelled before
									    // the counts are checked. As a result, any later inbox
									    // count in the list comes from the engine's parameters
									    // rather than from old unread data.
									    case 6:
	        							    PreferenceEngine.getInstance(context).savePlaceMsgSyncState(false);
	        							    PreferenceEngine.getInstance(context).saveUnReadSmsContent(0, 0);
	        							    UiUtilities.cancelSmsNotification(getApplicationContext());
        							    	// parameters[1] holds the server total. When it is
        							    	// missing, neither the refresh nor the full-inbox
        							    	// dialog is triggered.
        							    	if(parameters != null && parameters.length > 1 && parameters[1] != null){
        							    		int totalCount = (Integer) parameters[1];
        							    		Nimlog.v(this, "place msg on server places count=" + totalCount);
        							    		// With a total of 130, excessCount becomes 30 and
        							    		// the full-inbox dialog is posted. With 80, the list
        							    		// is refreshed and command 10009 is sent with two
        							    		// zeros, the same command the full-inbox dialog's OK
        							    		// button sends.
        							    		if(totalCount > INBOX_ALMOST_FULL){
        							    			excessCount = totalCount-INBOX_ALMOST_FULL;
        							    			handler.sendEmptyMessage(HANDLE_FULL_DIALOG);
        							    		} else {
                                                    handler.sendEmptyMessage(HANDLE_REFRESH_ADAPTER);
                                                    UiEngine.getInstance().handleUiCmd(10009, new Object[] { 0, 0 }, null);
        							    		}
        							    	}
								    	    isSyncing = false;
										    break;
								}
								}
							});
                }
                
                super.handleMessage(msg);
            }
        };

        // The sync is posted with a 50 ms delay instead of being run inline, so it starts on a
        // later handler turn after onCreate has returned.
        boolean syncNewMessage = this.getIntent().getBooleanExtra("sync_new_message", false);
        if (syncNewMessage) {
            handler.sendEmptyMessageDelayed(HANDLE_SYNC_BOX, 50);
        }
    }

    /**
     * Closes the progress dialog when the activity leaves the screen, so a sync still running does
     * not leave it showing.
     */
    @Override
    protected void onStop() {
    	if(dialog_progress != null && dialog_progress.isShowing()){
    		dialog_progress.dismiss();
    	}
        super.onStop();
    }

    /**
     * Sets a fresh adapter on every return to the screen, so the inbox and sent counts are fetched
     * again after a box or the composer was visited.
     */
    @Override
    protected void onResume() {
        if (shareListview != null) {
            shareListview.setAdapter(new ShareAdapter(this));
        }
        super.onResume();
    }

    /**
     * When the intent carries test set to 1, the home and exit items are hidden. The other menu
     * items stay visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_place_msg_menu, menu);
		if (getIntent().getIntExtra("test", -1) == 1) {
			menu.findItem(R.id.gohome).setVisible(false);
			menu.findItem(R.id.menu_exit).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Each handled item returns true, including unknown ids, which fall through to a demo toast.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit:
                // exit confirmation dialog
                showDialog(3927450);
                break;
            case R.id.gohome:
                MenuHelper.homeMenuPressed(this);
                break;
            // Goes through the same HANDLE_SYNC_BOX path as the inbox row, so the progress dialog
            // and isSyncing are set the same way.
            case R.id.sync_inbox:
            	handler.sendEmptyMessage(HANDLE_SYNC_BOX);
                break;
            case R.id.clear_inbox:
                showDialog(DIALOG_DELETE_INBOX);
                break;
            case R.id.clear_sentbox:
                showDialog(DIALOG_DELETE_SENT);
                break;
            case R.id.clear_all:
                showDialog(DIALOG_DELETE_ALL);
                break;
            default:
                UiUtilities.showDemoToast(this);
        }
        return true;
    }

    /**
     * Shows one row for each entry of the place_msg_share string array. Rows 1 and 2 get their
     * counts by asking UiEngine while the view is being built.
     */
    private class ShareAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ImageView icon;
        private TextView text;
        /**
         * Row labels loaded once per adapter. Their order must match the positions switched on in
         * getView and in the list click listener.
         */
        private String[] content;
        private StringBuffer StringBufferSent;
        private StringBuffer StringBufferReceive;

        /**
         * Takes its inflater and labels from the context it is given, which onCreate and onResume
         * pass as the activity.
         */
        ShareAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            content = context.getResources().getStringArray(R.array.place_msg_share);
        }

        public int getCount() {
            return content.length;
        }

        public Object getItem(int position) {
            return content[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call and convertView is never reused. Rows past position
         * 2 get the label only, with no icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.placemsg_share_item, null);
            text = (TextView) view.findViewById(R.id.msg_text);
            icon = (ImageView) view.findViewById(R.id.icon_imageview);
            switch (position) {
                case 0:
                    text.setText(content[position]);
                    icon.setImageResource(R.drawable.share_new);
                    break;

                case 1:
                    // Command 10002 returns two integers. The label becomes "label
                    // (parameters[1]/n)", where n is the unread count adjusted below or else
                    // parameters[0].
                    StringBufferReceive = new StringBuffer(content[position]);
                    UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                            10002, null, new UiEngine.UiCallBack() {

                                public void onStatusChanged(int commandId, int status,
                                        Object[] parameters) {
                                    switch (status) {
                                        case 6:
                                            // The count of pending deletions is subtracted from
                                            // the stored unread count. For example, 120 unread
                                            // with 5 pending gives 115, which is then capped at
                                            // 100. A result of zero or less falls back to
                                            // parameters[0].
                                            int temp = PreferenceEngine.getInstance(context).getUnReadSmsContent();
                                            String[] placeMsgIds = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getDeletePlaceMessageIds();
                                            if(placeMsgIds != null && placeMsgIds.length > 0){
                                            	temp -= placeMsgIds.length;
                                            }
                                            if(temp > 0){
                                            	if(temp > INBOX_ALMOST_FULL){
                                            		temp = INBOX_ALMOST_FULL;
                                            	}
                                            } else {
												temp = ((Integer)parameters[0]).intValue();
                                            }
                                            StringBufferReceive.append(" ").append("(")
                                                    .append(((Integer) parameters[1]).intValue())
                                                    .append("/")
                                                    .append(temp)
                                                    .append(")");
                                            text.setText(StringBufferReceive.toString());
                                            icon.setImageResource(R.drawable.share_inbox);
                                            break;
                                    }
                                }

                            });
                    break;
                case 2:
                    // Command 10006 returns one integer, and the label becomes "label
                    // (parameters[0])".
                    StringBufferSent = new StringBuffer(content[position]);
                    UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                            10006, null, new UiEngine.UiCallBack() {

                                public void onStatusChanged(int commandId, int status,
                                        Object[] parameters) {
                                    switch (status) {
                                        case 6:
                                            StringBufferSent.append(" ").append("(")
                                                    .append(((Integer) parameters[0]).intValue())
                                                    .append(")");
                                            text.setText(StringBufferSent.toString());
                                            icon.setImageResource(R.drawable.share_sent);
                                            break;
                                    }
                                }

                            });
                    break;
                default:
                    text.setText(content[position]);
                    break;
            }

            return view;
        }
    }
    
    /**
     * Called from the delete callbacks on status 1. It passes the plural flag to the handler so
     * the list refresh and toast run on the handler's thread.
     */
    private void popUpDeleteAck(Object[] parameters) {
        boolean plural = false;
        // Plural is true only when parameters[0] is an Integer greater than 1. A null, empty or
        // non-Integer argument is logged and treated as a single delete, and the acknowledgement
        // is still sent.
        if (null != parameters && parameters.length > 0 && parameters[0] != null) {
            Class<? extends Object> c = parameters[0].getClass();
            if (Integer.class == c) {
                int delCount = ((Integer) parameters[0]).intValue();
                plural = delCount > 1;
            } else {
                Nimlog.e(new IllegalStateException("Unexcpected Logic Branch!"),
                        "should not get here!");
            }
        } else {
            Nimlog.e(new IllegalStateException("Unexcpected Logic Branch!"),
                    "should not get here!");
        }
        // The flag is written into the Message's own data bundle, which the HANDLE_ACK_DEL branch
        // reads back with getData.
        Message msg = new Message();
        msg.getData().putBoolean(KEY_PLURAL_DELETED, plural);
        msg.what = HANDLE_ACK_DEL;
        handler.sendMessage(msg);
    }

    /**
     * Handles an intent delivered to the already running activity, such as from a notification,
     * with the same delayed sync as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	boolean syncNewMessage = intent.getBooleanExtra("sync_new_message", false);
        // Unlike onCreate, a new sync is skipped while isSyncing is set, so repeated intents do
        // not start overlapping sync commands.
        if(syncNewMessage && !isSyncing){
        	handler.sendEmptyMessageDelayed(HANDLE_SYNC_BOX, 50);
        }
        super.onNewIntent(intent);
    }

    /**
     * Builds each managed dialog the first time its id is shown. Text that must change between
     * showings is set again in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                // Kept in dialog_progress as well as returned, because the handler, onStop and the
                // key listener close or relabel it through that field.
                dialog_progress = new ProgressDialog(this);
                dialog_progress.setMessage(this.getResources().getString(
                        R.string.IDS_DOWNLOADING_MESSAGES) + this.getResources().getString(R.string.IDS_ELLIPSIS));
                dialog_progress.setIndeterminate(true);
                dialog_progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Only the back key-down is consumed. It changes the text to the
						// cancelling message and sends command 20023, leaving the dialog open
						// until a sync callback closes it.
						if(keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)){
							ret = true;
							dialog_progress.setMessage(getString(R.string.IDS_CANCELING_REQUEST) + getString(R.string.IDS_ELLIPSIS));
							UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(20023, null, null);
						}
						return ret;
					}
                	
                });
                dialog = dialog_progress;
                break;
            case DIALOG_DELETE_SENT:
                View view = View.inflate(this, R.layout.dialog_message, null);
                ((TextView) view.findViewById(R.id.dialog_message_content))
                        .setText(R.string.IDS_DELETE_ALL_SENT_MESSAGES);
                String strTitle = getString(R.string.IDS_DELETE_SENT)
                        + getString(R.string.IDS_QUESTION_MARK);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(strTitle)
                        .setView(view)
                        .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes sends command 10004 for the sent box. Status 1 leads to the
                                // delete acknowledgement and status 3 is only logged, with no
                                // dialog or list refresh.
                                UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                                        10004, null,
                                        new UiEngine.UiCallBack() {

                                            @Override
                                            public void onStatusChanged(int commandId, int status,
                                                    Object[] parameters) {
                                                // Statuses other than 1 and 3 are ignored. The list
                                                // is then refreshed only on the next onResume.
                                                switch (status) {
                                                    case 1:
                                                        popUpDeleteAck(parameters);
                                                        break;
                                                    case 3:
                                                        Nimlog.e(this, "clear_sentbox_error");
                                                        break;
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;
            case DIALOG_DELETE_INBOX:
                View view2 = View.inflate(this, R.layout.dialog_message, null);
                ((TextView) view2.findViewById(R.id.dialog_message_content))
                        .setText(R.string.IDS_DELETE_ALL_MESSAGES_IN_INBOX);
                String sDelInboxTitle = getString(R.string.IDS_DELETE_INBOX)
                        + getString(R.string.IDS_QUESTION_MARK);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(sDelInboxTitle)
                        .setView(view2)
                        .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same flow as the sent-box delete, but with command 10003 for the
                                // inbox and its own log tag.
                                UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                                        10003, null,
                                        new UiEngine.UiCallBack() {

                                            @Override
                                            public void onStatusChanged(int commandId, int status,
                                                    Object[] parameters) {
                                                switch (status) {
                                                    case 1:
                                                        popUpDeleteAck(parameters);
                                                        break;
                                                    case 3:
                                                        Nimlog.e(this, "clear_inbox_error");
                                                        break;
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;
            case DIALOG_ERROR:
                // The error dialog's button only dismisses it. Retrying a sync is left to the menu
                // or the inbox row.
                dialog = new ErrorDialog(context, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
                break;
            case DIALOG_DELETE_ALL:
            	View view3 = View.inflate(this, R.layout.dialog_message, null);
            	((TextView) view3.findViewById(R.id.dialog_message_content))
                        .setText(R.string.IDS_DELETE_ALL_MESSAGES);
                String sTitle = getString(R.string.IDS_DELETE_ALL)
                        + getString(R.string.IDS_QUESTION_MARK);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(sTitle)
                        .setView(view3)
                        .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same flow as the other delete dialogs, using command 10015. Its
                                // error log reuses the inbox error tag.
                                UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                                        10015, null,
                                        new UiEngine.UiCallBack() {

                                            @Override
                                            public void onStatusChanged(int commandId, int status,
                                                    Object[] parameters) {
                                                switch (status) {
                                                    case 1:
                                                        popUpDeleteAck(parameters);
                                                        break;
                                                    case 3:
                                                        Nimlog.e(this, "clear_inbox_error");
                                                        break;
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
            	break;
            case DIALOG_FULL_NOTIFICATION:
            	// OK sends command 10009 with two zeros, the same call the sync callback makes
            	// when the total is within the cap. The message set here is refreshed with the
            	// current excessCount in onPrepareDialog.
            	dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.IDS_WARNING).setPositiveButton(R.string.IDS_OK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                UiEngine.getInstance().handleUiCmd(10009,
                                        new Object[] {0, 0}, null);
                            }
                        }).create();
            	((AlertDialog)dialog).setMessage(excessCount + " " + getString(R.string.IDS_MESSAGES_COULD_NOT_BE_DOWNLOADED));
            	break;
            // Exit confirmation, under the id that the menu's exit item passes to showDialog.
            case 3927450:
                // exit confirmation dialog
                dialog = UiUtilities.getExitConfirmDialog(this);
                break;
        }
        return dialog;
    }

    /**
     * Runs before every showing of a managed dialog. It resets the progress text, which the back
     * key may have changed to the cancelling message, and rewrites the full-inbox count from the
     * latest excessCount.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_PROGRESS) {
            ProgressDialog dialog2 = (ProgressDialog) dialog;
            dialog2.setMessage(this.getResources().getString(
                    R.string.IDS_DOWNLOADING_MESSAGES) + this.getResources().getString(R.string.IDS_ELLIPSIS));
        } else if(id == DIALOG_FULL_NOTIFICATION){
        	((AlertDialog)dialog).setMessage(excessCount + " " + getString(R.string.IDS_MESSAGES_COULD_NOT_BE_DOWNLOADED));
        }
        super.onPrepareDialog(id, dialog);
    }
    /*
     * Language tracking
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app locale after a configuration change so strings loaded from then on use
        // it.
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * Calls LanguageUtil.updateLocaleInfo before each resource lookup through this activity, so
     * every getString and getStringArray here uses the app's chosen locale.
     */
    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
