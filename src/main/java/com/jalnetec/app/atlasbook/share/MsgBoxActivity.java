/*
 * Shows one box of place messages, inbox or sent, chosen by the "type" extra, as a searchable list
 * with context and options menus for reply, forward, resend, call and delete. Each MsgItemsAdapter
 * loads its messages through UiEngine callbacks, looks up contact names for senders or recipients
 * on a worker thread, and filters rows by the search text. The activity's Handler carries both
 * adapter redraws and delete acknowledgements back to the UI thread. The message picked by a long
 * press is held in placeMessageClickItem, which the call and delete dialogs read later, so the
 * context menu must run before those dialogs are shown. A new adapter is built in onResume, so the
 * list reloads each time the screen comes to the foreground.
 */
package com.jalnetec.app.atlasbook.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.commonui.SearchEditTextView;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgBoxActivity extends Activity {
    /**
     * Values of the "type" intent extra. Elsewhere the code compares TYPE_BOX with the literals 0
     * and 1, which stand for these same two boxes.
     */
    public static final int INBOX = 0;
    public static final int SENT = 1;

    /**
     * Item ids shared by the context menu and the options menu. ERASEALL appears in both and is
     * handled the same way in each; HOME and EXIT are added only to the options menu, and RESEND
     * only to the sent box's context menu.
     */
    private static final int REPLY = 0;
    private static final int FORWARD = 1;
    private static final int CALL = 2;
    private static final int ERASE = 3;
    private static final int ERASEALL = 4;
    private static final int RESEND = 5;
    private static final int HOME = 6;
    private static final int EXIT = 7;

    /**
     * Created in onCreate on the UI thread, so messages it receives from the lookup threads or
     * from engine callbacks run their list updates on that thread.
     */
    private Handler handler;
    /**
     * HANDLE_NOTIFY_ADAPTER only redraws the current adapter, while HANDLE_ACK_DEL replaces the
     * adapter, which reloads it from the engine, and then shows a toast.
     */
    private final int HANDLE_NOTIFY_ADAPTER = 1;
    private final int HANDLE_ACK_DEL = 2;

    /**
     * Box shown by this instance, read once in onCreate; onNewIntent starts a new instance rather
     * than changing this value.
     */
    private int TYPE_BOX;
    /**
     * Same object as this, kept so the anonymous listeners and the adapter's lookup threads can
     * reach it.
     */
    private Context context;
    private ListView msgListview;
    /**
     * Position of the last tapped row, used by onResume to scroll back to it after the new adapter
     * is set.
     */
    private int selectedPos = 0;
    private SearchEditTextView mEditor;
    /**
     * Kept so onPrepareOptionsMenu can toggle it; null until the options menu is first created.
     */
    private MenuItem eraseAllMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        // The layout's own title view shows the box_title extra instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loc_wizard_choose_list_activity);
        context = this;
        String titleStr = getIntent().getStringExtra("box_title");
        TextView boxTitle = (TextView) findViewById(R.id.loc_wizard_list_name);
        boxTitle.setText(titleStr);
        // A missing extra defaults to INBOX.
        TYPE_BOX = getIntent().getIntExtra("type", INBOX);
        if (TYPE_BOX == INBOX) {
            // Only for the inbox, and only when the stored unread count is above 100, the sync
            // flag is cleared, the unread count is zeroed and the SMS notification is cancelled.
            // At 100 or below, or in the sent box, nothing is reset.
            if (PreferenceEngine.getInstance(this).getUnReadSmsContent() > 100) {
                PreferenceEngine.getInstance(context).savePlaceMsgSyncState(false);
                PreferenceEngine.getInstance(context).saveUnReadSmsContent(0, 0);
                UiUtilities.cancelSmsNotification(getApplicationContext());
            }
        }

        mEditor = (SearchEditTextView) findViewById(R.id.loc_wizard_list_text);
        ((ImageButton) findViewById(R.id.air_port_search))
                .setVisibility(View.GONE);
        // Must follow the mEditor lookup and the TYPE_BOX read, because initEditor dereferences
        // mEditor and picks its hint from TYPE_BOX.
        initEditor();

        msgListview = (ListView) findViewById(R.id.loc_wizard_list);
        TextView empyText = (TextView) findViewById(R.id.loc_wizard_list_empty_text);
        empyText.setText(R.string.IDS_NO_MESSAGES);
        // The empty view shows whenever the adapter has no rows, including when a search matches
        // nothing.
        msgListview.setEmptyView(empyText);
        msgListview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        // The position is an index into the adapter's filtered showList. It is
                        // passed to the engine together with the box type.
                        selectedPos = arg2;
                        UiEngine.getInstance()
                                .handleUiCmd(10009,
                                        new Object[] { TYPE_BOX, arg2 }, null);
                    }

                });
        msgListview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Inbox rows offer reply and sent rows offer resend instead. Both menus use the
                // shared item ids that onContextItemSelected dispatches on.
                if (TYPE_BOX == INBOX) {
                    menu.add(0, REPLY, Menu.NONE, R.string.IDS_REPLY);
                    menu.add(0, FORWARD, Menu.NONE, R.string.IDS_FORWARD);
                    menu.add(0, CALL, Menu.NONE, R.string.IDS_CALL);
                    menu.add(0, ERASE, Menu.NONE, R.string.IDS_DELETE);
                    menu.add(0, ERASEALL, Menu.NONE, R.string.IDS_DELETE_ALL);
                } else {
                    menu.add(0, FORWARD, Menu.NONE, R.string.IDS_FORWARD);
                    menu.add(0, RESEND, Menu.NONE, R.string.IDS_RESEND);
                    menu.add(0, CALL, Menu.NONE, R.string.IDS_CALL);
                    menu.add(0, ERASE, Menu.NONE, R.string.IDS_DELETE);
                    menu.add(0, ERASEALL, Menu.NONE, R.string.IDS_DELETE_ALL);
                }
            }
        });
        // Must exist before any adapter is built, because each adapter's lookup thread and the
        // delete callbacks post to it. The first adapter is built in onResume, which runs after
        // onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After a delete the adapter is replaced rather than notified, so the rows are
                // reloaded from the engine. The plural flag written by popUpDeleteAck is read
                // here.
                if (msg.what == HANDLE_ACK_DEL) {
                    msgListview.setAdapter(new MsgItemsAdapter(context,
                            TYPE_BOX));
                    msgListview.invalidate();
                    int rd_id = msg.getData().getBoolean(KEY_PLURAL_DELETED) ? R.string.IDS_MESSAGES_ERASED: R.string.IDS_MESSAGES_ERASED;
                    Utilities.showToast(MsgBoxActivity.this, rd_id);
                } else if (msg.what == HANDLE_NOTIFY_ADAPTER) {
                    ((MsgItemsAdapter) msgListview.getAdapter())
                            .notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current box is the default, so an intent with no type extra, or with the same type,
        // is ignored. A different box restarts the screen: a new instance is started with the same
        // extras and this one finishes. This is needed because TYPE_BOX, the editor hint and the
        // menus are set up only once, in onCreate.
        int type = intent.getIntExtra("type", TYPE_BOX);
        if (type != TYPE_BOX) {
          Intent i = new Intent();
          i.setClass(this, MsgBoxActivity.class);
          i.putExtras(intent);
          startActivity(i);
          finish();
        }
    }

    private void initEditor() {
       // The hint depends on the box; both boxes are searched by the same location label and
       // address text in refreshAdapter.
       if (TYPE_BOX == INBOX) {
           mEditor.setHintRes(R.string.IDS_SEARCH_INBOX);
       } else {
           mEditor.setHintRes(R.string.IDS_NAME_OR_ADDRESS);
       }

       mEditor.addTextChangedListener(new TextWatcher() {
           @Override
           public void afterTextChanged(Editable s) {
           }

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           }

           @Override
           public void onTextChanged(final CharSequence s, int start, int before, int count) {
               // Filtering runs on the UI thread because refreshAdapter clears and refills
               // showList and notifies the list. Text typed before an adapter exists is ignored
               // here, and refreshAdapter ignores text typed before the messages have loaded.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (msgListview != null && msgListview.getAdapter() != null) {
                           ((MsgItemsAdapter)msgListview.getAdapter()).refreshAdapter(s);
                       }
                   }
               });
           }
       });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed message is stored in a field because the call and delete dialogs, shown
        // later by showDialog, read it from there. info.position indexes the adapter, so the
        // message comes from the filtered list.
        placeMessageClickItem = (PlaceMessageDAOItem) msgListview.getAdapter().getItem(info.position);
        switch (item.getItemId()) {
        case REPLY:
            handleMessage(REPLY, placeMessageClickItem);
            break;
        case FORWARD:
            handleMessage(FORWARD, placeMessageClickItem);
            break;
        case CALL:
            // The options always end with the new-number entry, so a length of 1 means there is
            // neither a dialable sender nor a place number, and the call starts with an empty
            // number. For example, a sent message whose place has no phone numbers gives only one
            // entry.
            String[] items = getCallDialogContent(placeMessageClickItem);
            if (items.length == 1) {
                UiUtilities.makeCall(context, "");
            } else {
                showDialog(DIALOG_MENU_CALL);
            }
            break;
        case ERASE:
            // The message is deleted only if the user confirms, and the dialog reads
            // placeMessageClickItem at that moment.
            showDialog(DIALOG_DELETE_ONE_ITEM);
            break;
        case ERASEALL:
            // 0 is INBOX; any other box gets the sent box dialog.
            if (TYPE_BOX == 0) {
                showDialog(DIALOG_DELETE_INBOX);
            } else {
                showDialog(DIALOG_DELETE_SENT);
            }
            break;
        case RESEND:
            // Resend opens the composer filled with the original recipient and text, and
            // clean_wizard is false. The LocWizardResultHelper is filled before startActivity with
            // the bold place label, the place itself and a selected position of 1.
            Intent i = new Intent();
            i.setClass(this, PlaceMsgNewActivity.class);
            i.putExtra("phone_number", placeMessageClickItem.getRecipient().getRecipient());
            i.putExtra("msg_content"  , placeMessageClickItem.getMessage().getMessage() );
            i.putExtra("clean_wizard" , false);
            String formattedReault;
            // location type 3 is an airport
            if (placeMessageClickItem.getMessage().getPlace().getLocation().getType() == 3) {
                 // For an airport the label is the bold airport name followed by " - " and the
                 // area name. Any other place shows only its bold formatted address with place
                 // name.
                 formattedReault = "<b>"
                      + placeMessageClickItem.getMessage().getPlace().getLocation().getAirport()
                      + "</b> - "
                      + placeMessageClickItem.getMessage().getPlace().getLocation().getAreaName();
            } else {
                formattedReault = "<b>" + Utilities.parseFormattedAddressWithPlacename(placeMessageClickItem.getMessage().getPlace()) + "</b>";
            }            
            LocWizardResultHelper.getInstance(this, (byte) 2)
            .storeLayout(R.drawable.address_icon, formattedReault )
            .storePlace(placeMessageClickItem.getMessage().getPlace())
            .storeSelectedPos(1);
      
            startActivity(i);
            break;
        default:
            // Any other id shows the demo toast.
            UiUtilities.showDemoToast(this);
            break;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Builds the call options in display order. First comes the sender, only in the inbox and only
     * when the sender number has no "@", so e-mail senders are skipped. Next comes the place, when
     * it has at least one phone number. Last comes the new-number entry, which is always added. An
     * inbox message from a phone number about a place with a phone gives three entries; the same
     * message from an e-mail address gives two.
     */
    private String[] getCallDialogContent(PlaceMessageDAOItem pm) {
        ArrayList<String> temp = new ArrayList<String>();
        if (TYPE_BOX == 0) {
            if (!pm.getSender().getSenderNumber().contains("@")) {
                temp.add(this.getString(R.string.IDS_SENDER));
            }
        }
        if (pm.getMessage().getPlace().getPhoneNumberCount() > 0) {
            temp.add(this.getString(R.string.IDS_PLACE));
        }
        temp.add(this.getString(R.string.IDS_NEW_NUMBER));
        String[] items =  new String[temp.size()];
        return temp.toArray(items);
    }

    /**
     * Dialog ids for showDialog. The exit dialog uses a separate literal id, handled in
     * onCreateDialog and onOptionsItemSelected.
     */
    private final int DIALOG_MENU_CALL = 0;
    private final int DIALOG_DELETE_SENT = 2;
    private final int DIALOG_DELETE_INBOX = 3;
    private final int DIALOG_DELETE_ONE_ITEM = 4;
    /**
     * Bundle key that tells the handler, from popUpDeleteAck, whether more than one message was
     * erased.
     */
    private String KEY_PLURAL_DELETED = "PLURAL_DELETED";

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity caches each dialog built here and reuses it on later showDialog calls with
        // the same id, so onPrepareDialog has to refresh anything that depends on the clicked
        // message.
        Dialog result = null;
        if (id == DIALOG_MENU_CALL) {
            // The builder's own click listener does nothing. The item listener set on the list
            // below handles the choice, mapping it from the row position.
            final AlertDialog listDialog = new AlertDialog.Builder(this)
                    .setAdapter(new ArrayAdapter<String>(
                            this,
                            R.layout.call_list_item,
                            getCallDialogContent(placeMessageClickItem)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                }
                            })
                    .setTitle(getString(R.string.IDS_CALL_NUMBER) + "?")
                    .create();
                listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        listDialog.dismiss();
                        // The row count tells which option list is showing. In the inbox, three
                        // rows are sender, place and new number. Two rows are either sender and
                        // new number or place and new number, told apart by whether the sender
                        // number contains "@". In the sent box, two rows are place and new number.
                        // A single row never reaches this dialog, because onContextItemSelected
                        // calls directly in that case.
                        if(TYPE_BOX == 0) {
                        if(parent.getChildCount() == 3){
                            if (position == 0) {
                                UiUtilities.makeCall(context, placeMessageClickItem.getSender().getSenderNumber());
                            }else if (position == 1) {
                                // Only the first of the place's phone numbers is dialled.
                                UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                            } else if (position == 2) {
                                // The new-number option dials an empty number.
                                UiUtilities.makeCall(context, "");
                            }
                        }else if(parent.getChildCount() == 2){
                            if (position == 0 && !placeMessageClickItem.getSender().getSenderNumber().contains("@")) {
                                UiUtilities.makeCall(context, placeMessageClickItem.getSender().getSenderNumber());
                            } else if (position == 0) {
                                UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                            }else if (position == 1) {
                                UiUtilities.makeCall(context, "");
                            }
                        }
                        }else if(TYPE_BOX == 1){
                            if(parent.getChildCount() == 2){
                                if (position == 0) {
                                    UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                                } else if (position == 1) {
                                    UiUtilities.makeCall(context, "");
                                }
                            }
                        }
                    }
                });
                result = listDialog;
        } else if(id == 3927450){
            // exit confirmation dialog
            result = UiUtilities.getExitConfirmDialog(this);
        } else if (id == DIALOG_DELETE_INBOX) {
            // Both delete-all dialogs inflate the same message layout and change only its text and
            // title. The title is the box title string followed by the question-mark string.
            View contentDelInbox = View.inflate(this, R.layout.dialog_message, null);
            TextView tv =  ((TextView) contentDelInbox.findViewById(R.id.dialog_message_content));
            tv.setText(R.string.IDS_DELETE_ALL_MESSAGES_IN_INBOX);
            String sDelInboxTitle = getString(R.string.IDS_DELETE_INBOX) + getString(R.string.IDS_QUESTION_MARK);
             result = new AlertDialog.Builder(this)
            .setTitle(sDelInboxTitle)
            .setView(contentDelInbox)
            .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Status 1 passes the engine's result to popUpDeleteAck, status 3 is only
                    // logged, and any other status is ignored.
                    UiEngine.getInstance(MsgBoxActivity.this).handleUiCmd(10003, null, new UiEngine.UiCallBack(){
                        @Override
                        public void onStatusChanged(int cmd, int status,
                                Object[] result) {
                            switch(status){
                            case 1:{
                                popUpDeleteAck(result);
                            }
                            break;
                            case 3: {
                                Nimlog.e(this, "clear_inbox_error");
                            }
                            break;
                            default:
                                break;
                            }
                        }
                    });
                }
            })
            .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
        }else if (id == DIALOG_DELETE_SENT) {
            View content = View.inflate(this, R.layout.dialog_message, null);
            ((TextView) content.findViewById(R.id.dialog_message_content))
                    .setText(R.string.IDS_DELETE_ALL_SENT_MESSAGES);
            String sTitle = getString(R.string.IDS_DELETE_SENT) + getString(R.string.IDS_QUESTION_MARK);
            result = new AlertDialog.Builder(this).setTitle(sTitle).setView(
                    content).setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Handled like the inbox dialog but with the sent box command. Status
                            // 1 acknowledges the delete and status 3 is logged.
                            UiEngine.getInstance(MsgBoxActivity.this)
                                    .handleUiCmd(
                                            10004,
                                            null, new UiEngine.UiCallBack() {
                                                @Override
                                                public void onStatusChanged(
                                                        int cmd, int status,
                                                        Object[] result) {
                                                    switch (status) {
                                                    case 3: {
                                                        Nimlog.e(this, "clear_sentbox_error");
                                                    }
                                                    break;
                                                    case 1: {
                                                        popUpDeleteAck(result);
                                                    }
                                                    break;
                                                    default:
                                                        break;
                                                    }
                                                }
                                            });
                        }
                    }).setNegativeButton(R.string.IDS_NO,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            } else if (id == DIALOG_DELETE_ONE_ITEM) {
                result = new AlertDialog.Builder(this).setMessage(
                            getString(R.string.IDS_DELETE_THIS_MESSAGE)).setPositiveButton(
                            R.string.IDS_YES, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The box type and the stored message go to the engine. Every
                                    // status, not only 1, reaches popUpDeleteAck, which also
                                    // accepts a result that has no leading Integer.
                                    UiEngine.getInstance().handleUiCmd(10010,
                                            new Object[]{TYPE_BOX, placeMessageClickItem},
                                            new UiEngine.UiCallBack() {
                                                @Override
                                                public void onStatusChanged(int cmd, int status, Object[] result) {
                                                    popUpDeleteAck(result);
                                                }
                                            });
                                }
                            }).setNegativeButton(R.string.IDS_NO,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                            }).create();
            } else {
                // Unknown ids fall through to the Activity default.
                result = super.onCreateDialog(id);
            }
            return result;
        }
    /**
     * Posts the delete acknowledgement to the handler, so the list rebuild and the toast run on
     * the UI thread whatever thread the engine callback used. The first result element must be an
     * Integer count. For example, {3} gives plural true and {1} or {0} gives false; a null, empty
     * or non-Integer result is logged and treated as not plural.
     */
    private void popUpDeleteAck(Object[] objs) {
        boolean isPluralDeleted = false;
        if (objs != null && objs.length > 0 && objs[0] != null
                && Integer.class == objs[0].getClass()) {
            int delCount = (Integer)objs[0];
            isPluralDeleted = (delCount > 1) ? true : false;
        } else {
            Nimlog.e(new IllegalStateException("Unexcpected Logic Branch!"), "should not get here!");
        }
        Message msg = new Message();
        msg.getData().putBoolean(KEY_PLURAL_DELETED, isPluralDeleted);
        msg.what = HANDLE_ACK_DEL;
        handler.sendMessage(msg);
    }
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Runs before every showing of the cached call dialog. It rebuilds the adapter from the
        // currently clicked message and sets the item listener again. Without this step the dialog
        // would keep the options of the message it was first created for.
        if (id == DIALOG_MENU_CALL) {
                ((AlertDialog)dialog).getListView().setAdapter(
                        new ArrayAdapter(this, R.layout.call_list_item,
                                getCallDialogContent(placeMessageClickItem)));
                ((AlertDialog)dialog).getListView().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // The row mapping is the same as in onCreateDialog and must stay
                                // in step with the order built by getCallDialogContent.
                                dialog.dismiss();
                                if(TYPE_BOX == 0) {
                                    if(parent.getChildCount() == 3){
                                        if (position == 0) {
                                            UiUtilities.makeCall(context, placeMessageClickItem.getSender().getSenderNumber());
                                        }else if (position == 1) {
                                            UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                                        } else if (position == 2) {
                                            UiUtilities.makeCall(context, "");
                                        }
                                    }else if(parent.getChildCount() == 2){
                                        if (position == 0 && !placeMessageClickItem.getSender().getSenderNumber().contains("@")) {
                                            UiUtilities.makeCall(context, placeMessageClickItem.getSender().getSenderNumber());
                                        } else if (position == 0) {
                                            UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                                        }else if (position == 1) {
                                            UiUtilities.makeCall(context, "");
                                        }
                                    }
                                }else if(TYPE_BOX == 1){
                                    if(parent.getChildCount() == 2){
                                        if (position == 0) {
                                            UiUtilities.makeCall(context, placeMessageClickItem.getMessage().getPlace().getPhoneNumber(0).toString());
                                        } else if (position == 1) {
                                            UiUtilities.makeCall(context, "");
                                        }
                                    }
                                }
                            }
                        });
            }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Message of the last long-pressed row. It is set in onContextItemSelected, read by the call
     * and delete dialogs, and null until the first long press.
     */
    PlaceMessageDAOItem placeMessageClickItem;

    /**
     * Opens the composer for a reply or a forward. A reply passes only the sender number. A
     * forward passes the text and a prepared location but no recipient. Any other type does
     * nothing.
     */
    private void handleMessage(int type, PlaceMessageDAOItem pm) {
        Intent i = new Intent();
        i.setClass(this, PlaceMsgNewActivity.class);
        switch (type) {
        case REPLY:
            i.putExtra("phone_number", pm.getSender().getSenderNumber());
            startActivity(i);
            break;

        case FORWARD:
            i.putExtra("msg_content"  , pm.getMessage().getMessage() );
            i.putExtra("clean_wizard" , false);
            String formattedReault;
            // location type 3 is an airport
            if (pm.getMessage().getPlace().getLocation().getType() == 3) {
               formattedReault = "<b>" + pm.getMessage().getPlace().getLocation().getAirport() + "</b> - " + pm.getMessage().getPlace().getLocation().getAreaName();
            } else {
               formattedReault = "<b>" + Utilities.parseFormattedAddressWithPlacename(pm.getMessage().getPlace()) + "</b>";
            }            
            
            LocWizardResultHelper.getInstance(this, (byte) 2)
            .storeLayout(R.drawable.address_icon, formattedReault )
            .storePlace(pm.getMessage().getPlace())
            .storeSelectedPos(1);
           
            startActivity(i);
            break;

        default:
            break;
        }
    }

    /**
     * If the phone or e-mail lookup finds a row with a non-empty first column, the contents of
     * numberOrMail are replaced with that value and true is returned. Otherwise the builder is
     * left unchanged and false is returned.
     */
    private boolean getContactNameByNumberOrMail(Context cxt, StringBuilder numberOrMail) {
        String selection = "number_key=?";
        // The phone query compares number_key with the stripped, reversed digits of the formatted
        // number.
        String tmp = PhoneNumberUtils.formatNumber(numberOrMail.toString());
        // When the formatted number has its first dash at index 0, 1 or 2, everything before that
        // dash is dropped. A value such as "1-..." loses its leading digit; a string with no dash,
        // or with a later first dash, is kept whole.
        if (tmp.indexOf('-') <= 2 && tmp.indexOf('-') != -1) {
            tmp = tmp.substring(tmp.indexOf('-'));
        }
        String[] args = new String[] { 
                new StringBuilder(PhoneNumberUtils.getStrippedReversed(tmp)).toString().trim()};
        // The unchanged input is also tried as an e-mail address. Both queries always run, and
        // their rows are merged with the phone matches first.
        String[] mailargs = new String[] {numberOrMail.toString().trim()};
        Cursor n =  getContentResolver().query(Contacts.Phones.CONTENT_URI, Utilities.PHONE_PROJECTION, selection, args,
                Contacts.Phones.DEFAULT_SORT_ORDER);
        selection = "kind=1 AND data=?"; // Email type (KIND) = 1
        Cursor m = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, Utilities.EMAIL_PROJECTION, selection,
                mailargs, Contacts.ContactMethods.DEFAULT_SORT_ORDER);
        Cursor contact = new MergeCursor(new Cursor[] { n, m });
        try {
            // Only the first merged row is read, so a phone match wins over an e-mail match.
            if (contact.moveToFirst() && contact.getString(0).length() != 0) {
                numberOrMail.delete(0, numberOrMail.length());
                numberOrMail.append(contact.getString(0) == null ? this.getString(R.string.IDS_NA) : contact.getString(0));
                return true;
            }
        } catch (NullPointerException ex) {
            // a contact without a name counts as not found
        } finally {
            // Closing the merge cursor also closes both query cursors.
            contact.close();
        }
        return false;

    }
    
    private boolean isUnReadPlaceMsg(PlaceMessageDAOItem msg) {
        // Read state is asked of the engine's place-message manager on every call, so getView
        // checks it each time a row is drawn.
        return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getIsUnreadPlaceMsg(msg);
    }

    /**
     * Builds the HTML label shown under each row and searched by refreshAdapter. A named place
     * gives "<b>name</b> - address", a place with a null or blank name gives only the parsed
     * address, and an airport gives its bold airport name and area name.
     */
    private String getNameByLocation(Place p) {
        String sAreaInfo;
        // location type 3 is an airport
        if (p.getLocation().getType() == 3) {
            sAreaInfo = new StringBuilder().append("<b>").append(p.getLocation().getAirport()).append("</b> - ").append(p.getLocation().getAreaName()).toString();
        } 
        else if(p.getName() != null && p.getName().trim().length()!=0) {
            sAreaInfo = new StringBuilder().append("<b>").append(p.getName()).append("</b> - ").append(Utilities.parseAddressFromLocation(p.getLocation())).toString();
        } else {
            sAreaInfo = Utilities.parseAddressFromLocation(p.getLocation());
        }
        return sAreaInfo;
}    

    /**
     * Holds two lists. msgList is the data loaded from the engine, and showList is the subset
     * matching the current search, which rows, counts and getItem all use. receipters maps a
     * sender or recipient address to its display text and is filled after loading; until an entry
     * arrives, the row shows the raw address.
     */
    private class MsgItemsAdapter extends BaseAdapter {
        private ArrayList<PlaceMessageDAOItem> msgList;
        private ArrayList<PlaceMessageDAOItem> showList;
        private int type;
        /**
         * Maps an address to its display text, either "Name  (address)" or the address itself. It
         * is written on the UI thread by a runnable posted from the lookup thread.
         */
        private HashMap<String, String> receipters;

        private LayoutInflater mInflater;

        MsgItemsAdapter(Context ctx, int type) {
            mInflater = LayoutInflater.from(ctx);
            this.type = type;
            // Loading is asynchronous: the lists stay null until the engine reports status 6, and
            // then the name lookup starts. The inbox and the sent box use different commands, and
            // their names are keyed on the sender number or the recipient respectively.
            if (type == INBOX) {
                UiEngine.getInstance().handleUiCmd(10007, null,
                        new UiEngine.UiCallBack() {
                            public void onStatusChanged(int cmd, int status, Object[] result) {
                                if (status == 6) {
                                    msgList = (ArrayList<PlaceMessageDAOItem>) result[0];
                                    showList = new ArrayList<PlaceMessageDAOItem>();
                                    showList.addAll(msgList);
                                    parseSender();
                                }
                            }
                        });
            } else {
                UiEngine.getInstance().handleUiCmd(10008, null,
                        new UiEngine.UiCallBack() {
                            public void onStatusChanged(int cmd, int status, Object[] result) {
                                if (status == 6) {
                                    msgList = (ArrayList<PlaceMessageDAOItem>) result[0];
                                    showList = new ArrayList<PlaceMessageDAOItem>();
                                    showList.addAll(msgList);
                                    parseReceipter();
                                }
                            }
                        });

            }
        }

        /**
         * Keeps the messages whose location label or display name contains the text, ignoring
         * case; empty text keeps every message. When no lookup result exists yet, the display name
         * falls back to the raw address, so searching by number works before names arrive. For
         * example, with a sender shown as "Ann  (5550100)", typing "ann" or "0100" keeps that
         * message.
         */
        void refreshAdapter(CharSequence strHints) {
            if (msgList == null) {
                return;
            }
            if (type == INBOX){
                showList.clear();
                for (int i = 0; i < msgList.size(); i++) {
                    String address = getNameByLocation(msgList.get(i).getMessage().getPlace());
                    String senderName = receipters == null ? null : receipters.get(msgList.get(i).getSender().getSenderNumber());
                    if (senderName == null) {
                        senderName = msgList.get(i).getSender().getSenderNumber();
                    }
                    if (address.toLowerCase().contains(strHints.toString().toLowerCase())
                            || senderName.toLowerCase().contains(strHints.toString().toLowerCase())) {
                        showList.add(msgList.get(i));
                    }
                }
                notifyDataSetChanged();
            } else {
                showList.clear();
                for (int i = 0; i < msgList.size(); i++) {
                    String address = getNameByLocation(msgList.get(i).getMessage().getPlace());
                    String senderName = receipters == null ? null : receipters.get(msgList.get(i).getRecipient().getRecipient());
                    if (senderName == null) {
                        senderName = msgList.get(i).getRecipient().getRecipient();
                    }
                    if (address.toLowerCase().contains(strHints.toString().toLowerCase())
                            || senderName.toLowerCase().contains(strHints.toString().toLowerCase())) {
                        showList.add(msgList.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }


        /**
         * Looks up contact names off the UI thread, because each lookup runs two content queries.
         * Addresses already in receipters, or already found in this pass, are skipped, so each
         * distinct sender is queried once. Results collect in a local map and are copied into
         * receipters by a posted runnable. That runnable is queued before the notify message sent
         * right after it, so the map is filled before the list redraws.
         */
        private void parseSender() {
            if (receipters == null) {
                receipters = new HashMap<String, String>();
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, String> found = new HashMap<String, String>();
                    for (int i = 0; i < msgList.size(); i++) {
                        if (!receipters.containsKey(msgList.get(i).getSender().getSenderNumber())
                                && !found.containsKey(msgList.get(i).getSender().getSenderNumber())) {
                            StringBuilder temp = new StringBuilder(msgList.get(i).getSender().getSenderNumber());
                            if(getContactNameByNumberOrMail(context, temp)) {
                                // A match is shown as the name, two spaces and the address in
                                // parentheses; with no match, the address itself is stored.
                                found.put(msgList.get(i).getSender().getSenderNumber(), temp+"  ("+msgList.get(i).getSender().getSenderNumber()+")" );
                            }else {
                                found.put(msgList.get(i).getSender().getSenderNumber(), msgList.get(i).getSender().getSenderNumber());
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            receipters.putAll(found);
                        }
                    });
                    handler.sendEmptyMessage(HANDLE_NOTIFY_ADAPTER);
                }
            };
            Thread t = new Thread(r);
            t.start();
        }
        
        /**
         * Same lookup and hand-off as parseSender, keyed on the recipient of each sent message.
         */
        private void parseReceipter() {
            if (receipters == null) {
                receipters = new HashMap<String, String>();
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, String> found = new HashMap<String, String>();
                    for (int i = 0; i < msgList.size(); i++) {
                        if (!receipters.containsKey(msgList.get(i).getRecipient().getRecipient())
                                && !found.containsKey(msgList.get(i).getRecipient().getRecipient())) {
                            StringBuilder temp = new StringBuilder(msgList.get(i).getRecipient().getRecipient());
                            if(getContactNameByNumberOrMail(context, temp)) {
                                found.put(msgList.get(i).getRecipient().getRecipient(), temp+"  ("+msgList.get(i).getRecipient().getRecipient()+")" );
                            }else {
                                found.put(msgList.get(i).getRecipient().getRecipient(), msgList.get(i).getRecipient().getRecipient());
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            receipters.putAll(found);
                        }
                    });
                    handler.sendEmptyMessage(HANDLE_NOTIFY_ADAPTER);
                }
            };
            Thread t = new Thread(r);
            t.start();
        }

        /**
         * Count, items and ids all refer to showList, so every position is a position in the
         * filtered view.
         */
        public int getCount() {
            return showList.size();
        }

        public Object getItem(int position) {
            return showList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. A row is inflated only when no convertView is given, and its child
         * views are cached in a ViewHolder tag so later calls skip the lookups.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.placemsg_box_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
                holder.phoneNumText = (TextView) convertView.findViewById(R.id.phone_number_text);
                holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (type) {
            case INBOX:
                // Inbox rows show a read or unread icon; sent rows always show the read icon.
                if (isUnReadPlaceMsg(showList.get(position))) {
                    holder.icon.setBackgroundResource(R.drawable.unread);
                } else {
                    holder.icon.setBackgroundResource(R.drawable.read);
                }
                // Shows the looked-up name once it is available, and otherwise the raw sender
                // number. The row changes when HANDLE_NOTIFY_ADAPTER redraws the list.
                if (receipters != null
                        && receipters.containsKey(showList.get(position).getSender()
                                .getSenderNumber())) {
                    holder.phoneNumText.setText(receipters.get(showList.get(position).getSender()
                            .getSenderNumber()));
                } else {
                    holder.phoneNumText.setText(showList.get(position).getSender().getSenderNumber());
                }
                // The label's bold markup is rendered through Html.fromHtml.
                holder.addressText.setText(Html.fromHtml(getNameByLocation(showList.get(position).getMessage()
                        .getPlace())));
                break;

            case SENT:
                holder.icon.setBackgroundResource(R.drawable.read);
                if (receipters != null
                        && receipters.containsKey(showList.get(position).getRecipient()
                                .getRecipient())) {
                    holder.phoneNumText.setText(receipters.get(showList.get(position).getRecipient()
                            .getRecipient()));
                } else {
                    holder.phoneNumText.setText(showList.get(position).getRecipient().getRecipient());
                }
                holder.addressText.setText(Html.fromHtml(getNameByLocation(showList.get(position).getMessage()
                        .getPlace())));
                break;
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView phoneNumText;
            TextView addressText;
        }
    }

    @Override
    protected void onResume() {
        // Each resume builds a new adapter, which reloads the box from the engine, and then
        // selects the saved row. This also runs right after onCreate, which sets no adapter
        // itself.
        if (msgListview != null) {
            msgListview.setAdapter(new MsgItemsAdapter(this, TYPE_BOX));
            msgListview.setSelection(selectedPos);
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Also rebuilds the adapter when saved state is restored. The position used is the field's
        // current value, since nothing is read from the bundle.
        if (msgListview != null) {
            msgListview.setAdapter(new MsgItemsAdapter(this, TYPE_BOX));
            msgListview.setSelection(selectedPos);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The erase-all item is kept so that its enabled state can follow the list in
        // onPrepareOptionsMenu.
        eraseAllMenu = menu.add(0, ERASEALL, 0, R.string.IDS_DELETE_ALL).setIcon(R.drawable.menu_erase_all);
        menu.add(0, HOME, 0, R.string.IDS_HOME).setIcon(R.drawable.menu_home);
        menu.add(0, EXIT, 0, R.string.IDS_EXIT).setIcon(R.drawable.menu_exit);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (eraseAllMenu != null) {
            // Erase all is disabled when the adapter shows no rows. With a search active that
            // means no matching rows, even if the box still holds messages.
            if (msgListview.getAdapter().getCount() == 0) {
                eraseAllMenu.setEnabled(false);
            } else {
                eraseAllMenu.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case ERASEALL:
            // Chooses the box the same way as the context menu does. The exit id is the literal
            // that onCreateDialog handles.
            if (TYPE_BOX == 0) {
                showDialog(DIALOG_DELETE_INBOX);
            } else {
                showDialog(DIALOG_DELETE_SENT);
            }
            result = true;
            break;
        case HOME:
            MenuHelper.homeMenuPressed(this);
            result = true;
            break;
        case EXIT:
            showDialog(3927450);
            result = true;
            break;
        default:
            // Unhandled items return false and are not consumed.
            result = false;
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the app's locale again after every configuration change.
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup first applies the app's locale again, so the strings this screen
        // loads, including dialog titles and toasts, follow that locale.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

}
